/*
 * Feeds a Gallery that appears to loop endlessly: getCount reports Integer.MAX_VALUE and both
 * getItem and getView fold any position back into the list with a modulo. Each cell is an
 * ImageView subclass sized by a screen-width bucket and filled by Universal Image Loader, with a
 * loading picture shown while no list is set. getView also writes the last bound position into the
 * static mCurrentposition, shared by every instance of the adapter.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.domain.FlowItem;
import com.obrilor.video.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

	private static final String TAG = "GalleryImageAdapter";

	private Context mContext;

	/**
	 * Background resource read from the galleryItemBackground attribute of the Gallery1 styleable,
	 * or 0 when the theme has none.
	 */
	private int mGalleryItemBackground;

	private LayoutInflater inflater;
	private ArrayList<IPageList> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public static int mCurrentposition = 0;
	

	/**
	 * This constructor sets no list; setList gives it one.
	 */
	public GalleryImageAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// These options cache only on disc, not in memory, and show the loading picture as the
		// stub.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_focus_picture)
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.NONE).build();
		TypedArray typedArray = this.mContext.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		typedArray.recycle();
	}

	public GalleryImageAdapter(Context context,
			ArrayList<IPageList> arrayList) {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading_focus_picture)
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.NONE).build();
		mContext = context;
		items = arrayList;
		inflater = LayoutInflater.from(mContext);
		TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		typedArray.recycle();
	}

	/**
	 * An effectively unbounded count lets the gallery keep scrolling in either direction; real
	 * entries come from the modulo in getItem and getView.
	 */
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		if (items != null && items.size() > 0) {
			// With five entries, -3 becomes 2 and 12 becomes 12 % 5 = 2, both giving the third
			// entry; with no list the raw position is returned as an Integer.
			if (position < 0) {
				position = position + items.size();
			}

			position =position % items.size();
			return items.get(position);
		} else {
			return position;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderview;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image, null);
			holderview =   new ViewHolder(mContext);
			holderview.setScaleType(ImageView.ScaleType.FIT_XY);
			int width = Utils.getWidthPixels(mContext);
			// Picks a fixed cell size in pixels from the screen width: 1280 gets 740x300, 900 gets
			// 592x240, both 854 and 800 get 444x180, and 480 or less gets 344x108.
			if (width > 1024) {
				holderview.setLayoutParams(new Gallery.LayoutParams( 740,300));
			} else if (width > 854 && width <= 1024) {
				holderview.setLayoutParams(new Gallery.LayoutParams( 592,240));
			} else if (width > 800 && width <= 854) {
				holderview.setLayoutParams(new Gallery.LayoutParams( 444,180));
			} else if(width > 480 && width <= 800) {  
				holderview.setLayoutParams(new Gallery.LayoutParams( 444,180));
		    }else{
		    	holderview.setLayoutParams(new Gallery.LayoutParams( 344,108));
		    }
			holderview.setBackgroundColor(Color.TRANSPARENT);
			convertView.setTag(holderview);
		} else {

			holderview = (ViewHolder) convertView.getTag();
		}
		if (items != null && items.size() > 0) {
			// Position 0 is raised by the list size before the modulo, so with five entries it
			// becomes 5 and index 5 % 5 = 0, the same entry, while mCurrentposition records 5.
			if (position <= 0) {
				position = position + items.size();
			}
			int index = position % items.size();
			// the static position keeps the value before wrapping to the list size
			mCurrentposition = position;
			FlowItem activityItem = (FlowItem) items.get(index);
			imageLoader.displayImage(activityItem.getImage(),
					holderview, options);
		} else {
			holderview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_focus_picture));
			
		}
		return holderview;
	}

	public void setList(ArrayList<IPageList> items) {
		this.items = items;
	}

	static class ViewHolder extends  ImageView{

		ImageView mImgVideoCover;
		Context mContext;

		public ViewHolder(Context context) {
			super(context);
			this.mContext = context;
		}
	}
}
