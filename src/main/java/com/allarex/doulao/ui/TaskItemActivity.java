/*
 * Lists either the user's in-progress tasks or completed tasks, chosen by the integer intent extra
 * "Code", and supports pull-to-refresh. Both loaders GET with the user's myAuraId and turn each
 * JSON element into a map of string values. The maps are appended to the shared List that the
 * adapter reads, and the adapter is then notified. After a response or an error, each loader calls
 * onLoad to stop the list's refresh indicators and stamp the refresh time. onRefresh clears List
 * and reloads the same kind of list that Code selected at start.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.TaskItemAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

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

public class TaskItemActivity extends BaseActivity implements MXListView.IXListViewListener {
	private TaskItemAdapter TaskItemAdapter;
	private MXListView ListView;
	private ImageLoaders ImageLoaders;
	/**
	 * Code is read from the intent with a default of 0. Only 0 selects in-progress tasks, and any
	 * other value selects completed tasks.
	 */
	private int Code = 0;//0任务列表 1完成列表
	private List<Map<String, String>> List = new ArrayList<>();

	@Override
	public void onRefresh() {
		// Clearing before the request keeps the new results from being appended after old rows.
		// The notify call lets the empty list draw at once.
		List.clear();
		TaskItemAdapter.notifyDataSetChanged();
		if(Code==0){
			getInTaskList();
		}else{
			completedTaskList();
		}
		
	}

	@Override
	public void onLoadMore() {
	}
	//抽取时间
	private String getTime() {
		// The refresh label shows month-day and 24-hour hour:minute, using the CHINA locale.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	//停止刷新
	private void onLoad() {
		// Both indicators are stopped whichever one was active, so one method serves every
		// completion path.
		ListView.stopRefresh();
		ListView.stopLoadMore();
		ListView.setRefreshTime(getTime());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.taskitem_activity);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		getLoginUser();
		ImageLoaders = new ImageLoaders(this);
		Code = getIntent().getIntExtra("Code", 0);
		TaskItemAdapter = new TaskItemAdapter(this, Code, List,ImageLoaders);
	}

	@Override
	protected void initUi() {
		ListView = (MXListView) findViewById(R.id.ListView);
		// Pull refresh is on and pull load is off, while auto-load is enabled. The listener routes
		// pulls to onRefresh above.
		ListView.setPullRefreshEnable(true);
		ListView.setPullLoadEnable(false);
		ListView.setAutoLoadEnable(true);
		ListView.setXListViewListener(this);
		ListView.setRefreshTime(getTime());
		ListView.setAdapter(TaskItemAdapter);
		// This is the same Code-based choice as in onRefresh, so the first load and later
		// refreshes hit the same endpoint.
		if(Code==0){
			getInTaskList();
		}else{
			completedTaskList();
		}
	}

	@Override
	protected void initListener() {
	}

	/**
	 * 获取数据
	 */
	public void getInTaskList() {
		NetLink netLink = new NetLink(this, Request.Method.GET,
				"/AuraMesh_New/TastFlow/getInTaskList") {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;
			}

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(((String) response));
						// When the status is not 0, nothing is appended, yet onLoad below still
						// runs.
						if (jsonObject.getInt("status") == 0) {
							JSONArray taskArray = jsonObject.getJSONArray("taskList");
							for (int i = 0; i < taskArray.length(); i++) {
								JSONObject itemObject = taskArray.getJSONObject(i);
								Map<String, String> map = new HashMap<>();
								map.put("img", itemObject.getString("img"));
								map.put("message", itemObject.getString("message"));
								// Integers are stored as strings because the map holds only
								// strings, so a rewardNum of 5 becomes "5".
								map.put("rewardNum", itemObject.getInt("rewardNum")+"");
								map.put("rewardName", itemObject.getString("rewardName"));
								map.put("rewardType", itemObject.getInt("rewardType")+"");
								map.put("name", itemObject.getString("name"));
								List.add(map);
							}
							TaskItemAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 加载数据异常
				else {
					showDiao("网络异常，请检查网络！");
				}
				// This runs after success, after a null response and after a caught JSONException,
				// so the refresh spinner always stops.
				onLoad();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败
				showDiao("网络异常，请检查网络！");
				// The error path also calls onLoad, so a failed request does not leave the list
				// stuck refreshing.
				onLoad();
			}

		};
		netLink.execute();
	}
	
	/**
	 * 获取完成数据
	 */
	public void completedTaskList() {
		NetLink netLink = new NetLink(this, Request.Method.GET,
				"/AuraMesh_New/TastFlow/completedTaskList") {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;
			}

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								((String) response));
						if (jsonObject.getInt("status") == 0) {
							// The completed endpoint returns its array under "endTaskList" instead
							// of "taskList". The per-element fields are parsed the same way.
							JSONArray taskArray = jsonObject
									.getJSONArray("endTaskList");
							for (int i = 0; i < taskArray.length(); i++) {
								JSONObject itemObject = taskArray
										.getJSONObject(i);
								Map<String, String> map = new HashMap<>();
								map.put("img", itemObject.getString("img"));
								map.put("message",
										itemObject.getString("message"));
								map.put("rewardNum", itemObject
										.getInt("rewardNum") + "");
								map.put("rewardName",
										itemObject.getString("rewardName"));
								map.put("rewardType", itemObject
										.getInt("rewardType") + "");
								map.put("name",
										itemObject.getString("name"));
								List.add(map);
							}
							TaskItemAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 加载数据异常
				else {
					showDiao("网络异常，请检查网络！");
				}
				// As in getInTaskList, this runs on every non-error path, including a status other
				// than 0.
				onLoad();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败
				showDiao("网络异常，请检查网络！");
				onLoad();
			}

		};
		netLink.execute();
	}
}
