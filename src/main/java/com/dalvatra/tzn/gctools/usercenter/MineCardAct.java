/*
 * Lists the user's membership cards in a pull-to-refresh list with paging and lets the user delete
 * a card by long-pressing it. PagingUtlity tracks pages and feeds results into MineCardAdapter;
 * onCreate, its refresh and load-more callbacks and the LoadingView retry tap all call getData. A
 * refresh requests page 1 and resets the pager only when the reply arrives, while load-more
 * requests the pager's next page. LoadingView covers the list while it is empty, showing a
 * loading, empty or error message.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.adapter.MineCardAdapter;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.PagingUtlity;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.LoadingView;

import java.util.ArrayList;

/**
 * 会员卡
 */
public class MineCardAct extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewAnno(id = R.id.list)
	public PullToRefreshListView mCardListView;
	private MineCardAdapter mCardAdapter;
	/**
	 * Created in init with a page size of 10; getData reads the request page and page size back
	 * from it.
	 */
	private PagingUtlity<Goods> mPagingUtlity;
	/**
	 * Looked up by id in init, so it is null until init runs.
	 */
	public LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_mine_card);
		// init must come before getData, which uses mPagingUtlity and mLoadingView.
		init();
		getData(true);
	}

	private void init() {
		setTitle(R.string.mine_card);
		
		// Tapping a card's icon opens the goods preview, while tapping the row itself opens goods
		// detail through onItemClick.
		mCardAdapter = new MineCardAdapter(this, new MineCardAdapter.OnClickIconListener() {
			@Override
			public void onClickIcon(int position) {
				IntentUtility.toGoodsPreview(MineCardAct.this, mCardAdapter.getItem(position));
			}
		});
		mCardListView.setAdapter(mCardAdapter);
		mCardListView.setOnItemClickListener(this);
		mCardListView.getRefreshableView().setOnItemLongClickListener(this);
		
		mPagingUtlity = new PagingUtlity<Goods>(this, mCardListView, mCardAdapter, new PagingUtlity.PagingListener() {
			@Override
			public void onRefreshing() {
				getData(true);
			}
			
			@Override
			public void onMore() {
				getData(false);
			}
			
			@Override
			public void noMore() {}
		}, 10);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setTouchTipListener(new LoadingView.OnTouchTipListener() {
			@Override
			public void onTouchTip() {
				getData(true);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so the header count is subtracted to get the adapter
		// index; with one header, list position 3 becomes item 2.
		int _position = position - mCardListView.getRefreshableView().getHeaderViewsCount();
		IntentUtility.toGoodsDetail(this, mCardAdapter.getItem(_position));
	}
	
	/**
	 * 会员卡列表
	 * @param isRefresh 是否从第一页重新加载
	 */
	private void getData(final boolean isRefresh) {
		// The full-screen loader appears only while the list is empty, so refreshing or loading
		// more over existing cards keeps the list visible.
		if(mCardAdapter == null || mCardAdapter.getCount() == 0) {
			mLoadingView.showLoadingView("数据加载中...");
		}
		Log.v("lp", "getData()");
		HttpClientByLoction<ArrayList<Goods>> client = new HttpClientByLoction<ArrayList<Goods>>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.user.mycard");
		client.addParam("curpage", isRefresh ? "1" : String.valueOf(mPagingUtlity.getRequestPage()));
		client.addParam("pagesize", String.valueOf(mPagingUtlity.getPageSize()));
		
		client.setGenericClass(Goods.class);
		client.setHttpCallBack(new HttpCallBack<ArrayList<Goods>>() {
			@Override
			public void onSuccess(ArrayList<Goods> goodsList, Object... objects) {
				if (isRefresh) {
					// The pager is reset only once a reply arrives, so a failed refresh keeps the
					// old cards on screen.
					mPagingUtlity.init();
				}
				if (goodsList != null && goodsList.size() > 0) {
					mPagingUtlity.addData(goodsList);
					// objects[0] is read as the total page count.
					mPagingUtlity.setTotalPage((Integer) objects[0]);
					mLoadingView.showFinish();
				} else {
					// An empty reply shows the empty message only when nothing is listed yet, so
					// an empty load-more page leaves the list as it is.
					if(mCardAdapter == null || mCardAdapter.getCount() == 0) {
						mLoadingView.showMessageView("您还没有获取过会员卡");
					}
				}
			}
			@Override
			public void onFinish() {
				// Ends the pull-to-refresh animation whether the request succeeded or failed.
				mCardListView.onRefreshComplete();
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// A thrown error shows a generic network message that can be tapped to retry;
				// otherwise the server's failure text is shown.
				if (e != null) {
					mLoadingView.showErrorView("网络不给力，点击重新加载");
				} else {
					mLoadingView.showErrorView(failureInfo);
				}
			}
		});
		client.addNode("goods_list", Goods.class); // 载取会员卡列表
		client.addNode("totalpage", Integer.class);// 总页数
		client.addNode("curpage", Integer.class);// 当前页
		client.addNode("totalnum", Integer.class);
		client.sendPostRequest();
	}
	
	/**
	 * 删除会员卡
	 * @param goods 要删除的会员卡
	 */
	private void delGoodsCard(final Goods goods) {
		// Posts the card's goods_id to app.goods.record; a non-empty message in the reply counts
		// as success, removes the card from the adapter and shows the empty message if it was the
		// last one.
		showWaitingDialog("正在删除会员卡...");
		
		HttpClientByLoction<String> client = new HttpClientByLoction<String>(getApplicationContext());
		client.setLogTag("lp");
		client.setUrlPath("app.goods.record");
		client.addParam("goods_id", String.valueOf(goods.goods_id));
		client.setGenericClass(String.class);
		client.setHttpCallBack(new HttpCallBack<String>() {
			@Override
			public void onSuccess(String result, Object... objects) {
				if(TextUtils.isEmpty(result)) {
					showToast(result);
				} else {
					mCardAdapter.removeItem(goods);
					showToast("删除成功");
					if(mCardAdapter == null || mCardAdapter.getCount() == 0) {
						mLoadingView.showMessageView("您还没有获取过会员卡");
					}
				}
			}
			
			@Override
			public void onFinish() {
				closeWaitingDialog();
			}
			
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				showToast(failureInfo);
			}
		});
		client.addNode("message", String.class);// 删除结果消息
		client.sendPostRequest();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The index is computed once, when the long press happens, and captured for the confirm
		// callback.
		final int _position = position - mCardListView.getRefreshableView().getHeaderViewsCount();
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				delGoodsCard(mCardAdapter.getItem(_position));
			}
		});
		mDialog.show();
		// Returning true consumes the long press so that onItemClick does not also open the card.
		return true;
	}
}
