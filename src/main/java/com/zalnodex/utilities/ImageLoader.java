/*
 * Fills ImageViews from a file cache named by the MD5 of the image URL, downloading misses on a
 * single background thread. displayImage decodes cache hits on the calling thread. On a miss it
 * shows a placeholder and puts a request on a shared stack, then wakes the worker. The worker
 * takes the newest request and downloads and decodes it. It posts the bitmap to the view's
 * activity UI thread only if the view's tag still carries that request's id. getInstance supplies
 * a lazily built singleton whose constructor starts the worker.
 */
package com.zalnodex.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calsario.gigya.gigyalogin.SimpleImageUtils;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.File;
import java.util.Stack;

public class ImageLoader {
	
	static ImageLoader instance;

	/**
	 * Prefixed to any link that doesn't start with "http".
	 */
	private static String imgBaseURL = "";
	ImagesLoaderThread imageLoaderThread = new ImagesLoaderThread();
	/**
	 * Shared between callers and the worker; its own monitor guards it and carries the wait/notify
	 * signal.
	 */
	Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();
	
	// Inner Class, used to store a pending image load request
	private class ImageToLoad {
		long id;
		String link;
		String path;
		int bounds;
		ImageView im;
		
		public ImageToLoad(long id, String link, String path, int bounds, ImageView im) {
			this.id = id;
			this.link = link;
			this.path = path;
			this.bounds = bounds;
			this.im = im;
		}
	}
	
	/***
	 * Constructor
	 */
	public ImageLoader() {
		// Runs one step below normal priority so loading yields to other threads.
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		imageLoaderThread.start();
	}
	
	/***
	 * Set image base URL
	 * @param img
	 */
	public static void setImgBaseURL(String img) {
		imgBaseURL = img;
	}
	
	/***
	 * Clear images in stack
	 */
	public void removeStack(){
		 // Drops pending requests only; an image already being loaded still completes.
		 synchronized (imagesToLoad) {
			 imagesToLoad.clear();
		 }
	}
	
	/***
	 * Display Image
	 * @param id
	 * @param preloadImg
	 * @param link
	 * @param localPath
	 * @param im
	 */
	public void displayImage(long id, int preloadImg, String link, File localPath, ImageView im) {		
		displayImage(id, preloadImg, link, localPath, im, true);
	}
	
	/***
	 * Display Image
	 * @param id
	 * @param preloadImg
	 * @param link
	 * @param localPath
	 * @param im
	 * @param processFirst
	 */
	public void displayImage(long id, int preloadImg, String link, File localPath, ImageView im, boolean processFirst) {
		displayImage(id, preloadImg, link, localPath, im, processFirst, -1);
	}
	
	/***
	 * Display Image
	 * @param id
	 * @param preloadImg
	 * @param link
	 * @param localPath
	 * @param im
	 * @param processFirst
	 * @param bmBounds
	 */
	public void displayImage(long id, int preloadImg, String link, File localPath, ImageView im, boolean processFirst, int bmBounds) {
		// A null or empty link clears the view and queues nothing.
		if (link == null || link.length() == 0){
			im.setImageBitmap(null);
			return;
		}
		
		if (!link.startsWith("http")) {
			link = imgBaseURL + link;
		}
		
		// Records the newest id requested for this view, so the worker can discard results of
		// older requests for a reused view.
		im.setTag(R.id.imageLoader, id);
		// Saves the real scale type, because the placeholder switches to FIT_XY and
		// BitmapDisplayer restores it.
		im.setTag(R.id.imageScaleType, im.getScaleType());
		
		File file = new File(localPath, SimpleImageUtils.getMD5Str(link));
		
		if (file.exists() && file.length() > 0) {
			Bitmap bm = BitmapUtils.decodeWithBounds(file.getAbsolutePath(), bmBounds);
			if (bm == null) {
				im.setImageBitmap(null);
			} else {
				// Called directly, not posted, so the view is touched on the caller's thread,
				// which must be the UI thread.
				new BitmapDisplayer(bm, im).run();
			}
		} else {
			im.setImageResource(preloadImg);
			im.setScaleType(ScaleType.FIT_XY);
			ImageToLoad image = new ImageToLoad(id, link, file.getAbsolutePath(), bmBounds, im);
			synchronized (imagesToLoad) {
				// Removes earlier pending requests for the same view; i-- compensates for the
				// shift after a removal.
				for (int i = 0; i < imagesToLoad.size(); i++) {
					if (imagesToLoad.get(i).im == im) {
						imagesToLoad.remove(i--);
					}
				}
				// push puts the request on top so it is taken next; add(0, ...) puts it at the
				// bottom so it is taken last.
				if (processFirst) {
					imagesToLoad.push(image);
				} else {
					imagesToLoad.add(0, image);
				}				
				imagesToLoad.notifyAll();
			}		
		}
	}
	
