/*
 * Renders one article block as a vertical stack of a header, a photo column and body text, sized
 * from the font size and row height in AppParams. setBlock fills everything from a MediaBlock.
 * setFontSize and setRowHeight later rescale the same child views, and setFontSize finds photo
 * captions by their id of 1. Photo taps reach the registered OnImageClickListener.
 */
package com.zalnodex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnodex.config.Settings;
import com.zalnodex.data.AppParams;
import com.zalnodex.unit.MediaBlock;
import com.zalnodex.unit.MediaImage;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

public class BlockView extends LinearLayout {
	Context mContext;
	View v;
	private OnImageClickListener onImageClickListener;

	public BlockView(Context context) {
		this(context, null);
	}

	public BlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.view_news_block, this, true);
	}
	
	/**
	 * width is the pixel width available to photos: landscape photos take all of it, others 70%.
	 * Photos and captions are appended to the container, and its existing children are not
	 * removed.
	 */
	@SuppressLint("NewApi") 
	public void setBlock(MediaBlock block, int width){
		int textSize = AppParams.getInstance().getFontSize(mContext);
		int lineSpace = AppParams.getInstance().getRowHeight(mContext);
		
		TextView header = (TextView) v.findViewById(R.id.block_header);
		LinearLayout photos = (LinearLayout) v.findViewById(R.id.block_photos);
		TextView content = (TextView) v.findViewById(R.id.block_content);
		
		// An empty header or content collapses with GONE so it takes no space, though its text is
		// still set below.
		header.setVisibility(block.getHeader().isEmpty() ? View.GONE : View.VISIBLE);
		content.setVisibility(block.getContent().isEmpty() ? View.GONE : View.VISIBLE);
		
		header.setText(HtmlTextUtils.parseHtml(block.getHeader()));
		// The header is 1.3 times the body size, so a font size of 16 gives 20.8sp.
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (textSize * 1.3));
		header.setLineSpacing(lineSpace, 1f);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) textSize);
		content.setLineSpacing(lineSpace, 1f);
		
		content.setAutoLinkMask(Linkify.ALL);
		// From Lollipop on, web URLs are left out of the auto-link mask and the text comes from
		// parseLink. Earlier versions keep Linkify.ALL over parseHtml output.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			content.setAutoLinkMask(Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);
			content.setText(HtmlTextUtils.parseLink(block.getContent()));
		} else {
			content.setText(HtmlTextUtils.parseHtml(block.getContent()));
		}
		
		// On Honeycomb and later the text is made selectable. Earlier versions get
		// LinkMovementMethod so auto-links stay clickable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			content.setTextIsSelectable(true);
	    } else {
	    	content.setMovementMethod(LinkMovementMethod.getInstance());
	    }
		
		for (final MediaImage photo : block.getPhotoList()) {
			// Photos with no large image URL are skipped entirely, with no image, caption or click
			// handler.
			if(TextUtils.isEmpty(photo.getImgLarge())){
				continue;
			}
			ImageView imgView = new ImageView(mContext);
			ImageLoader.getInstance().displayImage(0, R.drawable.general_preload_news, photo.getImgLarge(), mContext.getCacheDir(), imgView, false, Settings.ImgBounds);
			// A zero width means the size is unknown. The image view is then never added, which
			// also keeps the ratio below from dividing by zero.
			if (photo.getWidth() != 0) {
				LayoutParams param;
				// Landscape photos (wider than 1.1 times their height) fill the width and keep
				// their aspect ratio: width 1000 and an 800x400 photo give 1000x500. Other photos
				// are scaled to 70% and centred: a 400x600 photo gives 700 by 1000*600/400*0.7 =
				// 1050.
				if (photo.getWidth() > photo.getHeight() * 1.1) {
					param = new LayoutParams(width, width * photo.getHeight() / photo.getWidth());
				} else {
					param = new LayoutParams((int) (width * 0.7),
							(int) (width * photo.getHeight() / photo.getWidth() * 0.7));
					param.gravity = Gravity.CENTER_HORIZONTAL;
				}
				photos.addView(imgView, param);
			}
			
			if (!photo.getCaption().isEmpty()) {
				TextView imgCaption = new TextView(mContext);
				// Id 1 marks captions so setFontSize can find them among the photo views.
				imgCaption.setId(1);
				imgCaption.setText(HtmlTextUtils.parseHtml(photo.getCaption()));
				// Captions are 0.8 times the body size, so 16 gives 12.8sp.
				imgCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (textSize * 0.8));
				imgCaption.setPadding(10, 0, 10, 15);
				imgCaption.setTextColor(mContext.getResources().getColor(R.color.news_img_caption));
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					imgCaption.setTextIsSelectable(true);
			    }
				
				// Short captions (under 10 characters) and captions under non-landscape photos are
				// centred, matching the centred image.
				if (photo.getCaption().length() < 10 || photo.getWidth() <= photo.getHeight() * 1.1) {
					imgCaption.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				photos.addView(imgCaption);
			}
			
			// The photo is kept on the view's tag and read back at click time. The listener field
			// is also read at click time, so it may be set after setBlock.
			imgView.setTag(R.id.photo, photo);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onImageClickListener != null){
						onImageClickListener.onImageClick((MediaImage) v.getTag(R.id.photo));
					}
				}
			});
		}
	};
	
	/**
	 * Applies a new base size with the same 1.3 and 0.8 factors as setBlock. Only children with id
	 * 1 that are TextViews are treated as captions.
	 */
	public void setFontSize(int size){
		TextView header = (TextView) v.findViewById(R.id.block_header);
		TextView content = (TextView) v.findViewById(R.id.block_content);
		LinearLayout photos = (LinearLayout) v.findViewById(R.id.block_photos);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (size * 1.3));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
		for (int i = 0; i < photos.getChildCount(); i++) {
			View view = photos.getChildAt(i);
	        if(view.getId() == 1){
	        	if(view instanceof TextView){
	        		((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (size * 0.8));				        		
	        	}
	        }
	    }
	}
	
	/**
	 * Sets extra line spacing on the header and body only, so captions keep their spacing.
	 */
	public void setRowHeight(int size){
		TextView header = (TextView) v.findViewById(R.id.block_header);
		TextView content = (TextView) v.findViewById(R.id.block_content);
		header.setLineSpacing(size, 1f);
		content.setLineSpacing(size, 1f);
	}
	
	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}



	public interface OnImageClickListener {
		void onImageClick(MediaImage photo);
	}
}
