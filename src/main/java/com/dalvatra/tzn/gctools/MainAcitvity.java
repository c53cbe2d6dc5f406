/*
 * Hosts several screens as child activities run by a LocalActivityManager and shows their decor
 * views one at a time in a ViewFlipper, switching when the bottom RadioGroup selection changes or
 * when startActivity is called. Lifecycle callbacks are forwarded to the manager so embedded
 * screens are created, resumed, paused and destroyed along with the host. A static reference gives
 * other code access to the live host. Home and more views are cached after first creation, while
 * goods from startActivity and mine from the radio handler are rebuilt on each request.
 */
package com.dalvatra.tzn.gctools;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;

import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.usercenter.MineAct;
import com.dalvatra.tzn.gctools.usercenter.MoreAct;
import com.dalvatra.tzn.gctools.util.BaiduUtility;

/**
 * 主页面，通过底部菜单切换内嵌的子页面
 * 
 */
public class MainAcitvity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    /** 存放子页面视图的布局 */
    @ViewAnno
    public ViewFlipper viewFlipper;
    @ViewAnno
    public RadioGroup menuGroup;

    View homeView;
    View busenessView;
    View goodsView;
    View mineView;
    View moreView;

    LocalActivityManager mLocalActivityManager = null;

    static MainAcitvity acitvity = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        // The true argument puts the manager in single mode, so at most one embedded activity is
        // kept resumed.
        mLocalActivityManager = new LocalActivityManager(this, true);
        // Lets the manager restore embedded activity state from the saved bundle before any child
        // is started.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        addView(R.layout.act_main);
        hideTitleBar();
        menuGroup.setOnCheckedChangeListener(this);
        acitvity = this;
        // Shows home directly, without going through the radio listener.
        startActivity(HomeAct.class, null);

    }

    /**
     * Returns the most recently created instance, or null before any onCreate and after its
     * onDestroy.
     */
    public static MainAcitvity getInstance() {
        return acitvity;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        Logger.d("onResume");
        super.onResume();
        mLocalActivityManager.dispatchResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(true);
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        BaiduUtility.getInstance(this.getApplicationContext()).Stop();
        // Passing isFinishing tells the manager whether the embedded activities are being finished
        // along with the host.
        mLocalActivityManager.dispatchDestroy(isFinishing());
        // Clears the reference only if it still points here, so a newer instance created before
        // this one's destroy keeps its reference.
        if (acitvity == this)
            acitvity = null;
        super.onDestroy();
    }

    private View creatView(Intent intent, Class<? extends BaseActivity> mClass) {
        if (intent == null)
            intent = new Intent(this, mClass);
        // The class name is the embedded activity's id, and the returned window's decor view is
        // what gets placed in the flipper.
        Window window = mLocalActivityManager.startActivity(mClass.getName(),
                intent);
        return window.getDecorView();
    }

    public void startActivity(Class<? extends BaseActivity> mClass, Intent intent) {
        if (mClass == HomeAct.class) {
            if (homeView == null)
                homeView = creatView(intent, mClass);
            setCurrentView(homeView);
        } else if (mClass == GoodsAct.class) {

            goodsView = creatView(intent, mClass);
            ((RadioButton) menuGroup.getChildAt(2)).setChecked(true);
            setCurrentView(goodsView);

        } else if (mClass == MineAct.class) {
            if (mineView == null) {
                mineView = creatView(intent, mClass);
            }
            setCurrentView(mineView);
        } else if (mClass == MoreAct.class) {
            if (moreView == null) {
                moreView = creatView(intent, mClass);
            }
            setCurrentView(moreView);
        }

    }

    /**
     * Keeps the flipper at one child: the new view is added and shown, then the previous one at
     * index 0 is removed. A view that is already shown stays as it is.
     */
    private void setCurrentView(View view) {
        if (view.getParent() == viewFlipper)
            return;
        viewFlipper.addView(view);
        // Example: the flipper holds A, then B is added, so the count is 2, index 1 (B) is shown
        // and A at index 0 is removed.
        viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
        if (viewFlipper.getChildCount() > 1) {
            viewFlipper.removeViewAt(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.radio_mainmenu:
            if (homeView == null)
                homeView = creatView(null, HomeAct.class);
            setCurrentView(homeView);
            break;

        case R.id.radio_near:
            // 附近（商家列表）暂无页面，busenessView 为空
            if (busenessView != null)
                setCurrentView(busenessView);
            break;
        case R.id.radio_youhui:
            if (goodsView == null)
                goodsView = creatView(null, GoodsAct.class);
            setCurrentView(goodsView);
            break;
        case R.id.radio_mine:
            // The mine view is rebuilt on every selection of this tab, unlike the other tabs.
            mineView = creatView(null, MineAct.class);
            setCurrentView(mineView);
            break;
        case R.id.radio_more:
            if (moreView == null)
                moreView = creatView(null, MoreAct.class);
            setCurrentView(moreView);
            break;
        default:
            break;
        }
    }
}
