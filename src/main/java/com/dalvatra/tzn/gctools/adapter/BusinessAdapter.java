/*
 * Binds Business records to store rows showing an image, name, per-capita text, star rating,
 * address, optional distance and two badge icons. getView reuses rows through a ViewHolder kept in
 * each row's tag, and bindData fills that holder from the item at the given position. The static
 * getDisplayImageOptions builds disc- and memory-cached image options with a placeholder icon,
 * which the other adapters here also use.
 */
package com.dalvatra.tzn.gctools.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.dalvatra.tzn.gctools.R;
import com.dalvatra.tzn.gctools.bean.Business;

public class BusinessAdapter extends LibAdapter<Business> {
    LibImageLoader libImageLoader = LibImageLoader.getInstance();
    /**
     * Built once per adapter and reused for every row's image load.
     */
    DisplayImageOptions mImageOptions = getDisplayImageOptions();

    public BusinessAdapter(Context mContext) {
        super(mContext);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views cached in the holder, so later reuse of that
        // row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_buiness, null);
            convertView.setTag(holder);

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.supply_card_1 = (ImageView) convertView.findViewById(R.id.supply_card_1);
            holder.supply_card_2 = (ImageView) convertView.findViewById(R.id.supply_card_2);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.store_score = (RatingBar) convertView.findViewById(R.id.store_score);
            holder.capita = (TextView) convertView.findViewById(R.id.capita);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.address = (TextView) convertView.findViewById(R.id.address);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(position, holder);

        return convertView;
    }

    private void bindData(int position, ViewHolder holder) {
        Business mBusiness = this.getItem(position);
        libImageLoader.displayImage(mBusiness.pic_url, holder.img, mImageOptions);
        holder.store_name.setText(mBusiness.store_name);
        holder.capita.setText(mBusiness.getCapita(mContext));
        // The rating bar runs from 0 to 5 and the score is cast to int, so a fraction is dropped:
        // 4.7 shows as 4.
        holder.store_score.setMax(5);
        holder.store_score.setProgress((int) mBusiness.store_score);
        holder.address.setText(mBusiness.address);

        // INVISIBLE rather than GONE keeps the distance slot's space, so rows without a distance
        // keep the same layout.
        if (TextUtils.isEmpty(mBusiness.distance)) {
            holder.distance.setVisibility(View.INVISIBLE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(mBusiness.distance);
        }
        // Both badges are hidden first so a recycled row drops the previous item's badges. Then
        // supply_card 1 shows the first badge, 2 the second, 3 both, and any other value none.
        holder.supply_card_1.setVisibility(View.GONE);
        holder.supply_card_2.setVisibility(View.GONE);
        switch (mBusiness.supply_card) {
            case 1:
                holder.supply_card_1.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.supply_card_2.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.supply_card_1.setVisibility(View.VISIBLE);
                holder.supply_card_2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uses the same small placeholder icon while loading, on failure and for an empty URL; each
     * call builds a new options object.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small)
                .build();
        return options;
    }

    class ViewHolder {
        ImageView img;
        ImageView supply_card_1;
        ImageView supply_card_2;
        TextView store_name;
        RatingBar store_score;
        TextView capita;
        TextView distance;
        TextView address;

    }
}
