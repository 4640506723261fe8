/*
 * Builds one padded text row per media item, creating a new TextView on each getView call. The row
 * at mMovie_position gets the selected background while isPlayer is true. In download mode, any
 * item the application's download manager already lists by hash id is drawn grey and disabled.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;

public class ItemListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MediaItem> items;
	private LayoutInflater mInflater;
	private boolean isPlayer = true;
	private boolean isDownload;
	/**
	 * Highlighted row index; it stays 0 with the two-argument constructor, so the first row is
	 * highlighted then.
	 */
	private int mMovie_position;

	public ItemListViewAdapter() {

	}

	public ItemListViewAdapter(Context context, ArrayList<MediaItem> items) {
		this.mContext = context;
		this.items = items;
		mInflater = LayoutInflater.from(mContext);
	}

	public ItemListViewAdapter(Context context, ArrayList<MediaItem> items,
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
		numberView.setPadding(8, 5, 8, 5);
		numberView.setGravity(Gravity.CENTER);
		numberView.setTextSize(16);
		// At a reported width of 200 or more, text drops to size 10 and rows become 50 pixels
		// tall.
		if(200 <= Utils.getWidthDpi(mContext)){
			numberView.setTextSize(10);
			numberView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		}
		numberView.setBackgroundResource(R.drawable.media_list_variety_bg);
		if (items != null && items.size() > 0) {
			MediaItem item = items.get(position);
			if (item != null) {
				String numberstring = item.getTaskname();
				if (null != numberstring) {
					numberView.setText(numberstring);

				}
			}
			// Runs after the text is set and before the download check, so a row on the download
			// list shows grey even when it is the selected one.
			if (mMovie_position == position && isPlayer) {
				numberView
						.setBackgroundResource(R.drawable.media_list_variety_selector_bg);
			}
			if (isDownload && item != null) {
				// Queries the download list through the application singleton rather than this
				// adapter's context, once per bound row.
				FSApplication mFSApplication = FSApplication.getInstance();
				if (mFSApplication.getDownloadManager().getProvider()
						.IsOnDownloadList(item.getHashid())) {
					numberView.setEnabled(false);
					numberView
							.setBackgroundResource(R.drawable.variety_list_gray);
				}

			}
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

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

}
