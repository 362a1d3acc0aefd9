/*
 * Registers a new account by phone number. A verification request returns an id that is stored in
 * myAuraId and starts a 60-second resend countdown. The register button checks the form and then
 * uploads an avatar: the single picture picked from the gallery or taken with the camera, or else
 * a random bundled image. UpImg reports back through returnvalue, which stores the returned avatar
 * and calls RegisterOne. RegisterOne posts the account data, and on success RegisterTwo posts the
 * profile with that avatar, after which the activity hands phone and password back to its caller
 * with result code 200 and finishes.
 */
package com.allarex.doulao.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UpImg;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements UpImg.ImgReturn{

	private TextView codetime,usermanual,login;
	private EditText name,pwd,phone,code;
	private Button register;
	private TimeCount timeCount;
	/**
	 * Id returned by a successful verification request; it stays empty until getCode succeeds, and
	 * the register button refuses to go on while it is empty. Both registration requests send it.
	 */
	private String myAuraId="" ;
	/**
	 * Sent as gender by RegisterOne; nothing in this class changes it from 1.
	 */
	private String gender="1";
	private CircleImageView head;  //头像
	private LinearLayout login_logo;
	private static final int REQUEST_IMAGE = 0x02;      // 相册
	/**
	 * Camera output file, created when the camera is launched from Dialog and read back in
	 * onActivityResult under request code 100.
	 */
	private File mTmpFile;//照相
	/**
	 * Paths of the chosen pictures. Only when it holds exactly one path is that file uploaded as
	 * the avatar; otherwise a random bundled image is used.
	 */
	private ArrayList<String> mSelectPath=new ArrayList<>();
	/**
	 * Avatar value from the upload response, set in returnvalue and sent as avatar by RegisterTwo;
	 * it stays empty if never set.
	 */
	private String headStr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The registration layout is set before super.onCreate, so it is in place for the view
		// lookups in initUi.
		setContentView(R.layout.register_activity);
		super.onCreate(savedInstanceState);
	}

	/**
	 *选择图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {	//相册选取
			// The selector result replaces the list, so picking several pictures makes its size
			// differ from one, and the register button then falls back to a random default avatar.
			mSelectPath = data.getStringArrayListExtra("select_result");
			// Each picked picture is decoded and shown in turn, so the head view ends up showing
			// the last one.
			for (int i=0;i<mSelectPath.size();i++){
				String string=mSelectPath.get(i);
				Bitmap bitmap =getBitmap(string);
				head.setImageBitmap(bitmap);
			}
		}
		// 100 is the request code used when the camera is launched in Dialog.
		if (requestCode == 100&& resultCode == RESULT_OK) {//照相
			try {
				// The camera shot becomes the only path, so registration will upload it. Any
				// exception in this block is swallowed and the head image is left as it was.
				mSelectPath.clear();
				mSelectPath.add(mTmpFile.getAbsolutePath());
				Bitmap bitmap =getBitmap(mTmpFile.getAbsolutePath());
				head.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}

	public Bitmap getBitmap(String mSelectPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the image's width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(mSelectPath, options);
		int originalWidth=options.outWidth;
		int originalHeight=options.outHeight;
		float scaleWidth = 0f;
		float scaleHeight = 0f;
		options.inJustDecodeBounds = false;
		// Both scale factors are 0, so inSampleSize is 0, which BitmapFactory treats like 1, and
		// the file is decoded at full size.
		options.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
		WeakReference<Bitmap> bm =new WeakReference<Bitmap>(BitmapFactory.decodeFile(mSelectPath, options));
		// Scaling to the width and height read in the first pass gives a bitmap of the file's own
		// size; for example, 1080x1920 stays 1080x1920.
		Bitmap bitmap=Bitmap.createScaledBitmap(bm.get(), originalWidth, originalHeight, true);
		return bitmap;
	}

	@Override
	protected void initData() {
		// A countdown of 60000 ms that ticks every 1000 ms and drives the resend label after a
		// code is requested.
		timeCount = new TimeCount(60000, 1000);
	}

	@Override
	protected void initUi() {
		codetime=(TextView) findViewById(R.id.codetime);
		usermanual=(TextView) findViewById(R.id.usermanual);
		name=(EditText) findViewById(R.id.name);
		pwd=(EditText) findViewById(R.id.pwd);
		phone=(EditText) findViewById(R.id.phone);
		code=(EditText) findViewById(R.id.code);
		login=(TextView) findViewById(R.id.login);
		register=(Button) findViewById(R.id.register);
		login_logo=(LinearLayout) findViewById(R.id.login_logo);
		head=(CircleImageView)findViewById(R.id.head);
		showTitleIBtnLeft();
		setTitleCenterTxt("注册");
		showTheme(2);
	}

	@Override
	protected void initListener() {
		usermanual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegisterActivity.this, Web.class);
				it.putExtra("title", "兜捞用户协议");
				it.putExtra("url", "http://share.agreement.example/tk.htm");
				startActivity(it);
			}
		});

		codetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an 11-character phone number is accepted. The label is made unclickable
				// before the request, so further taps do nothing until getCode's callbacks
				// re-enable it or the countdown ends.
				if (phone.getText().toString().length()==11){
					codetime.setClickable(false);
					getCode();
				}else {
					showDiao("请输入正确的手机号码");
				}
			}
		});

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order and stop at the first failure: verification id
				// present, nickname non-empty and at most 14 by Utils.length, password at least 6
				// characters, phone exactly 11 characters. The typed code is not checked here;
				// RegisterOne sends it as verific.
				if(myAuraId.equals("")){
					showDiao("请输入验证码");
				}else if(name.getText().toString().length()<=0){
					showDiao("请输入昵称");
				}else if(Utils.length(name.getText().toString())>14){
					showDiao("昵称格式错误");
				}else if (pwd.getText().toString().length()<6){
					showDiao("请输入不小于6位的密码");
				}else if (phone.getText().toString().length()!=11){
					showDiao("请输入正确的手机号码");
				}else {
					// Exactly one stored path means a picture the user chose, and it is uploaded
					// from its file. Otherwise nextInt(9) yields 0 to 8 and the matching bundled
					// image is uploaded. Both paths continue in returnvalue.
					if (mSelectPath.size()==1){
						UpImg.strImg(RegisterActivity.this, mSelectPath.get(0));
					}else {
						Random r = new Random();
						int index = r.nextInt(9);
						intiIndex(index);
					}
				}
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the previous screen without setting a result.
				finish();
			}
		});

		login_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog();
			}
		});

	}

	//按序号选取默认头像并上传
	public  void intiIndex(int index) {
		Bitmap bmp;
		Resources res = getResources();
		// Indices 0 to 8 map to the nine bundled images. Any other value falls through to the
		// default, which uses the same image as index 8.
		switch (index) {
			case 0:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg0);
				break;
			case 1:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg1);
				break;
			case 2:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg2);
				break;
			case 3:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg3);
				break;
			case 4:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg4);
				break;
			case 5:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg5);
				break;
			case 6:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg6);
				break;
			case 7:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg7);
				break;
			case 8:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg8);
				break;
			default:
				bmp = BitmapFactory.decodeResource(res, R.mipmap.my_beautifulbg8);
				break;
		}
		// Uploads the decoded bitmap; the result arrives in returnvalue or returnerror.
		UpImg.bitImg(RegisterActivity.this, bmp);
	}

	/*
	* 修改头像
	* */
	private void Dialog(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				RegisterActivity.this).inflate(R.layout.dialog_register, null);
		final Dialog dialog = new AlertDialog.Builder(RegisterActivity.this).create();
		TextView photograph=(TextView)layout.findViewById(R.id.photograph);
		TextView photo=(TextView)layout.findViewById(R.id.photo);
		TextView cancel=(TextView)layout.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断是否有可处理拍照的应用
				if (cameraIntent.resolveActivity(getPackageManager()) != null) {
					// The temp file is created only when some app can take the picture. Its Uri is
					// passed as EXTRA_OUTPUT, so the photo is written there for onActivityResult
					// to read.
					mTmpFile = FileUtils.createTmpFile(RegisterActivity.this);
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
			public void onClick(View v) {
				// Opens the selector with at most 9 pictures and no camera entry. Any current
				// selection is passed as the default, so those pictures show as already picked.
				int selectedMode = 0;
				int maxNum = 9;
				Intent intent = new Intent(RegisterActivity.this, MultiImageSelectorActivity.class);
				// 是否显示拍照
				intent.putExtra("show_camera", false);
				// 最大可选择图片数量
				intent.putExtra("max_select_count", maxNum);
				// 选择模式
				intent.putExtra("select_count_mode", selectedMode);
				// 默认选择
				if(mSelectPath != null && mSelectPath.size()>0){
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		// The sheet sits at the bottom of the screen and uses the mystyle window animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		// The inflated layout is set on the window after show(), replacing the dialog's own
		// content view.
		dialog.getWindow().setContentView(layout);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void returnvalue(byte[] body) {
		try {
			// The body is decoded with the platform default charset and must hold a data object
			// with an avatar string. A JSON error only prints a stack trace, and RegisterOne is
			// then not called.
			String str=new String(body);
			JSONObject object=new JSONObject(str);
			JSONObject jsonObject=object.getJSONObject("data");
			headStr=jsonObject.getString("avatar");
			RegisterOne();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void returnerror(int status, byte[] body) {
		// An upload failure ends the flow here, because RegisterOne is never reached.
		showDiao("网络异常，请检查网络！");

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// When the countdown ends, the label is recoloured, reworded and made clickable again
			// so another code can be requested.
			codetime.setTextColor(getResources().getColor(R.color.theme_bar));
			codetime.setText("重新获取验证码");
			codetime.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Shows the whole seconds left, rounded down: 59999 ms remaining shows 59s.
			codetime.setText(millisUntilFinished /1000+"s");
		}
	}

	/*
	* 获取验证码
	* */
	private void getCode(){
		NetLink netLink=new NetLink(RegisterActivity.this,Request.Method.GET,"/AuraMesh_New/Login/phoneVerification") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject((String) response);
						// Success means res equals 0, and the id is read from re. Every other
						// outcome makes the label clickable again so the user can retry.
						if (object.getInt("res") == 0) {
							myAuraId = object.getString("re");
							// The label stays unclickable for the whole countdown;
							// TimeCount.onFinish re-enables it.
							codetime.setClickable(false);
							codetime.setTextColor(getResources().getColor(R.color.theme_blue));
							timeCount.start();
						} else {
							showDiao(object.getString("message"));
							codetime.setClickable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						codetime.setClickable(true);
					}
				} else {
					showDiao("网络异常，请检查网络！");
					codetime.setClickable(true);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showDiao("网络异常，请检查网络！");
				codetime.setClickable(true);
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<>();
				params.put("mobile", phone.getText().toString());
				return params;
			}
		};
		netLink.execute();
	}

	/*
	* 注册
	* */
	private void RegisterOne(){
		// The progress dialog stays up across RegisterOne and RegisterTwo. It is dismissed on a
		// failure here or when RegisterTwo responds.
		showDialog("注册中....");
		NetLink netLink=new NetLink(this,Request.Method.POST,"/AuraMesh_New/Login/phoneRegist") {
			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject((String) response);
						// This endpoint signals success with re equal to 0, unlike getCode, which
						// checks res.
						if (object.getInt("re") == 0) {
							RegisterTwo("");
						}else {
							dismissDialog();
							showDiao(object.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					dismissDialog();
					showDiao("网络异常，请检查网络！");
				}
				// The code label is made clickable again after any response, whether or not
				// registration succeeded.
				codetime.setClickable(true);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showDiao("网络异常，请检查网络！");
				codetime.setClickable(true);
			}

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> params = new HashMap<>();
				// Sends the id from getCode together with the typed code as verific, plus the
				// values from the form.
				params.put("myAuraId", myAuraId);
				params.put("mobile", phone.getText().toString());
				params.put("password", pwd.getText().toString());
				params.put("gender", gender);
				params.put("verific", code.getText().toString());
				params.put("screenName", name.getText().toString());
				return params;
			}
		};
		netLink.execute();
	}
	
	private void RegisterTwo(final String avatar){
		NetLink netLink=new NetLink(this,Request.Method.POST,"/AuraMesh_New/Personal/setMyProfile_new") {
			@Override
			public void onResponse(Object response) {
				dismissDialog();
				if (response != null) {
					try {
						JSONObject object = new JSONObject((String) response);
						// This endpoint signals success with status equal to 0.
						if (object.getInt("status") == 0) {
							showDiao("注册完成");
						dismissDialog();
						// Phone and password go back to the caller under result code 200, the only
						// result this activity sets.
						Intent it1=new Intent();
							it1.putExtra("phone", phone.getText().toString());
							it1.putExtra("pwd", pwd.getText().toString());
						setResult(200, it1);
						finish();
					}else {
						showDiao(object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				showDiao("网络异常，请检查网络！");
			}
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissDialog();
			showDiao("网络异常，请检查网络！");
		}
		@Override
		public HashMap<String, String> setParams() {
			HashMap<String, String> params = new HashMap<>();
			params.put("myAuraId", myAuraId);
			// The avatar comes from headStr, which returnvalue set; birthday is always sent as 0.
			params.put("avatar", headStr);
			params.put("birthday", "0");
			return params;
		}
	};
	netLink.execute();
	}
}
