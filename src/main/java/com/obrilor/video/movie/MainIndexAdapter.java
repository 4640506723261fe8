/*
 * Adapts a list of MainIndexItem titles to Button rows for an AbsListView. A null list shows as
 * empty. Each row is one Button reused across positions, and getView resets its text, background
 * and colour every time so a recycled button takes on the look of its new position.
 */
package com.obrilor.video.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obrilor.video.R;
import com.obrilor.video.domain.MainIndexItem;

import java.util.ArrayList;

public class MainIndexAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MainIndexItem> mList;

	public MainIndexAdapter(Context context, ArrayList<MainIndexItem> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the item at the position, or null when there is no list.
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so they shift if the list is changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Button b = null;
		if(convertView==null){
			// The layout is inflated without a parent, so it carries no list layout params. They
			// are set by hand: wrap-content width and a fixed height of 29, in pixels.
			b = (Button)LayoutInflater.from(this.context).inflate(R.layout.item_main_index_btn, null);
			AbsListView.LayoutParams pp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					29);
			b.setLayoutParams(pp);
			convertView = b;
		}else{
			// A recycled view is assumed to be the Button created above.
			b = (Button)convertView;
		}
		
		// Any exception from reading or setting the title is printed and the button keeps its
		// previous text.
		if (mList != null && mList.size() != 0) {
			try {
				b.setText(mList.get(position).getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only the first entry gets the highlighted background and white text; a recycled button
		// shown at another position gets the plain look back.
		if (position == 0) {
				b.setBackgroundResource(R.drawable.main_index_btn_bg);
				b.setTextColor(context.getResources().getColor(R.color.white));
		} else {
				b.setBackgroundResource(0);
				b.setTextColor(context.getResources().getColor(R.color.indexitem));
		}
		return convertView;
	}

}
