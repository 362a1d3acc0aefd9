/*
 * Grid adapter for choosing images for a new post. It shows one cell per file path in the caller's
 * list, then a trailing cell that shows the add-photo image. Each path is decoded through
 * Utils.convertToBitmap, with a placeholder image if decoding throws. When the is flag is set,
 * each image cell shows a delete button that removes its path from the shared list and refreshes
 * the grid. Cells are square, one fifth of the screen width.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allarex.doulao.R;
import com.allarex.doulao.utils.Utils;

import java.util.List;

/**
 * 
 * @description 动态 发布 选择图片
 */
public class IssuedynamicSelectGridviewAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> list;
	private int swidth = 0;
	/**
	 * The delete-mode flag is read only in getView, so after setIs the caller must refresh the
	 * grid for it to take effect.
	 */
	private boolean is=false;
	public IssuedynamicSelectGridviewAdapter(Context context, List<String> list) {
		super();
		this.mContext = context;
		this.list = list;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		swidth=width/5;
	}
	public boolean is() {
		return is;
	}

	public void setIs(boolean is) {
		this.is = is;
	}

	@Override
	public int getCount() {
			// The extra cell is the trailing add-photo tile: 3 paths give 4 cells, and index 3 is
			// the add tile.
			return list.size()+1;
	}

	@Override
	public Object getItem(int arg0) {
		// Items carry no object or id, so callers must map a position to the list themselves.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.issuedynamic_imageview, null);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.image);
			viewHolder.delete=(ImageButton)convertView.findViewById(R.id.delete);
			viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each cell is a square of width/5 with 7 px padding; a 1080 px wide screen gives 216
			// px.
			viewHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(swidth, swidth));
			viewHolder.image.setPadding(7,7,7,7);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		if (is) {
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time. notifyDataSetChanged rebinds
					// every cell, so the remaining positions stay in step with the list.
					list.remove(position);
					IssuedynamicSelectGridviewAdapter.this.notifyDataSetChanged();
				}
			});
		}else {
			viewHolder.delete.setVisibility(View.GONE);
		}
		
		// The position equal to list.size() is the add-photo cell.
		if (position != list.size()) {
			String url = list.get(position);
				Bitmap bitMap = null;
				try {
					// A decode failure of any kind falls back to the image_de placeholder.
					bitMap = Utils.convertToBitmap(url, 200, 200);
					viewHolder.image.setImageBitmap(bitMap);
				} catch (Exception e) {
					viewHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.image_de));
				}
		} else {
			viewHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.addphoto));
			// The add cell never shows a delete button, even in delete mode.
			viewHolder.delete.setVisibility(View.GONE);
		}
		// Keeps the delete button from taking focus away from the grid cell.
		viewHolder.delete.setFocusable(false);
		return convertView;
	}
	public class ViewHolder{
		ImageView image;
		ImageButton delete;
	}

}
