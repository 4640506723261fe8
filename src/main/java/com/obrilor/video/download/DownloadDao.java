/*
 * Declares storage for download records: saving an entity, removing or listing jobs, and setting
 * an entity's integer status.
 */
package com.obrilor.video.download;

import java.util.ArrayList;

public interface DownloadDao {
	boolean add(DownloadEntity downloadEntity);
	void remove(DownloadJob dj);
	ArrayList<DownloadJob> getAllDownloadJobs();
	void setStatus(DownloadEntity downloadEntity, int whatToDo);
}
