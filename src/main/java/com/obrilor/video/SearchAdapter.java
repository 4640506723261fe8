/*
 * Turns SearchItem entries into search-result rows and reuses row views through a ViewHolder kept
 * as each view's tag. getView resets the views a previous row may have hidden, then fills title,
 * names, people, country, plot, year and a score split into two parts. Long text is cut at fixed
 * lengths with "...". Variety entries show hosts in place of director and actors. Posters load
 * through Universal Image Loader with a stub image and memory and disk caching. The list is held
 * by reference, so rows added by the caller appear after notifyDataSetChanged, and setList swaps
 * in another list.
 */
package com.obrilor.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.domain.SearchItem;
import com.obrilor.video.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	/**
	 * Entries are cast to SearchItem in getView, so every element must be one.
	 */
	private ArrayList<IPageList> mArraylist;
	private Context mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LayoutInflater mInflater;

	public SearchAdapter(Context context, ArrayList<IPageList> arraylist) {
		mContext = context;
		mArraylist = arraylist;
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and ImageScaleType.NONE shows the
		// bitmap without downscaling.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE).build();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both a null and an empty list give 0 rows.
		return (mArraylist != null && mArraylist.size() > 0) ? mArraylist.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// The position must lie within 0 to getCount() - 1, since the list is indexed without a
		// check.
		return (mArraylist != null) ? mArraylist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list contents shift.
		return position;
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView videoPicture;
		TextView videoCname;
		TextView videoEname;
		TextView videoOname;
		TextView videoYear;
		TextView videoDirector;
		TextView videoActor;
		TextView videoDescription;
		TextView videoArea;
		TextView videoKarmaLeft;
		TextView videoKarmaRight;
		TextView videoType;
		TextView directorHead;
		TextView actorHead;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_search_video, null);
			holder = new ViewHolder();
			holder.videoPicture = (ImageView) view.findViewById(R.id.video_picture);
			holder.videoCname = (TextView) view.findViewById(R.id.video_cname);
			holder.videoEname = (TextView) view.findViewById(R.id.video_ename);
			holder.videoOname = (TextView) view.findViewById(R.id.oname);
			holder.videoYear = (TextView) view.findViewById(R.id.video_year);
			holder.videoDirector = (TextView) view.findViewById(R.id.director);
			holder.videoActor = (TextView) view.findViewById(R.id.actor);
			holder.videoDescription = (TextView) view.findViewById(R.id.video_description);
			holder.videoArea = (TextView) view.findViewById(R.id.country);
			holder.videoKarmaLeft = (TextView) view.findViewById(R.id.video_score_left);
			holder.videoKarmaRight = (TextView) view.findViewById(R.id.video_score_right);
			holder.videoType = (TextView) view.findViewById(R.id.tv_type);
			holder.directorHead = (TextView) view.findViewById(R.id.tv_director);
			holder.actorHead = (TextView) view.findViewById(R.id.tv_actor);
			view.setBackgroundResource(R.drawable.search_item_selector);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A recycled row may carry hidden alias or actor views or the host heading from an earlier
		// item, so these are restored before filling.
		view.findViewById(R.id.other_name).setVisibility(View.VISIBLE);
		holder.videoOname.setVisibility(View.VISIBLE);
		holder.directorHead.setText("导演：");
		holder.actorHead.setVisibility(View.VISIBLE);
		holder.videoActor.setVisibility(View.VISIBLE);
		if (mArraylist != null && mArraylist.size() > 0) {
			SearchItem mSearchItem = (SearchItem) mArraylist.get(position);
			String cname = null;
			String ename = null;
			StringBuilder directorsb = new StringBuilder();
			StringBuilder onamesb = new StringBuilder();
			StringBuilder lactorsb = new StringBuilder();
			StringBuilder compereSB = new StringBuilder();
			String[] director = mSearchItem.getDirector();
			String[] compere = mSearchItem.getCompere();
			String[] lactor = mSearchItem.getLactor();
			String[] oname = mSearchItem.getOname();
			if (!Utils.isEmpty(mSearchItem.getCname())) {
				cname = mSearchItem.getCname();
				// A 20-character title shows its first 15 characters followed by "...".
				if (cname.length() > 15) {
					cname = cname.substring(0, 15) + "...";
				}
			}
			if (!Utils.isEmpty(mSearchItem.getEname())) {
				ename = mSearchItem.getEname();
				if (ename.length() > 35) {
					ename = ename.substring(0, 35) + "...";
				}
			}
			String directorstr;// 导演
			if (director != null && director.length > 0) {
				for (int i = 0; i < director.length; i++) {
					// Names are joined with two spaces each, so {"A","B"} becomes "A  B  " before
					// Utils.cutStringLength is given the array and a limit of 18.
					directorsb.append(director[i] + "  ");
				}
				directorstr = directorsb.toString();
				directorstr = Utils.cutStringLength(director, directorstr, 18);
			} else {
				directorstr = "暂无";
			}
			String compereStr;// 主持人
			if (compere != null && compere.length > 0) {
				for (int i = 0; i < compere.length; i++) {
					compereSB.append(compere[i] + "  ");
				}
				compereStr = compereSB.toString();
				compereStr = Utils.cutStringLength(compere, compereStr, 18);
			} else {
				compereStr = "暂无";
			}
			String actorstr;// 演员
			if (lactor != null && lactor.length > 0) {
				// Actors use the same joining with a limit of 24.
				for (int i = 0; i < lactor.length; i++) {
					lactorsb.append(lactor[i] + "  ");
				}
				actorstr = lactorsb.toString();
				actorstr = Utils.cutStringLength(lactor, actorstr, 24);
			} else {
				actorstr = "暂无";
			}
			String onamestr;// 其他名字
			if (oname != null && oname.length > 0) {
				for (int i = 0; i < oname.length; i++) {
					onamesb.append(oname[i] + "  ");
				}
				onamestr = onamesb.toString();
				// Joined aliases over 40 characters are cut to 40 and then back to the last double
				// space, so no alias is shown in part. Aliases of 25 and 20 characters join to 49
				// characters, and the cut at 40 followed by the split at index 25 leaves only the
				// first alias.
				if (onamestr.length() > 40) {
					if (oname[0].length() > 40) {// 第一个别名超过40个字符时不显示别名
						view.findViewById(R.id.other_name).setVisibility(View.GONE);
						holder.videoOname.setVisibility(View.GONE);
						onamestr = "";
					} else {
						onamestr = onamestr.substring(0, 40);
						int positionSplit = onamestr.lastIndexOf("  ");
						if (positionSplit != -1) {
							onamestr = onamestr.substring(0, onamestr.lastIndexOf("  "));
						}
					}
				} else {
					// Aliases that are all blanks hide the alias line.
					if ("".equals(onamestr.trim())) {
						view.findViewById(R.id.other_name).setVisibility(View.GONE);
						holder.videoOname.setVisibility(View.GONE);
					}
				}
			} else {
				view.findViewById(R.id.other_name).setVisibility(View.GONE);
				holder.videoOname.setVisibility(View.GONE);
				onamestr = null;
			}
			String countrystr;// 国家
			// A country that is null, empty or only whitespace shows "暂无".
			if (mSearchItem.getCountry() != null && mSearchItem.getCountry().length() > 0) {
				countrystr = mSearchItem.getCountry();
				if ("".equals(countrystr.trim())) {
					countrystr = "暂无";
				}
			} else {
				countrystr = "暂无";
			}
			String plotsstr = mSearchItem.getPlots().toString();// 剧情简介
			if (plotsstr != null && plotsstr.length() > 0) {
				// Plots longer than 126 characters keep the first 126 followed by "...".
				if (plotsstr.length() > 126) {
					plotsstr = plotsstr.substring(0, 126) + "...";
				}
			} else {
				plotsstr = "暂无简介";
			}
			// 评分; an empty score counts as "0", as in the detail dialog
			String karmastr = Utils.isEmpty(mSearchItem.getKarma()) ? "0" : mSearchItem.getKarma();
			// The score is split on a literal dot: "8.5" gives "8." on the left and "5" on the
			// right, and a whole "8" gives "8." and "0".
			String[] karmastrs = karmastr.split("[.]");
			karmastr = karmastrs[0];
			String karmastr1 = karmastrs.length > 1 ? karmastrs[1] : "0";
			// Variety entries (mtype "综艺") show hosts under a "主持：" heading and hide the actor
			// line.
			if ("综艺".equals(mSearchItem.getMtype())) {
				holder.directorHead.setText("主持：");
				holder.actorHead.setVisibility(View.GONE);
				holder.videoActor.setVisibility(View.GONE);
				holder.videoDirector.setText(compereStr);
			} else {
				holder.videoDirector.setText(directorstr);
			}
			holder.videoCname.setText(cname);
			holder.videoEname.setText(ename);
			holder.videoOname.setText(onamestr);
			// The year is shown inside parentheses.
			holder.videoYear.setText("("+ mSearchItem.getYear() + ")");
			holder.videoActor.setText(actorstr);
			holder.videoDescription.setText(plotsstr);
			holder.videoArea.setText(countrystr);
			holder.videoKarmaLeft.setText(karmastr + ".");
			holder.videoKarmaRight.setText(karmastr1);
			holder.videoType.setText(mSearchItem.getMtype());
			// The stub image shows until the poster at getPicture loads into the row's image view.
			imageLoader.displayImage(mSearchItem.getPicture(),holder.videoPicture, options);
		}
		return view;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setList(ArrayList<IPageList> arraylist) {
		this.mArraylist = arraylist;
	}
}
