/*
 * Renders KQLeave records in kq_reg_item rows held by a ViewHolder. Each row shows sumtime, a
 * start-time line, status, reason and up to two approval opinions, each written as person:opinion.
 * An opinion line is hidden when its text is null, empty, or the string "null" in any case.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQLeave;

public class KQLeaveAdapter extends LibAdapter<KQLeave>{
	
 
	
	public KQLeaveAdapter(Context mContext) {
		super(mContext);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.kq_reg_item, null);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.reason = (TextView)convertView.findViewById(R.id.reason);
			holder.opinion = (TextView)convertView.findViewById(R.id.opinion);
			holder.opinion2  = (TextView)convertView.findViewById(R.id.opinion2);
			// The checkbox is hidden once at inflate, and recycled views keep it hidden because
			// bindData never touches it.
			View v  = convertView.findViewById(R.id.checkBox1);
			v.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		bindData(getItem(position), holder);
		return convertView;
	}
	
	private void bindData(KQLeave data, ViewHolder holder){
		holder.date.setText(data.sumtime);
		holder.time.setText("从 "+data.starttime+" 开始");
		holder.status.setText(data.status);
		holder.reason.setText(data.reason);
		// The null check runs first so equalsIgnoreCase is never called on null; "NULL", "null"
		// and "" all hide the line.
		if(data.oneopinion == null || data.oneopinion.equalsIgnoreCase("null") || data.oneopinion.length() == 0) 
			holder.opinion.setVisibility(View.GONE);
		else {
			// Visibility is set back to VISIBLE because a recycled row may have been hidden for an
			// earlier item.
			holder.opinion.setVisibility(View.VISIBLE);
			holder.opinion.setText(data.oneperson+":"+data.oneopinion);
		}
		
		if(data.twoopinion == null || data.twoopinion.equalsIgnoreCase("null") || data.twoopinion.length() == 0)
			holder.opinion2.setVisibility(View.GONE);
		else {
			holder.opinion2.setVisibility(View.VISIBLE);
			holder.opinion2.setText(data.twoperson+":"+data.twoopinion);
		}
	}

	
	class ViewHolder{
		TextView date;
		TextView time;
		TextView status;
		TextView reason;
		TextView opinion;
		TextView opinion2;
	}
	
}
