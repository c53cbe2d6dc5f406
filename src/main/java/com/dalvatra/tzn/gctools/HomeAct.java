/*
 * Runs a home screen that locates the user, settles on a city, then loads that city's banner
 * activities and goods with one POST request. onCreate builds the views, initialises the map
 * utility and calls getCityByLB, which races a 5-second timeout against the location callback;
 * each outcome leads to getData, the city picker, or a dialog offering to switch cities. The
 * chosen city lives in AppContext.mCurrCity and changes only through changeLocalCity, while the
 * locationed flag decides whether getData uses the location-aware client or the plain one. Both
 * clients report to this activity's onSuccess, onFailure and onFinish, which rebuild the
 * auto-cycling banner pager and the fully expanded goods list.
 */
package com.dalvatra.tzn.gctools;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.dalvatra.tzn.gctools.adapter.GoodsAdapter;
import com.dalvatra.tzn.gctools.bean.Activity;
import com.dalvatra.tzn.gctools.bean.City;
import com.dalvatra.tzn.gctools.bean.Goods;
import com.dalvatra.tzn.gctools.bean.impl.SwitchImage;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpCallBackWithLocation;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.http.HttpClientByLoction;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.AdsViewAct;
import com.dalvatra.tzn.gctools.util.BaiduUtility;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.view.FlowLayout;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.ImagePager;
import com.dalvatra.tzn.gctools.view.SearchBarView;

import java.util.ArrayList;

/**
 * Acts as the HTTP callback for the city data request and as the click listener for the category
 * tiles and the goods-more button.
 */
public class HomeAct extends BaseActivity implements HttpCallBackWithLocation<ArrayList<Activity>>, View.OnClickListener {

    @ViewAnno(id = R.id.searchbar)
    public SearchBarView mSearchBar;
    
    @ViewAnno(id = R.id.city,onClicK="showCitysMenu")
    public TextView mCity;
    
    @ViewAnno(id = R.id.imagepager)
    public ImagePager imagepager;

    @ViewAnno(id = R.id.pointerlayout)
    public LinearLayout pointerlayout;

    @ViewAnno(id = R.id.activity_pager)
    public ViewGroup mActivityPager;

    @ViewAnno(id = R.id.pull_refresh_scrollview)
    public PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Replaced wholesale by updateActivity; banner clicks read title and aac_id from it by pager
     * position, so it must stay in the same order as switchImages.
     */
    private ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Cleared and refilled in place by updateActivity, then handed to the pager through
     * updateImages.
     */
    private ArrayList<SwitchImage> switchImages = new ArrayList<SwitchImage>();

    /**
     * Mirrors the goods adapter's contents so a row click can read the code of the item at the
     * clicked position.
     */
    private ArrayList<Goods> mGoodsList = new ArrayList<Goods>();

    /**
     * Created during field initialisation on the activity's thread, so the banner switch and the
     * location timeout run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Built once by initCitysMenu after the city list first loads; later calls to showCitysMenu
     * only show it again.
     */
    Dialog citysMenu;
    
    /**
     * Advances the banner pager by one page and wraps back to the first page after the last.
     */
    private Runnable mSwitchRun = new Runnable() {
        @Override
        public void run() {
            int count = imagepager.getAdapter().getCount();
            int currIndex = imagepager.getCurrentItem();
            currIndex++;
            // Example: with 3 pages and current item 2, currIndex becomes 3, which is not below 3,
            // so it drops to 0.
            if (count <= currIndex) {
                currIndex -= count;
            }
            // When the page actually changes, onPageSelected reposts this runnable after 3
            // seconds, which keeps the cycle going without a repost here.
            imagepager.setCurrentItem(currIndex);
        }
    };

    /**
     * Location timeout posted by getCityByLB. A fix or a failure removes it.
     */
    private Runnable mLBSCancelRun=new Runnable() {
        
        @Override
        public void run() {
            closeWaitingDialog();
            // Falls back to the city picker only when no location fix arrived before the timeout
            // fired.
            if(!locationed){
                showCitysMenu();
            }
        }
    };
    
    private View mClassFood;
    private View mClassEntertainment;
    private View mClassServices;
    private View mClassMore;
    private String mCurrCityName;
    
