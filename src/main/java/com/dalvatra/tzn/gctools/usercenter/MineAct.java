/*
 * Drives the user center screen: it shows the signed-in user's name and counters for goods, cards,
 * favourites, comments and friends, plus rows that open other screens. It registers with
 * LoginStateManager in onCreate and unregisters in onDestroy, so onLogin and onLogout repaint the
 * header and counters whenever the shared login state changes. Every row except scan first goes
 * through checkIsLogIn, which sends the user to LoginAct when AppContext.user is null. The exit
 * button first asks the push server to drop this device's token, then clears the shared user and
 * the stored copy whether that request succeeds or fails.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.util.Logger;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.MineData;
import com.dalvatra.tzn.gctools.bean.User;
import com.dalvatra.tzn.gctools.business.BusinessCommentAct;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.util.LoginStateManager;
import com.dalvatra.tzn.gctools.util.UserDataManager;
import com.zxing.activity.CaptureActivity;

public class MineAct extends BaseActivity implements HttpCallBack<MineData>,LoginStateManager.LonginListener{

	/**
	 * The onClicK value names the method of this class that handles taps on the view, here
	 * gotoMyInfo.
	 */
	@ViewAnno(onClicK="gotoMyInfo")
	public LinearLayout nameLayout;
	@ViewAnno
	public TextView nameView,hasNews,friendsNumView;
	
	@ViewAnno
	public ImageView photo;
	@ViewAnno
	public TextView myFriendsnumView;//我的客户
	
	@ViewAnno(onClicK="gotoMyGoods")
	public RelativeLayout goodsLayout; //我的商品
	@ViewAnno
	public TextView goodsNumView;
	@ViewAnno(onClicK="gotoMemberCard")
	public RelativeLayout memberCardLayout; //会员卡
	@ViewAnno
	public TextView memberCardNumView;
	
	@ViewAnno(onClicK="gotoMyFavourate")
	public RelativeLayout favourateLayout;  //我的收藏
	@ViewAnno
	public TextView favourateNumView;
	@ViewAnno(onClicK="gotoCommenList")
	public RelativeLayout commentLayout; //我的点评
	@ViewAnno
	public TextView commentNumView;
	@ViewAnno(onClicK="gotoBrowseRecord")
	public RelativeLayout browsedRecordLayout; //浏览记录
	@ViewAnno(onClicK="gotoMyFriends")
	public RelativeLayout myFriendsLayout;      //我的客户
	@ViewAnno(onClicK="gotoFriends")
	public RelativeLayout friendsLayout;     //我的朋友
	@ViewAnno(onClicK="gotoScan")
	public RelativeLayout scanLayout;          //扫一扫
	
	@ViewAnno(onClicK="btnexit2")
	public Button btnExit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_mine);
		setTitle("我的");
		
		setButtonIcon(btnRight2, R.drawable.btn_edit); // 编辑
		// Removing this listener again in onDestroy stops the singleton from calling back into a
		// destroyed activity.
		LoginStateManager.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		LoginStateManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * Refreshes only the header from the shared user and hides the edit button; it reads
	 * AppContext.user directly, so it needs a signed-in user.
	 */
	public void getData() {
		setButtonIcon(btnRight2, R.drawable.btn_edit);
		btnRight2.setVisibility(View.GONE);
		nameView.setText(AppContext.user.getUserName());
		LibImageLoader.getInstance();
	}

	@Override
	protected void onResume() {
		btnLeft.setVisibility(View.GONE);
		// Guarded because getData reads the user's name and would fail with no user signed in.
		if (AppContext.user != null) {
			getData();
		}
		super.onResume();
	}

	
	
	/**
	 * Puts the screen in its signed-out state: every counter blank, the friend badge and news
	 * marker hidden, and the exit button hidden; btnexit and onLogout both use it.
	 */
	private void init() {
		goodsNumView.setText("");
		memberCardNumView.setText("");
		favourateNumView.setText("");
		commentNumView.setText("");
		myFriendsnumView.setText("");
		
		friendsNumView.setVisibility(View.GONE);
		hasNews.setVisibility(View.GONE);
		
		btnExit.setVisibility(View.GONE);
	}
	
	/**
	 * Zero is shown as blank text, so an empty counter means none; for example 3 shows "3" and 0
	 * shows nothing, and a null view is skipped.
	 */
	private void setTextView(TextView textView, int num) {
		if(textView!=null){
			if (num == 0)
				textView.setText("");
			else
				textView.setText(String.valueOf(num));
		}
	}

	@Override
	public void onSuccess(MineData data, Object... objects) {
		// A null result leaves the current counters unchanged.
		if (data != null) {
			setTextView(goodsNumView, data.goods_sum);
			setTextView(memberCardNumView, data.cards_sum);
			setTextView(favourateNumView, data.collects_sum);
			setTextView(commentNumView, data.comments_sum);
			// The red friend-activity badge appears only for a positive count; gotoFriends hides
			// it again once the friend circle is opened.
			if (data.friends_dyn_sum > 0) {
				setTextView(friendsNumView, data.friends_dyn_sum);
				friendsNumView.setVisibility(View.VISIBLE);
				friendsNumView.setBackgroundResource(R.drawable.mine_numbg_red);
			} else {
				friendsNumView.setVisibility(View.GONE);
			}
			
			// A zero or negative friend count keeps whatever text the view already has.
			if (data.friends_sum > 0) {
				setTextView(myFriendsnumView, data.friends_sum);
			}
			
			
			setButtonIcon(btnRight2, R.drawable.btn_edit);
			// Any nonzero newrecord shows the news marker.
			if (data.newrecord == 0){
				hasNews.setVisibility(View.GONE);
			}else{
				hasNews.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		showToast(content);
	}

	@Override
	public void onFinish() {
		closeLoadingDialog();
	}

	@Override
	protected void btnLeftClick() {
		onBackPressed();
	}

	@Override
	protected void btnright2Click() {

		if (checkIsLogIn()) {
			Intent intent = new Intent(getApplicationContext(),
					UserInfoAct.class);
			startActivity(intent);
		}
	}
	
	
	public void gotoMyGoods() {
		if(checkIsLogIn()){
			Intent intent = new Intent(getApplicationContext(), AdsViewAct.class);
			// The goods screen gets the user's mobile number under the "mobile" key.
			intent.putExtra("mobile", AppContext.user.mobile);
			startActivity(intent );
		}
	}
	
	
	public void gotoMemberCard() {	
		if(checkIsLogIn()){
			Intent intent = new Intent(getApplicationContext(),MineCardAct.class);
			startActivity(intent );
		}
	}
	
	
	public void gotoMyFavourate() {
		if(checkIsLogIn()){
			IntentUtility.toMyCollectsAct(MineAct.this);
		}
	}
	
	
	/**
	 * Selects what pushCallback does once unregistering ends: 0 runs exit, which opens LoginAct,
	 * and 1 runs btnexit, which stays here and resets the screen; btnexit2 sets it to 1.
	 */
	int pushExitType = 0 ;
	/**
	 * Posts to the push server's removetoken path with the user id prefixed by "u" (user id 42 is
	 * sent as "u42") and this device's push token; the loading dialog it opens is closed by
	 * pushCallback.
	 */
	private void pushUnReg(String userid){
		
		HttpClent<String> httpClent = new HttpClent<String>(getApplicationContext());
		httpClent.addParam("userid", "u"+userid );
		httpClent.addParam("devid", XGPushConfig.getToken(getApplicationContext()));
		httpClent.addParam("appkey", XGPushConfig.getToken(getApplicationContext()));
		httpClent.addParam("ct", "android" );
		httpClent.setLogTag("leju");
		httpClent.addNode("data", String.class );
		httpClent.setHttpCallBack(pushCallback);
		
		httpClent.setUrlServer(AppContext.serverUrl("http://push-server.example/index.php?route=push/xitaitzn/"));
		httpClent.setUrlPath("removetoken");
		httpClent.sendPostRequest();
		showLoadingDialog("正在注销推送服务...");
	}

	/**
	 * Success and failure take the same branch, so the user is signed out locally even when the
	 * push server cannot be reached.
	 */
	private HttpCallBack<String>  pushCallback  = new HttpCallBack<String>() {

		@Override
		public void onSuccess(String result, Object... objects) {
			closeLoadingDialog();
			if( pushExitType == 0 ){
				
				 exit();	
			}
			   else if( pushExitType == 1 ){
			
					btnexit();
				
			   }
		}

		@Override
		public void onFinish() {
			closeLoadingDialog();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			closeLoadingDialog();
			if( pushExitType == 0 ){
				
			       exit();	
			}
			   else if( pushExitType == 1 ){
			
					btnexit();
				
			   }
			}
	} ;
	
	/**
	 * Clears the shared user and its stored copy, notifies listeners, including this screen's
	 * onLogout, and then opens LoginAct.
	 */
	public void exit() {
		
		
		
		AppContext.user = null;
		new UserDataManager(getApplicationContext()).deleteUser();
		LoginStateManager.getInstance().notifyLogOut(); //通知状态改变
		
		Intent i = new Intent(getApplicationContext(), LoginAct.class);
		startActivity(i);
	
		
	}
	
	/**
	 * Reads AppContext.user.user_id, so it relies on a signed-in user; onLogin shows the exit
	 * button and init hides it.
	 */
	public void btnexit2(){
		pushExitType=1;
		pushUnReg( AppContext.user.user_id );
		
	}
	
	/**
	 * Performs the same clearing as exit but stays on this screen and resets it with init rather
	 * than opening LoginAct.
	 */
	public void btnexit() {
		
			AppContext.user = null;
			new UserDataManager(getApplicationContext()).deleteUser();
			LoginStateManager.getInstance().notifyLogOut(); //通知状态改变
			init();
		
	}
	
	
	public void gotoCommenList(){
		Logger.e("gotoCommenList");
		if (checkIsLogIn()) {
			Intent mIntent = new Intent(this, BusinessCommentAct.class);
			mIntent.putExtra("ACTION", 1);
			startActivity(mIntent);
		}
	}
	
	public void gotoBrowseRecord(){
		Logger.e("gotoBrowseRecord");
		if (checkIsLogIn()) {
			Intent intent = new Intent(this, BrowseRecordAct.class);
			startActivity(intent);
		}
	}
	
	public void gotoMyFriends(){
		
		Logger.e("gotoMyFriends");
		if (checkIsLogIn()) {
			Intent intent = new Intent( getApplicationContext()  ,MyCustomerListAct.class);
			startActivity(intent);
		}
		
	}
	
	public void gotoFriends(){
		if (checkIsLogIn()) {
			// Counts friend-circle opens in Umeng analytics under the event id
			// MyFriendsShipLoading.
			MobclickAgent.onEvent(this, "MyFriendsShipLoading");//统计点击我的朋友圈的次数
			Intent intent = new Intent(getApplicationContext(),FriendsCircleAct.class);
			startActivity(intent);
			// The badge stays hidden until onSuccess sees a positive activity count again.
			friendsNumView.setVisibility( View.GONE ) ;
		}
		
	}
	/**
	 * Opens the scanner with no login check, unlike the other rows.
	 */
	public void gotoScan(){
		Logger.e("gotoScan");
		Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
		startActivity(intent);
	}
	 public void gotoMyInfo() {
		 Logger.e("gotoMyInfo");
		 if (checkIsLogIn()) {
			 IntentUtility.toUserDynamic(MineAct.this, AppContext.user.user_id, AppContext.user.real_name);
		}
		 
    }
	/**
	 * When nobody is signed in, it runs exit first, which opens LoginAct, and then returns false
	 * so the caller skips its own navigation.
	 */
	private boolean checkIsLogIn() {
		if (AppContext.user == null) {
			exit();
		}
		return AppContext.user != null;
	}

	@Override
	public void onLogin(User user) {
		getData(); 
		btnExit.setVisibility( View.VISIBLE);
		// An empty real_name shows the placeholder label instead of getUserName.
		String name = (TextUtils.isEmpty(user.real_name))?"真实姓名":user.getUserName();
		nameView.setText(name);
		nameLayout.setClickable(true);
		
		// The right arrow marks the name row as tappable; onLogout adds the same arrow.
		Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_arrow_right_normal);
		nameView.setCompoundDrawablesWithIntrinsicBounds( null, null, rightDrawable, null );
	}

	@Override
	public void onLogout() {
		init();
		nameView.setText("请先登录");
		
		// The row stays clickable while signed out, so a tap reaches gotoMyInfo, whose login check
		// opens LoginAct.
		nameLayout.setClickable(true);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_arrow_right_normal);
		nameView.setCompoundDrawablesWithIntrinsicBounds( null, null, rightDrawable, null );
		photo.setImageResource(R.drawable.mine_photo);
		
		btnLeft.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
		setButtonText(btnLeft, "注册");
		setButtonText(btnRight2, "登录");  
		
	}
	

}
