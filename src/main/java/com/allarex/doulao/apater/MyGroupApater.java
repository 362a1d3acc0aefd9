/*
 * Shows the user's groups from a JSONArray, each row with an avatar and the group name, and opens
 * GroupData with the group's id when the avatar is tapped. The ImageLoaders instance created in
 * the constructor loads every avatar.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.RoundAngleImageViewAll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupApater extends BaseAdapter {

	private Context mContext;
	private JSONArray my_group_datas = new JSONArray();
	private LayoutInflater mInflater = null;
	private ImageLoaders imgLoader;

	public JSONArray getMy_group_datas() {
		return my_group_datas;
	}

	public void setMy_group_datas(JSONArray my_group_datas) {
		this.my_group_datas = my_group_datas;
	}

	public MyGroupApater(Context context, JSONArray my_group_datas) {
		this.mContext = context;
		this.my_group_datas = my_group_datas;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoaders(mContext);
	}

	@Override
	public int getCount() {
		return my_group_datas.length();
	}

	@Override
	public Object getItem(int position) {
		// An index the array cannot read logs the JSONException and yields null.
		Object object = null;
		try {
			object = my_group_datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = 0;
		GroupItemHolder holder = null;
		try {

			final JSONObject jsonObject = my_group_datas.getJSONObject(position);
			System.out.println("jsonObject:" + jsonObject);

			// type is 0 here, so each call inflates a new row and holder instead of reusing the
			// incoming view.
			if (type == 0) {
				holder = new GroupItemHolder();
				view = mInflater.inflate(R.layout.my_group_layout_list_item,
						null);
				holder.my_group_list_item_avatar = (RoundAngleImageViewAll) view
						.findViewById(R.id.my_group_list_item_avatar);
				holder.my_group_list_item_text = (TextView) view
						.findViewById(R.id.my_group_list_item_text);
			} else {
				holder = (GroupItemHolder) view.getTag();
			}

			// Each element must hold string keys imgPath, groupName and id; if the element or a
			// key read here fails, the exception is printed and the method returns the view as far
			// as it got, possibly the incoming one.
			imgLoader.dispalyGroupAvatar(jsonObject.getString("imgPath"),
					holder.my_group_list_item_avatar);

			holder.my_group_list_item_text.setText(jsonObject
					.getString("groupName"));

			holder.my_group_list_item_avatar
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, GroupData.class);
							// Without an id the exception is printed and the activity still
							// starts, just with no group_id extra.
							try {
								intent.putExtra("group_id",
										jsonObject.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mContext.startActivity(intent);
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Holds the avatar and name views of one row.
	 */
	class GroupItemHolder {
		RoundAngleImageViewAll my_group_list_item_avatar;
		TextView my_group_list_item_text;
	}
}
