/*
 * Measures external storage and fills four size labels and a two-layer progress bar on the given
 * activity. Total and free come from Utils, the app's share is the summed byte size of
 * Utils.SAVE_FILE_PATH_DIRECTORY, and other space is total minus free minus that share. The count
 * methods share state through fields, and countOtherSize must run last because it reads the three
 * sizes stored before it. Each size is rounded to two decimals for its label, and the bar works in
 * hundredths of those values. Views are filled either synchronously by handlerSdcardSize or by a
 * worker thread that posts ansynUpdateUi.
 */
package com.obrilor.video.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.video.R;
import com.obrilor.video.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类 <code>ContainSizeManager</code>
 * SD卡容量管理
 */
public class ContainSizeManager {
    /** 总容量 **/
    private TextView sdcardView;
    /** 其他占用空间 **/
    private TextView otherView;
    /** 影音视频占用空间 **/
    private TextView obrilorView;
    /** 可用容量 **/
    private TextView freeView;
    private ProgressBar contain_bar;

    /** 总容量实体大小 */
    private double totalSize;
    private String totalStr;
    /** 其他大小实体大小 **/
    private double otherSize;
    private String otherStr;
    /** 风行占用空间实体大小 **/
    private double obrilorSize;
    private String obrilorStr;
    /** 闲置大小 **/
    private double freeSize;
    private String freeStr;

    /**
     * Progress values are hundredths of the rounded sizes, e.g. a 14.50 total gives a bar max of
     * 1450.
     */
    private int otherProgress;
    private int obrilorProgress;
    private int totalProgress;

    /**
     * Two fixed decimals with a point and no grouping in every locale, e.g. 7.456 becomes "7.46";
     * parsing that text back keeps each stored size equal to its shown label.
     */
    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private Activity activity;


    /**
     * Only displays fields already filled, so the count methods must run first. The bar shows
     * other space as primary progress and other plus app space as secondary, leaving free space as
     * the unfilled rest.
     */
    Runnable ansynUpdateUi = new Runnable() {
        @Override
        public void run() {
            sdcardView = (TextView) activity.findViewById(R.id.sdcard_size);
            sdcardView.setText(totalStr + "G");
            otherView = (TextView) activity.findViewById(R.id.other_size);
            otherView.setText(otherStr + "G");
            obrilorView = (TextView) activity.findViewById(R.id.obrilor_size);
            obrilorView.setText(obrilorStr + "G");
            freeView = (TextView) activity.findViewById(R.id.free_size);
            freeView.setText(freeStr + "G");
            contain_bar = (ProgressBar) activity.findViewById(R.id.contain_bar);
            contain_bar.setMax(totalProgress);
            contain_bar.setProgress(otherProgress);
            contain_bar.setSecondaryProgress(otherProgress + obrilorProgress);
        }
    };

