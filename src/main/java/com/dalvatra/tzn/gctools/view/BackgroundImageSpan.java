/*
 * Text span that keeps its text and line height but paints a drawable behind it, stretched to the
 * text's width and to the full line from top to bottom.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * 在文字后面画一张图片（拉伸到文字大小）
 */
public class BackgroundImageSpan extends ReplacementSpan {

	private Drawable mDrawable;

	public BackgroundImageSpan(Context context, int drawableRes) {
		mDrawable = context.getResources().getDrawable(drawableRes);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Filling fm with the paint's own metrics keeps the line as tall as it would be without
		// the span; the returned width is just the measured text.
		if (fm != null) {
			paint.getFontMetricsInt(fm);
		}
		return Math.round(paint.measureText(text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		int width = Math.round(paint.measureText(text, start, end));
		// Drawn before the text so the text sits on top; x is truncated to int, so the image can
		// start up to one pixel left of the text.
		mDrawable.setBounds((int) x, top, (int) x + width, bottom);
		mDrawable.draw(canvas);
		canvas.drawText(text, start, end, x, y, paint);
	}
}
