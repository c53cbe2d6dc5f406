/*
 * Shows one store's image slideshow with a call button. onCreate reads the mobile and aac_id
 * extras, builds the pager and its dot row, then posts a request; onSuccess sets the title and
 * store name and hands the images to updateActivity, which rebuilds the pages and dots. mSwitchRun
 * on mHandler moves the slideshow forward every 3 seconds and is rescheduled by onPageSelected.
 * Tapping an image toggles isPause, which stops that movement and, through setUI, hides the title
 * and call bars and goes full screen. onDestroy drops any pending tick.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Activity;
import com.dalvatra.tzn.gctools.bean.Ads;
import com.dalvatra.tzn.gctools.bean.impl.SwitchImage;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.view.FreeDialog;
import com.dalvatra.tzn.gctools.view.ImagePager;

import java.util.ArrayList;

public class AdsViewAct extends BaseActivity implements HttpCallBack<Ads>{
    @ViewAnno
    public LinearLayout call_layout;
    @ViewAnno(onClicK="callStorePhone")
    public Button store_call;
    @ViewAnno(id=R.id.imagepager)
    public ImagePager imagepager;
    @ViewAnno
    public TextView store_call_name;
    @ViewAnno(id = R.id.pointerlayout)
    public LinearLayout pointerlayout;
    /**
     * Flipped by each image tap; while true, a pending mSwitchRun does nothing and the screen
     * stays full screen.
     */
    boolean isPause = false;
    /**
     * Created with the activity on the main thread, so every posted mSwitchRun runs on the UI
     * thread and can touch the pager.
     */
    private Handler mHandler = new Handler();
    private Ads ads;
    /**
     * mobile is the number dialled by callStorePhone; aac_id, when kept, is sent instead of it as
     * the request's "mobile" parameter.
     */
    private String mobile,aac_id;
    private Runnable mSwitchRun = new Runnable() {

        // Moves one page forward and wraps to the start, e.g. count 3 and current 2 gives 3, then
        // 0. It never reposts itself: the next tick is queued by onPageSelected once the page
        // actually changes, or by the tap that ends a pause.
        @Override
        public void run() {
            if (!isPause) {
                int count = imagepager.getAdapter().getCount();
                int currIndex = imagepager.getCurrentItem();
                currIndex++;
                if (count <= currIndex) {
                    currIndex -= count;
                }
                imagepager.setCurrentItem(currIndex);
            }
        }

    };
    @ViewAnno(id = R.id.activity_pager)
    public ViewGroup mActivityPager;
    private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * This one list instance is given to imagepager in initView and is cleared and refilled by
     * updateActivity. Because Activity items are added to it, Activity must be a SwitchImage.
     */
    private ArrayList<SwitchImage> switchImages = new ArrayList<SwitchImage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_adsview);
        setTitle("");
        mobile = getIntent().getStringExtra("mobile");
        aac_id = getIntent().getStringExtra("aac_id");
        // An aac_id shorter than 4 characters is dropped, so the request falls back to mobile:
        // "123" becomes null, while "1234" is kept.
        if(aac_id!=null&&aac_id.length()<4){
            aac_id = null;
        }
        initView();
        setButtonIcon(btnRight2,R.drawable.icon_null); 
        // Runs after initView, so the page listener and dot row exist before the response arrives.
        getData();
    }
    /**
     * 拨打商家电话
     */
    public void callStorePhone(){
       final FreeDialog mDialog = new FreeDialog(this);
       // The title falls back to "" when no response has arrived yet. The call itself only starts
       // when the dialog is confirmed.
       mDialog.setTitle(ads == null ? "" : ads.name);
       mDialog.setMessage("呼叫电话:"+mobile);
       mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
        @Override
        public void onCallBack() {
            IntentUtility.toCallPhone(AdsViewAct.this, mobile);
        }
    });
       mDialog.show();
        
    }
    /**
     * Starts true, so the first right-button tap hides the slideshow and the next one shows it
     * again.
     */
    boolean isInfo =true;
    @Override
    protected void btnright2Click() {
        if(isInfo){
            imagepager.setVisibility(View.GONE);
        }else{
             imagepager.setVisibility(View.VISIBLE);
        }
        isInfo = !isInfo;
    }
    private void initView() {

        // switchImages is still empty at this point; the dots built below are replaced by
        // updateActivity once data arrives.
        imagepager.addImages(switchImages);

        // new ViewPagerListener
        imagepager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 页签的切换。
                ImageView mPoint;
                // Only the dot whose index equals the selected page turns white; this relies on
                // the dot count matching the page count.
                for (int i = 0; i < pointerlayout.getChildCount(); i++) {
                    mPoint = (ImageView) pointerlayout.getChildAt(i);
                    if (position == i) {
                        mPoint.setImageResource(R.drawable.white_point);
                    } else {
                        mPoint.setImageResource(R.drawable.gray_point);
                    }
                }

                // Removing before posting keeps at most one tick queued, so every page change,
                // automatic or swiped, restarts the 3-second wait.
                mHandler.removeCallbacks(mSwitchRun);
                mHandler.postDelayed(mSwitchRun, 3 * 1000);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ImageView mImageView;
        for (int i = 0; i < imagepager.getAdapter().getCount(); i++) {
            mImageView = new ImageView(this);
            // Converts 3 dp to pixels for the current screen, e.g. 6 px at density 2.0.
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0) {
                // 初始点
                mImageView.setImageResource(R.drawable.white_point);
            } else {
                mImageView.setImageResource(R.drawable.gray_point);
            }
            pointerlayout.addView(mImageView);
        }

        imagepager.setImageListener(new ImagePager.onImageClickListener() {

            @Override
            public void onClick(int position) {
                // Pausing leaves the queued tick in place, but run() skips it. Resuming queues a
                // fresh tick so the slideshow starts again.
                isPause=!isPause;
                setUI();
                if (!isPause) {
                    mHandler.removeCallbacks(mSwitchRun);
                    mHandler.postDelayed(mSwitchRun, 3 * 1000);
                }
            }
        });

    }
    /**
     * true adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS to the window; false clears both.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * 判断状态栏,顶部tab是否要隐藏
     */
    private void setUI() {
        if (isPause) {
            hideTitleBar();
            call_layout.setVisibility(View.GONE);
            full(true);
        } else {
            showTitleBar();
            call_layout.setVisibility(View.VISIBLE);
            full(false);
        }
    }
    private void updateActivity(ArrayList<Activity> list) {
        // The old tick and old dots are cleared first, so a timer from the previous list cannot
        // move the new one.
        mHandler.removeCallbacks(mSwitchRun);
        pointerlayout.removeAllViews();
        mActivityList = list;
        switchImages.clear();
        // A null list leaves switchImages empty, so count is 0 below and the slideshow area is
        // hidden.
        if (list != null) {
            switchImages.addAll(list);
        }
        imagepager.updateImages(switchImages);

        ImageView mImageView;
        int count = imagepager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            mImageView = new ImageView(this);
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            mImageView.setPadding(padding, padding, padding, padding);
            if (i == 0) {
                // 初始点
                mImageView.setImageResource(R.drawable.white_point);
            } else {
                mImageView.setImageResource(R.drawable.gray_point);
            }
            pointerlayout.addView(mImageView);
        }
        if (count==0) {
            mActivityPager.setVisibility(View.GONE);
        } else {
            imagepager.setCurrentItem(0);
            mActivityPager.setVisibility(View.VISIBLE);
        }
        // Auto-advance starts only with two or more pages; a single image never queues a tick.
        if (count > 1) {
            mHandler.postDelayed(mSwitchRun, 3 * 1000);
        }
    }
    public void getData() {
        HttpClent<Ads> clent = new HttpClent<Ads>(getApplicationContext());
        clent.setUrlPath("api/users/ads");
        clent.addParam("mobile",aac_id!=null?aac_id:mobile);
        clent.addNode("data", Ads.class);
        clent.setHttpCallBack(this);
        clent.sendPostRequest();
        // The loading dialog is closed in onFinish.
        showLoadingDialog("努力加载数据，请稍候...");
    }

    @Override
    public void onSuccess(Ads result, Object... args) {
       ads = result;
       setTitle(ads.name);
       store_call_name.setText(ads.name);
        updateActivity(ads.getImages()); 
    }

    @Override
    public void onFailure(Throwable e, String failureInfo) {
        showToast(failureInfo);
    }

    @Override
    public void onFinish() {
        closeLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Removing the tick stops mSwitchRun from touching the pager after the activity is gone.
        mHandler.removeCallbacks(mSwitchRun);
        super.onDestroy();
    }
}
