/*
 * Shows a swipeable full-screen gallery of images passed in the intent. onCreate turns each URL
 * into a full URL and keeps only images whose file is already in the cache directory. It hands
 * them to PhotoPagerAdapter, which decodes each cached file into a zoomable PhotoView with an
 * optional caption. The same filtered list drives the adapter and the "n / total" page counter,
 * which onPageSelected keeps in step with the pager.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnodex.unit.MediaImage;
import com.zalnodex.utilities.HtmlTextUtils;
import com.calsario.gigya.gigyalogin.SimpleImageUtils;
import com.zalnodex.view.GestureViewPager;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryPage extends BaseActivity implements ViewPager.OnPageChangeListener{
	private static final String classTag = "GalleryPage";
	
	//layout
	GestureViewPager pager;
	TextView titleView, pageView;

	//parameter
	String title;
	/**
	 * imgUrlList entries are rewritten in place to full URLs, and captionList is read at the same
	 * index as imgUrlList.
	 */
	String[] imgUrlList, captionList;
	/**
	 * Holds only the cached images, in input order; page positions and the counter total both
	 * refer to this list.
	 */
	List<MediaImage> imageList;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Parameter
		title = getIntent().getStringExtra("title");
		imgUrlList = getIntent().getStringArrayExtra("imgUrl");
		captionList = getIntent().getStringArrayExtra("caption");
		int pos = getIntent().getIntExtra("position", 0);
		// pos is lowered while the list is filtered, so tappedPos keeps the original index to
		// compare against.
		final int tappedPos = pos;
		
		if(imgUrlList!=null){
			imageList = new ArrayList<MediaImage>();
			for(int i=0; i<imgUrlList.length; i++){
				if(imgUrlList[i].length()>0){
					// Relative paths get the image base URL prepended, so the cache key is
					// computed from the full URL.
					if(!imgUrlList[i].startsWith("http")){
						imgUrlList[i] = appParams.getImgBaseUrl(this) + imgUrlList[i];
					}
					// The cache file name is SimpleImageUtils.getMD5Str of the full URL. The
					// gallery does not download anything, so an image with no cache file is
					// dropped.
					File f = new File(getCacheDir(),SimpleImageUtils.getMD5Str(imgUrlList[i]));
					// For example, if index 3 was tapped and entries 0 and 2 are not cached, pos
					// ends at 1. If entry 3 itself is missing, pos becomes 0, and misses after it
					// change nothing.
					if(f.exists()){
						MediaImage mediaImg = new MediaImage(imgUrlList[i]);
						mediaImg.setCaption(captionList[i]);
						imageList.add(mediaImg);
					}
					else{
						// only cached images are shown, so shift the start position accordingly
						if(i<tappedPos) pos--;
						else if(i==tappedPos) pos=0;
					}
				}
			}
			
			// When no image is cached, no layout is set, so pager and pageView stay null.
			if(imageList.size()!=0){
				setContentView(R.layout.activity_gallery);
				
				titleView = (TextView) findViewById(R.id.gallery_title);
				titleView.setText(HtmlTextUtils.parseHtml(title));
				pageView = (TextView) findViewById(R.id.gallery_page);
				// The counter is 1-based: with pos 0 and five images it shows "1 / 5".
				pageView.setText((pos+1) + " / " + imageList.size());
				pager = (GestureViewPager) findViewById(R.id.pager);
				pager.setAdapter(new PhotoPagerAdapter(this, imageList));
				pager.setCurrentItem(pos);
				// The listener is attached after setCurrentItem, so the first counter text comes
				// from the line above rather than from onPageSelected.
				pager.setOnPageChangeListener(this);
			}
		}
	}
	
	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int pos) {
		// Recomputes the 1-based label from the newly selected position.
		pageView.setText((pos+1) + " / " + imageList.size());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Builds each page on demand and returns the page's RelativeLayout as its key object, which
	 * isViewFromObject compares by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter{
		Context mContext;
		List<MediaImage> imageList;
		public PhotoPagerAdapter(Context c, List<MediaImage> imageList){
			mContext = c;
			this.imageList = imageList;
		}
		
		
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final MediaImage img = imageList.get(position);
			
			RelativeLayout rl = new RelativeLayout(mContext);
			final PhotoView photoView = new PhotoView(mContext);
			final TextView captionView = new TextView(mContext);
			File f = new File(getCacheDir(),SimpleImageUtils.getMD5Str(img.getImg()));
			// The bitmap is decoded from the cache file each time the page is created.
			photoView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
				@Override
				public void onPhotoTap(View view, float x, float y) {
					// Tapping the photo toggles the caption between VISIBLE and INVISIBLE, but
					// only when the caption has text.
					if(captionView.getText().length()>0){
						if(captionView.getVisibility()==View.VISIBLE) captionView.setVisibility(View.INVISIBLE);
						else captionView.setVisibility(View.VISIBLE);
					}
				}
			});
			rl.addView(photoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// A blank or whitespace-only caption skips the caption view, so it is never added to
			// the layout.
			if(!img.getCaption().trim().isEmpty()){
				captionView.setText(HtmlTextUtils.parseHtml(img.getCaption()));
				captionView.setTextSize(20);
				captionView.setTextColor(Color.WHITE);
				captionView.setBackgroundResource(R.drawable.gallery_caption_bg);
				RelativeLayout.LayoutParams captionLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The caption is anchored to the bottom and added after the photo, so it draws
				// over the image.
				captionLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				rl.addView(captionView, captionLP);
			}

			container.addView(rl);
			return rl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the RelativeLayout that instantiateItem added and returned.
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
