/*
 * Renders KQRecessAudit records in kq_rest_audit_item rows with staff name, overtime date line,
 * rest date line, a status label, remark and reviewer opinion. getView inflates and caches the
 * views in a ViewHolder, then bindData formats each field from the item.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQRecessAudit;

public class KQRecessAuditAdapter extends LibAdapter<KQRecessAudit>{
	public KQRecessAuditAdapter(Context mContext) {
		super(mContext);	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.kq_rest_audit_item, null);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			holder.extworkdate = (TextView)convertView.findViewById(R.id.extworkdate);
			holder.restdate = (TextView)convertView.findViewById(R.id.restdate);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.reason = (TextView)convertView.findViewById(R.id.reason);
			holder.opinion = (TextView)convertView.findViewById(R.id.opinion);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		bindData(getItem(position), holder);
		return convertView;
	}
	private void bindData(KQRecessAudit data, ViewHolder holder){
		holder.date.setText(data.staffName);
		// Each date line is a fixed label followed by the date and the time joined by a dot.
		holder.extworkdate.setText("加班日期：" + data.extraworkDate + "." + data.extraworkTime);
		holder.restdate.setText("调休日期：" + data.restDate + "." + data.restTime);
		// Status "1" shows the under-review label and "2" the reviewed label; any other value
		// leaves the status text unchanged.
		if(data.status.equalsIgnoreCase("1"))
			holder.status.setText("审核中");
		else if(data.status.equalsIgnoreCase("2"))
			holder.status.setText("已审核");
		
		holder.reason.setText(data.remark);
		// The null check comes first so equalsIgnoreCase never runs on null, and the literal
		// "null" in any case is treated as no opinion.
		if(data.opinion == null || data.opinion.equalsIgnoreCase("null") || data.opinion.length() == 0)
			holder.opinion.setVisibility(View.GONE);
		else {
			// Visibility is restored here because a recycled row may have hidden it for an earlier
			// item.
			holder.opinion.setVisibility(View.VISIBLE);
			holder.opinion.setText(data.peroson+":"+data.opinion);
		}
	}
	
	class ViewHolder{
		TextView date;
		TextView extworkdate;
		TextView restdate;
		TextView status;
		TextView reason;
		TextView opinion;
	}
	
}
