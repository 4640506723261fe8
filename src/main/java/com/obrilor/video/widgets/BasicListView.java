/*
 * A ListView that catches any Exception thrown while laying out its children and logs its message
 * instead of letting it propagate; all three constructors pass straight to ListView.
 */
package com.obrilor.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.obrilor.video.util.LogUtil;

public class BasicListView extends ListView {
    public BasicListView(Context context) {
        super(context);
    }

    public BasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void layoutChildren() {
        // Only Exception is caught, so an Error still propagates.
        try {
            super.layoutChildren();
        } catch (Exception e) {
            LogUtil.e("basic listView :" + e.getMessage());
        }
    }

}
