/*
 * Builds a Toast whose view is replaced by the newtoast layout showing an icon and the text;
 * callers still call show() on the result.
 */
package com.dalvatra.tzn.gctools.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvatra.tzn.gctools.R;

/**
 * 带图标的 Toast（newtoast）
 */
public class NewToast {

	public static Toast makeText(Context context, int iconRes, String text, int duration) {
		// 用 makeText 建，文字也记在 Toast 上
		Toast toast = Toast.makeText(context, text, duration);
		// The layout must contain image0 and text0 views; setView swaps out the default look,
		// while the duration still comes from the makeText call.
		View view = View.inflate(context, R.layout.newtoast, null);
		((ImageView) view.findViewById(R.id.image0)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.text0)).setText(text);
		toast.setView(view);
		return toast;
	}
}
