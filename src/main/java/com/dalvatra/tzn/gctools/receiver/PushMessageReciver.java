/*
 * Turns a list of fetched messages into status-bar notifications, one per message, keyed by the
 * message id. onReceive only stores the Context. The HTTP callbacks receive no Context and rely on
 * that stored one. onSuccess hands each message to showAooNotification, which posts only messages
 * of type 1. onFinish clears isPulling. sendNotifaction is a second path: it posts a custom-layout
 * notification and later reposts it with a downloaded icon.
 */
package com.dalvatra.tzn.gctools.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.activity.ActivityDetailAct;
import com.dalvatra.tzn.gctools.bean.Message;
import com.dalvatra.tzn.gctools.http.HttpCallBack;

import java.util.ArrayList;

public class PushMessageReciver extends BroadcastReceiver  implements HttpCallBack<ArrayList<Message>>{
	NotificationManager notificationManager = null;
	boolean isPulling = false;
	Context mContext = null;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field so that onSuccess and the notification builders can reach system
		// services and the package name later.
		this.mContext = context;
	}

	@Override
	public void onSuccess(ArrayList<Message> messages, Object... objects) {
		// A null or empty list posts nothing.
		if(messages != null && messages.size() > 0){
			for(Message message:messages){
				showAooNotification(mContext, message);
			}
			
		}
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
	}

	@Override
	public void onFinish() {
		isPulling = false;
	}
    
    /**
     * Shows the text at once, then loads icon_url asynchronously and notifies again under the same
     * id, so the icon version replaces the first one. The time offset shifts the shown timestamp;
     * for example, 60000 shows a time one minute ahead of now.
     */
    private void sendNotifaction(final Message message,long time){
		final NotificationManager nm = ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		//实例化通知栏通知
		final Notification n= new Notification(R.drawable.ic_launcher,message.title,System.currentTimeMillis()+time);
		n.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notifaction_remoteview_message);
		n.contentView.setTextViewText(R.id.remote_title, message.title);
		n.contentView.setTextViewText(R.id.remote_content, message.content);
		n.flags = Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(mContext,ActivityDetailAct.class);
		i.putExtra("aac_id", message.id);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Intent extras are not part of PendingIntent matching. So this fixed request code with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its aac_id with the latest
		// message's id.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, i,PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		// A later notify with the same id updates this notification instead of adding another.
		nm.notify(message.id, n);
		
		LibImageLoader.getInstance().loadImage(message.icon_url, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// If loading fails or yields no bitmap, the text-only notification posted above
				// stays as it is.
				if(loadedImage != null){
					n.contentView.setImageViewBitmap(R.id.remote_icon, loadedImage);
					
					// The rebuilt view carries the title, content and icon together before it is
					// reposted under the same id.
					n.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notifaction_remoteview_message);
					n.contentView.setTextViewText(R.id.remote_title, message.title);
					n.contentView.setTextViewText(R.id.remote_content, message.content);
					n.contentView.setImageViewBitmap(R.id.remote_icon, loadedImage);
					n.flags = Notification.FLAG_AUTO_CANCEL;
					Intent i = new Intent(mContext,ActivityDetailAct.class);
					i.putExtra("aac_id", message.id);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, i,PendingIntent.FLAG_UPDATE_CURRENT);
					n.contentIntent = contentIntent;
					nm.notify(message.id, n);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

	}
    
    /**
     * Posts a system-style notification with default lights and sound for one message. Only type 1
     * gets a click target, and every other type returns before anything is shown.
     */
    private void showAooNotification(Context context, Message message) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, message.title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		// Opaque blue LED, with the on-phase set to 5000 ms.
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;
		CharSequence contentTitle = message.title;
		CharSequence contentText = message.content;
		Intent notificationIntent = null;
		// Tapping opens the detail screen for this id and tags the launch as coming from a
		// notification.
		if (message.type == 1) {// 普通的新消息，点击通知跳转到详情页
			notificationIntent = new Intent(context, ActivityDetailAct.class);
			notificationIntent.putExtra("aac_id", message.id);
			notificationIntent.putExtra("from", "notification");
		}
		if (notificationIntent == null) {
			return;
		}

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is shared by every message, so FLAG_UPDATE_CURRENT rewrites the extras of
		// the one matching PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
		notificationManager.notify(message.id, notification);
	}
}
