/*
 * Shows a grid of tasks fetched from the server for the logged-in user, plus a title action that
 * opens MyTaskActivity. initData stores this instance in a static field, loads the login user and
 * creates the adapter over the list field. initUi binds that adapter to the grid and calls
 * getData. getData POSTs the user's myAuraId, appends one Task per element of taskList to the same
 * list, and then notifies the adapter. Rows appear only through that notify call, because the
 * adapter reads the list it was given.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.TaskCentreAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Task;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCentreActivity extends BaseActivity {
	private TaskCentreAdapter TaskCentreAdapter;
	private GridView GridView;
	private List<Task> list=new ArrayList<>();
	
	/**
	 * This static handle to the most recently initialised instance is assigned in initData.
	 */
	public static TaskCentreActivity TaskCentreActivity_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.taskcentre_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		TaskCentreActivity_2 = this;
		getLoginUser();
		// getLoginUser fills loginUser, which is read both here for the adapter and later for the
		// request parameter.
		TaskCentreAdapter = new TaskCentreAdapter(this,list,loginUser.getMyAuraId());
	}

	@Override
	protected void initUi() {
		GridView = (GridView) findViewById(R.id.GridView);
		showTitleIBtnLeft();
		setTitleCenterTxt("任务中心");
		String[] titles = { "我的任务" };
		List<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();
		onClickListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskCentreActivity.this, MyTaskActivity.class);
				startActivity(intent);
				// This finishes an earlier MyTaskActivity through its static handle after the new
				// one is started. If that handle was never set, the call throws and the empty
				// catch ignores it.
				try {
					MyTaskActivity.MyTaskActivity_2.finish();
				} catch (Exception e) {
				}
				}
		});

		addTitleTxtRights(titles, R.color.white, onClickListeners);
		
		GridView.setAdapter(TaskCentreAdapter);
		getData();
	}

	@Override
	protected void initListener() {
		// Tapping a grid cell is currently handled with an empty body, so taps have no effect.
		GridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}});
	}

	/**
	 * 
	 * 获取数据
	 */
	private void getData(){
		NetLink netLink = new NetLink(mContext,Request.Method.POST,"/AuraMesh_New/TastFlow/taskTable") {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				return map;
			}
			@Override
			public void onResponse(Object response) {
				// Only a non-null response whose "status" is 0 fills the list. Any other status is
				// ignored without a message, and a null response shows the network toast.
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(((String) response));
						// Each getString or getInt throws JSONException if the key is absent, and
						// the catch below only prints it. For example, if the third element lacks
						// "name", the first two Tasks are already in the list, but
						// notifyDataSetChanged is skipped.
						if(jsonObject.getInt("status")==0){
							JSONArray taskArray = jsonObject.getJSONArray("taskList");
							for(int i=0;i<taskArray.length();i++){
								JSONObject itemObject = taskArray.getJSONObject(i);
								Task task = new Task();
								task.setImg(itemObject.getString("img"));
								task.setFinishType(itemObject.getInt("finishType"));
								task.setMessage(itemObject.getString("message"));
								task.setTaskCount(itemObject.getInt("taskCount"));
								task.setRepeat(itemObject.getInt("repeat"));
								task.setRewardName(itemObject.getString("rewardName"));
								task.setFinishType(itemObject.getInt("finishType"));
								task.setName(itemObject.getString("name"));
								task.setRewardType(itemObject.getInt("rewardType"));
								task.setRewardNum(itemObject.getInt("rewardNum"));
								task.setTaskNum(itemObject.getInt("taskNum"));
								// Nothing in this class clears list, so every getData call adds to
								// what is already there.
								list.add(task);
							}
							TaskCentreAdapter.notifyDataSetChanged();
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 加载数据异常
				else {
					// The duration argument 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(mContext, "网络异常，请检查网络！",0).show();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败
				Toast.makeText(mContext, "网络异常，请检查网络！",0).show();
				}

		};
		netLink.execute();
	}
}
