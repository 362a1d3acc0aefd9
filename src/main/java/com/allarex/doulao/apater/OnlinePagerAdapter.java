/*
 * Shows one page of a grid over a shared user list. The absolute index is page*pageItemCount +
 * position, and getItem, getItemId and getView all use it. Rows reuse a ViewHolder stored in the
 * view's tag. The ImageLoaders is passed in rather than created here.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.OnLineUserBean;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;

/**
 * 在线用户宫格的一页：显示 list 中第 page 页的用户（page*pageItemCount 起，最多 pageItemCount 个），
 * 头像加昵称。
 */
public class OnlinePagerAdapter extends BaseAdapter {

    private Context mContext;
    private List<OnLineUserBean> list;
    private int page;
    private int pageItemCount;
    private ImageLoaders imageLoaders;

    public OnlinePagerAdapter(Context context, List<OnLineUserBean> list, int page, int pageItemCount,
                              ImageLoaders imageLoaders) {
        super();
        this.mContext = context;
        this.list = list;
        this.page = page;
        this.pageItemCount = pageItemCount;
        this.imageLoaders = imageLoaders;
    }

    @Override
    public int getCount() {
        // 例如 14 个用户、每页 12 个：第 0 页 12 个，第 1 页 2 个
        return Math.min(pageItemCount, list.size() - page * pageItemCount);
    }

    @Override
    public Object getItem(int position) {
        // Offsets into the full list; for example, page 1 with 12 per page and position 1 reads
        // index 13.
        return list.get(page * pageItemCount + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute list index, so it differs between pages.
        return page * pageItemCount + position;
    }

    public class ViewHolder {
        CircleImageView head;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A new cell is inflated once and its two views are saved in the holder; reused cells
            // skip this step.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.onlinepager_item, null);
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.online_head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.online_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reads through getItem so that the page offset applies, then sets the avatar and the name
        // on every bind.
        OnLineUserBean bean = (OnLineUserBean) getItem(position);
        imageLoaders.dispalyAvatar(bean.getIconUrl(), viewHolder.head);
        viewHolder.name.setText(bean.getName());
        return convertView;
    }
}
