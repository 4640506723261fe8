/*
 * Gallery that moves one item per fling: instead of the default momentum scroll, onFling turns the
 * swipe direction into a single left or right key press.
 */
package com.obrilor.video.featured;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryFlow extends Gallery {
	
	private static final String TAG = "GalleryFlow";
	
	public GalleryFlow(Context context) {
		super(context);
	}
	
	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * True when the finger ended to the right of where it started, which onFling maps to a left
	 * key press, stepping back one item.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	 
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = 0;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

}
