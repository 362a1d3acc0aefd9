/*
 * Hosts the app's main tabbed screen: it adds one tab per activity class in
 * Constant.mTabClassArray and wires four bottom-bar click areas that switch tabs by tag, swap
 * icons and recolor labels. The theme color from ThemeUtil is applied on create, on resume, and
 * whenever the static mtHandler receives what == 1. On create it reads the stored login user,
 * opens HomeSignActivity and starts MessageService when an id is present, and runs a version
 * check. doulaoIndex, shared by setButton and setThemeColor, records the selected bar item.
 */
package com.allarex.doulao.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.VersionDetection;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.server.MessageService;
import com.allarex.doulao.utils.ThemeUtil;
import com.allarex.doulao.utils.spUser;

import java.util.ArrayList;

public class MainTabActivity extends TabActivity {
	/**
	 * Replaced on every onCreate; a message with what == 1 reapplies the current theme color, and
	 * any other what value is ignored.
	 */
	public static Handler mtHandler;
	private TabHost m_tabHost;
	private RadioGroup main_radiogroup;
	private ImageView rdbt_tab_home;
	private ImageView rdbt_tab_map;
	private ImageView rdbt_tab_find;
	private ImageView rdbt_tab_me;
	private View rdbt_tab_home_view;
	private View rdbt_tab_map_view;
	private View rdbt_tab_find_view;
	private View rdbt_tab_me_view;
	private View main_tab_line;
	private View main_tab_full_layout;
	private TextView rdbt_tab_text_shouye;
	private TextView rdbt_tab_text_ditu;
	private TextView rdbt_tab_text_faxian;
	private TextView rdbt_tab_text_wode;
	/**
	 * Selected bar position, 0 to 3. setButton updates it and setThemeColor reads it, so the first
	 * item starts highlighted.
	 */
	private int doulaoIndex = 0;

	/**
	 * Holds the four bar icons in the order home, map, find, me, so a list position matches both
	 * the tab tag and the index into tabic_nor and tabic_sel.
	 */
	private ArrayList<ImageView> arrayList = new ArrayList<ImageView>();

	private int[] tabic_nor = { R.mipmap.main_tab_shouye_m,
			R.mipmap.main_tab_ditu_m, R.mipmap.main_tab_faxian_m,
			R.mipmap.main_tab_wode_m };

