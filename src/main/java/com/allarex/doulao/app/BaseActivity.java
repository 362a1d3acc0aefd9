/*
 * Base activity that other screens extend to get a shared title bar, a progress dialog, toasts,
 * keyboard helpers, a login check and message-driven navigation. onCreate locks the screen to
 * portrait and looks up the title-bar views. It then wires the left button to onClickLeftIBtn and
 * calls the hooks initData, initUi and initListener in that order, which subclasses override.
 * Right-side title buttons, built from text or icons, pass their index to onClickRightIBtn through
 * OnClickIBtnRight. Three handlers react to message codes: one repaints the title with the theme
 * colour, one opens AppealDailogActivity with group data, and one maps dialog codes to activities.
 * The isAlp flag, set by showAlp or showTransparent, stops onResume from repainting the title bar.
 */
package com.allarex.doulao.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allarex.doulao.Listener.BaseIBtnOnClickListener;
import com.allarex.doulao.R;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.receiver.MyThemeReceiver;
import com.allarex.doulao.ui.AppealDailogActivity;
import com.allarex.doulao.ui.CashDropOutAciivity;
import com.allarex.doulao.ui.LLSAnimationActivity;
import com.allarex.doulao.ui.LoginActivity;
import com.allarex.doulao.utils.SystemMethod;
import com.allarex.doulao.utils.ThemeUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.MyDialogView;
import com.allarex.doulao.view.MyProgressDialog;

import java.util.List;

public class BaseActivity extends Activity implements BaseIBtnOnClickListener {

    private InputMethodManager imm;
    /**
     * Single progress dialog shared by showDialog and dismissDialog; it is created lazily and
     * reset to null on dismiss, so the next showDialog builds a new one.
     */
    private MyProgressDialog progressDialog;

    /**
     * Set to this in onCreate; toasts, the login helpers and the progress dialog use it, so they
     * must not run before onCreate.
     */
    public Context mContext;

    private int ibtnWidth;
    private int paddingDistance;

    private TextView txtTitleLeft;
    private ImageView ibtnLeft;
    private TextView txtTitleCenter;
    private RelativeLayout RelativeLayoutTit;
    /**
     * Title container that every colour change in this class targets; setRelativeLayoutTitColor
     * does nothing while it is null.
     */
    private LinearLayout rl_title_lyout;
    private MyThemeReceiver tr;

    /**
     * Static, so it holds the handler of the most recently created BaseActivity; posting what = 1
     * repaints that activity's title bar with the current theme colour.
     */
    public static Handler tHandler;
    /**
     * Also static and replaced on each onCreate; a what = 1 message opens the appeal dialog from
     * the most recently created activity.
     */
    public static Handler appealHandler;
    /**
     * Receives the DIALOG_ codes that showActivityDialog posts.
     */
    public Handler adialogHandler;

    /**
     * Message codes for adialogHandler; only DIALOG_LLS, DIALOG_XJDL and DIALOG_QHZ start an
     * activity, and DIALOG_XSZY matches no case, so it does nothing.
     */
    public static final int DIALOG_LLS = 1;
    public static final int DIALOG_XSZY = 2;
    public static final int DIALOG_XJDL = 3;
    public static final int DIALOG_QHZ = 5;

