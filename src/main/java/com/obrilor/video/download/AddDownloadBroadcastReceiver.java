/*
 * Receives a download broadcast and, when its flag extra equals DownloadManager.FLAG_NEW_ADDED,
 * disables and greys out the download button and the item view. Both come from the constructor or
 * the setters, and mType, set only through setmType, chooses the view's background. setBtnBg
 * applies a similar disabled look directly, with its own colours and backgrounds. A null button or
 * view is skipped.
 */
package com.obrilor.video.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.video.R;

/**
 * 广播接收
 */
public class AddDownloadBroadcastReceiver extends BroadcastReceiver {
    private Button mViedoDownload = null;// 下载按钮
    private View view = null;// 当前视图
    /**
     * Null until setmType runs; any value other than "variety" (or "live" in setBtnBg), null
     * included, takes the default branch.
     */
    private String mType = null;


    /**
     * Leaves every target null, so onReceive changes nothing until the setters supply a button or
     * view.
     */
    public AddDownloadBroadcastReceiver() {
    }


    /**
     * 构造器
     * 
     * @param mViedoDownload 下载按钮
     * @param view 当前视图
     */
    public AddDownloadBroadcastReceiver(Button mViedoDownload, View view) {
        this.mViedoDownload = mViedoDownload;
        this.view = view;
    }


    public View getView() {
        return view;
    }


    public String getmType() {
        return mType;
    }


    public Button getmViedoDownload() {
        return mViedoDownload;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // With the constant on the left of equals, an intent lacking this extra yields null and
        // just fails the match.
        String flag = intent.getStringExtra(DownloadManager.EXTRA_FLAG);
        if (DownloadManager.FLAG_NEW_ADDED.equals(flag)) {
            if (mViedoDownload != null) {
                mViedoDownload.setEnabled(false);
                mViedoDownload.setText(R.string.isDownload);
                mViedoDownload.setTextColor(Color.parseColor("#a5a5a5"));
            }
            if (view != null) {
                view.setEnabled(false);
                if ("variety".equals(mType)) {
                    view.setBackgroundResource(R.drawable.listitem_played);
                } else {
                    view.setBackgroundResource(R.drawable.btn_left_episode_press_new);
                }

            }
           
        }
    }


    /**
     * Needs no intent. Unlike onReceive it tells three types apart, and for the default type a
     * TextView view also gets white text.
     */
    public void setBtnBg() {
        
            if (mViedoDownload != null) {
                mViedoDownload.setEnabled(false);
                mViedoDownload.setText(R.string.isDownload);
                mViedoDownload.setTextColor(Color.parseColor("#88604b"));
            }
            if (view != null) {
                view.setEnabled(false);
                if ("variety".equals(mType)) {
                    view.setEnabled(false);
                    view.setBackgroundResource(R.drawable.variety_list_gray);
                } else if ("live".equals(mType)){
                    view.setBackgroundResource(R.drawable.listitem_played);
                }
                else{
                    if (view instanceof TextView) {
                        ((TextView)view).setTextColor(Color.WHITE);
                       }
                    view.setBackgroundResource(R.drawable.television_list_gray);
                }

            }
    }


    public void setView(View view) {
        this.view = view;
    }


    public void setmType(String mType) {
        this.mType = mType;
    }


    public void setmViedoDownload(Button mViedoDownload) {
        this.mViedoDownload = mViedoDownload;
    }

}
