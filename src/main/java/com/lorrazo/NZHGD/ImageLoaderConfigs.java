/*
 * Holds the global Universal Image Loader setup: initImageLoader configures the shared ImageLoader
 * singleton, and initDisplayImageOptions fills the static option sets that image views pass when
 * displaying. Both must run before images are shown, since the option fields stay null until the
 * second call.
 */
package com.lorrazo.NZHGD;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorrazo.NZHGD.handler.CacheHandler;

public class ImageLoaderConfigs {
	
	public static DisplayImageOptions displayImageOptions;
	
	public static DisplayImageOptions displayImageOptionsNoBg;
	
	public static DisplayImageOptions displayImageOptionsNoLoadBg;

	public static DisplayImageOptions displayImageOptionsLoginViewBg;

	public static DisplayImageOptions displayImageOptionsBtnMoreBg;

	public static void initImageLoader(Context context) {
		// Tasks run at normal thread priority in LIFO order, so the most recently requested image
		// loads first; memory keeps one size per image, and files go under CacheHandler's image
		// directory, named by the MD5 of the URI, with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY)
			.denyCacheImageMultipleSizesInMemory()
			.discCache(new UnlimitedDiscCache(CacheHandler.getImageCacheDir(context)))
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}
	
	public static void initDisplayImageOptions() {
		
		displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// Built with the same settings as displayImageOptions: memory and disk caching with no
		// placeholder.
		displayImageOptionsNoBg = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		// This set and the two below show their drawable both for an empty URI and when loading
		// fails.
		displayImageOptionsNoLoadBg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg_img)
		.showImageOnFail(R.drawable.bg_img)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		displayImageOptionsLoginViewBg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.btn_login)
		.showImageOnFail(R.drawable.btn_login)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
	    displayImageOptionsBtnMoreBg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.btn_more_app_bg)
		.showImageOnFail(R.drawable.btn_more_app_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
}
