/*
 * Overlay frame inflated from layout_loading with a progress bar and one text line, hidden until a
 * show call. The three show methods differ in spinner visibility, text color and whether a tap is
 * reported: loading shows the spinner and ignores taps, while message and error hide it and let a
 * tap call onTouchTip, for example to retry. showFinish hides the overlay again.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.R;

/**
 * 盖在列表上的提示层：加载中（转圈+文字）、提示文字、错误文字；点击提示或错误时回调 onTouchTip
 */
public class LoadingView extends FrameLayout implements View.OnClickListener {

	private ProgressBar mProgress;
	private TextView mText;
	private OnTouchTipListener mListener;
	private boolean isTouchable = false;// 提示、错误状态可点击

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true);
		mProgress = (ProgressBar) findViewById(R.id.tip_progress);
		mText = (TextView) findViewById(R.id.tip_text);
		// 显示时挡住下面的列表
		setClickable(true);
		// This view is its own click listener; isTouchable decides whether a click goes any
		// further.
		setOnClickListener(this);
		setVisibility(View.GONE);
	}

	public void setTouchTipListener(OnTouchTipListener listener) {
		mListener = listener;
	}

	public void showLoadingView(String text) {
		show(true, text, R.color.text_gray, false);
	}

	public void showMessageView(String text) {
		show(false, text, R.color.text_gray, true);
	}

	public void showErrorView(String text) {
		show(false, text, R.color.textcolor_red, true);
	}

	public void showFinish() {
		// Resetting isTouchable means a late click reaching the hidden overlay reports nothing.
		isTouchable = false;
		setVisibility(View.GONE);
	}

	private void show(boolean loading, String text, int colorRes, boolean touchable) {
		mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mText.setText(text);
		// colorRes is a color resource id, resolved here to the actual color value.
		mText.setTextColor(getResources().getColor(colorRes));
		isTouchable = touchable;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (isTouchable && mListener != null) {
			mListener.onTouchTip();
		}
	}

	public interface OnTouchTipListener {
		public void onTouchTip();
	}
}
