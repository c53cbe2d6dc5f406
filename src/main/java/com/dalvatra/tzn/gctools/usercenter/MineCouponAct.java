/*
 * Shows the user's coupons in two tabs, unexpired and expired, each a pull-to-refresh list with
 * its own adapter, pager and loading view. init wires the click, long-click and retry listeners
 * for both lists, then selects the unexpired tab. A tab's pager is created the first time that tab
 * is selected, and creating it starts the tab's first load. getExpiredData and getUnExpiredData
 * post the same request with a different expired flag and feed the results into their pager. A
 * long press asks for confirmation, and on confirm delGoodsCoupon deletes the item on the server
 * and removes it from both adapters.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.MineCouponAdapter;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpCallBackWithLocation;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

/**
 * Each tab's state is kept in parallel fields (layout, list, button, loading view, adapter,
 * pager), and every method touches only one tab's set, except delGoodsCoupon, which updates both.
 */
public class MineCouponAct extends BaseActivity {

    @ViewAnno(id = R.id.viewFlipper)
    public ViewFlipper mViewFlipper;

    @ViewAnno(id = R.id.expiredLayout)
    public ViewGroup mExpiredLayout;
    @ViewAnno(id = R.id.expiredList)
    public PullToRefreshListView mExpiredList;
    @ViewAnno(id = R.id.btn_expired, onClicK = "onClickExpired")
    public Button mTabExpired;

    @ViewAnno(id = R.id.unexpiredLayout)
    public ViewGroup mUnExpiredLayout;
    @ViewAnno(id = R.id.unexpiredList)
    public PullToRefreshListView mUnExpiredList;
    @ViewAnno(id = R.id.btn_unexpired, onClicK = "onClickUnExpired")
    public Button mTabUnExpired;

    private LoadingView mUnExpiredLoading;
    private LoadingView mExpiredLoading;

    private MineCouponAdapter mExpiredAdapter;
    private PagingUtlity<Goods> mExpiredPager;

