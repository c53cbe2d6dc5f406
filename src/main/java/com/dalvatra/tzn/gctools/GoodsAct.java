/*
 * Shows a paged list of discounted goods, fetched by POST request and filtered by three drop-down
 * menus for category, range and sort. onCreate runs init to build the menus, the list and the
 * loading view, then asks for the first page. The paging helper calls getData(true) on
 * pull-to-refresh and getData(false) to load more. A filter change resets paging and refetches.
 * Every request reads the current menu selections from the shared menus list. onResume reloads
 * from page 1 whenever the current city differs from the one captured at creation.
 */
package com.dalvatra.tzn.gctools;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.adapter.GoodsAdapter;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.business.MenuCondition;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.BaiduUtility;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.DropMenusView;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class GoodsAct extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewAnno(id=R.id.list)
	public PullToRefreshListView mGoodsListView;
	private PagingUtlity<Goods> mPagingUtlity;
	private GoodsAdapter mGoodsAdapter;
	public LoadingView mLoadingView;
	/**
	 * Defaults to true when the "istab" extra is absent; when true, init hides the left button.
	 */
	public boolean isTab = true;
	private List<DropMenusView.Menus> menus;
	/**
	 * Captured in onCreate so onResume can detect a city change and reload.
	 */
	private String mCurrCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrCityName = AppContext.mCurrCity.name;
		addView(R.layout.act_goods);
		isTab = getIntent().getBooleanExtra("istab", true);

		init();
		// Must follow init, because getData uses mLoadingView, menus and mPagingUtlity, which init
		// creates.
		getData(true);
	}

	private void init() {
		setTitle(R.string.goods);
		if (isTab)
			btnLeft.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);

		initMenus();

		initListView();
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		// 在 MainAcitvity 里打开时没有 Main2Activity，没有地方显示引导
		if (AppContext.isFirstShow(this, "GoodsAct") && Main2Activity.getInstance() != null) {
			Main2Activity.getInstance().showGuide(R.drawable.guide_goods);
		}

		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {

			@Override
			public void onTouchTip() {
				getData(true);
			}
		});

	}

	private void initMenus() {
		LinearLayout mMenuLayout = (LinearLayout) findViewById(R.id.menulayout);
		menus = new ArrayList<DropMenusView.Menus>();
		MenuCondition.initMenu(menus);
		// Menu index 1 is the range menu. Its starting selection is 2 when offsite and 0
		// otherwise, which decides how getData maps it to parameters.
		if (BaiduUtility.isOffsite()) menus.get(1).mState1 = 2;
		else menus.get(1).mState1 = 0;
		DropMenusView mMenuView = new DropMenusView(this, menus, new DropMenusView.onSelectListener() {

			@Override
			public void onSelect(int menuPosition, int subPosition) {
			}

			@Override
			public void onSelect() {
				MobclickAgent.onEvent(GoodsAct.this, "DiscountFilter");
				// Paging state is reset before the fetch, so results for the new filter start
				// again from page 1.
				mPagingUtlity.init();
				getData(true);
			}
		});
		mMenuLayout.addView(mMenuView.getView());
	}

	private void initListView() {
		mGoodsAdapter = new GoodsAdapter(this);
		mGoodsListView.setAdapter(mGoodsAdapter);
		mGoodsListView.setOnItemClickListener(this);

		// The last argument sets the page size to 10, which getData sends as "pagesize".
		mPagingUtlity = new PagingUtlity<Goods>(this, mGoodsListView, mGoodsAdapter, new PagingUtlity.PagingListener() {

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

	private void getData(final boolean isRefresh) {
		// The overlay appears only while the list is empty, so refreshing keeps the existing items
		// visible.
		if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.goodssearch.datalist");
		// A refresh always asks for page 1; loading more asks the helper for its next page.
		client.addParam("curpage", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));

		DropMenusView.Menus cateMenu = menus.get(0);
		String cate = null;
		// mState2 of -1 means no sub-item is chosen, so the first-level item's id is used. For
		// example, mState1=2 and mState2=1 sends mMenu2.get(2).get(1).id.
		if (cateMenu.mState2 != -1) {
			cate = cateMenu.mMenu2.get(cateMenu.mState1).get(cateMenu.mState2).id;
		} else {
			cate = cateMenu.mMenu1.get(cateMenu.mState1).id;
		}
		client.addParam("cate", cate);

		DropMenusView.Menus rangeMenu = menus.get(1);
		// Offsite, indices 0 to 4 go out as distance_range and higher ones as area; otherwise only
		// index 0 is a distance. The other key is removed, so only one is sent. Index 3 offsite
		// sends distance_range; not offsite it sends area.
		if (BaiduUtility.isOffsite()) {
			if (rangeMenu.mState1 <= 4) {
				client.addParam("distance_range", rangeMenu.mMenu1.get(rangeMenu.mState1).id);
				client.removeParam("area");
			} else {
				client.addParam("area", rangeMenu.mMenu1.get(rangeMenu.mState1).id);
				client.removeParam("distance_range");
			}
		} else {
			if (rangeMenu.mState1 <= 0) {
				client.addParam("distance_range", rangeMenu.mMenu1.get(rangeMenu.mState1).id);
				client.removeParam("area");
			} else {
				client.addParam("area", rangeMenu.mMenu1.get(rangeMenu.mState1).id);
				client.removeParam("distance_range");
			}
		}

		client.addParam("sort", menus.get(2).mMenu1.get(menus.get(2).mState1).id);

		client.setGenericClass(Goods.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {

			@Override
			public void onSuccess(ArrayList<Goods> t, Object... obj) {
				// Old items are cleared only after a refresh succeeds, so a failed refresh keeps
				// the current list.
				if (isRefresh) {
					mPagingUtlity.init();
				}
				if (t != null && t.size() > 0) {
					mPagingUtlity.addData(t);
					// The first extra object is cast to Integer and used as the total page count.
					mPagingUtlity.setTotalPage(((Integer) obj[0]));
					mLoadingView.showFinish();
				} else {
					// An empty page shows the message only when nothing is displayed, so an empty
					// load-more leaves the list alone.
					if (mGoodsAdapter == null || mGoodsAdapter.getCount() == 0) {
						mLoadingView.showMessageView("没有找到合适的优惠 \n请更改筛选条件");
					}
				}
			}

			@Override
			public void onFinish() {
				mGoodsListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A thrown exception shows a generic network message; otherwise the failure text
				// passed in is shown.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});

		client.addNode("goods_list", Goods.class);
		client.addNode("totalpage", Integer.class);
		client.addNode("curpage", Integer.class);
		client.addNode("totalnum", Integer.class);

		client.sendPostRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so subtracting them gives the adapter index.
		int _postion = position - mGoodsListView.getRefreshableView().getHeaderViewsCount();
		IntentUtility.toGoodsDetail(this, mGoodsAdapter.getItem(_postion));
	}

	@Override
	protected void onResume() {
		if (!mCurrCityName.equals(AppContext.mCurrCity.name)) {
			mCurrCityName = AppContext.mCurrCity.name;
			mGoodsAdapter.clear();
			getData(true);
		}
		super.onResume();
	}
}
