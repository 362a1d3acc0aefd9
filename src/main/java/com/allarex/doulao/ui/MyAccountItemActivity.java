/*
 * Shows one account detail screen in one of three modes, chosen by the "Code" intent extra. In
 * modes 0 and 2 (experience and traffic stones, by their titles), getResDate loads pages selected
 * by numPag and appends rows to the shared List that the adapter reads. In mode 1, cash() and
 * cashtotal() load the records and the total, with cashFlag choosing between cash and the piggy
 * bank; the cash and atm buttons switch that flag. A receiver registered in initData and
 * unregistered in onDestroy reloads the current mode when the "ConversionFlowActivity" action is
 * broadcast.
 */
package com.allarex.doulao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.allarex.doulao.R;
import com.allarex.doulao.X.XListView;
import com.allarex.doulao.apater.MyAccountItemAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.VolleyRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户-详情
 */
public class MyAccountItemActivity extends BaseActivity implements XListView.IXListViewListener {


	private XListView ListView;
	/**
	 * Rows shown by the adapter, each a map with keys "message", "time" and "countent"; every
	 * loader writes into this one list.
	 */
	private java.util.List<Map<String, String>> List;
	private MyAccountItemAdapter MyAccountItemAdapter;
	private RequestQueue queue;
	/**
	 * Page number sent by getResDate; starts at 1, is raised by onLoadMore and is reset to 1 by
	 * the broadcast receiver.
	 */
	private int numPag = 1;
	/**
	 * Mode read from the intent; 0 when the extra is absent, which selects the experience view.
	 */
	private int Code;
	/**
	 * Only set in modes 0 and 2, the only modes that call getResDate.
	 */
	private String url;

	private VolleyRequest request;
	private ReceiveBroadCast receiveBroadCast;

	private ImageView bg;
	private TextView title, value, conversion;
	private LinearLayout cash, atm;
	private View line;

