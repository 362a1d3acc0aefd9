/*
 * Lists the user's collected shops, loaded once from initUi into the List shown by
 * MyCollectAdapter, and deletes them in bulk. The title's right button toggles the adapter's edit
 * state; on leaving edit mode it joins the ids of the items marked by is() into str, separated by
 * ";", and calls delete. When the server answers with res 0, delete removes the marked items from
 * List; on a network error it clears the marks instead.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.MyCollectAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Collect;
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

public class MyCollectActivity extends BaseActivity implements MXListView.IXListViewListener {

	private MXListView ListView;
	/**
	 * Shared with the adapter; each Collect carries the selection flag read by is().
	 */
	private java.util.List<Collect> List;
	private MyCollectAdapter MyCollectAdapter;
	// 待删除的店铺 id，以 ; 分隔
	private String str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mycollect_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		List = new ArrayList<Collect>();
		MyCollectAdapter = new MyCollectAdapter(this, List, new ImageLoaders(this));
	}

	@Override
	protected void initUi() {
		ListView = (MXListView) findViewById(R.id.ListView);
		ListView.setPullRefreshEnable(false);
		// Both pull gestures are off and their callbacks are empty; all shops arrive in a single
		// getDate request.
		ListView.setPullLoadEnable(false);
		ListView.setAutoLoadEnable(true);
		ListView.setXListViewListener(this);
		ListView.setRefreshTime(getTime());
		showTitleIBtnLeft();
		setTitleCenterTxt("我的收藏");
		String[] s = { "编辑" };
		List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
		OnClickListener.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				// The first tap only relabels the button to 完成; the second tap gathers the marked
				// ids. For example, marked shops "a" and "c" give str "a;c;".
				if (!MyCollectAdapter.getIs()) {
					textView.setText("完成");
				} else {
					textView.setText("编辑");
					// Reset on each pass so that ids from an earlier selection are not sent again.
					str = "";
					for (int i = 0; i < List.size(); i++) {
						if (List.get(i).is()) {
							str = str + List.get(i).getShopId() + ";";
						}
					}
					// With nothing marked, no delete request is sent.
					if (!str.equals("")) {
						delete();
					}
				}
				// Edit mode toggles right away; the delete result arrives later, in delete's
				// callback.
				MyCollectAdapter.setIs(!MyCollectAdapter.getIs());
				MyCollectAdapter.notifyDataSetChanged();
			}
		});
		addTitleTxtRights(s, R.color.white, OnClickListener);
		ListView.setAdapter(MyCollectAdapter);
		getDate();
	}

	@Override
	protected void initListener() {
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date();
		String time = format.format(curDate);
		return time;
	}

	private void onLoad() {
		ListView.stopRefresh();
		ListView.stopLoadMore();
		ListView.setRefreshTime(getTime());
	}

	public void getDate() {
		NetLink link = new NetLink(this, 0, "/AuraMesh_New/Shop/shopItem") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						// Only res 0 fills the list; any other value leaves it unchanged, with no
						// message.
						if (jsonObject.getInt("res") == 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("shops");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject shop = jsonArray.getJSONObject(i);
								Collect collect = new Collect();
								// dis and address are optional: if either is missing, address
								// becomes "", and if dis is missing, address is never read.
								try {
									collect.setDis(shop.getInt("dis"));
									collect.setAddress(shop.getString("address"));
								} catch (Exception e) {
									collect.setAddress("");
								}
								// These fields are required; a missing one throws JSONException,
								// which ends the loop and is caught below, keeping the shops added
								// so far.
								collect.setLogoUrl(shop.getString("LogoUrl"));
								collect.setScore(shop.getString("score"));
								collect.setShopId(shop.getString("shopId"));
								collect.setShopName(shop.getString("shopName"));
								collect.setShopType(shop.getInt("shopType"));
								List.add(collect);
							}
							MyCollectAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyCollectAdapter.notifyDataSetChanged();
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
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("ll", Location()[1]);
				return map;
			}
		};
		link.execute();
	}

	public void delete() {
		NetLink link = new NetLink(this, 0, "/AuraMesh_New/shop/removeShop") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						if (jsonObject.getInt("res") == 0) {
							// Walks backward so that removing an item does not shift the indices
							// still to be visited.
							for (int i = List.size() - 1; i >= 0; i--) {
								if (List.get(i).is()) {
									List.remove(i);
								}
							}
						} 
						MyCollectAdapter.notifyDataSetChanged();
						// The server's message is shown whatever res was.
						showDiao(jsonObject.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					showDiao("网络异常，请检查网络！");
				}
				MyCollectAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showDiao("网络异常，请检查网络！");
				// Clears every mark after a failure, so the list returns to an unselected state.
				for (int i = 0; i < List.size(); i++) {
					if (List.get(i).is()) {
						List.get(i).setIs(false);
					}
				}
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				// str is read when the request builds its params, after the title click has just
				// filled it.
				map.put("shopId", str);
				return map;
			}
		};
		link.execute();
	}
}
