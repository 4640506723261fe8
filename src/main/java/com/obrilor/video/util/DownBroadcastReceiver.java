/*
 * Receives a broadcast and, when its flag extra is "newadded", marks a download button and a list
 * item as already downloaded by disabling them and greying them out. The button and view come from
 * the constructor or the setters, and either may be left null. mType picks which gray drawable the
 * view gets.
 */
package com.obrilor.video.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.obrilor.video.R;

public class DownBroadcastReceiver extends BroadcastReceiver {
	
	private Button mViedoDownload = null;
	
	private View view = null;
	
	private String mType = null;
	
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setmViedoDownload(Button mViedoDownload) {
		this.mViedoDownload = mViedoDownload;
	}

	public DownBroadcastReceiver() {
		super();
	}
	
	public DownBroadcastReceiver(Button mViedoDownload , View view) {
		super();
		this.mViedoDownload = mViedoDownload; 
		this.view = view;
	} 

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other flag value, or a missing extra, leaves both views untouched.
		if("newadded".equals(intent.getStringExtra("flag"))){ 
			if(mViedoDownload!=null){
				mViedoDownload.setEnabled(false);
				mViedoDownload.setText(R.string.isDownload);
				mViedoDownload.setTextColor(Color.parseColor("#88604b"));
			}
			if(view!=null){
				view.setEnabled(false);
				// Only the exact string "variety" picks the variety drawable; null or any other
				// type falls to the television one.
				if("variety".equals(mType)){
					view.setBackgroundResource(R.drawable.variety_list_gray);
				}else{
					view.setBackgroundResource(R.drawable.television_list_gray);
				}
			}
		}
	}

	public Button getmViedoDownload() {
		return mViedoDownload;
	}
 
}
