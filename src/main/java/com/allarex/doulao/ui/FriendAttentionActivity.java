/*
 * Shows the logged-in user's contacts of the type given by the "mark" extra, sorted alphabetically
 * by pinyin, with a letter side bar for jumping, a search box for filtering and paged loading. In
 * choose mode (IF_CHOOSE), tapping a row toggles that user in a comma-joined id string and in a
 * member list, and finish always returns both to the caller. Otherwise a tap opens the user's
 * profile. Network pages are appended to SourceDateList, tagged with sort letters, re-sorted and
 * pushed to the SortAdapter. The http flag stops a second refresh from starting while one is still
 * pending.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.SortAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.model.SortModel;
import com.allarex.doulao.utils.CharacterParser;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.PinyinComparator;
import com.allarex.doulao.view.ClearEditText;
import com.allarex.doulao.view.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAttentionActivity extends BaseActivity implements MXListView.IXListViewListener {
    private SortAdapter adapter;
    private ClearEditText mFriendClearEit;
    private TextView mFriendDialog;
    private SideBar mFriendSideBar;
    private MXListView sortListView;
    private CharacterParser characterParser;
    /**
     * The full loaded list, which the adapter shows when no filter is typed.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * Page index sent to the server; it grows by 1 per load-more and is reset to 0 by onRefresh.
     */
    private int offset = 0;
    private int pageNum = 20;
    /**
     * True from the start of a refresh until onLoad runs, which keeps refreshes from overlapping.
     */
    private boolean http = false;
    /**
     * Taken from the "mark" extra (-1 if absent); it sets the title and is sent unchanged as the
     * request type.
     */
    private int markNum;
    /**
     * Selected ids joined by commas, with a leading comma when built from empty, for example
     * ",12,40".
     */
    private String choose_user_id = "";
    private boolean ifchoose = false;
    private ArrayList<GeoupBean.MembersEntity> membersEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before the layout and super.onCreate, so ifchoose and
        // choose_user_id are ready for initUi and the adapter.
        ifchoose = getIntent().getBooleanExtra(CommunicationRecordActivity.IF_CHOOSE, false);
        try {
            membersEntities = (ArrayList<GeoupBean.MembersEntity>) getIntent().getSerializableExtra(CommunicationRecordActivity.MEMBERSENTITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        choose_user_id = getIntent().getStringExtra(CommunicationRecordActivity.CHOOSE_USERS);
        setContentView(R.layout.friend_attention_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The selection is returned on every finish, including the back button and when not in
        // choose mode.
        data.putExtra(CommunicationRecordActivity.CHOOSE_USERS, choose_user_id);
        data.putExtra(CommunicationRecordActivity.MEMBERSENTITIES, membersEntities);
        setResult(CommunicationRecordActivity.COMMUNICATION_RESULT_CODE, data);
        super.finish();
    }

    @Override
    protected void initData() {
        getLoginUser();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @Override
    protected void initUi() {
        markNum = getIntent().getIntExtra("mark", -1);
        // Only marks 3 and 2 set a title; other values leave it unset.
        if (markNum == 3) {
            setTitleCenterTxt("新捞友");
        } else if (markNum == 2) {
            setTitleCenterTxt("我关注的");
        }
        showTitleIBtnLeft();
        // The add button is shown only outside choose mode; its tap opens AddLaoYouActivity.
        if (!ifchoose) {
            int[] i = {R.mipmap.ic_communi_add};
            showTitleImgRights(i);
        }
        showTheme(1);
        mFriendSideBar = (SideBar) findViewById(R.id.friend_sidrbar);
        mFriendDialog = (TextView) findViewById(R.id.friend_dialog);
        mFriendClearEit = (ClearEditText) findViewById(R.id.friend_filter_edit);
        mFriendSideBar.setTextView(mFriendDialog);
        //listview 初始化
        sortListView = (MXListView) findViewById(R.id.friend_country_lvcountry);
        sortListView.setPullRefreshEnable(true);
        sortListView.setPullLoadEnable(true);
        sortListView.setAutoLoadEnable(true);
        sortListView.setXListViewListener(this);
        sortListView.setRefreshTime(getTime());

        // Starts from an empty list, so this only creates the shared list instance that the
        // adapter and later responses use.
        SourceDateList = filledData(new ArrayList<SortModel>());
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(mContext, SourceDateList, ifchoose, choose_user_id);
        sortListView.setAdapter(adapter);
        // Triggers the first page load.
        onRefresh();
    }

    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        Intent intent = new Intent(this, AddLaoYouActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        mFriendSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no entry starts with that letter, so the list stays where
                // it is; header rows are added to turn the data index into a list position.
                if (position != -1) {
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header row, so the data index is one less than the adapter
                // position; the adapter holds the filtered list while searching.
                int index = position - 1;
                SortModel model = (SortModel) adapter.getItem(index);
                if (ifchoose) {
                    CheckBox groupCheck = (CheckBox) view.findViewById(R.id.checked);
                    // Flips the row's check box by hand, and the new state decides whether to add
                    // or remove the user.
                    groupCheck.setChecked(!groupCheck.isChecked());
                    if (groupCheck.isChecked()) {
                        // Both sides are wrapped in commas so that only whole ids match: for
                        // example, ",4," does not contain ",42,", so selecting 42 after 4 still
                        // adds it.
                        if (!(choose_user_id + ",").contains("," + model.getForeignId() + ",")) {
                            choose_user_id = choose_user_id + "," + model.getForeignId();
                            adapter.setChoose_user_id(choose_user_id);
                            GeoupBean.MembersEntity membersEntity = new GeoupBean.MembersEntity();
                            membersEntity.setImgPath(model.getSmall());
                            membersEntity.setMemberId(model.getForeignId());
                            membersEntity.setScreenName(model.getName());
                            membersEntities.add(membersEntity);
                        }
                    } else {
                        if ((choose_user_id + ",").contains("," + model.getForeignId() + ",")) {
                            // Removes the id and any trailing comma: ",4,42" becomes ",4,42,",
                            // then ",4,", then ",4".
                            choose_user_id = (choose_user_id + ",").replace("," + model.getForeignId() + ",", ",").replaceAll(",$", "");
                            // Keeps the adapter's check state in step with the new string.
                            adapter.setChoose_user_id(choose_user_id);
                            for (int i = 0; i < membersEntities.size(); i++) {
                                if (model.getForeignId().equals(membersEntities.get(i).getMemberId())) {
                                    membersEntities.remove(i);
                                    // Stops at the first matching member, which ends the click
                                    // handling.
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    Intent in = new Intent(mContext, PersonalInfoActivity.class);
                    in.putExtra("MyAuraId", model.getForeignId());
                    startActivity(in);
                }


            }
        });
        mFriendClearEit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Sets each model's sort letter from the first letter of its name's pinyin, uppercased, and
     * returns the same model objects in a new list. For example, pinyin "zhang" gives "Z", while
     * anything outside A-Z gives "#".
     */
    private List<SortModel> filledData(List<SortModel> date) {
        List<SortModel> mSortList = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = date.get(i);
            String pinyin = characterParser.getSelling(date.get(i).getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * With an empty filter the adapter gets SourceDateList itself. Otherwise it gets a new list of
     * the entries whose name contains the text, ignoring case, or whose pinyin starts with it. For
     * example, "zh" matches a name whose pinyin is "zhangsan".
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) != -1 ||
                        characterParser.getSelling(name).toUpperCase()
                                .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Requests one page of the getFFF_RN_GN endpoint for the logged-in user and adds the parsed
     * entries to SourceDateList.
     */
    public void getResDate() {
        NetLink link = new NetLink(this, 0, "/AuraMesh_New/Home/getFFF_RN_GN") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject js = new JSONObject((String) response);
                        JSONArray JsonArray = js.getJSONArray("res");
                        List<SortModel> date = new ArrayList();
                        for (int i = 0; i < JsonArray.length(); i++) {
                            JSONObject object = JsonArray.getJSONObject(i);
                            SortModel listInfo = new SortModel();
                            listInfo.setForeignId(object.getString("id"));
                            listInfo.setName(object.getString("screenName"));
                            // vipLeave, ifRealAuth and drLevel are required keys; a missing one
                            // throws JSONException and stops parsing of this page.
                            listInfo.setVipLeave(object.getString("vipLeave"));
                            listInfo.setIfRealAuth(object.getString("ifRealAuth"));
                            listInfo.setDrLevel(object.getString("drLevel"));
                            try {
                                // Missing or non-integer gender defaults to 1.
                                listInfo.setGender(object.getInt("gender"));
                            } catch (Exception e) {
                                listInfo.setGender(1);
                            }
                            listInfo.setSmall(object.getString("avatar"));
                            date.add(listInfo);
                        }
                        // A page with fewer than 20 entries switches load-more off; a full page
                        // switches it back on.
                        if (JsonArray.length() < 20) {
                            sortListView.setPullLoadEnable(false);
                        } else {
                            sortListView.setPullLoadEnable(true);
                        }
                        // New entries get their sort letters, and then the whole combined list is
                        // sorted again, so the order holds across pages.
                        SourceDateList.addAll(filledData(date));
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter.updateListView(SourceDateList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                // Always runs, so the indicators stop and http is cleared even when parsing fails.
                onLoad();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("offset", "" + offset);
                params.put("pageNum", "" + pageNum);
                params.put("myAuraId", loginUser.getMyAuraId());
                // Sends markNum unchanged as the type, for example mark 3 gives type=3.
                params.put("type", String.valueOf(markNum));
                return params;
            }
        };
        link.execute();
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while one is pending is ignored, so the list is not cleared under
        // an active request.
        if (!http) {
            http = true;
            SourceDateList.clear();
            offset = 0;
            getResDate();
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, this is not guarded by http.
        offset++;
        getResDate();
    }

    private String getTime() {
        // Formats the current time as month-day hour:minute for the refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    private void onLoad() {
        sortListView.stopRefresh();
        sortListView.stopLoadMore();
        sortListView.setRefreshTime(getTime());
        // Lets the next onRefresh start a request again.
        http = false;
    }

}
