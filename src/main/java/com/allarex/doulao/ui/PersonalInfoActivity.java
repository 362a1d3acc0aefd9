/*
 * Shows another user's profile and lets the signed-in user act on it. The viewed user's id comes
 * from the "MyAuraId" intent extra. initUi wraps an inflated content layout in a pull-to-refresh
 * scroll view and calls getData, which requests the profile; jsonAnalysis fills a fresh Personal,
 * and the response handler copies its fields into the views. Pull-to-refresh and load-more both
 * call getData again. Follow, remark, block and reward share one confirmation callback that
 * dispatches on the index field, which the popup menu or follow button sets before the user
 * confirms; each action sends its own request and shows the reply through showDiao.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.XScrollView;
import com.allarex.doulao.apater.LableGridAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.ActionItem;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.allarex.doulao.view.TitlePopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalInfoActivity extends BaseActivity implements XScrollView.IXScrollViewListener {
    /**
     * Drop-down menu opened by the title bar's right icon. Its item positions 0 to 3 follow the
     * order in initPopuo, and the switch in initListener relies on that order.
     */
    private TitlePopup titlePopup;
    /**
     * Id of the user being viewed, sent as "uId", "friendId", "attentionId", "blackId", "otherId"
     * or "toId" depending on the request. It starts empty, but initUi replaces it with the
     * "MyAuraId" extra, which getStringExtra returns as null when the extra is absent.
     */
    private String MyAuraId = "";
    /**
     * 性别标志
     */
    private ImageView mPerGenderLog;
    /**
     * 豆姥号
     */
    private TextView mDouLaoNumTv;
    /**
     * Receives the string built by getAgeFormat, trimmed.
     */
    private TextView mLookAgeTv;
    /**
     * Vip等级标志
     */
    private ImageView mPerVLevelLog;
    /**
     * 实名标志
     */
    private ImageView mPerRealNameLog;
    /**
     * 抬头
     */
    private TextView mHeadTitle;
    /**
     * Placeholder shown instead of mLookDisplayTradeLinl when the industry string is empty.
     */
    private TextView mLookNotTrade;
    /**
     * Container for the industry head and text, shown only when the industry string is non-empty.
     */
    private LinearLayout mLookDisplayTradeLinl;
    /**
     * 行业类型
     */
    private TextView mLookTradeHead;
    /**
     * Receives the third "_"-separated segment of the industry string.
     */
    private TextView mLookTradeTv;
    /**
     * Placeholder that updLabelState shows when the profile has no tags and hides otherwise.
     */
    private TextView mLookNotLabel;
    /**
     * Grid of tags, filled by mGridAdapter once a profile has loaded.
     */
    private MGridView mLabelGrid;
    /**
     * Receives the current Personal after each successful load and is then told to redraw.
     */
    private LableGridAdapter mGridAdapter;
    /**
     * 头像
     */
    private RoundAngleImageViewAll mLookHeadPortrait;
    /**
     * Loads the avatar URL from the profile into mLookHeadPortrait.
     */
    private ImageLoaders mImgLoader;
    /**
     * Last dialog opened from the popup menu. addModifyRemarks reads the typed remark from this
     * field, so the remark dialog must be the one stored here.
     */
    private MAlertDialog alertDialog;
    /**
     * Parsed profile, null until the first successful load and replaced by a new instance on every
     * load. The follow button and skipChat do nothing while it is null.
     */
    private Personal mPersonal;
    /**
     * Selects the action alertDialogBack runs on confirm: 0 follow or unfollow, 1 remark, 2 block,
     * 4 reward. The report item sets 3, which matches no case.
     */
    private int index = 0;
    /**
     * 个人签名
     */
    private TextView mSignatureTv;
    /**
     * Activity-level icon, shown only when drLevel is not -1 and UserUtil.getDricon maps it
     * without throwing.
     */
    private ImageView mPerActiveLog;
    /**
     * Row that opens DynamicParticularsActivity for the viewed user.
     */
    private RelativeLayout mAllDynamic;
    /**
     * 关注按钮
     */
    private Button mAddAttentionBtn;
    /**
     * Read from the "Code" extra, with -1 when the extra is missing.
     */
    private int Code;
    /**
     * 聊天按钮
     */
    private Button mChatBtn;
    /**
     * Pull-to-refresh container. Refresh is enabled, load-more and auto-load are off, and its
     * listener is this activity.
     */
    private XScrollView ScrollView;
    /**
     * One callback shared by every confirmation dialog on this screen. get(int) is left empty, so
     * only click has an effect.
     */
    MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {
        @Override
        public void get(int what) {

        }

        // Runs only when the user confirms. The action is picked from index, not from the dialog
        // itself, so index must be set for the dialog being answered. Each opener sets it right
        // after show(), before the user can tap.
        @Override
        public void click(boolean isDetermine) {
            if (isDetermine) {
                switch (index) {
                    case 0://关注
                        // Follow toggles on the current flag: a followed user is unfollowed,
                        // anyone else is followed. addAttention and cancelAttention flip the flag
                        // on success, so the next confirmation goes the other way.
                        if (mPersonal.isAttention()) {
                            cancelAttention();
                        } else {
                            addAttention();
                        }
                        break;
                    case 1://备注
                        addModifyRemarks();
                        break;
                    case 2://拉黑
                        pushBlack();
                        break;
                    case 4://打赏
                        reward();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any lookups the base class makes during its
        // onCreate already see this layout.
        setContentView(R.layout.personaldetails_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Fills loginUser, whose getMyAuraId supplies the "myAuraId" parameter of every request
        // here.
        getLoginUser();
        Code = getIntent().getIntExtra("Code", -1);
        mImgLoader = new ImageLoaders(this);
        mGridAdapter = new LableGridAdapter(mContext);
    }

    @Override
    protected void initUi() {
        setTitleCenterTxt("详细资料");
        showTitleIBtnLeft();
        showTitleImgRights(new int[]{R.mipmap.ic_my_more});
        ScrollView = (XScrollView) findViewById(R.id.ScrollView);
        ScrollView = (XScrollView) findViewById(R.id.ScrollView);
        // Only pull-down refresh is enabled. A pull-down calls onRefresh, which calls getData.
        ScrollView.setPullRefreshEnable(true);
        ScrollView.setPullLoadEnable(false);
        ScrollView.setAutoLoadEnable(false);
        // Seeds the "last refreshed" label with the current month-day and time from getTime.
        ScrollView.setRefreshTime(getTime());
        ScrollView.setIXScrollViewListener(this);
        //获取布局填充
        View content = LayoutInflater.from(this).inflate(R.layout.personaldetails_activity_content, null);
        //子布局
        mDouLaoNumTv = (TextView) content.findViewById(R.id.look_doulao_num_tv);
        mLookAgeTv = (TextView) content.findViewById(R.id.look_age_tv);
        mSignatureTv = (TextView) content.findViewById(R.id.look_signature_tv);
        mLookHeadPortrait = (RoundAngleImageViewAll) content.findViewById(R.id.look_head_portrait);
        mHeadTitle = (TextView) content.findViewById(R.id.look_head_name);
        mLookNotTrade = (TextView) content.findViewById(R.id.look_not_trade_tv);
        mLookDisplayTradeLinl = (LinearLayout) content.findViewById(R.id.look_show_trade_lin);
        mLookTradeHead = (TextView) content.findViewById(R.id.look_trade_head);
        mLookTradeTv = (TextView) content.findViewById(R.id.look_trade_tv);
        mLookNotLabel = (TextView) content.findViewById(R.id.look_not_label_tv);
        mLabelGrid = (MGridView) content.findViewById(R.id.look_label_grid);
        mAddAttentionBtn = (Button) content.findViewById(R.id.add_attention_btn);
        mLabelGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉按下效果
        mChatBtn = (Button) content.findViewById(R.id.chat_btn);
        mAllDynamic = (RelativeLayout) content.findViewById(R.id.all_dynamic);
        mPerActiveLog = (ImageView) content.findViewById(R.id.per_acivity_active);
        mPerGenderLog = (ImageView) content.findViewById(R.id.per_acivity_gender);
        mPerVLevelLog = (ImageView) content.findViewById(R.id.per_acivity_vlevel);
        mPerRealNameLog = (ImageView) content.findViewById(R.id.per_acivity_real_name);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ScrollView.getLayoutParams();
        ScrollView.setLayoutParams(params);
        // The inflated content becomes the scroll view's child, so all view lookups above go
        // through content, not through the activity.
        ScrollView.setView(content);
        MyAuraId = getIntent().getStringExtra("MyAuraId");
        mLabelGrid.setAdapter(mGridAdapter);
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Menu items are added in the order reward, remark, block, report, which gives positions
        // 0, 1, 2, 3 in onItemClick.
        initPopuo();
        // mPersonal is still null at this point, so this call changes nothing. It takes effect
        // when getData calls it again after parsing.
        updLabelState();
        // Starts the first profile load. Later loads come from onRefresh and onLoadMore.
        getData();
    }

    @Override
    public void onClickRightIBtn(int what_btn, View v) {
        // Anchors the drop-down popup to the tapped title icon.
        titlePopup.show(v);
    }

    private void initPopuo() {
        titlePopup.addAction(new ActionItem(this, "打赏"));
        titlePopup.addAction(new ActionItem(this, "备注"));
        titlePopup.addAction(new ActionItem(this, "拉黑"));
        titlePopup.addAction(new ActionItem(this, "举报"));
    }

    @Override
    protected void initListener() {
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                System.out.println("选中了：" + position);
                // Position follows initPopuo's order. Reward and block use dialog type 0 with a
                // message, and remark uses type 1, whose edit box addModifyRemarks later reads.
                // Report opens ReportActivity with no confirmation.
                switch (position) {
                    case 0://打赏
                        alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("是否要打赏他/她？");
                        alertDialog.setTitle("打赏");
                        alertDialog.show();
                        // Reward maps to 4, not 0, because 0 is taken by the follow action in
                        // alertDialogBack.
                        index = 4;
                        break;
                    case 1://备注
                        alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 1);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setTitle("备注");
                        alertDialog.show();
                        index = 1;
                        break;
                    case 2://拉黑
                        alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("拉黑后将不会收到对方发送来的消息，可在“系统设置 -> 黑名单”中解除.是否确定?");
                        alertDialog.setTitle("拉黑");
                        alertDialog.show();
                        index = 2;
                        break;
                    case 3://举报
                        Intent intent = new Intent(mContext, ReportActivity.class);
                        intent.putExtra("toId", MyAuraId);
                        startActivity(intent);
                        index = 3;
                        break;
                    default:
                        break;
                }
            }
        });
        mAddAttentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a profile has loaded, since the dialog text depends on the current
                // follow state.
                if (mPersonal != null) {
                    if (mPersonal.isAttention()) {
                        // These dialogs are local variables and do not replace the alertDialog
                        // field. Only the remark action reads that field.
                        MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("是否取消关注");
                        alertDialog.setTitle("取消关注");
                        alertDialog.show();
                    } else {
                        MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("是否添加关注他");
                        alertDialog.setTitle("关注");
                        alertDialog.show();
                    }
                    // Set for both branches. alertDialogBack then calls cancelAttention or
                    // addAttention according to the same isAttention flag.
                    index = 0;
                }
            }
        });
        mChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipChat();
            }
        });
        mAllDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DynamicParticularsActivity.class);
                intent.putExtra("MyAuraId", MyAuraId);
                startActivity(intent);
            }
        });
    }

    /**
     * 跳转聊天界面
     */
    public void skipChat() {
        // Needs a loaded profile with an id. Without one the tap does nothing.
        if (mPersonal != null && mPersonal.getId() != null) {
            Intent i = new Intent();
            i.setClass(this, ChattingActivity.class);
            Bundle b = new Bundle();
            //将好友信息放入Bundle，传给聊天界面
            b.putString("uId", mPersonal.getId());
            b.putString("uName", mPersonal.getScreenName());
            b.putString("uImg", mPersonal.getAvatar());
            // Gender is an int in Personal and is passed to the chat screen as its decimal string,
            // for example "1".
            b.putString("uGander", mPersonal.getGender()+"");
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * 获取个人资料
     */
    private void getData() {
        // GET request for the viewed user's profile. The reply is a JSON string whose "status" of
        // 0 means success.
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/personalData") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getInt("status") == 0) {//成功
                            Log.e("onResponse", "onResponse");
                            // The refresh indicators are stopped on status 0 and on a failure
                            // status. A parse error leaves them running, until onErrorResponse
                            // or a later success stops them.
                            ScrollView.stopLoadMore();
                            ScrollView.stopRefresh();
                            ScrollView.setRefreshTime(getTime());
                            // A new Personal is created before parsing, so fields absent from this
                            // reply never keep values from an earlier load.
                            mPersonal = new Personal();
                            jsonAnalysis(jsonObject);
                            mDouLaoNumTv.setText(mPersonal.getDoulaoId());
                            mSignatureTv.setText(mPersonal.getSigunature());
                            // Age text comes from the birthday in milliseconds. jsonAnalysis
                            // substitutes the current time when the reply has no birthday.
                            mLookAgeTv.setText(getAgeFormat(mPersonal.getBirthday()).toString().trim());
                            // A remark the signed-in user set for this person takes precedence
                            // over the screen name in the header.
                            if (TextUtils.isEmpty(mPersonal.getRemarks())) {
                                mHeadTitle.setText(mPersonal.getScreenName());
                            } else {
                                mHeadTitle.setText(mPersonal.getRemarks());
                            }
                            // The button label follows the follow state: "取消关注" when already
                            // followed, "加关注" otherwise.
                            if (mPersonal.isAttention()) {
                                mAddAttentionBtn.setText("取消关注");
                            } else {
                                mAddAttentionBtn.setText("加关注");
                            }
                            mImgLoader.dispalyAvatar(mPersonal.getAvatar(), mLookHeadPortrait);
                            industry(mPersonal.getIndustry());
                            // Runs now that mPersonal holds the tags, and shows the empty-tags
                            // placeholder only when there are none.
                            updLabelState();
                            mGridAdapter.setPersonal(mPersonal);
                            mGridAdapter.notifyDataSetChanged();
                            UpdGenderLog();
                            try {
                                // An empty VIP string hides the icon. Otherwise every "V" and "v"
                                // is stripped and the rest is parsed as an index into
                                // UserUtil.vip_icon; for example "V3" becomes 3 and shows
                                // vip_icon[3].
                                if (TextUtils.isEmpty(mPersonal.getVipLeave())) {
                                    mPerVLevelLog.setVisibility(View.GONE);
                                } else {
                                    mPerVLevelLog.setVisibility(View.VISIBLE);
                                    int vLevel = Integer.parseInt(mPersonal.getVipLeave().replaceAll("V", "").replaceAll("v", ""));
                                    mPerVLevelLog.setVisibility(View.VISIBLE);
                                    mPerVLevelLog.setImageResource(UserUtil.vip_icon[vLevel]);
                                }
                            } catch (Exception e) {
                                // A non-numeric level or an index outside vip_icon lands here, and
                                // the icon is hidden instead of failing the whole update.
                                e.printStackTrace();
                                mPerVLevelLog.setVisibility(View.GONE);
                            }
                            try {
                                if (TextUtils.isEmpty(String.valueOf(mPersonal.getIfRealAuth()))) {
                                    mPerRealNameLog.setVisibility(View.GONE);
                                }
                                // The real-name badge is shown only for the value 3; any other
                                // value hides it.
                                if (mPersonal.getIfRealAuth() == 3) {//实名验证成功,有实名的可见
                                    mPerRealNameLog.setVisibility(View.VISIBLE);
                                } else {
                                    mPerRealNameLog.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                int drLevel = mPersonal.getDrLevel();
                                // A drLevel of -1 leaves the icon's visibility unchanged. Any
                                // other value is mapped to a drawable by UserUtil.getDricon, and a
                                // failure there hides the icon.
                                if (drLevel != -1) {
                                    int dIndex = UserUtil.getDricon(drLevel);
                                    mPerActiveLog.setImageResource(dIndex);
                                    mPerActiveLog.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mPerActiveLog.setVisibility(View.GONE);
                            }
                        } else {//失败的状态
                            ScrollView.stopLoadMore();
                            ScrollView.stopRefresh();
                            // On a non-zero status, the server's "message" is shown and the views
                            // keep whatever the previous load put there.
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reapplied after every non-null response, so load-more stays off whatever the
                    // reply was.
                    ScrollView.setPullLoadEnable(false);
                } else {
                    // 网络异常
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error the indicators are stopped and the refresh time is updated,
                // as on success, so the pull-down does not spin forever.
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                ScrollView.stopLoadMore();
                ScrollView.stopRefresh();
                ScrollView.setRefreshTime(getTime());
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();//获取loginUser
                // The signed-in user's id is sent with the viewed id, and the reply's isAttention
                // and remarks are then relative to the signed-in user.
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("uId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 更新领域
     */
    private void updLabelState() {
        if (mPersonal != null) {
            // A missing or empty tag list shows the placeholder. Any tag hides it.
            if (mPersonal.getTags() != null && mPersonal.getTags().size() != 0) {//领域
                mLookNotLabel.setVisibility(View.GONE);
            } else {//领域
                mLookNotLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新性别
     */
    private void UpdGenderLog() {
        try {
            mPerGenderLog.setVisibility(View.VISIBLE);
            // 0 shows the girl icon and 1 the boy icon; any other value also falls back to the
            // girl icon. jsonAnalysis stores 1 when the reply has no usable gender.
            if (mPersonal.getGender() == 0) {//女
                mPerGenderLog.setImageResource(R.mipmap.gril);
            } else if (mPersonal.getGender() == 1) {//男
                mPerGenderLog.setImageResource(R.mipmap.boy);
            } else {
                mPerGenderLog.setImageResource(R.mipmap.gril);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPerGenderLog.setVisibility(View.GONE);
        }
    }

    /**
     * 背景行业
     *
     * @param industry
     */
    public void industry(String industry) {
        // Both visibility checks only change a view that is not already in the wanted state.
        if (TextUtils.isEmpty(industry)) {
            if (mLookDisplayTradeLinl.getVisibility() != View.GONE) {
                mLookDisplayTradeLinl.setVisibility(View.GONE);
            }
            if (mLookNotTrade.getVisibility() != View.VISIBLE) {
                mLookNotTrade.setVisibility(View.VISIBLE);
            }
        } else {//行业背景显示
            mLookDisplayTradeLinl.setVisibility(View.VISIBLE);
            mLookNotTrade.setVisibility(View.GONE);
            // The industry string is read as head_colorCode_text. For example "IT_2_Software" puts
            // "IT" in the head, "Software" in the text, and gives the head the orange background.
            // Strings with fewer than three parts leave the texts unchanged.
            if (industry.split("_").length >= 3) {
                mLookTradeHead.setText(industry.split("_")[0]);
                mLookTradeTv.setText(industry.split("_")[2]);
                // Codes 1 to 5 pick the blue, orange, red, green or violet background. Any other
                // number keeps the head's current background.
                switch (Integer.parseInt(industry.split("_")[1])) {
                    case 1:
                        mLookTradeHead.setBackgroundResource(R.mipmap.mytrade_bule);
                        break;
                    case 2:
                        mLookTradeHead.setBackgroundResource(R.mipmap.mytrade_orange);
                        break;
                    case 3:
                        mLookTradeHead.setBackgroundResource(R.mipmap.mytrade_red);
                        break;
                    case 4:
                        mLookTradeHead.setBackgroundResource(R.mipmap.mytrade_green);
                        break;
                    case 5:
                        mLookTradeHead.setBackgroundResource(R.mipmap.mytrade_violet);
                        break;
                }
            }
        }
    }


    /**
     * 获取年龄
     *
     * @param birthday
     * @return
     */
    private String getAgeFormat(long birthday) {
        // The birthday is turned into a formatted string and back into a Calendar. That Calendar
        // supplies the month and day for the star sign.
        Calendar cl = TimeUtils.getStringFormatByCalendar(TimeUtils.getStringFormatBylong(birthday));
        StringBuffer strBuffer = new StringBuffer();
        try {
            // Calendar.MONTH counts from 0, so one is added before getAstro: a March birthday
            // gives 2, and 3 is passed. The result is calculateDatePoor's text, then the sign in
            // parentheses.
            strBuffer.append(TimeUtils.calculateDatePoor(TimeUtils.getStringFormatBylong(birthday))).append(" （").append(TimeUtils.getAstro(cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH))).append("）");
        } catch (Exception e) {
            // If either TimeUtils call throws, the buffer holds whatever was appended before the
            // failure, possibly nothing, and that text is returned.
            e.printStackTrace();
        }
        return strBuffer.toString();
    }

    /**
     * 解析
     *
     * @throws JSONException
     */
    private void jsonAnalysis(JSONObject jsonObject) throws JSONException {
        // Reads the "data" object, with isAttention at its top level and the rest under
        // "userDetail". Each plain getX throws JSONException when its key is missing or mistyped,
        // which abandons the parse and leaves the earlier views in place.
        JSONObject jo = jsonObject.getJSONObject("data");
        mPersonal.setIsAttention(jo.getBoolean("isAttention"));
        JSONObject object = jo.getJSONObject("userDetail");
        mPersonal.setDrLevel(object.getInt("drLevel"));
        mPersonal.setLevel(object.getString("level"));
        mPersonal.setId(object.getString("id"));
        mPersonal.setAvatar(object.getString("avatar"));
        mPersonal.setScreenName(object.getString("screenName"));
        try {
            // Gender, vipLeave, ifRealAuth and birthday are optional. A missing gender becomes 1
            // and a missing birthday becomes now; vipLeave and ifRealAuth keep whatever the new
            // Personal started with.
            mPersonal.setGender(object.getInt("gender"));
        } catch (Exception e) {
            mPersonal.setGender(1);
        }
        mPersonal.setSigunature(object.getString("sigunature"));
        mPersonal.setMobile(object.getString("mobile"));
        mPersonal.setOccupation(object.getString("occupation"));
        mPersonal.setRemarks(object.getString("remarks"));//备注
        mPersonal.setIndustry(object.getString("industry"));//行业背景
        try {
            mPersonal.setVipLeave(object.getString("vipLeave"));
        } catch (Exception e) {
        }
        try {
            mPersonal.setIfRealAuth(object.getInt("ifRealAuth"));
        } catch (Exception e) {
        }
        try {
            mPersonal.setBirthday(object.getLong("birthday"));
        } catch (Exception e) {
            mPersonal.setBirthday(System.currentTimeMillis());
        }
        mPersonal.setIndustry(object.getString("industry"));
        mPersonal.setDoulaoId(object.getString("doulaoId"));

        // The tag list is emptied before refilling, so it holds exactly the strings from the
        // reply's "tags" array, in order.
        mPersonal.getTags().clear();
        JSONArray tagsArray = object.getJSONArray("tags");
        for (int i = 0; i < tagsArray.length(); i++) {
            mPersonal.getTags().add(tagsArray.getString(i));
        }
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    private String getTime() {
        // Month-day and 24-hour time, shown as the scroll view's last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        Log.e("onRefresh", "onRefresh");
        // A pull-down reloads the whole profile from scratch.
        getData();
    }

    @Override
    public void onLoadMore() {
        Log.e("onLoadMore", "onLoadMore");
        // Load-more is disabled in initUi, but if it is triggered it reloads the same profile
        // instead of appending anything.
        getData();
    }

    /**
     * 备注添加
     */
    private void addModifyRemarks() {
        // POST that saves the remark typed into alertDialog's edit box for the viewed user. An
        // empty box is sent as an empty remark.
        NetLink nl = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Login/addModifyRemarks") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // On status 0 the header shows the new remark, or goes back to the screen
                        // name when the remark was empty, as getData does. The server message is
                        // shown for success and failure alike.
                        if (jsonObject.getInt("status") == 0) {
                            if (alertDialog.getEdit().getText().toString().length() != 0) {
                                mHeadTitle.setText(alertDialog.getEdit().getText().toString());
                            } else {
                                mHeadTitle.setText(mPersonal.getScreenName());
                            }
                        }
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络异常
                    Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();//获取loginUser
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("friendId", MyAuraId);
                map.put("remarks", alertDialog.getEdit().getText().toString());
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 添加关注
     */
    private void addAttention() {
        // Follow request. Only status 110 counts as success here, unlike the profile request,
        // which uses 0.
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/addAttention") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getInt("status") == 110) {
                            // The local flag is flipped without reloading, so the button label and
                            // the next confirmation agree with the server.
                            mPersonal.setIsAttention(true);
                            mAddAttentionBtn.setText("取消关注");
                            showDiao("关注成功");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络异常
                    Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                //获取loginUser
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("attentionId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 取消关注
     */
    private void cancelAttention() {
        // Unfollow request, with the same 110 success status and parameters as addAttention.
        // Success clears the local flag and resets the label to "加关注".
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/cancelAttention") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getInt("status") == 110) {
                            mPersonal.setIsAttention(false);
                            mAddAttentionBtn.setText("加关注");
                            showDiao("取消关注成功");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络异常
                    Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                //获取loginUser
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("attentionId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 拉黑
     */
    private void pushBlack() {
        // Block request. Only the server's message is shown, and nothing local changes.
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Login/pushBlack") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络异常
                    Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                //获取loginUser
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("blackId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 打赏
     */
    private void reward() {
        // Reward request. Only the server's message is shown, and no profile state changes.
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Adbooks/exceptional") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 网络异常
                    Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonalInfoActivity.this.getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                //获取loginUser
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("otherId", MyAuraId);
                // dynamicId is sent empty and exp is always "1".
                map.put("dynamicId", "");
                map.put("exp", "1");
                return map;
            }
        };
        nl.execute();
    }
}
