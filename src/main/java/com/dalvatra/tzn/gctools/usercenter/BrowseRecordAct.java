/*
 * Lists the stores and the goods the user viewed recently, on two pages of a ViewFlipper switched
 * by two tab buttons. Each list is built on its first tab press: an adapter, a PagingUtlity
 * wrapping it, and a first request to "app.user.lastviews", with type 2 for stores and 1 for
 * goods. When PagingUtlity calls onMore, the activity posts the page from getRequestPage and
 * passes the rows back through addData and setTotalPage. Each list's LoadingView shows loading,
 * error or empty text while its adapter holds no rows. onCreate opens the store tab.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.BusinessAdapter;
import com.dalvatra.tzn.gctools.adapter.GoodsAdapter;
import com.dalvatra.tzn.gctools.bean.Business;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.business.bean.Result_BusinessList;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

/**
 * 最近浏览记录
 */
public class BrowseRecordAct extends BaseActivity {

    /**
     * Child 0 holds the store list and child 1 holds the goods list, matching the
     * getDisplayedChild checks in the two click handlers.
     */
    @ViewAnno(id = R.id.viewFlipper)
    public ViewFlipper viewFlipper;
    // 最近浏览商品列表
    @ViewAnno(id = R.id.goodslist)
    public PullToRefreshListView mGoodslist;
    /**
     * mGoodsAdapter and mGoodsPager stay null until the first onClickGoods; the pager's null check
     * decides whether to build them.
     */
    public GoodsAdapter mGoodsAdapter;
    public PagingUtlity<Goods> mGoodsPager;
    @ViewAnno(id = R.id.loadingview)
    public LoadingView mLoadingView;
    @ViewAnno(id = R.id.goodsLoading)
    public LoadingView mGoodsLoading;

