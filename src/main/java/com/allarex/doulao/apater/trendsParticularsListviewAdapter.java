/*
 * Adapts a flat Comment list to rows showing an avatar, a name line, a gender icon, a relative
 * time and the comment text. The name line is the only part that differs between plain comments
 * and replies. Rows are recycled through a tagged ViewHolder, so every field is set again on each
 * bind.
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
import com.allarex.doulao.model.Comment;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.util.Date;
import java.util.List;

/**
 * 动态详情的评论列表。列表是平的：Code 0 为评论，Code 1 为紧跟其后的回复，显示为"某某 回复 某某"。
 */
public class trendsParticularsListviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> list;
    private ImageLoaders imageLoaders;

    public trendsParticularsListviewAdapter(Context context, List<Comment> list, ImageLoaders imageLoaders) {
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
        return position;
    }

    /**
     * Stored in the view tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        CircleImageView head;
        TextView name;
        ImageView sex;
        TextView time;
        TextView note;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout root's own layout params are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.trendsparticulars_list_item, null);
            viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.sex);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.note = (TextView) convertView.findViewById(R.id.note);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Comment comment = list.get(position);
        imageLoaders.dispalyAvatar(comment.getFromImg(), viewHolder.head);
        // Any Code other than 1 is shown as a plain comment, not only 0.
        if (comment.getCode() == 1) {
            viewHolder.name.setText(comment.getFromName() + " 回复 " + comment.getrToName());
        } else {
            viewHolder.name.setText(comment.getFromName());
        }
        // Only gender 1 gets the boy icon. Every other value shows the girl icon.
        if (comment.getFromGender() == 1) {
            viewHolder.sex.setImageResource(R.mipmap.boy);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.gril);
        }
        // time 为毫秒
        viewHolder.time.setText(UserUtil.convertTimeToAgoStyle(mContext, new Date(), new Date(comment.getTime())));
        viewHolder.note.setText(comment.getNote());
        return convertView;
    }
}
