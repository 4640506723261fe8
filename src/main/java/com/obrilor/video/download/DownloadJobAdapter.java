/*
 * Binds each download job to a grid row. getView reuses or inflates the row and keeps its views in
 * a ViewHolder, fills in name, sizes and picture, and then branches on progress 100. A finished
 * job gets the play/delete layout, and an unfinished one gets a progress bar with text and button
 * art chosen by status. Touch listeners on the delete, play and download-again buttons act on
 * ACTION_UP, while a click listener on the control button pauses, cancels or resumes the job. The
 * deleteState flag decides, at bind time, whether rows show the delete button in place of play or
 * control.
 */
package com.obrilor.video.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.domain.DownloadInfo;
import com.obrilor.video.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;

public class DownloadJobAdapter extends ArrayListAdapter<DownloadJob> {
    
    private static final String INIT_DWONLOAD_SIZE = "0";
    /**
     * 104,857,600 bytes; at or above this, getTotalSize shows whole megabytes.
     */
    private static final long DOWNLOAD_MEDIUM_MEDIA_BOUNDARY = 1024 * 1024 * 100;
    /**
     * 10,485,760 bytes; below this, getTotalSize keeps up to two decimals.
     */
    private static final long DOWNLOAD_SMALL_MEDIA_BOUNDARY =  1024 * 1024 * 10;
    /**
     * Replaced by a new manager on every play tap.
     */
    private DownloadPlayVideoManager playVideoManager;
    /**
     * Read by setButtonVisiblity and downloadJobCompleted only when a row is bound, so rows
     * already on screen keep their buttons until they are bound again.
     */
    private boolean deleteState = false;
    private Context dContext;
    private DecimalFormat mSmallSizeFormat;
    private DecimalFormat mMediumSizeFormat;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Sets up two size formats, one with up to two decimals and one with one, and image options
     * that show a stub picture while loading, cache in memory and on disk, decode as RGB_565 and
     * skip scaling.
     */
    public DownloadJobAdapter(Activity activity) {
        super(activity);
        dContext = activity;
        mSmallSizeFormat = new DecimalFormat("0.##");
        mMediumSizeFormat = new DecimalFormat("0.#");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.pic).cacheInMemory()
        .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE).build();
    }

    
    
    /**
     * One instance is made per row bind and holds that row's job, so a recycled row's buttons act
     * on the job last bound to it.
     */
    class TouchListener implements View.OnTouchListener{
        
        DownloadJob job;
        
        public TouchListener(DownloadJob job) {
            this.job=job;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id=v.getId();
            // Acts only on ACTION_UP, so a press does nothing until the finger lifts.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                switch (id) {
                case R.id.btnControl:
                    FSApplication.getInstance().getDownloadManager().againDownload(job);
                    notifyDataSetChanged();
                    break;
                 case R.id.btnDelete:
                    // Shows a waiting dialog and reports the job's progress, then removes the job
                    // from the provider and the manager. The count on the hosting screen is
                    // refreshed only when the context is a DownloadActivity.
                    Utils.startWaitingDialog(dContext);
                    DownloadUpReportListenter.doDownloadPercentReport(dContext, job);
                    FSApplication.getInstance().getDownloadManager().getProvider().removeDownload(job);
                    FSApplication.getInstance().getDownloadManager().deleteDownload(job);
                    if (dContext instanceof DownloadActivity) {
                        DownloadActivity activity = (DownloadActivity)dContext;
                        activity.setDownloadCount();
                    }
                    break;
                 case R.id.btnPlay:
                     String playUrl = "file://" + DownloadHelper.getAbsolutePath(job.getEntity(), DownloadHelper.getDownloadPath());
                     DownloadInfo mDownloadInfo = new DownloadInfo();
                     mDownloadInfo.setMid(job.getEntity().getMid());
                     mDownloadInfo.setmType(job.getEntity().getMediatype());
                     mDownloadInfo.setHashId(job.getEntity().getHashid());
                     String medianame = job.getEntity().getMedianame();
                     String taskname = job.getEntity().getTaskname();
                     mDownloadInfo.setMediaName(medianame);
                     mDownloadInfo.setTaskName(taskname);
                     
                     // 播放下载视屏的时候进行一次完成度上报
                     DownloadUpReportListenter.ublocalplay(dContext, job.getProgress());
                     
                     // 播放本地视频
                     playVideoManager = new DownloadPlayVideoManager();
                     // Progress goes in as a fraction, so 75 becomes 0.75, and the total size goes
                     // in as a string.
                     playVideoManager.playVideo(dContext, playUrl, job.getEntity().getDisplayName(), job.getmTotalSize() + "", job.getProgress() / 100d,mDownloadInfo);
                     
                    
                default:
                    break;
                }
                break;

            default:
                break;
            }
            
            // Consumes every touch event, so the button's own click handling never runs while this
            // listener is set.
            return true;
        }
        
    }

    /**
     * A finished job whose file size on disk is zero gets the download-again prompt, with the
     * control button wired to this touch listener. Any other finished job shows its file size on
     * disk in both size texts, hides the control, and shows play or delete according to
     * deleteState.
     */
    private void downloadJobCompleted(ViewHolder holder,TouchListener listener, DownloadEntity e){
        holder.progressBar.setVisibility(View.GONE);
        if (DownloadHelper.getDownloadedFileSize(e) == 0) {
            holder.downloadLength.setText("该文件被人为删除是否重新下载");
            holder.currentDownloadLength.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.GONE);
            holder.downloadControl.setBackgroundResource(R.drawable.download_down_btn);
            setButtonVisiblity(holder);
            holder.btnDelete.setOnTouchListener(listener);
            holder.downloadControl.setOnTouchListener(listener);
        }else {
            holder.currentDownloadLength.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("已完成");
            // Both texts use the on-disk size, so a 50 MiB file reads "50MB" followed by "/50MB".
            holder.currentDownloadLength.setText(getTotalSize(DownloadHelper.getDownloadedFileSize(e))+"MB");
            holder.downloadLength.setText("/"+getTotalSize(DownloadHelper.getDownloadedFileSize(e))+"MB");

            holder.downloadControl.setVisibility(View.GONE);
            if (deleteState) {// 编辑状态下删除按钮可见
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnPlay.setVisibility(View.GONE);
            }else {
                holder.btnDelete.setVisibility(View.GONE);
                holder.btnPlay.setVisibility(View.VISIBLE);
            }
            holder.btnDelete.setOnTouchListener(listener);

            holder.btnPlay.setOnTouchListener(listener);
        }
    }
    
    /**
     * Shows the progress bar, rate text and control button and hides play; delete versus control
     * then follows deleteState.
     */
    private void downloadJobUnCompleted(ViewHolder holder,DownloadJob job,TouchListener listener){
        holder.currentDownloadLength.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.downloadControl.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setMax(100);
        // Progress is taken as a percentage, matching the maximum of 100 set above.
        holder.progressBar.setProgress(job.getProgress());
        holder.progressText.setText(job.getRate());
        holder.btnPlay.setVisibility(View.GONE);
        setButtonVisiblity(holder);

        holder.btnDelete.setOnTouchListener(listener);
        holder.btnPlay.setOnTouchListener(listener);
        // A reused row may carry the download-again touch listener of a missing file; it would
        // swallow the taps meant for the click listener below.
        holder.downloadControl.setOnTouchListener(null);
    }

    /**
     * Converts bytes to MiB with up to two decimals: 1,572,864 bytes gives "1.5". Anything under
     * 0.01 MiB (about 10,486 bytes) returns "0".
     */
    private String getDownloadedSize(long currentDownloadedSize) {
        float mFileSize = currentDownloadedSize / 1024f /1024f;
        if (Math.abs(mFileSize - 0f) < 0.01 ) {
            return INIT_DWONLOAD_SIZE;
        }
        return mSmallSizeFormat.format(mFileSize);
    }

    /**
     * Picks the precision by size. 3,000,000 bytes is under 10 MiB and gives "2.86". 52,428,800
     * bytes gives "50" through the one-decimal format. Sizes under 0.01 MiB give "0".
     */
    private String getTotalSize(long totalSize) {
        float mFileSize = totalSize/1024f/1024f;
        if (Math.abs(mFileSize - 0f) < 0.01 ) {
            return INIT_DWONLOAD_SIZE;
        }
        if (totalSize < DOWNLOAD_SMALL_MEDIA_BOUNDARY) {
            return mSmallSizeFormat.format(mFileSize);
        }
        if (totalSize < DOWNLOAD_MEDIUM_MEDIA_BOUNDARY) {
            return mMediumSizeFormat.format(mFileSize);
        }
        // Integer division truncates, so 157,810,688 bytes (150.5 MiB) shows "150".
        return totalSize/1024/1024 + "";
    }

    /**
     * 
     *方法描述 设置可见性
     * @param holder
     */
    private void setButtonVisiblity(ViewHolder holder) {
        // In delete state the delete button replaces the control button.
        if (deleteState) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.downloadControl.setVisibility(View.GONE);
        }else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and caches child views only when no recycled row is passed in; otherwise the
        // holder is taken from the row's tag.
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the layout's root parameters are not applied from
            // the grid.
            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.item_download_gridview, null);
            holder = new ViewHolder();
            holder.downloadName = (TextView) convertView.findViewById(R.id.lblVideoName);
            holder.currentDownloadLength = (TextView)convertView.findViewById(R.id.tv_already_download);
            holder.downloadLength = (TextView)convertView.findViewById(R.id.tv_total_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBarDown);
            holder.downloadControl = (Button) convertView.findViewById(R.id.btnControl);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
            holder.btnPlay = (Button) convertView.findViewById(R.id.btnPlay);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_download_speed);
            holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadJob job = mList.get(position);
        
        // A fresh listener per bind, so the recycled row's buttons act on this position's job.
        TouchListener listener=new TouchListener(job);
        DownloadEntity e = job.getEntity();
        
        holder.downloadName.setText(e.getDisplayName());
        // Default size texts, which the finished and waiting branches below may overwrite.
        holder.currentDownloadLength.setText(getDownloadedSize(job.getDownloadedSize()) + "MB/");
        holder.downloadLength.setText(getTotalSize(job.getmTotalSize()) + "MB");
        imageLoader.displayImage(e.getPicture(), holder.ivPicture, options);
        
        //判断下载是否完成
        if (mList.get(position).getProgress() == 100) {
            //下载完成
            downloadJobCompleted(holder,listener,e);
        } else {
            
            //下载未完成
            downloadJobUnCompleted(holder,job,listener);
            
            // Status 2 shows the pause-button art over the rate text. Status 3 shows the paused
            // text, or an error message, with the download art. Status 4 shows the waiting text,
            // and any other status keeps what downloadJobUnCompleted set.
            switch (job.getStatus()) {
            case 2:
                holder.downloadControl
                        .setBackgroundResource(R.drawable.download_pause_btn);
                break;
            case 3:
                holder.progressText.setText("暂停中...");
                showExceptionPause(holder, job);
                holder.downloadControl
                        .setBackgroundResource(R.drawable.download_down_btn);
                break;
            case 4:
                holder.progressText.setText("等待中...");
                holder.downloadControl
                        .setBackgroundResource(R.drawable.download_pause_btn);
                // At zero progress the waiting row shows a literal "0MB/" rather than the
                // formatted size.
                if (mList.get(position).getProgress() == 0) {
                    holder.currentDownloadLength.setText("0MB/");
                } else {
                    holder.currentDownloadLength.setText(getDownloadedSize(job
                            .getDownloadedSize()) + "MB/");
                }
                break;
            default:
                break;
            }
            // Set on every unfinished bind, so the listener always holds the current job and
            // holder.
            holder.downloadControl.setOnClickListener(new DownloadControlListener(job ,holder));
        }
        return convertView;
    }

    /**
     * Exception types 4, 3 and 2 replace the paused text with their matching string resource; any
     * other type leaves "暂停中..." in place.
     */
    private void showExceptionPause(ViewHolder holder, DownloadJob job) {
        if (job.getmExceptionType() == 4) {
            holder.progressText.setText(R.string.net_shutdown);
        }
        if (job.getmExceptionType() == 3) {
            holder.progressText.setText(R.string.no_sdcard_added);
        }
        if (job.getmExceptionType() == 2) {
            holder.progressText.setText(R.string.no_space_tip);
        }
    }

    static class ViewHolder {
        TextView downloadName;
        Button btnPlay;
        Button btnDelete;
        ProgressBar progressBar;
        TextView currentDownloadLength;
        TextView downloadLength;
        RelativeLayout rlDownLayout;
        TextView progressText;
        Button downloadControl;
        ImageView ivPicture;
    }

    /**
     * Captures the job and holder at bind time and, on each click, acts on the job's status at
     * that moment.
     */
    private class DownloadControlListener implements View.OnClickListener {


        private final DownloadJob job;
        private final ViewHolder holder;

        private DownloadControlListener(DownloadJob job, ViewHolder holder) {
            this.job = job;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Status 2 pauses the job and status 4 cancels it, both switching to the download art
            // and paused text. Status 3 goes through the resume path.
            switch (job.getStatus()) {
            case 2:
                holder.downloadControl
                        .setBackgroundResource(R.drawable.download_down_btn);
                job.pause();
                holder.progressText.setText("暂停中...");
                break;
            case 3:
                popIfContinueDownloadDialog();
                break;
            case 4:
                holder.downloadControl
                        .setBackgroundResource(R.drawable.download_down_btn);
                job.cancel();
                holder.progressText.setText("暂停中...");
                break;
            default:
                break;
            }
        }

        private void popIfContinueDownloadDialog(){
            // Asks first only when the network type is 2 and the job is not limited to Wi-Fi.
            // Otherwise it resumes at once. A resume clears an earlier "pause on 3G" choice; the
            // dialog's pause answer sets it again.
            job.getEntity().setUserPauseWhen3G(false);
            if (Utils.reportNetType(dContext) == 2 && !job.isDownloadOnlyWifi()) {
                checkIfContinueDownloadDialog();
            } else {
                start();
            }
        }
        
        /**
         * 
         *方法描述 当前网络是3g网络的时候弹出框让用户选择是否给与下载
         */
        private void checkIfContinueDownloadDialog() {
            // Every way out of the dialog calls start(). The pause answer and the back key first
            // set userPauseWhen3G, so the choice only changes that flag.
            AlertDialog.Builder builder =  new AlertDialog.Builder(dContext);
            builder .setTitle(R.string.tip)
            .setMessage(R.string.wireless_tip)
            .setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    start();
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.pause_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    job.getEntity().setUserPauseWhen3G(true);
                    start();
                    dialog.dismiss();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Repeat count 0 makes a held back key act once. Returning false leaves the
                    // key for the dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
                        job.getEntity().setUserPauseWhen3G(true);
                        start();
                        dialog.dismiss();
                    }
                    return false;
                }

            });
            builder.create().show();
        }
        
        /**
         * Marks the start as user-made and clears the user pause before job.start(). It also
         * resets the rate text until the next rebind shows the real rate.
         */
        private void start() {
            holder.downloadControl
                    .setBackgroundResource(R.drawable.download_pause_btn);
            job.setUserStart(true);
            job.setUserPause(false);
            job.start();
            holder.progressText.setText("0.0kb/s");
        }
    }

    
    public boolean isDeleteState() {
        return deleteState;
    }

    /**
     * Takes effect on rows as they are next bound by getView.
     */
    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
    }

}
