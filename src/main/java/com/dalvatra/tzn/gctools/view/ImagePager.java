/*
 * ViewPager that shows one ImageView per SwitchImage, loading each from getImageUrl with center
 * crop, and reports page taps to an optional listener by position. addImages copies the list and
 * creates the adapter; updateImages swaps in a new copy and notifies that adapter, so it requires
 * addImages first. Because getItemPosition always returns POSITION_NONE, every notify rebuilds all
 * pages rather than reusing them.
 */
package com.dalvatra.tzn.gctools.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvatra.tzn.gctools.bean.impl.SwitchImage;
import com.leju.library.LibImageLoader;

import java.util.ArrayList;

/**
 * 图片轮播：每页一张 SwitchImage.getImageUrl() 的图片，点击某页回调 onClick(position)
 */
public class ImagePager extends ViewPager {

	private ArrayList<SwitchImage> mImages = new ArrayList<SwitchImage>();
	private ImageAdapter mAdapter;
	private onImageClickListener mListener;

	public ImagePager(Context context) {
		super(context);
	}

	public ImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置图片并建好 adapter（列表为空也建） */
	public void addImages(ArrayList<SwitchImage> images) {
		copy(images);
		mAdapter = new ImageAdapter();
		setAdapter(mAdapter);
	}

	/** 换一组图片（先 addImages） */
	public void updateImages(ArrayList<SwitchImage> images) {
		copy(images);
		// Requires addImages to have run, as mAdapter is created there.
		mAdapter.notifyDataSetChanged();
	}

	public void setImageListener(onImageClickListener listener) {
		mListener = listener;
	}

	// 自己保存一份，调用者之后改它的列表不影响这里
	private void copy(ArrayList<SwitchImage> images) {
		mImages = new ArrayList<SwitchImage>();
		if (images != null) {
			mImages.addAll(images);
		}
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the ImageView itself, so an identity
			// comparison suffices.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LibImageLoader.getInstance().displayImage(mImages.get(position).getImageUrl(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is fixed when the page is built; rebuilding all pages on each
						// update keeps it matching the current list.
						mListener.onClick(position);
					}
				}
			});
			// The container holds the page until destroyItem removes it.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 数据更新后所有页重建
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public interface onImageClickListener {
		public void onClick(int position);
	}
}
