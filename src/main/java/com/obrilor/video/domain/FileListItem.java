/*
 * Node in a tree of entries: each item keeps its own path, name, types, size and play times, a
 * parent link, a list of child items, the View it is shown in, and edit and selection flags.
 * Children are added with setSubItem or setSubItems, which set m_bHaveMedia when a child has a
 * non-null media type other than Constant.DIR (compared ignoring case). doSelectAll pushes one
 * selection value down to the direct children.
 */
package com.obrilor.video.domain;

import android.net.Uri;
import android.view.View;

import com.obrilor.video.util.Constant;

import java.io.File;
import java.util.ArrayList;

public class FileListItem {
	protected String m_path;

	private String parentPath;

	private String m_szName;

	private String m_thumbnail;

	private String m_szMediaType;

	private String m_szFileType;

	private String m_szPlayMark;

	private boolean m_bHaveMedia = false;

	private FileListItem m_pParent;

	private boolean directory;

	private boolean keyDirectory;

	private File m_File;

	private Uri m_Uri;

	private long fileSize;

	private int m_totalTime;

	private int m_playTime;

	private boolean m_bSelected;

	/**
	 * Starts empty rather than null so setSubItem and doSelectAll work on a new item; setSubItems
	 * swaps in the caller's own list object.
	 */
	private ArrayList<FileListItem> m_vSubItems = new ArrayList<FileListItem>();

	private View m_View;

	private boolean m_bEditState;

	private boolean cantPlay;

	private int mediaCount;

	public FileListItem() {
		m_pParent = null;
	}

	/**
	 * Removes the first child equal to item, which means the same instance because equals is not
	 * overridden here; m_bHaveMedia keeps whatever value it had.
	 */
	public void delSubItem(FileListItem item) {
		m_vSubItems.remove(item);
	}

	/**
	 * Only direct children change; grandchildren keep their selection.
	 */
	public void doSelectAll(boolean bFlag) {
		for (int i = 0; i < m_vSubItems.size(); i++) {
			FileListItem item = m_vSubItems.get(i);
			item.setSelected(bFlag);
		}
	}

	public boolean getEditState() {
		return m_bEditState;
	}

	public File getFile() {
		return m_File;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileType() {
		return m_szFileType;
	}

	public boolean getHaveMedia() {
		return m_bHaveMedia;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public String getMediaType() {
		return m_szMediaType;
	}

	public String getName() {
		return m_szName;
	}

	public FileListItem getParent() {
		return m_pParent;
	}

	public String getParentPath() {
		return parentPath;
	}

	public String getPath() {
		// A null path is reported as the string "root", so this never returns null while m_path
		// itself stays null.
		if (m_path == null)
			return "root";
		else
			return m_path;
	}

	public String getPlayMark() {
		return m_szPlayMark;
	}

	public int getPlayTime() {
		return m_playTime;
	}

	public ArrayList<FileListItem> getSubItems() {
		return m_vSubItems;
	}

	public String getThumbnail() {
		return m_thumbnail;
	}

	public int getTotalTime() {
		return m_totalTime;
	}

	public Uri getUri() {
		return m_Uri;
	}

	public View getView() {
		return m_View;
	}

	public boolean isCantPlay() {
		return cantPlay;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isKeyDir() {
		return keyDirectory;
	}

	/**
	 * Uses only the argument, never this item's state, and compares case-insensitively: "MP4" or
	 * "midi" gives true, "mkv" gives false, and a null fileType throws NullPointerException.
	 */
	public boolean isNeedSysDecode(String fileType) {
		return (fileType.compareToIgnoreCase("mp4") == 0)
				|| (fileType.compareToIgnoreCase("m4v") == 0)
				|| (fileType.compareToIgnoreCase("3gp") == 0)
				|| (fileType.compareToIgnoreCase("mid") == 0)
				|| (fileType.compareToIgnoreCase("mp3") == 0)
				|| (fileType.compareToIgnoreCase("midi") == 0);
	}

	public boolean isSelected() {
		return m_bSelected;
	}

	public void setCantPlay(boolean cantPlay) {
		this.cantPlay = cantPlay;
	}

	public void setDirectory(boolean flag) {
		directory = flag;
	}

	public void setEditState(boolean bEditState) {
		m_bEditState = bEditState;
	}

	public void setFile(File f) {
		m_File = f;
	}

	public void setFileSize(long l) {
		fileSize = l;
	}

	public void setFileType(String szFileType) {
		m_szFileType = szFileType;
	}

	public void setKeyDir(boolean kd) {
		keyDirectory = kd;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public void setMediaType(String szMediaType) {
		m_szMediaType = szMediaType;
	}

	public void setName(String szName) {
		m_szName = szName;
	}

	public void setParent(FileListItem pMediaListItem) {
		m_pParent = pMediaListItem;
	}

	public void setParentPath(String szParentPath) {
		parentPath = szParentPath;
	}

	public void setPath(String szPath) {
		m_path = szPath;
	}

	public void setPlayMark(String szMark) {
		m_szPlayMark = szMark;
	}

	public void setPlayTime(int playTime) {
		m_playTime = playTime;
	}

	public void setSelected(boolean bSelected) {
		m_bSelected = bSelected;
	}

	public void setSubItem(FileListItem item) {
		String mediaType = item.getMediaType();
		// A child whose media type is null or equals Constant.DIR ignoring case leaves the flag as
		// it is; the flag is only ever set to true, never back to false.
		if (mediaType != null && mediaType.compareToIgnoreCase(Constant.DIR) != 0) {
			m_bHaveMedia = true;
		}
		// Appended without a duplicate check, and the child's parent link is not touched here.
		m_vSubItems.add(item);
	}

	public void setSubItems(ArrayList<FileListItem> vSubItems) {
		m_vSubItems = vSubItems;
		// Same rule as setSubItem, applied to each new child; a true flag from earlier children
		// stays, so a new list holding only directories still leaves m_bHaveMedia true.
		for (int i = 0; i < vSubItems.size(); i++) {
			FileListItem item = vSubItems.get(i);
			String mediaType = item.getMediaType();
			if (mediaType != null && mediaType.compareToIgnoreCase(Constant.DIR) != 0) {
				m_bHaveMedia = true;
			}
		}
	}

	public void setThumbnail(String szThumbnail) {
		m_thumbnail = szThumbnail;
	}

	public void setTotalTime(int totalTime) {
		m_totalTime = totalTime;
	}

	public void setUri(Uri uri) {
		m_Uri = uri;
	}

	public void setView(View itemView) {
		m_View = itemView;
	}

}
