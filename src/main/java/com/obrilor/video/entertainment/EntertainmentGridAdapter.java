/*
 * Binds a list of page entries to grid cells, each showing a poster loaded through Universal Image
 * Loader plus a title and one or two lines of text. The three-argument constructor is the only one
 * that sets up the inflater, loader and display options that getView uses. getView reuses cells
 * through a GridHolder kept in each cell's tag and casts every entry to Item, and setList only
 * replaces the list reference.
 */
package com.obrilor.video.entertainment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.IPageList;
import com.obrilor.video.R;
import com.obrilor.video.domain.Item;
import com.obrilor.video.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class EntertainmentGridAdapter extends BaseAdapter {

	private static final String TAG = "MovieGridAdapter";
	private Context mContext;
	private ArrayList<IPageList> items;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public EntertainmentGridAdapter() {
	}

	public EntertainmentGridAdapter(Context context) {
		this.mContext = context;
	}

	public EntertainmentGridAdapter(Context mContext,
			ArrayList<IPageList> items) {
		this.mContext = mContext;
		this.items = items;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Shows the pic drawable until the download finishes, caches images in memory and on disc,
		// and decodes to RGB_565 with no scaling, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic)
		.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.NONE).build();
	}

	/**
	 * Caches the four child views of an inflated cell so a recycled cell skips findViewById.
	 */
	static class GridHolder {
		ImageView videoImage;
		TextView videoTitle;
		TextView videoText;
		TextView videoText2;
	}

	@Override
	public int getCount() {
		 return  items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder hodler;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wei_item_video, null);
			hodler = new GridHolder();
			hodler.videoImage = (ImageView) convertView
					.findViewById(R.id.i_video_land_image1);
			hodler.videoImage.setVisibility(View.VISIBLE);
			hodler.videoTitle = (TextView) convertView
					.findViewById(R.id.i_video_title1_wei);
			hodler.videoText = (TextView) convertView
					.findViewById(R.id.i_video_text_wei);
			hodler.videoText2 = (TextView) convertView
					.findViewById(R.id.i_video_text2_wei);
			convertView.setBackgroundResource(R.drawable.search_item_selector);
			convertView.setTag(hodler);
		} else {
			// A recycled cell already carries its holder from the inflate branch above, so only
			// the data binding below runs again.
			hodler = (GridHolder) convertView.getTag();
		}
		
		if (items != null && items.size() > 0) {
			Item activityItem = (Item) items.get(position);
			if (activityItem != null) {
				LogUtil.i(TAG, "activityItem.getUrl() ====== "
						+ activityItem.getMid());
				LogUtil.i(TAG, "activityItem.getImageUrl() ====== "
						+ activityItem.getPic());

				hodler.videoTitle.setText(activityItem.getName());
				hodler.videoText.setText(activityItem.getTinf());
				// A null or empty second info line hides its view with GONE so the cell collapses;
				// the VISIBLE branch is needed because a recycled cell may arrive hidden.
				if (activityItem.getVinf() == null
						|| "".equals(activityItem.getVinf())) {
					hodler.videoText2.setVisibility(View.GONE);
				} else {
					hodler.videoText2.setVisibility(View.VISIBLE);
					hodler.videoText2.setText(activityItem.getVinf());
				}
				LogUtil.i("activityItem.getImage()  -----"
						+ activityItem.getPic());

				// The image view's tag holds the current picture URL, and displayImage then loads
				// that URL into it with the constructor's options, showing the stub meanwhile.
				hodler.videoImage.setTag(activityItem.getPic());
				imageLoader.displayImage(activityItem.getPic(), hodler.videoImage, options);
				
			} 
		} 
		return convertView;

	}

	public void setList(ArrayList<IPageList> items) {
		this.items = items;
	}
	
	
	
}
