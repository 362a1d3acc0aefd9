/*
 * Shows one post's detail screen: the author header, the text, an image grid, a likes grid and a
 * flattened comment list, with actions to comment, reply, share, delete, follow, unfollow and
 * block. The post arrives either as a serialized HomePageDongtai extra, which addData renders at
 * once, or only as a dynamicId, in which case getDate builds the model from the detail response
 * and then calls addData. initData must run before initUi, which reads the model and the adapters.
 * initListener must create AddPopWindow before getDate's response arrives, because that response
 * calls setAdd on it. The http field routes the shared confirm-dialog callback, and Code with
 * index marks whether the next comment is a reply.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.ImageAdapter;
import com.allarex.doulao.apater.trendsParticularsGridviewAdapter;
import com.allarex.doulao.apater.trendsParticularsListviewAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.allarex.doulao.model.Comment;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.model.ThumBup;
import com.allarex.doulao.umeng.UmengShare;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.AddPopWindowTrends;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.MyListView;
import com.allarex.doulao.view.MyScrollView;
import com.allarex.doulao.view.MyScrollView.OnScrollListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UmengShare.ShareState so that share outcomes come back through state(int).
 */
public class TrendsParticularsActivity extends BaseActivity implements UmengShare.ShareState {

    private TextView time, comment_num;

    private TextView addres;

    private TextView name, thumbup_tv;

    private TextView content;

    private TextView distance;
    // 图像大图列表
    private MGridView gridView;

    private MGridView thumbup_gridview;

    private MyListView comment_listview;

    private LinearLayout thumbup, comment, linear_reply;

    // 头像,性别,删除及等级图标
    private ImageView head, sex, trendsdelete, level, drlevel, thumbup_logo;

    // 底部评论框
    private EditText conmment_input;
    // 评论按钮
    private Button commentBtn;
    // 首页动态实体类
    private HomePageDongtai HomePageDongtai;

    /**
     * Reply-mode flag: 1 means the next submitted comment is a reply to CommentList.get(index),
     * and 0 means a top-level comment. It is set by a comment-row tap, and Comment() resets it to
     * 0 after the request succeeds or fails.
     */
    private int Code = 0;

    /**
     * Position in CommentList of the row being replied to. It is written only by a comment-row tap
     * and read only while Code is 1.
     */
    private int index;
    // 关注|拉黑
    private AddPopWindowTrends AddPopWindow;

    /**
     * Holds two listeners that are handed to AddPopWindowTrends in initListener: the first opens
     * the follow confirmation and the second opens the block confirmation.
     */
    private View.OnClickListener[] OnClickListenerArray;
    // 图片加载
    private ImageLoaders ImageLoaders;
    // 点赞实体类
    private List<ThumBup> ThumBupList;

    /**
     * ll holds "lat,log" taken from the Location preferences and is sent with the detail request.
     */
    private String myLocation, ll;

    private trendsParticularsGridviewAdapter gridviewAdapter;

    private trendsParticularsListviewAdapter listviewAdapter;

    /**
     * Text of the comment being submitted. It is captured when the send button is pressed, then
     * read again by Comment()'s setParams for the request and by its onResponse for the local row,
     * so both use the same value.
     */
    private String conmmentStr = "";
    // 评论的实体类
    private List<Comment> CommentList;

    private MyScrollView MyScrollView;

    private RelativeLayout Relatvie;

    /**
     * Selects what alertDialogBack does when the user confirms: 0 deletes the post, 1 follows or
     * unfollows, and 2 blocks the author. Whichever handler opened the dialog sets it.
     */
    private int http;

    /**
     * Whether the logged-in user already follows the post's author. getDate loads it, addAttention
     * and cancelAttention flip it, and each change is pushed into AddPopWindow with setAdd.
     */
    private boolean isAttention = false;

    /**
     * Id of the post to load. It comes from the "dynamicId" extra, and initUi replaces it with the
     * model's own id when a HomePageDongtai extra is present.
     */
    private String dynamicId = "";