    /**
     * Counts and updates views on whichever thread runs it; any exception, such as a missing view,
     * is only printed.
     */
    Runnable ansynUpdate = new Runnable() {
        @Override
        public void run() {
            try {
                countTotalSize();
                countObrilorSize();
                countFreeSize();
                countOtherSize();

                sdcardView = (TextView) activity.findViewById(R.id.sdcard_size);
                sdcardView.setText(totalStr + "G");
                otherView = (TextView) activity.findViewById(R.id.other_size);
                otherView.setText(otherStr + "G");
                obrilorView = (TextView) activity.findViewById(R.id.obrilor_size);
                obrilorView.setText(obrilorStr + "G");
                freeView = (TextView) activity.findViewById(R.id.free_size);
                freeView.setText(freeStr + "G");
                contain_bar = (ProgressBar) activity.findViewById(R.id.contain_bar);
                contain_bar.setMax(totalProgress);
                contain_bar.setProgress(otherProgress);
                contain_bar.setSecondaryProgress(otherProgress + obrilorProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * posted Runnables run there. handleMessage is empty because only post is used here.
     */
    Handler ansynUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };


    public ContainSizeManager(Activity activity) {
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        this.activity = activity;
    }


    /**
     * 返回文件大小
     * 
     * @param file SD卡文件
     * @return 获取SD卡文件容量大小
     */
    private double getFileDirSize(File file) {
        // Recursively sums file lengths in bytes, e.g. a 2048-byte file plus a subfolder holding a
        // 3072-byte file gives 5120.
        File flist[] = file.listFiles();
        long size = 0;
        // A directory that cannot be listed counts as 0.
        if (flist == null) {
            return size;
        }
        for (File f : flist) {
            if (f.isDirectory()) {
                size = (long) (size + this.getFileDirSize(f));
            } else {
                size = size + f.length();
            }
        }
        return size;
    }


    public void ansynHandlerSdcardSize() {
        if (isExistSdcard()) {
            anysnUpdateSizeView();
        }
    }


    public void anysnUpdateSizeView() {
        // A fresh thread per call keeps the directory walk off the caller's thread; only the view
        // work returns through the handler.
        new Thread() {
            @Override
            public void run() {
                countTotalSize();
                countObrilorSize();
                countFreeSize();
                countOtherSize();
                ansynUpdateHandler.post(ansynUpdateUi);
            }
        }.start();
    }


    public void countFreeSize() {
        double numfree = (Utils.getAvailableExternalMemory() / 1024.0);
        this.freeStr = df.format(numfree);
        // Parsed back from the two-decimal text so the stored value equals the label. No progress
        // is kept because free space is the bar's unfilled remainder.
        freeSize = Double.valueOf(freeStr);
    }


    public void countObrilorSize() {
        File fdir = new File(Utils.SAVE_FILE_PATH_DIRECTORY);
        double numfun = 0L;
        if (fdir.exists() && fdir.isDirectory()) {
            // 1073741824 is 2^30, so bytes become gigabytes, e.g. 1610612736 bytes gives 1.50 and
            // a progress of 150; a missing directory stays 0.00.
            numfun = (this.getFileDirSize(fdir) / 1073741824L);
        }
        this.obrilorStr = df.format(numfun);
        obrilorSize = Double.valueOf(obrilorStr);
        obrilorProgress = (int) (obrilorSize * 100);
    }


    public void countOtherSize() {
        // Needs total, free and app sizes already set, e.g. 14.50 minus 6.25 minus 1.25 gives
        // 7.00. That makes otherProgress 700, with the bar's secondary mark at 825 of 1450.
        otherSize = totalSize - freeSize - obrilorSize;
        // Clamps a negative or zero remainder to 0.00 so neither label nor bar goes below zero.
        if (otherSize <= 0) {
            otherSize = 0.00;
        }
        otherStr = df.format(otherSize);
        otherProgress = (int) (otherSize * 100);
    }


    public void countTotalSize() {
        double numtotal = (Utils.getTotalExternaMemory() / 1024.0) ;
        this.totalStr = df.format(numtotal);
        totalSize = Double.valueOf(totalStr).doubleValue();
        totalProgress = (int) (totalSize * 100);
    }


    /**
     * Synchronous form that does the counting, including the directory walk, and sets the views on
     * the calling thread. That thread must therefore own those views, and without an SD card
     * nothing changes.
     */
    public void handlerSdcardSize() {
        if (isExistSdcard()) {
            countTotalSize();
            countObrilorSize();
            countFreeSize();
            countOtherSize();

            sdcardView = (TextView) activity.findViewById(R.id.sdcard_size);
            sdcardView.setText(totalStr + "G");
            otherView = (TextView) activity.findViewById(R.id.other_size);
            otherView.setText(otherStr + "G");
            obrilorView = (TextView) activity.findViewById(R.id.obrilor_size);
            obrilorView.setText(obrilorStr + "G");
            freeView = (TextView) activity.findViewById(R.id.free_size);
            freeView.setText(freeStr + "G");
            contain_bar = (ProgressBar) activity.findViewById(R.id.contain_bar);
            contain_bar.setMax(totalProgress);
            contain_bar.setProgress(otherProgress);
            contain_bar.setSecondaryProgress(otherProgress + obrilorProgress);
        }
    }


    public boolean isExistSdcard() {
        return Utils.isSDcardExist();
    }
}
