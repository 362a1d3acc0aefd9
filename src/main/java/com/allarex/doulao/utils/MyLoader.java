/*
 * Process-wide wrapper around Universal Image Loader. The first getMyLoader call builds the
 * configuration, initializes the shared ImageLoader and prepares the default display options.
 * Later calls return that same instance. The dispaly and loadImage methods hand requests to the
 * library, using either the stored options or options built for the call.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyLoader {

	public Context mContext;
	private ImageLoader mImageLoader;
	public DisplayImageOptions options;
	File cacheDir;
	
	/**
	 * Lazily created instance that keeps the Context from the first call for the life of the
	 * process.
	 */
	private static MyLoader myLoader=null;
	
	private MyLoader(Context montext){
		mContext=montext;
		mImageLoader=ImageLoader.getInstance();
		// Cache directory resolved under the app's storage by StorageUtils; it backs the unlimited
		// disc cache configured below.
		cacheDir=StorageUtils.getOwnCacheDirectory(mContext, "com.allarex.doulao/UniversalImageLoader/Cache");//获取到缓存的目录地址
		// The memory cache keeps decoded images up to 480x800 with an LRU limit of 2 MB
		// (1024*1024*2 = 2097152 bytes); three worker threads take tasks in FIFO order at one
		// below normal priority.
		ImageLoaderConfiguration.Builder cBuilder=new ImageLoaderConfiguration.Builder(mContext)
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(1024 * 1024 * 2)) //2 Mb
		.memoryCacheSize(1024 * 1024 * 2).memoryCacheSizePercentage(13)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(1000)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(mContext))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs();
		ImageLoaderConfiguration config =cBuilder.build(); //开始构建
		// init must run before displayImage or loadImage, and placing it here ties initialization
		// to the first getMyLoader call.
		mImageLoader.init(config);
		// Default options for loadImage: the image_de drawable covers loading, an empty URI and
		// failure, and each load waits 1000 ms before it starts.
		DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.image_de)          //设置图片下载期间显示的图片
        .showImageForEmptyUri(R.mipmap.image_de)  //设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.mipmap.image_de)       //设置图片加载或解码过程中发生错误显示的图片
        .resetViewBeforeLoading(false)  //设置图片在下载前是否重置，复位
        .delayBeforeLoading(1000)  //下载前的延迟时间
        .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
        .cacheOnDisc(true) //设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //设置图片以如何的编码方式显示
        .bitmapConfig(Bitmap.Config.ARGB_8888) //设置图片的解码类型
        .displayer(new SimpleBitmapDisplayer()) //普通的显示
        .handler(new Handler());

        options = builder.build();
	}
	
	public ImageLoader getmImageLoader(){
		return mImageLoader;
	}
	
	public static MyLoader getMyLoader(Context mContext){
		if(myLoader==null){
			// The Context given on any later call is ignored.
			myLoader=new MyLoader(mContext);
		}
		return myLoader;
	}
	
	
	
	

	/**
	 * Uses the defaults from the configuration, not the options field.
	 */
	public void dispaly(String url,ImageView img,ImageLoadingListener imageLoadingListener){
		mImageLoader.displayImage(url, img,imageLoadingListener);
	}
	
	/***
	 * 加载图片
	 * @param url
	 * @param image
	 * @param animateFirstListener
	 */
	public void dispaly(String url,ImageView image,ImageLoadingListener animateFirstListener,ImageLoadingProgressListener imageLoadingProgressListener){
		// These per-call options replace the stored ones, so this path shows no placeholder
		// drawables, has no load delay and honours EXIF orientation.
		DisplayImageOptions options= new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		// Prefixing an empty string turns a null url into the text "null" rather than passing
		// null.
		mImageLoader.displayImage(""+url, image,options,animateFirstListener,imageLoadingProgressListener);
	}

	
	public void loadImage(String url,ImageView image,SimpleImageLoadingListener ImageListener){
		// The image argument is not used; the decoded bitmap reaches only ImageListener, which has
		// to place it.
		mImageLoader.loadImage(url, options, ImageListener);
	}
	
	
	
}
