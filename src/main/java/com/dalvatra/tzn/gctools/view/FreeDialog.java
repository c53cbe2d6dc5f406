/*
 * Dialog with a title, message and two buttons from view_dialog, styled by freeDialog. The confirm
 * button runs the optional callback and then dismisses, which does not fire an OnCancelListener;
 * the cancel button calls cancel(), which does, so listeners can tell the two outcomes apart.
 */
package com.dalvatra.tzn.gctools.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvatra.tzn.gctools.R;

/**
 * 确认/取消对话框（view_dialog）：确定 → onCallBack 后关闭；取消 → cancel()，OnCancelListener 会收到
 */
public class FreeDialog extends Dialog {

	public TextView message;
	public View confim;
	private TextView title;
	private View cancel;
	private ConfirmCallBack mCallBack;

	public FreeDialog(Context context) {
		super(context, R.style.freeDialog);
		setContentView(R.layout.view_dialog);
		title = (TextView) findViewById(R.id.dialog_title);
		message = (TextView) findViewById(R.id.dialog_msg);
		// The left button confirms and the right button cancels.
		confim = findViewById(R.id.dialog_left_btn);
		cancel = findViewById(R.id.dialog_right_btn);
		confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					// Runs before dismiss, so the callback still sees the dialog showing.
					mCallBack.onCallBack();
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Writes into the layout's own title view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setConfirmCallBack(ConfirmCallBack callBack) {
		mCallBack = callBack;
	}

	public interface ConfirmCallBack {
		public void onCallBack();
	}
}
