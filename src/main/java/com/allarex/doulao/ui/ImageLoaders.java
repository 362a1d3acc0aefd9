/*
 * Wraps the Universal Image Loader singleton. It keeps a disc cache under the app's own cache
 * directory and holds preset display options: a general placeholder, an avatar placeholder and a
 * group placeholder. getInstance shares one ImageLoaders built with the single-context
 * constructor, and each constructor initialises the library's global ImageLoader with its
 * configuration. The dispaly methods choose an option set and, in most cases, attach a listener
 * that fades in each URI the first time it loads in the process.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaders {

	private static ImageLoaders imageLoaders = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	/**
	 * Built from one shared builder, so every set keeps the memory, disc and EXIF settings chosen
	 * below.
	 */
	DisplayImageOptions options,options_a,options_g,optionsNoLoading;
	File cacheDir;
	public ImageLoaders(Context context) {
		// Cached files go to this folder inside the app's own cache directory, with no size limit.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir)).build();
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
		options = build.showImageOnLoading(R.mipmap.image_de)
				.showImageOnFail(R.mipmap.image_de).build();
		options_a = build.showImageOnLoading(R.mipmap.default_avatar_image)
				.showImageOnFail(R.mipmap.default_avatar_image).build();
		options_g = build.showImageOnLoading(R.mipmap.ic_group_image)
				.showImageOnFail(R.mipmap.ic_group_image).build();
		optionsNoLoading = build.build();

		imageLoader.init(config);
	}
	
	/**
	 * Sets only options and optionsNoLoading, with caller-chosen images for an empty URI and for a
	 * failed load.
	 */
	public ImageLoaders(Context context,int ForEmptyUri,int OnFail){
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir)).build();
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
		options = build.showImageOnLoading(R.mipmap.image_de).showImageForEmptyUri(ForEmptyUri)
				.showImageOnFail(OnFail).build();
		optionsNoLoading = build.build();
		
		imageLoader.init(config);
	}

	/**
	 * The first caller's context builds the shared instance; later calls return it and ignore
	 * their context.
	 */
	public static ImageLoaders getInstance(Context context) {
		if (imageLoaders == null) {
			imageLoaders = new ImageLoaders(context);
		}
		return imageLoaders;
	}

	public void dispaly(String url, ImageView image) {
		// Appending "" turns a null url into the string "null" before it reaches the loader.
		imageLoader.displayImage(url + "", image, options,
				animateFirstListener);
	}
	
	public void dispalyAvatar(String url,ImageView image){
		imageLoader.displayImage(url + "", image, options_a,
				animateFirstListener);
	}
	
	public void dispalyGroupAvatar(String url,ImageView image){
		imageLoader.displayImage(url + "", image, options_g,
				animateFirstListener);
	}

	/**
	 * isEmpty chooses the option set with the general placeholder; false uses optionsNoLoading.
	 */
	public void dispaly(String url, ImageView image, boolean isEmpty) {
		if (isEmpty) {
			imageLoader.displayImage(url + "", image, options, animateFirstListener);
		} else {
			imageLoader.displayImage(url + "", image, optionsNoLoading, animateFirstListener);
		}

	}

	public void dispaly(String url, ImageView image,
						ImageLoadingProgressListener imageLoadingProgressListener) {
		imageLoader.displayImage(url + "", image, optionsNoLoading,
				animateFirstListener, imageLoadingProgressListener);

	}

	public void dispaly(String url, ImageView img,ImageLoadingListener imageLoadingListener){
		// The caller's listener replaces the fade-in listener, and url is passed as given, without
		// the "" append.
		imageLoader.displayImage(url,img,imageLoadingListener);
	}

	public void dispaly(String url, ImageView image, ImageLoadingListener imageLoadingListener, ImageLoadingProgressListener imageLoadingProgressListener) {
		// Builds new options on every call, with the same caching flags and no placeholder images.
		imageLoader.displayImage(url + "", image, new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build()
				, imageLoadingListener
				, imageLoadingProgressListener);
	}

	/**
	 * Blocks the calling thread until the bitmap is decoded.
	 */
	public Bitmap loadImageSync(String uri){
		return imageLoader.loadImageSync(uri);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every listener instance. It grows by one entry per distinct URI and is never
		 * trimmed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 是否第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds, only the first time its URI is
					// shown.
					FadeInBitmapDisplayer.animate(imageView, 500);// 图片加载后渐显
					displayedImages.add(imageUri);
				}
			}
		}

	}

}
