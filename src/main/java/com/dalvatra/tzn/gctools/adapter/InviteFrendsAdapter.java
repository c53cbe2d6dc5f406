/*
 * Lists contacts as Friend rows showing a name, a mobile number, a portrait and an action button
 * whose image depends on the friend's type. The adapter is also the button's click listener: each
 * button is tagged with its Friend, and onClick either opens an SMS composer with a share text or
 * calls addFriend. addFriend posts an app.user.addfriends request while a loading dialog shows.
 * Its callback updates the friend's type and the button on success, shows a toast on failure and
 * closes the dialog when done.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Friend;
import com.dalvatra.tzn.gctools.http.HttpCallBack;
import com.dalvatra.tzn.gctools.http.HttpClent;
import com.dalvatra.tzn.gctools.impl.BaseActivity;

public class InviteFrendsAdapter extends LibAdapter<Friend> implements
		OnClickListener {

	/**
	 * Kept as a BaseActivity so the adapter can start the SMS intent and show toasts and the
	 * loading dialog.
	 */
	BaseActivity activity = null;

	public InviteFrendsAdapter(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		imageLoader = LibImageLoader.getInstance();
	}

	LibImageLoader imageLoader = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_contactslist, null);

			holder = new ViewHolder();
			holder.photoiImageView = (ImageView) convertView
					.findViewById(R.id.photo);
			holder.btnImageView = (ImageView) convertView
					.findViewById(R.id.btnAddFriend);
			holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Friend friend = list.get(position);
		holder.name.setText(friend.friend_name);
		holder.mobile.setText(friend.friend_mobile);

		// An empty or null portrait shows the default photo directly, which also replaces any
		// picture left in a recycled row.
		if (TextUtils.isEmpty(friend.portrait)) {
			holder.photoiImageView.setImageResource(R.drawable.default_person_photo);
		} else {
			imageLoader.displayImage(friend.portrait, holder.photoiImageView);
		}

		// 3: invite by SMS, 2: add as friend
		if (friend.type == Friend.TYPE_NO_REGISER) {
			holder.btnImageView.setVisibility(View.VISIBLE);
			holder.btnImageView.setImageResource(R.drawable.btn_invfriend);
		} else if (friend.type == Friend.TYPE_REGISER_NO_FRIEND) {
			holder.btnImageView.setVisibility(View.VISIBLE);
			holder.btnImageView.setImageResource(R.drawable.btn_addfried);
		} else {
			// INVISIBLE, unlike GONE, keeps the button's space in the row.
			holder.btnImageView.setVisibility(View.INVISIBLE);
		}

		// The tag is set again on each bind, so a recycled button points at the friend it
		// currently shows. onClick and the success callback both read it.
		holder.btnImageView.setTag(friend);
		holder.btnImageView.setOnClickListener(this);

		return convertView;
	}

	class ViewHolder {
		public ImageView btnImageView;
		public TextView mobile;
		public TextView name;
		public ImageView photoiImageView;
	}

	@Override
	public void onClick(View v) {
		Friend friend = (Friend) v.getTag();
		// A button that was never bound has no tag, so its click is ignored.
		if (friend == null) {
			return;
		}

		if (friend.type == Friend.TYPE_NO_REGISER) {
			// The smsto URI addresses the friend's number, and the sms_body extra fills in the
			// message text.
			Uri sendTo = Uri.parse("smsto:" + friend.friend_mobile);
			Intent intent = new Intent(Intent.ACTION_SENDTO, sendTo);
			intent.putExtra("sms_body",
					mContext.getString(R.string.share_sms_text));
			activity.startActivity(intent);
		} else if (friend.type == Friend.TYPE_REGISER_NO_FRIEND) {
			// Friends of any other type do nothing on click.
			addFriend(friend, (ImageView) v);
		}
	}

	private void addFriend(final Friend friend, final ImageView imageView) {
		HttpCallBack<Object> callBack = new HttpCallBack<Object>() {
			@Override
			public void onSuccess(Object data, Object... results) {
				// Marking the added friend as type 1 keeps the button hidden when its row is
				// bound again; the button is hidden now only if it still shows that friend.
				friend.type = Friend.TYPE_REGISER_FRIEND;

				if (imageView.getTag() == friend) {
					imageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				activity.showToast(failureInfo);
			}

			@Override
			public void onFinish() {
				activity.closeLoadingDialog();
			}
		};

		HttpClent<Object> clent = new HttpClent<Object>(mContext, callBack,
				Object.class, "app.user.addfriends");
		clent.setMode(0);
		// AppContext.user must be set at this point. The friend is sent by mobile number under the
		// friends_name key.
		clent.addParam("user_id", AppContext.user.user_id);
		clent.addParam("friends_name", friend.friend_mobile);
		clent.sendPostRequest();

		// The dialog opens right after the request is sent, and the callback's onFinish closes it.
		activity.showLoadingDialog("正在添加好友");
	}
}