    /**
     * Reset at the start of each location attempt and set true only by a successful fix; getData
     * reads it to choose between the two HTTP clients.
     */
    private boolean locationed=false;

    /**
     * Becomes true once the city list has loaded and the menu is built; a failed load leaves it
     * false, so the next showCitysMenu sends the request again.
     */
    private boolean citys_inited=false;
    
    private ListView mGoodsListView;
    private GoodsAdapter mGoodsAdapter;

    public Button mGoodsMore;

    /**
     * Registered once in getCityByLB and unregistered in onDestroy.
     */
    private SDKReceiver mReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        addView(R.layout.act_home);
        // initView runs after addView so the layout's views exist, and getCityByLB comes last
        // because its callbacks write to mCity, open dialogs and start loading.
        initView();
        BaiduUtility.getInstance(this).initBaiDuMap();
        getCityByLB();
    }

    /**
     * Wires search, pull-to-refresh, the category tiles and the banner pager with its indicator
     * dots, then sets up the goods list.
     */
    private void initView() {
        mSearchBar.setOnSearchListener(new SearchBarView.OnSearchListener() {
            
            @Override
            public void onSearch(String text) {
                IntentUtility.toBusinessListAct(HomeAct.this, text);
            }
        });

        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-to-refresh reloads the current city's data; onFinish ends the refresh
                // animation once the request completes.
                getData();
            }
        });

        ViewGroup classLayout=(ViewGroup) findViewById(R.id.class_layout);
        mClassFood=classLayout.findViewById(R.id.class_food);
        mClassEntertainment=classLayout.findViewById(R.id.class_entertainment);
        mClassServices=classLayout.findViewById(R.id.class_services);
        mClassMore=classLayout.findViewById(R.id.class_more);

        mClassFood.setOnClickListener(this);
        mClassEntertainment.setOnClickListener(this);
        mClassServices.setOnClickListener(this);
        mClassMore.setOnClickListener(this);
        mClassMore.setVisibility(View.GONE);
        
        // switchImages is still empty at this point; updateActivity refills it once data arrives.
        imagepager.addImages(switchImages);

        imagepager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 更新指针
                for (int i = 0; i < pointerlayout.getChildCount(); i++) {
                    ImageView mPoint = (ImageView) pointerlayout.getChildAt(i);
                    if (position == i) {
                        mPoint.setImageResource(R.drawable.white_point);
                    } else {
                        mPoint.setImageResource(R.drawable.gray_point);
                    }
                }
                // Removing before posting keeps at most one pending switch, so a manual swipe
                // restarts the 3-second countdown instead of stacking timers.
                mHandler.removeCallbacks(mSwitchRun);
                mHandler.postDelayed(mSwitchRun, 3000);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置指针
        for (int i = 0; i < imagepager.getAdapter().getCount(); i++) {
            ImageView mImageView = new ImageView(this);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                    .getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0) {
                mImageView.setImageResource(R.drawable.white_point);
            } else {
                mImageView.setImageResource(R.drawable.gray_point);
            }
            pointerlayout.addView(mImageView);
        }

        imagepager.setImageListener(new ImagePager.onImageClickListener() {

            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getApplicationContext(), AdsViewAct.class);
                // The banner's title is sent under the "mobile" extra and its aac_id is converted
                // to a string.
                intent.putExtra("mobile", mActivityList.get(position).title);
                intent.putExtra("aac_id", String.valueOf(mActivityList.get(position).aac_id));
                startActivity(intent);
            }
        });

        initGoods();
    }

    private void initGoods() {
        mGoodsListView=(ListView) findViewById(R.id.goods_listview);
        mGoodsMore=(Button) findViewById(R.id.goods_more);
        mGoodsMore.setVisibility(View.GONE);
        mGoodsMore.setOnClickListener(this);

        mGoodsAdapter=new GoodsAdapter(this);
        mGoodsAdapter.addAndUpdate(mGoodsList);
        mGoodsListView.setAdapter(mGoodsAdapter);
        // Sizes the list to its full content height because it sits inside a scroll view;
        // updateGoods calls this again after every update.
        setListViewHeightBasedOnChildren(mGoodsListView);
        mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), AdsViewAct.class);
                // Reads from mGoodsList rather than the adapter, so both must hold the same items
                // in the same order, which updateGoods maintains.
                intent.putExtra("mobile", mGoodsList.get(position).code);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the city list only until one load succeeds; on success it stores the list in
     * AppContext, builds the menu and shows it.
     */
    private void initCitysData() {
        if(citys_inited){
            citysMenu.show();
            return;
        }
        
        HttpClent<ArrayList<City>> client = new HttpClent<ArrayList<City>>(getApplicationContext());
        client.setLogTag("lp");
        client.setGenericClass(Activity.class);
        client.setUrlPath("api/users/citys");
        client.setHttpCallBack(new HttpCallBack<ArrayList<City>>() {

            @Override
            public void onSuccess(ArrayList<City> obj, Object... results) {
                AppContext.mCityList = obj;
                citys_inited=true;
                initCitysMenu();
                citysMenu.show();
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                citys_inited=false;
                showToast(errorMessage);
            }

            @Override
            public void onFinish() {
            }
        });
        // Tells the client to parse the response's "citys" node as City objects.
        client.addNode("citys", City.class);
        client.sendPostRequest();
    }
    
    /**
     * Builds a bottom-anchored, full-width dialog that holds one button per city in
     * AppContext.mCityList, each tagged with its City.
     */
    private void initCitysMenu(){
        citysMenu = new Dialog(HomeAct.this, R.style.freeDialog);
        Window window = citysMenu.getWindow();
        window.setGravity(Gravity.BOTTOM);
        citysMenu.setContentView(R.layout.dialog_menu_cities);
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        citysMenu.setCancelable(true);
        citysMenu.setCanceledOnTouchOutside(true);
        citysMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the menu before any city was ever chosen falls back to the first city
                // in the list, so the screen still gets a city and loads data.
                if(AppContext.mCurrCity==null){
                    City city=AppContext.mCityList.get(0);
                    if (changeLocalCity(city)) {
                            showWaitingDialog("正在加载数据，请稍候...");
                            getData();
                    }
                }
            }
        });

        FlowLayout flowLayout = (FlowLayout) citysMenu.findViewById(R.id.citys);

        Button button;
        for (City city : AppContext.mCityList) {
            button = new Button(this);
            button.setTextAppearance(this, R.style.text_medium_white);
            button.setText(city.name);
            button.setBackgroundResource(R.drawable.selctor_bule_straight);
            button.setTag(city);
            flowLayout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(citysMenu!=null && citysMenu.isShowing()){
                        citysMenu.dismiss();
                    }

                    // Reloads only when the tapped city differs from the current one; tapping the
                    // current city just closes the menu.
                    if(changeLocalCity((City) v.getTag())){
                        showWaitingDialog("正在加载数据，请稍候...");
                        getData();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    
    /**
     * Starts a location request guarded by a 5-second timeout; whichever of timeout, error or fix
     * comes first decides the next step, and both error and fix cancel the timeout.
     */
    private void getCityByLB() {
        if(mReceiver==null){
            // 注册 SDK 广播监听者
            IntentFilter iFilter = new IntentFilter();
            // SDKReceiver compares incoming actions against these exact strings, so the two must
            // stay identical.
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            mReceiver = new SDKReceiver();
            registerReceiver(mReceiver, iFilter);
        }
        // Marks this attempt as unlocated, so both the timeout runnable and getData treat it that
        // way until a fix arrives.
        locationed=false;
        showWaitingDialog("正在定位...");
        mHandler.postDelayed(mLBSCancelRun, 5000);
        
        BaiduUtility.getInstance(this).requestLocation(new BaiduUtility.LocationListener() {
            
            @Override
            public void onReceiveLocation(double Latitude, double Longitude) {
            }
            
            @Override
            public void onError(int code) {
                mHandler.removeCallbacks(mLBSCancelRun);
                closeWaitingDialog();
                showToast("定位失败...");
                locationed=false;
                // After a failed fix, a saved city is kept and loaded through the plain client;
                // with no saved city the user must pick one.
                if (AppContext.mCurrCity == null) {
                    showCitysMenu();
                } else {
                    mCurrCityName = AppContext.mCurrCity.name;
                    mCity.setText(mCurrCityName);
                    getData();
                }
            }
            
            @Override
            public void onReceiveLocation2(double Latitude, double Longitude, String city) {
                mHandler.removeCallbacks(mLBSCancelRun);
                closeWaitingDialog();
                AppContext.Latitude=Latitude;
                AppContext.Longitude=Longitude;

                // Removes every occurrence of that character from the reported name before
                // matching it against the loaded cities with getCityByCode.
                city = city.replace("市", "");
                City currCity = AppContext.getCityByCode(city);
                locationed=true;
                // 如果没有选择过城市，根据定位信息选择城市
                if (AppContext.mCurrCity == null) {
                    if (currCity == null) {
                        showCitysMenu();
                    } else {
                        if (changeLocalCity(currCity)) {
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showWaitingDialog("正在加载数据，请稍候...");
                                    getData();
                                }
                            });
                        }
                    }
                } else {
                    // 如果定位和当前选择城市不符合
                    if (currCity != null && !currCity.name.equals(AppContext.mCurrCity.name)) {
                        changeCityDialog(currCity);
                    } else {
                        mCurrCityName = AppContext.mCurrCity.name;
                        mCity.setText(mCurrCityName);
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                showWaitingDialog("正在加载数据，请稍候...");
                                getData();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Both paths send the same POST to api/users/bycity with the user's mobile (empty when nobody
     * is logged in) and the city name, and both do nothing when no city is set.
     */
    private void getData() {
        if(!locationed){
            getDataWithoutLocation();
            return;
        }
        
        if(AppContext.mCurrCity==null){
            return;
        }
        
        Logger.v("HomeAct -> getData()");
        HttpClientByLoction<ArrayList<Activity>> client = new HttpClientByLoction<ArrayList<Activity>>(getApplicationContext());
        client.setLogTag("lp");
        client.setGenericClass(Activity.class);
        client.setUrlPath("api/users/bycity");
        client.addParam("mobile", AppContext.user == null ? "" : AppContext.user.mobile);
        client.addParam("city", AppContext.mCurrCity.name);
        client.setHttpCallBack(this);
        // onSuccess takes the activities as obj and the goods from results[0], which matches the
        // order these two nodes are added.
        client.addNode("activity_list", Activity.class);
        client.addNode("goods_list", Goods.class);
        client.sendPostRequest();
    }
    
    private void getDataWithoutLocation() {
        if(AppContext.mCurrCity==null){
            return;
        }
        
        Logger.v("HomeAct -> getData()");
        HttpClent<ArrayList<Activity>> client = new HttpClent<ArrayList<Activity>>(getApplicationContext());
        client.setLogTag("lp");
        client.setGenericClass(Activity.class);
        client.setUrlPath("api/users/bycity");
        client.addParam("mobile", AppContext.user == null ? "" : AppContext.user.mobile);
        client.addParam("city", AppContext.mCurrCity.name);
        client.setHttpCallBack(this);
        client.addNode("activity_list", Activity.class);
        client.addNode("goods_list", Goods.class);
        client.sendPostRequest();
    }

    @Override
    public void onSuccess(ArrayList<Activity> obj, Object... results) {
        updateActivity(obj);

        ArrayList<Goods> goods_list=(ArrayList<Goods>) results[0];
        updateGoods(goods_list);
    }

    @Override
    public void onFailure(Throwable error, String errorMessage) {
        showToast(errorMessage);
        // A failed load clears the banners and goods instead of keeping what was shown before.
        updateActivity(null);
        updateGoods(null);
    }

    @Override
    public void onFinish() {
        closeWaitingDialog();
        mPullRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onStateChage(int currentStatue) {
        showToast(currentStatue + "");
    }

    @Override
    public void onClick(View v) {
        // The hidden "more" tile and the goods-more button reach the default branch and do
        // nothing.
        switch (v.getId()) {
            case R.id.class_food:
                IntentUtility.toBusinessListAct(this,11);
                break;

            case R.id.class_entertainment:
                IntentUtility.toBusinessListAct(this,1);
                break;

            case R.id.class_services:
                IntentUtility.toBusinessListAct(this,2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Restarts cycling only when there is more than one banner; onPause removes the pending
        // switch, so cycling stops while the screen is paused.
        if (imagepager.getAdapter().getCount() > 1) {
            mHandler.postDelayed(mSwitchRun, 3000);
        }
        super.onResume();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, both press and release, so the back key cannot close this
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mSwitchRun);
        super.onPause();
    }

    /**
     * Stops cycling, rebuilds the banner list and its dots, hides the banner area when empty, and
     * resumes cycling for two or more banners; for example, one banner is shown but never cycles.
     */
    private void updateActivity(ArrayList<Activity> list) {
        mHandler.removeCallbacks(mSwitchRun);
        // Old dots go first because the loop below adds a fresh set sized to the new page count.
        pointerlayout.removeAllViews();
        mActivityList = list;
        switchImages.clear();
        if (list != null) {
            switchImages.addAll(list);
        }
        imagepager.updateImages(switchImages);
        int count = imagepager.getAdapter().getCount();

        // 设置指针
        for (int i = 0; i < count; i++) {
            ImageView mImageView = new ImageView(this);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
                    .getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0) {
                mImageView.setImageResource(R.drawable.white_point);
            } else {
                mImageView.setImageResource(R.drawable.gray_point);
            }
            pointerlayout.addView(mImageView);
        }

        if(count==0){
            mActivityPager.setVisibility(View.GONE);
        }else{
            // Returning to page 0 matches the first dot, which is the white one.
            imagepager.setCurrentItem(0);
            mActivityPager.setVisibility(View.VISIBLE);
            
        }
        
        if (count > 1) {
            mHandler.postDelayed(mSwitchRun, 3000);
        }
    }
    
    /**
     * Keeps mGoodsList and the adapter in step and re-measures the list height; a null list
     * empties both.
     */
    private void updateGoods(ArrayList<Goods> list){
        mGoodsList.clear();
        if(list!=null){
            mGoodsList.addAll(list);
        }
        mGoodsAdapter.clear();
        if(list!=null){
            mGoodsAdapter.addAndUpdate(list);
        }
        setListViewHeightBasedOnChildren(mGoodsListView);
    }
    
    public static void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();   
        // Without an adapter the list's height is left unchanged.
        if (listAdapter == null) {   
            return;   
        }   
  
        int totalHeight = 0;   
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            // Each row is built fresh without a recycled view and measured unconstrained, so the
            // sum reflects every row's natural height.
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // Dividers sit only between rows, so n rows need n-1 of them; for example, 3 rows of 100px
        // with a 2px divider give 300 + 2*2 = 304. Math.max keeps an empty list's divider total at
        // 0 rather than negative.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));   
      //listView.getDividerHeight()获取子项间分隔符占用的高度   
      //params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);   
    }

    public void showCitysMenu() {
        
        initCitysData();
    }
    
    /**
     * Asks whether to switch to the located city; confirming switches and reloads, while
     * cancelling reloads the saved city or opens the picker if there is none.
     */
    private void changeCityDialog(final City city){
        // Fallback name that appears in the message only when city is null.
        String sysCity = "东莞";
        if (city != null) {
            sysCity = city.name;
        }
        final FreeDialog mDialog = new FreeDialog(HomeAct.this);
        mDialog.setMessage("系统定位您在 " + sysCity + "，是否切换？");
        mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

            @Override
            public void onCallBack() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Reloads without showing a waiting dialog, unlike the other city-change paths.
                if (changeLocalCity(city)) {
                    getData();
                }
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if(AppContext.mCurrCity!=null){
                    mCurrCityName = AppContext.mCurrCity.name;
                    mCity.setText(mCurrCityName);
                    getData();
                }else{
                    showCitysMenu();
                }
            }
        });
        mDialog.show();
    }
    
    /**
     * Saves the city and updates the label only when it is non-null and differs by name from the
     * current one; the result tells callers whether to reload.
     */
    private boolean changeLocalCity(City city){
        boolean changed=false;
        if (city != null && (AppContext.mCurrCity == null || !city.name.equals(AppContext.mCurrCity.name))) {
            AppContext.setLocalCity(this, city);
            changed=true;
            // Reads the name back from AppContext.mCurrCity, relying on setLocalCity having just
            // set it.
            mCurrCityName = AppContext.mCurrCity.name;
            mCity.setText(mCurrCityName);
        }
        return changed;
    }
    
    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // Acts only on the network-error action, showing the waiting dialog with a message and
            // the extra true flag; the permission-check action is received but has no effect.
            if (!s.equals("permission check error") && s.equals("network error")) {
                showWaitingDialog("网络出错",true);
            }
        }
    }
    
    public class GoodsHolder{
        ImageView icon;
    }
}
