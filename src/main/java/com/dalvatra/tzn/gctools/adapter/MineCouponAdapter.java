/*
 * Shows the user's coupon goods in a list. Each mine_goods_coupon row gets a picture loaded
 * through the shared LibImageLoader with coupon placeholder options, the store name, a goods name
 * whose odd-numbered parts are highlighted, and a validity line built from the start and end of
 * the coupon's expiry. Every row's icon shares one click listener. getView stores the row position
 * in the icon's tag after binding, and the listener passes that position to the
 * OnClickIconListener given to the constructor.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.view.BackgroundImageSpan;

public class MineCouponAdapter extends LibAdapter<Goods> {
	/**
	 * Receives icon clicks by row position; when it is null, clicks are ignored.
	 */
	private OnClickIconListener mIconListener;
 
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCouponOptions;
	
	public MineCouponAdapter(Context mContext,OnClickIconListener iconListener) {
		super(mContext);
		this.mIconListener = iconListener;
		libImageLoader =LibImageLoader.getInstance();
		// Built once per adapter and reused for every row's image load.
		mImageCouponOptions = getCouponImageOptions();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mine_goods_coupon,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.valid = (TextView) convertView
					.findViewById(R.id.valid);
			// One listener instance serves all rows and tells them apart only by the icon's tag.
			holder.icon.setOnClickListener(mClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = getItem(position);
		bindData(goods, holder);
		// Set on every call, so a recycled row reports its current position.
		holder.icon.setTag(position);
		return convertView;
	}

	private void bindData(Goods goods, ViewHolder holder) {
		
		libImageLoader.displayImage(goods.pic_url, holder.icon,
				mImageCouponOptions);
		holder.store_name.setText(goods.store_name);
		String goods_name=goods.getGoodsName();
		// With no list of name parts, the full name is shown unstyled.
		if(goods.goods_name!=null){
			SpannableString msp = new SpannableString(goods_name);
			
			// odd-indexed name parts are highlighted
			int size=goods.goods_name.size();
			// Start offset of the current part in the name text. With part lengths 2, 5 and 1,
			// part 1 spans offsets 2 to 7 and is the only one highlighted. This lines up only if
			// the text from getGoodsName begins with the parts in list order.
			int lastIndex=0;
			for(int i=0;i<size;i++){
				int length=goods.goods_name.get(i).length();
				// Highlights odd-numbered parts that are not empty; every part, highlighted or
				// not, advances the offset.
				if(i%2==1&&length!=0){
					msp.setSpan(new ForegroundColorSpan(Color.MAGENTA), lastIndex, lastIndex
						+ length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The drawable background covers the same range as the magenta text color.
					msp.setSpan(new BackgroundImageSpan(mContext,R.drawable.bg_goodsname_tip), lastIndex, lastIndex
							+ length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				lastIndex+=length;
			}
			holder.name.setText(msp);
		}else{
			holder.name.setText(goods_name);
		}
		// Formats the coupon_vaild string resource with the expiry start and end as its two
		// arguments.
		holder.valid.setText(mContext.getString(R.string.coupon_vaild, goods.expire_start,goods.expire_end));
	}
	

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView store_name;
		TextView valid;
	}

	/**
	 * Unboxes the Integer position stored in the icon's tag by getView.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mIconListener != null)
				mIconListener.onClickIcon((Integer)v.getTag());
		}
	};
	
	public interface OnClickIconListener {

		void onClickIcon(int index);
	}
	
	/**
	 * Uses the coupon placeholder for an empty URL, a failed load and a load in progress, with
	 * disk caching on; static, so it needs no adapter instance.
	 */
	public static DisplayImageOptions getCouponImageOptions(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.icon_default_coupon)
		.showImageOnFail(R.drawable.icon_default_coupon)
		.showImageOnLoading(R.drawable.icon_default_coupon).build();		
		return defaultOptions;
	}
}
