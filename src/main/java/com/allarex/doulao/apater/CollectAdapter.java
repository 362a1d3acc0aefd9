/*
 * Shows collected shops as rows with a logo, name, formatted distance, address, category label and
 * rating, and opens a shop page when a row is tapped. getView reuses rows through a ViewHolder tag
 * and fills every field again from the Collect at that position. Per-row selection lives on each
 * Collect through is() and setIs, not in the adapter, so it survives scrolling. The adapter's own
 * flag, set by setIs, only decides whether the checkboxes are shown. setList replaces the data
 * without calling notifyDataSetChanged.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.Collect;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.MyWebViewActivity;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.pelridex.hotpot.code.JNICode;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private Context mContext;
	private List<Collect> list;
    private ImageLoaders imageLoaders;
    /**
     * Edit-mode flag: when true, the checkbox column is shown and reflects each Collect's stored
     * selection.
     */
    private Boolean is = false;
  

	public CollectAdapter(Context mContext,
			List<Collect> list,ImageLoaders imageLoaders) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.imageLoaders = imageLoaders;
	}


	public List<Collect> getList() {
		return list;
	}


	public void setList(List<Collect> list) {
		this.list = list;
	}


	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycollect_listitem, null);
			viewHolder.doulao_sh_item_view = (View) convertView.findViewById(R.id.doulao_sh_item_view);
			viewHolder.checkbox = (Button) convertView.findViewById(R.id.checkbox);
			viewHolder.checkbox_bg = (ImageView) convertView.findViewById(R.id.checkbox_bg);
			viewHolder.delete_bg = (ImageView) convertView.findViewById(R.id.delete_bg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dis = (TextView) convertView.findViewById(R.id.dis);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.addres = (TextView) convertView.findViewById(R.id.addres);
			viewHolder.image = (RoundAngleImageViewAll) convertView.findViewById(R.id.image);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.RatingBar);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Keeps the rating display-only and stops these child views from taking focus away from
		// the row.
		viewHolder.ratingBar.setClickable(false);
		viewHolder.checkbox_bg.setFocusable(false);
		viewHolder.delete_bg.setFocusable(false);
		viewHolder.image.setFocusable(false);
		final Collect item = list.get(position);
		imageLoaders.dispaly(item.getLogoUrl(), viewHolder.image);
		final String sName = item.getShopName();
		viewHolder.title.setText(sName);
		viewHolder.dis.setText(Utils.getFormatDistance(item.getDis()));
		viewHolder.num.setText("");
		viewHolder.addres.setText(item.getAddress());
		// Shop types 1 to 5 each get a fixed label; any other value leaves whatever text the
		// reused row held.
		switch (item.getShopType()) {
		case 1:
			viewHolder.content.setText("衣");
			break;
		case 2:
			viewHolder.content.setText("食");
			break;
		case 3:
			viewHolder.content.setText("住");
			break;
		case 4:
			viewHolder.content.setText("行");
			break;
		case 5:
			viewHolder.content.setText("其它");
			break;

		default:
			break;
		}
		
		// getScore must return numeric text; null throws NullPointerException and non-numeric text
		// throws NumberFormatException out of getView.
		viewHolder.ratingBar.setRating(Float.parseFloat(item.getScore()));
		
		if(is){
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.checkbox_bg.setVisibility(View.VISIBLE);
			// The checkbox background mirrors the item's stored selection, so a row bound again
			// shows its own Collect's state.
			if(item.is()){
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_on);
			}else{
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_off);
			}
			if(item.is()){
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_on);
			}else{
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_off);
			}
		}else{
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.checkbox_bg.setVisibility(View.GONE);
		}
		// The delete overlay is reset on every bind, even for a selected item; only the checkbox
		// tap handled in initListener shows it.
		viewHolder.delete_bg.setVisibility(View.GONE);
		initListener(viewHolder, position, item);
		// The listener is set again on every bind and captures this position's item, so a reused
		// row opens the shop it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Collect collect = item;
						System.out.println("collect:"+collect.toString());
						// JNICode turns the shop id into a code; that code is appended to
						// weiwangUrl to form the page address and is also passed on as shopWID.
						String shopWID = JNICode.getJniCode().getCode(collect.getShopId());
						String tinyurl = MyWebViewActivity.weiwangUrl + shopWID;
						Intent intent = new Intent(mContext,MyWebViewActivity.class);
						Bundle bundle = new Bundle();
						// The page address, title and display options travel to MyWebViewActivity
						// as Bundle extras under these exact keys.
						bundle.putString("webRrl", tinyurl);
						bundle.putString("title", sName);
						bundle.putBoolean("isShare", true);
						bundle.putInt("shopType", 1);
						bundle.putBoolean("isTitle", true);
						bundle.putString("shopWID", shopWID);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
		return convertView;
	}

	
    /**
     * Toggles the captured Collect's selection and shows or hides the delete overlay on that
     * holder directly, without notifyDataSetChanged, so only this row changes; the checkbox
     * background is not updated until the row is bound again.
     */
    private void initListener(final ViewHolder viewHolder,final int position,final Collect collect){
    	viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!collect.is()){
							collect.setIs(true);
							viewHolder.delete_bg.setVisibility(View.VISIBLE);
						}else{
							collect.setIs(false);
							viewHolder.delete_bg.setVisibility(View.GONE);
						}
					}
				});
    }
    
	public class ViewHolder {
		View doulao_sh_item_view;
		Button checkbox;
		ImageView checkbox_bg;
		ImageView delete_bg;
			TextView title;
			TextView dis;
			TextView num;
			TextView addres;
			TextView content;
			RatingBar ratingBar;
			RoundAngleImageViewAll image;
	}

	
	public void setIs(Boolean is) {
		this.is = is;
	}
	public Boolean getIs() {
		return is;
	}

	
}
