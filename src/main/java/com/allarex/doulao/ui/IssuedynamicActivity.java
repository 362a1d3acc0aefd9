/*
 * Screen for composing and posting a dynamic: text, up to 9 photos from the camera or a
 * multi-image picker, an optional location, and an optional share to one social target. On
 * publish, each selected photo is uploaded through UpImg.strImg, and every upload reply arrives in
 * returnvalue. That method collects the URLs in path and, after the last reply, calls issueDynamic
 * to POST the form. The http flag blocks repeated publish taps until the POST answers. mSelectPath
 * is the list the grid adapter renders, so it is edited in place and followed by
 * notifyDataSetChanged.
 */
package com.allarex.doulao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.IssuedynamicSelectGridviewAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.LocationBase;
import com.allarex.doulao.map.PoiSearchActivity;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.umeng.UmengShare;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UpImg;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 */

public class IssuedynamicActivity extends BaseActivity implements LocationBase.LocationMap,UpImg.ImgReturn,UmengShare.ShareState {
	private LinearLayout location_linear;//定位
	private TextView location_tv,maxLeng;//定位，最大范围
	private View location_line;//虚线
	private ImageButton location_exit;//定位叉
	private RadioGroup share;
	private RadioButton share_qq,share_wechat,share_microblog;
	private GridView gridview;
	private EditText content;
	private LinearLayout Linear;
	/**
	 * Share choice; each share button's handler clears the other two flags, so at most one is
	 * true, and issueDynamic checks them in the order qq, wechat, microblog.
	 */
	private boolean qq=false,wechat=false,microblog=false;//qq选中
	/**
	 * mSelectPath holds local file paths; the grid adapter is built over this same list object, so
	 * it must be cleared and refilled rather than reassigned.
	 */
	private ArrayList<String> mSelectPath,setPath;//选择返回的值
	private IssuedynamicSelectGridviewAdapter issuedynamicSelectGridviewAdapter;
	/**
	 * Uploaded image URLs, in the order the upload replies arrive.
	 */
	private JSONArray path= new JSONArray();//存放图片
	/**
	 * Coordinates as "lat,lng"; they come from saved preferences and are replaced by a fresh fix
	 * in getLocation.
	 */
	private String ll;//坐标
	/**
	 * Counts upload replies starting at 1, so it equals the image count on the last reply; with 3
	 * images, replies 1 and 2 raise it to 3 and reply 3 posts.
	 */
	private int index=1;//图片上传下标
	/**
	 * Starts as the placeholder prompt; setParams sends the placeholder and the failure text as an
	 * empty address.
	 */
	private String addres="点击显示地理位置定位",myLocation,shareUrl;//地址
	private LocationBase LocationBase_2;//定位
	private String City="";//当前城市
	/**
	 * Whether an address is attached; a location fix or a tap on the location row sets it, and the
	 * cross or a failed fix clears it.
	 */
	private boolean isAddress=false;//是否定位
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");//友盟分享
	/**
	 * True from a publish tap until issueDynamic gets any response.
	 */
	private boolean http=false;//是否在提交发布
	private int shareImage=R.mipmap.new_logo;
	/**
	 * Request codes: 2 for the picker, 100 for the camera, 200 for the place search.
	 */
	private static final int REQUEST_IMAGE = 2;//照片相册返回
	/**
	 * File the camera writes into; its path is added when request 100 returns.
	 */
	private File mTmpFile;//拍照返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.issuedynamic_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		getLoginUser();
		shareUrl="http://share.app-site.example/money.php?id="+loginUser.getMyAuraId();
		SharedPreferences preferences=getSharedPreferences("Location",MODE_PRIVATE);
		myLocation=preferences.getString("myLocation",null);
		// Missing preference values fall back to "0", giving "0,0".
		ll=preferences.getString("lat", "0")+","+preferences.getString("log", "0");
		mSelectPath = new ArrayList<>();
		setPath = new ArrayList<>();
		issuedynamicSelectGridviewAdapter= new IssuedynamicSelectGridviewAdapter(getBaseContext(), mSelectPath);
	}

	@Override
	protected void initUi() {
		location_linear = (LinearLayout) findViewById(R.id.location_linear);
		location_tv = (TextView) findViewById(R.id.location_tv);
		location_line = findViewById(R.id.location_line);
		location_exit = (ImageButton) findViewById(R.id.location_exit);
		share = (RadioGroup) findViewById(R.id.share);
		share_qq = (RadioButton) findViewById(R.id.share_qq);
		share_wechat = (RadioButton) findViewById(R.id.share_wechat);
		share_microblog = (RadioButton) findViewById(R.id.share_microblog);
		gridview = (GridView) findViewById(R.id.gridview);
		content = (EditText) findViewById(R.id.content);
		Linear = (LinearLayout) findViewById(R.id.Linear);
		maxLeng = (TextView) findViewById(R.id.maxLeng);
		showTitleIBtnLeft();
		setTitleCenterTxt("发布动态");
		showTheme(1);
		String[] s = {"发布"};
		List<View.OnClickListener> OnClickListener = new ArrayList<>();
		OnClickListener.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing needs at least one image or some text.
				if (mSelectPath.size() == 0&&content.getText().toString().length()==0) {
					showDiao("请选择图片或者输入内容");
				} else {
					if (!http) {
						((TextView) v).setText("发布中...");
						http=true;
						// With images, posting waits for the last upload reply in returnvalue;
						// with none, the text is posted at once.
						if (mSelectPath.size() != 0) {
							// Each try uploads afresh, dropping the URLs and count of a failed try.
							path = new JSONArray();
							index = 1;
							for (int i = 0; i < mSelectPath.size(); i++) {
								UpImg.strImg(IssuedynamicActivity.this,mSelectPath.get(i));
							}
						}else {
							issueDynamic();
						}
					}
				}
			}
		});
		addTitleTxtRights(s, R.color.white, OnClickListener);
		
		// A tap on the checked option unchecks it, which a RadioGroup alone does not do; checking
		// one clears the other two flags.
		share_qq.setOnClickListener(new View.OnClickListener() {//qq
			    				
					@Override
					public void onClick(View v) {
						if (qq) {
							qq=false;
							share_qq.setChecked(qq);
						}else {
							qq=true;
							microblog=false;
							wechat=false;
							share_qq.setChecked(qq);
						}
					}
				});
		share_wechat.setOnClickListener(new View.OnClickListener() {//微信
				
					@Override
					public void onClick(View v) {
						if (wechat) {
							wechat=false;
							share_wechat.setChecked(wechat);
						}else {
							wechat=true;
							microblog=false;
							qq=false;
							share_wechat.setChecked(wechat);
						}
					}
				});
		share_microblog.setOnClickListener(new View.OnClickListener() {//微博
				
					@Override
					public void onClick(View v) {
						if (microblog) {
							microblog=false;
							share_microblog.setChecked(microblog);
						}else {
							microblog=true;
							qq=false;
							wechat=false;
							share_microblog.setChecked(microblog);
						}
					}
				});
  
	gridview.setAdapter(issuedynamicSelectGridviewAdapter);
	//自动定位详细地址
	LocationBase_2 = new LocationBase(mContext);
	}

	@Override
	protected void initListener() {
		// The first tap turns the location on; later taps open the place search with the current
		// city and address, answered under request 200.
		location_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				location_line.setVisibility(View.VISIBLE);
				location_exit.setVisibility(View.VISIBLE);
				location_tv.setText(addres);
				if(isAddress){
					Intent intent=new Intent(IssuedynamicActivity.this, PoiSearchActivity.class);
					intent.putExtra("Code",1);
					intent.putExtra("myCity",City);
					intent.putExtra("editData",addres);
					startActivityForResult(intent, 200);
				}else{
					isAddress=true;
					location_linear.setBackgroundResource( R.mipmap.location_on);
				}
			}
		});
		location_exit.setOnClickListener(new View.OnClickListener() {//定位叉
			
			@Override
			public void onClick(View v) {
				location_line.setVisibility(View.GONE);
				location_exit.setVisibility(View.GONE);
				location_tv.setText("点击显示地理位置定位");
				location_linear.setBackgroundResource( R.mipmap.location_off);
				isAddress=false;
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(!issuedynamicSelectGridviewAdapter.is()){
					issuedynamicSelectGridviewAdapter.setIs(true);
				}else{
					issuedynamicSelectGridviewAdapter.setIs(false);
				}
				issuedynamicSelectGridviewAdapter.notifyDataSetChanged();
				return false;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only the cell one past the last image opens the photo chooser; taps on image
				// cells do nothing here.
				if(position==mSelectPath.size()){
				Dialog();
				}
			}
		});
	   //监听最大范围
		content.addTextChangedListener(new TextWatcher() {
            
            private int Leng;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
                    
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                    Leng=s.toString().length();
                    if(Leng>130){
                    	// The counter appears above 130 characters and shows 140 minus the length:
                    	// 135 shows "5", and 150 shows "-10". Length is not capped here.
                    	maxLeng.setText((Leng-140)*-1+"");
                    }else{
                    	maxLeng.setText("");
                    }
            }
		});

		//输入框点击外围关闭软键盘
		Linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideImm(content);
			}
		});
		//点击输入框打开软键盘
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImm(content);
			}
		});
	}
	
	/**
	 * 选择照片的对话框
	 */
	private void Dialog() {
		// Bottom dialog offering the camera, the gallery or cancel.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_register, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		TextView photograph = (TextView) view.findViewById(R.id.photograph);
		TextView photo = (TextView) view.findViewById(R.id.photo);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is offered only if some app handles the intent; EXTRA_OUTPUT makes it
				// write the full image into mTmpFile.
				if (cameraIntent.resolveActivity(getPackageManager()) != null) {
					mTmpFile = FileUtils.createTmpFile(IssuedynamicActivity.this);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
					startActivityForResult(cameraIntent, 100);
				} else {
					showDiao(R.string.msg_no_camera);
				}
				dialog.dismiss();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int selectedMode = MultiImageSelectorActivity.MODE_MULTI;
				// The picker caps the selection at 9 and is seeded with the current list, so its
				// result replaces the whole selection.
				int maxNum = 9;
				Intent intent = new Intent(IssuedynamicActivity.this, MultiImageSelectorActivity.class);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
				if(mSelectPath != null && mSelectPath.size() > 0){
					intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// The content is set after show, because AlertDialog installs its own layout when first
		// shown and would replace an earlier setContentView.
		dialog.getWindow().setContentView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share logins return here, so the result is passed to the SSO handler matching the
		// request code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if(requestCode == REQUEST_IMAGE && resultCode == RESULT_OK){
			// The picker result is the full new selection, so the old list is replaced, not
			// appended to.
			mSelectPath.clear();
			mSelectPath.addAll(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
			issuedynamicSelectGridviewAdapter.notifyDataSetChanged();
		}

		if( requestCode == 100 && resultCode == RESULT_OK){
			// The camera adds one file only while fewer than 9 are held.
			if (mSelectPath.size()<9){
				try {
					mSelectPath.add(mTmpFile.getAbsolutePath());
					issuedynamicSelectGridviewAdapter.notifyDataSetChanged();
				}catch (Exception e) {
				}
			}else {
				showDiao("最多添加9张图片");
			}
		}

		// The POI search reports a chosen place with result code 50, not RESULT_OK; that place
		// becomes the address.
		if(requestCode == 200 && resultCode == 50){
			addres=data.getStringExtra("address");
			location_tv.setText(addres);
		}
	}
		
	/**
	 * 发表动态
	 */
	public void issueDynamic() {
		// Posts the dynamic. A reply with res 0 runs the chosen share, sets result 20 and closes;
		// any reply or error clears http so publishing can be retried.
		NetLink Link = new NetLink(this, Request.Method.POST, "/AuraMesh_New/Adbooks/addDynamic") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response);
						showDiao(jsonObject.getString("message"));
						int res=jsonObject.getInt("res");
						if (res==0) {
							if (qq) {
								UmengShare.shareQQZone(mController, IssuedynamicActivity.this,"兜捞", content.getText().toString(), shareUrl, shareImage);
							}else if (wechat) {
								UmengShare.shareWeixinFriend(mController, IssuedynamicActivity.this, "兜捞", content.getText().toString(), shareUrl, shareImage);
							}else if (microblog) {
								// The Weibo share takes no text argument, only the link and image.
								UmengShare.shareSina(mController, IssuedynamicActivity.this, "兜捞", shareUrl, shareImage);
							}
							setResult(20);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
				http=false;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				http=false;
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<>();
				map.put("myAuraId", loginUser.getMyAuraId());
				// The address is sent only when the location is on; the placeholder or "定位失败"
				// becomes "", and any other text is sent as is.
				if (isAddress) {
					String add="";
					if (!addres.equals("点击显示地理位置定位")) {
						if (!addres.equals("定位失败")) {
							add=addres;
						}
					}
					map.put("address", add);
				}
				map.put("content", content.getText().toString());
				if(path.length()!=0){
					// JSONArray.toString escapes "/" as "\/"; removing backslashes turns "a\/b"
					// into "a/b" in the sent string.
					map.put("imgs",  path.toString().replace("\\", ""));
					System.out.println(path.toString().replace("\\", ""));
				}
				// Coordinates are sent even when the address is off.
				map.put("ll", ll);
				return map;
			}
		};
		Link.execute();
	}

	@Override
	public void getLocation(BDLocation location) {//获取当前城市
		if (location!=null) {
			// A fix updates coordinates, address and city, saves the location and turns the
			// address on.
			ll=Double.toString(location.getLatitude())+","+Double.toString(location.getLongitude());
			addres = location.getAddrStr();
			LocationBase.saveLocation(location);
			City=location.getCity();
			isAddress=true;
			location_tv.setText(addres);
			location_line.setVisibility(View.VISIBLE);
			location_exit.setVisibility(View.VISIBLE);
		}else{
			// With no fix the address is turned off and the row shows the placeholder prompt.
			isAddress=false;
			addres = "定位失败";
			City="点击显示地理位置定位";
			location_line.setVisibility(View.GONE);
			location_exit.setVisibility(View.GONE);
			location_tv.setText(City);
		}
	}

	@Override
	public void returnvalue(byte[] responseBody) {//图片url
		try {
			String str=new String(responseBody);
			System.out.println("str:"+str);
			JSONObject json=new JSONObject(str);
			
			JSONObject json2=json.getJSONObject("data");
			path.put(json2.getString("avatar"));  
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
			// The reply is counted even if parsing failed, so the post still goes once every
			// upload has replied, just without that URL.
			if (index==mSelectPath.size()) {
		     issueDynamic();
			}else{
			index++;
			}
	}

	@Override
	public void returnerror(int statusCode, byte[] responseBody) {
	}

	@Override
	public void state(int code) {
		if (code == 200) {
			Toast.makeText(this, "分享成功.", Toast.LENGTH_SHORT).show();
		} else {
			String eMsg = "";
			if (code == -101){
				eMsg = "没有授权";
			}
			Toast.makeText(this, "分享失败["+code+"] " +
					eMsg,Toast.LENGTH_SHORT).show();
		}
	}
}
