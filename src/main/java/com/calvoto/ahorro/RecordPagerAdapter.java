/*
 * Pages the views held in AddRecords.pageViews, adding a view to the container when its page is
 * created and removing it when destroyed.
 */
package com.calvoto.ahorro;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class RecordPagerAdapter extends PagerAdapter {
    final AddRecords records;

    RecordPagerAdapter(AddRecords addRecords) {
        super();
        records = addRecords;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // view to its page.
        return view == obj;
    }

    @Override
    public int getCount() {
        return records.pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView((View) records.pageViews.get(position), 0);
        return records.pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) records.pageViews.get(position));
    }
}
