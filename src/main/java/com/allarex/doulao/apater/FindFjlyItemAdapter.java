/*
 * Backs a list of nearby users held as a JSON array of objects. Each entry becomes a row with an
 * avatar, level and VIP badges, name, gender icon, distance, last-active time and signature.
 * getView reads fields from the array by position on every call, and the two click handlers read
 * the same array again when tapped, so replacing it through setFjlyArray changes what a later tap
 * opens. Each field is filled in its own try block, so a missing or malformed field leaves only
 * that view unchanged. Tapping the avatar opens the profile screen; tapping the row opens the
 * profile for the logged-in user's own entry and a chat for anyone else.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FindFjlyItemAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater = null;
	/**
	 * Holds the rows; it stays null with the one-argument constructor until setFjlyArray is
	 * called.
	 */
	private JSONArray fjlyArray;
	private ImageLoaders imgLoader;

	public FindFjlyItemAdapter(Context mcontext) {
		mContext = mcontext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoaders(mcontext);
	}

	public FindFjlyItemAdapter(Context mcontext, JSONArray fjlyArray) {
		this.fjlyArray = fjlyArray;
		mContext = mcontext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoaders(mcontext);
	}

	public JSONArray getFjlyArray() {
		return fjlyArray;
	}

	public void setFjlyArray(JSONArray fjlyArray) {
		this.fjlyArray = fjlyArray;
	}

	@Override
	public int getCount() {
		// This needs the array to be set, so the one-argument constructor must be followed by
		// setFjlyArray before the list is shown.
		return fjlyArray.length();
	}

	@Override
	public Object getItem(int position) {
		Object jb = null;
		try {
			// Returns the raw element, which may be any JSON value; a bad position is logged and
			// null is returned.
			jb = fjlyArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so a view hidden for
		// one position never carries over to another.
		convertView = mInflater.inflate(R.layout.find_fjly_item_layout, parent,
				false);
		ViewHolder vViewHolder = new ViewHolder();
		vViewHolder.find_fjly_item_img = (CircleImageView) convertView
				.findViewById(R.id.find_fjly_item_img);
		vViewHolder.find_fjly_item_vl = (ImageView) convertView
				.findViewById(R.id.find_fjly_item_vl);
		vViewHolder.find_fjly_item_tqk = (ImageView) convertView
				.findViewById(R.id.find_fjly_item_tqk);
		vViewHolder.find_fjly_item_name = (TextView) convertView
				.findViewById(R.id.find_fjly_item_name);
		vViewHolder.find_fjly_item_gender = (ImageView) convertView
				.findViewById(R.id.find_fjly_item_gender);
		vViewHolder.find_fjly_item_distance = (TextView) convertView
				.findViewById(R.id.find_fjly_item_distance);
		vViewHolder.find_fjly_item_sign = (TextView) convertView
				.findViewById(R.id.find_fjly_item_sign);
		vViewHolder.find_fjly_item_time = (TextView) convertView
				.findViewById(R.id.find_fjly_item_time);
		// index is already final; this copy is only what the avatar listener captures.
		final int index2 = index;
		vViewHolder.find_fjly_item_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到指定的id的用户中心
				Intent ininent = new Intent(mContext, PersonalInfoActivity.class);
				try {
					// The id is looked up when the tap happens, not when the row is built, so it
					// reflects whatever array the adapter holds at that moment.
					ininent.putExtra("MyAuraId", fjlyArray.getJSONObject(index2).getString("id"));
					mContext.startActivity(ininent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		try {
			// A drLevel of -1 hides the badge; any other value is mapped to an icon, and if
			// UserUtil.getDricon returns -1 the badge keeps its inflated state. A non-numeric
			// value is dropped silently by the generic catch below.
			int currDr = Integer.parseInt(fjlyArray.getJSONObject(index).getString("drLevel"));
			if(currDr != -1){
				int dricon = UserUtil.getDricon(currDr);
				if(dricon != -1){
					vViewHolder.find_fjly_item_tqk.setImageResource(dricon);
					vViewHolder.find_fjly_item_tqk.setVisibility(ImageView.VISIBLE);
				}
			}else{
				vViewHolder.find_fjly_item_tqk.setVisibility(ImageView.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {

		}
		
		try {
			String vipLeave = fjlyArray.getJSONObject(index).getString("vipLeave");
			if(TextUtils.isEmpty(vipLeave)){
				vViewHolder.find_fjly_item_vl.setVisibility(ImageView.GONE);
			}else{
				// The letters V and v are stripped before parsing, so "V3" becomes 3 and selects
				// UserUtil.vip_icon[3]; an unparsable value, or one past the end of that array, is
				// swallowed by the generic catch.
				vipLeave = vipLeave.replaceAll("V", "").replace("v","");
				int parseInt = Integer.parseInt(vipLeave);
				vViewHolder.find_fjly_item_vl.setImageResource(UserUtil.vip_icon[parseInt]);
				vViewHolder.find_fjly_item_vl.setVisibility(ImageView.VISIBLE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch(Exception ex){
			
		}
		
		try {
			String gender = fjlyArray.getJSONObject(index).getString("gender");
			// Gender "1" and "2" pick the two icons; any other value hides the icon.
			if(gender.equals("1")){
				vViewHolder.find_fjly_item_gender.setImageResource(R.mipmap.find_fjly_boy_icon);
			}else if(gender.equals("2")){
				vViewHolder.find_fjly_item_gender.setImageResource(R.mipmap.find_fjly_girl_icon);
			}else{
				vViewHolder.find_fjly_item_gender.setVisibility(ImageView.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			vViewHolder.find_fjly_item_name.setText(fjlyArray.getJSONObject(index).getString("screenName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// The distance is truncated toward zero, so "1234.7" is passed on as 1234. The value
			// must parse as a float, or the distance text is left unset.
			String dis = fjlyArray.getJSONObject(index).getString("dis");
			vViewHolder.find_fjly_item_distance.setText(UserUtil.getFormatDistance(mContext, (int)Float.parseFloat(dis)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			String lastActiveTime = fjlyArray.getJSONObject(index).getString("lastActiveTime");
			// The value is read as epoch milliseconds and shown relative to the current time.
			long longMin = Long.parseLong(lastActiveTime);
			vViewHolder.find_fjly_item_time.setText(UserUtil.convertTimeToAgoStyle(mContext, new Date(), new Date(longMin)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			String sigunature = fjlyArray.getJSONObject(index).getString("sigunature");
			// A blank value, or the literal text null, falls back to a fixed placeholder message.
			if(sigunature != null && sigunature.trim().length() > 0 && !sigunature.trim().equals("null")){
				vViewHolder.find_fjly_item_sign.setText(sigunature);
			}else{
				vViewHolder.find_fjly_item_sign.setText("这家伙很懒,懒得连签名都木有写!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		try {
			String img = fjlyArray.getJSONObject(index).getString("img");
			imgLoader.dispalyAvatar(img,vViewHolder.find_fjly_item_img);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String auraId = "";
				try {
					// The cast requires the adapter's context to be a BaseActivity with a
					// logged-in user; only the row's id is trimmed before the comparison.
					if(fjlyArray.getJSONObject(index).getString("id").trim().equals(((BaseActivity)mContext).loginUser.getMyAuraId())){
							//这里触发点击事件,跳转到个人中心
						Intent ininent = new Intent(mContext, PersonalInfoActivity.class);
						try {
							ininent.putExtra("MyAuraId", fjlyArray.getJSONObject(index).getString("id"));
							mContext.startActivity(ininent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Chat extras are filled in order; if a field is missing, the keys before it are
				// still sent and the chat opens anyway.
				Intent intent = new Intent();
				intent.setClass(mContext, ChattingActivity.class);
				Bundle bundle = new Bundle();
				try {
					auraId = fjlyArray.getJSONObject(index).getString("id");
					bundle.putString("uId", auraId);
					bundle.putString("uName",fjlyArray.getJSONObject(index).getString("screenName"));
					bundle.putString("uImg",fjlyArray.getJSONObject(index).getString("img"));
					bundle.putString("uGander",fjlyArray.getJSONObject(index).getString("gender"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView find_fjly_item_img;
		ImageView find_fjly_item_vl;
		ImageView find_fjly_item_tqk;
		TextView find_fjly_item_name;
		ImageView find_fjly_item_gender;
		TextView find_fjly_item_distance;
		TextView find_fjly_item_sign;
		TextView find_fjly_item_time;
	}
}
