/*
 * Pages through a list of image URLs full screen, one zoomable PhotoView per page, and closes the
 * hosting activity when an image is tapped. Pages are inflated in instantiateItem, added to the
 * container and later removed in destroyItem. The page view itself is the key object ViewPager
 * tracks.
 */
package com.allarex.doulao.apater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.ImgUrl;
import com.allarex.doulao.ui.ImageLoaders;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public  class ViewPagerShowImgsAdapter extends PagerAdapter{
	public ViewPagerShowImgsAdapter(Activity activity, List<ImgUrl> listImgs){
		this.activity = activity;
		this.listImgs = listImgs;
		imageLoaders = ImageLoaders.getInstance(activity);
	}
	private Activity activity;
	private List<ImgUrl> listImgs;
	ImageLoaders imageLoaders;
	
	@Override
	public int getCount() {
		return listImgs.size();
	}

	@Override
	public View instantiateItem( ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.imageshow, null);
		PhotoView bigImg = (PhotoView) view.findViewById(R.id.imageshow_image);
		TextView txtPro = (TextView) view.findViewById(R.id.imageshow_text);
		ImageView imgSmall = (ImageView) view.findViewById(R.id.img_small);
		ImgUrl imgUrl = listImgs.get(position);
		// LoadBigImg does all its work in its constructor, starting the load of the URL into the
		// PhotoView.
		new LoadBigImg(imgUrl,bigImg,imgSmall,txtPro);
		bigImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				activity.finish();
			}
		});
		// The page is attached to the container before it is returned, as ViewPager expects
		// instantiateItem to add the page view itself.
		container.addView(view, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		return view;
	}

	
	@Override
	public void destroyItem( ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject( View view, Object object) {
		// The key returned by instantiateItem is the page view, so an identity comparison is
		// enough.
		return view == object;
	}


	
	class  LoadBigImg{
		private ImgUrl imgUrl;
		public LoadBigImg(ImgUrl imgUrl,ImageView bigImg,ImageView imgSmall ,final TextView txtPro){
			this.imgUrl = imgUrl;
			imageLoaders.dispaly(this.imgUrl.url, bigImg);
		}
	}
	
	/**
	 * Hides whichever ImageView is sent as msg.obj. Because dispatchMessage is overridden, this
	 * runs for every message sent to the handler, and an obj that is not an ImageView throws
	 * ClassCastException.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			ImageView imageView = (ImageView) msg.obj;
			imageView.setVisibility(View.GONE);
		}
	};


	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
		// any change to listImgs is reflected.
		return POSITION_NONE;
	}
}
