/*
 * Turns BusinessDetail_Comment entries into list rows in one of two layouts, chosen by the
 * constructor's action: 0 for a plain comment list, 1 for a list with a delete control per row.
 * getView inflates a row, caches its views in a ViewHolder, and passes them with the row's comment
 * and mListener to the static bindData. bindData is public and static, so it needs no adapter
 * instance. In mode 1 the delete control reports the comment's aa_id to the DeleteListener given
 * to setDelListener.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.BusinessDetail_Comment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessCommentAdapter extends LibAdapter<BusinessDetail_Comment> {
    LibImageLoader libImageLoader = LibImageLoader.getInstance();
    DisplayImageOptions mImageOptions = BusinessAdapter.getDisplayImageOptions();
    /**
     * Set once in the constructor; it picks both the row layout and the binding branch, and only 0
     * and 1 are handled.
     */
    private int action;
    /**
     * May stay null; the delete click checks for null before calling it.
     */
    public DeleteListener mListener;


    public BusinessCommentAdapter(Context mContext, int action) {
        super(mContext);
        this.action = action;
    }

    public void setDelListener(DeleteListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // action never changes, so every recycled convertView has the same layout and its
            // cached holder matches it.
            switch (action) {
                case 0:
                    convertView = View.inflate(mContext, R.layout.item_buinessdetail_comment, null);
                    break;
                case 1:
                    convertView = View.inflate(mContext, R.layout.item_buinessdetail_my_comment, null);
                    break;
            }
            convertView.setTag(holder);

            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.score_text = (TextView) convertView.findViewById(R.id.score_text);
            holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.score);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.comment_del = (TextView) convertView.findViewById(R.id.comment_del);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(position, holder);

        return convertView;
    }

    private void bindData(int position, ViewHolder holder) {
        bindData(mContext, this.getItem(position), action, holder.mRatingBar, holder.username, holder.score_text,
                holder.comment, holder.addtime, holder.store_name, holder.comment_del, mListener);
    }

    public static void bindData(Context mContext, final BusinessDetail_Comment mComment, int action, RatingBar mRatingBar, TextView username, TextView score_text, TextView comment, TextView addtime, TextView store_name, TextView comment_del, final DeleteListener mListner) {
        // The score is shown with a suffix appended, for example 4 followed by the suffix
        // character.
        score_text.setText(mComment.score + "分");
        comment.setText(mComment.comment);
        switch (action) {
            case 0:
                comment_del.setVisibility(View.GONE);
                try {
                    // add_time holds seconds, so it is multiplied by 1000 for Date; "1500000000"
                    // becomes 1500000000000 ms and is printed as year-month-day in the device's
                    // default time zone. If parsing fails, for example on an empty or non-numeric
                    // string, the raw text is shown instead.
                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                    addtime.setText(mFormat.format(new Date(Long.parseLong(mComment.add_time) * 1000l)));
                } catch (Exception e) {
                    addtime.setText(mComment.add_time);
                }
                // Mode 0 reads the name through getUser_name(), while mode 1 reads the user_name
                // field directly.
                username.setText(mComment.getUser_name());
                break;
            case 1:
                comment_del.setVisibility(View.VISIBLE);
                // The listener is captured when the row is bound, so a later setDelListener call
                // only affects rows bound after it.
                comment_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListner != null) {
                            mListner.onDel(mComment.aa_id);
                        }
                    }
                });
                username.setText(mComment.user_name);
                store_name.setText(mComment.store_name);
                try {
                    // Mode 1 shows month, day and time without the year, with the same
                    // seconds-to-milliseconds conversion and raw-text fallback.
                    SimpleDateFormat mFormat = new SimpleDateFormat("MM dd HH:mm");
                    addtime.setText(mFormat.format(new Date(Long.parseLong(mComment.add_time) * 1000l)));
                } catch (Exception e) {
                    addtime.setText(mComment.add_time);
                }
                break;
        }
        // Set after the switch, so rows in both modes show the score as stars.
        mRatingBar.setRating(mComment.score);
    }

    class ViewHolder {
        ImageView img;
        TextView store_name;
        TextView username;
        TextView score_text;
        RatingBar mRatingBar;
        TextView comment;
        TextView addtime;
        TextView comment_del;
    }

    /**
     * Receives the aa_id of the comment whose delete control was tapped.
     */
    public interface DeleteListener {
        public void onDel(String aaId);
    }
}
