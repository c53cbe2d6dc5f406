/*
 * Shows a full-screen preview, with no title bar, of one goods item passed as the serialized
 * "goods" extra. It inflates the picture stub when is_pic is non-zero; otherwise it inflates the
 * coupon stub for type 1 or the card stub for any other type. It then fills only the views that
 * exist in the chosen stub, and the back button closes the screen.
 */
package com.dalvatra.tzn.gctools.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class GoodsPreviewAct extends BaseActivity {

	@ViewAnno(id = R.id.store_name)
	public TextView mStoreName;
	@ViewAnno(id = R.id.goods_name)
	public TextView mGoodsName;
	@ViewAnno(id = R.id.goods_valid)
	public TextView mGoodsValid;
	@ViewAnno(id = R.id.preview_pic)
	public ImageView mImageView;
	@ViewAnno(id = R.id.goods_desc)
	public TextView mGoodsDesc;
	@ViewAnno(id = R.id.goods_no)
	public TextView mGoodsNO;

	ViewStub mStub;
	@ViewAnno(id = R.id.back, onClicK = "clickBack")
	public ImageButton mTitleBack;
	private Goods mGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		mGoods = (Goods) getIntent().getExtras().getSerializable("goods");
		// Without a goods extra the screen closes at once; the return stops the layout code from
		// running on a null item.
		if (mGoods == null) {
			finish();
			return;
		}

		View containView = View.inflate(this, R.layout.act_goods_preview, null);
		if (mGoods.is_pic == 0) {
			if (mGoods.type == 1) {
				mStub = (ViewStub) containView.findViewById(R.id.preview_coupon);
				mStub.inflate();
			} else {
				mStub = (ViewStub) containView.findViewById(R.id.preview_card);
				mStub.inflate();
			}
		} else {
			mStub = (ViewStub) containView.findViewById(R.id.preview_picture);
			mStub.inflate();
		}

		addView(containView);

		// Picture mode loads show_url. A coupon adds its name below the picture, and a card adds
		// "NO." plus its code, or hides the text when there is no code.
		if (mGoods.is_pic != 0) {// 图片形式
			LibImageLoader.getInstance().displayImage(mGoods.show_url, mImageView);
			if(mGoods.type == 1){
				mGoodsDesc.setText(mGoods.getGoodsName());
			}else{
				if(!TextUtils.isEmpty(mGoods.code)){
					mGoodsDesc.setText("NO." + mGoods.code);
				}else{
					mGoodsDesc.setVisibility(View.GONE);
				}
			}
		} else {

			if (mGoods.type == 1) {// 优惠券
				mGoodsName.setText(mGoods.getGoodsName());
				mGoodsValid.setText("有效期至 " + mGoods.expire_end);

			} else {// 会员卡,卡类型，卡名称要有特殊样式


				mGoodsName.setText(mGoods.getGoodsName());
				String goods_name = mGoods
						.getGoodsName();
				
				// Span offsets are found by adding up segment lengths, so the text from
				// getGoodsName must begin with the goods_name segments in order. Each non-empty
				// odd-indexed segment becomes red and 1.2 times larger. For example, segments
				// "Gold", "VIP", "Card" put the span over characters 4 to 7.
				if(mGoods.goods_name!=null){
				SpannableString msp = new SpannableString(goods_name);
				int start = 0;
				int size = mGoods.goods_name.size(); 
				for(int i=0;i<size;i++){
				
					int length = mGoods.goods_name.get(i).length(); 
					if(i%2 == 1 && length!=0){
					msp.setSpan(new ForegroundColorSpan(Color.RED), start, start+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    msp.setSpan(new RelativeSizeSpan((float) 1.2), start, start+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				    start = start + length; 
				}
				
				// Replaces the plain name set above with the styled version.
				mGoodsName.setText(msp);

				}else{
					mGoodsName.setText("");
				}
				
				mStoreName.setText(mGoods.store_name);
				// An empty code hides the number line instead of showing a bare "NO." prefix.
				if(!TextUtils.isEmpty(mGoods.code)){
					mGoodsNO.setText("NO." + mGoods.code);
				}else{
					mGoodsNO.setVisibility(View.GONE);
				}

			}

		}
	}

	public void clickBack() {
		finish();
	}
}
