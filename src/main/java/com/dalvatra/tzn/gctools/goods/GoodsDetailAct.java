/*
 * Shows one goods item together with the store that offers it. onCreate takes a Goods from the
 * intent, picks a layout stub by its type and sets up the title bar. getData then posts a request,
 * and its callback onSuccess stores the returned Goods and Business and calls updateUI to fill the
 * views. The click handlers are bound by name through ViewAnno, and several of them read
 * mBusiness, which stays null until a load succeeds. addGoods records the item for a logged-in
 * user; otherwise it registers a login listener and opens the login screen, and onDestroy removes
 * that listener.
 */
package com.dalvatra.tzn.gctools.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Business;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpCallBackWithLocation;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.LoginAct;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LoadingView;

public class GoodsDetailAct extends BaseActivity implements HttpCallBack<Goods> {

	@ViewAnno(id = R.id.store_icon)
	public ImageView mStoreIcon;
	@ViewAnno(id = R.id.store_name)
	public TextView mStoreName;
	@ViewAnno(id = R.id.store_full_name)
	public TextView mStoreFullName;
	@ViewAnno(id = R.id.store_ratingbar)
	public RatingBar mStoreRatingBar;
	@ViewAnno(id = R.id.store_score)
	public TextView mStoreScore;
	@ViewAnno(id = R.id.store_capita)
	public TextView mStoreCapita;
	@ViewAnno(id = R.id.store_distance)
	public TextView mStoreDistance;
	@ViewAnno(id = R.id.store_address, onClicK = "gotoMap")
	public Button mStoreAddress;
	@ViewAnno(id = R.id.goods_name)
	public TextView mGoodsName;
	@ViewAnno(id = R.id.store_call_name)
	public TextView mStoreCallName;
	@ViewAnno(id = R.id.goods_sales)
	public TextView mGoodsSales;
	@ViewAnno(id = R.id.goods_total)
	public TextView mGoodsTotal;
	@ViewAnno(id = R.id.goods_limit_time)
	public TextView mGoodsLimitTime;
	@ViewAnno(id = R.id.goods_valid_time)
	public TextView mGoodsValidTime;
	@ViewAnno(id = R.id.goods_desc)
	public TextView mGoodsDescription;
	@ViewAnno(id = R.id.goods_use_desc)
	public TextView mGoodsUseDesc;
	@ViewAnno(id = R.id.goods_add, onClicK = "addGoods")
	public Button mGoodsAdd;

	public LoadingView mLoadingView;

	ViewStub mStub;
	@ViewAnno(id = R.id.store_call, onClicK = "callStorePhone")
	public Button mStoreCall;
	private Goods mGoods;
	private Business mBusiness;
	private LoginStateManager.LonginListener loginListener;

	private DisplayImageOptions mImageOptions;
	@ViewAnno(id = R.id.store_layout, onClicK = "gotoStore")
	public View mStoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra may be missing; in that case a bare Goods is built from the goods_id and type
		// extras, and both default to 0.
		mGoods = (Goods) intent.getExtras().getSerializable("goods");
		if (mGoods == null) {//进入详情不必传入一个完整的goods，只需id和type即可
			mGoods = new Goods();
			mGoods.goods_id = getIntent().getIntExtra("goods_id", 0);
			mGoods.type = getIntent().getIntExtra("type", 0);
		}
		// A zero id or type ends the activity before any layout is inflated; debug builds also
		// toast the offending object first.
		if (mGoods == null || mGoods.goods_id == 0 || mGoods.type == 0) {
			if (AppContext.isDeBug) {
				Toast.makeText(this, (mGoods == null ? "goods == null" : mGoods.toString()), Toast.LENGTH_SHORT).show();
			}
			finish();
			return;
		}
		
		View containView = View.inflate(this, R.layout.act_goods_detail, null);

		// Each valid type inflates its own stub inside the layout before it is added: type 1
		// inflates goods_coupon, 2 inflates goods_card and 3 inflates goods_business. Any other
		// type toasts and finishes.
		if (mGoods.type == 1) {
			mStub = (ViewStub) containView.findViewById(R.id.goods_coupon);
			mStub.inflate();
		} else if (mGoods.type == 2) {
			mStub = (ViewStub) containView.findViewById(R.id.goods_card);
			mStub.inflate();
		} else if (mGoods.type == 3) {
			mStub = (ViewStub) containView.findViewById(R.id.goods_business);
			mStub.inflate();
		} else {
			showToast("产品类型错误 type=" + mGoods.type);
			finish();
			return;
		}

