/*
 * Binds KQLeaveAudit records into kq_leave_audit_item rows showing staff and department, duration
 * and time range, status, reason and an optional first opinion. In batch mode each row shows a
 * checkbox, and its state is stored in the item's own isBatchAudit so that ticks survive row
 * recycling. Each row's checkbox listener is made once per inflated view and finds its item
 * through the holder's pos, which getView updates on every bind before bindData runs.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.KQLeaveAudit;

public class KQLeaveAuditAdapter extends LibAdapter<KQLeaveAudit>{
	public KQLeaveAuditAdapter(Context mContext) {
		super(mContext);	
	}
	/**
	 * Holds only the most recent row's holder; getView reassigns it on every call, so it keeps no
	 * state from one row to the next.
	 */
	ViewHolder holder = null;
	/**
	 * The screen's batch mode: the checkboxes show while it is on. Each item's isBatchAudit is
	 * whether its box is ticked.
	 */
	public boolean isBatchAudit = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.kq_leave_audit_item, null);
			holder.auditlayout = (RelativeLayout)convertView.findViewById(R.id.auditlayout);
			holder.checkBox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
			holder.checkBox1.setVisibility(View.GONE);
			final ViewHolder itemHolder = holder;
			// The listener finds its item through the holder's current pos rather than a captured
			// position, so a toggle writes into whichever item the row shows now.
			holder.checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton button, boolean ischecked) {
					KQLeaveAudit data = getItem(itemHolder.pos);
					data.isBatchAudit = ischecked;
				}
				
			});
			holder.date=(TextView)convertView.findViewById(R.id.date);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.reason = (TextView)convertView.findViewById(R.id.reason);
			holder.opinion = (TextView)convertView.findViewById(R.id.opinion);
			View v  = convertView.findViewById(R.id.checkBox1);
			v.setVisibility(View.GONE);
			holder.pos = position;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			// pos must be updated before bindData, because setChecked there can fire the listener,
			// which would otherwise write the new item's flag into the previous item.
			holder.pos = position;
		}
		
		
		bindData(getItem(position), holder);
		return convertView;
	}
	
	private void bindData(KQLeaveAudit data, ViewHolder holder){
		// Staff "A" in department "B" shows as "A(B)".
		holder.date.setText(data.staffname+"("+data.deptname+")");
		// A sumTime of "2" from "09:00" to "11:00" shows as "2 [09:00~11:00]".
		holder.time.setText(data.sumTime+" ["+data.startTime+"~"+data.endTime+"]");
		holder.status.setText(data.status);
		holder.reason.setText(data.reason);
		// The opinion block is hidden for null, empty or the literal text "null"; otherwise it
		// shows "person:opinion".
		if(data.oneopinion == null || data.oneopinion.equalsIgnoreCase("null") || data.oneopinion.length() == 0){ 
			holder.auditlayout.setVisibility(View.GONE);
		}else{
			holder.auditlayout.setVisibility(View.VISIBLE);
			holder.opinion.setText(data.oneperson+":"+data.oneopinion);
		}
		
		// Checkbox visibility follows the batch mode, and the checked state the item's flag.
		holder.checkBox1.setChecked(data.isBatchAudit);
		// The adapter's flag is read at bind time, so switching modes takes effect only as rows
		// are bound again.
		if(isBatchAudit)
			holder.checkBox1.setVisibility(View.VISIBLE);
		else
			holder.checkBox1.setVisibility(View.GONE);
	}

	
	class ViewHolder{
		RelativeLayout auditlayout;
		TextView date;
		TextView time;
		TextView status;
		TextView reason;
		TextView opinion;
		TextView opinion2;
		CheckBox checkBox1;
		int pos;
		RelativeLayout rlayout_item;
	}
	
}
