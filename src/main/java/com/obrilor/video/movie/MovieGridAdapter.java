/*
 * Binds a list of movie entries to grid cells, each showing a poster, a title and two text lines.
 * getView inflates a cell once and keeps its views in a GridHolder tag, so recycled cells skip the
 * view lookups. Posters load through the shared ImageLoader with a stub image and memory and disk
 * caching. The list is the caller's own object and can be swapped with setList, after which the
 * caller calls notifyDataSetChanged.
 */
package com.obrilor.video.movie;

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

/**
 * 电影grid 列表对应的Adapter
 */
public class MovieGridAdapter extends BaseAdapter {
	
	private final static String TAG="MovieGridAdapter";
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, not a copy; changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<IPageList> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions options; 
	private Context mContext;

	/**
	 * 空构造器
	*/
	public MovieGridAdapter() { 
		
	}
	/**
	 * 空构造数据处理
	*/
	public MovieGridAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Only this constructor sets the list, inflater, image loader and options that getCount and
	 * getView read.
	 */
	public MovieGridAdapter(Context mContext,ArrayList<IPageList> items) {
		this.mContext = mContext;
		this.items = items;
		this.mInflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, and the loading picture stands in
		// until a poster arrives.
		this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading_picture).cacheInMemory().cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE).build();
	}
	

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder viewHolder;
		if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.item_video, null);
		    viewHolder= new GridHolder();
		    viewHolder.videoImage = (ImageView)convertView.findViewById(R.id.i_video_land_image);
		    viewHolder.videoImage.setVisibility(View.VISIBLE);
		    viewHolder.videoTitle=(TextView)convertView.findViewById(R.id.i_video_title);
		    viewHolder.videoText=(TextView)convertView.findViewById(R.id.i_video_text);
		    viewHolder.videoText2=(TextView)convertView.findViewById(R.id.i_video_text2);
		    convertView.setBackgroundResource(R.drawable.search_item_selector);
		    convertView.setTag(viewHolder);
		}else{
		    viewHolder= (GridHolder)convertView.getTag();
		}
		if(items!=null && items.size()>0){
			
			// Every entry is cast to Item, so the list must hold only Item objects.
			Item activityItem = (Item)items.get(position);
			if(null != activityItem)
			{
				viewHolder.videoTitle.setText(activityItem.getName());
				viewHolder.videoText.setText(activityItem.getTinf());
				viewHolder.videoText2.setText(activityItem.getVinf());
				
				LogUtil.i("activityItem.getImage()  -----"+activityItem.getPic());
				viewHolder.videoImage.setTag(activityItem.getPic());
				imageLoader.displayImage(activityItem.getPic(),viewHolder.videoImage,options);
			}
			
		}
		return convertView;
	}
	
	
	static   class GridHolder
	{
		ImageView  videoImage;
		TextView videoTitle;
		TextView videoText;
		TextView videoText2;
		
	}
	
	/**
	 * Does not redraw by itself; the activity follows it with notifyDataSetChanged.
	 */
	public void setList(ArrayList<IPageList> items){
		this.items=items;
	}

}
