/*
 * Fills a list with attendance-registration records. getView inflates the kq_reg_item row once, or
 * reuses a recycled one, and keeps its text views in a ViewHolder stored as the view's tag. It
 * then hands the item for the position to bindData. The row's checkbox is hidden because this list
 * offers no selection, and each of the two opinion lines appears only when that opinion has text.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQReg;

public class KQRegAdapter extends LibAdapter<KQReg>{
	
	public KQRegAdapter(Context mContext){
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if(convertView==null){
			 holder= new ViewHolder();
			 convertView = View.inflate(mContext, R.layout.kq_reg_item, null);
			 holder.date =  (TextView) convertView.findViewById(R.id.date);
			 holder.time =  (TextView) convertView.findViewById(R.id.time);
			 holder.status =  (TextView) convertView.findViewById(R.id.status);
			 holder.reason =  (TextView) convertView.findViewById(R.id.reason);
			 holder.opinion =  (TextView) convertView.findViewById(R.id.opinion);
			 holder.opinion2 =  (TextView) convertView.findViewById(R.id.opinion2);
			 // Hidden once, when the row is inflated; recycled rows stay hidden because bindData
			 // never touches the checkbox.
			 convertView.findViewById(R.id.checkBox1).setVisibility(View.GONE);
			 
			 convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder) convertView.getTag();
		 }
		
		bindData(getItem(position),holder);
		return convertView;
	}
	
	/**
	 * Date, time, status and reason are written as they are; only the two opinion lines are shown
	 * or hidden per record.
	 */
	private void bindData(KQReg data,ViewHolder holder){
		holder.date.setText(data.date);
		holder.time.setText(data.time);
		holder.status.setText(data.status);
		holder.reason.setText(data.reason);
		// An opinion counts as present only if it is non-null, non-empty and not the literal text
		// "null" in any case. Otherwise the line is hidden, so a recycled row never shows the
		// opinion of the record it held before. String.valueOf prints a null person as "null".
		if(data.oneopinion!=null&&!data.oneopinion.equalsIgnoreCase("null")&&data.oneopinion.length()>0){
			holder.opinion.setVisibility(View.VISIBLE);
			holder.opinion.setText(new StringBuilder(String.valueOf(data.oneperson)).append(":").append(data.oneopinion).toString());
		}else{
			holder.opinion.setVisibility(View.GONE);
		}
		
		// The second opinion follows the same presence test and toggles its own line on its own.
		if(data.twoopinion!=null&&!data.twoopinion.equalsIgnoreCase("null")&&data.twoopinion.length()>0){
			holder.opinion2.setVisibility(View.VISIBLE);
			holder.opinion2.setText(new StringBuilder(String.valueOf(data.twoperson)).append(":").append(data.twoopinion).toString());
		}else{
			holder.opinion2.setVisibility(View.GONE);
		}
		
		
	}
	
	class ViewHolder{
		TextView date,time,status,reason,opinion,opinion2;
	}
}
