/*
 * Settings screen that keeps sound and vibration switches and a friend-type choice in the "Config"
 * shared preferences, opens other screens from clicked rows, checks the server for a newer app
 * version and logs the user out. onCreate reads the check boxes that initUi assigns, so initUi
 * must already have run by then. When onCreate restores saved values with setChecked, any box
 * whose state changes fires its listener, and the listener writes the value back. The friend type
 * is the string "0", "1" or "2", kept under "laofriendtype" in preferences and under
 * SET_friendtype in ACache.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.server.MessageService;
import com.allarex.doulao.simplecache.ACache;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.spUser;
import com.allarex.doulao.view.MyDialogView;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
	/**
	 * ACache key under which the friend-type listeners mirror the value they also store in
	 * preferences as "laofriendtype".
	 */
	public static final String SET_friendtype="SET_friendtype";
	private CheckBox voice_chack, shake_check;
	private boolean voicepre;
	private boolean shakepre;
	SharedPreferences preferences;
	/**
	 * One shared editor for the whole screen; every write below is followed by commit(), so each
	 * change is saved synchronously.
	 */
	SharedPreferences.Editor editor;
	private SignDao signDao;
	private RelativeLayout relativeLayout;
	/**
	 * Relative path passed to NetLink by getNewVersion.
	 */
	private String url = "/AuraMesh_New/auraUA/getMyPreference";
	private String laourl = "/AuraMesh_New/Adbooks/upDynamicType";
	private String versionCode;
	private CheckBox gfriend, tfriend;
	/**
	 * Latest value computed by the friend-type listeners: "0" when neither box is checked, "1" for
	 * tfriend, "2" for gfriend.
	 */
	private String friendtype;
	private String ftype;
	LoginUser loginUser;
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup made during the superclass
		// call finds this screen's widgets.
		setContentView(R.layout.setting_activity);
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("Config", MODE_PRIVATE);
		editor = preferences.edit();
		signDao = new SignDao(this);
		signDao.open();
		aCache=ACache.get(this);
		spUser spUser = new spUser(this);
		loginUser = spUser.getLoginUser();
		// 获取本地软件版本号
		versionCode = getVersionCode(this);
		
		// With no saved value, the default "1" checks tfriend. That fires tfriend's listener,
		// which writes "1" back to both preferences and ACache.
		ftype = preferences.getString("laofriendtype", "1");
		switch (ftype) {
		case "0":
			tfriend.setChecked(false);
			gfriend.setChecked(false);

			break;
		case "1":
			tfriend.setChecked(true);
			gfriend.setChecked(false);
			break;
		case "2":
			tfriend.setChecked(false);
			gfriend.setChecked(true);
			break;

		default:
			break;
		}
		// Both switches default to on when nothing has been saved yet.
		voicepre = preferences.getBoolean("voice", true);
		shakepre = preferences.getBoolean("shake", true);
		if (voicepre) {
			voice_chack.setChecked(true);
		} else {
			voice_chack.setChecked(false);
		}
		if (shakepre) {
			shake_check.setChecked(true);
		} else {
			shake_check.setChecked(false);
		}
		
		
	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("系统设置");
		relativeLayout = (RelativeLayout) findViewById(R.id.checkupdate);
		voice_chack = (CheckBox) findViewById(R.id.voice_chack);
		shake_check = (CheckBox) findViewById(R.id.shake_check);
		// Both branches store isChecked, so "voice" always mirrors the box's current state.
		voice_chack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("voice", isChecked);
					editor.commit();
				} else {
					editor.putBoolean("voice", isChecked);
					editor.commit();
				}

			}
		});

		shake_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("shake", isChecked);
					editor.commit();
				} else {
					editor.putBoolean("shake", isChecked);
					editor.commit();
				}
			}
		});
		gfriend = (CheckBox) findViewById(R.id.gfriend);
		tfriend = (CheckBox) findViewById(R.id.tfriend);
		// tfriend and gfriend act as a pair where at most one is checked. Checking one unchecks
		// the other, and the final value is written to both stores.
		tfriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// This unchecks gfriend, which re-enters gfriend's listener first. That
					// listener sees tfriend already checked and writes "1". Control then returns
					// here, and "1" is written again.
					gfriend.setChecked(false);
					
					friendtype = "1";
				} else {
					if (gfriend.isChecked()) {
						friendtype = "2";
						
					} else {
						friendtype = "0";
						
					}
				}
				aCache.put(SET_friendtype,friendtype);
				editor.putString("laofriendtype", friendtype);
				editor.commit();
				System.out.println("aCache:"+aCache.getAsString(SET_friendtype));
				}
		});
		// Mirror of the tfriend listener. Checking this box clears tfriend and yields "2", and
		// unchecking it yields "1" or "0" depending on tfriend.
		gfriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tfriend.setChecked(false);
					friendtype = "2";
				} else {
					if (tfriend.isChecked()) {
						friendtype = "1";
					} else {
						friendtype = "0";
					}
				}
				aCache.put(SET_friendtype,friendtype);
				editor.putString("laofriendtype", friendtype);
				editor.commit();
				System.out.println("aCache:"+aCache.getAsString(SET_friendtype));
				 }
		});
	}

	/**
	 * Dispatches on the clicked view's id. Ids not listed here do nothing.
	 */
	public void onClick(View view) {
		// The same Intent is reused by several cases, each of which sets its own target class
		// before starting it.
		Intent Intent1 = new Intent();
		switch (view.getId()) {
		case R.id.newbie:// 新手指南跳转
			Intent intent = new Intent(this, Web.class);
			intent.putExtra("title", "新手指南");
			intent.putExtra("url", "http://share.app.example/xszn_t.htm");
			startActivity(intent);
			break;
		case R.id.FeedBack:// 反馈意见跳转
			Intent1.setClass(this, FeedBackActivity.class);
			startActivity(Intent1);
			break;
		case R.id.subtool:   //随行神器
		    Intent subtool=new Intent(this,SubTool.class);
		    startActivity(subtool);
			break;
		case R.id.skin:// 皮肤跳转
			Intent1.setClass(this, SkinActivity.class);
			startActivity(Intent1);
			break;
		case R.id.checkupdate:
			// The user id comes from the LoginUser loaded through spUser in onCreate.
			Log.e("============>>", ">>>>>>>>>>>>>");
			// 检查新版本
			getNewVersion(loginUser.getMyAuraId());
			break;
		case R.id.changepassword:
			Intent changeintent = new Intent(this, ChangepwdActivity.class);
			changeintent.putExtra("myAuraId", loginUser.getMyAuraId());
			startActivity(changeintent);
			break;
		case R.id.blacklist:// 黑名单的跳转
			
			Intent1.setClass(this, BlacklistActivity.class);
			startActivity(Intent1);
			break;
		case R.id.setting_logout:
			logout();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks for confirmation first. Only onSure performs the logout steps.
	 */
	private void logout() {
		MyDialogView mdv = new MyDialogView(this);
		mdv.setParms("退出提醒", "是否要退出当前帐号", "", "取消", "确定",
				new MyDialogView.MyDialogViewCallBack() {
					@Override
					public void onSure() {
						// The SDK logout runs asynchronously. The SDK is uninitialised in its
						// callback, and any exception from that is ignored. The steps after this
						// call do not wait for the callback.
						ECDevice.logout(new ECDevice.OnLogoutListener() {
							@Override
							public void onLogout() {
								try {
									ECDevice.unInitial();
								} catch (Exception ex) {
								}
							}
						});
						// Resets the theme index that SkinActivity reads as the selected skin, so
						// the next session starts on skin 0.
						aCache.put("theme_index","0");
						spUser spUser = new spUser(SettingActivity.this);
						spUser.EixtLogin();
						MessageService.logout();
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						startActivity(intent);
						// The main tab screen and this screen are finished only when that static
						// reference is set. Otherwise this screen stays on the back stack under
						// the login screen.
						if (MainTabActivity.MainTabActivity_2 != null) {
							MainTabActivity.MainTabActivity_2.finish();
							SettingActivity.this.finish();
						}
					}

					@Override
					public void onCancel() {
						mdv.dismiss();
					}
				},null
				);
		mdv.show_gray(new View(SettingActivity.this));
	}

	/**
	 * 将捞友状态设置在服务器
	 */
	private void laofriend(final String myAuraId, final String type) {

		NetLink netLink = new NetLink(this, 0, laourl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", myAuraId);
				map.put("type", type);
				return map;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(Object response) {
				editor.putString("laofriendtype", friendtype);
				editor.commit();
				Log.e("response捞友：", response.toString());

			}

		};
		netLink.execute();
	}

	/**
	 * 检查新版本的应用
	 */
	public void getNewVersion(final String myAuraId) {
		// The row stays disabled until one of the two branches below re-enables it. An error
		// response or a JSON failure leaves it disabled.
		relativeLayout.setEnabled(false);// 不让多次点击
		// 上传数据至服务器检测新版本
		NetLink netLink = new NetLink(this, 0, url) {

			@Override
			public void onResponse(Object response) {

				Log.e("response", response.toString());
				try {
					// The response must be a String containing data.version with link, remark,
					// type and version. A missing key throws JSONException, which is printed and
					// otherwise ignored.
					JSONObject json = new JSONObject((String) response);
					JSONObject data = json.getJSONObject("data");
					JSONObject version = data.getJSONObject("version");
					String link = version.getString("link");
					String remark = version.getString("remark");
					String type = version.getString("type");
					String version_server = version.getString("version");
					// This is plain string inequality, not an ordering. For example, a local
					// "2.1.0" against a server "2.0.9" still opens the update dialog.
					if (!version_server.equals(versionCode)) {

						relativeLayout.setEnabled(true);

						/**
						 * 弹出更新框
						 */

						DialogTip.upDialog(SettingActivity.this, remark, type, link);
					} else {
						relativeLayout.setEnabled(true);
						DialogTip.hintdialog(SettingActivity.this, "已是最新版本！");
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SettingActivity.this, "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public HashMap<String, String> setParams() {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("myAuraId", myAuraId);
				map.put("appFlag", "product");
				map.put("os", "android");
				map.put("version", versionCode);
				return map;
			}
		};
		netLink.execute();
	}

	/**
	 * Returns the package's versionName rather than its numeric version code. If the package
	 * lookup fails, it returns "".
	 */
	public String getVersionCode(Context ctx) {
		String versionCode = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);

			// 获得当前应用的版本名称
			versionCode = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}
}
