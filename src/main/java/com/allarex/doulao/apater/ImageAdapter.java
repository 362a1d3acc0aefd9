/*
 * Supplies ImageViews for a grid of post images stored as a JSONArray of URL strings. The
 * constructor sets the cell width to the screen width divided by swidthNum. Callers pass images
 * through setImgs and read getSwidth to size the grid. A single image is drawn as a large
 * rectangle, and several images as square tiles, all loaded through ImageLoaders.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.allarex.doulao.ui.ImageLoaders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoaders imageLoaders;
	private JSONArray imgs=null;
	private int swidth=0;

	
	public ImageAdapter(Context c,ImageLoaders imageLoaders,int swidthNum) {
		mContext = c;
		this.imageLoaders = imageLoaders;
		imgs=new JSONArray();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Integer division: on a 1080 px wide screen with swidthNum 3, swidth is 360.
		swidth=width/swidthNum;
	}
	public int getSwidth() {
		return swidth;
	}
	public void setSwidth(int swidth) {
		this.swidth = swidth;
	}
	public JSONArray getImgs() {
		return imgs;
	}
	public void setImgs(JSONArray imgs) {
		this.imgs = imgs;
	}
	@Override
	public int getCount() {
		return imgs.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Returns null and prints the error when the element is not a JSON object.
			jsonObject=imgs.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			//若果是一张图片则展示大图，多张则格子象
			if (imgs.length()>1) {
				// Square tiles are swidth - 14 on each side, so a swidth of 360 gives 346 px. A
				// lone image gets 2*swidth by 3*swidth (720x1080). The size is fixed only when the
				// view is created.
				imageView.setLayoutParams(new AbsListView.LayoutParams(swidth-14, swidth-14));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else {
				imageView.setLayoutParams(new AbsListView.LayoutParams(swidth*2, swidth*3));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} else {
			imageView = (ImageView) convertView;
		}
		try {
			// Double quotes are stripped from the element before it is used as the URL.
			imageLoaders.dispaly(imgs.getString(position).replaceAll("\"", ""), imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageView;
	}
}
