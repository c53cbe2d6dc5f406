/*
 * Shows news items in goods-style rows: the title fills three text views, the release date a
 * fourth, and the type image is always the card mark. getView takes the holder from a recycled
 * row's tag or inflates a new row, then bindData writes the item into it. The constructor fetches
 * the shared image loader and builds two display option sets through the static helpers, which
 * other code can also call.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.SMNews;

public class SMNewsAdapter extends LibAdapter<SMNews> {

	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCouponOptions;
	DisplayImageOptions mImageCardOptions;
	public SMNewsAdapter(Context mContext) {
		super(mContext);
		libImageLoader =LibImageLoader.getInstance();
		mImageCouponOptions = getCouponImageOptions();
		mImageCardOptions = getCardImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no recycled view is given, and its holder goes into the
		// tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.goods_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sales = (TextView) convertView.findViewById(R.id.sales);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SMNews news = getItem(position);
		bindData(news, holder);
		return convertView;
	}

	private void bindData(SMNews news, ViewHolder holder) {
		holder.sales.setText(news.title);
		holder.type.setImageResource(R.drawable.goods_mark_card);
	    holder.store_name.setText(news.title);
		holder.name.setText(news.release_date);
		holder.distance
		.setText(news.title);
	}

	class ViewHolder {
		ImageView icon,type;
		TextView store_name, name, sales,distance;
	}

	/**
	 * Caches images on disc and shows the coupon drawable for an empty URI, for a failed load and
	 * while loading.
	 */
	public static DisplayImageOptions getCouponImageOptions() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_default_coupon)
				.showImageOnFail(R.drawable.icon_default_coupon)
				.showImageOnLoading(R.drawable.icon_default_coupon).build();
		return defaultOptions;
	}

	/**
	 * Same as the coupon options, but with the card drawable in all three cases.
	 */
	public static DisplayImageOptions getCardImageOptions() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_default_card)
				.showImageOnFail(R.drawable.icon_default_card)
				.showImageOnLoading(R.drawable.icon_default_card).build();
		return defaultOptions;
	}
}
