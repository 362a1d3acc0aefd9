/*
 * Lists the device's contacts that have a phone number, grouped and sorted by the pinyin of their
 * names, and asks the server which of those numbers it knows. initData reads the contacts. initUi
 * gives each contact a sort letter, sorts the list, binds the adapter and, when the list is not
 * empty, sends every number in one request. The reply fills in each matching contact's type and,
 * for types other than 1, its screen name, id and small field. Searching, the letter side bar and
 * item taps then work on the adapter's list, while pull to refresh or load more only resets the
 * list's indicators.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.PhoneCommunicationSortAdapter;
import com.allarex.doulao.app.BaseActivity;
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

public class PhoneCommunicationActivity extends BaseActivity implements MXListView.IXListViewListener {
	private PhoneCommunicationSortAdapter adapter;
	private ClearEditText mClearEditText;

	private TextView dialog;
	private SideBar sideBar;
	private MXListView sortListView;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private int offset = 1;
	private int pageNum = 20;
	private boolean is = false;
	/**
	 * Holds the numbers sent by the latest request. setParams fills it, and onResponse reads it
	 * back to know which keys to look up in the reply.
	 */
	private JSONArray JSONArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.communicationrecord_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		SourceDateList = new ArrayList<SortModel>();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		// Contacts come back sorted by display name, but initUi sorts them again by pinyin.
		Cursor cur = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				"display_name COLLATE LOCALIZED ASC");
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				SortModel contacts = new SortModel();
				String contactId = cur.getString(idColumn);
				String disPlayName = cur.getString(displayNameColumn);
				contacts.setName(disPlayName);
				int phoneCount = cur
						.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Only contacts flagged as having a number get a second query for their phone
				// rows.
				if (phoneCount > 0) {
					Cursor phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phones.moveToFirst()) {
						do {
							String phoneNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// Each number overwrites the one before it, so a contact with several
							// numbers keeps only the last. Spaces and hyphens are stripped, so
							// "555-0100" is stored as "5550100".
							contacts.setPhone(phoneNumber
									.trim().replace(" ", "").replace(" ", "").replace("-", ""));
						} while (phones.moveToNext());
					}
					phones.close();
				}

				// Contacts with no number are dropped, so every entry in SourceDateList has a
				// non-null phone for the request and for matching the reply.
				if (contacts.getPhone() != null) {
					SourceDateList.add(contacts);
				}
			} while (cur.moveToNext());
		}
		cur.close();
	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("手机通讯录");

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sideBar.setTextView(dialog);

		sortListView = (MXListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullRefreshEnable(true);
		sortListView.setPullLoadEnable(true);
		sortListView.setAutoLoadEnable(true);
		sortListView.setXListViewListener(PhoneCommunicationActivity.this);

		sortListView.setRefreshTime(getTime());
		// filledData returns a new list holding the same contact objects, each now carrying the
		// sort letter that the side bar and the comparator rely on.
		SourceDateList = filledData(SourceDateList);
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new PhoneCommunicationSortAdapter(PhoneCommunicationActivity.this, SourceDateList,
				loginUser.getMyAuraId());
		sortListView.setAdapter(adapter);
		// With no contacts, no request is sent; pulling is disabled and a notice is shown instead.
		if (SourceDateList.size() != 0) {
			getResDate();
		} else {
			sortListView.setPullRefreshEnable(false);
			sortListView.setPullLoadEnable(false);
			sortListView.setAutoLoadEnable(false);
			showDiao("无手机联系人");
		}

	}

	@Override
	public void onClickRightIBtn(int ibtnIndex, View v) {
		Intent Intent = new Intent(this, AddLaoYouActivity.class);
		startActivity(Intent);
	}

	@Override
	protected void initListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no contact starts with that letter, and the
				// list then stays where it is. Otherwise the header rows are added so that the
				// first contact of the group is selected.
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted for the list's header row, so position 1 in the list view maps
				// to index 0 of the list the adapter shows (the filtered one after a search).
				position = position - 1;
				SortModel model = (SortModel) adapter.getItem(position);
				// Only entries whose type is not 1 open a profile, passing the contact's foreign
				// id as MyAuraId.
				if (model.getType() != 1) {
					Intent mIntent = new Intent(mContext, PersonalInfoActivity.class);
					mIntent.putExtra("MyAuraId", model.getForeignId());
					startActivity(mIntent);
				}
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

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
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<SortModel> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = date.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			// An empty pinyin, or a first character outside A to Z, puts the contact in the "#"
			// group.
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
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query shows the full source list. Because this is the same list object, the
		// sort below reorders SourceDateList itself.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A contact matches when the query appears anywhere in its name, ignoring case, or
				// when the name's pinyin starts with the query. For example, "zh" matches any name
				// whose pinyin begins with ZH.
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
						|| characterParser.getSelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	public void getResDate() {
		NetLink Link = new NetLink(this, 0, "/AuraMesh_New/Adbooks/validation") {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						// Only a res of 0 is processed. Any other value leaves the list as it was,
						// and onLoad still runs below.
						if (jsonObject.getInt("res") == 0) {
							jsonObject = jsonObject.getJSONObject("data");
							for (int i = 0; i < JSONArray.length(); i++) {
								// Each sent number is handled on its own. A number with no entry
								// in data makes getString throw; the error is logged and the loop
								// moves on to the next number.
								try {
									String phone = JSONArray.getString(i).trim();
									JSONObject js = new JSONObject(jsonObject.getString(phone));
									// Every contact with this number is updated, so contacts
									// sharing a number all get the reply's values. A reply entry
									// without a readable type counts as type 0.
									for (int j = 0; j < SourceDateList.size(); j++) {
										if (SourceDateList.get(j).getPhone().equals(phone)) {
											try {
												SourceDateList.get(j).setType(js.getInt("type"));
											} catch (Exception e) {
												SourceDateList.get(j).setType(0);
											}
											if (SourceDateList.get(j).getType() != 1) {
												SourceDateList.get(j).setDname(js.getString("screenName"));
												SourceDateList.get(j).setForeignId(js.getString("id"));
												SourceDateList.get(j).setSmall(js.getString("small"));
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The adapter is refreshed with the full list, which replaces any
							// search results being shown.
							adapter.updateListView(SourceDateList);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null response is treated as a network failure.
					showDiao("网络异常，请检查网络！");

				}
				onLoad();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onLoad();
				showDiao("网络异常，请检查网络！");

			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				// The array is rebuilt from SourceDateList in list order on every request.
				JSONArray = new org.json.JSONArray();
				for (int i = 0; i < SourceDateList.size(); i++) {
					System.out.println(SourceDateList.get(i));
					JSONArray.put(SourceDateList.get(i).getPhone().toString()
							.trim());
				}
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("mobiles", JSONArray.toString());
				return map;
			}
		};
		Link.execute();
	}

	/**
	 * Pulling only stops the indicators and stamps the time; the server is not asked again.
	 */
	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	/**
	 * Formats the current time as month-day hour:minute for the list's last-refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	private void onLoad() {
		sortListView.stopRefresh();
		sortListView.stopLoadMore();
		sortListView.setRefreshTime(getTime());
	}
}
