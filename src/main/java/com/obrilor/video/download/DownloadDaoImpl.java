/*
 * Implements DownloadDao without any storage: each method returns at once, with false from add and
 * null from getAllDownloadJobs.
 */
package com.obrilor.video.download;

import java.util.ArrayList;

public class DownloadDaoImpl implements DownloadDao {


	@Override
	public boolean add(DownloadEntity downloadEntity) {
		return false;
	}

	@Override
	public ArrayList<DownloadJob> getAllDownloadJobs() {
		return null;
	}

	@Override
	public void setStatus(DownloadEntity downloadEntity, int whatToDo) {

	}

	@Override
	public void remove(DownloadJob dj) {

	}


}
