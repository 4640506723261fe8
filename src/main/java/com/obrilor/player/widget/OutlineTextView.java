package com.obrilor.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose text gets a dark outline, so it stays readable over video (the controller's drag
 * position text). The outline is the same layout stroked first; TextView then fills it as usual.
 */
public class OutlineTextView extends TextView {

	private static final int OUTLINE_COLOR = Color.BLACK;

	public OutlineTextView(Context context) {
		super(context);
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			Paint.Style style = paint.getStyle();
			float strokeWidth = paint.getStrokeWidth();
			int color = paint.getColor();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(2f, getTextSize() / 8f));
			paint.setColor(OUTLINE_COLOR);
			canvas.save();
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getVerticalOffset(layout));
			layout.draw(canvas);
			canvas.restore();
			paint.setStyle(style);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(color);
		}
		super.onDraw(canvas);
	}

	// Same vertical placement TextView gives the text for its gravity.
	private int getVerticalOffset(Layout layout) {
		int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
		int textHeight = layout.getHeight();
		if (gravity == Gravity.TOP || textHeight >= boxHeight) {
			return 0;
		}
		return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) >> 1;
	}
}
