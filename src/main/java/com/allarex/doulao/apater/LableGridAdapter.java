/*
 * Feeds a grid with one label per tag of the Personal set through setPersonal, and draws each
 * label on a background chosen by that person's gender.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.Personal;

public class LableGridAdapter extends BaseAdapter {
	private Context ctx = null;
	private Personal personal;

	public LableGridAdapter(Context c) {
		ctx = c;

	}

	@Override
	public int getCount() {
		// With no Personal set the grid sees zero items, so getView, which reads personal
		// directly, is not asked for a row.
		return (personal == null) ? 0 : personal.getTags().size();
	}

	@Override
	public Object getItem(int position) {
		return (personal == null) ? null : personal.getTags().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.labelgridview_item, null);
		TextView textView = (TextView) view.findViewById(R.id.tv);
		// Gender value 1 picks trade_bg; any other value picks trade_bgg.
		textView.setBackgroundResource(
				personal.getGender() == 1 ? R.mipmap.trade_bg : R.mipmap.trade_bgg);
		textView.setText(personal.getTags().get(position));
		return view;
	}

	public void setPersonal(Personal personal) {
		this.personal = personal;
	}

	public Personal getPersonal() {
		return personal;
	}
}
