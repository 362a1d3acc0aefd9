/*
 * Shows the logged-in user's contacts as a pinyin-sorted, letter-indexed list with pull-to-refresh
 * paging, a search box and a header row of fan, follow and group counts. Pages come from getData
 * into analysisData, which adds them to SourceDateList, re-sorts it and pushes the whole list to
 * the adapter. The http flag stops a second refresh while one is pending, and onLoad clears it.
 * When started with IF_CHOOSE, tapping a row toggles a checkbox and updates two selection records
 * kept in step: a comma-joined id string and a list of member entities. Both records go to
 * FriendAttentionActivity and come back from it, and finish hands them to the caller. Outside
 * choose mode, a tap opens the contact's profile.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class CommunicationRecordActivity extends BaseActivity implements MXListView.IXListViewListener {
    /*
     * 新的关注
     */
    public final static int NEWATTENTION_MUTUAL = 1;
    /**
     * These values are sent as the "mark" extra to FriendAttentionActivity: the fans header sends
     * 3 and the concern header sends 2.
     */
    public final static int NEWATTENTION_CONCERNED = 2;
    public final static int NEWATTENTION_FANS = 3;

    /**
     * Code 1001 is the result when the title confirm button finishes the screen, and 1008 (the
     * default of result_code) for any other exit. Code 1001 is also the request code for
     * FriendAttentionActivity, and onActivityResult matches the result code against it.
     */
    public static int COMMUNICATION_RESULT_CODE = 1001;
    public static int COMMUNICATION_RETURN_CODE = 1008;

    /**
     * Extra keys used both when this screen is started and in the intents it sends and receives,
     * so callers and FriendAttentionActivity must use the same names.
     */
    public static String IF_CHOOSE = "IF_CHOOSE";
    public static String CHOOSE_USERS = "CHOOSE_USERS";
    public static String MEMBERSENTITIES = "MEMBERSENTITIES";

    private int result_code = COMMUNICATION_RETURN_CODE;

    /**
     * Each selected id is preceded by a comma. For example, selecting 7 and then 42 from "" gives
     * ",7,42". The starting value comes from the CHOOSE_USERS extra.
     */
    private String choose_user_id = "";
    private boolean ifchoose = false;

    /**
     * 显示字母的TextView
     */
    private TextView dialog;
    private SideBar sideBar;

    private TextView mFriendsNum;
    private TextView mAttentionNum;
    private TextView my_group_num;// 我的群组

    private ClearEditText mClearEditText;

    private MXListView sortListView;

    /**
     * Every page loaded since the last refresh, kept in pinyin order. filterData reads it and
     * onRefresh empties it.
     */
    private List<SortModel> SourceDateList;

    private LinearLayout mCommFans; // 我的粉丝
    private LinearLayout mCommConcern; // 我关注的

    private LinearLayout comm_group_lin;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;

    /**
     * Moves up by one per load-more and goes back to 0 on refresh, so it counts requests rather
     * than rows; pageNum is sent alongside it.
     */
    private int offset = 0;
    private int pageNum = 20;
    /**
     * True from the moment onRefresh starts a request until onLoad runs for that response.
     */
    private boolean http = false;

    //保存选择的联系人
    private ArrayList<GeoupBean.MembersEntity> membersEntities = new ArrayList<GeoupBean.MembersEntity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ifchoose and the selection records come from the caller; initUi and the row click
        // handler read them later.
        ifchoose = getIntent().getBooleanExtra(IF_CHOOSE, false);
        try {
            // If the extra holds another type, the cast throws and an empty list is used. If the
            // extra is absent, getSerializableExtra returns null and no exception is raised.
            membersEntities = (ArrayList<GeoupBean.MembersEntity>) getIntent().getSerializableExtra(MEMBERSENTITIES);// 跳转过来时传递过来的已选数据的列表
        } catch (Exception e) {
            e.printStackTrace();
            membersEntities = new ArrayList<GeoupBean.MembersEntity>();
        }
        choose_user_id = getIntent().getStringExtra(CHOOSE_USERS);
        System.out.println("choose_user_id:" + choose_user_id);

        setContentView(R.layout.communicationrecord_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // The selection is returned on every exit, whether confirmed or not; only result_code
        // tells the caller which kind of exit it was.
        Intent intent = new Intent();
        intent.putExtra(CHOOSE_USERS, choose_user_id);
        // Duplicates (the same member id) are dropped.
        removeDuplicate(membersEntities);
        intent.putExtra(MEMBERSENTITIES, membersEntities);
        setResult(result_code, intent);
        super.finish();
    }

    @Override
    protected void initData() {
        getLoginUser();

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    @Override
    protected void initUi() {

        showTitleIBtnLeft();
        setTitleCenterTxt("通讯录");
        // Choose mode shows a confirm text button that sets 1001 before finishing. Otherwise an
        // add icon is shown and handled by onClickRightIBtn.
        if (ifchoose) {
            String[] rightTexts = {"确定"};
            List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
            listeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result_code = COMMUNICATION_RESULT_CODE;
                    finish();
                }
            });
            addTitleTxtRights(rightTexts, R.color.white, listeners);
        } else {
            int[] rightIcons = {R.mipmap.ic_communi_add};
            showTitleImgRights(rightIcons);
        }
        showTheme(1);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

        sideBar.setTextView(dialog);

        sortListView = (MXListView) findViewById(R.id.country_lvcountry);
        //下拉刷新下载更多
        sortListView.setPullRefreshEnable(true);
        sortListView.setPullLoadEnable(true);
        sortListView.setAutoLoadEnable(true);
        sortListView.setXListViewListener(this);
        sortListView.setRefreshTime(getTime());


        // The header is inflated without a parent and added to the list. In choose mode its group
        // entry is hidden, since only people can be picked.
        View view = LayoutInflater.from(this).inflate(R.layout.view_communicate_layout, null);
        mCommFans = (LinearLayout) view.findViewById(R.id.comm_fans_lin);
        mCommConcern = (LinearLayout) view.findViewById(R.id.comm_concern_lin);
        comm_group_lin = (LinearLayout) view.findViewById(R.id.comm_group_lin);
        if (ifchoose) {
            comm_group_lin.setVisibility(View.GONE);
        } else {
            comm_group_lin.setVisibility(View.VISIBLE);
        }
        mAttentionNum = (TextView) view.findViewById(R.id.my_attention_num);
        mFriendsNum = (TextView) view.findViewById(R.id.new_friends_num);
        my_group_num = (TextView) view.findViewById(R.id.my_group_num);
        sortListView.addHeaderView(view);

        // filledData of an empty list returns an empty list, so the adapter starts empty until
        // onRefresh loads the first page.
        SourceDateList = filledData(new ArrayList<SortModel>());
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList, ifchoose, choose_user_id);
        sortListView.setAdapter(adapter);
        onRefresh();
    }

    /**
     * 右上角的图标点击
     *
     * @param ibtnIndex
     * @param v
     */
    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        Intent intent = new Intent(this, AddLaoYouActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initListener() {

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position minus 2 skips the list's two leading rows (the MXListView's own header
                // plus the inflated counts header), so row 2 maps to the adapter's index 0 (the
                // filtered list while searching); adding or removing a header view shifts this offset.
                int i = position - 2;
                SortModel model = (SortModel) adapter.getItem(i);
                if (ifchoose) {
                    CheckBox groupCheck = ((CheckBox) view.findViewById(R.id.checked));
                    // The checkbox is flipped first, and its new state decides whether the contact
                    // is added or removed.
                    groupCheck.setChecked(!groupCheck.isChecked());

                    if (groupCheck.isChecked()) {
                        // Adding example: with ",7,42" and id 4, ",7,42," does not contain ",4,",
                        // so the string becomes ",7,42,4" and a matching entity is appended. The
                        // id string and the entity list change only together.
                        if (!(choose_user_id + ",").contains("," + model.getForeignId() + ",")) {
                            choose_user_id = choose_user_id + "," + model.getForeignId();
                            adapter.setChoose_user_id(choose_user_id);
                            GeoupBean.MembersEntity membersEntity= new GeoupBean.MembersEntity();
                            membersEntity.setImgPath(model.getSmall());
                            membersEntity.setMemberId(model.getForeignId());
                            membersEntity.setScreenName(model.getName());
                            membersEntities.add(membersEntity);
                        }
                    } else {
                        // Relies on the leading comma from the append above; a trailing comma is
                        // added so only the whole id matches, not a prefix of a longer one.
                        if ((choose_user_id + ",").contains("," + model.getForeignId() + ",")) {
                            // The whole id with its surrounding commas is replaced literally, then
                            // the added trailing comma is dropped again.
                            String ids = (choose_user_id + ",").replace("," + model.getForeignId() + ",", ",");
                            // Removing example: with ",7,42,4" and id 42, ",7,42,4," becomes
                            // ",7,4," and then ",7,4" once the last character is cut.
                            choose_user_id = ids.substring(0, ids.length() - 1);
                            adapter.setChoose_user_id(choose_user_id);
                            // Only the first entity with this id is removed; any duplicates are
                            // collapsed later in finish.
                            for (int j = 0; j < membersEntities.size(); j++) {
                                if (model.getForeignId().equals(membersEntities.get(j).getMemberId())) {
                                    membersEntities.remove(j);
                                    break;
                                }

                            }

                        }
                    }
                } else {
                    // Outside choose mode the row opens the contact's profile, keyed by the
                    // contact's id.
                    Intent intent = new Intent(mContext, PersonalInfoActivity.class);
                    intent.putExtra("MyAuraId", model.getForeignId());
                    startActivity(intent);
                }
            }
        });

        mCommFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendAttentionActivity.class);
                intent.putExtra("mark", NEWATTENTION_FANS);
                // The current selection goes to the fans list. In choose mode, that screen's
                // result replaces the selection in onActivityResult.
                intent.putExtra(MEMBERSENTITIES, membersEntities);
                intent.putExtra(IF_CHOOSE, ifchoose);
                intent.putExtra(CHOOSE_USERS, choose_user_id);
                if (ifchoose) {
                    startActivityForResult(intent, COMMUNICATION_RESULT_CODE);
                } else {
                    startActivity(intent);
                }
            }
        });
        mCommConcern.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendAttentionActivity.class);
                intent.putExtra("mark", NEWATTENTION_CONCERNED);
                intent.putExtra(MEMBERSENTITIES, membersEntities);
                intent.putExtra(IF_CHOOSE, ifchoose);
                intent.putExtra(CHOOSE_USERS, choose_user_id);
                if (ifchoose) {
                    startActivityForResult(intent, COMMUNICATION_RESULT_CODE);
                } else {
                    startActivity(intent);
                }
            }
        });

        comm_group_lin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyGroupActivity.class);
                startActivity(intent);
            }
        });


        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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


    public void removeDuplicate(ArrayList list) {
        if (list != null) {
            // One entry is kept per member id, in the order of selection; a null list is left
            // untouched.
            LinkedHashMap<String, Object> set = new LinkedHashMap<String, Object>();
            for (Object o : list) {
                // Elements must be MembersEntity objects, or the cast throws. Putting an existing
                // key keeps that key's first position but stores the newer object, so a repeated
                // id keeps its first slot and its last entity.
                set.put(((GeoupBean.MembersEntity) o).getMemberId(), o);
            }
            list.clear();
            list.addAll(set.values());
        }

    }


    /**
     * 为ListView填充数据
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(List<SortModel> date) {
        // The same SortModel objects are returned in a new list, each given its sort letter in
        // place.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        // Example: a name whose pinyin starts with "zhang" gets "Z". A name whose pinyin starts
        // with a digit or symbol, or is empty, gets "#".
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = date.get(i);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getName());
            // Uses the first pinyin character; an empty pinyin is sorted under "#".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

            // 正则表达式，判断首字母是否是英文字母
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
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter uses SourceDateList itself, so the sort below reorders the source list
        // in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches if its name contains the filter anywhere, ignoring case, or its
                // full pinyin starts with it. For example, "zh" matches a name whose pinyin is
                // "zhangsan".
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    // 查询新关注数量
    private void queryRelationNum() {
        Log.i("111", "111111111111");
        // Fetches only the fan and follow counts for the header labels. They are set only when
        // "result" is the integer 1, and a JSON error leaves them unchanged.
        NetLink netLink = new NetLink(this, 0, "/AuraMesh_New/AuraUser/getRelationNum") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject result = new JSONObject((String) response);
                        if (1 == result.getInt("result")) {
                            mFriendsNum.setText(String.format("新捞友(%s)", result.getString("fans").trim()));
                            mAttentionNum.setText(String.format("我关注的(%s)", result.getString("favorites").trim()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
            }
        };
        netLink.execute();
    }


    public void getData() {
        // Requests one page of contacts along with the header counts, using the current offset.
        // Both callbacks end in onLoad, which stops the list's spinners and clears the http flag.
        NetLink netLink = new NetLink(this, 0, "/AuraMesh_New/Home/getFFF_RN_GN") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("offset", offset + "");
                map.put("pageNum", pageNum + "");
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("type", "1");
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public void onResponse(Object response) {

                if (response != null) {
                    try {
                        JSONObject result = new JSONObject((String) response);
                        // Here "result" is compared as the string "1". A JSON error skips
                        // analysisData but still reaches onLoad below.
                        if (result.getString("result").equals("1")) {
                            analysisData(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                onLoad();
            }
        };
        netLink.execute();
    }

    /**
     * Builds a SortModel from each element of "res", appends the page to SourceDateList, re-sorts
     * it, updates the header counts and sends the whole list to the adapter.
     */
    public void analysisData(JSONObject result) {
        try {
            JSONArray jsonarray = result.getJSONArray("res");
            List<SortModel> date = new ArrayList<SortModel>();
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                SortModel sortModel = new SortModel();
                sortModel.setForeignId(jsonObject.getString("id"));
                sortModel.setName(jsonObject.getString("screenName"));
                sortModel.setVipLeave(jsonObject.getString("vipLeave"));
                sortModel.setIfRealAuth(jsonObject.getString("ifRealAuth"));
                sortModel.setDrLevel(jsonObject.getString("drLevel"));
                try {
                    // A gender that is missing or not an integer defaults to 1.
                    sortModel.setGender(jsonObject.getInt("gender"));
                } catch (Exception e) {
                    sortModel.setGender(1);
                }
                sortModel.setSmall(jsonObject.getString("avatar"));
                date.add(sortModel);
            }
            // A page of fewer than 20 entries is taken as the last one, so pull-up loading is
            // switched off. A full page switches it back on.
            if (jsonarray.length() < 20) {
                sortListView.setPullLoadEnable(false);
            } else {
                sortListView.setPullLoadEnable(true);
            }
            // New entries are appended rather than merged, so a row appears twice if two pages
            // return the same contact.
            SourceDateList.addAll(filledData(date));
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);

            try {
                // Any missing or malformed count field ends this block silently and leaves the
                // earlier labels in place; the list update below still runs.
                JSONObject jsonObject=result.getJSONObject("relationNum");
                mFriendsNum.setText(String.format("新捞友(%s)", jsonObject.getString("fans").trim()));
                mAttentionNum.setText(String.format("我关注的(%s)", jsonObject.getString("favorites").trim()));
                my_group_num.setText(String.format("我的群组(%s)",result.getString("groupNum").trim()));
            }catch (Exception e){
            }
            adapter.updateListView(SourceDateList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "res" the same way as analysisData but from a different endpoint. It does not check
     * "result" and does not update the header counts.
     */
    public void getResDate() {
        NetLink netLink = new NetLink(this, 0, "/AuraMesh_New/Home/getFriendFavoriteFans") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("offset", offset + "");
                param.put("pageNum", pageNum + "");
                param.put("myAuraId", loginUser.getMyAuraId());
                param.put("type", "1");
                return param;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onLoad();
                showDiao("网络异常，请检查网络！");
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject result = new JSONObject((String) response);
                        JSONArray jsonarray = result.getJSONArray("res");
                        List<SortModel> date = new ArrayList<SortModel>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObject = jsonarray.getJSONObject(i);
                            SortModel sortModel = new SortModel();
                            sortModel.setForeignId(jsonObject.getString("id"));
                            sortModel.setName(jsonObject.getString("screenName"));
                            sortModel.setVipLeave(jsonObject.getString("vipLeave"));
                            sortModel.setIfRealAuth(jsonObject.getString("ifRealAuth"));
                            sortModel.setDrLevel(jsonObject.getString("drLevel"));
                            try {
                                sortModel.setGender(jsonObject.getInt("gender"));
                            } catch (Exception e) {
                                sortModel.setGender(1);
                            }
                            sortModel.setSmall(jsonObject.getString("avatar"));
                            date.add(sortModel);
                        }
                        if (jsonarray.length() < 20) {
                            sortListView.setPullLoadEnable(false);
                        } else {
                            sortListView.setPullLoadEnable(true);
                        }
                        SourceDateList.addAll(filledData(date));
                        // 根据a-z进行排序源数据
                        Collections.sort(SourceDateList, pinyinComparator);
                        adapter.updateListView(SourceDateList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDiao("网络异常，请检查网络！");
                }
                onLoad();
            }
        };
        netLink.execute();
    }


    @Override
    public void onRefresh() {
        // While a request is pending, another pull-down does nothing, so the list is never cleared
        // under an in-flight response.
        if (!http) {
            http = true;
            // The list is cleared and paging restarts from the first page.
            SourceDateList.clear();
            offset = 0;
            getData();
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more does not check the http flag; it just advances offset and requests the next
        // page.
        offset += 1;
        getData();
    }

    private String getTime() {
        // Month-day hour:minute text for the list's last-refreshed label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Called after success, failure or a null response, so the spinners always stop and a new
     * refresh can start.
     */
    private void onLoad() {
        sortListView.stopRefresh();
        sortListView.stopLoadMore();
        sortListView.setRefreshTime(getTime());
        http = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("resultCode----------------" + resultCode);
        // Only the result code is checked, not the request code. A 1001 from
        // FriendAttentionActivity replaces both selection records with the ones it returns.
        if (resultCode == COMMUNICATION_RESULT_CODE) {
            System.out.println("uuu=======" + data.getStringExtra(CHOOSE_USERS));
            choose_user_id = data.getStringExtra(CHOOSE_USERS);
            membersEntities = (ArrayList<GeoupBean.MembersEntity>) data.getSerializableExtra(CommunicationRecordActivity.MEMBERSENTITIES);

            if (membersEntities != null) {
                System.out.println("membersEntities.size:" + membersEntities.size());
                // The adapter is refreshed only when an entity list came back; the id string is
                // replaced either way.
                adapter.setChoose_user_id(choose_user_id);
                adapter.notifyDataSetChanged();

            }
        }

    }
}
