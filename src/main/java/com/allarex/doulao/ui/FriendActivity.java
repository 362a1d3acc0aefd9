/*
 * Shows a paged list of user entries fetched from the getFriendFavoriteFans endpoint, for the
 * logged-in user or for the id passed as "toId", with the list type chosen by the "Code" extra.
 * initData reads the extras and builds an adapter over the Friends list, and initUi binds the
 * MXListView to that adapter and requests the first page. Each response appends parsed entries to
 * Friends and refreshes the adapter. Pull-to-refresh and returning from a profile both clear the
 * list and reload from page 0, while load-more asks for the next page.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Friends;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity implements MXListView.IXListViewListener {
    private MXListView ListView;
    private BaseAdapter BaseAdapter;
    private List<Friends> Friends;
    private ImageLoaders ImageLoaders;
    /**
     * Selects both the title (0, 1, 2) and the request type sent to the server, which is Code + 1.
     */
    private int Code = 0;
    /**
     * Counts pages, not rows: onLoadMore adds 1, and refreshes reset it to 0.
     */
    private int offset = 0;
    private int pageNum = 20;
    /**
     * Id whose list is requested, sent as myAuraId.
     */
    private String toId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup that runs during the base
        // setup can already find R.id.ListView.
        setContentView(R.layout.friend_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Runs before loginUser is read below as the fallback for toId.
        getLoginUser();
        ImageLoaders = new ImageLoaders(this);
        // A missing extra gives 0, which is the first title case and request type 1.
        Code = getIntent().getIntExtra("Code", 0);
        toId = getIntent().getStringExtra("toId");
        // Without a "toId" extra, the list is requested for the logged-in user's own id.
        if (toId == null) {
            toId = loginUser.getMyAuraId();
        }
        Friends = new ArrayList();
        // Reads Friends directly, so callers must call notifyDataSetChanged after every change to
        // that list.
        BaseAdapter = new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder ViewHolder;
                // Views are inflated and looked up only for a new row; recycled rows get their
                // cached holder back from the tag.
                if (convertView == null) {
                    ViewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_listitem, null);
                    ViewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
                    ViewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    ViewHolder.label = (TextView) convertView.findViewById(R.id.label);
                    ViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                    ViewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
                    ViewHolder.isAttention = (TextView) convertView.findViewById(R.id.isAttention);
                    convertView.setTag(ViewHolder);
                } else {
                    ViewHolder = (ViewHolder) convertView.getTag();
                }
                Friends listInfo = Friends.get(position);
                ImageLoaders.dispaly(listInfo.getSmall(), ViewHolder.head);
                // The follow label is hidden on every row, so recycled rows never show it.
                ViewHolder.isAttention.setVisibility(View.GONE);
                ViewHolder.name.setText(listInfo.getScreenName());
                ViewHolder.label.setText(listInfo.getSigunature());
                // lastActiveTime is used as epoch milliseconds and shown relative to the current
                // time.
                ViewHolder.time.setText(UserUtil.convertTimeToAgoStyle(mContext, new Date(), new Date(listInfo.getLastActiveTime())));
                // Gender 1 gets one icon, and every other value, including 0, gets the other.
                if (listInfo.getGender() == 1) {
                    ViewHolder.sex.setBackgroundResource(R.mipmap.boy);
                } else {
                    ViewHolder.sex.setBackgroundResource(R.mipmap.gril);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // Drives the row count, so the rows shown always match the current size of
                // Friends.
                return Friends.size();
            }
        };
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before the request, so old rows disappear
        // straight away and are not duplicated when page 0 is appended.
        Friends.clear();
        BaseAdapter.notifyDataSetChanged();
        offset = 0;
        getResDate();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page index; for example, after two load-more calls the request sends
        // offset=2.
        offset++;
        getResDate();
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the list's last-refreshed label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    private void onLoad() {
        // Both indicators are stopped because this runs after either a refresh or a load-more.
        ListView.stopRefresh();
        ListView.stopLoadMore();
        ListView.setRefreshTime(getTime());
    }

    @Override
    protected void initUi() {
        ListView = (MXListView) findViewById(R.id.ListView);
        ListView.setPullRefreshEnable(true);
        ListView.setPullLoadEnable(true);
        ListView.setAutoLoadEnable(true);
        ListView.setXListViewListener(this);
        ListView.setRefreshTime(getTime());
        showTitleIBtnLeft();
        // Any other Code value leaves the title unset.
        switch (Code) {
            case 0:
                setTitleCenterTxt("好友");
                break;
            case 1:
                setTitleCenterTxt("关注");
                break;
            case 2:
                setTitleCenterTxt("粉丝");
                break;
        }
        ListView.setAdapter(BaseAdapter);
        // Starts the first page load once the adapter is attached.
        getResDate();
    }

    @Override
    protected void initListener() {
        ListView.setXListViewListener(this);
        ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FriendActivity.this, PersonalInfoActivity.class);
                // Friends is indexed at position - 1, so the first data row is expected at list
                // position 1; the profile is opened with request code 1, which onActivityResult
                // uses to reload.
                intent.putExtra("MyAuraId", Friends.get(position - 1).getId());
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Builds a GET request whose parameters are read from offset, pageNum, toId and Code when
     * setParams is called. The parsed entries are then appended to Friends.
     */
    public void getResDate() {
        NetLink link = new NetLink(this, 0, "/AuraMesh_New/Home/getFriendFavoriteFans") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject js = new JSONObject((String) response);
                        JSONArray JsonArray = js.getJSONArray("res");
                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject object = JsonArray.getJSONObject(i);
                            Friends listInfo = new Friends();
                            listInfo.setId(object.getString("id"));
                            listInfo.setLastActiveTime(object.getLong("lastActiveTime"));
                            // A non-blank remark replaces the screen name; if the "remarks" key is
                            // absent, getString throws JSONException and parsing of this page
                            // stops.
                            if (object.getString("remarks") != null && object.getString("remarks").trim().length() > 0) {
                                listInfo.setScreenName(object.getString("remarks"));
                            } else {
                                listInfo.setScreenName(object.getString("screenName"));
                            }
                            // A missing signature falls back to a placeholder text.
                            try {
                                listInfo.setSigunature(object.getString("sigunature"));
                            } catch (Exception e) {
                                listInfo.setSigunature("这家伙很懒，什么也没留下！");
                            }
                            // The value "-1" is treated like a missing signature and gets the same
                            // placeholder.
                            if (listInfo.getSigunature().equals("-1")) {
                                listInfo.setSigunature("这家伙很懒，什么也没留下！");
                            }
                            // Missing or non-integer gender defaults to 1.
                            try {
                                listInfo.setGender(object.getInt("gender"));
                            } catch (Exception e) {
                                listInfo.setGender(1);
                            }
                            listInfo.setSmall(object.getString("avatar"));
                            Friends.add(listInfo);
                        }
                        // A page shorter than 20 entries is taken as the last one, so load-more is
                        // switched off until a later full page turns it on again.
                        if (JsonArray.length() < 20) {
                            ListView.setPullLoadEnable(false);
                        } else {
                            ListView.setPullLoadEnable(true);
                        }
                        BaseAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                // Runs whether parsing succeeded or not, so the list never stays in its loading
                // state.
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
                onLoad();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("offset", "" + offset);
                params.put("pageNum", "" + pageNum);
                params.put("myAuraId", toId);
                int type = Code;
                // Maps Code to the server type: for example, Code 2 sends type=3.
                type = type + 1;
                params.put("type", "" + type);
                return params;
            }
        };
        link.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the profile screen, whatever its result code, reloads the list from page
        // 0.
        if (requestCode == 1) {
            Friends.clear();
            BaseAdapter.notifyDataSetChanged();
            offset = 0;
            getResDate();
        }
    }

    /**
     * Caches one row's child views so that rebinding a recycled row skips findViewById.
     */
    public class ViewHolder {
        CircleImageView head;
        TextView name, label, time, isAttention;
        ImageView sex;
    }
}
