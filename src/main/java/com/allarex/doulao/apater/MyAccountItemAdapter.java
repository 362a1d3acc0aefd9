/*
 * BaseAdapter for account history rows, each a string map whose values are bound to three
 * TextViews through a ViewHolder kept in the row's tag.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;

import java.util.List;
import java.util.Map;

/**
 * 我的账户明细：每行一条记录，键为 message（说明）、time（时间）、countent（数量）。
 */
public class MyAccountItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> list;

    public MyAccountItemAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so the row count follows any change the caller makes
        // to it.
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
        TextView message;
        TextView time;
        TextView countent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The view is inflated and searched only for a new row; reused rows take their holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The null root means the item layout's own layout_ attributes are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myaccountitem_listitem, null);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.countent = (TextView) convertView.findViewById(R.id.countent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        // A missing key yields null, which TextView shows as empty text.
        viewHolder.message.setText(map.get("message"));
        viewHolder.time.setText(map.get("time"));
        // All three fields are written on every bind, so a reused row shows nothing left over from
        // its previous record.
        viewHolder.countent.setText(map.get("countent"));
        return convertView;
    }
}