    // 分享
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private String shareUrl;
    /**
     * Drawable resource used as the share thumbnail.
     */
    private int shareImage = R.mipmap.new_logo;
    /**
     * The layout is set before super.onCreate, so any view lookups done while the base class's
     * onCreate runs see the inflated layout.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 加载布局文件
        setContentView(R.layout.home_trendsparticulars);
        super.onCreate(savedInstanceState);
    }
    /**
     * Shared callback for every MAlertDialog on this screen. get is ignored, and click acts only
     * when the user confirms (isClick true).
     */
    MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {

        @Override
        public void get(int type) {

        }

        @Override
        public void click(boolean isClick) {
            if (!isClick) return;
            // The branch comes from http, which is set when a dialog is opened, so the action that
            // runs is the one for the most recently opened dialog.
            switch (http) {
                case 0:
                    //刪除
                    delete();
                    break;
                case 1:
                    // 关注
                    if(isAttention) {
                        cancelAttention();
                    } else {
                        addAttention();
                    }
                    break;
                case 2:
                    //拉黑
                    pushBlack();
                    break;
            }
        }
    };

    // 行为点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches between the likes tab and the comments tab, and shows the reply bar only on
            // the comments tab. addData applies the same two layouts based on the "index" extra.
            switch (v.getId()) {
                case R.id.thumbup:
                    linear_reply.setVisibility(View.GONE);
                    comment_listview.setVisibility(View.GONE);
                    thumbup_gridview.setVisibility(View.VISIBLE);
                    comment.setBackgroundResource(R.mipmap.trend_offbtnbg);
                    thumbup.setBackgroundResource(R.mipmap.trend_btnbg);
                    break;
                // Opening the comments tab resets the hint to the default prompt but leaves Code
                // unchanged, so a reply target chosen earlier still applies to the next send.
                case R.id.comment:
                    linear_reply.setVisibility(View.VISIBLE);
                    comment_listview.setVisibility(View.VISIBLE);
                    thumbup_gridview.setVisibility(View.GONE);
					/* 设置输入框提示信息 */
                    conmment_input.setHint("我想说两句");
                    thumbup.setBackgroundResource(R.mipmap.trend_offbtnbg);
                    comment.setBackgroundResource(R.mipmap.trend_btnbg);
                    break;
            }
        }
    };

    /**
     * 初始化点赞，评论实体类
     */
    @Override
    protected void initData() {
        // loginUser is read right after this call, in the share URL, and in every request's
        // parameters, so this call has to come first.
        getLoginUser();
        // The share link carries the logged-in user's id, not the post's id.
        shareUrl = "http://share.app.example/money.php?id=" + loginUser.getMyAuraId();
        ThumBupList = new ArrayList<ThumBup>();
        CommentList = new ArrayList<Comment>();
        ImageLoaders = new ImageLoaders(mContext);
        // The post model is optional. When it is absent, initUi skips addData and the detail
        // response builds the model instead.
        HomePageDongtai = (HomePageDongtai) getIntent().getSerializableExtra("date");
        dynamicId = getIntent().getStringExtra("dynamicId");
        SharedPreferences p = getSharedPreferences("Location", 0);
        myLocation = p.getString("myLocation", null);
        // Produces "lat,log", and a missing key contributes "0" for that part.
        ll = p.getString("lat", "0") + "," + p.getString("log", "0");
        // Both adapters wrap the same list objects that getDate and Comment() later fill, so
        // calling notifyDataSetChanged is enough to refresh them.
        gridviewAdapter = new trendsParticularsGridviewAdapter(this, ThumBupList, ImageLoaders);
        listviewAdapter = new trendsParticularsListviewAdapter(this, CommentList, ImageLoaders);
    }

    /**
     * Looks up the views and sets the title. When a model came in the intent, it renders that
     * model immediately; in every case it then starts the detail request.
     */
    @Override
    protected void initUi() {
        addres = (TextView) findViewById(R.id.addres);
        distance = (TextView) findViewById(R.id.distance);
        head = (ImageView) findViewById(R.id.head);
        trendsdelete = (ImageView) findViewById(R.id.trendsdelete);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        content = (TextView) findViewById(R.id.content);
        gridView = (MGridView) findViewById(R.id.GridView);
        thumbup_gridview = (MGridView) findViewById(R.id.thumbup_gridview);
        comment_listview = (MyListView) findViewById(R.id.comment_listview);
        thumbup = (LinearLayout) findViewById(R.id.thumbup);
        comment = (LinearLayout) findViewById(R.id.comment);
        linear_reply = (LinearLayout) findViewById(R.id.linear_reply);
        sex = (ImageView) findViewById(R.id.sex);
        thumbup_logo = (ImageView) findViewById(R.id.thumbup_logo);
        thumbup_tv = (TextView) findViewById(R.id.thumbup_tv);
        conmment_input = (EditText) findViewById(R.id.conmment_input);
        commentBtn = (Button) findViewById(R.id.commentBtn);
        Relatvie = (RelativeLayout) findViewById(R.id.Relatvie);
        MyScrollView = (MyScrollView) findViewById(R.id.MyScrollView);
        comment_num = (TextView) findViewById(R.id.comment_num);
        level = (ImageView) findViewById(R.id.level);
        drlevel = (ImageView) findViewById(R.id.drlevel);
        comment_listview.setFocusable(false);
        thumbup_gridview.setFocusable(false);
        showTitleIBtnLeft();
        setTitleCenterTxt("动态详情");
        showTheme(1);
        // The model's own id takes precedence over the extra, so the request and the rendered post
        // refer to the same post.
        if (HomePageDongtai != null) {
            dynamicId = HomePageDongtai.getMyNamicId();
            addData();
        }
        // The detail request always runs, even when the model came in the intent, because the
        // likes and comments lists come only from its response.
        getDate();
    }

    /**
     * Renders HomePageDongtai into the header and the image grid, chooses owner or visitor
     * controls, picks the initial tab from the "index" extra, and attaches the likes and comments
     * adapters. It needs HomePageDongtai and loginUser to be non-null and runs from initUi or from
     * getDate's response.
     */
    public void addData() {
        ImageLoaders.dispalyAvatar(HomePageDongtai.getSmall(), head);
        head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent Intent = new Intent(TrendsParticularsActivity.this, PersonalInfoActivity.class);
                Intent.putExtra("MyAuraId", HomePageDongtai.getUserId());
                startActivity(Intent);
            }
        });
        // Visitors get a share button in the title bar and no delete icon. The author gets the
        // delete icon instead, and its confirm dialog routes to delete() through http 0.
        if (!HomePageDongtai.getUserId().equals(loginUser.getMyAuraId())) {
            trendsdelete.setVisibility(View.GONE);
            String[] Str = {"分享"};

            List<OnClickListener> OnClickListener = new ArrayList<>();
            OnClickListener.add(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(HomePageDongtai != null){
                        DialogTip.sharedialong(TrendsParticularsActivity.this, mController, "兜捞", HomePageDongtai.getContent(), shareUrl, shareImage);
                    }
                }
            });
            addTitleTxtRights(Str, R.color.white, OnClickListener);
            showTheme(1);
        } else {
            trendsdelete.setVisibility(View.VISIBLE);
            trendsdelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MAlertDialog AlertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                    AlertDialog.setOnAlertDialogBack(alertDialogBack);
                    AlertDialog.setMessageContent("你确定要删除此条动态信息？");
                    AlertDialog.setTitle("删除");
                    AlertDialog.show();
                    // http is set after show(), but the dialog's click arrives later from the
                    // user, so the value is already in place by then.
                    http = 0;
                }
            });
        }

        name.setText(HomePageDongtai.getScreenName());
        // An empty address hides the line, and a non-empty address is shown with a leading space.
        if (HomePageDongtai.getAddress().equals("")) {
            addres.setVisibility(View.GONE);
        } else {
            addres.setText(" " + HomePageDongtai.getAddress());
            addres.setVisibility(View.VISIBLE);
        }
        // Gender 1 shows the boy icon; any other value, including 0, shows the other icon.
        if (HomePageDongtai.getGender() == 1) {
            sex.setBackgroundResource(R.mipmap.boy);
        } else {
            sex.setBackgroundResource(R.mipmap.gril);
        }
        // Shows the time elapsed from createTime, in milliseconds, to now, formatted by UserUtil.
        time.setText(UserUtil.convertTimeToAgoStyle(mContext, new Date(), new Date(HomePageDongtai.getCreateTime())));
        content.setText(HomePageDongtai.getContent());
        if (HomePageDongtai.getContent().toString().length() == 0) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
        distance.setText(Utils.getFormatDistance(HomePageDongtai.getDis()));
        // When getDs() is false, the like icon and the counter color switch to alternate
        // resources. Posts built in getDate always take this path because they are created with
        // setDs(false).
        if (!HomePageDongtai.getDs()) {
            thumbup_logo.setBackgroundResource(R.mipmap.ic_home_reward);
            thumbup_tv.setTextColor(mContext.getResources().getColor(R.color.sharetext));
        }

        if (HomePageDongtai.getExpSum() == 0) {
            thumbup_tv.setText("0");
        } else {
            thumbup_tv.setText("" + HomePageDongtai.getExpSum());
        }
        if (HomePageDongtai.getComSum() == 0) {
            comment_num.setText("0");
        } else {
            comment_num.setText("" + HomePageDongtai.getComSum());
        }
        try {
            // img holds a JSON array string. An empty string hides the grid, and a parse failure
            // is only logged, which leaves the grid's visibility as it was.
            if (!HomePageDongtai.getImg().equals("")) {
                final JSONArray array = new JSONArray(HomePageDongtai.getImg());
                if (array != null) {
                    gridView.setVisibility(View.VISIBLE);
                    ImageAdapter adapter = new ImageAdapter(this, ImageLoaders, 3);
                    adapter.setImgs(array);
                    int maxColumn;
                    // The column count depends on the image count: 0 or 1 image uses one column,
                    // exactly 4 images use two columns (a 2×2 block), and every other count uses
                    // three columns, so 5 images fill rows of 3 and 2.
                    if (array.length() <= 1) {
                        maxColumn = 1;
                        gridView.setGravity(Gravity.CLIP_VERTICAL);
                    } else if (array.length() == 4) {
                        maxColumn = 2;
                        gridView.setGravity(Gravity.CENTER);
                    } else {
                        maxColumn = 3;
                        gridView.setGravity(Gravity.CENTER);
                    }
                    gridView.setNumColumns(maxColumn);

                    // Tapping an image passes the whole array as a string together with the tapped
                    // position, so the viewer opens on that image.
                    gridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Intent intent = new Intent(mContext, ActivityShowImgs.class);
                            intent.putExtra(ActivityShowImgs.CLICKIMAGE, array.toString());
                            intent.putExtra(ActivityShowImgs.CLICKIMAGENUM, arg2);
                            intent.putExtra("isAlbum", true);
                            mContext.startActivity(intent);
                        }

                    });
                    LinearLayout.LayoutParams Grid = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                    // Only the two-column case changes the width: it becomes adapter.getSwidth()
                    // times 2 minus 22, so a value of 300 gives 578. Other counts keep the
                    // layout's width.
                    if (maxColumn == 2) {
                        Grid.width = adapter.getSwidth() * maxColumn - 22;
                    }
                    gridView.setLayoutParams(Grid);
                    gridView.setAdapter(adapter);
                } else {
                    gridView.setVisibility(View.GONE);
                }
            } else {
                gridView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sets the initial tab from the "index" extra: 0, which is also the default, shows likes,
        // and 1 shows comments with the reply bar. Any other value leaves the layout's own
        // visibility.
        switch (getIntent().getIntExtra("index", 0)) {
            case 0:
                linear_reply.setVisibility(View.GONE);
                comment_listview.setVisibility(View.GONE);
                thumbup_gridview.setVisibility(View.VISIBLE);
                comment.setBackgroundResource(R.mipmap.trend_offbtnbg);
                thumbup.setBackgroundResource(R.mipmap.trend_btnbg);
                break;
            case 1:
                linear_reply.setVisibility(View.VISIBLE);
                comment_listview.setVisibility(View.VISIBLE);
                thumbup_gridview.setVisibility(View.GONE);
                thumbup.setBackgroundResource(R.mipmap.trend_offbtnbg);
                comment.setBackgroundResource(R.mipmap.trend_btnbg);
                break;
        }
        final String vipLeave = HomePageDongtai.getVipLeave();
        if (TextUtils.isEmpty(vipLeave)) {
            level.setVisibility(View.GONE);
        } else {
            // vipLeave is parsed after removing any V or v, so "V3" and "3" both give 3, which
            // indexes UserUtil.vip_icon; -1 hides the badge. Stripping here handles both raw
            // values and the pre-stripped value set in getDate.
            if (Integer.parseInt(vipLeave.replace("V", "").replace("v", "")) != -1) {
                level.setVisibility(View.VISIBLE);
                level.setBackgroundResource(UserUtil.vip_icon[Integer.parseInt(vipLeave.replace("V", "").replace("v", ""))]);
            } else {
                level.setVisibility(View.GONE);
            }
        }
        // drLevel -1 hides the badge. Otherwise UserUtil.getDricon maps the level to a drawable,
        // and a -1 result from it also hides the badge.
        if (HomePageDongtai.getDrLevel() != -1) {
            final int DRLevel = HomePageDongtai.getDrLevel();
            int dIndex = UserUtil.getDricon(DRLevel);
            if (dIndex != -1) {
                drlevel.setVisibility(View.VISIBLE);
                drlevel.setBackgroundResource(dIndex);
            } else {
                drlevel.setVisibility(View.GONE);
            }
        } else {
            drlevel.setVisibility(View.GONE);
        }
        // Adapters are attached only here. When the model comes from getDate, addData runs before
        // the notify calls there, so the freshly parsed lists appear.
        thumbup_gridview.setAdapter(gridviewAdapter);
        comment_listview.setAdapter(listviewAdapter);
    }

    /**
     * Wires the tab switches, row taps, keyboard handling, the send button and the follow/block
     * popup. It also creates AddPopWindow, which getDate's response and the follow handlers use.
     */
    @Override
    protected void initListener() {
        // 设置点赞、评论监听
        thumbup.setOnClickListener(clickListener);
        comment.setOnClickListener(clickListener);
        // 点赞详情gridview设置点击监听
        thumbup_gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a liker's profile requires login. The row position maps directly into
                // ThumBupList because the adapter is built on that list.
                if (isLogin()) {
                    Intent Intent = new Intent(TrendsParticularsActivity.this, PersonalInfoActivity.class);
                    Intent.putExtra("MyAuraId", ThumBupList.get(position).getExUserId());
                    startActivity(Intent);
                }
            }
        });
        // 评论详情listview设置点击监听
        comment_listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isLogin()) {
                    // Tapping your own comment or reply is refused. Tapping someone else's row
                    // turns on reply mode for that row and shows the target's name in the hint.
                    // Reply rows can be targets too, because CommentList holds both kinds.
                    if (CommentList.get(position).getFromId().equals(loginUser.getMyAuraId())) {
                        showDiao("不能回复自己");
                    } else {
                        Code = 1;
                        index = position;
                        conmment_input.setHint("回复" + CommentList.get(position).getFromName() + ":");
                    }
                }
            }
        });
        // 设置输入框获取焦点监听
        conmment_input.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showImm(conmment_input);
            }
        });
        // The keyboard opens when the input is tapped and closes when the user taps this layout or
        // scrolls the page.
        Relatvie.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideImm(conmment_input);
            }
        });
        MyScrollView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                hideImm(conmment_input);
            }
        });
        commentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // The text is copied into conmmentStr before the input is cleared, because
                    // Comment() reads conmmentStr for both the request and the local row.
                    conmmentStr = conmment_input.getText().toString();
                    // Only an exactly empty string is refused, so whitespace-only text is still
                    // sent.
                    if (conmmentStr.equals("")) {
                        showDiao("不能为空");
                    } else {
                        conmment_input.setText("");
                        Comment();
                    }
                }
            }
        });
        // 关注|拉黑
        OnClickListenerArray = new OnClickListener[]{new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AddPopWindow.showPopupWindow(null);
                } catch (Exception e) {
                }
                // The follow dialog always shows the add-follow text, but confirming while
                // isAttention is true goes to cancelAttention through alertDialogBack.
                MAlertDialog AlertDialog = new MAlertDialog(TrendsParticularsActivity.this, R.style.MyDialog, 0);
                AlertDialog.setOnAlertDialogBack(alertDialogBack);
                AlertDialog.setMessageContent("是否添加关注他");
                AlertDialog.setTitle("关注");
                AlertDialog.show();
                http = 1;
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AddPopWindow.showPopupWindow(null);
                } catch (Exception e) {
                }
                MAlertDialog AlertDialog = new MAlertDialog(TrendsParticularsActivity.this, R.style.MyDialog, 0);
                AlertDialog.setOnAlertDialogBack(alertDialogBack);
                AlertDialog.setMessageContent("拉黑后将不会收到对方发送来的消息，可在“系统设置 -> 黑名单”中解除.是否确定?");
                AlertDialog.setTitle("拉黑");
                AlertDialog.show();
                // http 2 routes the confirmation to pushBlack().
                http = 2;
            }
        }
        };
        // Built last, from the listener array above. getDate's response later calls setAdd on it,
        // so it must exist before that response arrives.
        AddPopWindow = new AddPopWindowTrends(TrendsParticularsActivity.this, OnClickListenerArray);
    }

    /**
     * 请求动态详情
     */
    public void getDate() {
        // Fetches the post detail using ll, dynamicId and the logged-in user's id. It fills
        // ThumBupList from "excep" and CommentList from "comments", building the model first if
        // none came in the intent.
        NetLink Link = new NetLink(this, Request.Method.GET, "/AuraMesh_New/Adbooks/dynamicInfo") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) response);
                        // Only res 0 is handled. Any other code is ignored without a message, and
                        // the lists stay empty.
                        if (jsonObject.getInt("res") == 0) {
                            isAttention = jsonObject.getBoolean("isAttention");
                            // The detail object is the first element of "data". An empty array
                            // throws JSONException, which is caught below and only logged.
                            JSONObject excep = jsonObject.getJSONArray("data").getJSONObject(0);
                            JSONArray exp = excep.getJSONArray("excep");
                            for (int i = 0; i < exp.length(); i++) {
                                ThumBup ThumBup = new ThumBup();
                                JSONObject JSONObject = exp.getJSONObject(i);
                                // exGender and exUserImg may be absent and are then skipped.
                                // exUserId and exUserName are required, and a missing one aborts
                                // parsing, keeping the items already added.
                                try {
                                    ThumBup.setExGender(JSONObject.getInt("exGender"));
                                } catch (Exception e) {
                                }
                                ThumBup.setExUserId(JSONObject.getString("exUserId"));
                                ThumBup.setExUserName(JSONObject.getString("exUserName"));
                                try {
                                    ThumBup.setExUserImg(JSONObject.getString("exUserImg"));
                                } catch (Exception e) {
                                }
                                ThumBupList.add(ThumBup);
                            }

                            JSONArray comments = excep.getJSONArray("comments");
                            // Comments are flattened: each top comment (code 0) is followed
                            // directly by its replies (code 1), so a thread with 2 replies takes 3
                            // rows. Comment() inserts new replies relative to this order.
                            for (int i = 0; i < comments.length(); i++) {
                                Comment Comment = new Comment();
                                JSONObject JSONObject = comments.getJSONObject(i);
                                try {
                                    Comment.setFromGender(JSONObject.getInt("fromGender"));
                                } catch (Exception e) {
                                    // A missing fromGender defaults to 1.
                                    Comment.setFromGender(1);
                                }
                                Comment.setComId(JSONObject.getString("comId"));
                                Comment.setFromId(JSONObject.getString("fromId"));
                                Comment.setFromName(JSONObject.getString("fromName"));
                                Comment.setNote(JSONObject.getString("note"));
                                Comment.setTime(JSONObject.getLong("time"));
                                try {
                                    Comment.setFromImg(JSONObject.getString("fromImg"));
                                } catch (Exception e) {
                                }
                                Comment.setCode(0);
                                CommentList.add(Comment);
                                JSONArray JSONArray = JSONObject.getJSONArray("reply");
                                for (int j = 0; j < JSONArray.length(); j++) {
                                    Comment c = new Comment();
                                    JSONObject jo = JSONArray.getJSONObject(j);
                                    // Reply rows use the r-prefixed keys, and only rFromImg is
                                    // optional. rToName records whom the reply answers.
                                    c.setFromGender(jo.getInt("rFromGender"));
                                    c.setComId(jo.getString("replyId"));
                                    c.setFromId(jo.getString("rFromId"));
                                    c.setFromName(jo.getString("rFromName"));
                                    c.setNote(jo.getString("note"));
                                    c.setTime(jo.getLong("rTime"));
                                    try {
                                        c.setFromImg(jo.getString("rFromImg"));
                                    } catch (Exception e) {
                                    }
                                    c.setCode(1);
                                    c.setrToName(jo.getString("rToName"));
                                    CommentList.add(c);
                                }
                            }
                            // This block runs only when no model came in the intent. comSum counts
                            // top comments and replies together, so 2 comments with 3 replies give
                            // 5, and expSum is the number of likes parsed.
                            if (HomePageDongtai == null) {
                                HomePageDongtai = new HomePageDongtai();
                                HomePageDongtai.setComSum(CommentList.size());
                                HomePageDongtai.setExpSum(ThumBupList.size());
                                HomePageDongtai.setScreenName(excep.getString("screenName"));
                                HomePageDongtai.setMyNamicId(excep.getString("myNamicId"));
                                HomePageDongtai.setContent(excep.getString("content"));
                                HomePageDongtai.setAddress(excep.getString("address"));
                                HomePageDongtai.setDis(excep.getInt("dis"));
                                HomePageDongtai.setUserId(excep.getString("userId"));
                                HomePageDongtai.setGender(excep.getInt("gender"));
                                HomePageDongtai.setSmall(excep.getString("small"));
                                HomePageDongtai.setvLevel(excep.getString("vlevel"));
                                HomePageDongtai.setDrLevel(excep.getInt("drLevel"));
                                try {
                                    // vipLeave is stored with any V or v removed. A missing key
                                    // leaves it unset.
                                    HomePageDongtai.setVipLeave(excep.getString("vipLeave").replace("V", "").replace("v", ""));
                                } catch (Exception e) {
                                }
                                try {
                                    // img is stored as the array's JSON text. A missing array
                                    // becomes "", which addData treats as no images.
                                    HomePageDongtai.setImg(excep.getJSONArray("img").toString());
                                } catch (Exception e) {
                                    HomePageDongtai.setImg("");
                                }
                                HomePageDongtai.setDs(false);
                                HomePageDongtai.setCreateTime(excep.getLong("createTime"));
                                addData();
                            }
                            // The adapters are notified after both lists are filled, and then the
                            // follow state is passed to the popup.
                            gridviewAdapter.notifyDataSetChanged();
                            listviewAdapter.notifyDataSetChanged();
                            AddPopWindow.setAdd(isAttention);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else {
                    // A null response and a Volley error both show the same network message.
                    showDiao("网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ll", ll);
                map.put("dynamicId", dynamicId);
                map.put("myAuraId", loginUser.getMyAuraId());
                return map;
            }
        };
        Link.execute();
    }

    /**
     * 动态评论
     */
    public void Comment() {
        // Posts conmmentStr as a new comment, or as a reply when Code is 1. On success it adds the
        // row locally instead of reloading, increments the count and broadcasts it.
        NetLink Link = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Adbooks/comments") {

            @Override
            public void onResponse(Object response) {

                // Any non-null response counts as success, and the response body is not read.
                if (response != null) {
                    Comment Comment = new Comment();
                    try {
                        Comment.setFromGender(Integer.parseInt(loginUser.getGender()));
                    } catch (Exception e) {
                        Comment.setFromGender(1);
                    }
                    Comment.setFromId(loginUser.getMyAuraId());
                    Comment.setFromName(loginUser.getScreenName());
                    Comment.setNote(conmmentStr);
                    Comment.setTime(System.currentTimeMillis());
                    Comment.setFromImg(loginUser.getSmall());
                    // A reply goes directly under the row it answers: replying to row 0 in [A,
                    // A-reply1, B] inserts at 1, giving [A, new, A-reply1, B]. rToName is taken
                    // from that row's author.
                    if (Code == 1) {
                        Comment.setCode(1);
                        Comment.setrToName(CommentList.get(index).getFromName());
                        CommentList.add(index + 1, Comment);
                    } else {
                        CommentList.add(Comment);
                    }
                    listviewAdapter.notifyDataSetChanged();
                    // Selecting position getCount() scrolls the list to its end.
                    comment_listview.setSelection(listviewAdapter.getCount());
                    // The local count goes up by one for top comments and replies alike. The
                    // "comment_num" broadcast, with the post's id, lets other screens update.
                    HomePageDongtai.setComSum(HomePageDongtai.getComSum() + 1);
                    comment_num.setText("" + HomePageDongtai.getComSum());
                    Intent Intent = new Intent();
                    Intent.setAction("comment_num");
                    Intent.putExtra("myNamicId", HomePageDongtai.getMyNamicId());
                    sendBroadcast(Intent);
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                // Code returns to 0 on every outcome, so a later send is a top-level comment
                // unless a row is tapped again.
                Code = 0;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
                Code = 0;
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("note", conmmentStr);
                map.put("dynamicId", HomePageDongtai.getMyNamicId());
                // Reply requests also send the target row's author as toId and its comId. For a
                // reply row, comId holds the replyId set in getDate.
                if (Code == 1) {
                    map.put("toId", CommentList.get(index).getFromId());
                    map.put("comId", CommentList.get(index).getComId());
                }
                try {
                    // The hint goes back to the default prompt while the request parameters are
                    // being built.
                    conmment_input.setHint("我想说两句");
                } catch (Exception e) {
                }

                return map;
            }
        };
        Link.execute();
    }

    /**
     * 删除动态
     */
    private void delete() {
        // Deletes the post. On res 0 it returns result code 30 to the caller and closes this
        // screen; any other res does nothing visible.
        NetLink nl = new NetLink(mContext, Request.Method.POST, "/AuraMesh_New/Adbooks/rmDynamic") {

            @Override
            public void onResponse(Object response) {
                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        System.out.println(jsonObject.toString());
                        if (jsonObject.getInt("res") == 0) {
                            setResult(30);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myNamicId", HomePageDongtai.getMyNamicId());
                map.put("myAuraId", loginUser.getMyAuraId());
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 添加关注
     */
    private void addAttention() {
        NetLink nl = new NetLink(this, Request.Method.GET, "/AuraMesh_New/AuraUser/addAttention") {

            @Override
            public void onResponse(Object response) {
                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // Status 110 is the success value: isAttention becomes true and the popup
                        // is updated. Any other status shows the server's message.
                        if (jsonObject.getInt("status") == 110) {
                            isAttention = true;
                            AddPopWindow.setAdd(isAttention);
                            showDiao("关注成功");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("attentionId", HomePageDongtai.getUserId());
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 取消关注
     */
    private void cancelAttention() {
        // Mirrors addAttention on the cancel endpoint, where status 110 clears isAttention and
        // updates the popup.
        NetLink nl = new NetLink(this, Request.Method.GET,
                "/AuraMesh_New/AuraUser/cancelAttention") {

            @Override
            public void onResponse(Object response) {

                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getInt("status") == 110) {
                            isAttention = false;
                            AddPopWindow.setAdd(isAttention);
                            showDiao("取消成功");
                        } else {
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("attentionId", HomePageDongtai.getUserId());
                return map;
            }
        };
        nl.execute();
    }

    /**
     * 拉黑
     */
    private void pushBlack() {
        // Blocks the author and shows the server's message whatever the result. No local state
        // changes here.
        NetLink nl = new NetLink(this, Request.Method.GET,
                "/AuraMesh_New/Login/pushBlack") {

            @Override
            public void onResponse(Object response) {

                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // A body that is not valid JSON or has no "message" key is only logged.
                        showDiao(jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("blackId", HomePageDongtai.getUserId());
                return map;
            }
        };
        nl.execute();
    }

    /**
     * Share callback: 200 reports success, and any other code shows a failure message that
     * includes the code, with an extra note added for -101.
     */
    @Override
    public void state(int code) {
        if (code == 200) {
            Toast.makeText(this, "分享成功.", Toast.LENGTH_SHORT).show();
        } else {
            String eMsg = "";
            if (code == -101) {
                eMsg = "没有授权";
            }
            Toast.makeText(this, "分享失败[" + code + "] " + eMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
