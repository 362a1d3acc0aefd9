/*
 * PagerAdapter whose page objects are the views themselves. A page is added to the container when
 * instantiated and removed when destroyed, and isViewFromObject matches by identity.
 */
package com.allarex.doulao.apater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 新手指南（及在线用户）的翻页适配器，页面就是传入的视图。
 */
public class NoviceGuideAdapter extends PagerAdapter {

    private List<View> views;

    public NoviceGuideAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a page must be removed in destroyItem before the
        // pager can add it again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
