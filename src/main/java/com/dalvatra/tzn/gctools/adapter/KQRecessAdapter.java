/*
 * Binds KQRecess records to kq_rest_item rows. Each inflated row keeps a ViewHolder as its tag, so
 * findViewById runs only once per row and recycled rows reuse the cached views. bindData fills the
 * dates, status and reason, and shows the opinion line only when there is an opinion.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQRecess;

/**
 * 我的调休列表（kq_rest_item），各行同 KQRecessAuditAdapter，日期为申请时间
 */
public class KQRecessAdapter extends LibAdapter<KQRecess> {
	public KQRecessAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.kq_rest_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.extworkdate = (TextView) convertView.findViewById(R.id.extworkdate);
			holder.restdate = (TextView) convertView.findViewById(R.id.restdate);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.reason = (TextView) convertView.findViewById(R.id.reason);
			holder.opinion = (TextView) convertView.findViewById(R.id.opinion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindData(getItem(position), holder);
		return convertView;
	}

	private void bindData(KQRecess data, ViewHolder holder) {
		holder.date.setText(data.applydate);
		// Date and time are joined with a dot, so date d and time t show as "加班日期：d.t"; the rest
		// date follows the same pattern.
		holder.extworkdate.setText("加班日期：" + data.extraworkDate + "." + data.extraworkTime);
		holder.restdate.setText("调休日期：" + data.restDate + "." + data.restTime);
		holder.status.setText(data.getStatusText());
		holder.reason.setText(data.remark);
		// The opinion is hidden when it is null, empty, or the text "null" in any case. Visibility
		// is set in both branches because a recycled row may still carry the other state.
		if (data.opinion == null || data.opinion.equalsIgnoreCase("null") || data.opinion.length() == 0)
			holder.opinion.setVisibility(View.GONE);
		else {
			holder.opinion.setVisibility(View.VISIBLE);
			holder.opinion.setText(data.peroson + ":" + data.opinion);
		}
	}

	class ViewHolder {
		TextView date;
		TextView extworkdate;
		TextView restdate;
		TextView status;
		TextView reason;
		TextView opinion;
	}
}
