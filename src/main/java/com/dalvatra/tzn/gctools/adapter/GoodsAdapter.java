/*
 * Binds Goods items into rows of the home_goods_item layout for a list. getView inflates a row
 * once and keeps its child views in a ViewHolder tag, then bindData fills them from the item at
 * that position. The item's type picks one of the three image option sets built in the
 * constructor, plus a marker drawable and a sales string. The name is drawn with the odd-numbered
 * segments of the goods_name list coloured and backed by an image span.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.view.BackgroundImageSpan;

public class GoodsAdapter extends LibAdapter<Goods>{
 
	/**
	 * One shared image loader instance serves every row, and the three option sets below are built
	 * once here and reused on each bind.
	 */
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCouponOptions;
	DisplayImageOptions mImageCardOptions;
	DisplayImageOptions mImageStoreOptions;

	public GoodsAdapter(Context mContext) {
		super(mContext);
		libImageLoader = LibImageLoader.getInstance();
		mImageCouponOptions = getCouponImageOptions();
		mImageCardOptions = getCardImageOptions();
		mImageStoreOptions = getStoreImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row to reuse, so the layout is inflated
		// and its child views are cached once, letting later binds skip findViewById.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.home_goods_item, null);
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.type = (ImageView)convertView.findViewById(R.id.type);
			holder.store_name = (TextView)convertView.findViewById(R.id.store_name);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.sales = (TextView)convertView.findViewById(R.id.sales);
			holder.distance = (TextView)convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		bindData(getItem(position), holder);
		return convertView;
	}
	
	private void bindData(Goods data, ViewHolder holder){
		
		// Type 1 uses the coupon options and coupon sales text, and type 2 the card ones. Type 3
		// and any other value get the store options with the card sales text.
		if (data.type == 1) {
			libImageLoader.displayImage(data.pic_url, holder.icon,mImageCouponOptions);
			holder.type.setImageResource(R.drawable.goods_mark_coupon);
			holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_coupon_sales, data.sales)));
		} else if(data.type == 2) {
			libImageLoader.displayImage(data.pic_url, holder.icon,mImageCardOptions);
			holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_card_sales, data.sales)));
			holder.type.setImageResource(R.drawable.goods_mark_card);
		}else if(data.type == 3){
			libImageLoader.displayImage(data.pic_url, holder.icon,mImageStoreOptions);
			holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_card_sales, data.sales)));
			holder.type.setImageResource(R.drawable.goods_mark_store);
		}else{
			libImageLoader.displayImage(data.pic_url, holder.icon,mImageStoreOptions);
			holder.sales.setText(Html.fromHtml(mContext.getString(R.string.goods_card_sales, data.sales)));
			holder.type.setImageResource(R.drawable.goods_mark_store);
		}
		holder.store_name.setText(data.store_name);
		// These lines run after the type branch, so every row ends with the marker hidden and the
		// sales view showing data.code.
		holder.type.setVisibility(View.GONE);
		holder.sales.setText(data.code);
		String goods_name = data.getGoodsName();
		// Spans are built only when the segment list exists; otherwise the name is set as plain
		// text.
		if (data.goods_name != null) {
			// odd-indexed name segments are highlighted
			SpannableString msp = new SpannableString(goods_name);
			// start advances by each segment's length: segments of lengths 2, 3 and 1 place
			// segment 1 at [2,5) and begin segment 2 at 5. The segments' total length must not
			// exceed the name string's length, or setSpan throws.
			int start = 0;
			int size = data.goods_name.size();
			for (int i=0;i<size;i++) {
				int len = (data.goods_name.get(i)).length();
				// An empty odd segment gets no span, and start is left unchanged by its zero
				// length.
				if((i%2)==1 && len!=0){
					msp.setSpan(new ForegroundColorSpan(Color.MAGENTA),start,start+len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new BackgroundImageSpan(mContext, R.drawable.bg_goodsname_tip),start,start+len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start += len;
			}
			
			holder.name.setText(msp);
		}else{
			holder.name.setText(goods_name);
		}
		holder.distance.setText(data.distance);
	}

	
	class ViewHolder{
		ImageView icon;
		ImageView type;
		TextView store_name;
		TextView name;
		TextView sales;
		TextView distance;
	}
	
	/**
	 * Disc caching is on, and one default drawable stands in while loading, on failure and for an
	 * empty URI. The card and store builders differ only in that drawable.
	 */
	public static DisplayImageOptions getCouponImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_default_coupon)
				.showImageOnFail(R.drawable.icon_default_coupon)
				.showImageOnLoading(R.drawable.icon_default_coupon)
				.build();

		return options;
	}
	public static DisplayImageOptions getCardImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_default_card)
				.showImageOnFail(R.drawable.icon_default_card)
				.showImageOnLoading(R.drawable.icon_default_card)
				.build();

		return options;
	}
	public static DisplayImageOptions getStoreImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_default_store)
				.showImageOnFail(R.drawable.icon_default_store)
				.showImageOnLoading(R.drawable.icon_default_store)
				.build();

		return options;
	}
}