	// 1: 现金, 2: 存钱罐
	private int cashFlag = 1;
	/**
	 * Relative paths for the two mode-1 requests: the record list and the current total.
	 */
	private String cashUrl = "/X20151118/cash/detail";
	private String cashtotalUrl = "/X20151118/cash";
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views are in place for the id lookups in
		// initUi.
		setContentView(R.layout.myaccountitem_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		queue = Volley.newRequestQueue(this);
		Code = getIntent().getIntExtra("Code", 0);
		List = new ArrayList<Map<String, String>>();
		MyAccountItemAdapter = new MyAccountItemAdapter(this, List);
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ConversionFlowActivity");
		// Reloads happen only for broadcasts carrying exactly this action string.
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void initUi() {
		bg = (ImageView) findViewById(R.id.bg);
		title = (TextView) findViewById(R.id.title);
		value = (TextView) findViewById(R.id.value);
		line = findViewById(R.id.line);

		conversion = (TextView) findViewById(R.id.conversion);
		ListView = (XListView) findViewById(R.id.ListView);
		// Pull-to-refresh is off and onRefresh is empty; only load-more is used, and the page-size
		// check later switches it on or off.
		ListView.setPullRefreshEnable(false);
		ListView.setPullLoadEnable(true);
		ListView.setAutoLoadEnable(true);
		ListView.setXListViewListener(this);
		ListView.setRefreshTime(getTime());
		ListView.setFocusable(false);
		ListView.setAdapter(MyAccountItemAdapter);

		cash = (LinearLayout) findViewById(R.id.cash);
		atm = (LinearLayout) findViewById(R.id.atm);

		// Any Code other than 0, 1 or 2 leaves the screen with default views and loads nothing.
		switch (Code) {
		case 0:
			url = "/AuraMesh_New/Experience/GoldRecordCol";
			bg.setBackgroundResource(R.mipmap.myaccount_bg0);
			title.setText("当前经验值");
			cash.setVisibility(View.GONE);
			atm.setVisibility(View.GONE);
			// url is assigned just above because the NetLink built in getResDate takes it at call
			// time.
			getResDate();
			break;
		case 1:
			// Mode 1 sends two requests, records and total; both read cashFlag, which starts at 1
			// (cash).
			cash();
			cashtotal();
			bg.setBackgroundResource(R.mipmap.myaccount_bg2);
			title.setText("当前现金");
			conversion.setText("提现");
			atm.setVisibility(View.VISIBLE);
			break;
		case 2:
			url = "/AuraMesh_New/Experience/getTraffic";
			bg.setBackgroundResource(R.mipmap.myaccount_bg1);
			line.setVisibility(View.GONE);
			conversion.setVisibility(View.GONE);
			cash.setVisibility(View.GONE);
			atm.setVisibility(View.GONE);
			conversion.setText("交换");
			title.setText("当前流量石");
			getResDate();
			break;

		default:
			break;
		}

	}

	@Override
	protected void initListener() {

		/**兑换和提现**/
		conversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Mode 2 hides this button, so only modes 0 and 1 reach this handler.
				if (Code == 0) {// 经验值-流量石
					Intent intent = new Intent(MyAccountItemActivity.this, ConversionFlowActivity.class);
					startActivityForResult(intent, 200);
				} else if (Code == 1) { // 现金-提现
					// The withdrawal page address is MyWebViewActivity.txUrl followed by the
					// user's account.
					String tinyurl = MyWebViewActivity.txUrl + loginUser.getAccount();
					Intent intent = new Intent(mContext, MyWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("webRrl", tinyurl);
					bundle.putString("title", "提现");
					bundle.putBoolean("isShare", true);
					bundle.putBoolean("isTitle", false);
					bundle.putInt("shopType", 1);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		/**现金**/
		cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// cashFlag must be set before cash() and cashtotal(), because their params and
				// responses read it.
				cashFlag = 1;
				cash();
				cashtotal();
				
				// Shows "0" until the cashtotal response replaces it.
				value.setText("0");// 当前现金
				bg.setBackgroundResource(R.mipmap.myaccount_bg2);// 背景
				title.setText("当前现金");
				// 显示现金效果
				conversion.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				atm.setVisibility(View.VISIBLE);
				// Hides the button for the mode just chosen and shows the one for the other mode.
				cash.setVisibility(View.GONE);
			}
		});
		/**存钱罐**/
		atm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cashFlag = 2;
				cash();
				cashtotal();
				value.setText("0"); // 当前存钱罐
				bg.setBackgroundResource(R.mipmap.atm);// 背景
				title.setText("存钱罐");
				// 显示存钱罐效果
				conversion.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				atm.setVisibility(View.GONE);
				cash.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Requests one page and appends its rows without clearing List, so successive pages add up; a
	 * fresh reload needs List cleared first, as the receiver does.
	 */
	public void getResDate() {
		NetLink link = new NetLink(this, 0, url) {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						// The two modes get different shapes: mode 0 has "sum" and the "res" array
						// at the top, while mode 2 nests "sum" and "list" inside a "res" object.
						switch (Code) {
						case 0:
							value.setText("" + jsonObject.getInt("sum"));
							JSONArray jsonArray = jsonObject.getJSONArray("res");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("message", jo.getString("message"));
								map.put("time", jo.getString("time"));
								map.put("countent", "" + jo.getInt("countent"));
								List.add(map);
							}
							// A full page of 20 keeps load-more on; for example, 7 rows means no
							// further page, so it is turned off.
							if (jsonArray.length() == 20) {
								ListView.setPullLoadEnable(true);
							} else {
								ListView.setPullLoadEnable(false);
							}
							MyAccountItemAdapter.notifyDataSetChanged();
							break;
						case 2:
							JSONObject jsonob = jsonObject.getJSONObject("res");
							value.setText("" + jsonob.getInt("sum"));
							JSONArray jsonArray1 = jsonob.getJSONArray("list");
							for (int i = 0; i < jsonArray1.length(); i++) {
								JSONObject jo = jsonArray1.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("message", jo.getString("message"));
								map.put("time", jo.getString("time"));
								map.put("countent", "" + jo.getInt("countent"));
								List.add(map);
							}
							if (jsonArray1.length() == 20) {
								ListView.setPullLoadEnable(true);
							} else {
								ListView.setPullLoadEnable(false);
							}
							MyAccountItemAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						// A parse error ends the loop; rows added before it stay in List, but the
						// adapter is not notified.
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showDiao("网络异常，请检查网络！");
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", loginUser.getMyAuraId());
				map.put("numPag", numPag + "");
				// Only mode 0 sends the extra "type" parameter, with value "2".
				switch (Code) {
				case 0:
					map.put("type", "2");
					break;

				default:
					break;
				}
				return map;
			}
		};
		link.execute();
	}

