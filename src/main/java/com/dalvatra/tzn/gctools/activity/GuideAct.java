/*
 * Shows a swipeable guide of three full-screen images, and when the third image is tapped it saves
 * a preference flag and moves on to Main2Activity. onCreate inflates the three pages into viewList
 * before it attaches pagerAdapter, which serves pages directly from that list. getCount reads
 * viewList, so the list must exist before setAdapter is called.
 */
package com.dalvatra.tzn.gctools.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvatra.tzn.gctools.Main2Activity;
import com.dalvatra.tzn.gctools.R;

import java.util.ArrayList;

public class GuideAct extends Activity {
    private ViewPager viewPager;
    /**
     * Holds the inflated pages; instantiateItem and destroyItem add and remove these same View
     * objects, so each page is inflated once and reused.
     */
    private ArrayList<View> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        initViewList();
        viewPager.setAdapter(pagerAdapter);

    }

    private void initViewList() {
        viewList = new ArrayList<View>(); // 引导图片资源
        // All three pages share one layout; only the image resource differs.
        View view1 = View.inflate(this, R.layout.index_activity1, null);
        ((ImageView) view1.findViewById(R.id.image)).setImageResource(R.drawable.index_1);
        viewList.add(view1);
        View view2 = View.inflate(this, R.layout.index_activity1, null);
        ((ImageView) view2.findViewById(R.id.image)).setImageResource(R.drawable.index_2);
        viewList.add(view2);
        View view3 = View.inflate(this, R.layout.index_activity1, null);
        ((ImageView) view3.findViewById(R.id.image)).setImageResource(R.drawable.index_3);
        viewList.add(view3);
        // Only the last page has a click listener, so swiping alone never leaves the guide.
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("COMKNOWESOFTOAX", MODE_PRIVATE);
                // commit() writes isFirstLogin=true synchronously, so it is saved before
                // Main2Activity starts; finish() then removes the guide from the back stack.
                sp.edit().putBoolean("isFirstLogin", true).commit();
                Intent intent = new Intent(GuideAct.this, Main2Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {
        //判断当前试图是否由某个对象生成
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page View itself, so an identity comparison is enough.
            return view == object;
        }

        public int getCount() {
            return viewList.size();
        }

        //删除指定位置的View
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        //返回指定位置的View
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 puts the page first in the container's child order; the same view is
            // returned as the key that isViewFromObject compares.
            container.addView(viewList.get(position), 0);
            return viewList.get(position);
        }
    };

    float start;

}
