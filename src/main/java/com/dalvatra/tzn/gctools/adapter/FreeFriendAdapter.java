/*
 * Turns FreeFriend entries into a list that mixes header rows with person rows, depending on
 * whether an entry's type equals FreeFriend.TYPE_GUIDE. getItemViewType maps each entry to one of
 * two view types. getView inflates the matching layout, caches its views in a ViewHolder, and
 * fills the name for both kinds of row, adding the portrait only for person rows.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.FreeFriend;

public class FreeFriendAdapter extends LibAdapter<FreeFriend> {
    LibImageLoader imageLoader = LibImageLoader.getInstance();
    /**
     * These view type ids must stay below getViewTypeCount(), which returns 3; id 0 is never
     * returned.
     */
    private final static int TYPE_ITEM = 0x01;
    private final static int TYPE_CATALOG = 0x02;

    public FreeFriendAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        FreeFriend friend = this.getItem(position);
        // Entries of type TYPE_GUIDE become header rows, and every other type becomes a person
        // row.
        return friend.type == FreeFriend.TYPE_GUIDE ? TYPE_CATALOG : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The list recycles views only within the same view type, so a non-null convertView
            // already has the layout and holder for this type.
            if (type == TYPE_CATALOG) {
                convertView = View.inflate(mContext, R.layout.item_friendlist_ml, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
            } else {
                convertView = View.inflate(mContext, R.layout.item_friendlist, null);
                holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FreeFriend friend = this.getItem(position);
        if (type == TYPE_CATALOG) {
            holder.nameView.setText(friend.real_name);
        } else {
            // Person rows show only the real name, with no mobile line.
            holder.nameView.setText(friend.real_name);
            // Header holders have no photoView, so only person rows load the portrait.
            imageLoader.displayImage(friend.portrait, holder.photoView, BusinessAdapter.getDisplayImageOptions());
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView photoView;
        public TextView nameView;
    }
}
