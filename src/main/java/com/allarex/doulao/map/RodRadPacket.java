/*
 * Shows a grid of red packets or gift bags fetched from the server and lets the user grab one,
 * either by tapping a cell or by a random draw from the start image. initUi reads the intent
 * extras and picks the list request by type 1 or 3. jsonData fills mList with Data items and list
 * with drawable ids padded to eight, and MyAdapter renders list. The two lists share indexes for
 * every loaded item, so a grid position below mList.size() maps straight to its Data. Grab results
 * open a DialogTip; Umeng share outcomes arrive through state and SSO results through
 * onActivityResult.
 */
package com.allarex.doulao.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.DataBase.Data;
import com.allarex.doulao.map.DataBase.Geo;
import com.allarex.doulao.map.dialogTips.DialogTip;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.ui.Web;
import com.allarex.doulao.umeng.UmengShare;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.spUser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 抢红包页面
 */
public class RodRadPacket extends BaseActivity implements UmengShare.ShareState {
	@Override
	protected void initUi() {
 
		// "type" defaults to 0 when the extra is absent, in which case neither list request is
		// sent and the grid stays empty.
		Intent intent = getIntent();
		rId = intent.getStringExtra("rId");
		pId = intent.getStringExtra("pId");
		ll = intent.getStringExtra("ll");
		type = intent.getIntExtra("type", 0);
		showTitleIBtnLeft();
		// Type 1 loads red packets by rId and type 3 loads gift bags by pId; any other value sets
		// no title and fetches nothing.
		if (type == 1) {
			radlistData(rId);
			setTitleCenterTxt("抢红包");
		} else if (type == 3) {
			giftbaglistData(pId);
			setTitleCenterTxt("抢礼包");
		}
		// 设置标题右边内容即样式
		String[] rightTexts = { "玩法" };
		// 设置标题右边内容点击事件
		List<View.OnClickListener> OnClickListener = new ArrayList<View.OnClickListener>();
		// The listener at index 0 is paired with the text at index 0 of rightTexts by
		// addTitleTxtRights.
		OnClickListener.add(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String webtitle = "抢红包玩法";
				Intent intent = new Intent(RodRadPacket.this, Web.class);
				intent.putExtra("url", rodredurl);
				intent.putExtra("title", webtitle);
				startActivity(intent);
			}
		});

		addTitleTxtRights(rightTexts, R.color.white, OnClickListener);

	}

	@Override
	public void initData() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rod_radpacket_view);
		super.onCreate(savedInstanceState);
		// shareUrl is built once here from the logged-in user's id and reused by both grab
		// responses.
		spUser userPrefs = new spUser(this);
		loginUser = userPrefs.getLoginUser();
		shareUrl="http://share.host.example/money.php?id="+loginUser.getMyAuraId();
		Myclick myclick = new Myclick();
		start_img = (ImageView) findViewById(R.id.start_img);
		start_img.setOnClickListener(myclick);
		gridView = (GridView) findViewById(R.id.gridview);

		// Cells enter with the controller from getAnimationController each time the grid lays out
		// its children.
		gridView.setLayoutAnimation(getAnimationController());
		myadapter = new MyAdapter(this, list); 
		gridView.setAdapter(myadapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int postion, long id) {

				// Positions from mList.size() upward hold only placeholder images with no Data
				// behind them. For example, with 3 items loaded, taps on positions 3 to 7 only
				// show a toast.
				if (postion >= mList.size()) {
					Toast.makeText(RodRadPacket.this, "请点击红包抽奖", Toast.LENGTH_SHORT).show();
				}else {
					// The item's own type, not the activity's type field, chooses which grab
					// endpoint is called.
					if (mList.get(postion).getType() == 1) {

						rodradpacketData(mList.get(postion).getRid());
					} else if (mList.get(postion).getType() == 3) {

						rodgiftbagData(mList.get(postion).getRid());
					}
				
						// The cell image changes to the selected background before the grab
						// response arrives. isflag is cleared so the refresh below redraws without
						// folding every cell.
						list.set(postion, R.mipmap.radpacket_select_background);
				
					isflag = false;
					myadapter.notifyDataSetChanged();
					// Only the tapped cell folds; when the fold ends, the open animation plays on
					// the same view. setAnimation lets it start on the view's next draw.
					Animation ani = AnimationUtils.loadAnimation(RodRadPacket.this,R.anim.fold_anim);  
			        ani.setAnimationListener(new Animation.AnimationListener() {  
			              
			            @Override  
			            public void onAnimationStart(Animation animation) {  

			            }  

			            @Override  
			            public void onAnimationRepeat(Animation animation) {  

			            }  

			            @Override  
			            public void onAnimationEnd(Animation animation) { 
			                Animation animation2 = AnimationUtils.loadAnimation(RodRadPacket.this,R.anim.fold_anim_open);  
			                view.startAnimation(animation2);  
			            }  
			        });  
			        view.setAnimation(ani); 
			        
					
				}
			}
		});

	}

	/**
	 * A 300 ms fade from transparent combines with a slide from one own height above. The 0.5
	 * delay starts each child 150 ms after the previous one in normal order, so cell 3 starts at
	 * 450 ms.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 300;
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * @Description 列表接口
	 */
	private void radlistData(final String id) {

		// GET request with rId as its only parameter, and the response goes to jsonData. A network
		// error shows a toast, while a JSONException is only printed.
		NetLink netLink = new NetLink(this, Request.Method.GET, radpacketlisturl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("rId", id);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RodRadPacket.this, "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(Object response) {

				try {
					jsonData(response);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		};
		netLink.execute();

	}

	private void giftbaglistData(final String id) {

		// Same flow as radlistData, but it hits the gift bag list path with a pId parameter.
		NetLink netLink = new NetLink(this, Request.Method.GET, giftbaglisturl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("pId", id);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RodRadPacket.this, "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(Object response) {

				try {
					jsonData(response);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		};
		netLink.execute();

	}

	/**
	 * @Description 参与红包接口
	 */
	private void rodradpacketData(final String redId) {

		// Sends the user id, ll and the red packet id. Status 0 opens the share dialog with the
		// server message and kind 1; any other status shows the message in a hint dialog.
		NetLink link = new NetLink(this, Request.Method.GET, rodradurl) {
			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("myAuraId", loginUser.getMyAuraId());
				params.put("ll", ll);
				params.put("redId", redId);

				return params;
			}

			@Override
			public void onResponse(Object response) {

				try {
					

					JSONObject jsonObject = new JSONObject((String) response);
					String message = jsonObject.getString("message");
					int status = jsonObject.getInt("status");
					if (status == 0) {
						DialogTip.getExpdialog(RodRadPacket.this, message, mController, "兜捞", message, 1, shareUrl, shareImage);
					} else {
						
						DialogTip.hintdialog(RodRadPacket.this, message);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RodRadPacket.this, "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}

		};
		link.execute();

	}

	/**
	 * @Description 参与礼包接口
	 */
	private void rodgiftbagData(final String giftId) {

		// The gift id is sent under the "pId" key, and a status 0 response opens the share dialog
		// with kind 3.
		NetLink netLink = new NetLink(this, Request.Method.GET, rodgiftbagurl) {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<String, String>();

				params.put("myAuraId", loginUser.getMyAuraId());
				params.put("ll", ll);
				params.put("pId", giftId);

				return params;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(RodRadPacket.this, "网络异常，请检查网络！",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(Object response) {

				try {
					

					JSONObject jsonObject = new JSONObject((String) response);
					String message = jsonObject.getString("message");
					int status = jsonObject.getInt("status");
					if (status == 0) {

						DialogTip.getExpdialog(RodRadPacket.this, message, mController, "兜捞", message, 3, shareUrl, shareImage);
					} else {
						DialogTip.hintdialog(RodRadPacket.this, message);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
				
			}

		};
		netLink.execute();

	}

	/**
	 * Every entry in "data" must carry fromId, exp, title, rid, type and a geo object with lat and
	 * lng, because the get calls throw on a missing key. Entries are appended, and mList is never
	 * cleared, so a second response adds to the first.
	 */
	private void jsonData(final Object response) throws JSONException {

		JSONObject object = new JSONObject((String) response);
		JSONArray jsonArray = object.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject js = jsonArray.getJSONObject(i);
			String fromId = js.getString("fromId");
			int exp = js.getInt("exp");
			String title = js.getString("title");
			String rid = js.getString("rid");
			int type = js.getInt("type");
			JSONObject jsonObject = js.getJSONObject("geo");
			double lat = jsonObject.getDouble("lat");
			double lng = jsonObject.getDouble("lng");
			Data data = new Data();
			data.setFromId(fromId);
			data.setRid(rid);
			data.setType(type);
			data.setTitle(title);
			data.setExp(exp);
			Geo geo = new Geo();
			geo.setLng(lng);
			geo.setLat(lat);
			data.setGeo(geo);
			mList.add(data);
		}
		// list gets one image per loaded item, then placeholders until it holds eight. With 5
		// items, h is 3 and three defaults are added; with 10 items, h is -2, no padding happens
		// and the grid shows 10 cells.
		if (this.type == 1) {

			for (int i = 0; i < mList.size(); i++) {
				list.add(R.mipmap.radpacket_img);
			}
			int h;
			h = 8 - list.size();
			if (list.size() < 8) {

				for (int i = 0; i < h; i++) {

					list.add(R.mipmap.default_radpacket);
				}

			}
		} else if (this.type == 3) {

			for (int i = 0; i < mList.size(); i++) {
				list.add(R.mipmap.rod_gift_bag);
			}
			int h;
			h = 8 - list.size();
			if (list.size() < 8) {

				for (int i = 0; i < h; i++) {

					list.add(R.mipmap.default_gift_bag);
				}

			}
		}

		// The adapter holds the same list object, so this refresh alone shows the new cells.
		myadapter.notifyDataSetChanged();
	}

	/**
	 * @Description: 内部ViewHolder类
	 */
	public class ViewHolder {

		/**
		 * Cached per cell view so recycled views skip findViewById.
		 */
		ImageView imageView;
	}

	/**
	 * Renders each Integer in its list as an image resource, one cell per entry.
	 */
	class MyAdapter extends BaseAdapter {
		// 上下文对象
		private Context mContext;
		// layoutInflater构造器
		private LayoutInflater layoutInflater;
		// 数据对象
		private List<Integer> mList;

		/**
		 * @Description 构造器
		 */
		public MyAdapter(Context context, List<Integer> list) {
			this.mContext = context;
			this.layoutInflater = LayoutInflater.from(mContext);
			// The reference is stored, not copied, so the activity's list.set and list.add calls
			// show up after notifyDataSetChanged.
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new cell is inflated only when there is no recycled view. The holder rides in the
			// view's tag for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.rod_radpack_grid_adapter, null);
 
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setImageResource(mList.get(position));

			// While isflag is true, every cell bound folds and then reopens. The listener is
			// attached after startAnimation but before the first frame runs, so onAnimationEnd
			// still fires.
			final Animation animation2 = AnimationUtils.loadAnimation(RodRadPacket.this,R.anim.fold_anim);  
			if(isflag){
			convertView.startAnimation(animation2);
			final View finalConvertView=convertView;
	        animation2.setAnimationListener(new Animation.AnimationListener() {  
	              
	            @Override  
	            public void onAnimationStart(Animation animation) {  

	            }  

	            @Override  
	            public void onAnimationRepeat(Animation animation) {  

	            }  

	            @Override  
	            public void onAnimationEnd(Animation animation) { 
	                Animation animation3 = AnimationUtils.loadAnimation(RodRadPacket.this,R.anim.fold_anim_open);  
	                finalConvertView.startAnimation(animation3);  
	            }  
	        });  
			}
			return convertView;
		}
		 
	}

	/**
	 * Handles only the start image; clicks from other ids fall through the switch.
	 */
	public class Myclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			switch (id) {
			case R.id.start_img:

				// A click less than one second after the last accepted one is ignored.
				if (!Utils.isFastDoubleClick()) {
					if(mList.size()!=0){
					isflag = true;
					myadapter.notifyDataSetChanged();
					// The index is drawn from mList.size() only, so padding cells are never
					// picked. For example, 3 items give 0, 1 or 2.
					Random r = new Random();
					int num = r.nextInt(mList.size());
					// This set comes after notifyDataSetChanged but still shows, because the grid
					// rebuilds its cells on a later layout pass.
					list.set(num, R.mipmap.radpacket_select_background);
					if (mList.get(num).getType() == 1) {

						rodradpacketData(mList.get(num).getRid());
					} else if (mList.get(num).getType() == 3) {

						rodgiftbagData(mList.get(num).getRid());
					}
					}else if(mList.size()==0){
						Toast.makeText(RodRadPacket.this, "这里边没有东西可以抢哦！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	}

	/**
	 * lastClickTime is static, so the one-second window is shared by every instance of this
	 * activity in the process.
	 */
	static class Utils {
		private static long lastClickTime;

		// 一秒内重复点击时返回 true
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			// Only a positive gap under 1000 ms counts as a double click, and a rejected click
			// leaves lastClickTime alone. Clicks at t and t+400 reject the second, but t+1100 is
			// accepted. The first click compares against 0 and always passes.
			if (0 < timeD && timeD < 1000) {
				return true;
			}
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * mList holds the loaded items, while list holds one drawable id per grid cell and may be
	 * longer because of placeholders.
	 */
	private List<Data> mList = new ArrayList<Data>();
	private List<Integer> list = new ArrayList<Integer>();
	private GridView gridView;
	private MyAdapter myadapter;
	private ImageView start_img;
	private TextView rodback, rule, rodtitle;
	View v;
	private String ll, rId, pId;
	private int type;
	/**
	 * Set by the start button and cleared by a cell tap; it decides whether getView folds every
	 * cell.
	 */
	private boolean isflag=false;
	public LoginUser loginUser = null;
	/**
	 * Relative server paths handed to NetLink for the grab and list requests.
	 */
	private String rodradurl = "/AuraMesh_New/NewRed/grabRed";
	private String rodgiftbagurl = "/AuraMesh_New/NewRed/grabPackage";
	private String radpacketlisturl = "/AuraMesh_New/NewRed/getRedList";
	private String giftbaglisturl = "/AuraMesh_New/NewRed/getPackageList";

	/**
	 * The Umeng service passed to the share dialog; its config also supplies the SSO handlers used
	 * in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private int shareImage = R.mipmap.new_logo;
	private String rodredurl = "http://share.host.example/mapbonus.htm";
	private String shareUrl;

	@Override
	public void state(int statuCode) {
		// Code 200 reports success. Any other code is shown with its number, and -101 adds a "no
		// authorization" note.
		if (statuCode == 200) {
			Toast.makeText(this, "分享成功.", Toast.LENGTH_SHORT).show();
		} else {
			String eMsg = "";
			if (statuCode == -101) {
				eMsg = "没有授权";
			}
			Toast.makeText(this, "分享失败[" + statuCode + "] " + eMsg,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A handler exists only for request codes that belong to an Umeng SSO login; other results
		// are left to the superclass.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
