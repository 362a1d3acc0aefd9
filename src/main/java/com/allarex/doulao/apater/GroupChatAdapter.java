/*
 * Turns a list of group chat messages into list rows, building each row from one of seven layouts.
 * getView first checks for a caption row: a text message whose vo_len equals
 * GroupChatActivity.GROUP_APPEAL. Otherwise getReceiveORsend decides between a sent and a received
 * row for text, image or voice. Every row sets its timestamp through ifShowTime, which compares
 * the message with the one just before it in the same list. Image rows are scaled to fit a square
 * of half the shorter screen side. Tapping an incoming voice row that holds only a remote path
 * downloads the file, rewrites the message content and stores it through signDao.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.Listener.SaveListenter;
import com.allarex.doulao.R;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.utils.EmotionUtil;
import com.allarex.doulao.utils.MyImageGetter;
import com.allarex.doulao.utils.MyLoader;
import com.allarex.doulao.utils.MyMediaPlayer;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.MyECMessage;
import com.allarex.doulao.view.RoundAngleImageViewAll;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.ArrayList;
import java.util.Date;

public class GroupChatAdapter extends BaseAdapter {

	/**
	 * Messages shown by the adapter, in display order; ifShowTime also reads the entry before the
	 * current position. Only the two-argument constructor sets it, so getCount, getItem and
	 * getView need that form.
	 */
	private ArrayList<MyECMessage> arrayList;

	private LayoutInflater mInflater = null;

	private Context mContext;
	
	/**
	 * Loads sender avatars into the round avatar views of every row type.
	 */
	private ImageLoaders imgLoader;
	/**
	 * Opened in the constructor and used only to store a received voice message after its content
	 * gains a local path.
	 */
	private SignDao signDao;
	/**
	 * Supplies images for the emotion tags that EmotionUtil puts into text, when Html.fromHtml
	 * renders message text.
	 */
	private MyImageGetter myImageGetter;
	
	private int sWidth;
	private int sHeight;
	/**
	 * Longest side any chat image may take, half the shorter screen side; e.g. a 1080 x 1920
	 * screen gives 540.
	 */
	private int maxWH;
	
	

	/**
	 * Fetches the inflater and screen size once, so every getView call reuses maxWH instead of
	 * querying the display.
	 */
	public GroupChatAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader  = new ImageLoaders(mContext);
		signDao = new SignDao(context);
		signDao.open();
		myImageGetter = new MyImageGetter(context);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		sWidth = wm.getDefaultDisplay().getWidth();
		sHeight = wm.getDefaultDisplay().getHeight();
		
		// Picks the shorter side so the bound fits in both orientations: 1920 x 1080 also yields
		// 1080 / 2 = 540.
		maxWH = sWidth>sHeight?sHeight/2:sWidth/2;
		
	}

	/**
	 * Delegates to the one-argument constructor for loaders, DAO and sizing, then keeps the
	 * caller's list rather than a copy.
	 */
	public GroupChatAdapter(Context context, ArrayList<MyECMessage> arrayList) {
		this(context);
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh view on every call and ignores convertView, so each row is rebuilt from the
	 * message alone. Types with no branch here, such as FILE, leave convertv null and fall through
	 * to an empty placeholder view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MyECMessage myECMessage = arrayList.get(position);
		View convertv = null;
		// Caption rows are plain text messages marked by vo_len; they show text and time but no
		// avatar or nickname.
		if (myECMessage.getMsg().getType() == ECMessage.Type.TXT
				&& myECMessage.getVo_len().equals(GroupChatActivity.GROUP_APPEAL)) {
			Log.e("info", myECMessage.getVo_len());
			convertv = mInflater.inflate(
					R.layout.group_chat_item_text_capion, parent, false);
			TextView group_chat_item_text_capion_text = (TextView)convertv.findViewById(R.id.group_chat_item_text_capion_text);
			TextView group_chat_capion_time_t = (TextView)convertv.findViewById(R.id.group_chat_capion_time_t);
			
			group_chat_item_text_capion_text.setText(Html.fromHtml(EmotionUtil.getEmotionalHTML(myECMessage
					.getMsg_content()), myImageGetter, null));
			ifShowTime(myECMessage, group_chat_capion_time_t, position);
			
		} else {
			// 本地用户发送的消息
			if (myECMessage.getReceiveORsend().equals("SEND")) {
				if (myECMessage.getMsg().getType() == ECMessage.Type.TXT) {
					// Own text messages never show a send-state icon, because the state view is
					// hidden unconditionally below.
					convertv = mInflater.inflate(R.layout.group_chat_item_text_s, parent,
							false);
					//发送文本消息
					TextSendHolder tsh = new TextSendHolder();
					tsh.group_chat_send_time_t = (TextView)convertv.findViewById(R.id.group_chat_send_time_t);
					tsh.group_chat_send_avatar_t = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_send_avatar_t);
					tsh.group_chat_send_state_t = (ImageView)convertv.findViewById(R.id.group_chat_send_state_t);
					tsh.group_chat_send_text_t = (TextView)convertv.findViewById(R.id.group_chat_send_text_t);
					
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), tsh.group_chat_send_avatar_t);
					tsh.group_chat_send_text_t.setText(Html.fromHtml(EmotionUtil.getEmotionalHTML(myECMessage
							.getMsg_content()), myImageGetter, null));
					System.out.println(myECMessage.getMsg()+"------------"+myECMessage.getMsg().getMsgStatus());
					
					tsh.group_chat_send_state_t.setVisibility(View.GONE);
					ifShowTime(myECMessage, tsh.group_chat_send_time_t, position);

				} else if (myECMessage.getMsg().getType() == ECMessage.Type.IMAGE) {
					// 根据不同的文件类型做不同的设置
					convertv = mInflater
							.inflate(R.layout.group_chat_item_img_s, parent, false);
					
					ImageSendHolder ish = new ImageSendHolder();
					ish.group_chat_send_img = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_send_img);
					ish.group_chat_send_img_avatar = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_send_img_avatar);
					ish.group_chat_send_img_bbgs = convertv.findViewById(R.id.group_chat_send_img_bbgs);
					ish.group_chat_send_img_state = (ImageView)convertv.findViewById(R.id.group_chat_send_img_state);
					ish.group_chat_send_time_i = (TextView)convertv.findViewById(R.id.group_chat_send_time_i);
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), ish.group_chat_send_img_avatar);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					
					// Image content is a comma-separated list of paths, and the last entry is
					// taken as the local file to show.
					String[] imgs = myECMessage.getMsg_content().split(",");
					
					
					String iUrl = "file://"+imgs[imgs.length-1];
					
					// The bitmap is loaded synchronously only to read its size, while displayImage
					// fills the view through the shared loader options. If loading yields null,
					// the layout's own size is kept.
					Bitmap bm = MyLoader.getMyLoader(mContext).getmImageLoader().loadImageSync(iUrl);
					MyLoader.getMyLoader(mContext).getmImageLoader().displayImage(iUrl, 
							ish.group_chat_send_img, MyLoader.getMyLoader(mContext).options);
					
					if(bm!=null){
					ViewGroup.LayoutParams lp = ish.group_chat_send_img.getLayoutParams();
					lp.width = bm.getWidth();
					lp.height = bm.getHeight();
					
					// Scales the longer side to maxWH and the other side proportionally with
					// integer division. For example, 800 x 600 with maxWH 540 becomes 540 x 405,
					// and 600 x 800 becomes 405 x 540.
					if(bm.getWidth()>=bm.getHeight()){
						lp.width = maxWH;
						lp.height = maxWH*bm.getHeight()/bm.getWidth();
					}else{
						lp.height = maxWH;
						lp.width = maxWH*bm.getWidth()/bm.getHeight();
					}
					ish.group_chat_send_img.setLayoutParams(lp);
					}

					ifShowTime(myECMessage, ish.group_chat_send_time_i, position);
					
					
				} else if (myECMessage.getMsg().getType() == ECMessage.Type.VOICE) {
					System.out.println("语音");
					convertv = mInflater
							.inflate(R.layout.group_chat_item_voice_s, parent, false);
					VoiceSendHolder vsh = new VoiceSendHolder();
					vsh.group_chat_receive_avatar_t = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_receive_avatar_t);
					vsh.group_chat_send_time_t = (TextView)convertv.findViewById(R.id.group_chat_send_time_t);
					vsh.group_chat_send_voice_jd = (ImageView)convertv.findViewById(R.id.group_chat_send_voice_jd);
					vsh.group_chat_send_voice_state = (ImageView)convertv.findViewById(R.id.group_chat_send_voice_state);
					vsh.group_chat_send_voice_time = (TextView)convertv.findViewById(R.id.group_chat_send_voice_time);
					vsh.group_chat_send_voice_bf = convertv.findViewById(R.id.group_chat_send_voice_bf);
					
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), vsh.group_chat_receive_avatar_t);
					
					// Voice length comes from vo_len and is shown as seconds, e.g. "12" becomes
					// "12s".
					vsh.group_chat_send_voice_time.setText(myECMessage.getVo_len()+"s");
					vsh.group_chat_send_voice_bf.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Plays the last comma-separated entry of the content, the same rule
							// that picks the sent image path.
							String[] vpaths = myECMessage.getMsg_content().split(",");
							MyMediaPlayer.getMyMediaPlayer().setDataSource(vpaths[vpaths.length-1]);
						}
					});
					
					ifShowTime(myECMessage, vsh.group_chat_send_time_t, position);

				} else if (myECMessage.getMsg().getType() == ECMessage.Type.FILE) {

				}
			} else {
				if (myECMessage.getMsg().getType() == ECMessage.Type.TXT) {
					convertv = mInflater.inflate(R.layout.group_chat_item_text_r,
							parent, false);
					TextReceiveHolder trh = new TextReceiveHolder();
					trh.group_chat_receive_avatar_t = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_receive_avatar_t);
					trh.group_chat_receive_nickname_t =(TextView) convertv.findViewById(R.id.group_chat_receive_nickname_t);
					trh.group_chat_receive_text_t =(TextView) convertv.findViewById(R.id.group_chat_receive_text_t);
					trh.group_chat_receive_time_t =(TextView) convertv.findViewById(R.id.group_chat_receive_time_t);
					
					// Tapping a sender's avatar opens their profile, passing the sender id from
					// getForm under "MyAuraId"; every received row type does the same.
					trh.group_chat_receive_avatar_t.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,PersonalInfoActivity.class);
							intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
							mContext.startActivity(intent);
						}
					});
					
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), trh.group_chat_receive_avatar_t);
					trh.group_chat_receive_nickname_t.setText(myECMessage.getUser_nickname());
					trh.group_chat_receive_text_t.setText(Html.fromHtml(EmotionUtil.getEmotionalHTML(myECMessage
							.getMsg_content()), myImageGetter, null));
					ifShowTime(myECMessage, trh.group_chat_receive_time_t, position);
					
				} else if (myECMessage.getMsg().getType() == ECMessage.Type.IMAGE) {
					// 根据不同的文件类型做不同的设置
					
					convertv = mInflater
							.inflate(R.layout.group_chat_item_img_r, parent, false);
					ImageReceiveHolder irh = new ImageReceiveHolder();
					irh.group_chat_reveive_img = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_reveive_img);
					irh.group_chat_reveive_img_avatar = (RoundAngleImageViewAll)convertv.findViewById(R.id.group_chat_reveive_img_avatar);
					irh.group_chat_reveive_img_state = (ImageView)convertv.findViewById(R.id.group_chat_reveive_img_state);
					irh.group_chat_reveive_img_view = convertv.findViewById(R.id.group_chat_reveive_img_view);
					irh.group_chat_reveive_time_i = (TextView)convertv.findViewById(R.id.group_chat_reveive_time_i);
					
					irh.group_chat_reveive_img_avatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,PersonalInfoActivity.class);
							intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
							mContext.startActivity(intent);
						}
					});
					irh.group_chat_reveive_img_view.setVisibility(View.VISIBLE);
					
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), irh.group_chat_reveive_img_avatar);
					
					String[] imgs = myECMessage.getMsg_content().split(",");
					if(imgs.length>2){
						
						 String iUrl = imgs[imgs.length-1];
							if(!iUrl.contains("http"))
								iUrl  = "file://"+imgs[imgs.length-1];
							Bitmap bm = MyLoader.getMyLoader(mContext).getmImageLoader().loadImageSync(iUrl);
							MyLoader.getMyLoader(mContext).getmImageLoader().displayImage(iUrl, 
									irh.group_chat_reveive_img, MyLoader.getMyLoader(mContext).options);
							
							if(bm!=null){
							ViewGroup.LayoutParams lp = irh.group_chat_reveive_img.getLayoutParams();
							lp.width = bm.getWidth();
							lp.height = bm.getHeight();
							lp.width = bm.getWidth();
							lp.height = bm.getHeight();
							if(bm.getWidth()>=bm.getHeight()){
								lp.width = maxWH;
								lp.height = maxWH*bm.getHeight()/bm.getWidth();
							}else{
								lp.height = maxWH;
								lp.width = maxWH*bm.getWidth()/bm.getHeight();
							}
							
							irh.group_chat_reveive_img.setLayoutParams(lp);
							}
						
					}else{
						 // With one or two entries, the last entry is displayed as given, and
						 // sizing comes from the first entry instead.
						 String iUrl = imgs[imgs.length-1];
							MyLoader.getMyLoader(mContext).getmImageLoader().displayImage(iUrl, 
									irh.group_chat_reveive_img, MyLoader.getMyLoader(mContext).options);
							String sUrl = imgs[0];
							if(!sUrl.contains("http"))
								sUrl  = "file://"+sUrl;
							
							
							// If the first entry cannot be loaded, bm is null and the failing
							// getWidth call lands in the catch. The image view then keeps its
							// layout size.
							try {
								Bitmap bm = MyLoader.getMyLoader(mContext).getmImageLoader().loadImageSync(sUrl);
								ViewGroup.LayoutParams lparams = irh.group_chat_reveive_img.getLayoutParams();
								lparams.width=bm.getWidth();
								lparams.height=bm.getHeight();
								if(bm.getWidth()>=bm.getHeight()){
									lparams.width = maxWH;
									lparams.height = maxWH*bm.getHeight()/bm.getWidth();
								}else{
									lparams.height = maxWH;
									lparams.width = maxWH*bm.getWidth()/bm.getHeight();
								}
								irh.group_chat_reveive_img.setLayoutParams(lparams);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
					
					ifShowTime(myECMessage, irh.group_chat_reveive_time_i, position);
					
				} else if (myECMessage.getMsg().getType() == ECMessage.Type.VOICE) {
					convertv = mInflater
							.inflate(R.layout.group_chat_item_voice_r, parent, false);
					VoiceReceiveHolder vrh = new VoiceReceiveHolder();
					vrh.chat_reveive_voice_avatar = (RoundAngleImageViewAll)convertv.findViewById(R.id.chat_reveive_voice_avatar);
					vrh.chat_reveive_voice_bf = convertv.findViewById(R.id.chat_reveive_voice_bf);
					vrh.chat_reveive_voice_time = (TextView)convertv.findViewById(R.id.chat_reveive_voice_time);
					vrh.group_chat_receive_nickname_v = (TextView)convertv.findViewById(R.id.group_chat_receive_nickname_v);
					vrh.group_chat_receive_time_t = (TextView)convertv.findViewById(R.id.group_chat_receive_time_t);
					
					vrh.chat_reveive_voice_avatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,PersonalInfoActivity.class);
							intent.putExtra("MyAuraId", myECMessage.getMsg().getForm());
							mContext.startActivity(intent);
						}
					});
					
					imgLoader.dispalyAvatar(myECMessage.getUser_avatar(), vrh.chat_reveive_voice_avatar);
					
					vrh.chat_reveive_voice_time.setText(myECMessage.getVo_len()+"s");
					vrh.group_chat_receive_nickname_v.setText(myECMessage.getUser_nickname());
					
					vrh.chat_reveive_voice_bf.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("点击接受语音事件");
							String[] vpaths = myECMessage.getMsg_content().split(",");
							// More than one entry means a local copy already exists as the last
							// entry, so it plays at once.
							if(vpaths.length>1){
								
								MyMediaPlayer.getMyMediaPlayer().setDataSource(vpaths[vpaths.length-1]);
							}else{
								final String oPath = vpaths[vpaths.length-1];
								// A single entry is a remote path: it is downloaded on a new
								// thread to the album directory, using the current time in
								// milliseconds as the file name.
								final String newfPath = UserUtil.getALBUM_PATH()+new Date().getTime();
								Thread t = new Thread(){
									public void run() {
										super.run();
										Utils.saveFileNet(oPath, newfPath, new SaveListenter() {
											
											@Override
											public void saveEnd() {
												// Rewrites the content as "remote,local" and saves
												// it. The next tap then finds two entries and plays
												// the local file without downloading again.
												myECMessage.setMsg_content(oPath+","+newfPath);
												signDao.updateImgMsg(myECMessage);
												MyMediaPlayer.getMyMediaPlayer().setDataSource(newfPath);
											}
										});
									};
								};
								t.start();
								
								
							}
						}
					});
					
					ifShowTime(myECMessage, vrh.group_chat_receive_time_t, position);

				} else if (myECMessage.getMsg().getType() == ECMessage.Type.FILE) {

				}
			}
		}

		// Ensures the list always receives a non-null view even for message types without a
		// layout.
		if (convertv == null) {
			convertv = new View(mContext);
		}
		return convertv;
	}
	
	
	/**
	 * Always sets the formatted time text, but shows it only for the first row or when more than
	 * 300 whole seconds passed since the previous message. A 400 000 ms gap gives 400 s and the
	 * time is shown. A 300 999 ms gap truncates to 300 s and the time is hidden.
	 */
	private void ifShowTime(MyECMessage e,TextView textView,int position) {
		Date date = new Date(e.getMsg().getMsgTime());
		textView.setText(UserUtil.convertTimeToCommonStyle(date));
		
		
		if(position>0){
			MyECMessage oldECMessage = arrayList.get(position-1);
			if((e.getMsg().getMsgTime()-oldECMessage.getMsg().getMsgTime())/1000>300){
				textView.setVisibility(View.VISIBLE);
			}else{
				textView.setVisibility(View.GONE);
			}
				
		}else{
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Groups the views of an incoming text row; getView fills a new one for each row it builds.
	 */
	class TextReceiveHolder{
		RoundAngleImageViewAll group_chat_receive_avatar_t;
		TextView group_chat_receive_nickname_t;
		TextView group_chat_receive_text_t;
		TextView group_chat_receive_time_t;
	}
	
	/**
	 * Views of an incoming image row, including an overlay view that getView always makes visible.
	 */
	class ImageReceiveHolder{
		RoundAngleImageViewAll group_chat_reveive_img;
		RoundAngleImageViewAll group_chat_reveive_img_avatar;
		ImageView group_chat_reveive_img_state;
		View group_chat_reveive_img_view;
		TextView group_chat_reveive_time_i;
	}
	
	/**
	 * Views of an incoming voice row; chat_reveive_voice_bf is the tap target that plays or
	 * downloads the audio.
	 */
	class VoiceReceiveHolder{
		RoundAngleImageViewAll chat_reveive_voice_avatar;
		TextView chat_reveive_voice_time;
		TextView group_chat_receive_nickname_v;
		View chat_reveive_voice_bf;
		TextView group_chat_receive_time_t;
	}
	
	/**
	 * Views of an outgoing text row, whose state icon getView always hides.
	 */
	class TextSendHolder{
		RoundAngleImageViewAll group_chat_send_avatar_t;
		ImageView group_chat_send_state_t;
		TextView group_chat_send_text_t;
		TextView group_chat_send_time_t;
	}
	
	/**
	 * Views of an outgoing image row; getView sets the image, avatar and time.
	 */
	class ImageSendHolder{
		RoundAngleImageViewAll group_chat_send_img;
		RoundAngleImageViewAll group_chat_send_img_avatar;
		View group_chat_send_img_bbgs;
		ImageView group_chat_send_img_state;
		TextView group_chat_send_time_i;
	}
	
	/**
	 * Views of an outgoing voice row. Its avatar field keeps a receive-style name because the sent
	 * voice layout uses that view id.
	 */
	class VoiceSendHolder{
		RoundAngleImageViewAll group_chat_receive_avatar_t;
		TextView group_chat_send_time_t;
		ImageView group_chat_send_voice_jd;
		ImageView group_chat_send_voice_state;
		TextView group_chat_send_voice_time;
		View group_chat_send_voice_bf;
		
	}

}
