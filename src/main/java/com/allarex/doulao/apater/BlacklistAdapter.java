/*
 * Binds a list of string maps into blacklist rows that show an avatar, a screen name and a
 * two-line time, and keeps at most one row marked. getView inflates a row or reuses one through
 * its ViewHolder tag, fills it from the map at that position, then wires the row's checkbox. The
 * flag set by setIs shows or hides the checkbox column, while index holds the one marked position.
 * A checkbox tap toggles index and calls notifyDataSetChanged, so every visible row redraws
 * against the new value.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class BlacklistAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> list;
    private ImageLoaders imageLoaders;
    /**
     * Edit-mode flag read on each getView; changing it has no visible effect until the rows are
     * bound again.
     */
    private Boolean is = false;
    /**
     * Position of the single marked row, or -1 for none; because one int holds it, marking a row
     * unmarks the previous one.
     */
    private int index = -1;
    
	public BlacklistAdapter(Context mContext, List<Map<String, String>> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		// Each adapter builds its own ImageLoaders from the given context rather than sharing one.
		this.imageLoaders = new ImageLoaders(mContext);
	}

	
	
	public int getIndex() {
		return index;
	}



	public void setIndex(int index) {
		this.index = index;
	}



	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.blacklist_listitem, null);
			viewHolder.checkbox = (Button) convertView.findViewById(R.id.checkbox);
			viewHolder.checkbox_bg = (ImageView) convertView.findViewById(R.id.checkbox_bg);
			viewHolder.delete_bg = (ImageView) convertView.findViewById(R.id.delete_bg);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
			viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		imageLoaders.dispaly(map.get("avatar"), viewHolder.head);
		viewHolder.title.setText(map.get("screenName"));
		viewHolder.type.setText(map.get(""));
	    try{
	    	// Parses the map's "time" value as a long and splits the formatted string on '-'; a
	    	// missing or non-numeric value, or fewer than three parts, throws and is caught,
	    	// leaving whatever time text the reused row already held.
	    	String[] time = TimeUtils.getStringFormatBylong(Long.parseLong(map.get("time"))).split("-");
	    	// Parts a, b and c are shown as a on the first line and b-c on the second.
	    	viewHolder.time.setText(time[0]+"\n"+time[1]+"-"+time[2]);
	    }catch (Exception e) {
		}

		// The divider line is set to 150 pixels tall on every bind, whatever the layout declares.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.line.getLayoutParams();
		layoutParams.height = 150;
		viewHolder.line.setLayoutParams(layoutParams);
		
		if(is){
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.checkbox_bg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.checkbox_bg.setVisibility(View.GONE);
			viewHolder.delete_bg.setVisibility(View.GONE);
		}
		
		// Hidden first so a reused row never keeps a delete marker from another position; only the
		// row equal to index shows it.
		viewHolder.delete_bg.setVisibility(View.GONE);
		if(index==position){
			viewHolder.checkbox.setBackgroundResource(R.mipmap.report_on);
			viewHolder.delete_bg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkbox.setBackgroundResource(R.mipmap.report_off);
			viewHolder.delete_bg.setVisibility(View.GONE);
		}
		
		initListener(viewHolder,position);
		return convertView;
	}

    private void initListener(final ViewHolder viewHolder,final int position){
    	viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Tapping an unmarked row marks it and tapping the marked row clears
							// index; for example, with index 2, tapping row 5 gives 5, and tapping
							// row 5 again gives -1.
							if(index!=position){
								index = position;
							}else{
								index = -1;
							}
							// Binds all visible rows again so the previously marked row switches
							// back to report_off.
							notifyDataSetChanged();
					}
				});
    }
    
	public class ViewHolder {
		CircleImageView head;
		TextView title;
		TextView type;
		TextView time;
		ImageView line;
		ImageView checkbox_bg;
		ImageView delete_bg;
		Button checkbox;
	}

	public void setIs(Boolean is) {
		this.is = is;
	}
	public Boolean getIs() {
		return is;
	}

}
