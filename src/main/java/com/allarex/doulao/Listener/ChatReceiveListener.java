/*
 * Receives callbacks from the messaging SDK, saves each incoming message to the local database
 * through SignDao, and tells whichever chat screens are open to refresh by sending to their static
 * Handlers. For one live message, OnReceivedMessage plays a sound. If the sender is on the system
 * list and the body's msgType is 9998 or 9997, it turns the message into group-chat entries.
 * Otherwise it stores the converted MyECMessage, posts a notification, and for voice or image
 * messages starts a background thread that downloads the media, rewrites the stored content with
 * the local path and signals the screens again. onReceiveOfflineMessage runs the same storage and
 * download path for each message in a batch. Group removal and dismissal notices are passed on to
 * the group chat screen.
 */
package com.allarex.doulao.Listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.ui.ChattingActivity;
import com.allarex.doulao.ui.GroupChatActivity;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyMessageActivity;
import com.allarex.doulao.utils.NotificationTool;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.utils.VoiceShake;
import com.allarex.doulao.view.MyECMessage;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage.ECGroupMessageType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个方法主要是用来处理当接收SDK消息是触发的回掉
 */

public class ChatReceiveListener implements OnChatReceiveListener {
	/**
	 * Used for the sound player, the database, notifications and the image-error toast.
	 */
	private Context context;
	/**
	 * Opened once in initdate. Every callback writes through it, and so do the download threads,
	 * which update rows after the callback has returned.
	 */
	private SignDao signDao;
	private VoiceShake voiceShake;
	public ChatReceiveListener(Context context) {
		this.context = context;
		voiceShake=new VoiceShake(this.context);
		initdate();
	}
	/**
	 * The database must be open before any insertMsg or updateImgMsg call, so it is opened here,
	 * inside the constructor.
	 */
	private void initdate() {
		signDao=new SignDao(context);
		signDao.open();
	}

	/**
	 * 收到在线消息
	 */
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		System.out.println("收到在线消息");
		Type type = msg.getType();
		System.out.println("type:"+type);
		Log.e("msgType",""+msg.getType());
		// Both list screens get what = 1 on every arrival, before the sender or type is checked.
		if(MyActivity.mHandler != null){
			Message m = new Message();
			m.what = 1;
			MyActivity.mHandler.sendMessage(m);
		}
		if(MyMessageActivity.mmHndler != null){
			Message m = new Message();
			m.what = 1;
			MyMessageActivity.mmHndler.sendMessage(m);
		}
		System.out.println("data:"+msg.getUserData());
		// Converted once and shared by everything below: the system-sender test, the insert, and
		// the voice and thumbnail threads, which capture it and later rewrite its content.
		MyECMessage mmsg=UserUtil.changeMsg(msg);
		try {
			ECTextMessageBody msgbodyCentent=(ECTextMessageBody) msg.getBody();
			JSONObject cententMsg = new JSONObject(msgbodyCentent.getMessage());
			Log.e("msgData",cententMsg.toString());
			// A JSON text body with msgType "9998" plays clarino; any other message, including a
			// non-text body or plain text that throws here, gets voiceshake.
			if(cententMsg.getString("msgType").equals("9998")){
				Log.e("号召","号召");
				voiceShake.clarino();
			}else{
				voiceShake.voiceshake();
			}
		} catch (JSONException | ClassCastException e2) {
			voiceShake.voiceshake();
		}

