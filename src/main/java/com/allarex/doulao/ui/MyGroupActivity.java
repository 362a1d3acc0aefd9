/*
 * Shows the groups the logged-in user belongs to and opens a group chat when one is tapped. Each
 * onResume calls getDatas, which posts the user's id to the group endpoint. When the reply's
 * result is "1", getDatas replaces my_group_datas and hands the same array to the adapter. The
 * click listener reads my_group_datas directly, so the field and the adapter's data must stay in
 * step.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.MyGroupApater;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity implements MXListView.IXListViewListener {
	
	private MXListView my_group_layout_list;
	/**
	 * Starts empty so the adapter has a non-null array before the first reply arrives; getDatas
	 * swaps in a new array rather than filling this one.
	 */
	private JSONArray my_group_datas = new JSONArray();
	private MyGroupApater myGroupApater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_group_layout);
		super.onCreate(savedInstanceState);
		getLoginUser();
		my_group_layout_list = (MXListView)findViewById(R.id.my_group_layout_list);
		myGroupApater = new MyGroupApater(this, my_group_datas);
		my_group_layout_list.setAdapter(myGroupApater);
		// Pull-to-load and pull-to-refresh are both off, so onResume is what reloads the list.
		my_group_layout_list.setPullLoadEnable(false);
		my_group_layout_list.setPullRefreshEnable(false);
		my_group_layout_list.setXListViewListener(this);
		
		my_group_layout_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =  new Intent();
				try {
					// position is offset by one for the list header
					intent.putExtra(GroupChatActivity.GROUP_ID, my_group_datas.getJSONObject(position - 1).getString("id"));
					intent.putExtra(GroupChatActivity.GROUP_NAME, my_group_datas.getJSONObject(position - 1).getString("groupName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(MyGroupActivity.this, GroupChatActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		showTitleImgRights(new int[]{R.mipmap.ic_home_publish});
		setTitleCenterTxt("我的群组");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so groups changed from other screens show up
		// when the user comes back.
		getDatas();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		getDatas();
	}
	
	@Override
	public void onClickRightIBtn(int ibtnIndex, View v) {
		super.onClickRightIBtn(ibtnIndex, v);
		Intent crIntent = new Intent(this,GroupData.class);
		// Opens the member picker in choose mode with no users preselected and an empty member
		// list.
		crIntent.putExtra(CommunicationRecordActivity.IF_CHOOSE, true);
		crIntent.putExtra(CommunicationRecordActivity.CHOOSE_USERS, "");
		ArrayList<GeoupBean.MembersEntity> membersEntities = new ArrayList<GeoupBean.MembersEntity>();
		GeoupBean.MembersEntity members =new GeoupBean.MembersEntity();
		crIntent.putExtra(CommunicationRecordActivity.MEMBERSENTITIES, membersEntities);
		startActivity(crIntent);
	}
	
	public void getDatas(){
		
		VolleyRequest vr = new VolleyRequest(this, 0, "/groupchat/groupAboutMe") {
			
			@Override
			public void onResponse(Object response) {
				if(response!=null) {
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						// Only a result of "1" (after trimming spaces) updates the list; any other
						// result leaves the old rows in place.
						if(jsonObject.getString("result").trim().equals("1")) {
							my_group_datas = (JSONArray)jsonObject.getJSONArray("data");
							// Reassigning the field does not reach the adapter, so the new array
							// is passed to it before redrawing.
							myGroupApater.setMy_group_datas(my_group_datas);
							myGroupApater.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
			@Override
			public Map<String, String> setParams() {
				HashMap<String, String> maps = new HashMap<String, String>(); 
				// loginUser is filled by getLoginUser in onCreate, before onResume triggers this
				// request.
				maps.put("userId", loginUser.getMyAuraId());
				return maps;
			}
		};
		vr.execute();
	}

}
