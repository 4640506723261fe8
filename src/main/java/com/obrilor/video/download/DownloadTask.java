/*
 * Runs one DownloadJob's HTTP transfer on a background thread and turns the outcome into job
 * status, notifications and a speed report. onPreExecute records the start time and byte count and
 * raises the downloading notice. doInBackground then resolves a missing download URL and resumes
 * the file with a Range request, and maps failures to a numeric mExceptionType. At the end,
 * onPostExecute or onCancelled works out elapsed seconds and bytes moved, decreases the manager's
 * downloading_num and reports the result. A finished job is marked completed, a timeout on an
 * allowed network restarts the job, and any other failure pauses it with its error code.
 */
package com.obrilor.video.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilor.video.FSApplication;
import com.obrilor.video.R;
import com.obrilor.video.cache.CacheFileManager;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Error codes set here: 1 timeout, 2 no space left, 3 file not found, 4 no network, 5
     * incomplete stream or failed download info. 0 means none recorded.
     */
    int mExceptionType = 0;

    DownloadJob mJob;

    /**
     * Holds a start time in milliseconds, then the elapsed seconds once the task ends.
     */
    private double time = System.currentTimeMillis();
    /**
     * Reported event: 0 finished, 1 cancelled, 2 paused after a failure.
     */
    private int event = -1; 
    /**
     * Byte count at start, replaced by the bytes moved in this run when the task ends.
     */
    private long downlaodSize = 0;
    /**
     * Value of the manager's downloading_num, read before it is decreased, so the reported number
     * includes this task.
     */
    private  int downloadingNum = 1;

    public DownloadTask(DownloadJob job) {
        mJob = job;
    }
    
    private Boolean download2File(DownloadJob job) throws IOException {
        
        // May fetch and store the real download URL. Returning false here leaves mExceptionType at
        // 0, or 5 when the download info answer failed.
        if(!initDownload()){
            return false;
        }
        DownloadEntity item = job.getEntity();
        // Opened after initDownload, which fills in the URL when the entity had none.
        HttpURLConnection conn = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
        // A connect or read stall over 5 s raises SocketTimeoutException, which doInBackground
        // records as type 1, and type 1 is the only code that is retried.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        
        String filePath = job.getDestination();
        // The file is named from the display name plus ".mp4", so a resumed job finds the same
        // file again.
        String fileName = item.getDisplayName()+".mp4";
        try {
        File fileCache = new File(filePath);
        if(!fileCache.exists()){
            fileCache.mkdirs();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        
        File file = new File(filePath, fileName);
        // "rw" creates the file if needed, and its length is the byte count already kept from
        // earlier runs.
        RandomAccessFile raf = new RandomAccessFile(file, "rw"); 
        // resume from the bytes already on disk
        conn.setRequestProperty("Range", "bytes="+raf.length()+"-");
        conn.connect();
        // A server without range support answers 200 with the whole file, so it is written anew.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // The truncation also makes the downloaded size set below start at 0.
            raf.setLength(0);
        }
        // On a 206 answer this is only the remaining part, and -1 when the server gives no length.
        long contentlength = conn.getContentLength();
        // Example: 7,000,000 remaining plus 3,000,000 on disk gives 10,000,000. A stored total of
        // 10,002,000 differs by 2000, under 5000, so it is replaced. A stored total of 20,000,000
        // is kept.
        if(contentlength > 1 || contentlength == 0){
            long replacetotalSize =  contentlength + raf.length();
            if(job.getmTotalSize() - replacetotalSize < 5000)
                job.setmTotalSize(replacetotalSize);
        }
        // Progress starts from the bytes on disk, so a resumed job does not begin at zero.
        job.setDownloadedSize(raf.length());
        job.getEntity().setFileSize(contentlength);
        item.setFileSize(contentlength);
        // A 416 answer means nothing lies past the bytes on disk, so the file is already whole.
        if (conn.getResponseCode() == 416) {
            raf.close();
            return true;
        }
        InputStream inputStream = conn.getInputStream();
        if (inputStream != null) {
            // Writes after the existing bytes.
            raf.seek(raf.length());
            byte[] buffer = new byte[1024];
            int outLength;
            // Resets the speed baseline to just before streaming, after connecting.
            time = System.currentTimeMillis();
            downlaodSize = job.getDownloadedSize();
            // Stops at end of stream or on cancel. Bytes written stay on disk for the next Range
            // request.
            while ((outLength = inputStream.read(buffer)) != -1 && !isCancelled()) {
                raf.write(buffer, 0, outLength);
                job.setDownloadedSize(job.getDownloadedSize() + outLength);
                job.setRate();
            }
            raf.close();
            inputStream.close();
            // Example: 9,800,000 of 10,000,000 bytes when the stream ends gives type 5 and false.
            if (job.getDownloadedSize() < job.getmTotalSize()) {
                mExceptionType = 5;
                return false;
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Downloads the whole file in one GET without Range, marking the job not resumable and
     * overwriting any file named after the task.
     */
    private Boolean downloadFile(DownloadJob job) throws IOException {
        job.setSupportBreakPoint(false);
        DownloadEntity item = job.getEntity();
        HttpURLConnection connection = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
        connection.setRequestMethod("GET");
        connection.connect();

        int outLength = 0;
        long contentLength = connection.getContentLength();
        // The total comes straight from the response, so it is -1 when the server sends no length.
        job.setmTotalSize(contentLength);
        job.getEntity().setFileSize(contentLength);
        item.setFileSize(contentLength);
        String filePath = job.getDestination();
        String fileName = item.getTaskname();
        try {
        File fileCache = new File(filePath);
        if(!fileCache.exists()){
            fileCache.mkdirs();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // FileOutputStream truncates any existing file, so earlier bytes are lost.
        FileOutputStream fos = new FileOutputStream(new File(filePath, fileName));
        InputStream inputStream = connection.getInputStream();
        if (inputStream != null) {
            byte[] buffer = new byte[1024];
            job.setDownloadedSize(0);
            // Stops at the first read that returns no bytes. There is no cancel check here.
            while ((outLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, outLength);
                job.setDownloadedSize(job.getDownloadedSize() + outLength);
                job.setRate();
            }
            fos.close();
            return true;
        }
        return false;
    }

    /**
     * Refuses to start when the job is wifi-only off wifi or the user paused it on 3G, in both
     * cases leaving mExceptionType unchanged. Otherwise it fills in a missing download URL.
     */
    private boolean initDownload() {
        int netType = Utils.reportNetType(FSApplication.getInstance());
        // net type 1: wifi
        if(netType != 1 && mJob.isDownloadOnlyWifi())
            return false;    
        if(mJob.getEntity().isUserPauseWhen3G())
            return false;
        if(mJob.getEntity().getDownloadUrl() == null){
            DownloadData downLoadResult = requestDownloadInfo(mJob.getEntity().getPurl());
            if(downLoadResult == null){
                // A failed download info answer is not retried at once, so the job pauses.
                mExceptionType = 5;
                return false;
            }
            // Keeps only the first URL and stores the new URL and size through the provider, so
            // later runs skip this lookup.
            mJob.getEntity().setDownloadUrl(downLoadResult.getDownloadUrl().get(0));
            mJob.getEntity().setFileSize(downLoadResult.getFileSize());
            mJob.setmTotalSize(downLoadResult.getFileSize());
            FSApplication.getInstance().getDownloadManager().getProvider().updateDownloadEntity(mJob);
        }
        return true;
    }

    /**
     * Wifi (1) always allows a retry. Type 2 allows it unless the user paused on 3G or the job is
     * wifi-only. Any other type refuses.
     */
    private boolean isCanReTry() {
        int netType = Utils.reportNetType(FSApplication.getInstance());
            switch (netType) {
            case 1:
                return true;
            case 2:
                if(mJob.getEntity().isUserPauseWhen3G())
                    return false;
                if(mJob.isDownloadOnlyWifi())
                    return false;
                break;
            default:
                return false;
            }
        return true;
    }
    

    /***
     *  从JSON里面返回需要下载的的url 
     */
    private DownloadData getJsonObject(String backData) {
        // Both an empty answer and the literal text "null" count as no data.
        if (TextUtils.isEmpty(backData) || "null".equals(backData)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(backData);
            String result = json.optString("return");
            // Only a "succ" answer is parsed. Any other value falls through to null.
            if ("succ".equals(result)) {
                JSONObject jsonA = json.getJSONObject("attr");
                int fileSize = jsonA.getInt("size");
                String fileName = jsonA.getString("name");

                JSONArray jArrUrls = json.getJSONArray("urls");
                // An empty urls array makes get(0) throw JSONException, which is caught below, so
                // that case also returns null.
                if (Utils.isEmpty((String) jArrUrls.get(0)) || fileSize <= 0) {
                    return null;
                }
                DownloadData downloadDataFile = new DownloadData();
                downloadDataFile.setFileSize(fileSize);
                downloadDataFile.setName(fileName);

                List<String> downloadUrls = new ArrayList<String>();
                // Every URL is kept in order, though initDownload uses only the first.
                for (int i = 0; i < jArrUrls.length(); i++) {
                    downloadUrls.add((String) jArrUrls.get(i));
                }
                downloadDataFile.setDownloadUrl(downloadUrls);

                return downloadDataFile;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private DownloadData requestDownloadInfo(String url) {
        // The raw answer text from CacheFileManager is parsed below, so a failed request ends as
        // null too.
        String backData = CacheFileManager.getHttpRequest(url);
        return getJsonObject(backData);
    }

    
    private void showExceptionTypeToastTip(){
        // Only codes 2, 3 and 4 show a toast. Other codes stay silent.
        if (mExceptionType == 4) {
            Toast.makeText(FSApplication.getInstance(),
                    R.string.net_shutdown, Toast.LENGTH_SHORT).show();
        }
        if (mExceptionType == 3) {
            Toast.makeText(FSApplication.getInstance(),
                    R.string.no_sdcard_added, Toast.LENGTH_SHORT).show();
        }
        if (mExceptionType == 2) {
            Toast.makeText(FSApplication.getInstance(),
                    R.string.no_space_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return download2File(mJob);
        } catch (SocketTimeoutException e) {
            mExceptionType = 1;
            e.printStackTrace();
        } catch (IOException e) {
            if (e.toString().contains("No space left on device")) {
                mExceptionType = 2;
            }
            if (e.toString().contains("java.io.FileNotFoundException")) {
                mExceptionType = 3;
            }
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCancelled() {
        mJob.notifyDownloadOnPause();
        FSApplication.getInstance().getDownloadManager().notifyObservers();
        event = 1;
        // Double division: 12,500 ms becomes 12.5 seconds.
        time = (System.currentTimeMillis()-time)/1000;
        downlaodSize = mJob.getDownloadedSize() - downlaodSize;
        downloadingNum = FSApplication.getInstance().getDownloadManager().downloading_num;
        FSApplication.getInstance().getDownloadManager().downloading_num -- ;
        DownloadUpReportListenter.downloadSpeedReport(FSApplication.getInstance().getApplicationContext(), 
                event, downlaodSize, mJob.getEntity().getHashid(), mJob.getEntity().getDownloadUrl(), time, downloadingNum);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        time = (System.currentTimeMillis()-time)/1000;
        downlaodSize = mJob.getDownloadedSize() - downlaodSize;
        downloadingNum = FSApplication.getInstance().getDownloadManager().downloading_num;
        // The task has ended, done or not, so the running counter drops by one.
        FSApplication.getInstance().getDownloadManager().downloading_num -- ;
        if (result) {
            // status 5: completed
            mJob.setStatus(5);
            mJob.notifyDownloadOnPause();
            mJob.notifyDownloadEnded();
            event = 0;
            DownloadUpReportListenter.downloadSpeedReport(FSApplication.getInstance().getApplicationContext(), 
                    event, downlaodSize, mJob.getEntity().getHashid(), mJob.getEntity().getDownloadUrl(), time, downloadingNum);
        } else {
            // Checked again here because the network may have changed while downloading.
            boolean canReTry = isCanReTry();  
            // Only a timeout (1) restarts the job.
            if(canReTry && mExceptionType == 1){
                // Restarts the same job object, which resumes from the bytes already written.
                mJob.start();
            }else{
                // status 3: paused
                mJob.setStatus(3);
                // Marks the pause as not chosen by the user.
                mJob.setUserPause(false);
                mJob.notifyDownloadOnPause();
                // No network at the end overrides any earlier code with 4.
                if(!Utils.isAvailable(FSApplication.getInstance()))
                    mExceptionType = 4;
                mJob.setmExceptionType(mExceptionType);
                event = 2;
                DownloadUpReportListenter.downloadSpeedReport(FSApplication.getInstance().getApplicationContext(), 
                        event, downlaodSize, mJob.getEntity().getHashid(), mJob.getEntity().getDownloadUrl(), time, downloadingNum);
            }
             // Observers are notified here only after a failure, not after success.
             FSApplication.getInstance().getDownloadManager().notifyObservers();
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
        // Sets the baseline for the elapsed-time and byte counts reported at the end.
        time = System.currentTimeMillis();
        downlaodSize = mJob.getDownloadedSize();
        downloadingNum = FSApplication.getInstance().getDownloadManager().downloading_num;
        // Raises the downloading notice on the UI thread before the transfer starts.
        mJob.notifyDownloadOnDownloading();
        super.onPreExecute();
    }
    
    
    
}
