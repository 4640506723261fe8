/*
 * Callbacks through which observers hear of a download job's progress and state changes; each
 * method receives the affected job.
 */
package com.obrilor.video.download;

/**
 * 回调接口
 */
public interface DownloadJobListener {

    public void updateNotifyOnDownloading(DownloadJob job);

    
    public void downloadOnDownloading(DownloadJob job);

    public void downloadOnPause(DownloadJob job);
    
    public void downloadStarted(DownloadJob job);

    public void downloadEnded(DownloadJob job);
    
    public void downloadPaused(DownloadJob job);
}
