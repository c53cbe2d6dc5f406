/*
 * Settings screen listing the app version, cache size, image-download and message toggles, and
 * entries for feedback, rating, customer-service call and update. onCreate syncs the toggles from
 * their singletons and starts a version check. The check's result sets hasNewVersion and apkUrl,
 * which downLoadApk later reads. The activity is also the version request's callback. onResume
 * recomputes the cache size so the value shown stays current.
 */
package com.dalvatra.tzn.gctools.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.utils.StorageUtils;
import com.leju.library.util.ApkInfoUtils;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;
import com.dalvatra.tzn.gctools.receiver.MessageManager;
import com.dalvatra.tzn.gctools.util.ApkDownLoader;
import com.dalvatra.tzn.gctools.util.FileSizeUtil;
import com.dalvatra.tzn.gctools.util.ImageDownloadSwitch;
import com.dalvatra.tzn.gctools.util.IntentUtility;
import com.dalvatra.tzn.gctools.view.FreeDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoreAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener,HttpCallBack<Integer>{
	@ViewAnno
	public TextView versionView;
	@ViewAnno(onClicK="clearCache")
	public RelativeLayout cachLayout;
	@ViewAnno(onClicK="attentionWeixin")
	public TextView attentionWeixin;
	@ViewAnno(onClicK="gotoMarket")
	public TextView commentLayout;
	@ViewAnno(onClicK="feedBack")
	public TextView feedBackLayout;
	@ViewAnno(onClicK="callService")
	public RelativeLayout telLayout;
	@ViewAnno
	public TextView cachSizeView;
	@ViewAnno(onClicK="downLoadApk")
	public TextView checkVersion = null;
	@ViewAnno
	public TextView newVersionTagView;
	@ViewAnno
	public CheckBox messageControl;
	@ViewAnno
	public CheckBox imageControl;
	
	/**
	 * Stays false until checkVersion's reply reports a newer version. A tap on the update entry
	 * before that reply says the app is up to date.
	 */
	boolean hasNewVersion = false;
	String apkUrl = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_more);
		setTitle("更多");
		btnLeft.setVisibility(View.GONE);
		
		// Initial states are set before the listeners are attached, so this sync does not trigger
		// onCheckedChanged and write the same values back.
		imageControl.setChecked(ImageDownloadSwitch.getInstance(getApplicationContext()).getEnble());
		messageControl.setChecked(MessageManager.getInstance(getApplicationContext()).getEnble());
		
		imageControl.setOnCheckedChangeListener(this);
		messageControl.setOnCheckedChangeListener(this);
		versionView.setText("v " + ApkInfoUtils.getVersion(getApplicationContext()));
		checkVersion();
	}
	
	public void feedBack(){
		startActivity(new Intent(getApplicationContext(),FeedbackAct.class));
	}
	
	/**
	 * Asks the server for its latest version. The parsed version node becomes onSuccess's value,
	 * and the url node is read there as objects[0].
	 */
	public void checkVersion(){
		HttpClent<Integer> clent = new HttpClent<Integer>(getApplicationContext());
		clent.setUrlPath("app.index.ver");
		clent.setGenericClass(Integer.class);
		clent.addNode("version",Integer.class);
		clent.addNode("url",String.class);
		clent.setHttpCallBack(this);
		clent.setLogTag("leju");
		clent.sendPostRequest();
	}
	
	public void gotoMarket(){
		Intent intent = new Intent("android.intent.action.VIEW");   
		intent.setData(Uri.parse("market://details?id=com.example.android"));
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		// Reading the size on every resume keeps it right after clearCache or after cache growth
		// elsewhere.
		cachSizeView.setText(FileSizeUtil.getAutoFileOrFilesSize(StorageUtils.getCacheDirectory(this,true).getAbsolutePath()));
		super.onResume();		
	}

	public void downLoadApk(){
		if(hasNewVersion){
			FreeDialog dialog = new FreeDialog(this);
			dialog.message.setText("有新版本的应用程序，是否更新？");
			dialog.confim.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The download starts only when the dialog's confirm button is tapped, using
					// the URL saved by onSuccess.
					ApkDownLoader downLoader = new ApkDownLoader(getApplicationContext(),apkUrl);
					downLoader.startDownload();
				}
			});
			dialog.show();
		}else{
			showToast("您安装的已经是最新版本啦");
		}
	}
	
	public void clearCache(){
		LibImageLoader imageLoader = LibImageLoader.getInstance();
		imageLoader.clearDiscCache();
		// Sets the label to zero directly instead of re-measuring the directory.
		cachSizeView.setText("0 M");
    }
	
	public void callService(){
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("客服电话");
		mDialog.setMessage("呼叫电话:"+getString(R.string.service_phone));
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				IntentUtility.toCallPhone(MoreAct.this,getString(R.string.service_phone));
			}
		});
		mDialog.show();
	}
	
    /**
     * Converts the cache directory's length from bytes to megabytes, rounded half-up to two
     * places. 1572864 bytes gives 1.5, returned as "1.5". Returns null when there is no cache
     * directory.
     */
    private String getCatchSize(){
    	File reserveCacheDir = StorageUtils.getCacheDirectory(getApplicationContext(),true);
    	String sizeString = null;
    	if (reserveCacheDir != null) {
    		final double filesize = reserveCacheDir.length()/1024.0/1024.0;
    		DecimalFormat df = new DecimalFormat("######.00");
    		BigDecimal sizeDecimal = new BigDecimal(filesize);
        	final double roundedSize = sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  
    		sizeString = String.valueOf(roundedSize);
		}
    	return sizeString;
    }

	/**
	 * Each checkbox writes only its own switch, so a change to one never alters the other.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == imageControl){
			ImageDownloadSwitch.getInstance(getApplicationContext()).setEnble(isChecked);
		}
		
		if(buttonView == messageControl){
			MessageManager.getInstance(getApplicationContext()).setEnable(isChecked);
		}
	}

	@Override
	public void onSuccess(Integer m, Object... objects) {
		// Compares the server's version number with the installed version code. Only a larger
		// number marks an update, shows the tag and keeps the download URL.
		if(m > ApkInfoUtils.getVersionCode(getApplicationContext())){
			newVersionTagView.setVisibility(View.VISIBLE);
			hasNewVersion = true;
			apkUrl = (String) objects[0];
		}
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onFinish() {
	}
}
