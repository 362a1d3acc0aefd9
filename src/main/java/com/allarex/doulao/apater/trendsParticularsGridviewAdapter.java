/*
 * Adapts a list of ThumBup likes to grid cells. Each cell shows the liker's avatar through the
 * shared ImageLoaders, their name, and a gender icon. The list and loader are held by reference,
 * so the caller updates the list and then calls notifyDataSetChanged to show the change.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.ThumBup;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;

/**
 * 动态详情的点赞宫格：头像、昵称、性别。点击由页面处理。
 */
public class trendsParticularsGridviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<ThumBup> list;
    private ImageLoaders imageLoaders;

    public trendsParticularsGridviewAdapter(Context context, List<ThumBup> list, ImageLoaders imageLoaders) {
        super();
        this.mContext = context;
        this.list = list;
        this.imageLoaders = imageLoaders;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    /**
     * Stored in the view tag so recycled cells skip the findViewById lookups.
     */
    public class ViewHolder {
        CircleImageView head;
        TextView name;
        ImageView sex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.trendsparticulars_grid_item, null);
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ThumBup thumBup = list.get(position);
        imageLoaders.dispalyAvatar(thumBup.getExUserImg(), viewHolder.head);
        viewHolder.name.setText(thumBup.getExUserName());
        // Only gender 1 gets the boy icon. Every other value, including 0 or an unset field, shows
        // the girl icon.
        if (thumBup.getExGender() == 1) {
            viewHolder.sex.setImageResource(R.mipmap.boy);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.gril);
        }
        return convertView;
    }
}
