/*
 * Skin picker that shows ThemeUtil.THEME_IMG in a grid, with the current choice checked and locked
 * entries marked. initData builds the adapter and reads the selected index and the unlock level
 * from ACache. initUi then attaches that adapter to the grid, so initData must run first. A click
 * on an unlocked cell applies the matching colour, saves the index as "theme_index", messages
 * tHandler and redraws the grid.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.ThemeUtil;

/**
 * 皮肤换色
 * 
 */
public class SkinActivity extends BaseActivity {
	private GridView gridView;
	private BaseAdapter BaseAdapter;
	/**
	 * Position of the checked skin. It is 0 when "theme_index" is missing or not a number.
	 */
	private int index =0;
	private int vlevel=0;
	/**
	 * Number of unlocked skins, counted from position 0. It is 1 unless drLevel is above 0, in
	 * which case it is drLevel × 3. For example, drLevel "2" unlocks positions 0 to 5.
	 */
	private int vIndex=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.skin_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		BaseAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row's views are looked up once and cached in a ViewHolder on the row's tag.
				// Recycled rows reuse that cache.
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(SkinActivity.this).inflate(R.layout.skin_item,null);
					
					viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
					viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					viewHolder.skin_v_s=(ImageView)convertView.findViewById(R.id.skin_v_s);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				//当position小于 vIndex 时候隐藏vip图标
				if (position<vIndex) {
					viewHolder.skin_v_s.setVisibility(View.GONE);
				}else {
					viewHolder.skin_v_s.setVisibility(View.VISIBLE);
				}
				viewHolder.img.setBackgroundResource(ThemeUtil.THEME_IMG[position]);
				
				if(index == position){
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setChecked(false);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return ThemeUtil.THEME_IMG[position];
			}

			@Override
			public int getCount() {
				return ThemeUtil.THEME_IMG.length;
			}
		};

		ACache aCache = ACache.get(this);

		try {
			// Integer.parseInt throws on a null or non-numeric value, which covers a missing cache
			// entry.
			index = Integer.parseInt(aCache.getAsString("theme_index"));
		} catch (Exception e) {
			index=0;
		}

		try {
			// If drLevel is missing or invalid, or is 0 or below, vIndex stays at 1, so only the
			// first skin can be chosen.
			vlevel=Integer.parseInt(aCache.getAsString("drLevel"));
			if (vlevel>0) {
				vIndex=vlevel*3;
			}
		} catch (Exception e) {
		}

		// Redraws any existing cells so they use the index and unlock level just loaded.
		BaseAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initUi() {
		gridView = (GridView) findViewById(R.id.gridView);
		showTitleIBtnLeft();
		setTitleCenterTxt("我的皮肤");
		gridView.setAdapter(BaseAdapter);
	}

	@Override
	protected void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same position indexes THEME_COLORS and THEME_IMG, so each unlocked position
				// needs an entry in both arrays.
				if (position<vIndex) {//当position小于vIndex时改变颜色
					ThemeUtil.getThemeUtil().setTheme_color(ThemeUtil.THEME_COLORS[position]);
					ACache aCache = ACache.get(SkinActivity.this);
					aCache.put("theme_index", position + "");
					Message msg = new Message();
					// Sends message 1 to tHandler after the new colour is set and saved.
					msg.what = 1;
					tHandler.sendMessage(msg);

					SkinActivity.this.index = position;//把position赋值给index 
					BaseAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	public class ViewHolder {
		ImageView img,skin_v_s;
		CheckBox checkBox;
	}
}
