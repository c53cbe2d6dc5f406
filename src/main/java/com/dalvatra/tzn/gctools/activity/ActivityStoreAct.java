/*
 * Shows a paged, pull-to-refresh list of stores for one activity, whose id comes from the "aac_id"
 * intent extra. onCreate reads that id, init wires up the loading view, the adapter, item clicks
 * and a PagingUtlity with a page size of 10, and then the first getData(true) runs. PagingUtlity's
 * refresh and load-more callbacks and a tap on the loading view's tip all call getData, which
 * posts the paging parameters and feeds the reply into PagingUtlity. getData reads mLoadingView
 * and mPagingUtlity, so init must run before any getData call.
 */
package com.dalvatra.tzn.gctools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.BusinessAdapter;
import com.dalvatra.tzn.gctools.bean.Business;
import com.dalvatra.tzn.gctools.business.bean.Result_BusinessList;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.LoadingView;

public class ActivityStoreAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled from R.id.list through the ViewAnno annotation rather than by findViewById; init
     * already uses it.
     */
    @ViewAnno(id = R.id.list)
    public PullToRefreshListView mListView;
    public LoadingView mLoadingView;
    public PagingUtlity<Business> mPagingUtlity;
    public BusinessAdapter mAdapter;
    /**
     * Activity id from the launching intent, or -1 when the extra is missing; either way it is
     * sent as the aac_id request parameter.
     */
    private int aac_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_activity_store);
        aac_id = getIntent().getIntExtra("aac_id", -1);

        init();
        getData(true);
    }

    private void init() {
        // btnLeft comes from BaseActivity; its click reaches onClick below, which closes this
        // screen.
        btnLeft.setOnClickListener(this);
        setTitle(R.string.activity_store);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);
        mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
            @Override
            public void onTouchTip() {
                getData(true);
            }
        });

        mAdapter = new BusinessAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The final argument 10 is the page size that getPageSize later returns for the pagesize
        // parameter; noMore is empty, so reaching the last page triggers nothing here.
        mPagingUtlity = new PagingUtlity<>(this, mListView, mAdapter,
                new PagingUtlity.PagingListener() {
                    @Override
                    public void onRefreshing() {
                        getData(true);
                    }

                    @Override
                    public void onMore() {
                        getData(false);
                    }

                    @Override
                    public void noMore() {

                    }
                }, 10);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows of the inner list count toward position, so they are subtracted to get the
        // adapter index; with one header, position 1 maps to adapter item 0.
        int _postition = position - mListView.getRefreshableView().getHeaderViewsCount();
        IntentUtility.toBusinessDetail(this, mAdapter.getItem(_postition).store_id);
    }

    private void getData(final boolean isRefresh) {
        // The full-screen loading view appears only while no rows are shown; refresh and load-more
        // over an existing list keep the rows visible.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mLoadingView.showLoadingView("数据加载中...");
        }

        HttpClientByLoction<Result_BusinessList> client = new HttpClientByLoction<Result_BusinessList>(getApplicationContext());
        client.setLogTag("lp");
        client.setUrlPath("app.activity.storelist");
        client.addParam("aac_id", String.valueOf(aac_id));
        // A refresh always requests page 1; load-more asks PagingUtlity for the next page number.
        client.addParam("curpage", isRefresh ? "1" : (mPagingUtlity.getRequestPage()) + "");
        client.addParam("pagesize", mPagingUtlity.getPageSize() + "");
        client.setHttpCallBack(new HttpCallBack<Result_BusinessList>() {

            @Override
            public void onSuccess(Result_BusinessList m, Object... objects) {
                // PagingUtlity is reset only once a refresh reply succeeds, so the old rows stay
                // on screen until new data replaces them.
                if (isRefresh) {
                    mPagingUtlity.init();
                }
                // A null reply or an empty store_list adds nothing; the message view appears only
                // when the list is still empty, so an empty load-more page leaves the existing
                // rows in place.
                if (m != null && m.store_list != null && !m.store_list.isEmpty()) {
                    mPagingUtlity.addData(m.store_list);
                    mPagingUtlity.setTotalPage(m.totalpage);
                    mLoadingView.showFinish();
                } else {
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mLoadingView.showMessageView("此活动不存在或已经关闭，请您谅解！");
                    }
                }
            }

            @Override
            public void onFinish() {
                // Stops the pull-to-refresh indicator and closes BaseActivity's loading dialog.
                mListView.onRefreshComplete();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // A thrown error gets the fixed retry text, otherwise the server's failureInfo is
                // shown; tapping the error view runs getData(true) through the tip listener set in
                // init.
                if (e != null) {
                    mLoadingView.showErrorView("网络不给力，点击重新加载");
                } else {
                    mLoadingView.showErrorView(failureInfo);
                }
            }
        });
        // The reply type is passed as a Class because the client's type argument is erased at run
        // time.
        client.setGenericClass(Result_BusinessList.class);
        client.sendPostRequest();
    }

}