    /**
     * Container for text buttons added at runtime; the image-button methods also act only when it
     * is non-null.
     */
    protected LinearLayout llRight;
    /**
     * Three fixed image-button slots; slot i receives icon i and click index i, so at most three
     * icons fit and findTitleRightViewByIndex accepts indices 0 to 2.
     */
    private final static int[] rightIbtnIds = {R.id.title_ibtn_right_0,
            R.id.title_ibtn_right_1, R.id.title_ibtn_right_2};
    /**
     * Filled by getLoginUser from stored user data; stays null until that method is called.
     */
    public LoginUser loginUser = null;
    public boolean isLogin = false;
    /**
     * True once the title bar has been made transparent, so onResume leaves its colour alone.
     */
    private boolean isAlp = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the theme colour each time the screen returns, which picks up a theme change
        // made while it was in the background, unless a transparent title was requested.
        if (!isAlp) {
            setRelativeLayoutTitColor(ThemeUtil.getThemeUtil().theme_color);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        ibtnWidth = getResources().getDimensionPixelSize(R.dimen.title_img_width);
        paddingDistance = getResources().getDimensionPixelSize(R.dimen.title_img_padding);

        imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Reassigned whenever any subclass is created, replacing the previous activity's handler.
        tHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    setRelativeLayoutTitColor(ThemeUtil.getThemeUtil().theme_color);

                }
            }

        };
        // Always null at this point for a new instance, so one handler is created per activity.
        if (adialogHandler == null) {
            adialogHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case DIALOG_LLS:
                            Intent lls_Intent = new Intent(
                                    BaseActivity.this, LLSAnimationActivity.class);
                            startActivity(lls_Intent);
                            break;
                        case DIALOG_XJDL:
                            Intent xjdl_Intent = new Intent(
                                    BaseActivity.this, CashDropOutAciivity.class);
                            startActivity(xjdl_Intent);
                            break;
                        // Opens the appeal dialog with an empty group id and fixed name and notice
                        // text, unlike appealHandler, which takes them from the message.
                        case DIALOG_QHZ:
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, AppealDailogActivity.class);
                            intent.putExtra("GROUP_ID", "");
                            // 群名称
                            intent.putExtra("GROUP_NAME", "啦啦啦德玛西亚");
                            // 群公告
                            intent.putExtra("GROUP_CONTENT", "安静的回复哈官方哈格鬼爱国腐恶发发单员使用的发挥唉发额");
                            startActivity(intent);
                            break;


                    }
                }

            };
        }
        appealHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.this, AppealDailogActivity.class);
                    // The sender must attach a Bundle with GROUP_ID, GROUP_NAME and GROUP_CONTENT;
                    // a missing key reaches the dialog as a null extra.
                    Bundle b = msg.getData();
                    intent.putExtra("GROUP_ID", b.getString("GROUP_ID"));
                    // 群名称
                    intent.putExtra("GROUP_NAME", b.getString("GROUP_NAME"));
                    // 群公告
                    intent.putExtra("GROUP_CONTENT", b.getString("GROUP_CONTENT"));
                    startActivity(intent);
                }

            }

        };
        // Paints the title bar before the hooks run; this has an effect only if the title
        // container is already in the content view.
        setRelativeLayoutTitColor(ThemeUtil.getThemeUtil().theme_color);

        // Title views are looked up before initData, initUi and initListener, so the hooks can use
        // the title setters; the lookup uses whatever content view is set at this point.
        initIBtn();
        initIBtnListener();
        initData();
        initUi();
        initListener();
        super.onCreate(savedInstanceState);
    }

    /**
     * First of the three subclass hooks; empty here.
     */
    protected void initData() {
    }

    protected void initUi() {
    }

    protected void initListener() {
    }


    /**
     * Each findViewById returns null when the current content view lacks that id, which is why
     * most title setters check for null.
     */
    private void initIBtn() {
        rl_title_lyout = (LinearLayout) findViewById(R.id.rl_title_layout);
        RelativeLayoutTit = (RelativeLayout) findViewById(R.id.RelativeLayoutTit1);
        txtTitleLeft = (TextView) findViewById(R.id.title_txt_left);
        txtTitleCenter = (TextView) findViewById(R.id.title_txt_center);
        ibtnLeft = (ImageView) findViewById(R.id.title_ibtn_left);
        llRight = (LinearLayout) findViewById(R.id.title_ll_right);
    }

    private void initIBtnListener() {
        // Both the arrow and its caption go back through onClickLeftIBtn, and neither is wired
        // unless both exist.
        if (ibtnLeft != null && txtTitleLeft != null) {
            ibtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftIBtn();
                }
            });
            txtTitleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftIBtn();
                }
            });
        }
    }

    /**
     * Clears the title colour, uses the header image as the background and sets isAlp so that
     * onResume keeps this look.
     */
    protected void showAlp() {
        setRelativeLayoutTitColor(R.color.transparent);
        rl_title_lyout.setBackgroundResource(R.mipmap.title_head);
        isAlp = true;
    }

    protected void showTransparent() {
        setRelativeLayoutTitColor(R.color.transparent);
        isAlp = true;
    }

    /**
     * 显示主题 为白黑,白亮
     */
    protected void showTheme(int code) {
        // Code 1 gives white title text with the light back icon, and code 2 uses the theme_bar
        // colour with the dark icon; any other code changes nothing. The title views must exist.
        switch (code) {
            case 1:
                setRelativeLayoutTitColor(ThemeUtil.getThemeUtil().theme_color);
                txtTitleCenter.setTextColor(getResources().getColor(R.color.white));
                txtTitleLeft.setTextColor(getResources().getColor(R.color.white));
                ibtnLeft.setImageResource(R.mipmap.back);
                break;
            case 2:
                setRelativeLayoutTitColor(ThemeUtil.getThemeUtil().theme_color);
                txtTitleCenter.setTextColor(getResources().getColor(R.color.theme_bar));
                txtTitleLeft.setTextColor(getResources().getColor(R.color.theme_bar));
                ibtnLeft.setImageResource(R.mipmap.back_black);
                break;
        }
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved through getResources().
     */
    protected void setRelativeLayoutTitColor(int color) {
        if (rl_title_lyout != null) {
            rl_title_lyout.setBackgroundColor(getResources().getColor(color));
        }
    }



    protected void setTitleLeftTxt(String content) {
        if (txtTitleLeft != null && content != null) {
            txtTitleLeft.setText(content);
        }
    }

    protected void setTitleCenterTxt(String content) {
        if (txtTitleCenter != null && content != null) {
            txtTitleCenter.setText(content);
        }
    }

    protected void setTitleCenterTxt(String content, int color) {
        if (txtTitleCenter != null && content != null) {
            txtTitleCenter.setText(content);
        }
        // Runs even when content is null, so only the text is optional; txtTitleCenter must exist.
        txtTitleCenter.setTextColor(getResources().getColor(color));
    }

    protected void showTitleIBtnLeft() {
        if (ibtnLeft != null && txtTitleLeft != null) {
            ibtnLeft.setVisibility(View.VISIBLE);
            txtTitleLeft.setText("返回");
        }
    }

    protected void showTitleIBtnLeft(String str) {
        if (ibtnLeft != null && txtTitleLeft != null) {
            ibtnLeft.setVisibility(View.VISIBLE);
            // An empty or null str keeps the existing caption.
            if (!TextUtils.isEmpty(str)) {
                txtTitleLeft.setText(str);
            }
        }
    }

    public void showTitleIBtnLeft(int icon, Boolean isOnClick) {
        if (ibtnLeft != null) {
            ibtnLeft.setVisibility(View.VISIBLE);
        }
        Drawable img = getResources().getDrawable(icon);
        // Scales the icon to 30 dp tall while keeping its aspect ratio: with a 40 x 20 intrinsic
        // icon and a height of 90 px, the width is 90 * 40 / 20 = 180 px.
        int height = SystemMethod.dip2px(this, 30);
        int width = (height * img.getIntrinsicWidth()) / img.getIntrinsicHeight();
        img.setBounds(0, 0, width, height);
        ibtnLeft.setImageDrawable(img);
        // When isOnClick is false, the arrow is made inert; passing true keeps the listener set in
        // initIBtnListener.
        if (!isOnClick) {
            ibtnLeft.setOnClickListener(null);
            ibtnLeft.setPressed(false);
            ibtnLeft.setClickable(false);
        }
    }

    protected void disTitleIBtnLeft() {
        if (ibtnLeft != null) {
            ibtnLeft.setVisibility(View.GONE);
        }

    }

    protected void showTitleIBtnLeft(int iconResourse) {
        if (ibtnLeft != null) {
            ibtnLeft.setVisibility(View.VISIBLE);
            ibtnLeft.setImageResource(iconResourse);
        }
    }

    protected View findTitleRightViewByIndex(int index) {

        // index must be 0 to 2 to match rightIbtnIds.
        return findViewById(rightIbtnIds[index]);
    }

    protected void addTitleTxtRights(String[] txts) {
        if (txts != null && txts.length > 0 && llRight != null) {


            // Each text becomes a button inflated from tit_buttion and added after any existing
            // ones, and its click reports its position i within this call, so a second call reuses
            // indices from 0.
            for (int i = 0; i < txts.length; i++) {
                View view = View.inflate(this, R.layout.tit_buttion, null);
                Button btnR = view.findViewById(R.id.button1);
                Utils.initView(view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
                btnR.setPadding(20, 0, 20, 0);
                btnR.setOnClickListener(new OnClickIBtnRight(i));
                btnR.setText(txts[i]);
                btnR.setTextSize(15);
                llRight.addView(view);
            }

            llRight.invalidate();
        }


    }

    protected void clearTitleRights() {
        llRight.removeAllViews();
        llRight.invalidate();
    }

    protected void DisViewTitleTxtRights(boolean IF) {
        if (IF) {
            llRight.setVisibility(View.VISIBLE);
        } else {
            llRight.setVisibility(View.GONE);
        }


    }

    /**
     * Same as the single-argument version, but the colour resource is also applied to every
     * button's text.
     */
    protected void addTitleTxtRights(String[] txts, int color) {
        if (txts != null && txts.length > 0 && llRight != null) {
            for (int i = 0; i < txts.length; i++) {
                View view = View.inflate(this, R.layout.tit_buttion, null);
                Button btnR = view.findViewById(R.id.button1);
                Utils.initView(view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0);
                btnR.setPadding(20, 0, 20, 0);
                btnR.setOnClickListener(new OnClickIBtnRight(i));
                btnR.setText(txts[i]);
                btnR.setTextSize(15);
                btnR.setTextColor(getResources().getColor(color));

                llRight.addView(view);
            }
            llRight.invalidate();
        }


    }

    protected void addTitleTxtRights(String[] txts, int color, List<android.view.View.OnClickListener> OnClickListenerList) {
        if (txts != null && txts.length > 0 && llRight != null) {
            for (int i = 0; i < txts.length; i++) {
                View view = View.inflate(this, R.layout.tit_buttion, null);
                Button btnR = view.findViewById(R.id.button1);
                Utils.initView(view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0, 0, 0);

                btnR.setPadding(20, 0, 20, 0);
                btnR.setOnClickListener(new OnClickIBtnRight(i));
                btnR.setText(txts[i]);
                btnR.setTextSize(15);
                btnR.setTextColor(getResources().getColor(color));
                // Replaces the OnClickIBtnRight set above, so onClickRightIBtn is not called for
                // these buttons; the list must have at least txts.length entries.
                btnR.setOnClickListener(OnClickListenerList.get(i));

                llRight.addView(view);

            }
            llRight.invalidate();
        }


    }

    protected void showTitleImgRights(int[] iconSourses) {
        // More than three icons cannot map to the three slots, so the call only logs a stack trace
        // and shows nothing.
        if (iconSourses.length > 3) {
            try {
                throw new Exception("添加的按钮过多");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (iconSourses != null && iconSourses.length > 0 && llRight != null) {
                // Icon i goes to slot i and clicks report index i; slots past the array's length
                // keep their earlier state.
                for (int i = 0; i < iconSourses.length; i++) {
                    ImageView imgR = findViewById(rightIbtnIds[i]);
                    imgR.setVisibility(View.VISIBLE);
                    imgR.setImageResource(iconSourses[i]);
                    imgR.setOnClickListener(new OnClickIBtnRight(i));
                }
            }
        }
    }

    protected void showTitleImgRights(int[] iconSourses, boolean isBackground) {
        if (iconSourses.length > 3) {
            try {
                throw new Exception("添加的按钮过多");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (iconSourses != null && iconSourses.length > 0 && llRight != null) {


                for (int i = 0; i < iconSourses.length; i++) {
                    ImageView imgR = findViewById(rightIbtnIds[i]);
                    imgR.setVisibility(View.VISIBLE);
                    imgR.setImageResource(iconSourses[i]);
                    // When isBackground is true, the slot's background is also set to transparent.
                    if (isBackground) {
                        imgR.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    imgR.setOnClickListener(new OnClickIBtnRight(i));

                }
            }
        }
    }

    protected void DisTitleImgRights(int[] iconSourses) {
        if (iconSourses.length > 3) {
            try {
                throw new Exception("添加的按钮过多");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (iconSourses != null && iconSourses.length > 0 && llRight != null) {


                for (int i = 0; i < iconSourses.length; i++) {
                    ImageView imgR = findViewById(rightIbtnIds[i]);
                    // Hides each slot while still giving it its icon and click index, so a slot
                    // made visible later already shows the icon and responds.
                    imgR.setVisibility(View.GONE);
                    imgR.setImageResource(iconSourses[i]);
                    imgR.setOnClickListener(new OnClickIBtnRight(i));

                }
            }
        }
    }

    /**
     * Default back action finishes the screen; subclasses override it to intercept the left
     * button.
     */
    @Override
    public void onClickLeftIBtn() {
        finish();
    }

    /**
     * Empty by default; subclasses override it to handle the right title buttons by index.
     */
    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {

    }

    /**
     * Binds a fixed button index to a listener, so all right buttons share onClickRightIBtn.
     */
    private class OnClickIBtnRight implements View.OnClickListener {


        private int ibtnIndex;

        public OnClickIBtnRight(int ibtnIndex) {
            this.ibtnIndex = ibtnIndex;
        }

        @Override
        public void onClick(View v) {
            onClickRightIBtn(ibtnIndex, v);
        }

    }

    /**
     * When isfinish is true, this screen closes after starting the target, so pressing back does
     * not return to it.
     */
    public void turnToActivity(Class<?> classz, boolean isfinish) {
        Intent intent = new Intent(this, classz);
        startActivity(intent);
        if (isfinish) {
            this.finish();
        }
    }

    public void turnToActivityForIntent(Intent intent, boolean isfinish) {

        startActivity(intent);

        if (isfinish) {
            finish();
        }
    }

    public void showDiao(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    public void showDiao(int s) {
        Toast.makeText(mContext, getResources().getString(s),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * imm is set in onCreate, so these keyboard helpers must not run before that.
     */
    public void showImm(EditText editText) {
        imm.showSoftInput(editText, 0);
    }

    public void hideImm(EditText editText) {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 免登录验证
     */
    public void getLoginUser() {
        // Reads the stored user; a non-blank id marks the user as logged in. spUser must return a
        // LoginUser object, not null.
        spUser spUser = new spUser(mContext);
        loginUser = spUser.getLoginUser();
        if (loginUser.getMyAuraId() != null && loginUser.getMyAuraId().trim().length() > 0) {
            isLogin = true;
        } else {
            isLogin = false;
        }
    }

    public boolean isLogin() {
        // Relies on isLogin as last set by getLoginUser; when it is false, this opens
        // LoginActivity and still returns false so the caller can stop.
        if (!isLogin) {
            Intent homeintent = new Intent(mContext, LoginActivity.class);
            startActivity(homeintent);
        }
        return isLogin;
    }

    public String[] Location() {
        // Returns the stored place text (null if none was saved) and a "lat,log" string; missing
        // coordinates become "0", giving "0,0".
        SharedPreferences preferences = getSharedPreferences("Location", Activity.MODE_PRIVATE);
        String myLocation = preferences.getString("myLocation", null);
        String ll = preferences.getString("lat", "0") + "," + preferences.getString("log", "0");
        return new String[]{myLocation, ll};
    }

    /**
     * Toast通用显示
     */
    public void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int idText) {
        Toast.makeText(this, idText, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String text) {

        MyDialogView mdv = new MyDialogView(this);
        mdv.setParms(text);
        mdv.show_gray(new View(this));

    }

    /**
     * Dialog
     */
    public void showActivityDialog(int index) {

        // Posts the code to adialogHandler, which starts the matching activity; codes without a
        // case do nothing.
        Message msg = new Message();
        msg.what = index;
        adialogHandler.sendMessage(msg);

    }

    protected void showDialog() {
        showDialog("加载中...");
    }


    protected void showDialog(CharSequence msg) {
        // Skipped while the activity is finishing; otherwise the single progress dialog is created
        // if needed and its message updated.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new MyProgressDialog(mContext);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    protected void dismissDialog() {
        // Clearing the field makes the next showDialog build a new dialog; while the activity is
        // finishing, the dialog is neither dismissed nor cleared.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns the RelativeLayoutTit1 view, which is null if the layout lacks it.
     */
    public RelativeLayout getRelativeLayoutTit() {
        return RelativeLayoutTit;
    }

}
