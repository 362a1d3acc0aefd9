/*
 * Shows one user's profile: a header with avatar, name or remark, sex icon, age and star sign,
 * signature, industry, level badges and a tag grid, above a paged list of that user's posts inside
 * a pull-to-refresh scroll view. initData reads the launch extras and the saved location and
 * builds the tag adapter; initUi picks whose profile to show and starts two requests, getData for
 * the profile and getResData for the first page of posts; initListener wires up the list, the
 * popup menu and the follow and chat buttons. The shared Personal object is filled by getData and
 * read by the tag adapter and by the chat, post detail and edit screens; until a profile loads,
 * the flag is stays true and the edit action does nothing. Menu and follow actions first show a
 * confirm dialog and record a code in index, which the shared dialog callback reads to choose the
 * follow, unfollow, remark, blacklist or reward request.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.XScrollView;
import com.allarex.doulao.apater.PersonalDetailsListViewAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.model.Personal;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.AddPopWindow;
import com.allarex.doulao.view.CircleImageView;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明:个人资料
 */
public class PersonalDetailsActivity extends BaseActivity implements
        XScrollView.IXScrollViewListener {
    /**
     * Post list; it lives inside the separately inflated content view, not the activity layout.
     */
    private ListView listView;
    private CircleImageView head;// 头像
    private ImageView headbg;
    private ImageView sex;// 人的性别图标
    private TextView name;// 人的昵称
    private TextView age;// 人的年龄 星座
    private TextView sigunature;// 人的个性签名
    private TextView trade;// 人的行业
    /**
     * Tag grid fed by the anonymous BaseAdapter, which reads Personal.getTags() on every call.
     */
    private MGridView labelGridView;

    /**
     * Bottom bar holding the follow and chat buttons. It and those two buttons are looked up in
     * the activity layout, unlike the header views, and it is hidden on one's own profile.
     */
    private LinearLayout linear;
    private Button attention;// 人的关注
    private TextView trade_tv;// 人的行业
    private Button chat;// 聊天
    /**
     * Id of the profile being shown: the launch extra when Code is 0, otherwise the logged-in
     * user's own id. It is the target id of every request here and the owner id for the post list.
     */
    private String MyAuraId;// 人的id
    /**
     * One map per post with the string keys content, createTime, address, img and myNamicId. It is
     * filled by getResData and shared with the list adapter, so any change must be followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, String>> list;// listview的数据
    private PersonalDetailsListViewAdapter detailsListViewAdapter;// listview的数据显示
    /**
     * Code of the action waiting for dialog confirmation: 0 follow or unfollow, 1 remark, 2
     * blacklist, 3 report, 4 reward. Each listener sets it, and alertDialogBack.click reads it
     * when the user confirms.
     */
    private int index = 0;
    /**
     * Zero-based page number sent with the post request; onLoadMore adds one and onRefresh resets
     * it to 0.
     */
    private int pageNum = 0;// 第几页数据
    private int num = 20;// 每页多少条
    /**
     * Profile data shared by the header, the tag adapter and the chat, post detail and edit
     * screens. It starts with an empty tag list so the grid counts 0 before getData fills it, and
     * onActivityResult may replace it with an edited copy.
     */
    private Personal Personal;// 人的所有属性
    private AddPopWindow AddPopWindow;
    /**
     * Row of the last post opened, so that a result of 30 from the detail screen removes exactly
     * that row.
     */
    private int Position = 0;// 点击的那个something
    /**
     * True until getData parses a status-0 profile; the edit action opens the editor only once it
     * is false.
     */
    private boolean is = true;// 是否获取到了个人信息
    /**
     * Only the remark dialog is kept in this field, because addModifyRemarks reads its text box
     * later, both when building the request and when handling the reply.
     */
    private MAlertDialog alertDialog;
    private ImageView level;
    /**
     * Level badges indexed by the number in the level string: "V3" becomes 3 and picks levelv3,
     * and index 0 is mylevelv. The array has 21 entries, so valid numbers are 0 to 20.
     */
    private int[] icon = new int[]{R.mipmap.mylevelv, R.mipmap.levelv1,
            R.mipmap.levelv2, R.mipmap.levelv3, R.mipmap.levelv4,
            R.mipmap.levelv5, R.mipmap.levelv6, R.mipmap.levelv7,
            R.mipmap.levelv8, R.mipmap.levelv9, R.mipmap.levelv10,
            R.mipmap.levelv11, R.mipmap.levelv12, R.mipmap.levelv13,
            R.mipmap.levelv14, R.mipmap.levelv15, R.mipmap.levelv16,
            R.mipmap.levelv17, R.mipmap.levelv18, R.mipmap.levelv19,
            R.mipmap.levelv20,};
    private int[] dricon = new int[]{R.mipmap.myvip_1, R.mipmap.myvip_2,
            R.mipmap.myvip_3, R.mipmap.myvip_4};
    private ImageView drlevel;
    /**
     * Loads avatar URLs into both header images and is also handed to the post list adapter.
     */
    private ImageLoaders ImageLoaders;
    private XScrollView ScrollView;
    /**
     * Tag grid adapter. getCount and getView read the Personal field each time, so
     * notifyDataSetChanged also picks up a replaced Personal object.
     */
    private BaseAdapter BaseAdapter;
    /**
     * Launch extra. A value of 0, which is also the default when the extra is absent, means show
     * the user in the MyAuraId extra; any other value means show the logged-in user.
     */
    private int Code;
    /**
     * Saved location as "lat,log", sent with each post request.
     */
    private String ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during its own onCreate.
        setContentView(R.layout.personaldetails_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * Prepares the state that initUi reads: the post list, Code, the image loader and the tag
     * adapter. For that reason it has to run before initUi.
     */
    @Override
    protected void initData() {
        getLoginUser();
        list = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("Location",
                MODE_PRIVATE);
        // A missing key reads as "0", so with nothing saved this is "0,0"; with lat 30.5 and log
        // 114.3 saved it is "30.5,114.3".
        ll = preferences.getString("lat", "0") + ","
                + preferences.getString("log", "0");
        ImageLoaders = new ImageLoaders(this);
        Code = getIntent().getIntExtra("Code", 0);
        Personal = new Personal();
        // The empty tag list lets the grid adapter report 0 items before any profile arrives;
        // getData later appends into this same list.
        Personal.setTags(new ArrayList<String>());
        BaseAdapter = new BaseAdapter() {
            @Override
            public View getView(int arg0, View arg1, ViewGroup arg2) {
                // A new row is inflated for every position, and its text is looked up by position
                // in Personal's current tag list.
                View view = LayoutInflater.from(PersonalDetailsActivity.this)
                        .inflate(R.layout.labelgridview_item, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(Personal.getTags().get(arg0));
                // Gender 1 uses the trade_bg background; any other value, including the 0 fallback
                // set in getData, uses trade_bgg.
                if (Personal.getGender() == 1) {
                    tv.setBackgroundResource(R.mipmap.trade_bg);
                } else {
                    tv.setBackgroundResource(R.mipmap.trade_bgg);
                }
                return view;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                return Personal.getTags().size();
            }
        };
    }

    private String getTime() {
        // Timestamp for the scroll view's refresh header, for example "03-21 14:05".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    protected void initUi() {
        ScrollView = (XScrollView) findViewById(R.id.ScrollView);
        // Refresh, pull-to-load and auto-load all start enabled; getResData turns pull-to-load off
        // when a page comes back with fewer than 20 posts.
        ScrollView.setPullRefreshEnable(true);
        ScrollView.setPullLoadEnable(true);
        ScrollView.setAutoLoadEnable(true);
        ScrollView.setIXScrollViewListener(this);
        ScrollView.setRefreshTime(getTime());

        // The header and post list are inflated as one content view and handed to the scroll view
        // by setView below. Views found through view live there, while linear, attention and chat
        // come from the activity layout itself.
        View view = LayoutInflater.from(this).inflate(
                R.layout.personaldetails_activity_content, null);
        listView = (ListView) view.findViewById(R.id.listview);
        head = (CircleImageView) view.findViewById(R.id.head);
        sex = (ImageView) view.findViewById(R.id.sex);
        name = (TextView) view.findViewById(R.id.name);
        age = (TextView) view.findViewById(R.id.age);
        sigunature = (TextView) view.findViewById(R.id.sigunature);
        trade = (TextView) view.findViewById(R.id.trade);
        labelGridView = (MGridView) view.findViewById(R.id.labelGridView);
        headbg = (ImageView) view.findViewById(R.id.headbg);
        linear = (LinearLayout) findViewById(R.id.linear);
        attention = (Button) findViewById(R.id.attention);
        trade_tv = (TextView) view.findViewById(R.id.trade_tv);
        chat = (Button) findViewById(R.id.chat);
        level = (ImageView) view.findViewById(R.id.level);
        drlevel = (ImageView) view.findViewById(R.id.drlevel);
        labelGridView.setFocusable(false);
        labelGridView.setClickable(false);
        showTitleIBtnLeft();
        setTitleCenterTxt("资料详情");
        // A Code of 0 means the caller passed the user to show; any other value shows the
        // logged-in user's own profile.
        if (Code == 0) {
            MyAuraId = getIntent().getStringExtra("MyAuraId");
        } else {
            MyAuraId = loginUser.getMyAuraId();
        }
        // The scroll view's bottom margin depends on whether the bottom bar is visible: 0 on one's
        // own profile and 75 otherwise. setMargins takes pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ScrollView.getLayoutParams();
        // 如果是自己的情况
        if (loginUser.getMyAuraId().equals(MyAuraId)) {
            setTitleCenterTxt("我的资料");
            linear.setVisibility(View.GONE);
            String[] titles = {"编辑"};
            List<View.OnClickListener> click = new ArrayList<View.OnClickListener>();
            click.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor opens only after getData has loaded the profile, so it never
                    // receives the empty starting Personal; taps made before that are ignored.
                    if (is == false) {
                        Intent intent = new Intent(PersonalDetailsActivity.this,
                                CompileInformationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", Personal);
                        intent.putExtra("data", bundle);
                        // Request code 200 is shared with the post detail screen. onActivityResult
                        // tells the two apart by result code: 20 carries a Personal in a bundle
                        // named data, and 30 removes the opened post.
                        startActivityForResult(intent, 200);
                    }
                }
            });
            // 添加右边文字内容
            addTitleTxtRights(titles, R.color.white, click);
            // 设置显示的风格
            showTheme(1);
            params.setMargins(0, 0, 0, 0);
        } else {
            // Other people's profiles get a menu icon on the right; the popup menu itself is
            // opened from onClickRightIBtn.
            int[] duts = {R.mipmap.move};
            // 添加右边图片内容（菜单）
            showTitleImgRights(duts);
            // 设置显示的风格
            showTheme(1);
            linear.setVisibility(View.VISIBLE);
            params.setMargins(0, 0, 0, 75);// 根据实际情况设置
        }
        ScrollView.setLayoutParams(params);
        listView.setFocusable(false);
        // The adapter holds the same list instance, so clearing or appending to list and then
        // notifying is all that refresh and paging need.
        detailsListViewAdapter = new PersonalDetailsListViewAdapter(this, list,
                ImageLoaders);
        listView.setAdapter(detailsListViewAdapter);
        labelGridView.setAdapter(BaseAdapter);
        ScrollView.setView(view);
        // Both requests start here: getData fills the header, and getResData fetches page 0 of the
        // posts.
        getData();
        getResData();
    }

    /**
     * Opens the chat screen with the shown user's id, screen name, avatar and gender, all passed
     * as strings; gender 1, for example, is passed as "1". Nothing happens until getData has set
     * Personal's id.
     */
    public void Go() {

        if (Personal.getId() != null) {
            Intent i = new Intent();
            i.setClass(PersonalDetailsActivity.this,
                    ChattingActivity.class);
            Bundle b = new Bundle();
            b.putString("uId", Personal.getId());
            b.putString("uName", Personal.getScreenName());
            b.putString("uImg", Personal.getAvatar());
            b.putString("uGander", Personal.getGender() + "");
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * Attaches listeners to views found in initUi, so it has to run after initUi.
     */
    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row is remembered so that a later result of 30 can remove exactly
                // this row.
                Position = position;
                Intent intent = new Intent(PersonalDetailsActivity.this,
                        TrendsParticularsActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives a HomePageDongtai built from this row's strings plus
                // the owner details in Personal. The distance is fixed at 0 and setDs gets false.
                HomePageDongtai HomePageFragmentBean = new HomePageDongtai();
                HomePageFragmentBean.setDs(false);
                HomePageFragmentBean.setContent(list.get(position).get(
                        "content"));
                HomePageFragmentBean.setDis(0);
                HomePageFragmentBean.setAddress(list.get(position).get(
                        "address"));
                // createTime is kept as text in the row map and turned back into a long here.
                HomePageFragmentBean
                        .setCreateTime(Long.parseLong(list.get(position).get(
                                "createTime")));
                HomePageFragmentBean.setGender(Personal.getGender());
                HomePageFragmentBean.setImg(list.get(position).get("img"));
                HomePageFragmentBean.setMyNamicId(list.get(position).get(
                        "myNamicId"));
                HomePageFragmentBean.setScreenName(Personal.getScreenName());
                HomePageFragmentBean.setSmall(Personal.getAvatar());
                HomePageFragmentBean.setUserId(Personal.getId());
                HomePageFragmentBean.setvLevel(Personal.getLevel());
                HomePageFragmentBean.setDrLevel(Personal.getDrLevel());
                bundle.putSerializable("date", HomePageFragmentBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        });
        // Handlers for the popup menu, passed to AddPopWindow in this order: reward, remark,
        // blacklist, report.
        View.OnClickListener[] click = new View.OnClickListener[]{
                new View.OnClickListener() {

                    @Override
                    public void onClick(View clcik) {
                        // Each handler first calls showPopupWindow(null) inside an empty catch, so
                        // any exception from that call is ignored and the action still goes ahead.
                        try {
                            AddPopWindow.showPopupWindow(null);
                        } catch (Exception e) {
                        }
                        MAlertDialog alertDialog = new MAlertDialog(
                                PersonalDetailsActivity.this, R.style.MyDialog,
                                0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("是否要打赏他/她？");
                        alertDialog.setTitle("打赏");
                        alertDialog.show();
                        // index is set after show(). That is enough because click runs only later,
                        // when the user answers the dialog.
                        index = 4;
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            AddPopWindow.showPopupWindow(null);
                        } catch (Exception e) {
                        }
                        // Type 1 is the variant whose getEdit text becomes the new remark.
                        // Assigning the field replaces any earlier remark dialog, and
                        // addModifyRemarks reads this one.
                        alertDialog = new MAlertDialog(PersonalDetailsActivity.this,
                                R.style.MyDialog, 1);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setTitle("备注");
                        alertDialog.show();
                        index = 1;
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            AddPopWindow.showPopupWindow(null);
                        } catch (Exception e) {
                        }
                        MAlertDialog alertDialog = new MAlertDialog(PersonalDetailsActivity.this,
                                R.style.MyDialog, 0);
                        alertDialog.setOnAlertDialogBack(alertDialogBack);
                        alertDialog.setMessageContent("拉黑后将不会收到对方发送来的消息，可在“系统设置 -> 黑名单”中解除.是否确定?");
                        alertDialog.setTitle("拉黑");
                        alertDialog.show();
                        // When confirmed, index 2 leads alertDialogBack to pushBlack.
                        index = 2;
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            AddPopWindow.showPopupWindow(null);
                        } catch (Exception e) {
                        }
                        // Report needs no confirmation: it opens ReportActivity directly with the
                        // profile id as toId, and index 3 has no case in alertDialogBack.
                        Intent intent = new Intent(PersonalDetailsActivity.this,
                                ReportActivity.class);
                        intent.putExtra("toId", MyAuraId);
                        startActivity(intent);
                        index = 3;
                    }
                }
        };

        AddPopWindow = new AddPopWindow(this, click);
        attention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog text follows the current follow state in Personal. The same state is
                // read again on confirm to choose between cancelAttention and addAttention.
                if (Personal.isAttention()) {
                    MAlertDialog alertDialog = new MAlertDialog(PersonalDetailsActivity.this, R.style.MyDialog, 0);
                    alertDialog.setOnAlertDialogBack(alertDialogBack);
                    alertDialog.setMessageContent("是否取消关注");
                    alertDialog.setTitle("取消关注");
                    alertDialog.show();
                } else {
                    MAlertDialog alertDialog = new MAlertDialog(PersonalDetailsActivity.this, R.style.MyDialog, 0);
                    alertDialog.setOnAlertDialogBack(alertDialogBack);
                    alertDialog.setMessageContent("是否添加关注他");
                    alertDialog.setTitle("关注");
                    alertDialog.show();
                }
                index = 0;
            }
        });
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the chat is swallowed, so a failed launch leaves the
                // screen as it is.
                try {
                    Go();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClickRightIBtn(int index, View view) {
        // Opens the popup menu anchored at the tapped title view.
        AddPopWindow.showPopupWindow(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled here; it is used by both the editor and the post detail
        // screen.
        switch (requestCode) {
            case 200:
                if (resultCode == 30) {
                    // Removes the post opened last, using the row saved in Position, and redraws
                    // the list.
                    list.remove(Position);
                    detailsListViewAdapter.notifyDataSetChanged();
                }
                if (resultCode == 20) {
                    // Result 20 replaces the whole Personal object with the copy in the data
                    // bundle and redraws the header fields below from it.
                    Bundle bundle = data.getBundleExtra("data");
                    Personal = (Personal) bundle.getSerializable("data");
                    ImageLoaders.dispaly(Personal.getAvatar(), head);
                    ImageLoaders.dispaly(Personal.getAvatar(), headbg);
                    // Same name rule as getData: a remark that is null, the text "null" or empty
                    // falls back to the screen name, otherwise the remark is shown. With remarks
                    // "Bob", for example, the header shows Bob.
                    if (Personal.getRemarks() == null || Personal.getRemarks().equals("null")) {
                        name.setText(Personal.getScreenName());
                    } else if (Personal.getRemarks().length() != 0) {
                        name.setText(Personal.getRemarks());
                    } else {
                        name.setText(Personal.getScreenName());
                    }
                    // A signature of "null" leaves the previous text in place.
                    if (!Personal.getSigunature().equals("null")) {
                        sigunature.setText(Personal.getSigunature());
                    }
                    if (Personal.getGender() == 1) {
                        sex.setBackgroundResource(R.mipmap.boy);
                    } else {
                        sex.setBackgroundResource(R.mipmap.gril);
                    }
                    // Age and star sign are recomputed from the birthday in the returned copy.
                    showAge();

                    // Industry has the form "name_colour_text", for example "IT_2_x": the first
                    // part is shown in trade, the last part in trade_tv, and the middle picks the
                    // background. The string "null" or "" means no industry and hides both views.
                    String industry = Personal.getIndustry();
                    // 如果没有行业的情况
                    if (!industry.equals("null") && industry.length() != 0) {
                        trade.setVisibility(View.VISIBLE);
                        trade_tv.setVisibility(View.VISIBLE);
                        trade.setText(industry.split("_")[0]);
                        trade_tv.setText(industry.split("_")[2]);
                        // For "Sales_4_abc" this picks the green background. Values outside 1 to 5
                        // keep whatever background trade already had.
                        switch (Integer.parseInt(industry.split("_")[1])) {
                            // 设置行业背景颜色
                            case 1:
                                trade.setBackgroundResource(R.mipmap.mytrade_bule);
                                break;
                            case 2:
                                trade.setBackgroundResource(R.mipmap.mytrade_orange);
                                break;
                            case 3:
                                trade.setBackgroundResource(R.mipmap.mytrade_red);
                                break;
                            case 4:
                                trade.setBackgroundResource(R.mipmap.mytrade_green);
                                break;
                            case 5:
                                trade.setBackgroundResource(R.mipmap.mytrade_violet);
                                break;

                            default:
                                break;
                        }
                    } else {
                        trade.setVisibility(View.GONE);
                        trade_tv.setVisibility(View.GONE);
                    }
                    // Redraws the tag grid, which now reads its tags from the replaced Personal.
                    BaseAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 年龄和星座。The birthday in milliseconds is formatted to "MM-dd" to get the month and day
     * for the star sign. For example, "03-21" gives month 3 and day 21.
     */
    private void showAge() {
        // The formatter uses the device's default time zone and locale, so month and day follow
        // local time.
        SimpleDateFormat format = new SimpleDateFormat(
                "MM-dd");
        String time = format.format(new Date(Personal
                .getBirthday()));
        // The text is the age followed by the sign in brackets; getAstro receives the month first,
        // then the day.
        age.setText(TimeUtils.getAge(new Date(Personal.getBirthday())) + " （" + TimeUtils.getAstro(Integer.parseInt(time.split("-")[0]), Integer.parseInt(time.split("-")[1])) + "）");
    }

    // 对话框确认后的回调，按index执行对应操作
    MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {

        @Override
        public void get(int index) {

        }

        @Override
        public void click(boolean is) {
            // Here is is the dialog's answer and shadows the field of the same name; true means
            // the user confirmed.
            if (is) {
                // index holds the action recorded by the last listener that opened a dialog.
                switch (index) {
                    case 0:
                        // The follow state decides the direction: users already followed are
                        // unfollowed, and others are followed.
                        if (Personal.isAttention()) {
                            cancelAttention();
                        } else {
                            addAttention();
                        }
                        break;
                    case 1:
                        addModifyRemarks();
                        break;
                    case 2:
                        pushBlack();
                        break;
                    case 4:
                        reward();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // The next page is requested, and its posts are appended to list.
        pageNum++;
        getResData();
    }

    /**
     * 刷新更多数据
     */
    @Override
    public void onRefresh() {
        pageNum = 0;
        // The list is emptied and shown empty before the reply arrives, so page 0 replaces the old
        // rows rather than joining them.
        list.clear();
        detailsListViewAdapter.notifyDataSetChanged();
        getResData();
    }

    /**
     * 获得人的基本资料
     */
    private void getData() {
        // The anonymous NetLink supplies its parameters through setParams and handles the reply in
        // onResponse or onErrorResponse; execute starts it.
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/AuraUser/personalData") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // Status 0 means success. Any other status leaves the header unchanged and
                        // is stays true, so the edit action stays off.
                        if (jsonObject.getInt("status") == 0) {
                            JSONObject jo = jsonObject.getJSONObject("data");
                            // The follow state is saved, and the bottom button is labelled to
                            // match.
                            Personal.setIsAttention(jo.getBoolean("isAttention"));

                            if (jo.getBoolean("isAttention")) {
                                attention.setText("已关注");
                            } else {
                                attention.setText("关注");
                            }
                            JSONObject object = jo.getJSONObject("userDetail");
                            Personal.setDrLevel(object.getInt("drLevel"));
                            Personal.setLevel(object.getString("level"));
                            Personal.setId(object.getString("id"));
                            Personal.setAvatar(object.getString("avatar"));
                            Personal.setScreenName(object.getString("screenName"));
                            // A missing or non-numeric gender falls back to 0, which shows the
                            // gril icon and the trade_bgg tag background.
                            try {
                                Personal.setGender(object.getInt("gender"));
                            } catch (Exception e) {
                                Personal.setGender(0);
                            }
                            try {
                                Personal.setBirthday(object.getLong("birthday"));
                                // If anything fails, the age field falls back to Personal.getAge().
                                showAge();

                            } catch (Exception e) {
                                age.setText(Personal.getAge() + "");
                            }
                            // These fields use getString, so a JSON null arrives as the text
                            // "null"; that is why the display code below tests for that string.
                            Personal.setSigunature(object.getString("sigunature"));
                            Personal.setMobile(object.getString("mobile"));
                            Personal.setOccupation(object.getString("occupation"));
                            Personal.setRemarks(object.getString("remarks"));
                            Personal.setIndustry(object.getString("industry"));
                            try {
                                // Tags are appended to the list the grid reads. A missing or bad
                                // tags array keeps whatever was appended before the failure.
                                JSONArray TagsArray = object.getJSONArray("tags");
                                for (int i = 0; i < TagsArray.length(); i++) {
                                    Personal.getTags().add(TagsArray.getString(i));
                                }
                            } catch (Exception e) {
                            }
                            ImageLoaders.dispaly(Personal.getAvatar(), head);
                            ImageLoaders.dispaly(Personal.getAvatar(), headbg);
                            // Same name rule as in onActivityResult: a null, "null" or empty
                            // remark shows the screen name instead.
                            if (Personal.getRemarks() == null || Personal.getRemarks().equals("null")) {
                                name.setText(Personal.getScreenName());
                            } else if (Personal.getRemarks().length() != 0) {
                                name.setText(Personal.getRemarks());
                            } else {
                                name.setText(Personal.getScreenName());
                            }
                            if (!Personal.getSigunature().equals("null")) {
                                sigunature.setText(Personal.getSigunature());
                            }
                            if (Personal.getGender() == 1) {
                                sex.setBackgroundResource(R.mipmap.boy);
                            } else {
                                sex.setBackgroundResource(R.mipmap.gril);
                            }

                            String industry = object.getString("industry");
                            Personal.setIndustry(industry);
                            // 如果没有行业的情况
                            if (!industry.equals("null") && industry.length() != 0) {
                                trade.setVisibility(View.VISIBLE);
                                trade_tv.setVisibility(View.VISIBLE);
                                trade.setText(industry.split("_")[0]);
                                trade_tv.setText(industry.split("_")[2]);
                                switch (Integer.parseInt(industry.split("_")[1])) {
                                    // 设置行业背景颜色
                                    case 1:
                                        trade.setBackgroundResource(R.mipmap.mytrade_bule);
                                        break;
                                    case 2:
                                        trade.setBackgroundResource(R.mipmap.mytrade_orange);
                                        break;
                                    case 3:
                                        trade.setBackgroundResource(R.mipmap.mytrade_red);
                                        break;
                                    case 4:
                                        trade.setBackgroundResource(R.mipmap.mytrade_green);
                                        break;
                                    case 5:
                                        trade.setBackgroundResource(R.mipmap.mytrade_violet);
                                        break;

                                    default:
                                        break;
                                }
                            } else {
                                trade.setVisibility(View.GONE);
                                trade_tv.setVisibility(View.GONE);
                            }
                            // V and v are stripped from the level string before parsing, so "V7"
                            // gives 7 and picks icon[7]; a value of -1 hides the badge.
                            if (Integer.parseInt(Personal.getLevel().replace("V", "").replace("v", "")) != -1) {
                                level.setVisibility(View.VISIBLE);
                                level.setBackgroundResource(icon[Integer.parseInt(Personal.getLevel().replace("V", "").replace("v", ""))]);
                            } else {
                                level.setVisibility(View.GONE);
                            }
                            // drLevel runs from 0 to 4 and maps through UserUtil.getDricon, so 1
                            // selects myvip_1. -1 hides the badge.
                            if (Personal.getDrLevel() != -1) {
                                drlevel.setVisibility(View.VISIBLE);
                                drlevel.setBackgroundResource(UserUtil.getDricon(Personal
                                        .getDrLevel()));
                            } else {
                                drlevel.setVisibility(View.GONE);
                            }
                            // Tags are now loaded, so the grid is redrawn; clearing is afterwards
                            // turns on the edit action.
                            BaseAdapter.notifyDataSetChanged();
                            is = false;
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and is stays true.
                        e.printStackTrace();
                    }
                } else {
                    // A null reply is treated as a network failure.
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // myAuraId identifies the logged-in viewer, and uId the profile to load.
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("uId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 获得资源
     */
    private void getResData() {
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/Adbooks/showDynamic1") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A full page of 20 keeps pull-to-load on, and any shorter page, including
                        // an empty one, turns it off. With num at 20, 45 posts arrive as pages of
                        // 20, 20 and 5, and loading stops after the third.
                        if (jsonArray.length() == 20) {
                            ScrollView.setPullLoadEnable(true);
                        } else {
                            ScrollView.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("content", object.getString("content"));
                            map.put("createTime", object.getString("createTime"));
                            map.put("address", object.getString("address"));
                            // img is stored as the JSON text of its array, or as "" when the array
                            // is missing. The list adapter and the detail screen receive this
                            // string.
                            try {
                                map.put("img", object.getJSONArray("img")
                                        .toString());
                            } catch (Exception e) {
                                map.put("img", "");
                            }
                            map.put("myNamicId", object.getString("myNamicId"));
                            list.add(map);
                        }
                        // Both spinners are stopped whichever action started the request, and the
                        // refresh time is updated.
                        ScrollView.stopLoadMore();
                        ScrollView.stopRefresh();
                        ScrollView.setRefreshTime(getTime());
                        detailsListViewAdapter.notifyDataSetChanged();
                        // Runs after the adapter update so the list's height is recomputed from
                        // its new rows, since the list sits inside the scrolling content.
                        Utils.setListViewHeightBasedOnChildren(listView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
                // On error the spinners stop as well, so a failed refresh or load does not keep
                // spinning.
                ScrollView.stopLoadMore();
                ScrollView.stopRefresh();
                ScrollView.setRefreshTime(getTime());
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // Here myAuraId carries the profile owner's id rather than the logged-in user's,
                // and flag is fixed at "0".
                map.put("myAuraId", MyAuraId);
                map.put("ll", ll);
                map.put("pageNum", pageNum + "");
                map.put("num", num + "");
                map.put("flag", "0");
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 拉黑接口
     */
    private void pushBlack() {
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/Login/pushBlack") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // The server's message is shown for every reply that parses, whatever its
                        // status.
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                // blackId is the profile being shown.
                map.put("blackId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 添加或修改备注
     */
    private void addModifyRemarks() {
        NetLink nl = new NetLink(this, 1, "/AuraMesh_New/Login/addModifyRemarks") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // On status 0 the header shows the typed remark, or the screen name when
                        // the box was left empty, in line with the name rule used elsewhere.
                        if (jsonObject.getInt("status") == 0) {
                            if (alertDialog.getEdit().getText().toString()
                                    .length() != 0) {
                                name.setText(alertDialog.getEdit().getText()
                                        .toString());
                            } else {
                                name.setText(Personal.getScreenName());
                            }
                        }
                        // The message is shown for every reply that parses, success or not.
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("friendId", MyAuraId);
                // Reads the remark dialog's text box and sends the text exactly as typed.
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
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/AuraUser/addAttention") {
            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // Follow requests report success with status 110, not the 0 used by the
                        // profile request; only on 110 are Personal and the button text updated.
                        if (jsonObject.getInt("status") == 110) {
                            Personal.setIsAttention(true);
                            attention.setText("已关注");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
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
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/AuraUser/cancelAttention") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // Uses the same 110 success code as addAttention; on success the button
                        // returns to its unfollowed label.
                        if (jsonObject.getInt("status") == 110) {
                            Personal.setIsAttention(false);
                            attention.setText("关注");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("attentionId", MyAuraId);
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 打赏
     */
    private void reward() {
        NetLink nl = new NetLink(this, 0, "/AuraMesh_New/Adbooks/exceptional") {

            @Override
            public void onResponse(Object result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        // The reply's message is shown whatever the outcome.
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(),
                        "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                // otherId is the profile being shown, and exp is fixed at "1".
                map.put("otherId", MyAuraId);
                map.put("dynamicId", "");
                map.put("exp", "1");
                return map;
            }
        };
        nl.execute();
    }
}