    private MineCouponAdapter mUnExpiredAdapter;
    private PagingUtlity<Goods> mUnExpiredPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_mine_coupon);
        init();
    }

    private void init() {
        setTitle(R.string.mine_coupon);
        // Icon taps open a preview, while row taps open the detail page. The icon callback uses
        // the adapter position as given, with no header offset.
        mExpiredAdapter = new MineCouponAdapter(this, new MineCouponAdapter.OnClickIconListener() {
            @Override
            public void onClickIcon(int position) {
                IntentUtility.toGoodsPreview(MineCouponAct.this, mExpiredAdapter.getItem(position));
            }
        });
        mExpiredList.setAdapter(mExpiredAdapter);
        mExpiredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The pull-to-refresh list puts header views before the data rows, so the
                // listener's position counts them. With one header, a tap on position 1 maps to
                // adapter item 0.
                final int _position = position - mExpiredList.getRefreshableView()
                        .getHeaderViewsCount();
                IntentUtility.toGoodsDetail(MineCouponAct.this, mExpiredAdapter.getItem(_position));
            }
        });
        mExpiredList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int _position = position - mExpiredList.getRefreshableView().getHeaderViewsCount();
                FreeDialog mDialog = new FreeDialog(MineCouponAct.this);
                mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
                mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                    @Override
                    public void onCallBack() {
                        delGoodsCoupon(mExpiredAdapter.getItem(_position));
                    }
                });
                mDialog.show();
                // Returning true consumes the long press, so the row's item-click listener does
                // not also fire and open the detail page.
                return true;
            }
        });


        mUnExpiredAdapter = new MineCouponAdapter(this, new MineCouponAdapter.OnClickIconListener() {
            @Override
            public void onClickIcon(int position) {
                IntentUtility.toGoodsPreview(MineCouponAct.this, mUnExpiredAdapter.getItem(position));
            }
        });
        mUnExpiredList.setAdapter(mUnExpiredAdapter);
        mUnExpiredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int _position = position - mUnExpiredList.getRefreshableView().getHeaderViewsCount();
                IntentUtility.toGoodsDetail(MineCouponAct.this, mUnExpiredAdapter.getItem(_position));
            }
        });
        mUnExpiredList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int _position = position - mUnExpiredList.getRefreshableView().getHeaderViewsCount();
                FreeDialog mDialog = new FreeDialog(MineCouponAct.this);
                mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
                mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                    @Override
                    public void onCallBack() {
                        delGoodsCoupon(mUnExpiredAdapter.getItem(_position));
                    }
                });
                mDialog.show();
                return true;
            }
        });

        // The loading views are looked up by hand rather than through the annotations. Tapping a
        // view's tip reloads its tab from page 1 after an error or an empty result.
        mUnExpiredLoading = (LoadingView) findViewById(R.id.unexpiredLoading);
        mUnExpiredLoading.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getUnExpiredData(true);
            }
        });
        mExpiredLoading = (LoadingView) findViewById(R.id.expiredLoading);
        mExpiredLoading.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getExpiredData(true);
            }
        });
        // Starts on the unexpired tab, which builds that tab's pager and issues its first request.
        onClickUnExpired();
    }

    /**
     * Creates the expired pager lazily, so the expired list is only fetched when the user first
     * opens the tab. The page size is 12, and the pager's refresh and load-more callbacks map to
     * getExpiredData(true) and getExpiredData(false).
     */
    public void onClickExpired() {
        mTabExpired.setSelected(true);
        mTabUnExpired.setSelected(false);
        if (mExpiredPager == null) {
            mExpiredPager = new PagingUtlity<Goods>(this, mExpiredList,
                    mExpiredAdapter, new PagingUtlity.PagingListener() {
                @Override
                public void onRefreshing() {
                    getExpiredData(true);
                }

                @Override
                public void onMore() {
                    getExpiredData(false);
                }

                @Override
                public void noMore() {

                }
            }, 12);
            getExpiredData(true);
        }
        // The flipper holds the two tab layouts. A flip is done only when the other layout is
        // showing, so tapping the selected tab again does not animate.
        if (mViewFlipper.getCurrentView() != mExpiredLayout) {
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            mViewFlipper.showPrevious();
        }
    }

    /**
     * Mirrors onClickExpired, but flips before creating the pager and uses the right-push
     * animations with showNext.
     */
    public void onClickUnExpired() {
        mTabExpired.setSelected(false);
        mTabUnExpired.setSelected(true);
        if (mViewFlipper.getCurrentView() != mUnExpiredLayout) {
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            mViewFlipper.showNext();
        }
        if (mUnExpiredPager == null) {
            mUnExpiredPager = new PagingUtlity<Goods>(this, mUnExpiredList,
                    mUnExpiredAdapter, new PagingUtlity.PagingListener() {
                @Override
                public void onRefreshing() {
                    getUnExpiredData(true);
                }

                @Override
                public void onMore() {
                    getUnExpiredData(false);
                }

                @Override
                public void noMore() {

                }
            }, 12);
            getUnExpiredData(true);
        }
    }

    /**
     * 获取已过期的优惠券数据
     *
     * @param isRefresh 是否刷新
     */
    private void getExpiredData(final boolean isRefresh) {
        // The full-screen loading view appears only when the list is empty. A refresh or load-more
        // on a populated list keeps the rows visible and relies on the list's own indicator.
        if (mExpiredAdapter == null || mExpiredAdapter.getCount() == 0) {
            mExpiredLoading.showLoadingView("数据加载中...");
        }
        HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(getApplicationContext());
        client.setLogTag("lp");//log日志，可选项
        client.setUrlPath("app.user.mycoupons");//地址
        client.addParam("expired", "1");//是否过期，0是未过期，1是已过期
        // Refresh always asks for page 1; otherwise the pager supplies the next page.
        // mExpiredPager must already exist, because the page size is read from it in both cases.
        // That is why this method is only reached after onClickExpired has created it.
        client.addParam("curpage", isRefresh ? "1" : String.valueOf(mExpiredPager.getRequestPage()));
        client.addParam("pagesize", String.valueOf(mExpiredPager.getPageSize()));

        client.setGenericClass(Goods.class);//泛型
        client.setHttpCallBack(new HttpCallBackWithLocation<ArrayList<Goods>>() {
            @Override
            public void onSuccess(ArrayList<Goods> m, Object... objects) {
                // On refresh the pager is reset before the new page is added, so page-1 results
                // replace the old rows instead of being appended.
                if (isRefresh) {
                    mExpiredPager.init();
                }
                if (m != null && m.size() > 0) {
                    mExpiredPager.addData(m);
                    // objects[0] is cast to Integer and given to the pager as the total page
                    // count, which the pager uses to decide when no more pages remain.
                    mExpiredPager.setTotalPage((Integer) objects[0]);
                    mExpiredLoading.showFinish();
                } else {
                    // An empty page shows the no-coupons message only when nothing is listed. An
                    // empty later page leaves the existing rows in place.
                    if (mExpiredAdapter == null || mExpiredAdapter.getCount() == 0) {
                        mExpiredLoading.showMessageView("您没有过期的优惠券");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A non-null Throwable means the request itself failed, so a generic retry hint is
                // shown. Otherwise the server's failure text is shown. Both keep the tap-to-retry
                // listener active.
                if (e != null) {
                    mExpiredLoading.showErrorView("网络不给力，点击重新加载");
                } else {
                    mExpiredLoading.showErrorView(failureInfo);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so the pull-to-refresh spinner is always stopped.
                mExpiredList.onRefreshComplete();
            }

            @Override
            public void onStateChage(int currentStatue) {

            }
        });
        // Nodes to parse from the response: goods_list supplies the list passed to onSuccess, and
        // the integer nodes follow it.
        client.addNode("goods_list", Goods.class);
        client.addNode("totalpage", Integer.class);
        client.addNode("curpage", Integer.class);
        client.addNode("totalnum", Integer.class);
        client.sendPostRequest();
    }

    /**
     * 获取未过期的优惠券
     *
     * @param isRefresh 是否刷新
     */
    private void getUnExpiredData(final boolean isRefresh) {
        // Same flow as getExpiredData, using the unexpired fields and flag 0. mUnExpiredPager must
        // already exist.
        if (mUnExpiredAdapter == null || mUnExpiredAdapter.getCount() == 0) {
            mUnExpiredLoading.showLoadingView("数据加载中...");
        }
        HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(getApplicationContext());
        client.setLogTag("lp");//log日志，可选项
        client.setUrlPath("app.user.mycoupons");//地址
        client.addParam("expired", "0");//是否过期，0是未过期，1是已过期
        client.addParam("curpage", isRefresh ? "1" : String.valueOf(mUnExpiredPager.getRequestPage()));
        client.addParam("pagesize", String.valueOf(mUnExpiredPager.getPageSize()));

        client.setGenericClass(Goods.class);//泛型
        client.setHttpCallBack(new HttpCallBackWithLocation<ArrayList<Goods>>() {
            @Override
            public void onSuccess(ArrayList<Goods> m, Object... objects) {
                if (isRefresh) {
                    mUnExpiredPager.init();
                }
                if (m != null && m.size() > 0) {
                    mUnExpiredPager.addData(m);
                    mUnExpiredPager.setTotalPage((Integer) objects[0]);
                    mUnExpiredLoading.showFinish();
                } else {
                    if (mUnExpiredAdapter == null || mUnExpiredAdapter.getCount() == 0) {
                        mUnExpiredLoading.showMessageView("您还没有获取过优惠券");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                if (e != null) {
                    mUnExpiredLoading.showErrorView("网络不给力，点击重新加载");
                } else {
                    mUnExpiredLoading.showErrorView(failureInfo);
                }
            }

            @Override
            public void onFinish() {
                mUnExpiredList.onRefreshComplete();
            }

            @Override
            public void onStateChage(int currentStatue) {

            }
        });
        client.addNode("goods_list", Goods.class);
        client.addNode("totalpage", Integer.class);
        client.addNode("curpage", Integer.class);
        client.addNode("totalnum", Integer.class);
        client.sendPostRequest();
    }

    /**
     * Deletes one coupon by goods_id. The caller does not say which list the item came from, so on
     * success it is removed from both adapters.
     */
    private void delGoodsCoupon(final Goods goods) {
        Log.v("lp", "getData()");
        showWaitingDialog("正在删除优惠劵...");
        HttpClientByLoction<String> client = new HttpClientByLoction<String>(getApplicationContext());
        client.setLogTag("lp");//log日志，可选项
        client.setUrlPath("app.goods.record");//地址
        client.addParam("goods_id", String.valueOf(goods.goods_id));

        client.setGenericClass(String.class);//泛型
        client.setHttpCallBack(new HttpCallBack<String>() {
            @Override
            public void onSuccess(String m, Object... objects) {
                // Only a non-empty message from the server counts as success and removes the item.
                if (TextUtils.isEmpty(m)) {
                    showToast(m);
                } else {
                    mExpiredAdapter.removeItem(goods);
                    mUnExpiredAdapter.removeItem(goods);
                    showToast("删除成功");
                }
                // Both adapters are refreshed, and any list left empty switches its loading view
                // to the no-coupons message, so deleting the last coupon does not leave a blank
                // list.
                mExpiredAdapter.notifyDataSetChanged();
                mUnExpiredAdapter.notifyDataSetChanged();
                if (mUnExpiredAdapter == null || mUnExpiredAdapter.getCount() == 0) {
                    mUnExpiredLoading.showMessageView("您还没有获取过优惠券");
                }
                if (mExpiredAdapter == null || mExpiredAdapter.getCount() == 0) {
                    mExpiredLoading.showMessageView("您没有过期的优惠券");
                }
            }

            @Override
            public void onFinish() {
                // Closes the waiting dialog opened above after both success and failure.
                closeWaitingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                showToast(failureInfo);
            }
        });
        client.addNode("message", String.class);
        client.sendPostRequest();
    }
}