    // 最近浏览商家
    @ViewAnno(id = R.id.businesslist)
    public ListView businessListView;
    /**
     * A null mPagingUtlity means the store list is not built yet; getBusinessDate reads its page
     * size and page number, so it must be set before that call.
     */
    public PagingUtlity<Business> mPagingUtlity;
    public BusinessAdapter mBusinessAdapter;
    @ViewAnno(id=R.id.btn_business, onClicK = "onClickBusiness")
    public View btn_business;
    @ViewAnno(id=R.id.btn_goods, onClicK = "onClickGoods")
    public View btn_goods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_browserecord);
        setTitle(getString(R.string.title_record));
        onClickBusiness();
        btn_business.setSelected(true);
    }

    public void onClickBusiness() {
        btn_business.setSelected(true);
        btn_goods.setSelected(false);
        // The first call creates the adapter, pager and first request. Later calls only flip back
        // to the store page, unless it is already shown.
        if (mPagingUtlity == null) {
            mBusinessAdapter = new BusinessAdapter(this);
            businessListView.setAdapter(mBusinessAdapter);
            businessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Business business = mBusinessAdapter
                            .getItem(position);
                    // Unlike the goods list, the tapped position is used as is to fetch the store.
                    IntentUtility.toBusinessDetail(BrowseRecordAct.this,
                            business.store_id);
                }
            });

            // 分页工具类实例化
            mPagingUtlity = new PagingUtlity<Business>(this, businessListView,
                    mBusinessAdapter, new PagingUtlity.PagingListener() {
                        // Nothing reloads the store list from the top; only onMore fetches further
                        // pages.
                        @Override
                        public void onRefreshing() {
                        }

                        @Override
                        public void onMore() {
                            getBusinessDate();
                        }

                        @Override
                        public void noMore() {
                        }
                    });
            // Loads the first store page right after the pager exists.
            getBusinessDate();
        } else if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            viewFlipper.showPrevious();
        }
    }

    /**
     * 请求最近浏览商家数据
     */
    private void getBusinessDate() {
        // The full-area loading text appears only while no store is listed; later pages load under
        // the rows already shown.
        if (mBusinessAdapter == null || mBusinessAdapter.getCount() == 0) {
            mLoadingView.showLoadingView("数据加载中...");
        }
        HttpClent<Result_BusinessList> client = new HttpClent<Result_BusinessList>(
                getApplicationContext());
        client.setGenericClass(Result_BusinessList.class);
        client.setUrlPath("app.user.lastviews");
        client.addParam("type", String.valueOf(2));// 1:商品 2:良店
        // This pager gets no size argument, so the store page size is PagingUtlity's own, while
        // goods use 12.
        client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
        client.addParam("curpage",
                String.valueOf(mPagingUtlity.getRequestPage()));

        client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {

            @Override
            public void onFinish() {
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A non-null exception is treated as a network failure; otherwise the server's
                // failureInfo is shown. This error view is shown even when stores are already
                // listed.
                if (e != null) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }

            @Override
            public void onSuccess(Result_BusinessList result, Object... objects) {
                // An empty or null page returns without touching the pager or its total. The empty
                // message only appears when nothing is listed, so a blank later page keeps the
                // rows shown.
                if (result == null || result.store_list == null
                        || result.store_list.isEmpty()) {
                    if (mBusinessAdapter == null
                            || mBusinessAdapter.getCount() == 0) {
                        mLoadingView.showMessageView("您最近没有浏览过任何商户");
                    }
                    return;
                }
                // Rows are appended before the total is set from result.totalpage, so the pager
                // can decide whether more pages remain.
                mPagingUtlity.addData(result.store_list);
                mPagingUtlity.setTotalPage(result.totalpage);

                mLoadingView.showFinish();
            }
        });
        client.sendPostRequest();
    }

    public void onClickGoods() {
        btn_business.setSelected(false);
        btn_goods.setSelected(true);
        // Created lazily like the store list. Unlike stores, the flip below runs the first time too,
        // because goods is the second child; it is skipped while goods is already shown.
        if (mGoodsPager == null) {
            mGoodsAdapter = new GoodsAdapter(this);
            mGoodslist.setAdapter(mGoodsAdapter);
            // 点商品进商品详情（位置要减去下拉刷新的头）
            mGoodslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pull-to-refresh list counts its header rows in position, e.g. with one
                    // header a tap at position 3 opens adapter item 2.
                    int _position = position - mGoodslist.getRefreshableView().getHeaderViewsCount();
                    IntentUtility.toGoodsDetail(BrowseRecordAct.this, mGoodsAdapter.getItem(_position));
                }
            });

            // 分页工具类实例化
            mGoodsPager = new PagingUtlity<Goods>(this, mGoodslist,
                    mGoodsAdapter, new PagingUtlity.PagingListener() {
                        @Override
                        public void onRefreshing() {
                            getGoodssDate(true);

                        }

                        @Override
                        public void onMore() {
                            getGoodssDate(false);
                        }

                        @Override
                        public void noMore() {
                        }
                    }, 12); // 设置分页数目为12条

            // Tapping the error or empty tip reloads from page 1.
            mGoodsLoading.setTouchTipListener(new LoadingView.OnTouchTipListener() {
                @Override
                public void onTouchTip() {
                    getGoodssDate(true);
                }
            });
            getGoodssDate(true);
        }
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            viewFlipper.showNext();
        }
    }

    /**
     * 获取最近浏览商品数据
     */
    private void getGoodssDate(final boolean isRefresh) {
        // As for stores, the loading view covers the list only while no goods are listed.
        if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
            mGoodsLoading.showLoadingView("数据加载中...");
        }
        HttpClent<ArrayList<Goods>> client = new HttpClent<ArrayList<Goods>>(
                getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("app.user.lastviews");
        client.addParam("type", String.valueOf(1));
        client.addParam("pagesize", String.valueOf(mGoodsPager.getPageSize()));
        // A refresh always asks for page 1; otherwise the pager supplies the next page number.
        client.addParam("curpage",
                isRefresh ? "1" : String.valueOf(mGoodsPager.getRequestPage()));
        client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator whether the request succeeded or failed.
                mGoodslist.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // With nothing listed, the failure fills the loading view and its tap retries;
                // with goods listed, a toast appears and the rows stay.
                if (mGoodsAdapter == null || mGoodsAdapter.isEmpty()) {
                    if (e != null) {
                        mGoodsLoading.showErrorView("网络不给力，点击重新加载");
                    } else {
                        mGoodsLoading.showErrorView(failureInfo);
                    }
                } else {
                    if (e != null) {
                        showToast("网络不给力");

                    } else {
                        showToast(failureInfo);
                    }
                }
            }

            @Override
            public void onSuccess(ArrayList<Goods> goodslist, Object... args) {
                // init() runs only for refresh responses, and before addData, so page-1 rows are
                // added after it.
                if (isRefresh) {
                    mGoodsPager.init();
                }

                // An empty page stops here, so the total page count is not updated for it.
                if (goodslist == null || goodslist.size() <= 0) {
                    if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
                        mGoodsLoading.showMessageView("您最近没有浏览过任何优惠");
                    }
                    return;
                }

                mGoodsPager.addData(goodslist);
                // The page total is taken from args[0] as an Integer; the Integer nodes registered
                // below include totalpage.
                mGoodsPager.setTotalPage((Integer) args[0]);

                mGoodsLoading.showFinish();
            }
        });
        client.setGenericClass(Goods.class);
        // The response nodes are registered before sendPostRequest; goods_list is read as Goods
        // items for the ArrayList<Goods> result.
        client.addNode("goods_list", Goods.class);
        client.addNode("totalpage", Integer.class);
        client.addNode("curpage", Integer.class);
        client.addNode("totalnum", Integer.class);
        client.sendPostRequest();
    }
}
