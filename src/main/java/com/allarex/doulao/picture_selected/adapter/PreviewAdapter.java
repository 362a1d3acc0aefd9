/*
 * Creates each page view only when the pager requests it and removes it when the pager discards
 * it, so only pages near the current one exist at a time.
 */
package com.allarex.doulao.picture_selected.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.allarex.doulao.ui.ImageLoaders;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览的翻页适配器：每页一个可缩放的 PhotoView，显示一张本地图片（"file://" 地址）。
 */
public class PreviewAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> list;
    private ImageLoaders imageLoaders;

    public PreviewAdapter(Activity activity, ArrayList<String> list) {
        this.activity = activity;
        this.list = list;
        // Uses the instance from ImageLoaders.getInstance, unlike the selector screen, which
        // constructs its own.
        imageLoaders = ImageLoaders.getInstance(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        // List entries go to the loader unchanged, so callers must already supply full addresses.
        imageLoaders.dispaly(list.get(position), photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The page view itself is returned as the key object, which is exactly what
        // isViewFromObject compares against.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
