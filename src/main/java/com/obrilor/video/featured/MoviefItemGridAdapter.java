/*
 * Shows each PlayData entry's name in a cell inflated from item_gridview, reusing recycled cells
 * through an ItemGridView holder stored in the view tag. Null entries and null names leave the
 * cell's text untouched.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.video.R;
import com.obrilor.video.domain.PlayData;

import java.util.ArrayList;

public class MoviefItemGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PlayData> items;
	private LayoutInflater mInflater;

	public MoviefItemGridAdapter() {

	}

	public MoviefItemGridAdapter(Context context, ArrayList<PlayData> items) {
		this.mContext = context;
		this.items = items;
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
		ItemGridView holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_gridview, null);
			holder = new ItemGridView();
			holder.item = (TextView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			// A recycled cell keeps its previous text when the new entry or its name is null,
			// since the binding below writes only non-null names.
			holder = (ItemGridView) convertView.getTag();
		}

		if (items != null && items.size() > 0) {
			PlayData item = items.get(position);
			if(item != null) {
			String numberstring = item.getName();
			if (null != numberstring) {
				holder.item.setText(numberstring);

			}
			}
		}

		return convertView;
	}

	public void setList(ArrayList<PlayData> items) {
		this.items = items;
	}
	
	/**
	 * Holds the single TextView of a cell so rebinding skips findViewById.
	 */
	class ItemGridView {
		TextView item;
	}

}
