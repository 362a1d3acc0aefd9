package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.Listener.ChatReceiveListener;
import com.allarex.doulao.R;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.GroupData;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.SystemMsgAcivity;
import com.allarex.doulao.utils.EmotionUtil;
import com.allarex.doulao.utils.MyImageGetter;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are maps from SignDao keyed by "chatting_id", "user_nickname", "msg_count", "msg_time",
 * "user_gender", "count" and others; system chats, ids containing "gg" and other chats each get
 * their own look and target.
 */
public class MyMessageAdapter extends BaseAdapter {
	SignDao signDao;
	private Context context;
	private LayoutInflater mInflater = null;
	private ArrayList<Map<String, String>> arrayList;
	/** 自定义的图片获取类 */
	private MyImageGetter myImageGetter;
	private ImageLoaders imgLoader = null;
	private String userID = "";
	private String c_id = "";

	public MyMessageAdapter(Context _context, String _userId) {
		this.context = _context;
		this.userID = _userId;
		this.mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		signDao = new SignDao(context);
		// The DAO stays open for the adapter's lifetime, because the delete popup queries it again
		// after removing a chat.
		signDao.open();
		arrayList = signDao.getMsgList(getUserID());
		imgLoader = new ImageLoaders(_context);
		myImageGetter = new MyImageGetter(_context);
	}

	public MyMessageAdapter(Context _context,
			ArrayList<Map<String, String>> arrayList, String _userId) {
		this.context = _context;
		this.arrayList = arrayList;
		this.userID = _userId;
		this.mInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		signDao = new SignDao(context);
		signDao.open();
		// The result is discarded; this constructor shows the list it was given until a delete
		// reloads it from the DAO.
		signDao.getMsgList(getUserID());
		imgLoader = new ImageLoaders(_context);
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public ArrayList<Map<String, String>> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Map<String, String>> arrayList) {
		this.arrayList = arrayList;
	}

	/**
	 * Set false by a long press so the click that follows it does not open the chat; that click
	 * only sets it back to true.
	 */
	private boolean isLongClick = true;

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		// A fresh row is always inflated, so the views set to GONE below do not carry over to
		// other rows.
		convertView = mInflater.inflate(R.layout.my_msg_layout_item, parent,
				false);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.my_msg_item_img = (CircleImageView) convertView
				.findViewById(R.id.my_msg_item_img);
		viewHolder.my_msg_item_name = (TextView) convertView
				.findViewById(R.id.my_msg_item_name);
		viewHolder.my_msg_item_gender = (ImageView) convertView
				.findViewById(R.id.my_msg_item_gender);
		viewHolder.my_msg_item_time = (TextView) convertView
				.findViewById(R.id.my_msg_item_time);
		viewHolder.my_msg_item_sign = (TextView) convertView
				.findViewById(R.id.my_msg_item_sign);
		viewHolder.my_msg_item_xiaoxi = (TextView) convertView
				.findViewById(R.id.my_msg_item_xiaoxi);
		viewHolder.my_msg_item_xiaoxis = (TextView) convertView
				.findViewById(R.id.my_msg_item_xiaoxis);

		if (ChatReceiveListener.server_chatting_id.contains(arrayList.get(index)
				.get("chatting_id"))) {
			viewHolder.my_msg_item_name.setText("系统消息");
		} else
			viewHolder.my_msg_item_name.setText((CharSequence) (arrayList
					.get(position).get("user_nickname")));

		// 设置表情文字
		viewHolder.my_msg_item_sign.setText(Html.fromHtml(
				EmotionUtil.getEmotionalHTML(arrayList.get(position).get(
						"msg_count")), myImageGetter, null));

