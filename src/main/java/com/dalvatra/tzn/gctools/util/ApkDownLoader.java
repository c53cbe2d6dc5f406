/*
 * Downloads an APK from a URL into the external cache directory, shows its progress in one
 * status-bar notification, and opens the system installer only when the archive carries the
 * running app's package name and signing set. The constructor builds the notification with a tap
 * intent back to the main activity. startDownload posts it and hands the URL, path and callback to
 * the HTTP client. The callback redraws the same notification as bytes arrive, then verifies and
 * installs the file or shows the error, and cancels the notification in both cases. All of these
 * share the notification, its manager and notifyId.
 */
package com.dalvatra.tzn.gctools.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.leju.library.http.AjaxCallBack;
import com.leju.library.http.FinalHttp;
import com.leju.library.imageloader.utils.StorageUtils;
import com.leju.library.util.FileUtils;
import com.leju.library.util.Logger;
import com.dalvatra.tzn.gctools.MainAcitvity;
import com.dalvatra.tzn.gctools.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 自动更新程序
 */
public class ApkDownLoader {
	NotificationManager notificationManager = null;
	Notification notification = null;
	String url = null;
	int notifyId = 52;
	Context mContext = null;
	/**
	 * Every callback updates or cancels the notification under notifyId, so it always refers to
	 * the one posted by startDownload.
	 */
	AjaxCallBack<File> downLoadCallBack = new AjaxCallBack<File>(){

		@Override
		public void onStart() {
			super.onStart();
			// A fresh layout replaces the constructor's one, so the bar and text restart at 0 for
			// each download.
			notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.updatelayout);
			notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
			notification.contentView.setTextViewText(R.id.tv,mContext.getString(R.string.app_name)+"  已更新0%");
			notificationManager.notify(notifyId, notification);
		}
		
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			// For example, current 2,500,000 of count 10,000,000 gives 0.25, shown as 25% with the
			// bar at 25 of its max 100.
			float pro=(float)current/count;
			notification.contentView.setTextViewText(R.id.tv, mContext.getString(R.string.app_name)+"  已更新"+(int)(pro*100)+"%");
			notification.contentView.setProgressBar(R.id.pb, 100, (int) (pro*100), false);
			// Notifying again with the same id redraws the existing entry instead of adding a new
			// one.
			notificationManager.notify(notifyId, notification);
		}
		
		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			// A null file skips the install, but the notification is still cancelled below.
			if(t!=null){
				installApk(t);
			}
			notificationManager.cancel(notifyId);
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			Logger.e("更新失败,请检查您的网络环境！");
			super.onFailure(t, strMsg);
			notificationManager.cancel(notifyId);
			Toast.makeText(mContext, "更新失败："+strMsg, Toast.LENGTH_SHORT).show();
		}
	};
	FinalHttp finalHttp;
	public ApkDownLoader(Context context,String url) {
		this.url = url;
		this.mContext = context;
		finalHttp = new FinalHttp();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.app_name)+"开始下载更新", System.currentTimeMillis());
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.updatelayout);
		Intent intent = new Intent(context, MainAcitvity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// notifyId doubles as the request code, and FLAG_UPDATE_CURRENT makes a matching
		// PendingIntent take this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
	}

	public void startDownload(){
		notificationManager.notify(notifyId, notification);
		if(FileUtils.isSDCardExist()){
			// Every download targets the same fixed file name in the cache directory.
			String path = StorageUtils.getCacheDirectory(mContext, true).getAbsolutePath()+"/alright.apk";
			Logger.e("path="+path);
			finalHttp.download(url,path , downLoadCallBack);
		}else{
			Toast.makeText(mContext, "请插入内存卡，才能下载最新的应用程序。", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 安装应用程序
	 */
	private void installApk(File file) {
		if (file.exists()) {
			// A file that fails the package and signature check is deleted, so it cannot be
			// installed later.
			if (!isSignedAsInstalledApp(file)) {
				file.delete();
				Toast.makeText(mContext, "更新失败：安装包校验不通过", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			// A file URI with the APK MIME type lets the system package installer handle the file.
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			// Starting an activity from a context that is not an Activity requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedAsInstalledApp(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The check returns false when the archive cannot be parsed, has no signatures, or names a
		// different package.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates: installed {A} against archive {A}
			// passes, but installed {A,B} against archive {A} fails.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