		// Membership is a substring test on the comma-joined id list, not an exact match against
		// one entry.
		if(server_chatting_id.contains(mmsg.getChatting_id())){
			JSONObject userdata = new JSONObject();
			try {
				ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();
				JSONObject textoObject = new JSONObject(msgBody.getMessage());
				System.out.println("textoObject:"+textoObject);
				// A 9998 call-up from a system sender is re-addressed to the group named by to_id
				// in its user data. The original is dropped: its text, with a blue HTML prefix, is
				// stored as a new received text message in that group's conversation.
				if(textoObject.getString("msgType").equals("9998")){
					//群号召
					JSONObject jjobject = new JSONObject(msg.getUserData());
					userdata.putOpt("chatting_id", jjobject.getString("to_id"));
					userdata.putOpt("user_avatar", jjobject.getString("user_avatar"));
					userdata.putOpt("user_nickname", jjobject.getString("user_nickname"));
					userdata.putOpt("user_gender", jjobject.getString("user_gender"));
					userdata.putOpt("to_avatar", jjobject.getString("to_avatar"));
					userdata.putOpt("to_nickname", jjobject.getString("to_nickname"));
					userdata.putOpt("to_gender", "");
					userdata.putOpt("vo_len", "0");
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
					ecMessage.setForm(msg.getForm());
					ecMessage.setMsgTime(msg.getMsgTime());
					ecMessage.setTo(jjobject.getString("to_id"));
					ecMessage.setSessionId(jjobject.getString("to_id"));
					ecMessage.setDirection(ECMessage.Direction.RECEIVE);
					ECTextMessageBody smsg = new ECTextMessageBody("<font color='blue'>[群号召]</font> " +textoObject.getString("msg"));
					ecMessage.setBody(smsg);
					ecMessage.setUserData(userdata.toString());
					MyECMessage xmsg = UserUtil.changeMsg(ecMessage);
					// The stored content is set to the prefixed text directly on the converted
					// object, so the database row carries the same text as the new body.
					xmsg.setMsg_content("<font color='blue'>[群号召]</font> " +textoObject.getString("msg"));
					signDao.insertMsg(xmsg);
					if(GroupChatActivity.mHandler != null){
						Message message = new Message();
						message.what = 1;
						GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
					}
					if(BaseActivity.appealHandler != null){
						Message aMsg = new Message();
						Bundle b = new Bundle();
						b.putString("GROUP_ID", xmsg.getChatting_id());
						b.putString("GROUP_NAME", xmsg.getTo_nickname());
						// The exact prefix added above is removed, so the appeal handler gets the
						// bare call-up text. The two strings must stay identical or the prefix
						// will leak through.
						b.putString("GROUP_CONTENT", xmsg.getMsg_content().replace("<font color='blue'>[群号召]</font> ", ""));
						aMsg.setData(b);
						aMsg.what = 1;
						BaseActivity.appealHandler.sendMessage(aMsg);//发送消息

					}
					// Returning here skips the ordinary insert, sound-independent notification and
					// screen refresh further down, so the raw system message is never stored.
					return;
				}else if(textoObject.getString("msgType").equals("9997")){
					JSONObject jjobject = new JSONObject(msg.getUserData());
					userdata.putOpt("chatting_id", jjobject.getString("to_id"));
					userdata.putOpt("user_avatar", "");
					userdata.putOpt("user_nickname", "");
					userdata.putOpt("user_gender", "");
					userdata.putOpt("to_avatar", jjobject.getString("to_avatar"));
					userdata.putOpt("to_nickname", jjobject.getString("to_nickname"));
					userdata.putOpt("to_gender", "");
					userdata.putOpt("vo_len", GroupChatActivity.GROUP_APPEAL);
					ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
					ecMessage.setForm(msg.getForm());
					ecMessage.setMsgTime(msg.getMsgTime());
					ecMessage.setTo(jjobject.getString("to_id"));
					ecMessage.setSessionId(jjobject.getString("to_id"));
					ecMessage.setDirection(ECMessage.Direction.RECEIVE);
					String[] names = textoObject.getString("msg").split(",");
					for(int i=0;i<names.length;i++){
						String name = names[i];
						if(!TextUtils.isEmpty(name)){
							ECTextMessageBody smsg = new ECTextMessageBody(name+"加入本群");
							// One ECMessage is reused; its body and user data are set again on
							// every pass before conversion and insert.
							ecMessage.setBody(smsg);
							ecMessage.setUserData(userdata.toString());
							MyECMessage xmsg = UserUtil.changeMsg(ecMessage);
							xmsg.setMsg_content(name+"加入本群");
							signDao.insertMsg(xmsg);
						}
					}
					if(GroupChatActivity.mHandler != null){
						Message message = new Message();
						message.what = 1;
						GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
					}
					return;
				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();

			}
		}

		if(server_chatting_id.contains(mmsg.getChatting_id())){
			// Removes every backslash from the raw user data; for example {\"k\":1} becomes
			// {"k":1}.
			msg.setUserData(msg.getUserData().replaceAll("\\\\",""));
		}

		// A failed insert is only printed, so the notification and screen refreshes below still
		// run.
		try {
			signDao.insertMsg(mmsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Text notifications show "nickname:body". For system senders a fixed text is shown
		// instead of the body.
		if(type == Type.TXT){
			String msgText = null;
			ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();
			System.out.println("msgId:"+msg.getMsgId());
			System.out.println("id:"+msg.getId());
			System.out.println("from:"+msg.getForm());
			System.out.println("to:"+msg.getTo());

			String nftText = mmsg.getUser_nickname()+":"+ msgBody.getMessage();
			msgText = msgBody.getMessage();
			System.out.println("msgText:"+msgText);

			if(server_chatting_id.contains(mmsg.getChatting_id())){
				NotificationTool.notification(context, "兜捞", "您收到一条新的系统消息", "您收到一条新的系统消息");
			}else{
				NotificationTool.notification(context, "收到新的新消息", nftText, nftText);
			}


			System.out.println("msg:"+msgBody.getMessage());
			System.out.println("statues:"+msg.getMsgStatus().toString());
			System.out.println("SessionId:"+msg.getSessionId());
			System.out.println("msgtime:"+msg.getMsgTime());
			System.out.println("DirectionName:"+msg.getDirection().name());
			System.out.println("DirectionString:"+msg.getDirection().toString());
			System.out.println("data:"+msg.getUserData());
			// A null handler is skipped. Both chat screens are signalled, with no check of which
			// conversation the message belongs to.
			if(ChattingActivity.mHandler != null){
				Message message = new Message();
				message.what = 1;
				ChattingActivity.mHandler.sendMessageDelayed(message, 0);
			}

			System.out.println("data:"+msg.getUserData());
			if(GroupChatActivity.mHandler != null){
				Message message = new Message();
				message.what = 1;
				GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
			}

		}else{
			/**
			 * 收到其他几种类型消息
			 */

			String remoteUrl = null;
			// Set only for images. A non-empty value starts the thumbnail download below.
			String thumbnailFileUrl = null;
			// Final so the voice download thread can capture it. It is assigned only in the VOICE
			// branch.
			final String nUrl;
			if(type == Type.FILE){
				ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
				remoteUrl = msgBody.getRemoteUrl();

			}else if(type == Type.IMAGE){
				// In this branch only images post a notification; file and voice messages are
				// stored without one.
				String nftText = mmsg.getUser_nickname()+ ":[图片]";
				NotificationTool.notification(context, "收到新的新消息", nftText, nftText);
				System.out.println("收到图片消息");
				ECImageMessageBody msgBody = (ECImageMessageBody) msg.getBody();
				thumbnailFileUrl=msgBody.getThumbnailFileUrl();
				remoteUrl = msgBody.getRemoteUrl();
			} else if(type == Type.VOICE){
				String s=mmsg.getUser_nickname()+":[语音]";
				ECVoiceMessageBody msgBody = (ECVoiceMessageBody) msg.getBody();
				remoteUrl = msgBody.getRemoteUrl();
				nUrl=remoteUrl;
				// The local file is named by the current time in milliseconds under the album
				// path. When the download ends, saveEnd rewrites the stored content to
				// "remoteUrl,localPath" and signals both chat screens.
				final String newfPath=UserUtil.getALBUM_PATH()+new Date().getTime();
				Thread t=new Thread(){
					public void run() {
						super.run();
						Utils.saveFileNet(nUrl, newfPath, new SaveListenter() {
							@Override
							public void saveEnd() {
								System.out.println("下载语音完成");
								mmsg.setMsg_content(nUrl+","+newfPath);
								signDao.updateImgMsg(mmsg);
								if(ChattingActivity.mHandler != null){
									Message message = new Message();
									message.what = 1;
									ChattingActivity.mHandler.sendMessageDelayed(message, 0);
								}
								if(GroupChatActivity.mHandler != null){
									Message message = new Message();
									message.what = 1;
									GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
								}
							}});
					};
				};
				t.start();
			} else {
				Log.e("ECSDK_Demo", "Can't handle msgType=" +type.name()+" , then ignore.");
			}
			System.out.println(TextUtils.isEmpty(remoteUrl)+"收到图片消息：remoteUrl"+remoteUrl);
			if(!TextUtils.isEmpty(remoteUrl)){
			}
			// The thumbnail is fetched, decoded and saved as a JPEG named by the current millis.
			// The first comma field of the stored content is then replaced with that local path.
			// For example "thumbUrl,remoteUrl" becomes "albumPath+sTime,remoteUrl", and the other
			// fields keep their order.
			if(!TextUtils.isEmpty(thumbnailFileUrl)){
				final String surl=thumbnailFileUrl;
				Thread t=new Thread(){
					public void run() {
						Bitmap mBitmap;
						try {
							byte[] data = null;
							data = getImage(surl);
							// getImage returns null for a non-200 response. In that case the
							// stored content keeps its remote url.
							if(data!=null){
								mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								String sTime=""+new Date().getTime();
								try {
									saveFile(mBitmap, sTime);
									// replace the thumbnail url with the local file path
									String[] timgs=mmsg.getMsg_content().split(",");
									timgs[0]=UserUtil.getALBUM_PATH()+sTime;
									String sss="";
									for(int i=0;i<timgs.length;i++){
										sss+=timgs[i];
										if(i<timgs.length-1){
											sss+=",";
										}
									}
									mmsg.setMsg_content(sss);
									signDao.updateImgMsg(mmsg);
									System.out.println("图片保存成功！"+sss);
									if(ChattingActivity.mHandler != null){
										Message message = new Message();
										message.what = 1;
										ChattingActivity.mHandler.sendMessageDelayed(message, 0);
									}
									if(GroupChatActivity.mHandler != null){
										Message message = new Message();
										message.what = 1;
										GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
									}
								} catch (IOException e) {
									System.out.println("图片保存失败！");
									e.printStackTrace();
								}
							}else{
								Toast.makeText(context, "Image error!", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				};
				t.start();
			}
		}
	}
	/**
	 * 收到群组通知消息
	 * @param notice
	 */
	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
		// A null notice is ignored. REMOVE_MEMBER sends what = 3 and DISMISS sends what = 2 to the
		// group screen, both with groupId and groupName in the bundle. Every other notice type is
		// only logged.
		if(notice!=null){
			ECGroupMessageType noticeType = notice.getType();
			Log.e("typeInfo",""+noticeType);
			if(noticeType == ECGroupMessageType.REPLY_INVITE){
				Log.e("msgInfo","答复邀请");

			}else if(noticeType == ECGroupMessageType.QUIT){
				Log.e("msgInfo","退出");

			}else if(noticeType == ECGroupMessageType.REMOVE_MEMBER){
				Log.e("msgInfo","移除");
				Log.e("ssssss",notice.getGroupId()+"-"+notice.getGroupName());
				if(GroupChatActivity.mHandler != null){
					Message msg = new Message();
					msg.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("groupId", notice.getGroupId());
					bundle.putString("groupName", notice.getGroupName());
					msg.setData(bundle);
					GroupChatActivity.mHandler.sendMessage(msg);
				}
			}else if(noticeType == ECGroupMessageType.DISMISS){
				Log.e("msgInfo","解散");
				Log.e("ssssss",notice.getGroupId()+"-"+notice.getGroupName());
				if(GroupChatActivity.mHandler != null){
					Message msg = new Message();
					msg.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("groupId", notice.getGroupId());
					bundle.putString("groupName", notice.getGroupName());
					msg.setData(bundle);
					GroupChatActivity.mHandler.sendMessage(msg);
				}
			}else if(noticeType == ECGroupMessageType.INVITE){
				Log.e("msgInfo","进群");

			}
		}
	}
	@Override
	public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {

	}
	/*
	 * 系统号召人
	 */
	public static String server_chatting_id="e4ac8186465e2a5984010a6f861e5d92,55fb7fed3cdd830fa8cbadae,53deda230cf2fe8d14912ef1,0c951e1f48b34c95376c56a83536a43e,3b95512012c09ea81559f42a15e71e97,0c606b5446e9788c5959f61734100d2f,e4ac8186465e2a5984010a6f861e5d92,4c93008615c2d041e33ebac605d14b5b";
	@Override
	public void onOfflineMessageCount(int i) {

		System.out.println("离线消息数量："+i);
	}

	@Override
	public int onGetOfflineMessage() {
		System.out.println("得到离线消息");
		return -1;
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> list) {
		System.out.println("收到离线消息88"+list.size());
		//弹出消息通知
		if(list.size()>0){
			NotificationTool.notification(context, "兜捞", "您收到"+list.size()+"条新的消息", "您收到"+list.size()+"条新的消息");
		}

		for(int i=0;i<list.size();i++){
			ECMessage msg=list.get(i);

			System.out.println("收到在离线线消息");
			voiceShake.voiceshake();
			Type type = msg.getType();
			System.out.println("type:"+type);
			System.out.println("data:"+msg.getUserData());

			MyECMessage mmsg=UserUtil.changeMsg(msg);
			if(server_chatting_id.contains(mmsg.getChatting_id())){
				msg.setUserData(msg.getUserData().replaceAll("\\\\",""));
			}
			try {
				signDao.insertMsg(mmsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(type == Type.TXT){
				ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();
				System.out.println("msgId:"+msg.getMsgId());
				System.out.println("id:"+msg.getId());
				System.out.println("from:"+msg.getForm());
				System.out.println("to:"+msg.getTo());
				System.out.println("msg:"+msgBody.getMessage());
				System.out.println("statues:"+msg.getMsgStatus().toString());
				System.out.println("SessionId:"+msg.getSessionId());
				System.out.println("msgtime:"+msg.getMsgTime());
				System.out.println("DirectionName:"+msg.getDirection().name());
				System.out.println("DirectionString:"+msg.getDirection().toString());
				System.out.println("data:"+msg.getUserData());
			}else{
				/**
				 * 收到其他几种类型消息
				 */
				String remoteUrl = null;
				String thumbnailFileUrl = null;
				if(type == Type.FILE){
					ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
					remoteUrl = msgBody.getRemoteUrl();

				}else if(type == Type.IMAGE){
					System.out.println("收到图片消息");
					ECImageMessageBody  msgBody = (ECImageMessageBody) msg.getBody();
					thumbnailFileUrl=msgBody.getThumbnailFileUrl();
					remoteUrl = msgBody.getRemoteUrl();

				} else if(type == Type.VOICE){
					ECVoiceMessageBody msgBody = (ECVoiceMessageBody) msg.getBody();
					remoteUrl = msgBody.getRemoteUrl();
					final String nUrl=remoteUrl;
					// The "_i" suffix keeps voice files from one batch apart when several are
					// named within the same millisecond.
					final String newfPath=UserUtil.getALBUM_PATH()+new Date().getTime()+"_"+i;
					Thread t=new Thread(){
						public void run() {
							super.run();
							Utils.saveFileNet(nUrl, newfPath, new SaveListenter() {
								@Override
								public void saveEnd() {
									System.out.println("下载语音完成");
									mmsg.setMsg_content(nUrl+","+newfPath);
									signDao.updateImgMsg(mmsg);
									if(ChattingActivity.mHandler != null){
										Message message = new Message();
										message.what = 1;
										ChattingActivity.mHandler.sendMessageDelayed(message, 0);
									}
									if(GroupChatActivity.mHandler != null){
										Message message = new Message();
										message.what = 1;
										GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
									}
								}});
						};
					};
					t.start();
				} else {
					Log.e("ECSDK_Demo", "Can't handle msgType=" +type.name()+" , then ignore.");
				}
				System.out.println(TextUtils.isEmpty(remoteUrl)+"收到图片消息：remoteUrl"+remoteUrl);
				if(!TextUtils.isEmpty(remoteUrl)){
				}
				if(!TextUtils.isEmpty(thumbnailFileUrl)){
					final String surl=thumbnailFileUrl;
					Thread t=new Thread(){
						public void run() {
							Bitmap mBitmap;
							try {
								byte[] data = null;
								data = getImage(surl);
								if(data!=null){
									mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
									String sTime=""+new Date().getTime();
									try {
										saveFile(mBitmap, sTime);
										// replace the thumbnail url with the local file path
										String[] timgs=mmsg.getMsg_content().split(",");
										timgs[0]=UserUtil.getALBUM_PATH()+sTime;
										String sss="";
										for(int i=0;i<timgs.length;i++){
											sss+=timgs[i];
											if(i<timgs.length-1){
												sss+=",";
											}
										}
										mmsg.setMsg_content(sss);
										signDao.updateImgMsg(mmsg);
										System.out.println("图片保存成功！"+sss);
										if(ChattingActivity.mHandler != null){
											Message message = new Message();
											message.what = 1;
											ChattingActivity.mHandler.sendMessageDelayed(message, 0);
										}
										if(GroupChatActivity.mHandler != null){
											Message message = new Message();
											message.what = 1;
											GroupChatActivity.mHandler.sendMessageDelayed(message, 0);
										}
									} catch (IOException e) {
										System.out.println("图片保存失败！");
										e.printStackTrace();
									}
								}else{
									Toast.makeText(context, "Image error!", Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					};
					t.start();
				}


			}
		}
	}
	@Override
	public void onReceiveOfflineMessageCompletion() {
		System.out.println("离线消息拉取完成");

	}
	@Override
	public void onServicePersonVersion(int i) {

	}
	@Override
	public void onReceiveDeskMessage(ECMessage msg) {

	}
	@Override
	public void onSoftVersion(String s, int i) {

	}
	/*
	 * 保存文件到本地相册
	 */
	public void saveFile(Bitmap bm,String fileName) throws IOException{
		// The JPEG is written at quality 80 to the album path plus fileName, with no extension. An
		// IOException reaches the caller, which then skips updating the row.
		File myCaptureFile = new File(UserUtil.getALBUM_PATH() +fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();bos.close();
	}

	public InputStream getImageStream(String path) throws Exception{
		// Opens a GET with a 5-second connect timeout. It returns the live stream only on HTTP
		// 200; otherwise it returns null.
		URL url=new URL(path);
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if(conn.getResponseCode()==200){
			return conn.getInputStream();
		}
		return  null;
	}
	public byte[] getImage(String path) throws Exception{
		// Fetches the url with a 5-second connect timeout and reads the whole body into a byte
		// array through UserUtil.readStream on HTTP 200; otherwise it returns null.
		URL url=new URL(path);
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if(conn.getResponseCode()==200){
			return UserUtil.readStream(inStream);
		}
		return  null;
	}

}
