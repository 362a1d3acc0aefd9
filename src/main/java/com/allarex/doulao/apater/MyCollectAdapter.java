/*
 * Binds a list of saved shops to rows showing logo, name, distance, address, category and rating,
 * with an edit mode switched by setIs. In edit mode each row shows a check button whose clicks
 * flip the Collect's own selected flag and rebind the list, so the selection lives in the data
 * items rather than in the views. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.allarex.doulao.apater;

import android.content.Context;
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
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.RoundAngleImageViewAll;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {
	private Context mContext;

	private List<Collect> mycollect_datas;

	private ImageLoaders ImageLoaders;

	/**
	 * Edit-mode switch; getView reads it on each bind, so callers need notifyDataSetChanged after
	 * setIs for visible rows to update.
	 */
	private Boolean is = false;

	public MyCollectAdapter(Context context, List<Collect> mycollect_datas,
			ImageLoaders ImageLoaders) {
		mContext = context;
		this.mycollect_datas = mycollect_datas;
		this.ImageLoaders = ImageLoaders;
	}

	public List<Collect> getList() {
		return mycollect_datas;
	}

	public void setList(List<Collect> mycollect_datas) {
		this.mycollect_datas = mycollect_datas;
	}

	@Override
	public int getCount() {
		return mycollect_datas.size();
	}

	@Override
	public Object getItem(int position) {
		return mycollect_datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mycollect_listitem, null);

			viewHolder.doulao_sh_item_view = (View) convertView.findViewById(R.id.doulao_sh_item_view);

			viewHolder.checkbox = (Button) convertView.findViewById(R.id.checkbox);
			viewHolder.checkbox_bg =(ImageView)convertView.findViewById(R.id.checkbox_bg);
			viewHolder.delete_bg=(ImageView)convertView.findViewById(R.id.delete_bg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.dis = (TextView) convertView.findViewById(R.id.dis);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.addres = (TextView) convertView.findViewById(R.id.addres);
			viewHolder.image = (RoundAngleImageViewAll) convertView
					.findViewById(R.id.image);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.RatingBar = (RatingBar) convertView
					.findViewById(R.id.RatingBar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The rating is made non-clickable and the images non-focusable so it stays display-only
		// and the row itself keeps receiving list item clicks.
		viewHolder.RatingBar.setClickable(false);
		viewHolder.checkbox_bg.setFocusable(false);
		viewHolder.delete_bg.setFocusable(false);
		viewHolder.image.setFocusable(false);
		
		
		Collect collect = mycollect_datas.get(position);
		 ImageLoaders.dispaly(collect.getLogoUrl(),
		 viewHolder.image);
		viewHolder.title.setText(collect.getShopName());
		viewHolder.dis.setText(Utils.getFormatDistance(collect.getDis()));
		viewHolder.num.setText("");
		viewHolder.addres.setText(collect.getAddress());
		// Shop types 1 to 5 map to 衣, 食, 住, 行 and 其它; any other value leaves the text the recycled
		// row already had.
		switch (collect.getShopType()) {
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
		// The score arrives as a string; "4.5" gives four and a half stars, and a non-numeric
		// string makes parseFloat throw.
		viewHolder.RatingBar.setRating(Float.parseFloat(collect.getScore()));

		if (is) {
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.checkbox_bg.setVisibility(View.VISIBLE);
			
			// A selected item shows report_on and the delete overlay, an unselected one shows
			// report_off with the overlay hidden.
			if (collect.is()) {
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_on);
				viewHolder.delete_bg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkbox.setBackgroundResource(R.mipmap.report_off);
				viewHolder.delete_bg.setVisibility(View.GONE);
			}
		} else {
			viewHolder.checkbox.setVisibility(View.GONE);
			viewHolder.checkbox_bg.setVisibility(View.GONE);
			viewHolder.delete_bg.setVisibility(View.GONE);
		}

		// The listener is set on every bind because a recycled row's button must act on the
		// Collect now shown, not the one it showed before.
		initListener(viewHolder, position, collect);
		return convertView;
	}

	private void initListener(ViewHolder viewHolder, final int position,
			final Collect collect) {
		
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				collect.setIs(!collect.is());
				// Rebinding all rows repaints the button and overlay from the flipped flag.
				notifyDataSetChanged();
			}

		});
	}

	public class ViewHolder {
		TextView title;
		TextView dis;
		TextView num;
		TextView addres;
		RatingBar RatingBar;
		RoundAngleImageViewAll image;
		TextView content;
		Button checkbox;
		ImageView checkbox_bg;
		ImageView delete_bg;
		View doulao_sh_item_view;
	}

	public void setIs(Boolean is) {
		this.is = is;
	}

	public Boolean getIs() {
		return is;
	}

}