	/**
	 * 现金记录
	 */
	private void cash() {

		request = new VolleyRequest(this, 0, cashUrl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap map = new HashMap();
				map.put("userId", loginUser.getMyAuraId());
				// recordtype is cashFlag: 1 for cash, 2 for the piggy bank.
				map.put("recordtype", cashFlag);
				return map;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				request.errorMessage(MyAccountItemActivity.this, error);
				error.printStackTrace();
			}

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					// Each response replaces the whole list, so switching between cash and piggy
					// bank shows only the new records; these records are not paged.
					List.clear();
					try {
						JSONArray array = new JSONArray((String) response);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							// Entries with a blank or missing edittime are skipped, so List can
							// hold fewer rows than the array.
							if (jo.optString("edittime") == null || jo.optString("edittime").trim().length() <= 0)
								continue;
							map.put("time", times(jo.optString("edittime")));
							// Cash mode shows the c_deposit amount and piggy-bank mode shows
							// c_freeze.
							if (cashFlag == 1) {
								map.put("countent", "" + jo.optString("c_deposit"));
							} else {
								map.put("countent", "" + jo.optString("c_freeze"));
							}
							map.put("message", jo.optString("scash_descript"));
							List.add(map);
						}
						// The count uses the raw array length, including skipped entries.
						if (array.length() == 20) {
							ListView.setPullLoadEnable(true);
						} else {
							ListView.setPullLoadEnable(false);
						}
						MyAccountItemAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}

			}
		};
		request.execute();
	}
	
	/**
	 * 现金数量
	 */
	private void cashtotal(){
		request = new VolleyRequest(this, 0, cashtotalUrl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", loginUser.getMyAuraId());
				return map;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				request.errorMessage(MyAccountItemActivity.this, error);
				error.printStackTrace();
			}

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						 final JSONObject jsonOb = new JSONObject((String) response);
						 // The total comes from "cash" or "smallCash", depending on the mode in
						 // effect when the response arrives.
						 if(cashFlag==1) {
							value.setText(jsonOb.getString("cash"));
						} else {
							value.setText(jsonOb.getString("smallCash"));
						}
						 
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					showDiao("网络异常，请检查网络！");
				}
			}

		};
		request.execute();
	}
	
	/**
	 * 获取当前时间
	 *
	 * @return MM-dd HH:mm
	 */
	private String getTime() {
		// Month-day hour:minute text for the list's refresh label.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date();
		String time = format.format(curDate);
		return time;
	}

	private void onLoad() {
		ListView.stopRefresh();
		ListView.stopLoadMore();
		ListView.setRefreshTime(getTime());
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Only the paged modes 0 and 2 fetch more; mode 1 loads all its records in one response.
		if (Code == 0) {
			numPag = numPag + 1;
			getResDate();
		} else if (Code == 2) {
			numPag = numPag + 1;
			getResDate();
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The List null check covers broadcasts that arrive before initData has built the
			// list. The list is cleared so that the current mode reloads from the start.
			if ("ConversionFlowActivity".equals(intent.getAction()) && List != null) {
				List.clear();
				MyAccountItemAdapter.notifyDataSetChanged();
				if (Code == 1) {
					cash();
					cashtotal();
				} else {
					// With List cleared above and numPag back at 1, the first page replaces the
					// old rows.
					numPag = 1;
					getResDate();
				}
			}
		}
	}

	/**
	 * 时间戳转为标准时间
	 *
	 * @param times 时间戳(秒)
	 * @return yyyy-MM-dd HH:mm:ss，时间戳为空时返回空串
	 */
	public String times(String times) {
		// Input is seconds since the epoch; the result is formatted in the device's default time
		// zone, and blank or null input returns "".
		String strTime = "";
		if (times != null && times.trim().length() > 0) {
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long l = Long.valueOf(times);
			// The text must be a decimal integer within int range, or NumberFormatException
			// reaches the caller; multiplying by 1000L is done in long, so "90" becomes 90,000 ms
			// without overflow.
			int time = Integer.parseInt(times);
			strTime = sdr.format(new Date(time * 1000L));// 单位秒
		}
		return strTime;
	}

}