		// For system chats msg_count is JSON and its "msg" field replaces the emotion text set
		// above; if parsing fails the emotion text stays.
		if (ChatReceiveListener.server_chatting_id.contains(arrayList
				.get(position).get("chatting_id"))) {
			viewHolder.my_msg_item_img.setImageResource(R.mipmap.new_logo);

			String msgContent = arrayList.get(position).get("msg_count");

			try {
				JSONObject msgJson = new JSONObject(msgContent);

				viewHolder.my_msg_item_sign.setText(msgJson.getString("msg"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			imgLoader.dispalyAvatar(arrayList.get(index).get("user_avatar"),
					viewHolder.my_msg_item_img);

		// Group ids contain "gg"; this runs after the avatar load and sets the group icon.
		if (arrayList.get(index).get("chatting_id").contains("gg")) {
			viewHolder.my_msg_item_img.setImageResource(R.mipmap.ic_group_image);
		}

		// msg_time must be epoch milliseconds as a decimal string, or parseLong throws.
		viewHolder.my_msg_item_time.setText(UserUtil
				.convertTimeToAgoStyle(context, new Date(), new Date(Long
						.parseLong(arrayList.get(index).get("msg_time")))));

		// A null gender throws on equals; values other than "1" and "2" hide the icon.
		String user_gender = (String) arrayList.get(index).get("user_gender");

		if (user_gender.equals("1"))
			viewHolder.my_msg_item_gender
					.setImageResource(R.mipmap.find_fjly_boy_icon);
		else if (user_gender.equals("2"))
			viewHolder.my_msg_item_gender
					.setImageResource(R.mipmap.find_fjly_girl_icon);
		else
			viewHolder.my_msg_item_gender.setVisibility(View.GONE);

		// Badge rule: 1 shows xiaoxi alone, 0 or less hides both, 2 to 99 shows the number, 100
		// and up shows "99+".
		int red_count = Integer
				.parseInt((String) arrayList.get(index).get("count"));

		if (red_count == 1) {
			viewHolder.my_msg_item_xiaoxi.setVisibility(View.VISIBLE);
			viewHolder.my_msg_item_xiaoxis.setVisibility(View.GONE);
		} else if (red_count < 1) {
			viewHolder.my_msg_item_xiaoxi.setVisibility(View.GONE);
			viewHolder.my_msg_item_xiaoxis.setVisibility(View.GONE);
		} else if (red_count > 1 && red_count < 100) {
			viewHolder.my_msg_item_xiaoxi.setVisibility(View.GONE);
			viewHolder.my_msg_item_xiaoxis.setVisibility(View.VISIBLE);
			viewHolder.my_msg_item_xiaoxis.setText(red_count + "");
		} else {
			viewHolder.my_msg_item_xiaoxi.setVisibility(View.GONE);
			viewHolder.my_msg_item_xiaoxis.setVisibility(View.VISIBLE);
			viewHolder.my_msg_item_xiaoxis.setText("99+");
		}

		System.out.println("arrayList.get(index):"
				+ arrayList.get(index).get("chatting_id"));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLongClick) {
					if (ChatReceiveListener.server_chatting_id
							.contains(arrayList.get(index).get("chatting_id"))) {
						Intent intent = new Intent();
						intent.setClass(context, SystemMsgAcivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("chatting_id", arrayList.get(index)
								.get("chatting_id"));
						intent.putExtras(mBundle);
						context.startActivity(intent);
					} else if (arrayList.get(index).get("chatting_id")
							.contains("gg")) {
						Intent intent = new Intent();
						intent.putExtra(GroupChatActivity.GROUP_ID,
								arrayList.get(index).get("chatting_id"));
						intent.putExtra(GroupChatActivity.GROUP_NAME, arrayList.get(index).get(
								"user_nickname"));
						intent.setClass(context, GroupChatActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, ChattingActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("chatting_id", arrayList.get(index)
								.get("chatting_id"));
						mBundle.putString("uId", arrayList.get(index).get(
								"user_id"));
						mBundle.putString("uName", arrayList.get(index).get(
								"user_nickname"));
						mBundle.putString("uImg", arrayList.get(index).get(
								"user_avatar"));
						mBundle.putString("uGander", arrayList.get(index).get(
								"user_gender"));
						intent.putExtras(mBundle);
						context.startActivity(intent);
					}
				} else {
					isLongClick = true;
				}

			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				System.out.println("长按.........");
				isLongClick = false;
				showPopupWindow(
						v,
						arrayList.get(index).get("chatting_id"));
				// Returning false lets the click listener fire too; isLongClick is what stops that
				// click from opening the chat.
				return false;
			}
		});

		viewHolder.my_msg_item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// System chats do nothing on an avatar tap; groups open GroupData, others open the
				// profile by user_id.
				if (!ChatReceiveListener.server_chatting_id.contains(arrayList
						.get(index).get("chatting_id"))) {

					if (arrayList.get(index).get("chatting_id")
							.contains("gg")) {
						Intent intent = new Intent();
						intent.setClass(context, GroupData.class);
						intent.putExtra("group_id", arrayList.get(index).get(
								"chatting_id"));
						context.startActivity(intent);
					} else {
						Intent personalIntent = new Intent(context,
								PersonalInfoActivity.class);
						personalIntent.putExtra("MyAuraId", arrayList
								.get(index).get("user_id"));
						context.startActivity(personalIntent);
					}
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView my_msg_item_img;
		TextView my_msg_item_name;
		ImageView my_msg_item_gender;
		TextView my_msg_item_time;
		TextView my_msg_item_sign;
		TextView my_msg_item_xiaoxi;
		TextView my_msg_item_xiaoxis;
	}

	private void showPopupWindow(View view, final String cid) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.msg_pop_w_layout, null);
		TextView msg_pop_w_dle = (TextView) contentView
				.findViewById(R.id.msg_pop_w_dle);

		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置按钮的点击事件
		msg_pop_w_dle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("button is pressed");

				// After deleting the chat, the list is reloaded from the DAO so the row disappears
				// on the next redraw.
				signDao.deleteMsgOfId(cid);
				popupWindow.dismiss();
				arrayList = signDao.getMsgList(getUserID());
				setArrayList(arrayList);
				notifyDataSetChanged();
			}
		});

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i("mengdd", "onTouch : ");

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.mipmap.selectmenu_bg_downward));

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// x is never used; contentView has not been measured yet, so its width is 0 here.
		int x = location[0] - contentView.getWidth() / 2;

		// 弹框显示在条目水平中点、条目顶部的高度
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
				+ view.getWidth() / 2, location[1]);

	}

}
