/*
 * Builds one text cell per episode for the player, creating a new TextView on each getView call.
 * While isPlayer is true, the cell at mListposition gets the selected background. After
 * setPlayer(false), every cell is checked against DownloadDao, and an item whose hash id plus .mp4
 * fails isFirst is drawn grey and disabled.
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
import com.obrilor.video.db.DownloadDao;
import com.obrilor.video.domain.MediaItem;
import com.obrilor.video.util.LogUtil;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;

public class PlayerItemGridViewAdapter extends BaseAdapter {
	private static final String TAG = "PlayerItemGridViewAdapter";
	private Context mContext;
	private ArrayList<MediaItem> items;
	private LayoutInflater mInflater;
	private boolean isPlayer = true;
	/**
	 * Starts at 10000, so in a list of up to 10000 items no cell is highlighted unless the
	 * three-argument constructor passes a real index.
	 */
	private int mListposition = 10000;

	public PlayerItemGridViewAdapter() {

	}

	public PlayerItemGridViewAdapter(Context context, ArrayList<MediaItem> items) {
		this.mContext = context;
		this.items = items;
		mInflater = LayoutInflater.from(mContext);
	}

	public PlayerItemGridViewAdapter(Context context,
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
		numberView.setGravity(Gravity.CENTER);
		// Text size is set only on screens reported at 200 or more, where it becomes 10 with
		// 35-pixel cells; narrower screens keep the TextView default.
		if(200 <= Utils.getWidthDpi(mContext)){
			numberView.setTextSize(10);
			numberView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35));
		}
		numberView.setSingleLine();
		numberView.setEllipsize(TextUtils.TruncateAt.END);
		numberView.setBackgroundResource(R.drawable.list_default_bg);
		if (mListposition == position && isPlayer) {
			numberView
					.setBackgroundResource(R.drawable.list_default_selector_bg);
		}
		if (items != null && items.size() > 0) {
			MediaItem item = items.get(position);
			if (item != null) {
				String numberstring = item.getTaskname();
				if (null != numberstring) {
					numberView.setText(numberstring);

				}
			}
			if (!isPlayer) {
				// A new DownloadDao is created for every bound cell in download mode and is
				// queried by file name, the hash id with .mp4 appended.
				DownloadDao downloadDao = new DownloadDao(mContext);
				if (!downloadDao.isFirst(item.getHashid() + ".mp4")) {
					numberView.setEnabled(false);
					numberView
							.setBackgroundResource(R.drawable.television_list_gray);
				}
			}
			LogUtil.i(TAG, "mListposition==" + mListposition + ",  position=="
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

}
