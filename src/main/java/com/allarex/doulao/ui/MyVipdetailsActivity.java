/*
 * Shows one VIP privilege tier, chosen by the launching intent, and lets the user buy it. initData
 * keeps the intent in a field, and its extras drive everything else. The "type" extra picks the
 * tier's logo, title and four detail images, "dLevelMoney" fills the yearly price, and "is" marks
 * the tier as already bought. Tapping purchase builds a confirmation dialog from the same extras.
 * Confirming it passes the user's id, the price and the tier type to CreditGold to start an Alipay
 * payment.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.alipay.CreditGold;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.view.MyDialogView;

public class MyVipdetailsActivity extends BaseActivity {

	/**
	 * The launching intent. initUi and the purchase click handler both read its extras, so it has
	 * to be set before either of them runs.
	 */
	private Intent Intent;
	private ImageView logo;
	private ImageView image_details1;
	private ImageView image_details2;
	private ImageView image_details3;
	private ImageView image_details4;
	private TextView name;
	private TextView money;
	private Button purchase;
	private MyDialogView MyDialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views it declares already exist for any
		// lookup made while the base class creates the activity.
		this.setContentView(R.layout.myvipdetails_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		Intent = getIntent();
	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("特权介绍");
		showTransparent();
		logo = (ImageView) findViewById(R.id.logo);
		image_details1 = (ImageView) findViewById(R.id.image_details1);
		image_details2 = (ImageView) findViewById(R.id.image_details2);
		image_details3 = (ImageView) findViewById(R.id.image_details3);
		image_details4 = (ImageView) findViewById(R.id.image_details4);
		name = (TextView) findViewById(R.id.name);
		money = (TextView) findViewById(R.id.money);
		purchase = (Button) findViewById(R.id.purchase);

		// The price extra is shown exactly as given, with the per-year suffix appended. If the
		// extra is missing, string concatenation shows the text "null" before the suffix.
		money.setText(Intent.getStringExtra("dLevelMoney") + "元/年");
		// A missing "type" counts as tier 1. Values outside 1 to 4 fall to default and leave the
		// logo, name and detail images as the layout declares them.
		switch (Intent.getIntExtra("type", 1)) {
		case 1:
			logo.setImageResource(R.mipmap.myvipdetails_1);
			name.setText("白钻特权");
			image_details1.setBackgroundResource(R.mipmap.myviptype1_1);
			image_details2.setBackgroundResource(R.mipmap.myviptype1_2);
			image_details3.setBackgroundResource(R.mipmap.myviptype1_3);
			image_details4.setBackgroundResource(R.mipmap.myviptype1_4);
			break;
		case 2:
			logo.setImageResource(R.mipmap.myvipdetails_2);
			name.setText("黄钻特权");
			image_details1.setBackgroundResource(R.mipmap.myviptype2_1);
			image_details2.setBackgroundResource(R.mipmap.myviptype2_2);
			image_details3.setBackgroundResource(R.mipmap.myviptype2_3);
			image_details4.setBackgroundResource(R.mipmap.myviptype2_4);
			break;
		case 3:
			logo.setImageResource(R.mipmap.myvipdetails_3);
			name.setText("红钻特权");
			image_details1.setBackgroundResource(R.mipmap.myviptype3_1);
			image_details2.setBackgroundResource(R.mipmap.myviptype3_2);
			image_details3.setBackgroundResource(R.mipmap.myviptype3_3);
			image_details4.setBackgroundResource(R.mipmap.myviptype3_4);
			break;
		case 4:
			logo.setImageResource(R.mipmap.myvipdetails_4);
			name.setText("黑钻特权");
			image_details1.setBackgroundResource(R.mipmap.myviptype4_1);
			image_details2.setBackgroundResource(R.mipmap.myviptype4_2);
			image_details3.setBackgroundResource(R.mipmap.myviptype4_3);
			image_details4.setBackgroundResource(R.mipmap.myviptype4_4);
			break;
		default:
			break;
		}

		// An "is" of true means the tier is already owned, so the button shows the bought state
		// and text. Any other value offers the purchase.
		if (Intent.getBooleanExtra("is", false)) {
			purchase.setBackgroundResource(R.mipmap.myvip_purchase_on);
			purchase.setClickable(false);
			purchase.setText("已购买");

		} else {
			purchase.setClickable(true);
			purchase.setBackgroundResource(R.mipmap.myvip_purchase);
			purchase.setText("购买");
		}

	}

	@Override
	protected void initListener() {
		purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog and content view are built on every tap. The field keeps the latest
				// dialog so the callbacks below can dismiss it.
				MyDialogView = new MyDialogView(MyVipdetailsActivity.this);
				View hintView = LayoutInflater.from(MyVipdetailsActivity.this)
						.inflate(R.layout.myvip_diaopurchase, null);
				TextView name = (TextView) hintView.findViewById(R.id.name);
				TextView money = (TextView) hintView.findViewById(R.id.money);
				TextView deadline = (TextView) hintView
						.findViewById(R.id.deadline);
				ImageView image_type = (ImageView) hintView
						.findViewById(R.id.image_type);
				name.setText("白钻特权");

				money.setText(Intent.getStringExtra("dLevelMoney") + "元/年");
				deadline.setText("有效期" + Intent.getStringExtra("dLevelTime"));
				System.out.println(Intent.getIntExtra("type", 0));
				// Unlike the switch in initUi, this one defaults a missing type to 0, and tier 0
				// has its own image.
				switch (Intent.getIntExtra("type", 0)) {
				case 0:
					image_type.setImageResource(R.mipmap.myvipdetails_0);
					break;
				case 1:
					image_type.setImageResource(R.mipmap.myvipdetails_1);
					break;
				case 2:
					image_type.setImageResource(R.mipmap.myvipdetails_2);
					break;
				case 3:
					image_type.setImageResource(R.mipmap.myvipdetails_3);
					break;
				case 4:
					image_type.setImageResource(R.mipmap.myvipdetails_4);
					break;
				default:
					break;
				}

				MyDialogView.setParms(null, null, null, "取消", "确定",
						new MyDialogView.MyDialogViewCallBack() {
							@Override
							public void onCancel() {
								MyDialogView.dismiss();
							}

							@Override
							public void onSure() {
								// Here name is the dialog's local TextView, which shadows the
								// field, so its text is what gets sent as the item name. The price
								// extra must be a whole number: "128" becomes 128L, but "98.5" or
								// a missing extra makes Long.parseLong throw before any payment
								// starts. The tier type is sent as a string and defaults to "1".
								CreditGold myJJCreditGold = new CreditGold(
										MyVipdetailsActivity.this,
										loginUser.getMyAuraId(),
										Long.parseLong(Intent
												.getStringExtra("dLevelMoney")),
										name.getText().toString(),""+Intent.getIntExtra("type",1)
										);
								myJJCreditGold.myAlipay();
								MyDialogView.dismiss();
							}
						}, hintView);
				MyDialogView.show_gray(new View(MyVipdetailsActivity.this));
			}
		});
		// Setting the listener made the button clickable again; a card already bought takes no taps.
		purchase.setClickable(!Intent.getBooleanExtra("is", false));
	}
}
