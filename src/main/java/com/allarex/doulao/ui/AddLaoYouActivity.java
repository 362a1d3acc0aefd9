/*
 * Searches for users by the typed text and lists them page by page so they can be added as 捞友. The
 * search button resets offset and calls getResDate. That method posts skip, pageNum, the login
 * user's id and the input text to queryAuraUser. Each element of the response's "data" array
 * becomes an id/screenName/gender/small map in List, which AddLaoYouAdapter shows in the
 * MXListView. Load-more raises offset and queries again, appending rows. Tapping a row opens
 * PersonalInfoActivity for that user id, and the phone row opens PhoneCommunicationActivity.
 * initUi attaches the adapter that initData creates, so initData has to run first.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.AddLaoYouAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.ClearEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLaoYouActivity extends BaseActivity implements MXListView.IXListViewListener {

    private MXListView MXListView;
    private RelativeLayout addphone;

    private Button search;
    private ClearEditText EditText;

    /**
     * offset goes out as "skip" and grows by 1 per load-more, so it counts pages rather than rows.
     * After two load-mores the request sends skip=2, with pageNum 20 as the page size.
     */
    private int offset = 0;
    private int pageNum = 20;

    private List<Map<String, String>> List;
    private AddLaoYouAdapter AddLaoYouAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initUi looks up its views in it, so it must
        // be in place before that runs.
        setContentView(R.layout.addlaoyou_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        getLoginUser();
        List = new ArrayList<Map<String, String>>();
        AddLaoYouAdapter = new AddLaoYouAdapter(this, List);
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("添加捞友");
        MXListView = (MXListView) findViewById(R.id.ListView);
        search = (Button) findViewById(R.id.search);
        EditText = (ClearEditText) findViewById(R.id.EditText);
        addphone = (RelativeLayout) findViewById(R.id.addphone);
        MXListView.setPullRefreshEnable(true);
        MXListView.setPullLoadEnable(true);
        MXListView.setAutoLoadEnable(true);
        MXListView.setXListViewListener(this);
        MXListView.setRefreshTime(getTime());
        MXListView.setAdapter(AddLaoYouAdapter);
    }

    @Override
    protected void initListener() {
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is ignored. A non-empty search resets offset to 0, so the response
                // replaces the list instead of appending to it.
                if (EditText.getText().toString().length() != 0) {
                    offset = 0;
                    getResDate();
                }

            }
        });
        MXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent Intent1 = new Intent(AddLaoYouActivity.this, PersonalInfoActivity.class);
                    // The row position is shifted down by one to index List, so tapping position 1
                    // opens the first entry. A tap at position 0 asks for index -1, and the
                    // exception is swallowed.
                    Intent1.putExtra("MyAuraId", List.get(position - 1).get("id"));
                    startActivity(Intent1);
                } catch (Exception e) {
                }
            }
        });
        addphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent Intent1 = new Intent(AddLaoYouActivity.this, PhoneCommunicationActivity.class);
                startActivity(Intent1);
            }
        });
    }

    public void getResDate() {
        final NetLink Link = new NetLink(AddLaoYouActivity.this, Method.POST, "/AuraMesh_New/Adbooks/queryAuraUser") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONArray Json = new JSONObject((String) response).getJSONArray("data");
                        // Only the first page clears old rows; every later page appends to them.
                        if (offset == 0) {
                            List.clear();
                        }
                        for (int i = 0; i < Json.length(); i++) {
                            JSONObject JSONObject1 = Json.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", JSONObject1.getString("id"));
                            map.put("screenName", JSONObject1.getString("screenName"));
                            // gender is read as an int and stored as its string form, because
                            // every map value is a String.
                            map.put("gender", JSONObject1.getInt("gender") + "");
                            map.put("small", JSONObject1.getString("img"));
                            List.add(map);
                        }
                        // A full page of exactly 20 rows keeps load-more enabled; a shorter page,
                        // such as 13 rows, is treated as the last one and disables it.
                        if (Json.length() == pageNum) {
                            MXListView.setPullLoadEnable(true);
                        } else {
                            MXListView.setPullLoadEnable(false);
                        }
                        AddLaoYouAdapter.notifyDataSetChanged();
                        Utils.setListViewHeightBasedOnChildren(MXListView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response shows the network error prompt, just as onErrorResponse
                    // does.
                    showDiao("网络异常，请检查网络！");
                }
                // Runs after every response, whatever its outcome, so the refresh and load-more
                // indicators always stop.
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
                onLoad();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // The first search sends skip=0 and pageNum=20 along with the current input text.
                map.put("skip", offset + "");
                map.put("pageNum", pageNum + "");
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("inputValue", EditText.getText().toString());
                return map;
            }
        };
        Link.execute();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not query again; it only stops the indicators and updates the
        // refresh time.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // offset is raised before the request, so the next page is fetched and appended.
        offset += 1;
        getResDate();
    }

    private void onLoad() {
        MXListView.stopLoadMore();
        MXListView.stopRefresh();
        MXListView.setRefreshTime(getTime());
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the list's refresh-time label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
