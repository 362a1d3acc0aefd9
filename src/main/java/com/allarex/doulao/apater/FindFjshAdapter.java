/*
 * Backs a list of shops from a JSON array, building a Collect object from each entry and showing
 * its logo, name, distance, address, type label and score. Each row can show a checkbox,
 * controlled by the is flag; toggling it flips that row's Collect selection and reveals a delete
 * marker. The array starts empty, so the list shows nothing until one is supplied by the
 * constructor or setFjshArray.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.Collect;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFjshAdapter extends BaseAdapter {

	/**
	 * Starts empty rather than null, so getCount returns 0 with the one-argument constructor.
	 */
	private JSONArray fjshArray = new JSONArray();

	private Context mContext;

	private LayoutInflater mInflater = null;

	private ImageLoaders imgLoader;

	/**
	 * When true, getView shows each row's checkbox and its background; when false, both are GONE.
	 */
	private Boolean is = false;// 标记CheckBox 是否显示

	/**
	 * Instantiates a new adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public FindFjshAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoaders(mContext);
	}
	
	public FindFjshAdapter(Context context ,JSONArray jsa) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoaders(mContext);
		this.fjshArray = jsa;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return fjshArray.length();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jb = null;
		try {
			// A position outside the array or a non-object entry is logged and yields null;
			// getView needs every entry to be a JSON object.
			jb = fjshArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		// A new row is inflated each time with no parent; the holder is attached as the tag.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.mycollect_listitem, null);
		vh.doulao_sh_item_view = view.findViewById(R.id.doulao_sh_item_view);
		vh.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		vh.checkbox_bg = (ImageView) view.findViewById(R.id.checkbox_bg);
		vh.delete_bg = (ImageView) view.findViewById(R.id.delete_bg);
		vh.title = (TextView) view.findViewById(R.id.title);
		vh.dis = (TextView) view.findViewById(R.id.dis);
		vh.num = (TextView) view.findViewById(R.id.num);
		vh.addres = (TextView) view.findViewById(R.id.addres);
		vh.image = (ImageView) view.findViewById(R.id.image);
		vh.content = (TextView) view.findViewById(R.id.content);
		vh.RatingBar = (RatingBar) view.findViewById(R.id.RatingBar);

		view.setTag(vh);

		JSONObject item = (JSONObject) getItem(position);
		Collect info = new Collect();
		// The opt lookups give 0 or an empty string for missing keys instead of throwing.
		info.setDis(item.optInt("dis"));
		info.setAddress(item.optString("address"));
		info.setLogoUrl(item.optString("img"));
		info.setScore(item.optString("score"));
		info.setShopId(item.optString("shopId"));
		info.setShopName(item.optString("shopName"));
		info.setShopType(item.optInt("shopType"));
		
		System.out.println(info.toString());
		imgLoader.dispaly(info.getLogoUrl(), vh.image);
		vh.title.setText(info.getShopName());
		vh.dis.setText(Utils.getFormatDistance(info.getDis()));
		vh.num.setText("");
		vh.addres.setText(info.getAddress());
		// Shop types 1 to 5 map to fixed labels; any other value leaves the content text as
		// inflated.
		switch (info.getShopType()) {
		case 1:
			vh.content.setText("衣");
			break;
		case 2:
			vh.content.setText("食");
			break;
		case 3:
			vh.content.setText("住");
			break;
		case 4:
			vh.content.setText("行");
			break;
		case 5:
			vh.content.setText("其它");
			break;
		}

		vh.doulao_sh_item_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("点击商户1");
				System.out.println("点击商户2");
			}
		});

		System.out.println(info.getScore());
		// The score must be a numeric string; a missing score becomes an empty string, and
		// Float.parseFloat then throws NumberFormatException, which this method does not catch.
		vh.RatingBar.setRating(Float.parseFloat(info.getScore()));
		// 更新shows状态
		if (is) {
			vh.checkbox.setVisibility(View.VISIBLE);
			vh.checkbox_bg.setVisibility(View.VISIBLE);
		} else {
			vh.checkbox.setVisibility(View.GONE);
			vh.checkbox_bg.setVisibility(View.GONE);
		}
		// The delete marker starts hidden; only the checkbox listener shows it.
		vh.delete_bg.setVisibility(View.GONE);
		initListener(vh, position, info);
		return view;
	}

	/**
	 * Inits the listener.
	 * 
	 * @param v
	 *            the v
	 * @param position
	 *            the position
	 * @param info
	 *            the info
	 */
	private void initListener(final ViewHolder v, final int position,
			final Collect info) {

		v.checkbox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The selection is kept on info, a Collect created fresh for this row
						// view, so it lasts only as long as that row. The final setChecked keeps
						// the box in step with that state.
						if (!info.is()) {
							info.setIs(true);
							v.delete_bg.setVisibility(View.VISIBLE);
						} else {
							info.setIs(false);
							v.delete_bg.setVisibility(View.GONE);
						}
						buttonView.setChecked(info.is());
					}
				});

	}

	public JSONArray getFjshArray() {
		return fjshArray;
	}

	public void setFjshArray(JSONArray fjshArray) {
		this.fjshArray = fjshArray;
	}

	public class ViewHolder {
		View doulao_sh_item_view;
		CheckBox checkbox;
		TextView title;
		TextView dis;
		TextView num;
		TextView addres;
		RatingBar RatingBar;
		ImageView image, checkbox_bg, delete_bg;
		TextView content;

	}
}
