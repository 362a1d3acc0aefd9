/*
 * Lists system messages, one row per MyECMessage, showing a relative time plus a title and body
 * parsed from each message's JSON content. getView inflates a fresh row on every call, fills it,
 * and attaches a click handler that picks a target screen from the message type and passes the
 * message's bizKey to it. The list reference given to the constructor or to setSmsgList is read
 * directly, so changes show only after the adapter is notified.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.MyECMessage;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgAdapter extends BaseAdapter {
	private ArrayList<MyECMessage>  smsgList = new ArrayList<MyECMessage>();
	private Context mContext;
	
	public SystemMsgAdapter(ArrayList<MyECMessage> smsgList,
			Context mContext) {
		super();
		this.smsgList = smsgList;
		this.mContext = mContext;
	}


	public ArrayList<MyECMessage> getSmsgList() {
		return smsgList;
	}

	/**
	 * Replaces the backing list without notifying; the ListView shows the new content only after
	 * notifyDataSetChanged.
	 */
	public void setSmsgList(ArrayList<MyECMessage> smsgList) {
		this.smsgList = smsgList;
	}

	@Override
	public int getCount() {
		return smsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return smsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they do not stay with a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyECMessage myECMessage = smsgList.get(position);
		// A new holder and a newly inflated row are made on every call, and the holder is never
		// stored as a tag, so convertView is not reused.
		ViewHolder viewHolder  =  new  ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.system_msg_layout_item, null);
		viewHolder.system_msg_item_bf = convertView.findViewById(R.id.system_msg_item_bf);
		viewHolder.system_msg_item_tz = (TextView) convertView.findViewById(R.id.system_msg_item_tz);
		viewHolder.system_msg_item_sj = (TextView) convertView.findViewById(R.id.system_msg_item_sj);
		viewHolder.system_msg_item_nr = (TextView) convertView.findViewById(R.id.system_msg_item_nr);
		// getMsgTime() is turned into text and parsed as a long, then read as epoch milliseconds;
		// 1500000000000, for example, becomes a Date that UserUtil compares with the current time.
		// Non-numeric text makes parseLong throw NumberFormatException, which the JSONException
		// handler below does not catch.
		String date = UserUtil.convertTimeToAgoStyle(mContext, new Date(), new Date( Long.parseLong(myECMessage.getMsg().getMsgTime()+"")));
		viewHolder.system_msg_item_sj.setText(date);
		
   /*msg_content {
			msgType:类型,  【10:动态消息，   13;关注消息      15:点赞消息}
			msg:内容,
			bizKey:类型自主键,
			msgName:动态内容
	}*/
		System.out.println(myECMessage.getMsg_content());
		try {
			// Each getString throws on a missing key, so fields set before that key stay filled,
			// the rest keep their layout defaults, and no click handler is attached; without
			// bizKey, for example, the body and title show but the row does not respond to clicks.
			JSONObject jsonObject = new JSONObject(myECMessage.getMsg_content());
			final  String  msgType = jsonObject.getString("msgType");
			final  String  msg = jsonObject.getString("msg");
			String  msgName = jsonObject.getString("msgName");
			viewHolder.system_msg_item_nr.setText(msg);
			viewHolder.system_msg_item_tz.setText(msgName);
			final String  bizKey = jsonObject.getString("bizKey");
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					// msgType stays text until click time; any type other than 10, 13 or 15 leaves
					// the intent with no target class.
					switch (Integer.parseInt(msgType)) {
					case 10:
						//动态
						intent.setClass(mContext, TrendsParticularsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dynamicId", bizKey);
						intent.putExtras(bundle);
						break;

					// Cases 13 and 15 are identical: both open PersonalInfoActivity, keyed by
					// bizKey.
					case 13:
						//关注
						intent.setClass(mContext, PersonalInfoActivity.class);
						intent.putExtra("MyAuraId", bizKey);
						break;
						
					case 15:
						//点赞消息
						intent.setClass(mContext, PersonalInfoActivity.class);
						intent.putExtra("MyAuraId", bizKey);
						break;
					}
					try {
						// Navigation happens only when bizKey is longer than four characters, so
						// "12345" opens a screen and "1234" does nothing. The catch discards any
						// exception startActivity throws, including one for an intent with no
						// target.
						if (bizKey.length()>4) {
							mContext.startActivity(intent);
						}
					} catch (Exception e) {}
				}
			}); 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds the row's views only for the current getView call, since it is never attached to the
	 * row as a tag.
	 */
	public class  ViewHolder{
		View system_msg_item_bf;
		TextView system_msg_item_tz;
		TextView system_msg_item_sj;
		TextView system_msg_item_nr;
		
	}
}
