/*
 * BaseAdapter that reads the given JSONArray of phone numbers directly, with no copy, and fills
 * one TextView per row.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 登录页记住的手机号列表，第 i 行显示数组的第 i 个号码；点击由登录页处理。
 */
public class LoginPhoneAdapter extends BaseAdapter {

    private Context context;
    private JSONArray phoneArray;

    public LoginPhoneAdapter(Context context, JSONArray phoneArray) {
        super();
        this.context = context;
        this.phoneArray = phoneArray;
    }

    @Override
    public int getCount() {
        return phoneArray.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null rather than throwing when the index has no value.
        return phoneArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // There is no holder here, so the TextView is looked up again on every bind.
            view = View.inflate(context, R.layout.loginphone_listitem, null);
        }
        TextView phone = (TextView) view.findViewById(R.id.phone);
        try {
            // A position with no value raises JSONException, which is only logged.
            phone.setText(phoneArray.getString(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
