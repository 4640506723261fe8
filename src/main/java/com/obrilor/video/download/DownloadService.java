/*
 * Accepts add-to-download requests, wraps each entity in a DownloadJob that reports back to this
 * service's listener, and queues it in the shared download provider. The listener turns job events
 * into status-bar notifications: a progress notification per job kept in a map under the job's
 * hash-based id, a short start notice under a fixed id, and a completion notification whose tap
 * opens the player on the finished local file. After queueing or finishing a job, a runnable is
 * posted to the service's handler to redraw the queued-jobs badge on the current activity. The
 * progress map and the completion notification are shared by several callbacks.
 */
package com.obrilor.video.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.video.BaseActivity;
import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.db.PlayHistoryDao;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.domain.PlayData;
import com.obrilor.video.domain.PlayHistoryInfo;
import com.obrilor.video.videoplayer.StartVideoPlayerUtils;
import com.obrilor.video.videoplayer.config.PlayerAgent;
import com.obrilor.video.util.Utils;

import java.util.HashMap;

public class DownloadService extends Service {

    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String EXTRA_MEDIAITEM_ENTRY = "mediaItem";
    /**
     * Set in onCreate, so it is null in any callback that fires before the service is created.
     */
    NotificationManager mNotificationManager = null;
    /**
     * Progress notifications keyed by job notify id. The map is created on the first downloading
     * callback, reused by updateNotifyOnDownloading, and emptied per job on pause.
     */
    private HashMap<Integer, Notification> notifications;
    /**
     * Holds the most recent completion notification. displayNotifcationOnCompleted builds it and
     * playFromNotify then sets its content intent, so the two must run in that order.
     */
    private Notification completedNotification;
    private DownloadProvider mDownloadProvider;
    private static final int DOWNLOAD_NOTIFY_ID = 667668;
    /**
     * Attached to every job this service manages to queue, and only after the provider has
     * accepted the job.
     */
    private  DownloadJobListener mDownloadJobListener = new DownloadJobListener(){

        @Override
        public void downloadEnded(DownloadJob job) {
            Toast.makeText(DownloadService.this,
                    job.getEntity().getDisplayName() + " 已下载完成", Toast.LENGTH_SHORT)
                    .show();
            // The provider records the completion before the notification and badge are refreshed.
            mDownloadProvider.downloadCompleted(job);
            String nametag = job.getEntity().getMedianame();
            String taskname = job.getEntity().getTaskname();
            boolean sameAsTaskName = (null != nametag && null != taskname && nametag.equals(taskname));
            // Example: medianame "Show" and taskname "Ep1" give "ShowEp1", while both being
            // "Movie" gives just "Movie".
            String title = nametag + (sameAsTaskName ? "" : taskname);
            displayNotifcationOnCompleted(R.drawable.notification_start,
                    R.string.download_complete, title, job);
            // Refreshes the storage-size display only when the download screen has created its
            // size manager.
            if (DownloadActivity.mSizeManager != null) {
                DownloadActivity.mSizeManager.ansynHandlerSdcardSize();
            }
            // Runs the badge runnable on the handler's thread, which lets it touch activity views.
            updateTipHandler.post(downloadRunable);
        }

        @Override
        public void downloadOnDownloading(DownloadJob job) {
            if (notifications == null) {
                notifications = new HashMap<Integer, Notification>();
            }
            Notification notification = new Notification();
            // Stored before the network check below, so updateNotifyOnDownloading can still find
            // and post this notification later even if this call returns without posting.
            notifications.put(job.getNotifyIdByHashId(), notification);
            notification.icon = R.drawable.notification_app;
            notification.flags = Notification.FLAG_NO_CLEAR;

            Intent notificationIntent = new Intent(DownloadService.this,
                    DownloadActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every progress notification uses the same request code with FLAG_UPDATE_CURRENT, so
            // they all share one pending intent that opens DownloadActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    DownloadService.this, R.string.app_name, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.item_download_notify);
            DownloadEntity downEntity = job.getEntity();
            String nametag = downEntity.getMedianame();
            String taskname = downEntity.getTaskname();
            boolean sameAsTaskName = (null != nametag && null != taskname && nametag.equals(taskname));
            String title = nametag + (sameAsTaskName ? "" : taskname);
            remoteViews.setTextViewText(R.id.lblVideoName, title);
            notification.contentView = remoteViews;
            notification.contentView
                    .setViewVisibility(R.id.tv_downCount, View.GONE);
            // Integer division gives whole megabytes: 5,500,000 bytes shows as "5M".
            notification.contentView.setTextViewText(R.id.tv_already_download,
                    (job.getDownloadedSize() / 1024 / 1024) + "M");
            notification.contentView.setTextViewText(R.id.tv_download_speed,
                    getString(R.string.down_state_start));
            notification.contentView.setTextViewText(R.id.tv_total_download,
                    "/" + (job.getmTotalSize() / 1024 / 1024) + "MB - ");
            // Drawn against a maximum of 100, so the job's progress is read as a percentage.
            notification.contentView.setProgressBar(R.id.ProgressBarDown, 100,
                    job.getProgress(), false);
            // With no network the notification is built and stored but not posted.
            if (!Utils.isAvailable(DownloadService.this)) {
                return;
            }
            mNotificationManager.notify(job.getNotifyIdByHashId(),
                    notification);
        }

        @Override
        public void downloadOnPause(DownloadJob job) {
            if (job == null || notifications == null) {
                return;
            }
            // Removing the entry makes later updateNotifyOnDownloading calls for this job return
            // early.
            notifications.remove(job.getNotifyIdByHashId());
            mNotificationManager.cancel(job.getNotifyIdByHashId());
            // Also clears any completion notification, which is posted under the job's total size
            // cast to int (see displayNotifcationOnCompleted).
            mNotificationManager.cancel((int) job.getmTotalSize());
        }

        @Override
        public void downloadPaused(DownloadJob job) {
            // Clears the start notice posted under the fixed id.
            mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);
        }

        @Override
        public void downloadStarted(DownloadJob job) {
            String nametag = job.getEntity().getMedianame();
            String taskname = job.getEntity().getTaskname();
            boolean sameAsTaskName = (null != nametag && null != taskname && nametag.equals(taskname));
            String title = nametag + (sameAsTaskName ? "" : taskname);
            String text = title + getString(R.string.add_download_notification);
            // The title argument becomes the notification title and the text becomes the ticker
            // and body.
            displayNotifcation(R.drawable.notification_app, R.string.app_name,text);
        }

        @Override
        public void updateNotifyOnDownloading(DownloadJob job) {
            // Returns early before any job has posted a progress notification, and for jobs whose
            // entry was removed on pause.
            if (job == null || notifications == null || mNotificationManager == null)
                return;
                Notification notification = notifications.get(job.getNotifyIdByHashId());
                if (notification == null) {
                    return ;
                }
                notification.contentView.setTextViewText(R.id.tv_already_download,
                        ( job.getDownloadedSize()/ 1024 / 1024) + "M");
                notification.contentView.setTextViewText(R.id.tv_total_download,
                        "/" + ( job.getmTotalSize() / 1024 / 1024) + "MB - ");
                notification.contentView.setTextViewText(R.id.tv_download_speed, getString(R.string.down_state_start));    
                notification.contentView.setProgressBar(R.id.ProgressBarDown, 100,job.getProgress(), false);
                // Notifying again under the same id replaces the shown notification with the
                // updated views.
                mNotificationManager.notify(job.getNotifyIdByHashId(),notification);
        }
    };
    Runnable downloadRunable = new Runnable() {
        @Override
        public void run() {
            if (null != mDownloadProvider) {
                // The count shown on the badge is the provider's queued list size at the time the
                // runnable runs.
                int queuedJobs = mDownloadProvider.getQueuedDownloads()
                        .size();
                BaseActivity mBaseActivity = BaseActivity.mBaseActivity;
                // The download screen lists every job itself and keeps the badge hidden.
                if (null != mBaseActivity && !(mBaseActivity instanceof DownloadActivity)) {
                    TextView downloadTipView = (TextView) mBaseActivity
                            .findViewById(R.id.download_tip);
                    // Example: 3 queued jobs show "3". With none, the badge is made INVISIBLE, so
                    // it keeps its space in the layout.
                    if (queuedJobs > 0) {
                        downloadTipView.setText(queuedJobs + "");
                        downloadTipView.setVisibility(View.VISIBLE);
                    } else {
                        downloadTipView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // The provider comes from the application's download manager, so this service and the rest
        // of the app work on the same queue.
        mDownloadProvider = FSApplication.getInstance().getDownloadManager().getProvider();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Any other action, and a null intent, is ignored, and super's return value is passed
            // back.
            if (ACTION_ADD_TO_DOWNLOAD.equals(intent.getAction())) {
                DownloadEntity item = (DownloadEntity) intent.getSerializableExtra(EXTRA_MEDIAITEM_ENTRY);
                addToDownloadQueue(item,startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a job for the download path and hands it to the provider. If queueDownload returns
     * false nothing else happens: no listener, no start, no badge update.
     */
    public void addToDownloadQueue(final DownloadEntity entity,int startId) {
        String path = DownloadHelper.getDownloadPath();
        DownloadJob job = new DownloadJob(entity, path,startId);
        if (mDownloadProvider.queueDownload(job)) {
            // Set before the start notice and start() below, so their events reach this service's
            // listener.
            job.setListener(mDownloadJobListener);
            // The start notice is only shown for entities that are not flagged as from-start.
            if (!entity.isFromStart()) {
                job.notifyDownloadStarted();
            }
            // status 3: paused
            if (job.getStatus() != 3) {
                job.start();
            } else {
                // A paused job is not started but marked as paused by the user.
                job.setUserPause(true);
            }
            updateTipHandler.post(downloadRunable);
        }
    }

    /**
     * handleMessage does nothing, and the handler is only used to post downloadRunable onto the
     * thread that built the service.
     */
    Handler updateTipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    private void displayNotifcationOnCompleted(int iconId, int title,
            String text, DownloadJob job) {
        completedNotification = new Notification(iconId, text,
                System.currentTimeMillis());
        // Replaces the ticker given to the constructor with the text followed by the completion
        // string.
        completedNotification.tickerText = text + getString(R.string.download_complete);
        completedNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.item_download_notify);
        completedNotification.contentView.setImageViewResource(R.id.iv_notify_start,R.drawable.download_notify_complete);
        completedNotification.contentView.setViewVisibility(R.id.tv_already_download, View.GONE);
        completedNotification.contentView.setViewVisibility(R.id.tv_complete_download,View.VISIBLE);
        completedNotification.contentView.setViewVisibility(R.id.linearLayProcess,View.GONE);
        completedNotification.contentView.setViewVisibility(R.id.tv_download_speed, View.GONE);
        completedNotification.contentView.setViewVisibility(R.id.tv_total_download, View.GONE);
        completedNotification.contentView.setViewVisibility(R.id.tv_downCount, View.GONE);
        completedNotification.contentView.setTextViewText(R.id.lblVideoName,text);
        
        completedNotification.contentView.setImageViewResource(R.id.iv_notify_start,
                R.drawable.download_notify_complete);
        // Tapping the notification dismisses it.
        completedNotification.flags = Notification.FLAG_AUTO_CANCEL;

        String localUrl = "file://"+ DownloadHelper.getAbsolutePath(job.getEntity(),DownloadHelper.getDownloadPath()) ;
        String localName = (job.getEntity().getMedianame() != null
                && job.getEntity().getTaskname() != null && job.getEntity()
                .getMedianame().equals(job.getEntity().getTaskname())) ? job
                .getEntity().getMedianame() : job.getEntity().getMedianame()
                + job.getEntity().getTaskname();
        String localSize = job.getmTotalSize() + "";
        // Double division: 50,000,000 of 50,000,000 bytes gives 1.0, and a total of 0 gives NaN or
        // infinity, not an exception.
        double watchablePercent = (double) (job.getDownloadedSize())
                / job.getmTotalSize();
        // The truncated total size is both the notification id and the pending-intent request
        // code, and downloadOnPause cancels the same id. Two jobs with equal sizes share it.
        int requestCode = (int) job.getmTotalSize();
        // Must run before notify below, because it sets completedNotification's content intent.
        playFromNotify(this, localUrl, localName, localSize,
                watchablePercent, job, requestCode);

        mNotificationManager.notify(requestCode, completedNotification);


    }

    /**
     * Posts and then at once cancels the notification under DOWNLOAD_NOTIFY_ID, so it does not
     * stay in the status bar.
     */
    protected void displayNotifcation(int iconId, int title, String text) {
        Notification notification = new Notification(iconId, text,
                System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(
                DownloadService.this, 0, new Intent(DownloadService.this,
                                DownloadActivity.class), 0);
        notification.setLatestEventInfo(this, getString(title), text,
                contentIntent);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
        mNotificationManager.cancel(DOWNLOAD_NOTIFY_ID);

    }

    /***
     * 下载完成之后，从通知栏播放
     */
   private void playFromNotify(Context mContext,String url,String name,String size,double percent,DownloadJob job,int requestCode){
       // Marks the data as a local file, so the player gets the file URL and size instead of a
       // stream.
       PlayData data = new PlayData();
       data.setUrl(url);
       data.setName(name);
       data.setSize(size);
       data.setWatchablePercent(percent);
       data.setLocalFiel(true);
       
       DownloadInfo downloadInfo=new DownloadInfo();
       downloadInfo.setMid(job.getEntity().getMid()); 
	   downloadInfo.setmType(job.getEntity().getMediatype());
       String nametag = job.getEntity().getMedianame();
       String taskname = job.getEntity().getTaskname();
       downloadInfo.setMediaName(nametag);
       downloadInfo.setTaskName(taskname);
       downloadInfo.setHashId(job.getEntity().getHashid());
       
       // Looks up play history with the entity's mid. A new, empty history is used when none is
       // found.
       PlayHistoryInfo playHistoryInfo = PlayHistoryDao.getInstance().findByHashid(downloadInfo.getMid());
       if (playHistoryInfo == null) { 
    	   playHistoryInfo = new PlayHistoryInfo();
       }else{
    	   // A stored history with a different hashid keeps its record but restarts at position 0.
    	   if(!playHistoryInfo.getHashid().equals(job.getEntity().getHashid())){
    		   playHistoryInfo.setPosition(0);
    	   }
       }
       DownloadPlayVideoManager.setHistoryInfo(downloadInfo,playHistoryInfo,url,size,percent);
       
       Intent intent = new Intent();
       // The activity class comes from PlayerAgent, so the pending intent targets whichever player
       // it picks.
       intent.setClass(mContext, PlayerAgent.getPlayerClass());
       Bundle bundle = new Bundle();
       bundle.putSerializable(StartVideoPlayerUtils.DOWNLOAD_KEY, data);
       bundle.putSerializable(StartVideoPlayerUtils.PLAY_HISTORY_KEY, playHistoryInfo);
       intent.putExtras(bundle);
       // With FLAG_UPDATE_CURRENT, a later completion under the same request code replaces this
       // intent's extras.
       PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, requestCode,
               intent, PendingIntent.FLAG_UPDATE_CURRENT);
       completedNotification.contentIntent = mPendingIntent;

       
   }
}
