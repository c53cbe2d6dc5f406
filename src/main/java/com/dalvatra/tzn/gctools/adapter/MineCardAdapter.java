/*
 * Shows the user's card goods in a list. Each mine_goods_card row gets a picture loaded through
 * the shared LibImageLoader with card placeholder options, the store name, and a goods name whose
 * odd-numbered parts are highlighted. One click listener serves every row's icon. getView writes
 * the row position into the icon's tag after binding, and the listener reads it back and passes it
 * to the OnClickIconListener given to the constructor.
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

public class MineCardAdapter extends LibAdapter<Goods> {
	/**
	 * Receives icon clicks by row position; when it is null, clicks are ignored.
	 */
	private OnClickIconListener mIconListener;
 
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCardOptions;
	
	public MineCardAdapter(Context mContext,OnClickIconListener iconListener) {
		super(mContext);
		this.mIconListener = iconListener;
		libImageLoader =LibImageLoader.getInstance();
		// Built once per adapter and reused for every row's image load.
		mImageCardOptions = getCardImageOptions();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mine_goods_card,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			// The same listener instance serves all rows; it tells them apart only by the icon's
			// tag.
			holder.icon.setOnClickListener(mClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Goods goods = getItem(position);
		bindData(goods, holder);
		// Set on every call, so a recycled row reports its current position rather than the one it
		// was inflated for.
		holder.icon.setTag(position);
		return convertView;
	}

	private void bindData(Goods goods, ViewHolder holder) {
		
		libImageLoader.displayImage(goods.pic_url, holder.icon,
				mImageCardOptions);
		String goods_name=goods.getGoodsName();
		// With no list of name parts, the full name is shown as plain text without highlighting.
		if(goods.goods_name!=null){
			SpannableString msp = new SpannableString(goods_name);
			
			// odd-indexed name parts are highlighted
			int size=goods.goods_name.size();
			// Running start offset: each part begins where the previous one ended. With part
			// lengths 3, 2 and 4, part 1 covers offsets 3 to 5 and is the only one highlighted.
			// The spans fall on the right characters only if the text from getGoodsName begins
			// with the parts in list order.
			int lastIndex=0;
			for(int i=0;i<size;i++){
				int length=goods.goods_name.get(i).length();
				// Only odd-numbered parts of non-zero length get spans; empty parts still advance
				// the offset by zero.
				if(i%2==1&&length!=0){
					msp.setSpan(new ForegroundColorSpan(Color.MAGENTA), lastIndex, lastIndex
						+ length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Adds a drawable background over the same range as the magenta text color.
					msp.setSpan(new BackgroundImageSpan(mContext,R.drawable.bg_goodsname_tip), lastIndex, lastIndex
							+ length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				lastIndex+=length;
			}
			holder.name.setText(msp);
		}else{
			holder.name.setText(goods_name);
		}
		holder.store_name.setText(goods.store_name);
	}


	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView store_name;
	}

	/**
	 * The tag was set as a boxed Integer position in getView and is unboxed to the index here.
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
	 * Uses the card placeholder for an empty URL, a failed load and a load in progress, with disk
	 * caching on. It is static and needs no adapter instance.
	 */
	public static DisplayImageOptions getCardImageOptions(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.icon_default_card)
		.showImageOnFail(R.drawable.icon_default_card)
		.showImageOnLoading(R.drawable.icon_default_card).build();		
		return defaultOptions;
	}
}
