/*
 * Lists task rewards from plain string maps, with one colour scheme chosen for the whole list by
 * the code passed to the constructor. Each row shows an image, title, message and reward value,
 * read from the map keys img, name, message, rewardNum and rewardName. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class TaskItemAdapter extends BaseAdapter{
	/**
	 * Selects the row theme: 0 gives the blue background, icon and value colour, and 1 gives the
	 * green ones. Any other value applies no theme, leaving the layout's own backgrounds and text
	 * colour.
	 */
	private int  code = 0;
	private Context mContext;
	private List<Map<String,String>> list;
	private ImageLoaders imageLoaders;
	/**
	 * The ImageLoaders instance comes from the caller instead of being created here, so one loader
	 * can serve several adapters.
	 */
	public TaskItemAdapter(Context context,int code,List<Map<String,String>> list,ImageLoaders imageLoaders ){
		super();
		this.mContext=context;
		this.code=code;
		this.list=list;
		this.imageLoaders=imageLoaders;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	 public class ViewHolder {
		  CircleImageView  head;
		  TextView title;
		  TextView content;
		  ImageView image_logo;
		  RelativeLayout  Relative;
		  TextView value;
	  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		 // The view lookups run only when a row is first inflated; recycled rows get their holder
		 // back from the tag.
		 if(convertView == null){
			 viewHolder = new ViewHolder();
			 convertView = LayoutInflater.from(mContext).inflate(R.layout.taskitem_listitem, null);
			 viewHolder.head=(CircleImageView)convertView.findViewById(R.id.head);
			 viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			 viewHolder.content=(TextView)convertView.findViewById(R.id.content);
			 viewHolder.image_logo=(ImageView)convertView.findViewById(R.id.image_logo);
			 viewHolder.Relative=(RelativeLayout)convertView.findViewById(R.id.Relative);
			 viewHolder.value=(TextView)convertView.findViewById(R.id.value);
			 convertView.setTag(viewHolder);
		 }else {
			 viewHolder = (ViewHolder) convertView.getTag();
		}
		 
		 // code is fixed at construction, so every row gets the same theme, and reapplying it on
		 // each bind overwrites whatever a recycled row showed before.
		 switch (code) {
		case 0:
			viewHolder.Relative.setBackgroundResource(R.mipmap.taskj_bg);
			viewHolder.image_logo.setBackgroundResource(R.mipmap.taskj_paly);
			viewHolder.value.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
			break;
		case 1:
			viewHolder.Relative.setBackgroundResource(R.mipmap.taskw_bg);
			viewHolder.image_logo.setBackgroundResource(R.mipmap.taskw_paly);
			viewHolder.value.setTextColor(mContext.getResources().getColor(R.color.value_green));
			break;

		default:
			break;
		}
		 
		 imageLoaders.dispaly(list.get(position).get("img") , viewHolder.head);
		 viewHolder.title.setText(list.get(position).get("name"));
		 viewHolder.content.setText(list.get(position).get("message"));
		 // Number and name are joined with a space, so rewardNum "50" and rewardName "points" give
		 // "50 points"; a missing key contributes the text null.
		 viewHolder.value.setText(list.get(position).get("rewardNum")+" "+list.get(position).get("rewardName"));
		return convertView;
	}

}
