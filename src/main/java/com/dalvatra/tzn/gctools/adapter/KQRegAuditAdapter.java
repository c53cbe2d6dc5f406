/*
 * Fills list rows with audit records, showing a staff name, the date and time joined by a dot, a
 * status, and a reason and first opinion only when present. getView inflates or reuses a row,
 * stores the row's list position in its holder, then passes the item to bindData. The checkbox
 * listener and bindData share that position and the item's isBatchAudit flag, so the position must
 * be current before binding. The public isBatchAudit field decides whether every row shows its
 * checkbox.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQRegAudit;

public class KQRegAuditAdapter extends LibAdapter<KQRegAudit>{
	ViewHolder holder=null;
	/**
	 * The screen's batch mode: the checkboxes show while it is on. Each item's isBatchAudit is
	 * whether its box is ticked.
	 */
	public boolean isBatchAudit=false;
	public KQRegAuditAdapter(Context mContext){
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 if(convertView==null){
			  holder= new ViewHolder();
			 convertView = View.inflate(mContext, R.layout.kq_reg_item, null);
			 holder.rlayout_item = (RelativeLayout) convertView.findViewById(R.id.rlayout_item);
			 holder.auditlayout = (RelativeLayout) convertView.findViewById(R.id.auditlayout);
			 holder.auditlayout2 = (RelativeLayout) convertView.findViewById(R.id.auditlayout2);
			 holder.checkBox1  = (CheckBox)convertView.findViewById(R.id.checkBox1);
			 holder.checkBox1.setVisibility(View.GONE);
			 // The checkbox state is kept on the item's isBatchAudit flag, which bindData reads to
			 // tick or untick the checkbox.
			 final ViewHolder itemHolder = holder;
			 holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				 @Override
				 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					 // The position is read when the box changes, not when the listener is made,
					 // so a recycled row writes into the item it shows now.
					 getItem(itemHolder.pos).isBatchAudit=isChecked;
				 }
			 });
			 holder.date =  (TextView) convertView.findViewById(R.id.date);
			 holder.time =  (TextView) convertView.findViewById(R.id.time);
			 holder.status =  (TextView) convertView.findViewById(R.id.status);
			 holder.reason =  (TextView) convertView.findViewById(R.id.reason);
			 holder.opinion =  (TextView) convertView.findViewById(R.id.opinion);
			 holder.opinion2 =  (TextView) convertView.findViewById(R.id.opinion2);
			 convertView.findViewById(R.id.checkBox1).setVisibility(View.GONE);
			 holder.pos = position;
			 convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder) convertView.getTag();
			 // Setting pos before bindData matters: bindData's setChecked fires the listener when
			 // the state changes, and the listener writes to getItem(pos), so a stale pos would
			 // copy this item's flag into the item the row showed before.
			 holder.pos = position;
		 }
		
		bindData(getItem(position),holder);
		return convertView;
	}
	
	private void bindData(KQRegAudit data,ViewHolder holder){
		holder.date.setText(data.staffname);
		// String.valueOf turns a null date into the text null; for date 12 and time 30 the row
		// reads 12.30.
		holder.time.setText(new StringBuilder(String.valueOf(data.date)).append(".").append(data.time).toString());
		holder.status.setText(data.status);
		// The reason shows only if it is non-null, non-empty and not the text null in any letter
		// case, so a value of NULL hides it.
		if(data.reason!=null&&!data.reason.equalsIgnoreCase("null")&&data.reason.length()>0){
		 holder.reason.setVisibility(View.VISIBLE);
		 holder.reason.setText(data.reason);
		}else{
			holder.reason.setVisibility(View.GONE);
		}
		if(data.oneopinion!=null&&!data.oneopinion.equalsIgnoreCase("null")&&data.oneopinion.length()>0){
		holder.auditlayout.setVisibility(View.VISIBLE);
		// The text reads person:opinion, and a null oneperson prints as null.
		holder.opinion.setText(new StringBuilder(String.valueOf(data.oneperson)).append(":").append(data.oneopinion).toString());
		}else{
			holder.auditlayout.setVisibility(View.GONE);
		}
		holder.auditlayout2.setVisibility(View.GONE);
		// Visibility (the batch mode) and the checked state (the item's flag) are both set, so a
		// recycled row never keeps the checkbox state of the item it showed before.
		holder.checkBox1.setChecked(data.isBatchAudit);
		if(isBatchAudit){
			holder.checkBox1.setVisibility(View.VISIBLE);
		  }else{
			holder.checkBox1.setVisibility(View.GONE);
		}
	}
	
	class ViewHolder{
		RelativeLayout rlayout_item, auditlayout,auditlayout2;
		TextView date,time,status,reason,opinion,opinion2;
		CheckBox checkBox1;
		int pos;
	}
}