	private int[] tabic_sel = { R.mipmap.main_tab_shouye_s_m,
			R.mipmap.main_tab_ditu_s_m, R.mipmap.main_tab_faxian_s_m,
			R.mipmap.main_tab_wode_s_m };
	public static MainTabActivity MainTabActivity_2;
	spUser spUser;
	LoginUser loginUser;

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplied here so a theme change made while another screen was in front shows on return.
		setThemeColor(ThemeUtil.getThemeUtil().theme_color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainTabActivity_2 = this;
		setContentView(R.layout.main_tab_activity);

		// These views must be found before the first setThemeColor call below, which writes to all
		// of them.
		main_tab_full_layout = findViewById(R.id.main_tab_full_layout);
		rdbt_tab_text_shouye = (TextView) findViewById(R.id.rdbt_tab_text_shouye);
		rdbt_tab_text_ditu = (TextView) findViewById(R.id.rdbt_tab_text_ditu);
		rdbt_tab_text_faxian = (TextView) findViewById(R.id.rdbt_tab_text_faxian);
		rdbt_tab_text_wode = (TextView) findViewById(R.id.rdbt_tab_text_wode);
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		main_tab_line = findViewById(R.id.main_tab_line);

		mtHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					setThemeColor(ThemeUtil.getThemeUtil().theme_color);
				}
			}
		};

		setThemeColor(ThemeUtil.getThemeUtil().theme_color);

		spUser = new spUser(this);
		loginUser = spUser.getLoginUser();

		// The id counts as present only when it is non-null and non-blank after trimming; for
		// example, " " trims to length 0, so the sign screen is skipped.
		if (loginUser.getMyAuraId() != null
				&& loginUser.getMyAuraId().trim().length() > 0) {
			Intent Intent1 = new Intent(this, HomeSignActivity.class);
			startActivity(Intent1);
		}

		// 版本更新
		VersionDetection versionDetection = new VersionDetection(this);
		// The id is passed even when it is null or empty.
		versionDetection.getNewVersion(loginUser.getMyAuraId());

		System.out.println("初始化首页");
		// TextUtils.isEmpty does not trim, so this test and the earlier one differ for an id made
		// only of spaces.
		if(!TextUtils.isEmpty(loginUser.getMyAuraId())){
			MessageService.initServer(this, loginUser.getMyAuraId());
		}
		
		// init fills arrayList, so setButton cannot be used before this call returns.
		init();
	}

	/**
	 * color is a color resource id passed to getResources().getColor, not an ARGB value. All
	 * labels reset to black first; then only the label at doulaoIndex takes the color, and an
	 * index outside 0 to 3 leaves every label black.
	 */
	private void setThemeColor(int color) {

		rdbt_tab_text_shouye.setTextColor(Color.parseColor("#000000"));
		rdbt_tab_text_ditu.setTextColor(Color.parseColor("#000000"));
		rdbt_tab_text_faxian.setTextColor(Color.parseColor("#000000"));
		rdbt_tab_text_wode.setTextColor(Color.parseColor("#000000"));
		main_radiogroup.setBackgroundColor(getResources().getColor(color));
		main_tab_full_layout.setBackgroundColor(getResources().getColor(color));
		switch (doulaoIndex) {
		case 0:
			rdbt_tab_text_shouye.setTextColor(getResources().getColor(color));
			break;
		case 1:
			rdbt_tab_text_ditu.setTextColor(getResources().getColor(color));
			break;
		case 2:
			rdbt_tab_text_faxian.setTextColor(getResources().getColor(color));
			break;
		case 3:
			rdbt_tab_text_wode.setTextColor(getResources().getColor(color));
			break;
		default:
			break;
		}
	}

	/**
	 * The old icon is reset before the new one is set, so setButton(2) while already at 2 still
	 * ends with the selected icon. index must be 0 to 3, or get throws.
	 */
	public void setButton(int index) {

		arrayList.get(doulaoIndex).setImageResource(tabic_nor[doulaoIndex]);
		arrayList.get(index).setImageResource(tabic_sel[index]);
		doulaoIndex = index;
	}

	public void init() {

		// Each tab's tag and indicator are its loop index as text, "0", "1" and so on, which the
		// click handlers pass to setCurrentTabByTag.
		m_tabHost = getTabHost();
		int count = Constant.mTabClassArray.length;
		for (int i = 0; i < count; i++) {
			Intent intent = new Intent(this, Constant.mTabClassArray[i]);
			TabHost.TabSpec tabSpec = m_tabHost.newTabSpec("" + i)
					.setIndicator("" + i).setContent(intent);
			m_tabHost.addTab(tabSpec);
		}

		rdbt_tab_home = (ImageView) findViewById(R.id.rdbt_tab_home);
		rdbt_tab_map = (ImageView) findViewById(R.id.rdbt_tab_map);
		rdbt_tab_find = (ImageView) findViewById(R.id.rdbt_tab_find);
		rdbt_tab_me = (ImageView) findViewById(R.id.rdbt_tab_me);

		arrayList.add(rdbt_tab_home);
		arrayList.add(rdbt_tab_map);
		arrayList.add(rdbt_tab_find);
		arrayList.add(rdbt_tab_me);

		rdbt_tab_home_view = (View) findViewById(R.id.rdbt_tab_home_view);
		rdbt_tab_map_view = (View) findViewById(R.id.rdbt_tab_map_view);
		rdbt_tab_find_view = (View) findViewById(R.id.rdbt_tab_find_view);
		rdbt_tab_me_view = (View) findViewById(R.id.rdbt_tab_me_view);

		// Each handler repeats the same steps: update the icons, give only its own label the theme
		// color, then switch the tab. The bar background is left as it is.
		rdbt_tab_home_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("点击首页");
				setButton(0);
				rdbt_tab_text_shouye.setTextColor(getResources().getColor(
						ThemeUtil.getThemeUtil().theme_color));

				rdbt_tab_text_ditu.setTextColor(Color.parseColor("#000000"));
				rdbt_tab_text_faxian.setTextColor(Color.parseColor("#000000"));
				rdbt_tab_text_wode.setTextColor(Color.parseColor("#000000"));

				m_tabHost.setCurrentTabByTag("0");
			}
		});

		rdbt_tab_map_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("点击地图");
				setButton(1);
				rdbt_tab_text_shouye.setTextColor(Color.parseColor("#000000"));

				rdbt_tab_text_ditu.setTextColor(getResources().getColor(
						ThemeUtil.getThemeUtil().theme_color));
				rdbt_tab_text_faxian.setTextColor(Color.parseColor("#000000"));
				rdbt_tab_text_wode.setTextColor(Color.parseColor("#000000"));
				m_tabHost.setCurrentTabByTag("1");
			}
		});

		rdbt_tab_find_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("点击发现");
				setButton(2);
				rdbt_tab_text_shouye.setTextColor(Color.parseColor("#000000"));

				rdbt_tab_text_ditu.setTextColor(Color.parseColor("#000000"));
				rdbt_tab_text_faxian.setTextColor(getResources().getColor(
						ThemeUtil.getThemeUtil().theme_color));
				rdbt_tab_text_wode.setTextColor(Color.parseColor("#000000"));
				m_tabHost.setCurrentTabByTag("2");
			}
		});

		rdbt_tab_me_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("点击我的");
				// This test uses the loginUser read in onCreate, and the field is not reloaded
				// anywhere in this class.
				if (loginUser.getMyAuraId() != null
						&& loginUser.getMyAuraId().trim().length() > 0) {

					setButton(3);
					rdbt_tab_text_shouye
							.setTextColor(Color.parseColor("#000000"));

					rdbt_tab_text_ditu.setTextColor(Color.parseColor("#000000"));
					rdbt_tab_text_faxian.setTextColor(Color
							.parseColor("#000000"));
					rdbt_tab_text_wode.setTextColor(getResources().getColor(
							ThemeUtil.getThemeUtil().theme_color));
					m_tabHost.setCurrentTabByTag("3");

				} else {
					// Without a login the selection and the current tab stay unchanged and
					// LoginActivity is opened instead.
					Intent homeintent = new Intent(MainTabActivity.this,
							LoginActivity.class);
					startActivity(homeintent);
				}
			}
		});

	}

	/**
	 * Starts the sign screen from the instance stored in onCreate, so an instance must have been
	 * created first.
	 */
	public static void startsign() {
		Intent Intent1 = new Intent(MainTabActivity_2, HomeSignActivity.class);
		MainTabActivity_2.startActivity(Intent1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
