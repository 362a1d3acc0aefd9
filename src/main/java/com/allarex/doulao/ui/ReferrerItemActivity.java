/*
 * Shows one of three referrer screens, chosen by the "Code" intent extra: mode 0 is a form that
 * submits a phone number, mode 1 shows the phone already bound, and mode 2 shows a paged list of
 * people bound to the current user. Code and url are shared state: initUi picks the endpoint and
 * the visible panel from Code, and getResDate posts to url with parameters that also depend on
 * Code. The response handler can move the screen between modes: mode 0 moves to mode 1 after a
 * successful submit, and mode 1 moves to mode 0 when the server answers res "1". initData must run
 * before initUi, because initUi reads the Code and Adapter that initData sets.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerItemActivity extends BaseActivity implements MXListView.IXListViewListener {

    private MXListView ListView;

    private BaseAdapter Adapter;

    private String url;
    private int Code = 0;
    private TextView title;
    private TextView phone;
    private TextView hint;
    private LinearLayout LinearLayout0;
    private LinearLayout LinearLayout12;
    private EditText edphone;
    private EditText edphoneok;
    private Button ok;

    private boolean is = true;
    private int numpage = 1;
    private List<String> List = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views initUi looks up with
        // findViewById are already in place.
        setContentView(R.layout.referreritem_listitem);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        getLoginUser();
        // When the extra is missing, the default is 1 (the bound-phone view), not the field's
        // initial 0.
        Code = getIntent().getIntExtra("Code", 1);
        // Only mode 2 shows the list, so the adapter is built only in that mode; in modes 0 and 1
        // Adapter stays null.
        if (Code == 2) {
            Adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return List.size();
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
                    TextView Text;
                    // A recycled TextView is reused. Every style and the text are set again on
                    // each call, so a reused view never keeps another row's content.
                    if (convertView == null) {
                        Text = new TextView(getBaseContext());
                    } else {
                        Text = (TextView) convertView;
                    }
                    Text.setTextSize(20f);
                    Text.setTextColor(mContext.getResources().getColor(R.color.theme_bar));
                    Text.setPadding(0, 10, 0, 10);
                    Text.setGravity(Gravity.CENTER);
                    Text.setText(List.get(position));
                    return Text;
                }
            };
        }
    }

    @Override
    protected void initUi() {
        ListView = (MXListView) findViewById(R.id.ListView);
        title = (TextView) findViewById(R.id.title);
        phone = (TextView) findViewById(R.id.phone);
        hint = (TextView) findViewById(R.id.hint);
        LinearLayout0 = (LinearLayout) findViewById(R.id.LinearLayout0);
        LinearLayout12 = (LinearLayout) findViewById(R.id.LinearLayout12);
        edphone = (EditText) findViewById(R.id.edphone);
        edphoneok = (EditText) findViewById(R.id.edphoneok);
        ok = (Button) findViewById(R.id.ok);

        // Load-more starts enabled; in mode 2 each response turns it on or off depending on the
        // page size.
        ListView.setPullRefreshEnable(true);
        ListView.setPullLoadEnable(true);
        ListView.setAutoLoadEnable(true);
        ListView.setXListViewListener(this);
        ListView.setRefreshTime(getTime());

        // Mode 0 only shows the entry form and sends nothing until the ok button passes its
        // checks. Modes 1 and 2 fetch at once.
        switch (Code) {
            case 0:
                url = "/AuraMesh_New/Login/setBoss";
                LinearLayout0.setVisibility(View.VISIBLE);
                LinearLayout12.setVisibility(View.GONE);
                break;
            case 1:
                url = "/AuraMesh_New/Login/getBoss";
                LinearLayout0.setVisibility(View.GONE);
                LinearLayout12.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.referrer_title0));
                phone.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                ListView.setVisibility(View.GONE);
                // The reply to this request may switch the screen to mode 0 if the server reports
                // that no referrer is bound.
                getResDate();
                break;
            case 2:
                url = "/AuraMesh_New/Login/getRecom";
                LinearLayout0.setVisibility(View.GONE);
                LinearLayout12.setVisibility(View.VISIBLE);
                title.setText(getResources().getString(R.string.referrer_title1));
                phone.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                ListView.setVisibility(View.VISIBLE);
                ListView.setAdapter(Adapter);
                getResDate();
                break;
        }
    }

    @Override
    protected void initListener() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty and equal before anything is posted; in mode 0 the
                // request sends the text of edphoneok.
                if (edphone.getText().toString().length() == 0 || edphoneok.getText().toString().length() == 0) {
                    showDiao("请输入值");
                } else {
                    if (!edphone.getText().toString().equals(edphoneok.getText().toString())) {
                        showDiao("请两次输入正确");
                    } else {
                        getResDate();
                    }
                }
            }
        });
    }


    private String getTime() {
        // The pattern gives month-day hour:minute, which the list shows as its last refresh time.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return df.format(new Date());
    }

    /**
     * Stops both the pull-to-refresh and the load-more indicators, whichever one started the
     * request, then updates the time label.
     */
    private void onLoad() {
        ListView.stopRefresh();
        ListView.stopLoadMore();
        ListView.setRefreshTime(getTime());
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the page reset to 1 before fetching, so the first page replaces
        // the old rows instead of being appended after them.
        List.clear();
        Adapter.notifyDataSetChanged();
        numpage = 1;
        getResDate();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page; the response appends its rows to List.
        numpage++;
        getResDate();
    }

    public void getResDate() {
        NetLink Link = new NetLink(this, 0, url) {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        // The response is read as a JSON string. A JSONException is only printed,
                        // so the screen stays as it was.
                        JSONObject jsonObject = new JSONObject((String) response);
                        System.out.println(jsonObject.toString());
                        if (Code == 0) {
                            // In mode 0, res "0" counts as success: the screen switches to the
                            // mode 1 view and shows the number just submitted, without fetching it
                            // again.
                            if (jsonObject.getString("res").equals("0")) {
                                showDiao(jsonObject.getString("message"));
                                ReferrerItemActivity.this.url = "/AuraMesh_New/Login/getBoss";
                                Code = 1;
                                LinearLayout0.setVisibility(View.GONE);
                                LinearLayout12.setVisibility(View.VISIBLE);
                                title.setText(getResources().getString(R.string.referrer_title0));
                                phone.setVisibility(View.VISIBLE);
                                hint.setVisibility(View.VISIBLE);
                                ListView.setVisibility(View.GONE);
                                phone.setText(edphoneok.getText().toString());
                            } else {
                                showDiao(jsonObject.getString("message"));
                            }
                        } else if (Code == 1) {
                            // In mode 1, res "1" switches to the mode 0 entry form; any other
                            // value shows the bound number taken from the "mobile" field.
                            if (jsonObject.getString("res").equals("1")) {
                                ReferrerItemActivity.this.url = "/AuraMesh_New/Login/setBoss";
                                Code = 0;
                                LinearLayout0.setVisibility(View.VISIBLE);
                                LinearLayout12.setVisibility(View.GONE);
                            } else {
                                ReferrerItemActivity.this.url = "/AuraMesh_New/Login/getBoss";
                                Code = 1;
                                LinearLayout0.setVisibility(View.GONE);
                                LinearLayout12.setVisibility(View.VISIBLE);
                                phone.setText(jsonObject.getString("mobile"));
                            }
                        } else if (Code == 2) {
                            // In mode 2, res is read as an int, while modes 0 and 1 compare it as
                            // a string.
                            if (jsonObject.getInt("res") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("re");
                                // A full page of 15 (the "num" sent in setParams) means more rows
                                // may exist. For example, 15 rows keep load-more on, while 7 rows
                                // turn it off.
                                if (jsonArray.length() == 15) {
                                    ListView.setPullLoadEnable(true);
                                } else {
                                    ListView.setPullLoadEnable(false);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    List.add(jsonArray.getString(i));
                                }
                                // The count is the total of all pages loaded so far; for example,
                                // pages of 15 and 4 rows give 19.
                                title.setText("当前绑定您的人，一共" + List.size() + "位");
                                Adapter.notifyDataSetChanged();
                            }
                            // The indicators are stopped whatever res is, so a failed page does
                            // not leave the spinner running.
                            onLoad();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a null response, the indicators are stopped only in list mode, the only
                    // mode that shows the list; every mode gets the network message.
                    if (Code == 2) {
                        onLoad();
                    }
                    showDiao("网络异常，请检查网络！");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
                // onLoad is called in every mode; ListView is looked up in initUi whatever the
                // mode.
                onLoad();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // Parameters follow the value Code has when this method runs. Mode 0 adds the
                // confirmed phone, and mode 2 adds the page number and a fixed page size of "15",
                // which the check at 229 relies on.
                switch (Code) {
                    case 0:
                        map.put("myAuraId", loginUser.getMyAuraId());
                        map.put("mobile", edphoneok.getText().toString());
                        break;
                    case 1:
                        map.put("myAuraId", loginUser.getMyAuraId());
                        break;
                    case 2:
                        map.put("myAuraId", loginUser.getMyAuraId());
                        map.put("numpage", "" + numpage);
                        map.put("num", "15");
                        break;
                }
                return map;
            }
        };
        // Each call builds a new request from the current url and Code, so a mode switch in an
        // earlier response changes the endpoint of the next request.
        Link.execute();
    }

}
