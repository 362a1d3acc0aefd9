/*
 * Binds a list of membership-level maps into list rows, each showing an image, name, validity
 * period, description, price and a purchase button. getView recycles rows through ViewHolder and
 * marks a level as bought when its parsed dLevelType is in zLevellist. Clicking an unbought row's
 * button opens a confirmation dialog. Confirming constructs a CreditGold with the upgrade
 * difference or the full price, chosen by the map's "text" value, and calls its myAlipay.
 */
package com.allarex.doulao.apater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.alipay.CreditGold;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.view.MyDialogView;

import java.util.List;
import java.util.Map;

public class vipitemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Each map supplies the keys dLevelImg, dLevelName, dLevelTime, dLevelMess, dLevelMoney,
	 * dUpLevelMoney, dLevelType and text, and list order is row order.
	 */
	private List<Map<String, String>> List;
	private ImageLoaders ImageLoaders;
	private LoginUser loginUser;
	/**
	 * Replaced on every enabled purchase click, so the dialog callbacks dismiss whichever dialog
	 * was created last.
	 */
	private MyDialogView MyDialogView;
	/**
	 * Level types the user already holds, compared against the integer value of each map's
	 * dLevelType.
	 */
	private List<Integer> zLevellist;

	public vipitemAdapter(Context mContext,
			List<Map<String, String>> List, ImageLoaders ImageLoaders,
			LoginUser loginUser, List<Integer> zLevellist) {
		this.mContext = mContext;
		this.List = List;
		this.ImageLoaders = ImageLoaders;
		this.loginUser = loginUser;
		this.zLevellist = zLevellist;
	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from the list by position, so nothing here calls getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
       
		// getCount returns the list size, so any position the list view passes is a valid index.
		final Map<String, String> map = List.get(position);
		final ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered; its child views are cached in
		// the tag so later reuse skips findViewById.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myvip_listitem, null);

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.deadline = (TextView) convertView
					.findViewById(R.id.deadline);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.moeny = (TextView) convertView.findViewById(R.id.moeny);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.purchase = (Button) convertView
					.findViewById(R.id.purchase);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rebind for every position so recycled rows act on their current item;
		// must run before setClickable, since setting a listener makes the button clickable
		initListener(viewHolder, position, map);
		ImageLoaders.dispaly(map.get("dLevelImg"), viewHolder.head);
		viewHolder.title.setText(map.get("dLevelName"));
		viewHolder.deadline.setText("有效期："+map.get("dLevelTime"));
		viewHolder.content.setText(map.get("dLevelMess"));
		viewHolder.moeny.setText("￥" + map.get("dLevelMoney"));
		ImageLoaders.dispaly(map.get("dLevelImg"), viewHolder.head);
		
		// parseInt throws if dLevelType is missing or not numeric. For example, with zLevellist
		// [1, 3] and dLevelType "3", the row shows the bought state.
		if (zLevellist.contains(Integer.parseInt(map.get("dLevelType")))) {
			viewHolder.purchase
					.setBackgroundResource(R.mipmap.myvip_purchase_on);
			// Applied after initListener has set a listener, so the clickable flag stays false and
			// the listener's isClickable check ignores taps.
			viewHolder.purchase.setClickable(false);
			viewHolder.purchase.setText("已购买");
		} else {
			viewHolder.purchase.setClickable(true);
			viewHolder.purchase.setBackgroundResource(R.mipmap.myvip_purchase);
			viewHolder.purchase.setText(map.get("text"));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	private void initListener(final ViewHolder viewHolder ,
			final int position ,  final Map<String, String> maps) {
		viewHolder.purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// This guard is what keeps bought rows from opening the dialog, because their
				// listener is still attached.
				if (viewHolder.purchase.isClickable()) {
					MyDialogView = new MyDialogView((Activity)mContext);
					View contentView = LayoutInflater.from(mContext).inflate(
							R.layout.myvip_diaopurchase, null);
					TextView name = (TextView) contentView
							.findViewById(R.id.name);
					TextView money = (TextView) contentView
							.findViewById(R.id.money);
					TextView deadline = (TextView) contentView
							.findViewById(R.id.deadline);
					ImageView image_type = (ImageView) contentView
							.findViewById(R.id.image_type);
					TextView m_vip_buy_title = (TextView) contentView
							.findViewById(R.id.m_vip_buy_title);
					m_vip_buy_title.setText("确定要"+ maps.get("text")+maps.get("dLevelName")+"特权");

					// Only a text of "升级", ignoring surrounding spaces, shows the upgrade
					// difference from dUpLevelMoney; any other text shows the full dLevelMoney. A
					// null text throws.
					if (maps.get("text").trim().equals("升级")) {
						name.setText("仅需补差价");
						money.setText(maps.get("dUpLevelMoney")+ "元");
					} else {
						name.setText("购买价格");
						money.setText(maps.get("dLevelMoney")+ "元");
					}
					deadline.setText("有效期："+maps.get("dLevelTime"));
					
					// Level types 0 through 4 pick a matching detail image; any other type leaves
					// image_type as the layout inflates it.
					switch (Integer.parseInt(maps.get("dLevelType"))) {
					case 0:

						image_type
								.setImageResource(R.mipmap.myvipdetails_0);
						break;
					case 1:

						image_type
								.setImageResource(R.mipmap.myvipdetails_1);
						break;
					case 2:

						image_type
								.setImageResource(R.mipmap.myvipdetails_2);
						break;
					case 3:

						image_type
								.setImageResource(R.mipmap.myvipdetails_3);
						break;
					case 4:
						image_type
								.setImageResource(R.mipmap.myvipdetails_4);
						break;
					default:

						break;
					}
					MyDialogView.setParms(null, null, null, "取消",
							"确定",
							new MyDialogView.MyDialogViewCallBack() {
								@Override
								public void onCancel() {
									MyDialogView.dismiss();
								}

								@Override
								public void onSure() {
									// The amount is parsed with parseLong, so a value such as "30"
									// becomes 30L while a decimal such as "9.9" throws before any
									// payment starts.
									if (maps.get("text").trim().equals("升级")) {
										new CreditGold((BaseActivity) mContext,
												loginUser.getMyAuraId(),
												Long.parseLong(maps
														.get("dUpLevelMoney")),
												maps.get("dLevelName"),
												maps.get("dLevelType"))
												.myAlipay();
									} else {
										new CreditGold((BaseActivity) mContext,
												loginUser.getMyAuraId(),
												Long.parseLong(maps
														.get("dLevelMoney")),
												maps.get("dLevelName"),
												maps.get("dLevelType"))
												.myAlipay();
									}
									// Runs after myAlipay has been called on either branch, so the
									// dialog closes once the payment call returns.
									MyDialogView.dismiss();
								}

							}, contentView);
					MyDialogView.show_gray(new View(mContext));
				}
			}
		});
	}

	/**
	 * Caches one row's child views so that recycled rows can be rebound directly.
	 */
	public class ViewHolder {
		ImageView head;
		TextView title, deadline, content, moeny;
		Button purchase;
	}
}
