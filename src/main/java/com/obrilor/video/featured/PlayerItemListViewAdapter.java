/*
 * Builds one left-aligned text row per media item for the player list, creating a new TextView on
 * each getView call. While isPlayer is true, the row at mListposition uses the selected
 * background. With isPlayer false, the row is instead checked against DownloadDao and drawn grey
 * and disabled when isFirst fails for the hash id plus .mp4.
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

import com.obrilor.video.R;
import com.obrilor.video.db.DownloadDao;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;

public class PlayerItemListViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MediaItem> items;
	private LayoutInflater mInflater;
	private boolean isPlayer = true;
	/**
	 * Selected row index, set by the three-argument constructor; setPlayer(false) stops it from
	 * being drawn.
	 */
	private int mListposition;

	public PlayerItemListViewAdapter() {

	}

	public PlayerItemListViewAdapter(Context context,
			ArrayList<MediaItem> items, int listposition) {
		this.mContext = context;
		this.items = items;
		mListposition = listposition;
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
		numberView.setGravity(Gravity.LEFT);
		numberView.setPadding(20, 5, 0, 0);
		// Screens reported at 200 or more get size 10 text, a top padding of 11 instead of 5, and
		// 45-pixel rows.
		if(200 <= Utils.getWidthDpi(mContext)){
			numberView.setTextSize(10);
			numberView.setPadding(20, 11, 0, 0);
			numberView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 45));
		}
		numberView.setSingleLine(true);
		numberView.setBackgroundResource(R.drawable.player_list_variety_bg);
		if (items != null && items.size() > 0) {
			MediaItem item = items.get(position);
			if (item != null) {
				String numberstring = item.getTaskname();
				if (null != numberstring) {
					numberView.setText(numberstring);

				}
			}
			// The highlight and the download check both depend on isPlayer, in opposite ways, so a
			// row can be selected or greyed but never both.
			if (mListposition == position && isPlayer) {
				numberView
						.setBackgroundResource(R.drawable.player_list_variety_selector_bg);
			}
			if (!isPlayer) {
				DownloadDao downloadDao = new DownloadDao(mContext);
				if (!downloadDao.isFirst(item.getHashid() + ".mp4")) {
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

}
