/*
 * Holds one picture record and builds size variants of its stored path by putting "_s" or "_b"
 * before the extension of pic_url. SwitchImage callers get the big variant and the caption.
 */
package com.dalvatra.tzn.gctools.bean;

import com.dalvatra.tzn.gctools.bean.impl.SwitchImage;

public class BusinessDetail_Focus implements SwitchImage {

	public int img_id;   // 图片ID                   	int
	public String pic_url; // 图片地址			 String
	public String title; // 图片说明			 String

	@Override
	public String getImageUrl() {
		return getImageUrlBig();
	}

	/**
	 * Size 0 gives the small path, 1 the stored path, and 2 or any other value the big path.
	 */
	public String getImageUrl(int size) {
		String imgUrl = "";
		switch (size) {
		case 0:
			imgUrl = getImageUrlSmall();
			break;
		case 1:
			imgUrl = getImageUrlNormal();
			break;
		case 2:
			imgUrl = getImageUrlBig();
			break;
		default:
			imgUrl = getImageUrl();
			break;
		}
		return imgUrl;
	}

	@Override
	public String getImageTitle() {
		return title;
	}

	public String getImageUrlSmall() {
		/*
		 * /Upload/storepic/2015/April/2/store1_1427985408_s.jpg
		 * /Upload/storepic/2015/April/2/store1_1427985408.jpg
		 */
		String suffix = pic_url.substring(pic_url.lastIndexOf("."));

		return pic_url.replace(suffix, "_s" + suffix);
	}

	public String getImageUrlNormal() {
		return pic_url;
	}

	public String getImageUrlBig() {
		// pic_url must be non-null and contain a dot, or this throws. For example, "/p/a.jpg"
		// gives the suffix ".jpg" and the result "/p/a_b.jpg".
		String suffix = pic_url.substring(pic_url.lastIndexOf("."));

		return pic_url.replace(suffix, "_b" + suffix);
	}

}
