/*
 * Loads one store by the "id" extra from "api/home/store" and, acting as its own HttpCallBack,
 * fills the header fields, one tappable row per goods item, and the latest comments drawn with
 * BusinessCommentAdapter.bindData. mBusiness is set only in onSuccess. The address, phone, share
 * and all-comments handlers read mBusiness or store_id. Failures show in LoadingView, whose
 * tap-to-retry calls getData again.
 */
package com.dalvatra.tzn.gctools.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.BusinessCommentAdapter;
import com.dalvatra.tzn.gctools.bean.Business;
import com.dalvatra.tzn.gctools.bean.BusinessDetail;
import com.dalvatra.tzn.gctools.bean.BusinessDetail_Comment;
import com.dalvatra.tzn.gctools.bean.BusinessDetail_Goods;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LoadingView;

/**
 * 商家详情: extra id = store_id
 */
public class BusinessDetailAct extends BaseActivity implements HttpCallBack<BusinessDetail> {

	@ViewAnno(id = R.id.store_name)
	public TextView mStoreName;

	@ViewAnno(id = R.id.store_score)
	public RatingBar mStoreScore;

	@ViewAnno(id = R.id.store_score_text)
	public TextView mStoreScoreText;

	@ViewAnno(id = R.id.capita)
	public TextView mCapita;

	@ViewAnno(id = R.id.opentime)
	public TextView mOpenTime;

	@ViewAnno(id = R.id.address, onClicK = "gotoMap")
	public TextView mAddress;

	@ViewAnno(id = R.id.tel, onClicK = "callStorePhone")
	public TextView mTel;

	@ViewAnno(id = R.id.description)
	public TextView mDescription;

	@ViewAnno(id = R.id.goodslayout)
	public LinearLayout mGoodsLayout;

	@ViewAnno(id = R.id.commentlayout)
	public LinearLayout mCommentLayout;

	@ViewAnno(id = R.id.title5, onClicK = "gotoAllComments")
	public TextView mAllComments;

	public LoadingView mLoadingView;

	private int store_id;

	private Business mBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_businessdetail);
		store_id = getIntent().getIntExtra("id", 0);
		setTitle(R.string.title_business);
		// 分享按钮等数据加载后再显示
		btnRight1.setVisibility(View.GONE);
		setButtonIcon(btnRight1, R.drawable.btn_title_share_selector);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData();
			}
		});
		getData();
	}

	public void getData() {
		mLoadingView.showLoadingView("数据加载中...");
		Log.v("lp", "getData()");
		// 无节点: 整个返回即 BusinessDetail
		HttpClent<BusinessDetail> client = new HttpClent<BusinessDetail>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("api/home/store");
		client.addParam("store_id", String.valueOf(store_id));
		client.setGenericClass(BusinessDetail.class);
		client.setHttpCallBack(this);
		client.sendPostRequest();
	}

	@Override
	public void onSuccess(BusinessDetail detail, Object... objects) {
		// The store's own fields come from the nested store_list object, not from detail itself.
		mBusiness = detail.store_list;
		mStoreName.setText(mBusiness.store_name);
		mStoreScore.setRating(mBusiness.score);
		mStoreScoreText.setText(getString(R.string.store_score, mBusiness.score));
		mCapita.setText(mBusiness.getCapita(this));
		mOpenTime.setText(mBusiness.getOpenTime(this));
		mAddress.setText(mBusiness.address);
		mTel.setText(mBusiness.tel);
		mDescription.setText(mBusiness.description);

		// 商品标签
		mGoodsLayout.removeAllViews();
		for (final BusinessDetail_Goods goods : detail.goods_list) {
			View item = View.inflate(this, R.layout.item_buinessdetail_goods, null);
			((TextView) item.findViewById(R.id.goods_name)).setText(goods.goods_name);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own final goods, so every row opens its own item.
					IntentUtility.toGoodsDetail(BusinessDetailAct.this, goods.goods_id, goods.type);
				}
			});
			mGoodsLayout.addView(item);
		}

		// 最新点评
		mCommentLayout.removeAllViews();
		// With no comments, a single placeholder row is added and the loop below adds nothing.
		if (detail.comment_list.isEmpty()) {
			mCommentLayout.addView(View.inflate(this, R.layout.item_buinessdetail_null_comment, null));
		}
		for (BusinessDetail_Comment comment : detail.comment_list) {
			View item = View.inflate(this, R.layout.item_buinessdetail_comment, null);
			// Reuses the list adapter's static binder on this row's views, so comments here render
			// the same way as in BusinessCommentAct.
			BusinessCommentAdapter.bindData(this, comment, 0, (RatingBar) item.findViewById(R.id.score),
					(TextView) item.findViewById(R.id.username), (TextView) item.findViewById(R.id.score_text),
					(TextView) item.findViewById(R.id.comment), (TextView) item.findViewById(R.id.addtime),
					(TextView) item.findViewById(R.id.store_name), (TextView) item.findViewById(R.id.comment_del), null);
			mCommentLayout.addView(item);
		}
		mAllComments.setText(getString(R.string.business_check_comment, detail.comment_totalnum));

		// Shown last, once mBusiness is set and every section is filled.
		btnRight1.setVisibility(View.VISIBLE);
		mLoadingView.showFinish();
	}

	@Override
	protected void btnright1Click() {
		showShare(mBusiness.store_name, mBusiness.description, "", mBusiness.pic_url, this);
		super.btnright1Click();
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		if (e != null) {
			// An exception shows the fixed hint_business_error text; otherwise the server's
			// failure text is shown.
			mLoadingView.showErrorView(getString(R.string.hint_business_error));
		} else {
			mLoadingView.showErrorView(failureInfo);
		}
	}

	@Override
	public void onFinish() {
	}

	public void gotoMap() {
		// Called by name through the onClicK attribute on mAddress, so the method name must match
		// that string; the same holds for callStorePhone and gotoAllComments.
		IntentUtility.toThirdPartyMap(this, mBusiness.lat, mBusiness.lng, mBusiness.store_name);
	}

	public void callStorePhone() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle(mBusiness.store_name);
		mDialog.setMessage("呼叫电话:" + mBusiness.tel);
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				// Dialing happens only after the dialog is confirmed.
				IntentUtility.toCallPhone(BusinessDetailAct.this, mBusiness.tel);
			}
		});
		mDialog.show();
	}

	/**
	 * 全部点评
	 */
	public void gotoAllComments() {
		Intent mIntent = new Intent(this, BusinessCommentAct.class);
		// ACTION 0 opens BusinessCommentAct in store mode for the same store_id.
		mIntent.putExtra("ACTION", 0);
		mIntent.putExtra("store_id", store_id);
		startActivity(mIntent);
	}

	/**
	 * 分享 (本页与 IntentUtility.toShareGoods); titleUrl 未用
	 */
	public static void showShare(String title, String text, String titleUrl, String imageUrl, Context context) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title); // title标题属性
		oks.setText(text); // 文本
		oks.setImageUrl(imageUrl); // 图片等
		oks.setSilent(false);
		oks.show(context);
	}
}
