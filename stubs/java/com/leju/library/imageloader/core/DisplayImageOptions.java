// Stand-in for the leju library's image display options: placeholder drawables and cache switches.
package com.leju.library.imageloader.core;

public class DisplayImageOptions {
	/** 加载中、地址为空、加载失败时显示的图片，0 表示不显示 */
	public int imageOnLoading, imageForEmptyUri, imageOnFail;
	public boolean cacheInMemory, cacheOnDisc;

	public static class Builder {
		DisplayImageOptions options = new DisplayImageOptions();

		public Builder showImageOnLoading(int resId) {
			options.imageOnLoading = resId;
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			options.imageForEmptyUri = resId;
			return this;
		}

		public Builder showImageOnFail(int resId) {
			options.imageOnFail = resId;
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			options.cacheInMemory = cache;
			return this;
		}

		public Builder cacheOnDisc(boolean cache) {
			options.cacheOnDisc = cache;
			return this;
		}

		public DisplayImageOptions build() {
			return options;
		}
	}
}
