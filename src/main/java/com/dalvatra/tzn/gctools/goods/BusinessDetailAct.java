/*
 * Shows a coupon or membership card together with the store that offers it, and lets a logged-in
 * user claim it. onCreate takes the goods from the intent, either as a serializable "goods" extra
 * or as goods_id and type extras, and inflates the layout stub for that type. Then init prepares
 * the title bar and loading view, and getData posts goods_id to the server with this activity as
 * callback. onSuccess stores the returned goods and store and fills the views through updateUI.
 * The click handlers named in the ViewAnno attributes read mBusiness, so they depend on a load
 * having succeeded.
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

/**
 * 商家详情
 */
public class BusinessDetailAct extends BaseActivity implements HttpCallBack<Goods> {
    /**
     * Built once in onCreate and used only for the store icon; the same small placeholder is shown
     * while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * Starts as the intent's goods and is replaced by the server copy in onSuccess; addGoods later
     * changes its sales count and button state in place.
     */
    private Goods mGoods;

    /**
     * Stays null until the first successful load; gotoStore, gotoMap, callStorePhone and the share
     * action all dereference it.
     */
    private Business mBusiness;

    @ViewAnno(id = R.id.goods_total)
    public TextView mGoodsTotal;

    @ViewAnno(id = R.id.goods_sales)
    public TextView mGoodsSales;

    @ViewAnno(id = R.id.goods_name)
    public TextView mGoodsName;

    @ViewAnno(id = R.id.goods_use_desc)
    public TextView mGoodsUseDesc;

    @ViewAnno(id = R.id.goods_limit_time)
    public TextView mGoodsLimitTime;

    @ViewAnno(id = R.id.goods_valid_time)
    public TextView mGoodsValidTime;

    @ViewAnno(id = R.id.goods_desc)
    public TextView mGoodsDescription;

    /**
     * Tapping runs addGoods; its text and enabled state always come from the Goods button state,
     * set in updateUI and after each claim.
     */
    @ViewAnno(id = R.id.goods_add, onClicK = "addGoods")
    public Button mGoodsAdd;

    @ViewAnno(id = R.id.store_icon)
    public ImageView mStoreIcon;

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

    @ViewAnno(id = R.id.store_call_name)
    public TextView mStoreCallName;

    @ViewAnno(id = R.id.store_call, onClicK = "callStorePhone")
    public Button mStoreCall;

    @ViewAnno(id = R.id.store_layout, onClicK = "gotoStore")
    public View mStoreLayout;

    @ViewAnno(id = R.id.store_name)
    public TextView mStoreName;

    public LoadingView mLoadingView;

    /**
     * Holds whichever of the three type stubs was inflated in onCreate.
     */
    ViewStub mStub;

    /**
     * Kept in a field so addGoods can remove the previous listener before adding a new one, and so
     * onDestroy can unregister it.
     */
    private LoginStateManager.LonginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A full Goods extra takes precedence; only when it is absent is a bare Goods built from
        // the id and type extras.
        mGoods = (Goods) intent.getExtras().getSerializable("goods");
        if (mGoods == null) {
            mGoods = new Goods();
            mGoods.goods_id = getIntent().getIntExtra("goods_id", 0);
            mGoods.type = getIntent().getIntExtra("type", 0);// 1优惠券2会员卡
        }

        // A zero id or type means the caller supplied neither, so the activity closes before any
        // layout is inflated.
        if (mGoods == null || mGoods.goods_id == 0 || mGoods.type == 0) {
            if (AppContext.isDeBug) {
                Toast.makeText(this, mGoods == null ? "goods == null" : mGoods.toString(), Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }

        View containerView = View.inflate(this, R.layout.act_goods_detail, null);
        // Types 1, 2 and 3 pick the coupon, card and business stubs; any other nonzero type, for
        // example 4, passes the check above but is rejected here with a toast.
        if (mGoods.type == 1) {
            mStub = (ViewStub) containerView.findViewById(R.id.goods_coupon);
            mStub.inflate();
        } else if (mGoods.type == 2) {
            mStub = (ViewStub) containerView.findViewById(R.id.goods_card);
            mStub.inflate();
        } else if (mGoods.type == 3) {
            mStub = (ViewStub) containerView.findViewById(R.id.goods_business);
            mStub.inflate();
        } else {
            showToast("产品类型错误 type=" + mGoods.type);
            finish();
            return;
        }

        addView(containerView);

        mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small).showImageOnLoading(R.drawable.icon_pic_small).build();

        // init must run before getData, because getData uses the mLoadingView that init looks up.
        init();
        getData();

    }

