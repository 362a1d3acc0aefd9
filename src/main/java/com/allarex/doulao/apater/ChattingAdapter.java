/*
 * Turns a list of chat messages into list rows and handles the actions people take on those rows.
 * getView inflates a new row for every position and hides all six bubble kinds: text, image and
 * voice, each as sent or received. It then shows only the bubble that matches the message type and
 * the "SEND" flag. Message content is a comma-separated string, and the last entry is the path or
 * address that gets shown or played. Long-pressing a text bubble opens a copy/delete popup that
 * changes the shared arrayList and the SignDao, then refreshes the list. sendVoiceAnimation and
 * cviHandler share cVImg and cVImgIndex to cycle three voice frames.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allarex.doulao.Listener.SaveListenter;
import com.allarex.doulao.R;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.model.LoginUser;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.utils.EmotionUtil;
import com.allarex.doulao.utils.MyImageGetter;
import com.allarex.doulao.utils.MyLoader;
import com.allarex.doulao.utils.MyMediaPlayer;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.CircleImageView;
import com.allarex.doulao.view.MyECMessage;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ChattingAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Only stored and returned by the accessors below; getView does not read it.
	 */
	private LoginUser loginUser;
	/**
	 * The list is shared with the caller, and the popup's delete action removes entries from it
	 * directly, so the caller sees those removals.
	 */
	private ArrayList<MyECMessage> arrayList;
	private ImageLoaders imgLoader; 
	private SignDao signDao;
	DisplayImageOptions options;
	private MyImageGetter myImageGetter;
	private int sWidth;
	private int sHeight;
	/**
	 * Half of the shorter screen side, used as the longest side of image bubbles; for example, a
	 * 1080x1920 screen gives 540.
	 */
	private int maxWH;
	public ChattingAdapter(Context context, ArrayList<MyECMessage> arrayList){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrayList = arrayList;
		imgLoader = new ImageLoaders(mContext);
		signDao = new SignDao(context);
		// The DAO is opened once here and stays open for the click handlers that update or delete
		// stored messages.
		signDao.open();
		myImageGetter = new MyImageGetter(context);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		sWidth = wm.getDefaultDisplay().getWidth();
		sHeight = wm.getDefaultDisplay().getHeight();
		maxWH = sWidth>sHeight?sHeight/2:sWidth/2;
		// Placeholder image for loading, empty URI and failure, cached in memory and on disk; the
		// image bubbles below use MyLoader's own options instead.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.mipmap.image_de)
			.showImageForEmptyUri(R.mipmap.image_de)
			.showImageOnFail(R.mipmap.image_de)
			.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public LoginUser getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(LoginUser loginUser) {
		this.loginUser = loginUser;
	}

	public ArrayList<MyECMessage> getArrayList() {
		return arrayList;
	}

	/**
	 * Replacing the list does not refresh the view; notifyDataSetChanged must still be called.
	 */
	public void setArrayList(ArrayList<MyECMessage> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position itself, so ids shift when an earlier message is deleted.
		return i;
	}

	@Override
	public View getView(final int i, final View convertView, ViewGroup viewGroup) {
		// Captured by the long-click listeners so the popup acts on this row's position.
		final int longIndex = i;
		// A new row is inflated on every call and convertView is not reused, so each listener
		// below is bound to this row's own message.
		View chatView = mInflater.inflate(R.layout.chat_layout_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder();
		final MyECMessage myECMessage = arrayList.get(i);
		//消息展示
		viewHolder.message_time = (TextView) chatView.findViewById(R.id.message_time);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd H:m:s");
		Date d = new Date(myECMessage.getMsg().getMsgTime());
		viewHolder.message_time.setText(UserUtil.convertTimeToCommonStyle(d));
		// The timestamp shows on the first row, and after that only when the gap to the previous
		// message is over 300 whole seconds. Gaps are integer-divided, so 300999 ms counts as 300
		// s and stays hidden, while a 6-minute gap (360 s) shows.
		if(i>0){
			
			long temps = myECMessage.getMsg().getMsgTime() - arrayList.get(i-1).getMsg().getMsgTime();
			if(temps/1000>5*60){
				viewHolder.message_time.setVisibility(View.VISIBLE);
			}else{
				viewHolder.message_time.setVisibility(View.GONE);
			}
		}else{
			viewHolder.message_time.setVisibility(View.VISIBLE);
		}
		viewHolder.sendView = chatView.findViewById(R.id.chat_send_view);
		// Every bubble container starts out hidden; the type dispatch near the end makes exactly
		// one visible for TXT, IMAGE and VOICE.
		viewHolder.sendView.setVisibility(View.GONE);
		viewHolder.sendText = (TextView) chatView.findViewById(R.id.chat_send_text);
		viewHolder.sendAvatar = (ImageView) chatView.findViewById(R.id.chat_send_avatar);
		viewHolder.sendState = (ImageView) chatView.findViewById(R.id.chat_send_state);
		viewHolder.sendText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false reports the long press as not consumed.
				showPopupWindow(v,longIndex);
				return false;
			}
		});
		viewHolder.sendAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,PersonalInfoActivity.class);
					// The profile screen receives the message's getForm value under "MyAuraId";
					// every avatar listener below does the same.
					intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
					mContext.startActivity(intent);
				}
			});
		viewHolder.reveiveView = chatView.findViewById(R.id.chat_reveive_view);
		viewHolder.reveiveView.setVisibility(View.GONE);
		viewHolder.receiveText = (TextView) chatView.findViewById(R.id.chat_reveive_text);
		viewHolder.receiveAvatar = (ImageView) chatView.findViewById(R.id.chat_reveive_avatar);
		viewHolder.receiveState = (ImageView) chatView.findViewById(R.id.chat_reveive_state);
		viewHolder.receiveText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopupWindow(v,longIndex);
				return false;
			}
		});
		viewHolder.receiveAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
				mContext.startActivity(intent);
			}
		});
		//图片
		viewHolder.chat_send_img_view = chatView.findViewById(R.id.chat_send_img_view);
		viewHolder.chat_send_img_view.setVisibility(View.GONE);
		viewHolder.chat_send_img_avatar = (CircleImageView) chatView.findViewById(R.id.chat_send_img_avatar);
		viewHolder.chat_send_img = (RoundAngleImageViewAll) chatView.findViewById(R.id.chat_send_img);
		viewHolder.chat_send_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONArray array = new JSONArray();
				String []imgs = myECMessage.getMsg_content().split(",");
				String iUrl = "";
				if(myECMessage.getReceiveORsend().equals("SEND")){
					iUrl = "file://"+imgs[imgs.length-1];
				}else{
					iUrl = imgs[imgs.length-1];
					if(!iUrl.contains("http")){
						iUrl = "file://"+imgs[imgs.length-1];
					}
				}
				// The viewer gets a one-element JSON array, starts at index 0 and is put in album
				// mode.
				array.put(iUrl);
				Intent intent = new Intent(mContext,ActivityShowImgs.class);
				intent.putExtra(ActivityShowImgs.CLICKIMAGE, array.toString());
				intent.putExtra(ActivityShowImgs.CLICKIMAGENUM, 0);
				intent.putExtra("isAlbum", true);
				mContext.startActivity(intent);
			}
		});
		viewHolder.chat_send_img_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
				mContext.startActivity(intent);
			}
		});
		viewHolder.chat_reveive_img_view = chatView.findViewById(R.id.chat_reveive_img_view);
		viewHolder.chat_reveive_img_view.setVisibility(View.GONE);
		viewHolder.chat_reveive_img_avatar = (CircleImageView) chatView.findViewById(R.id.chat_reveive_img_avatar);
		viewHolder.chat_reveive_img = (RoundAngleImageViewAll) chatView.findViewById(R.id.chat_reveive_img);
		viewHolder.chat_reveive_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONArray array = new JSONArray();
				// Same address rule as the sent-image click handler above.
				String []imgs = myECMessage.getMsg_content().split(",");
				String iUrl = "";
				if(myECMessage.getReceiveORsend().equals("SEND")){
					iUrl = "file://"+imgs[imgs.length-1];
				}else{
					iUrl = imgs[imgs.length-1];
					if(!iUrl.contains("http")){
						iUrl = "file://"+imgs[imgs.length-1];
					}
				}
				array.put(iUrl);
				Intent intent = new Intent(mContext,ActivityShowImgs.class);
				intent.putExtra(ActivityShowImgs.CLICKIMAGE, array.toString());
				intent.putExtra(ActivityShowImgs.CLICKIMAGENUM, 0);
				intent.putExtra("isAlbum", true);
				mContext.startActivity(intent);
			}
		});
		viewHolder.chat_reveive_img_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
				mContext.startActivity(intent);
			}
		});
		//语音
		viewHolder.chat_send_voice_view = chatView.findViewById(R.id.chat_send_voice_view);
		viewHolder.chat_send_voice_view.setVisibility(View.GONE);
		viewHolder.chat_send_voice_avatar = (CircleImageView) chatView.findViewById(R.id.chat_send_voice_avatar);
		viewHolder.chat_send_voice_bf = chatView.findViewById(R.id.chat_send_voice_bf);
		viewHolder.chat_send_voice_jd = (ImageView) chatView.findViewById(R.id.chat_send_voice_jd);
		viewHolder.chat_send_voice_time = (TextView) chatView.findViewById(R.id.chat_send_voice_time);
		viewHolder.chat_send_voice_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
				mContext.startActivity(intent);
			}
		});
		viewHolder.chat_send_voice_bf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sent voice plays the last comma-separated entry directly.
				String []vpaths = myECMessage.getMsg_content().split(",");
				MyMediaPlayer.getMyMediaPlayer().setDataSource(vpaths[vpaths.length-1]);
			}
		});
		
		viewHolder.chat_reveive_voice_view = chatView.findViewById(R.id.chat_reveive_voice_view);
		viewHolder.chat_reveive_voice_view.setVisibility(View.GONE);
		viewHolder.chat_reveive_voice_avatar = (CircleImageView) chatView.findViewById(R.id.chat_reveive_voice_avatar);
		viewHolder.chat_reveive_voice_bf = chatView.findViewById(R.id.chat_reveive_voice_bf);
		viewHolder.chat_reveive_voice_jd = (ImageView) chatView.findViewById(R.id.chat_reveive_voice_jd);
		viewHolder.chat_reveive_voice_time = (TextView) chatView.findViewById(R.id.chat_reveive_voice_time);
		viewHolder.chat_reveive_voice_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
				mContext.startActivity(intent);
			}
		});
		viewHolder.chat_reveive_voice_bf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String []vpaths = myECMessage.getMsg_content().split(",");
				// More than one entry means a local copy was already saved, so the last entry is
				// played. A single entry is the remote source: it is downloaded on a background
				// thread to the album path, named by the current time in milliseconds.
				if(vpaths.length>1){
					MyMediaPlayer.getMyMediaPlayer().setDataSource(vpaths[vpaths.length-1]);
				}else{
					final String oPath = vpaths[vpaths.length-1];
					final String newfPath = UserUtil.getALBUM_PATH() + new Date().getTime();
					Thread t = new Thread(){

						@Override
						public void run() {
							super.run();
							Utils.saveFileNet(oPath, newfPath, new SaveListenter() {

								@Override
								public void saveEnd() {
									// The content becomes "source,localPath" and is saved before
									// playback, so the next tap takes the first branch and skips
									// the download.
									myECMessage.setMsg_content(oPath+","+newfPath);
									signDao.updateImgMsg(myECMessage);
									MyMediaPlayer.getMyMediaPlayer().setDataSource(newfPath);
								}
								
							});
						}
						
					};
					t.start();
				}
				
			}
		});
		// FILE and any other type leave every bubble hidden, so only the timestamp can show.
		if(myECMessage.getMsg().getType()==ECMessage.Type.TXT){
			if(myECMessage.getReceiveORsend().equals("SEND")){
				viewHolder.sendView.setVisibility(View.VISIBLE);
				viewHolder.reveiveView.setVisibility(View.GONE);
				viewHolder.sendText.setText(myECMessage.getMsg_content());
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.sendAvatar);
				// The plain text set just above is replaced by HTML in which emotion markup is
				// turned into images through myImageGetter.
				viewHolder.sendText.setText(Html.fromHtml(
						EmotionUtil.getEmotionalHTML(myECMessage.getMsg_content()), 
                        myImageGetter, null));
			}else{
				viewHolder.sendView.setVisibility(View.GONE);
				viewHolder.reveiveView.setVisibility(View.VISIBLE);
				viewHolder.receiveText.setText(myECMessage.getMsg_content());
				viewHolder.receiveText.setText(Html.fromHtml(
						EmotionUtil.getEmotionalHTML(myECMessage.getMsg_content()), 
                        myImageGetter, null));
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.receiveAvatar);
			}
		}else if(myECMessage.getMsg().getType()==ECMessage.Type.IMAGE){
			if(myECMessage.getReceiveORsend().equals("SEND")){
				viewHolder.chat_send_img_view.setVisibility(View.VISIBLE);
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.chat_send_img_avatar);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				// A sent image is always read from the local file named by the last entry.
				String []imgs = myECMessage.getMsg_content().split(",");
				
					String iUrl = "file://"+imgs[imgs.length-1];
					// loadImageSync loads the bitmap on the calling thread only to learn its size;
					// displayImage then fills the view on its own.
					Bitmap bm = MyLoader.getMyLoader(mContext)
							.getmImageLoader().loadImageSync(iUrl);
					MyLoader.getMyLoader(mContext)
							.getmImageLoader()
							.displayImage(iUrl, viewHolder.chat_send_img,MyLoader.getMyLoader(mContext).options);
					if (bm != null) {
					ViewGroup.LayoutParams lp = viewHolder.chat_send_img.getLayoutParams();
					lp.width = bm.getWidth();
					lp.height = bm.getHeight();
					// The longer bitmap side is set to maxWH and the other is scaled to match,
					// using integer math. With maxWH 540, an 800x600 bitmap becomes 540x405 and a
					// 600x800 one becomes 405x540. A null bitmap leaves the layout size unchanged.
					if (bm.getWidth() >= bm.getHeight()) {
						lp.width = maxWH;
						lp.height = maxWH * bm.getHeight() / bm.getWidth();
					} else {
						lp.height = maxWH;
						lp.width = maxWH * bm.getWidth() / bm.getHeight();
					}
					viewHolder.chat_send_img.setLayoutParams(lp);
					}
			}else{
				viewHolder.chat_reveive_img_view.setVisibility(View.VISIBLE);
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.chat_reveive_img_avatar);
				String []imgs = myECMessage.getMsg_content().split(",");
				if(imgs.length>2){
					String iUrl = imgs[imgs.length-1];
					if(!iUrl.contains("http")){
						iUrl = "file://"+iUrl;
					}
					Bitmap bm = MyLoader.getMyLoader(mContext)
							.getmImageLoader().loadImageSync(iUrl);
					MyLoader.getMyLoader(mContext)
							.getmImageLoader()
							.displayImage(iUrl, viewHolder.chat_reveive_img,MyLoader.getMyLoader(mContext).options);
					if (bm != null) {
					ViewGroup.LayoutParams lp = viewHolder.chat_reveive_img.getLayoutParams();
					lp.width = bm.getWidth();
					lp.height = bm.getHeight();

					lp.width = bm.getWidth();
					lp.height = bm.getHeight();
					if (bm.getWidth() >= bm.getHeight()) {
						lp.width = maxWH;
						lp.height = maxWH * bm.getHeight() / bm.getWidth();
					} else {
						lp.height = maxWH;
						lp.width = maxWH * bm.getWidth() / bm.getHeight();
					}
					viewHolder.chat_reveive_img.setLayoutParams(lp);
					}
				}else{
					String iUrl = imgs[imgs.length-1];
					MyLoader.getMyLoader(mContext)
							.getmImageLoader()
							.displayImage(iUrl, viewHolder.chat_reveive_img,MyLoader.getMyLoader(mContext).options);
					String sUrl = imgs[0];
					if(!sUrl.contains("http")){
						sUrl = "file://"+sUrl;
					}
					Bitmap bm;
					// If loadImageSync returns null, the dereference throws, the catch logs it and
					// the bubble keeps its layout size.
					try {
						bm = MyLoader.getMyLoader(mContext)
								.getmImageLoader().loadImageSync(sUrl);
						ViewGroup.LayoutParams lp = viewHolder.chat_reveive_img.getLayoutParams();
						lp.width = bm.getWidth();
						lp.height = bm.getHeight();
						if (bm.getWidth() >= bm.getHeight()) {
							lp.width = maxWH;
							lp.height = maxWH * bm.getHeight() / bm.getWidth();
						} else {
							lp.height = maxWH;
							lp.width = maxWH * bm.getWidth() / bm.getHeight();
						}
						viewHolder.chat_reveive_img.setLayoutParams(lp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}else if(myECMessage.getMsg().getType()==ECMessage.Type.VOICE){
			if(myECMessage.getReceiveORsend().equals("SEND")){
				viewHolder.chat_send_voice_view.setVisibility(View.VISIBLE);
				viewHolder.chat_reveive_voice_view.setVisibility(View.GONE);
				// The voice length is shown with an "s" suffix, for example "7s".
				viewHolder.chat_send_voice_time.setText(myECMessage.getVo_len()+"s");
				myECMessage.getMsg_content();
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.chat_send_voice_avatar);
			}else{
				viewHolder.chat_send_voice_view.setVisibility(View.GONE);
				viewHolder.chat_reveive_voice_view.setVisibility(View.VISIBLE);
				viewHolder.chat_reveive_voice_time.setText(myECMessage.getVo_len()+"s");
				imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), viewHolder.chat_reveive_voice_avatar);
			}
		}else if(myECMessage.getMsg().getType()==ECMessage.Type.FILE){
			
		}
		
		return chatView;
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to the album path plus fileName, replacing any
	 * existing file of that name.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File myCaptureFile = new File(UserUtil.getALBUM_PATH() + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();

	}
	/**
	 * 获取远程图片的输入流
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public InputStream getImageStream(String path)throws Exception{
		// Uses a 5-second connect timeout and returns the open stream only on HTTP 200, otherwise
		// null; the caller then owns the stream and must close it.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if(conn.getResponseCode()==200){
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 获取远程图片的byte[]数据
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public byte[] getImage(String path)throws Exception{
		// Reads the whole body into memory through UserUtil.readStream on HTTP 200, otherwise
		// returns null; an exception from opening the stream is thrown to the caller.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if(conn.getResponseCode()==200){
			//通过工具类，读取二进制数据
			return UserUtil.readStream(inStream);
		}
		return null;
	}

	/**
	 * The view currently animating and its kind: 0 selects the sent frames, and any other value
	 * selects the received frames.
	 */
	private ImageView cVImg = null;
	private int cVImgIndex = 0;
	
	/**
	 * 语音捕捉动画层
	 * @param index
	 * @param time
	 * @param iv
	 */
	public void sendVoiceAnimation(int index,String time,ImageView iv){
		// The previously animating view is reset to its third frame before the animation moves to
		// the new view.
		if(cVImg!=null){
			if(cVImgIndex==0){
				cVImg.setImageResource(svImg[2]);
			}else{
				cVImg.setImageResource(rvImg[2]);
			}
		}
		cVImgIndex = index;
		cVImg = iv;
		// Three frames per second: time "4" posts 12 messages with what cycling 0,1,2. The caller
		// is blocked for about 12 × 333 ms, which is roughly 4 s. A non-numeric time throws
		// NumberFormatException.
		int vTime = Integer.parseInt(time)*3;
		for(int i=0;i<vTime;i++){
			Message msg = new Message();
			msg.what = i%3;
			cviHandler.sendMessageDelayed(msg, 0);
			try {
				Thread.sleep(333);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	private int[] svImg = {R.mipmap.chat_activity_voice_send_1,R.mipmap.chat_activity_voice_send_2
			,R.mipmap.chat_activity_voice_send_3};
	private int[] rvImg = {R.mipmap.chat_activity_voice_reveive_1,R.mipmap.chat_activity_voice_reveive_2
		,R.mipmap.chat_activity_voice_reveive_3};
	/**
	 * Frames are applied on the looper of the thread that built the adapter. cVImg is read when
	 * each message is handled, so pending frames follow a later switch of view.
	 */
	private Handler cviHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(cVImgIndex==0){
				cVImg.setImageResource(svImg[msg.what]);
			}else{
				cVImg.setImageResource(rvImg[msg.what]);
			}
			
		}
		
	};
	
	/**
	 * Holds one row's views; it is created fresh in each getView call and not kept as a tag.
	 */
	class ViewHolder{
		TextView message_time;
		View sendView;
		TextView sendText;
		ImageView sendAvatar;
		ImageView sendState;
		View reveiveView;
		TextView receiveText;
		ImageView receiveAvatar;
		ImageView receiveState;
		
		View chat_send_img_view;
		CircleImageView chat_send_img_avatar;
		RoundAngleImageViewAll chat_send_img;

		View chat_reveive_img_view;
		CircleImageView chat_reveive_img_avatar;
		RoundAngleImageViewAll chat_reveive_img;
		
		View chat_send_voice_view;
		CircleImageView chat_send_voice_avatar;
		View chat_send_voice_bf;
		ImageView chat_send_voice_jd;
		TextView chat_send_voice_time;
		
		View chat_reveive_voice_view;
		CircleImageView chat_reveive_voice_avatar;
		View chat_reveive_voice_bf;
		ImageView chat_reveive_voice_jd;
		TextView chat_reveive_voice_time; 
	}
	
	/**
	 * cid is the position recorded when the row was built, and both popup actions index arrayList
	 * with it.
	 */
	private void showPopupWindow(View view, final int cid) {	
			        
		final int sid = cid;
        // 一个自定义的布局，作为显示的内容  
        View contentView = LayoutInflater.from(mContext).inflate(  
                R.layout.chat_pop_w_layout, null);  
        // 设置按钮的点击事件  
        TextView chat_pop_w_dle = (TextView) contentView.findViewById(R.id.chat_pop_w_dle);
        TextView chat_pop_w_cl = (TextView) contentView.findViewById(R.id.chat_pop_w_cl);
        
        final PopupWindow popupWindow = new PopupWindow(contentView,  
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        
        chat_pop_w_cl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emoji markup is converted back to plain text before copying, then the popup
				// closes.
				String text = EmotionUtil.convertEmojiToNormalImage(
						arrayList.get(sid).getMsg_content());
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext
				        .getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
				popupWindow.dismiss();
			}
		});
        
        chat_pop_w_dle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("button is pressed");
				// The stored message is deleted by its id first, then the list entry is removed.
				// Notifying afterward makes the list recount and rebuild its rows with new
				// positions.
				signDao.deleteMsgOfMsgId(arrayList.get(sid).getMsg().getMsgId());
	            arrayList.remove(sid);
	            popupWindow.dismiss();  
	            notifyDataSetChanged();
			}
		});
        // 设置好参数之后再show  
        popupWindow.setTouchable(true);  
          
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                Log.i("chatpop", "onTouch : ");  
                  
                return false;  
                // 这里如果返回true的话，touch事件将被拦截  
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
            }  
        });
        
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框  
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(  
                R.mipmap.selectmenu_bg_downward));  
  
        // 设置好参数之后再show 
        int x = 0,dh = 0;
        int[] location = new int[2];  
        // The popup is placed at the pressed view's horizontal center and top edge on screen; a
        // view at (100,500) that is 200 wide puts it at (200,500).
        view.getLocationOnScreen(location);
        dh = location[1]; 
        x = location[0]-contentView.getWidth()/2;
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY
        		, location[0]+view.getWidth()/2, dh);
	}
	
	/**
	 * A Thread subclass whose run adds nothing beyond Thread's own run.
	 */
	class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			
		}
		
	}
	
}
