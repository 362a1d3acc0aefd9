/*
 * BaseAdapter over a caller-owned list of string maps, one map per user. Each row is inflated once
 * and then reused through a ViewHolder stored in its tag.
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
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 添加捞友搜索结果：每行一个用户，键为 id、screenName、gender、small。
 */
public class AddLaoYouAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> list;
    /**
     * One loader is created per adapter from the given context and used for every row's avatar.
     */
    private ImageLoaders imageLoaders;

    public AddLaoYouAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.mContext = context;
        this.list = list;
        this.imageLoaders = new ImageLoaders(context);
    }

    @Override
    public int getCount() {
        // Counts the caller's list object itself, so any changes the caller makes to it show up on
        // the next layout pass.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        CircleImageView head;
        TextView name;
        ImageView sex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and looked up; a recycled row takes its holder from the tag,
        // so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, layout attributes on the item layout's top view are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.addlaoyou_listitem, null);
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        // The avatar and the name are set on every bind, so a recycled row never keeps the
        // previous user's data.
        imageLoaders.dispalyAvatar(map.get("small"), viewHolder.head);
        viewHolder.name.setText(map.get("screenName"));
        // 性别 "1" 为男，其余为女
        if ("1".equals(map.get("gender"))) {
            // Both branches set an image, so a reused row cannot keep the icon of the user it
            // showed before.
            viewHolder.sex.setImageResource(R.mipmap.boy);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.gril);
        }
        return convertView;
    }
}
