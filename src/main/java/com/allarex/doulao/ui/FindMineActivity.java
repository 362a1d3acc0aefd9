/*
 * Shows a tall background image scaled to the screen width, with an overlay image chosen from the
 * user's V-level. onCreate first applies the level from the cached login user, then initDate
 * fetches the level from the server and applies the same scroll and overlay rules again. On that
 * request, status "0" means success. A level that cannot be parsed counts as 0, which hides the
 * overlay.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMineActivity extends BaseActivity {
    private ScrollView find_mine_scroll;
    private ImageView find_mine_bg_img;
    private ImageView find_mine_bg_lv;
    /**
     * Height-to-width ratio of the background image. A 1080 px wide screen gives a height of 1080
     * × 3.35 = 3618 px.
     */
    private double imgproportion = 3.35;

    /**
     * Twenty overlay images for levels 1 to 20, looked up at index level − 1.
     */
    private static final int[] LVS = { R.mipmap.find_mine_lv_0, R.mipmap.find_mine_lv_1, R.mipmap.find_mine_lv_2,
            R.mipmap.find_mine_lv_3, R.mipmap.find_mine_lv_4, R.mipmap.find_mine_lv_5, R.mipmap.find_mine_lv_6,
            R.mipmap.find_mine_lv_7, R.mipmap.find_mine_lv_8, R.mipmap.find_mine_lv_9, R.mipmap.find_mine_lv_10,
            R.mipmap.find_mine_lv_11, R.mipmap.find_mine_lv_12, R.mipmap.find_mine_lv_13, R.mipmap.find_mine_lv_14,
            R.mipmap.find_mine_lv_15, R.mipmap.find_mine_lv_16, R.mipmap.find_mine_lv_17, R.mipmap.find_mine_lv_18,
            R.mipmap.find_mine_lv_19 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.find_mine_activity_layout);
        super.onCreate(savedInstanceState);
        find_mine_scroll = (ScrollView) findViewById(R.id.find_mine_scroll);
        find_mine_bg_img = (ImageView) findViewById(R.id.find_mine_bg_img);
        find_mine_bg_lv = (ImageView) findViewById(R.id.find_mine_bg_lv);

        getLoginUser();

        // 设置高度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        double imgHight = width * imgproportion;
        ViewGroup.LayoutParams lp = find_mine_bg_img.getLayoutParams();
        lp.width = width;
        lp.height = (int) imgHight;
        int vl = 0;
        try {
            // Strips every "V" or "v" before parsing, so "V12" gives 12. A null level, a missing
            // loginUser or a non-numeric remainder is caught, and vl stays 0.
            String s = loginUser.getVlevel().replaceAll("V", "").replaceAll("v", "");
            vl = Integer.parseInt(s);
        } catch (Exception e) {

        }
        final int lv = vl;
        find_mine_bg_img.setLayoutParams(lp);
        // The overlay gets the same LayoutParams object as the background, so both share one size
        // and line up.
        find_mine_bg_lv.setLayoutParams(lp);

        // 滚动
        find_mine_scroll.post(new Runnable() {

            @Override
            public void run() {
                if (lv <= 10) {
                    find_mine_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    find_mine_scroll.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });
        // Level 5 shows LVS[4], which is find_mine_lv_4. Level 0 or above 20 hides the overlay,
        // and a negative value such as "V-3" shows the last image.
        if (lv > 0 && lv <= 20) {
            find_mine_bg_lv.setVisibility(View.VISIBLE);
            find_mine_bg_lv.setImageResource(LVS[lv - 1]);
        } else if (lv >= 0) {
            find_mine_bg_lv.setVisibility(View.GONE);
        } else {
            find_mine_bg_lv.setImageResource(LVS[LVS.length - 1]);// 异常数据，显示满级巨人
            find_mine_bg_lv.setVisibility(View.VISIBLE);
        }

        // 获取我在矿山数据
        initDate();
    }

    // 初始化控件
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("我在矿山");
    }

    public void initDate() {

        NetLink nl = new NetLink(FindMineActivity.this, 0, "/AuraMesh_New/AuraUser/getAboutUser") {

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // The only parameter sent is the logged-in user's id, so this assumes loginUser is
                // set by getLoginUser.
                map.put("myAuraId", loginUser.getMyAuraId());

                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showMessageDialog("连接服务器异常");
            }

            @Override
            public void onResponse(Object response) {
                String res = (String) response;
                JSONObject resJsonObj;
                try {
                    resJsonObj = new JSONObject(res);
                    // Success is the string "0" with a "vLevel" field. The block repeats the
                    // parsing, scrolling and overlay rules used in onCreate.
                    if (resJsonObj.getString("status").trim().equals("0")) {
                        String vLevel = resJsonObj.getString("vLevel");
                        int vl = 0;
                        try {
                            String s = vLevel.replaceAll("V", "").replaceAll("v", "");
                            vl = Integer.parseInt(s);
                        } catch (Exception e) {

                        }
                        final int lv = vl;
                        // 滚动
                        find_mine_scroll.post(new Runnable() {

                            @Override
                            public void run() {
                                if (lv <= 10) {
                                    find_mine_scroll.fullScroll(ScrollView.FOCUS_DOWN);
                                } else {
                                    find_mine_scroll.fullScroll(ScrollView.FOCUS_UP);
                                }
                            }
                        });
                        if (lv > 0 && lv <= 20) {
                            find_mine_bg_lv.setVisibility(View.VISIBLE);
                            find_mine_bg_lv.setImageResource(LVS[lv - 1]);
                        } else if (lv >= 0) {
                            find_mine_bg_lv.setVisibility(View.GONE);
                        } else {
                            find_mine_bg_lv.setImageResource(LVS[LVS.length - 1]);// 异常数据，显示满级巨人
                            find_mine_bg_lv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        try {
                            // Shows the server message with its status code. If either field is
                            // missing, nothing is shown.
                            showMessageDialog(resJsonObj.getString("message") + "：" + resJsonObj.getString("status"));
                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing "vLevel" in a success response ends up here.
                    showMessageDialog("服务器数据异常");
                }
            }
        };
        nl.execute();
    }
}
