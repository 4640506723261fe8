/*
 * Builds one text cell per episode of a media list, creating a new TextView on each getView call
 * rather than recycling convertView. The cell at mMovie_position gets the selected background
 * while isPlayer is true. When setDownload(true) and setEpisode have both been called, an episode
 * whose task name maps to a non-null value in that map is drawn grey and disabled.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.R;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemGridViewAdapter extends BaseAdapter {
	private static final String TAG = "ItemGridViewAdapter";
	private Context mContext;
	private ArrayList<MediaItem> items;
	private LayoutInflater mInflater;
	private boolean isPlayer = true;
	/**
	 * Index of the highlighted episode; 0 unless the three-argument constructor sets it, so the
	 * first cell is highlighted by default.
	 */
	private int mMovie_position;
	private boolean isDownload;
	private HashMap<String, String> mEpisode;//该json中的所有列表名称

	public ItemGridViewAdapter() {

	}

	public ItemGridViewAdapter(Context context, ArrayList<MediaItem> items) {
		this.mContext = context;
		this.items = items;
		mInflater = LayoutInflater.from(mContext);
	}

	public ItemGridViewAdapter(Context context, ArrayList<MediaItem> items,
			int movie_position) {
		this.mContext = context;
		this.items = items;
		mMovie_position = movie_position;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView numberView = new TextView(mContext);
		numberView
				.setTextColor(mContext.getResources().getColor(R.color.white));
		numberView.setGravity(Gravity.CENTER);
		numberView.setTextSize(16);
		// On screens whose width Utils.getWidthDpi reports as 200 or more, the size 16 set above
		// becomes 10 and each cell is fixed at 35 pixels tall across the full column width.
		if(200 <= Utils.getWidthDpi(mContext)){
			numberView.setTextSize(10);
			numberView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35));
		}
		numberView.setSingleLine();
		numberView.setEllipsize(TextUtils.TruncateAt.END);
		numberView.setBackgroundResource(R.drawable.media_list_bg);
		// The selected background is applied before the download check, so a highlighted episode
		// that is also in the episode map ends up grey.
		if (mMovie_position == position && isPlayer) {
			numberView
					.setBackgroundResource(R.drawable.media_list_selector_bg);
		}
		if (items != null && items.size() > 0) {
			MediaItem item = items.get(position);
			if (item != null) {
				String numberstring = item.getTaskname();
				if (null != numberstring) {
					numberView.setText(numberstring);
					//如果存在下载，并且是下载器Activity
					if(null != numberstring && isDownload && mEpisode != null && mEpisode.get(numberstring) != null){
						//将其设置为不可点击，且与其他色调不同	
						numberView.setEnabled(false);
						numberView.setBackgroundResource(R.drawable.television_list_gray);
					}
				}
			}
		LogUtil.i(TAG, "mListposition==" + mMovie_position + ",  position=="
					+ position);
		}
		return numberView;
	}

	public boolean isPlayer() {
		return isPlayer;
	}

	public void setPlayer(boolean isPlayer) {
		this.isPlayer = isPlayer;
	}

	public void setList(ArrayList<MediaItem> items) {
		this.items = items;
	}
	
	public void setEpisode(HashMap<String, String> episode){
		mEpisode = episode;
	}
	
	public void setDownload(boolean isDownload){
		this.isDownload = isDownload;
	}

}