		addView(containView);

		
		// These options are reused by updateUI for the store icon, and the same small placeholder
		// covers an empty URI, a failed load and loading.
		mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small).showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();
		init();
		getData();
	}

	private void init() {

		// Both title buttons stay hidden until updateUI shows them after a successful load of an
		// open store. Type 3 gets no icon on btnRight2.
		btnRight1.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
		setButtonIcon(btnRight1, R.drawable.btn_title_share_selector);
		if (mGoods.type == 1) {
			setTitle(R.string.goods_coupon);
			setButtonIcon(btnRight2, R.drawable.selector_title_coupon);
		} else if(mGoods.type == 3){
			setTitle("恒远服务商");
		}else {
			setTitle(R.string.goods_card);
			setButtonIcon(btnRight2, R.drawable.selector_title_card);
		}
		mLoadingView = (LoadingView) this.findViewById(R.id.loadingview);
		// Tapping the loading view's tip, for example after an error, simply reruns getData.
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData();
			}
		});
	}

	@Override
	protected void btnright1Click() {
		// Hands both the goods and the loaded store to the share screen before the base handler
		// runs.
		IntentUtility.toShareGoods(this, mGoods, mBusiness);
		super.btnright1Click();
	}
	
	/**
	 * Builds a one-key share dialog from the given title, text and image. Only the WechatMoments
	 * branch changes anything, replacing the text with the app name; the other platform branches
	 * leave the params as they are.
	 */
	public void showShare(String title,String imageurl,String des, Context context) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(des);
		oks.setImageUrl(imageurl);
		oks.setSilent(false);
		
		// 通过ShareContentCustomizeCallback来修改不同平台分享的内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				String name = platform.getName();
				if ("WechatMoments".equals(name)) {
					String appName = platform.getContext().getString(R.string.app_name );
					paramsToShare.setText(appName);
				} else if ("QZone".equals(name)) {
				} else if ("Wechat".equals(name)) {
				} else if ("WechatFavorite".equals(name)) {
				} else if("QQ".equals(name)){
				}
			}});

		oks.show(context);

	}

	@Override
	protected void btnright2Click() {
		IntentUtility.toGoodsPreview(this, mGoods);
		super.btnright2Click();
	}

	/**
	 * Posts goods_id to api/home/business and asks for the goodsinfo node as Goods and storeinfo
	 * as Business. With this activity as the callback, onSuccess receives the Goods and reads the
	 * Business from extras[0].
	 */
	public void getData() {
		mLoadingView.showLoadingView("数据加载中...");

		Log.v("lp", "getData()");
		HttpClientByLoction<Goods> client = new HttpClientByLoction<Goods>(this.getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("api/home/business");
		client.addParam("goods_id", String.valueOf(mGoods.goods_id));
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(this);
		client.addNode("goodsinfo", Goods.class);
		client.addNode("storeinfo", Business.class);
		client.sendPostRequest();

	}

	/**
	 * Needs mBusiness from an earlier onSuccess for the title and number; the dial itself happens
	 * only when the dialog is confirmed.
	 */
	public void callStorePhone() {

		FreeDialog mDialog = new FreeDialog(GoodsDetailAct.this);

		mDialog.setTitle(mBusiness.store_name);
		mDialog.setMessage("呼叫电话:" + mBusiness.tel);
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

			@Override
			public void onCallBack() {
				IntentUtility.toCallPhoneFromGoods(GoodsDetailAct.this, mGoods, mBusiness);
			}
		});
		mDialog.show();

	}

	public void gotoStore() {
		IntentUtility.toBusinessDetail(GoodsDetailAct.this, mBusiness.store_id);
	}

	/**
	 * With a user present, posts goods_id with type "1" to app.goods.record, and the reply's
	 * button node comes back as an Integer.
	 */
	public void addGoods() {
		if(AppContext.user != null){
		Log.v("lp", "getData()");
		HttpClientByLoction<Integer> client = new HttpClientByLoction<Integer>(this.getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.goods.record");
		client.addParam("goods_id", String.valueOf(mGoods.goods_id));
		client.addParam("type", "1");
		client.setGenericClass(Integer.class);
		client.setHttpCallBack(new HttpCallBackWithLocation<Integer>() {

			@Override
			public void onFinish() {

				GoodsDetailAct.this.closeWaitingDialog();

			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);

			}

			@Override
			public void onSuccess(Integer button, Object... arg1) {

				// mGoods.button still holds the old state here, because setButtonStatus below
				// replaces it. So sales is bumped according to the state before the tap: with
				// button 1 and sales 5 the label shows 6.
				if (mGoods.button == 1) {// 按钮状态为1时，数量增加
					mGoods.sales++;
					if (mGoods.type == 1) {
						mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
					} else {
						mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
					}

				}

				// setButtonStatus takes the server value and returns the toast message; the button
				// text and enabled flag are then re-read from the new state.
				showToast(mGoods.setButtonStatus(button));
				mGoodsAdd.setText(mGoods.getButtonText());
				mGoodsAdd.setEnabled(mGoods.getEnabled());

			}

			@Override
			public void onStateChage(int arg0) {

			}
		});

		client.addNode("button", Integer.class);
		client.sendPostRequest();
		
		}else{
			//先注册观察者，然后登录
			LoginStateManager.getInstance().removeListener(loginListener);
			LoginStateManager.getInstance().addListener(loginListener = new LoginStateManager.LonginListener() {
				
				@Override
				public void onLogout() {
					
				}
				
				@Override
				public void onLogin(User user) {
					getData();
				}
			});
			Intent i = new Intent(this,LoginAct.class);
			startActivity(i);
		}
	}

	public void gotoMap() {
		IntentUtility.toThirdPartyMap(GoodsDetailAct.this, mBusiness.lat, mBusiness.lng, mBusiness.store_name);
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onSuccess(Goods goods, Object... extras) {
		// The server Goods replaces the one from the intent entirely, including its button state
		// and sales.
		this.mGoods = goods;
		this.mBusiness = (Business) extras[0];
		updateUI();
	}

	private void updateUI() {
		// The page is filled only when both objects arrived and the store state is 1; any other
		// state shows the closed-store message instead. The store name is copied into the goods so
		// later uses of mGoods carry it.
		if (mGoods != null && mBusiness != null && mBusiness.state == 1) {
			mGoods.store_name = mBusiness.store_name;
			btnRight1.setVisibility(View.VISIBLE);
			btnRight2.setVisibility(View.VISIBLE);

			mStoreName.setText(mGoods.store_name);
			mGoodsName.setText(mGoods.getGoodsName());
			// Type 1 shows stock, sales, time limit and the validity range; every other type shows
			// only sales with the card wording.
			if (mGoods.type == 1) {
				mGoodsTotal.setText(getString(R.string.coupon_total, mGoods.stock));
				mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
				mGoodsLimitTime.setText(getString(R.string.coupon_limit, mGoods.time_limit));
				mGoodsValidTime.setText(getString(R.string.coupon_vaild, mGoods.expire_start + "", mGoods.expire_end + ""));

			} else {
				mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
			}
			mGoodsDescription.setText(mGoods.description);

			mGoodsAdd.setEnabled(mGoods.getEnabled());
			mGoodsAdd.setText(mGoods.getButtonText());

			if (mBusiness != null) {
				mStoreFullName.setText(mBusiness.store_name);
				// An empty pic_url sets the placeholder directly without starting a load.
				if (TextUtils.isEmpty(mBusiness.pic_url)) {
					mStoreIcon.setImageResource(R.drawable.icon_pic_small);
				} else {
					LibImageLoader.getInstance().displayImage(mBusiness.pic_url, mStoreIcon,mImageOptions);
				}

				mStoreRatingBar.setRating(mBusiness.score);
				mStoreScore.setText(getString(R.string.store_score, mBusiness.score));
				mStoreCapita.setText(getString(R.string.store_capita, mBusiness.capita));
				mStoreDistance.setText(mBusiness.distance);
				mStoreAddress.setText(mBusiness.address);
				// Only enter_type 1 and 2 relabel the call button; other values keep the layout's
				// text.
				if (mBusiness.enter_type == 1) {
					mStoreCall.setText("拨打电话");
				} else if (mBusiness.enter_type == 2) {
					mStoreCall.setText("电话");
				}

				mStoreCallName.setText(mBusiness.store_name);
			}
			mLoadingView.showFinish();

		} else {
			mLoadingView.showMessageView("此商户不存在或已经关闭，优惠券/会员卡暂停使用，请您谅解！");
		}

	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		// An exception gets a generic network message, and a failure without one shows the
		// server's text. Either error view can be tapped to retry through the listener set in
		// init.
		if (e != null) {
			mLoadingView.showErrorView("网络不给力，点击重新加载");
		} else {
			mLoadingView.showErrorView(failureInfo);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the login listener so a later login no longer calls getData on this finished
		// activity. loginListener is still null if addGoods never took the logged-out path.
		LoginStateManager.getInstance().removeListener(loginListener);
		super.onDestroy();
	}

}
