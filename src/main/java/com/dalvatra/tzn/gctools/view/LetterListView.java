/*
 * Draws the 27 index labels, "#" then A to Z, in equal-height rows down the view and maps touches
 * to the row under the finger. Drawing and touch handling share mChoose: a touch updates it, fires
 * the listener only when the row changes, and redraws with that label highlighted; lifting or
 * cancelling clears it along with the tinted background.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引（# A-Z）：按下或滑到某个字母 → onTouchingLetterChanged(字母)
 */
public class LetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;// 当前按着的字母
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Rows share the height evenly: 540 pixels gives 20 per letter.
		float itemHeight = (float) height / LETTERS.length;
		// Text is 80% of the row height or of the view width, whichever is smaller, so labels fit
		// in narrow views.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
			// The baseline sits one fifth of a row above the row's bottom edge.
			canvas.drawText(LETTERS[i], width / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		// Guards the division below before the view has been sized.
		if (getHeight() <= 0) {
			return true;
		}
		setBackgroundColor(0x22000000);
		// With height 540, a touch at y 105 gives 105 / 540 * 27 = 5.25, index 5, "E"; the clamp
		// keeps drags above or below the view on "#" or "Z".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (index != mChoose) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Returning true for every event, including DOWN, keeps the following MOVE and UP events
		// coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
