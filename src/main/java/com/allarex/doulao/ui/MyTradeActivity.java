/*
 * Lets the user pick one industry from a fixed list of sixteen and submit it. The adapter draws
 * each row from two parallel arrays and colours the title by five position ranges. A tap encodes
 * those same ranges into str as a group number. Tapping a row stores selectedPosition and str. The
 * title-bar confirm button posts str and, on a success status, returns it to the caller as the
 * tradeData extra and finishes.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTradeActivity extends BaseActivity {
    private ListView ListView;


    /**
     * Short labels: category[i] and tradeStr[i] describe the same industry. getCount is taken from
     * this array, so tradeStr must be at least as long.
     */
    private String[] category = {"IT",
            "制造",
            "医疗",
            "金融",
            "商业",
            "房产",
            "文化",
            "艺术",
            "体育",
            "法律",
            "教育",
            "行政",
            "公益",
            "高冷",
            "学生",
            "自由"};
    private String[] tradeStr = {"计算机/互联网/通信",
            "生产/工艺/制造",
            "医疗/护理/制药/药房",
            "金融/银行/投资/保险",
            "商业/服务员/个体经营",
            "房产/建筑/房产中介",
            "文化/广告/传媒/写作",
            "娱乐/艺术/表演",
            "体育/健身/极限运动",
            "律师/法务",
            "教育/培训",
            "公务员/行政/事业单位",
            "公益/救助/环保",
            "模特/空姐",
            "学生",
            "自由职业/其他行业"};
    /**
     * Index of the ticked row, with -1 meaning none; only that row shows the check button.
     */
    private int selectedPosition = -1;
    BaseAdapter BaseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return category.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew rather than reusing convertView, so every view starts from
            // the layout's defaults.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mytrade_listitem, null);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView content = (TextView) convertView.findViewById(R.id.content);
            ImageButton mCheckedImb = (ImageButton) convertView.findViewById(R.id.upd_checked_imb);
            title.setText(category[position]);
            content.setText(tradeStr[position]);

            // Positions 0–2, 3–5, 6–8, 9–12 and 13–15 get the mytrade_bule, orange, red, green and
            // violet title backgrounds.
            if (position == 0 || position == 1 || position == 2) {
                title.setBackgroundResource(R.mipmap.mytrade_bule);
            } else if (position > 2 && position <= 5) {
                title.setBackgroundResource(R.mipmap.mytrade_orange);
            } else if (position > 5 && position <= 8) {
                title.setBackgroundResource(R.mipmap.mytrade_red);
            } else if (position > 8 && position <= 12) {
                title.setBackgroundResource(R.mipmap.mytrade_green);
            } else if (position > 12 && position <= 15) {
                title.setBackgroundResource(R.mipmap.mytrade_violet);
            }

            // Every row that is not selected hides the check button explicitly, so after
            // notifyDataSetChanged at most one row shows it.
            if (selectedPosition == position) {
                if (mCheckedImb.getVisibility() == View.GONE) {
                    mCheckedImb.setVisibility(View.VISIBLE);
                }
            } else {
                mCheckedImb.setVisibility(View.GONE);
            }
            return convertView;
        }
    };
    /**
     * Industry string to submit. It stays empty until a row is tapped, and that empty value would
     * be sent as is.
     */
    private String str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mytrade_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUi() {
        ListView = (ListView) findViewById(R.id.ListView);
        showTitleIBtnLeft();
        setTitleCenterTxt("我的行业");
        String[] rightTitle = {"确定"};
        List<View.OnClickListener> rightListeners = new ArrayList<>();
        rightListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataTrade();
            }
        });
        addTitleTxtRights(rightTitle, R.color.white, rightListeners);
        ListView.setAdapter(BaseAdapter);
    }

    @Override
    protected void initListener() {
        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The redraw moves the check mark to the tapped row.
                selectedPosition = position;
                BaseAdapter.notifyDataSetChanged();

                parent.getChildAt(position);
                // Builds "category_group_description", where group 1–5 follows the colour ranges
                // used in getView. Example: position 4 gives "商业_2_商业/服务员/个体经营".
                if (position == 0 || position == 1 || position == 2) {
                    str = category[position] + "_" + 1 +"_"+ tradeStr[position];
                } else if (position > 2 && position <= 5) {
                    str = category[position] + "_" + 2 +"_"+ tradeStr[position];
                } else if (position > 5 && position <= 8) {
                    str = category[position] + "_" + 3 +"_"+ tradeStr[position];
                } else if (position > 8 && position <= 12) {
                    str = category[position] + "_" + 4 +"_"+  tradeStr[position];
                } else if (position > 12 && position <= 15) {
                    str = category[position] + "_" + 5 +"_"+  tradeStr[position];
                }

            }
        });
    }


    private void updataTrade() {
        showDialog("修改中..");
        // Posts to the profile endpoint; the callbacks show a message on failure, and only a
        // status of 0 finishes the screen.
        NetLink netLink = new NetLink(MyTradeActivity.this, Request.Method.POST, "/AuraMesh_New/Personal/setMyProfile_new") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(((String) response));
                        // On success the dialog is dismissed, and str goes back to the caller with
                        // RESULT_OK before the activity closes.
                        if (jsonObject.getInt("status") == 0) {
                            dismissDialog();
                            Intent intent = new Intent();
                            intent.putExtra("tradeData", str);
                            MyTradeActivity.this.setResult(Activity.RESULT_OK,intent);
                            MyTradeActivity.this.finish();

                        } else {
                            // Any other status shows the server's message text and keeps the
                            // screen open.
                            showDiao(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or that lacks these keys, is only logged.
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<>();
                // The user id comes from the launching intent's MyAuraId extra; industry is
                // whatever str holds when the request builds its parameters.
                map.put("myAuraId", getIntent().getStringExtra("MyAuraId"));
                map.put("industry", str);

                return map;
            }
        };
        netLink.execute();
    }
}
