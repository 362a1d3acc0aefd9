/*
 * Feeds image URLs into grid cells sized from the screen width. The constructor divides the
 * display width by the given column count to get a cell size. getView creates plain ImageViews,
 * sizing them as small squares when there are several images or as one larger 2:3 cell when there
 * is only one, and hands each URL to the shared ImageLoaders. Images arrive through setImgs; until
 * then getCount returns 0.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.allarex.doulao.ui.ImageLoaders;

import java.util.List;

public class DynImgGridAdapter extends BaseAdapter {
	private List<String> imgs;
	private Context mContext;
	private ImageLoaders imageLoaders;
    private int swidth = 0;
	public DynImgGridAdapter(Context context,ImageLoaders imageLoaders,int swidth) {
		super(); 
		mContext = context;
		this.imageLoaders = imageLoaders;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
	    int   width   =   wm.getDefaultDisplay().getWidth();  
	    wm.getDefaultDisplay().getHeight();  
	    // For example, a 1080-pixel-wide display and swidth 3 give 360; an argument of 0 throws
	    // ArithmeticException.
	    this.swidth = width / swidth;   
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs == null?0:imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs == null ? null : imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return imgs == null ?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView headImage;
		
		if(convertView == null){
			headImage = new ImageView(mContext);
			// The size is chosen only when a view is first created, and a reused view keeps that
			// size; with a cell size of 360, several images get 346x346 cells and a single image
			// gets 720x1080.
			if(imgs.size()>1){
				Log.e("swidth", swidth+"");
				headImage.setLayoutParams(new AbsListView.LayoutParams(swidth-14, swidth-14));
				headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				headImage.setLayoutParams(new AbsListView.LayoutParams(swidth*2, swidth*3));
				headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			
		}else{
			headImage = (ImageView) convertView;
		}
		// Double-quote characters are stripped from the URL before it is loaded.
		imageLoaders.dispaly(imgs.get(position).replaceAll("\"", ""), headImage);
		return headImage;
	}

}