	public void stopThread(){
		// Ends the worker: a waiting worker exits through InterruptedException, otherwise the
		// interrupted() check stops it after the current item.
		imageLoaderThread.interrupt();
	}
	
	/***
	 * Read bitmap object from image stream or URL
	 * @param item
	 * @return
	 */
	private Bitmap getBitmap(ImageToLoad item) {
		// Checks the cache again, because an earlier request for the same URL may have filled it.
		File file = new File(item.path);
		
		if (file.exists() && file.length() > 0) {
			Bitmap bm = BitmapUtils.decodeWithBounds(item.path, item.bounds);
			if (bm != null) {
				return bm;
			}
		}
		
		// On failure this returns null, and BitmapDisplayer ignores null, so the placeholder
		// stays.
		Enumeration.Status result = API.download(item.link, item.path);
		if (result == Enumeration.Status.Success) {
			return BitmapUtils.decodeWithBounds(item.path, item.bounds);
		} else{
			return null;
		}
	}
	
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		
		public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}
		
		public void run() {
			if (bitmap != null) {				
				imageView.setScaleType((ScaleType) imageView.getTag(R.id.imageScaleType));
				imageView.setImageBitmap(bitmap);
				
				// Fades the image in from transparent over 500 ms.
				Animation am = new AlphaAnimation(0, 1);
				am.setDuration(500);
				imageView.setAnimation(am);
				am.start();
				
			}
		}
	}
	
	class ImagesLoaderThread extends Thread{

		@Override
		public void run() {			
			try {
				while (true) {
					synchronized (imagesToLoad) {
						if (imagesToLoad.size() == 0) {
							// Sleeps while nothing is queued; notifyAll in displayImage wakes it.
							imagesToLoad.wait();
						}
					}
					
					if (imagesToLoad.size() > 0) {
						ImageToLoad imageToLoad;
						
						synchronized (imagesToLoad) {
							// The stack may have been cleared since the size check.
							if (imagesToLoad.isEmpty())
								continue;
							imageToLoad = imagesToLoad.pop();
						}
						Bitmap bmp = getBitmap(imageToLoad);
						// If a view asked for id 5 and then 7, the result for 5 is dropped here; a
						// tag of 0 or less accepts any result.
						long tag = (Long)imageToLoad.im.getTag(R.id.imageLoader);
						if (tag <= 0 || tag == imageToLoad.id) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp, imageToLoad.im);
							// The view's context is cast to Activity to reach its UI thread.
							Activity activity = (Activity) imageToLoad.im.getContext();
							activity.runOnUiThread(bd);
						}
					}
					
					// interrupted() also clears the flag.
					if (Thread.interrupted()){
						break;
					}
				}
			} catch (InterruptedException e) {}			
		}
	}
	
	/**
	 * Lazy singleton. The constructor is public and each construction starts another worker
	 * thread.
	 */
	public static ImageLoader getInstance(){

		if (instance == null){
			instance = new ImageLoader();
		}		
		return instance;
		
	}
	
}