    private void init() {

        // Both title buttons stay hidden until updateUI shows them after a valid store is loaded,
        // which keeps the share and preview actions from running with a null mBusiness.
        btnRight1.setVisibility(View.GONE);
        btnRight2.setVisibility(View.GONE);
        setButtonIcon(btnRight1, R.drawable.btn_title_share_selector);
        // Any type other than 1, including type 3, gets the card title and icon.
        if (mGoods.type == 1) {
            setTitle(R.string.goods_coupon);
            setButtonIcon(btnRight2, R.drawable.selector_title_coupon);
        } else {
            setTitle(R.string.goods_card);
            setButtonIcon(btnRight2, R.drawable.selector_title_card);
        }

        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        // Tapping the error or message tip reloads the data.
        mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getData();
            }
        });

    }

    // --------------------分享 分享 START------------------------
    @Override
    protected void btnright1Click() {
        // Reachable only once updateUI has made this button visible, so mGoods and mBusiness hold
        // server data here.
        IntentUtility.toShareGoods(this, mGoods, mBusiness);
        super.btnright1Click();
    }

    /**
     * Opens the share dialog with the given title, text and image; for WeChat Moments the
     * customize callback replaces the text with the app name, and every other platform keeps the
     * parameters unchanged.
     */
    public void showShare(final String title, final String imageUrl, String text, final Context context) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title); // title标题属性
        oks.setText(text); // 文本
        oks.setImageUrl(imageUrl); // 图片等
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String platformName = platform.getName();
                if ("WechatMoments".equals(platformName)) {
                    String MomentsText = platform.getContext().getString(R.string.app_name);
                    paramsToShare.setText(MomentsText);
                } else if ("QZone".equals(platformName) || "Wechat".equals(platformName) || "WechatFavorite".equals(platformName)) {
                } else if ("QQ".equals(platformName)) {
                }
            }
        });

        oks.show(context);
    }

    // --------------------分享 分享 END--------------------------
    // --------------------优惠券 优惠券 START--------------------------
    @Override
    protected void btnright2Click() {
        IntentUtility.toGoodsPreview(this, mGoods);
        super.btnright2Click();
    }

    // --------------------优惠券 优惠券 END--------------------------

    public void getData() {
        // Posts goods_id to the business endpoint. The goodsinfo node is parsed as Goods and
        // storeinfo as Business, and onSuccess expects the Business as objects[0].
        mLoadingView.showLoadingView("数据加载中...");
        Log.v("lp", "getData()");
        final HttpClientByLoction<Goods> client = new HttpClientByLoction<Goods>(getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("api/home/business");
        client.addParam("goods_id", String.valueOf(mGoods.goods_id));
        client.setGenericClass(Goods.class);
        client.setHttpCallBack(this);
        client.addNode("goodsinfo", Goods.class);
        client.addNode("storeinfo", Business.class);
        client.sendPostRequest();
    }

    public void callStorePhone() {
        // The dialog shows the store name and phone; the call intent starts only when the user
        // confirms.
        FreeDialog mDialog = new FreeDialog(this);
        mDialog.setTitle(mBusiness.store_name);
        mDialog.setMessage("呼叫电话:" + mBusiness.tel);
        mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

            @Override
            public void onCallBack() {
                IntentUtility.toCallPhoneFromGoods(BusinessDetailAct.this, mGoods, mBusiness);
            }
        });
        mDialog.show();
    }

    public void gotoStore() {
        IntentUtility.toBusinessDetail(this, mBusiness.store_id);
    }

    /**
     * A logged-in user posts a claim for this goods, with type fixed to "1", and reads the Integer
     * "button" node back as the new button state. Without a user it opens the login screen
     * instead.
     */
    public void addGoods() {
        if (AppContext.user != null) {
            Log.v("lp", "getData()");
            final HttpClientByLoction<Integer> client = new HttpClientByLoction<Integer>(getApplicationContext());
            client.setLogTag("lp");
            client.setUrlPath("app.goods.record");

            client.addParam("goods_id", String.valueOf(mGoods.goods_id));
            client.addParam("type", "1");

            client.setGenericClass(Integer.class);
            client.setHttpCallBack(new HttpCallBackWithLocation<Integer>() {

                @Override
                public void onSuccess(Integer m, Object... objects) {
                    // The sales check reads the button state before setButtonStatus overwrites it,
                    // so the count rises only when the old state was 1; for example sales 5 with
                    // button 1 shows 6.
                    if (mGoods.button == 1) {
                        mGoods.sales++;
                        if (mGoods.type == 1) { // 优惠券
                            mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
                        } else {
                            mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
                        }
                    }
                    // setButtonStatus stores the new state and returns the message to show; the
                    // button text and enabled state are then read back from that state.
                    showToast(mGoods.setButtonStatus(m));
                    mGoodsAdd.setText(mGoods.getButtonText());
                    mGoodsAdd.setEnabled(mGoods.getEnabled());

                }

                @Override
                public void onFailure(Throwable e, String failureInfo) {
                    showToast(failureInfo);
                }

                @Override
                public void onFinish() {
                    closeWaitingDialog();
                }

                @Override
                public void onStateChage(int currentStatue) {
                }
            });
            client.addNode("button", Integer.class);
            client.sendPostRequest();
        } else {
            // Removing the old listener first keeps repeated taps while logged out from stacking
            // listeners. After login the page reloads so the button reflects the new user.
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
            Intent intent = new Intent(this, LoginAct.class);
            startActivity(intent);
        }
    }

    public void gotoMap() {
        IntentUtility.toThirdPartyMap(this, mBusiness.lat, mBusiness.lng, mBusiness.store_name);
    }

    @Override
    public void onSuccess(Goods m, Object... objects) {
        // The server copy replaces every intent-supplied field of mGoods, including type, which
        // updateUI then branches on.
        mGoods = m;
        mBusiness = (Business) objects[0];
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // A missing goods, a missing store or any store state other than 1 is treated as closed.
        // The message view is shown and the title buttons stay hidden.
        if (mGoods == null || mBusiness == null || mBusiness.state != 1) {
            mLoadingView.showMessageView("此商户不存在或已经关闭，优惠券/会员卡暂停使用，请您谅解！");
            return;
        }
        // The store name is copied into mGoods before mStoreName reads it from there.
        mGoods.store_name = mBusiness.store_name;
        btnRight1.setVisibility(View.VISIBLE);
        btnRight2.setVisibility(View.VISIBLE);
        mStoreName.setText(mGoods.store_name);
        mGoodsName.setText(mGoods.getGoodsName());
        // Coupons show stock, sales, time limit and validity range; cards show only their sales.
        if (mGoods.type == 1) { // 优惠券
            mGoodsTotal.setText(getString(R.string.coupon_total, mGoods.stock));
            mGoodsSales.setText(getString(R.string.coupon_sales, mGoods.sales));
            mGoodsLimitTime.setText(getString(R.string.coupon_limit, mGoods.time_limit));
            // Appending an empty string turns both expiry values into strings for the format
            // arguments.
            mGoodsValidTime.setText(getString(R.string.coupon_vaild, mGoods.expire_start + "", mGoods.expire_end + ""));
        } else { // 会员卡
            mGoodsSales.setText(getString(R.string.card_sales, mGoods.sales));
        }
        mGoodsDescription.setText(mGoods.description);
        mGoodsAdd.setEnabled(mGoods.getEnabled());
        mGoodsAdd.setText(mGoods.getButtonText());

        // 商户信息
        if (mBusiness != null) {
            mStoreFullName.setText(mBusiness.store_name);
            if (TextUtils.isEmpty(mBusiness.pic_url)) {
                mStoreIcon.setImageResource(R.drawable.icon_pic_small);
            } else {
                LibImageLoader.getInstance().displayImage(mBusiness.pic_url, mStoreIcon, mImageOptions);
            }
            mStoreRatingBar.setRating(mBusiness.score);
            mStoreScore.setText(getString(R.string.store_score, mBusiness.score));
            mStoreCapita.setText(getString(R.string.store_capita, mBusiness.capita));
            mStoreDistance.setText(mBusiness.distance);
            mStoreAddress.setText(mBusiness.address);
            // enter_type 1 and 2 choose the button label; any other value leaves the layout's
            // default text.
            if (mBusiness.enter_type == 1) {
                mStoreCall.setText("拨打电话");
            } else if (mBusiness.enter_type == 2) {
                mStoreCall.setText("电话");
            }
            mStoreCallName.setText(mBusiness.store_name);

        }
        // The loading view is dismissed only after every field has been filled.
        mLoadingView.showFinish();
    }

    @Override
    public void onFailure(Throwable e, String failureInfo) {
        // A thrown exception gets a fixed network message, while a server-side failure shows its
        // own text; in both cases tapping the tip retries through the listener set in init.
        if (e != null) {
            mLoadingView.showErrorView("网络不给力，点击重新加载");
        } else {
            mLoadingView.showErrorView(failureInfo);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops a later login from calling getData on a destroyed activity.
        LoginStateManager.getInstance().removeListener(loginListener);
        super.onDestroy();
    }

}
