/*
 * Binds Ipcs items into rows of the goods_item layout, reusing views through a ViewHolder tag.
 * Each row shows the item's name and display text, an on/off radio image for isOnline, and an edit
 * image when edit mode is on. The thumbnail comes from setIcon, which reads a JPEG named after the
 * item's sn from external storage. The sales view is always blanked and hidden, and the distance
 * view is blanked and shown only when yid is non-empty.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Ipcs;

import java.io.File;

public class IpcsAdapter extends LibAdapter<Ipcs>{
 
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCouponOptions;
	DisplayImageOptions mImageCardOptions;
	Context context;
	
	/**
	 * Read only in bindData, so a change appears on rows as they are bound next.
	 */
	boolean isEditMode = false;
	
	public IpcsAdapter(Context mContext) {
		super(mContext);
		context = mContext;
		libImageLoader = LibImageLoader.getInstance();
		mImageCouponOptions = getCouponImageOptions();
		mImageCardOptions = getCardImageOptions();
	}

	/**
	 * Does not refresh the list itself; the rows have to be bound again for the new mode to show.
	 */
	public void setEditMode(boolean bEdit) {
		isEditMode = bEdit;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.goods_item, null);
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.type = (ImageView)convertView.findViewById(R.id.type);
			holder.store_name = (TextView)convertView.findViewById(R.id.store_name);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.sales = (TextView)convertView.findViewById(R.id.sales);
			holder.distance = (TextView)convertView.findViewById(R.id.distance);
			holder.remove_ipc = (Button)convertView.findViewById(R.id.btn_remove_ipc);
			holder.onoff = (ImageView)convertView.findViewById(R.id.onoff);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		bindData(getItem(position), holder);
		return convertView;
	}
	
	private void bindData(Ipcs data, ViewHolder holder){
		// Text is cleared on each bind so a recycled row does not keep the previous item's values.
		holder.sales.setText("");
		
		if(isEditMode)
			holder.type.setImageResource(R.drawable.btn_edit);
		else
			holder.type.setImageResource(-1);
		
		holder.store_name.setText(data.name);
		holder.name.setText(data.display);
		
		holder.distance.setText("");
		
		// yid must not be null, or length() throws.
		if(data.yid.length() == 0)
			holder.distance.setVisibility(View.GONE);
		else
			holder.distance.setVisibility(View.VISIBLE);
		
		holder.sales.setVisibility(View.GONE);
		
		if(data.isOnline)
			holder.onoff.setImageResource(R.drawable.radiobutton_checked);
		else
			holder.onoff.setImageResource(R.drawable.radiobutton_nochecked);
		
		// The thumbnail is read from storage again on every bind.
		setIcon(holder.icon, data.sn);
	}

	/**
	 * Loads /sdcard/dalvatra/<sn>.jpg if it exists. When the file is absent the ImageView shows the
	 * placeholder, so a recycled row drops the previous camera's picture. Any exception while
	 * loading is swallowed.
	 */
	public void setIcon(ImageView imageView, String sn) {
		try {
			// For sn "A1" this path ends in dalvatra/A1.jpg under the external storage directory.
			String filepath = Environment.getExternalStorageDirectory() + "/dalvatra" + File.separator + sn + ".jpg";
			File file = new File(filepath);
			if (file.exists()) {
				// decodeFile returns null for a file it cannot decode, which leaves the view empty
				// instead of showing the placeholder.
				Bitmap bm = BitmapFactory.decodeFile(filepath);
				// Only this branch sets CENTER_CROP; the placeholder branch leaves the scale type
				// as it was, so a recycled view keeps it.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(bm);
			} else {
				imageView.setImageResource(R.drawable.icon_pic_small);
			}
		} catch (Exception e) {

		}
	}
	
	class ViewHolder{
		ImageView icon;
		ImageView type;
		TextView store_name;
		TextView name;
		TextView sales;
		TextView distance;
		Button remove_ipc;
		ImageView onoff;
	}
	
	/**
	 * Disc caching is off and every state shows icon_pic_small; the card builder below is
	 * identical.
	 */
	public static DisplayImageOptions getCouponImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(false)
				.showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small)
				.build();

		return options;
	}
	
	public static DisplayImageOptions getCardImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(false)
				.showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small)
				.build();

		return options;
	}
}
