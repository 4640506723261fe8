/*
 * Callback interface whose single method receives the DownloadManager after a change.
 */
package com.obrilor.video.download;

public interface DownloadObserver {
	void onDownloadChanged(DownloadManager mgr);
}
