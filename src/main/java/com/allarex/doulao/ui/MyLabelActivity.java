/*
 * Lets the user pick up to five profile labels from a fixed set and from labels they type in, then
 * saves them to the server. Str holds fifteen preset labels chosen by the Sex extra, addStr holds
 * typed labels, and SelectStr holds the selection drawn from both grids. Each grid's adapter
 * colours a cell with boyOrGril[1] when its text is in SelectStr and with boyOrGril[0] otherwise.
 * The title's confirm button calls updataLabel, which sends the selection and, on status 0,
 * returns it to the caller and closes.
 */
package com.allarex.doulao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLabelActivity extends BaseActivity {
	private int Sex = 0;
	/**
	 * Background pair per cell: index 0 for unselected, 1 for selected; initData swaps in the girl
	 * pair when Sex is not 1.
	 */
	private int[] boyOrGril = { R.mipmap.mylabel_boy, R.mipmap.trade_bg };

	private List<String> addStr = new ArrayList<String>();
	private List<String> Str = new ArrayList<String>();
	/**
	 * Selected labels from both grids, matched by string value, so a text present in both lists
	 * counts once and highlights every matching cell.
	 */
	private ArrayList<String> SelectStr = new ArrayList<String>();
	private GridView add_GridView;
	private GridView select_GridView;
	private Button add;
	private EditText add_et;
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mylabel_activity);
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		// A missing Sex extra defaults to 1, which keeps the boy backgrounds and the male preset
		// list.
		Sex = getIntent().getIntExtra("Sex", 1);
		if (Sex != 1) {
			boyOrGril = new int[] { R.mipmap.mylabel_girl, R.mipmap.mylabel_girl_select };
		}
		addData();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initUi() {
		add_GridView = (GridView) findViewById(R.id.add_GridView);
		select_GridView = (GridView) findViewById(R.id.select_GridView);
		add = (Button) findViewById(R.id.add);
		add_et = (EditText) findViewById(R.id.add_et);
		showTitleIBtnLeft();

		setTitleCenterTxt("我的标签");
		String[] s = { "确定" };
		List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
		OnClickListener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updataLabel();
			}
		});
		addTitleTxtRights(s, R.color.white, OnClickListener);

		// The adapters are field initializers, so they already exist when this runs; the field
		// named BaseAdapter is passed here, not the type.
		select_GridView.setAdapter(BaseAdapter);
		add_GridView.setAdapter(addBaseAdapter);
	}

	@Override
	protected void initListener() {
		select_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!SelectStr.contains(Str.get(position))) {
					// Selection is capped at five: a tap on an unselected label is ignored once
					// five are chosen, while tapping a selected one still removes it.
					if (SelectStr.size() >= 5) {
						return;
					}
					SelectStr.add(Str.get(position));
				} else {
					SelectStr.remove(Str.get(position));
				}
				// Only this grid is redrawn; a matching text in the other grid changes colour when
				// that grid next redraws.
				BaseAdapter.notifyDataSetChanged();
			}
		});
		add_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!SelectStr.contains(addStr.get(position))) {
					if (SelectStr.size() >= 5) {
						return;
					}
					SelectStr.add(addStr.get(position));
				} else {
					SelectStr.remove(addStr.get(position));
				}

				addBaseAdapter.notifyDataSetChanged();

			}
		});

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size is checked before adding, so up to seven labels fit: with six it adds a
				// seventh, with seven it shows the limit message. Empty text is ignored and
				// duplicates are not checked.
				if (addStr.size() > 6) {
					showDiao("无法添加更多");
				} else if (add_et.getText().toString().length() != 0) {
					addStr.add(add_et.getText().toString());
					addBaseAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Fills Str with fifteen labels; several appear in both sets. Called from initData, and a
	 * second call would append another copy.
	 */
	public void addData() {
		if (Sex == 1) {
			Str.add("小鲜肉");
			Str.add("帅哥");
			Str.add("潮男");
			Str.add("大叔");
			Str.add("男神");
			Str.add("学霸");
			Str.add("文青");
			Str.add("吃货");
			Str.add("运动");
			Str.add("小资");
			Str.add("旅游");
			Str.add("极客");
			Str.add("阿宅");
			Str.add("高富帅");
			Str.add("非主流");
		} else {
			Str.add("小萝莉");
			Str.add("靓妹");
			Str.add("御姐");
			Str.add("人妻");
			Str.add("女神");
			Str.add("学霸");
			Str.add("文青");
			Str.add("吃货");
			Str.add("运动");
			Str.add("小资");
			Str.add("旅游");
			Str.add("小清新");
			Str.add("追星族");
			Str.add("白富美");
			Str.add("非主流");
		}

	}

	/**
	 * Shared by both adapters to cache the label view on each recycled cell.
	 */
	public class ViewHolder {
		TextView label;
	}

	BaseAdapter BaseAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return Str.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates once per new cell and reuses the tagged holder on recycled ones; colour and
			// text are set on every call because a recycled cell may have shown another label.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mylabel_listitem, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (SelectStr.contains(Str.get(position))) {
				viewHolder.label.setBackgroundResource(boyOrGril[1]);
			} else {
				viewHolder.label.setBackgroundResource(boyOrGril[0]);
			}
			viewHolder.label.setText(Str.get(position));
			// Keeps the label from taking focus so taps reach the GridView's item click listener.
			viewHolder.label.setFocusable(false);
			return convertView;
		}
	};

	BaseAdapter addBaseAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return addStr.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mylabel_listitem, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (SelectStr.contains(addStr.get(position))) {
				viewHolder.label.setBackgroundResource(boyOrGril[1]);
			} else {
				viewHolder.label.setBackgroundResource(boyOrGril[0]);
			}
			viewHolder.label.setText(addStr.get(position));
			viewHolder.label.setFocusable(false);
			return convertView;
		}
	};

	/**
	 * 修改标签
	 */
	private void updataLabel() {
		// The dialog is dismissed on every reply and error path in the callbacks below.
		showDialog("修改中...");

		NetLink netLink = new NetLink(this, 1, "/AuraMesh_New/Personal/setMyProfile_new") {

			@Override
			public void onResponse(Object response) {
				dismissDialog();
				if (response != null) {
					try {
						// A JSON parse failure is only printed; the dialog is already closed and
						// the screen stays open.
						JSONObject jsonObject = new JSONObject((String) response);
						// Status 0 is treated as success. On this path the selected labels are
						// returned to the caller in "labelList".
						if (jsonObject.getInt("status") == 0) {
							Intent resultIntent = new Intent();
							resultIntent.putStringArrayListExtra("labelList", SelectStr);
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
						} else {
							showDiao(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {// 申请参数。
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", getIntent().getStringExtra("MyAuraId"));
				// Each label is followed by an underscore: ["学霸", "吃货"] gives "学霸_吃货_", and no
				// selection gives an empty string.
				String tags = "";
				for (int i = 0; i < SelectStr.size(); i++) {
					tags += SelectStr.get(i) + "_";
				}
				map.put("tags", tags);
				return map;
			}
		};
		netLink.execute();
	}
}
