/*
 * Runs one group chat screen: it loads stored messages for the group from SignDao, lets the user
 * send text, emoticons, recorded voice and images through the ECDevice chat manager, and keeps the
 * list in step with the database. Every outgoing message is built the same way: the login user is
 * the sender, the group id is both target and session, the direction is SEND, and the shared
 * userdata JSON is serialized as user data, with its vo_len entry rewritten before each send. Text
 * messages reach SignDao only when the SDK send callback fires, while voice, image and appeal
 * messages are stored first; in both cases updateList then appends the new rows. The static
 * mHandler lets other code request a refresh or report that the group was dissolved or the user
 * removed, and onDestroy runs signDao.updateMsg for the group and notifies MyMessageActivity.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.GroupChatAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.bean.GifInfo;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.model.OnLineUserBean;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.utils.EmotionUtil;
import com.allarex.doulao.utils.MSGUtils;
import com.allarex.doulao.utils.MyMediaPlayer;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.VolleyRequest;
import com.allarex.doulao.view.EmotionEditText;
import com.allarex.doulao.view.EmotionView;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MyDialogView;
import com.allarex.doulao.view.MyECMessage;
import com.allarex.doulao.view.OnLineGridPopupView;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends BaseActivity implements
		View.OnClickListener, MXListView.IXListViewListener {
	/**
	 * Intent extra keys read in onCreate; GROUP_ID is also reused as the extra key when
	 * AppealActivity is started.
	 */
	public static String GROUP_ID = "GROUP_ID";
	public static String GROUP_NAME = "GROUP_NAME";
	public static String GROUP_APPEAL = "GROUP_APPEAL";
    public static String ACTION_KICK_OFF="ACTION_KICK_OFF";
	/**
	 * Request code for GroupData; any return from that screen finishes this one in
	 * onActivityResult.
	 */
	public static int GROUP_FINISH = 1005;
	/**
	 * Static so code outside this activity can post to it, and replaced on every onCreate. what 1
	 * refreshes the list; 2 and 3 compare the bundle's groupId with this screen's group and, on a
	 * match, show a dialog whose button finishes the activity.
	 */
	public static Handler mHandler;
	/**
	 * HTML font tag put in front of the text returned by AppealActivity before it is stored as an
	 * appeal message.
	 */
	public static final String  GROUP_APPEAL_HEAD="<font color='blue'>[群号召]</font> ";
	/**
	 * Recording level icons, quietest first; onRecordingAmplitude maps a level of 1 to 5 onto
	 * index 0 to 4.
	 */
	private int[] chat_voice_s = { R.mipmap.chat_activity_voice_1,
			R.mipmap.chat_activity_voice_2, R.mipmap.chat_activity_voice_3,
			R.mipmap.chat_activity_voice_4, R.mipmap.chat_activity_voice_5 };

	private VolleyRequest vr = null;
	private MXListView group_chat_activity_listview;
	private ImageView group_chat_activity_rightvoice;
	private ImageView group_chat_activity_rightview;
    private ImageView group_chat_activity_rightkey;//右边键盘按钮
	private ImageView group_chat_activity_bq;
	private ImageView group_chat_activity_jh;
	private Button group_chat_activity_voice_btn;// 语音发送按钮
	private ImageView chat_activity_voice_s;

	private LinearLayout group_layout;
	private EmotionView group_chat_activity_updater_emotion;//表情
	private View group_chat_activity_more;//加号弹出
	private View group_chat_activity_more_xj;
	private View group_chat_activity_more_tp;
	private View group_chat_activity_more_hz;

    private View voice_rcd_hint_rcding;



	private InputMethodManager imm;
	private EmotionEditText group_chat_activity_edittext;
	private GroupChatAdapter groupChatAdapter;
    /**
     * Extension data attached to every outgoing message as a JSON string. It is built once in
     * initInterface from the login user and the group, and afterwards only vo_len is changed per
     * message. Because setUserData receives toString(), later edits do not alter a message that
     * has already been built.
     */
    private JSONObject userdata;
	/**
	 * Rows currently shown, oldest first; the adapter holds this same list, so appending here and
	 * calling notifyDataSetChanged updates the view.
	 */
	private ArrayList<MyECMessage> messageArrayList;
	private SignDao signDao;
    /**
     * Default only until onCreate overwrites it with the GROUP_ID extra; getStringExtra gives null
     * when that extra is absent.
     */
    private String group_ID="gg80009009104";
	private String group_avatar="";
	private String group_name="群聊";
	/**
	 * Set from the GROUP_APPEAL extra; when true, onCreate sends a response message straight away.
	 */
	public boolean group_appeal=false;//是否为群号召
	/**
	 * Stays null until getOnlineUser's response arrives, and each successful reply replaces it
	 * with a fresh list.
	 */
	private List<OnLineUserBean> OnLineUserList;//在线用户

	/**
	 * Last image selection, kept so the picker reopens with these paths preselected; it is cleared
	 * and refilled on each successful pick.
	 */
	private ArrayList<String> mSelectPath=new ArrayList<>();
	/**
	 * startIndex counts the rows loaded so far and grows with every appended row; endIndex is the
	 * fixed size of the first page passed to getMsgOfId.
	 */
	private int startIndex = 0;
	private int endIndex = 20;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Set just before the camera is launched and read back on REQUEST_CAMERA, so it must still
     * hold the same file when the result arrives.
     */
    File mTmpFile;//照相机临时文件


    //表情的点击事件回掉
	private EmotionView.OnFaceItemClickListener itemClickListener = new EmotionView.OnFaceItemClickListener() {
		@Override
		public void setFace(SpannableString ss) {
			if (ss != null) {
				group_chat_activity_edittext.append(ss);
			}
		}
        @Override
		public void clickGifFace(GifInfo info) {

        }
        @Override
        public void clickSend() {
            String msg = group_chat_activity_edittext.getText().toString();
            // The send only goes ahead when MSGUtils.ifInTime accepts the text; blank or
            // whitespace-only text then gets a toast instead of a send.
            if (MSGUtils.ifInTime(msg,GroupChatActivity.this)) {
                if (msg.trim().length() <= 0) {
                    showMessage("发送消息不能为空");
                } else {
                    // vo_len 0 marks a non-voice message; it must be reset here because an earlier
                    // voice send leaves its duration in the shared userdata.
                    try {
                        userdata.put("vo_len", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendMsg(msg);
                }
            }
        }
	};

    /**
     * Completion for text sends from sendMsg. A non-null message is converted to MyECMessage,
     * tagged SEND, stored and then appended by updateList, so text appears in the list only after
     * this callback; a null message is only logged.
     */
    private ECChatManager.OnSendMessageListener onSendMessageListener=new ECChatManager.OnSendMessageListener() {
        @Override
        public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
            if(ecMessage==null){
                Log.e("startInfo", "失败");

            }else{
                Log.e("startInfo", "2222"+ecMessage.getMsgStatus());

                System.out.println("message.type:"+ecMessage.getType());
                System.out.println("statues:"+ecMessage.getMsgStatus().toString());
                MyECMessage msg=UserUtil.changeMsg(ecMessage);
                msg.setReceiveORsend("SEND");
                signDao.insertMsg(msg);
                updateList();
            }
        }
        @Override
        public void onProgress(String s, int i, int i1) {

        }
    };


    //文字框监听器
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Swaps the right-hand button: any text shows the send button and hides the voice
			// toggle, and an empty field brings the voice toggle back.
			if (s.length() > 0) {
				group_chat_activity_rightview.setVisibility(View.VISIBLE);
				group_chat_activity_rightvoice.setVisibility(View.GONE);
			} else {
				group_chat_activity_rightvoice.setVisibility(View.VISIBLE);
				group_chat_activity_rightview.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Press-to-talk on the voice button. ACTION_DOWN builds a VOICE message for the group with a
	 * file path under the album folder and starts recording; ACTION_UP stops it and sends only if
	 * the press lasted long enough and ended below the button's top edge. The fields carry one
	 * recording from DOWN to UP, so each new press replaces them.
	 */
	private View.OnTouchListener voiceOnTouchListener = new View.OnTouchListener() {
        ECChatManager manager;
        ECMessage message;
        String vpath;
        long start_time;
        long end_time;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The listener returns false in every case, so the Button's own touch handling still
			// runs: it consumes the DOWN, keeps its pressed state and goes on receiving events up
			// to UP.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
                chat_activity_voice_s.setImageResource(chat_voice_s[0]);
                System.out.println("开始录音");
                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                try {
                    message= ECMessage.createECMessage(ECMessage.Type.VOICE);
                    message.setForm(loginUser.getMyAuraId());

                    message.setMsgTime(System.currentTimeMillis());
                    message.setTo(group_ID);
                    message.setSessionId(group_ID);
                    message.setDirection(ECMessage.Direction.SEND);
                    message.setUserData(userdata.toString());
                    // The file name is the current time in milliseconds, so each press gets its
                    // own file.
                    vpath = UserUtil.getALBUM_PATH()+System.currentTimeMillis();
                    // The body is created with length 0; the duration travels in userdata's vo_len
                    // instead.
                    ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(vpath), 0);
                    message.setBody(messageBody);
                    manager= ECDevice.getECChatManager();
                    // Taken just before recording starts; it is the base for the duration check on
                    // release.
                    start_time=System.currentTimeMillis();
                    manager.startVoiceRecording(message, new ECChatManager.OnRecordTimeoutListener() {
                        public void onComplete(ECError ecError) {
                            System.out.println("错误");
                        }

                        @Override
                        public void onRecordingTimeOut(long l) {
                            System.out.println("时间：" + l);
                            System.out.println("结束录音");
                            end_time=System.currentTimeMillis();
                            voice_rcd_hint_rcding.setVisibility(View.GONE);

                            manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                                @Override
                                public void onRecordingComplete() {
                                    System.out.println("停止录音完成，调用SDK接口发送语音消息" + (end_time - start_time));
                                    try {
                                        userdata.putOpt("vo_len",60);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    message.setUserData(userdata.toString());
                                    sendVoiceMsg(manager, message, vpath);
                                }

                            });
                        }

                        @Override
                        public void onRecordingAmplitude(double v) {
                            // 按音量选择 1 到 5 级的录音图标
                            double value = v / 20;
                            // For example v = 47 gives 2.35, rounded to 2, so index 1; v = 130
                            // gives 6.5, rounded to 7 and clamped to 5; v = 5 gives 0.25, rounded
                            // to 0 and clamped to 1.
                            int vt = (int) Math.round(value);
                            if (vt > 5)
                                vt = 5;
                            if (vt < 1)
                                vt = 1;
                            chat_activity_voice_s.setImageResource(chat_voice_s[vt - 1]);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


				break;
			case MotionEvent.ACTION_UP:
                System.out.println("结束录音");
                end_time=System.currentTimeMillis();
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                // Kept final for the stop callback. y is relative to the button, so 0 or less
                // means the finger was lifted at or above its top edge, and then nothing is sent.
                final float getY=event.getY();
                System.out.println("------------y:"+event.getY());
                // Elapsed seconds since ACTION_DOWN as a fraction; for example 3200 ms gives 3.2.
                double vTime=((end_time-start_time)/1000.0);
                // Recordings shorter than 1.5 seconds, measured from ACTION_DOWN, are stopped
                // and never sent.
                if(vTime<1.5){
                    showMessage("录音时间太短");
                    manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                        @Override
                        public void onRecordingComplete() {
                        }
                    });
                }else{
                    //停止录音
                    manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                        @Override
                        public void onRecordingComplete() {
                            System.out.println("停止录音完成，调用SDK接口发送语音消息" + (end_time - start_time));
                            //调用SDK发送语音消息
                            if(getY>0){
                                // Rounded up to whole seconds for vo_len: 3.2 s becomes 4, while
                                // exactly 2.0 s stays 2.
                                int iTime=(int)Math.ceil(vTime);
                                try {
                                    userdata.putOpt("vo_len", ""+iTime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The message's user data is set again so it carries the new
                                // vo_len.
                                message.setUserData(userdata.toString());
                                sendVoiceMsg(manager, message, vpath);
                            }

                        }


                    });
                }
                System.out.println("这是为什么");
                break;
			}
			return false;
		}
	};

	/**
	 * Posts a create-group request to /groupchat/createGroup. The login user is the master and the
	 * given string the member, type, category and permission are 0, description and image are
	 * empty, and the name is built from the user's screen name. The response is only printed.
	 */
	private void createGroup(String master) {

		final String masters=master;
		vr = new VolleyRequest(GroupChatActivity.this, Request.Method.POST,
				 "/groupchat/createGroup") {

			@Override
			public HashMap<String, String> setParams() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("groupMaster", loginUser.getMyAuraId());
                map.put("groupMember", masters);
                map.put("type", "0");
                map.put("categoryCode", "0");
                map.put("permission", "0");
                map.put("declared", "");
                map.put("groupName",loginUser.getScreenName()+"的群");
                map.put("imgPath", "");

				return map;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();

			}

			@Override
			public void onResponse(Object response){
				System.out.println("response" + response.toString());


			}

		};

		vr.execute();
	}


    /**
     * Order matters: the login user must be loaded before initInterface builds userdata from it,
     * the views must exist before initMsg sets the adapter, and signDao must be open before any
     * query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.group_chat_activity_layout);
        super.onCreate(savedInstanceState);
        // A missing extra leaves group_ID or group_name null here, replacing the field defaults.
        group_ID=getIntent().getStringExtra(GROUP_ID);
        group_name=getIntent().getStringExtra(GROUP_NAME);
        group_appeal=getIntent().getBooleanExtra(GROUP_APPEAL,false);
        signDao=new SignDao(this);
        signDao.open();
        getLoginUser();

        initInterface();
        initMsg();
        getOnlineUser();
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Both keys are read for every message, including what 1, where they are not used.
                final   String groupId=msg.getData().getString("groupId");
                final String groupName=msg.getData().getString("groupName");
                super.handleMessage(msg);


                switch (msg.what){
                    case 1:
                        updateList();
                        System.out.println("刷新UI");
                        break;
                    case 2://踢出群
                        Toast.makeText(GroupChatActivity.this, "踢出群：" + groupId, Toast.LENGTH_SHORT).show();
                        Log.e("infoId", groupId + "--" + groupName + "---" + group_ID);
                        // Only the screen of the named group reacts; for other group ids the toast
                        // is all that happens.
                        if (groupId.equals(group_ID)) {
                            MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                            alertDialog.setOnAlertDialogBack(new MAlertDialog.OnAlertDialog() {
                                @Override
                                public void get(int i) {

                                }

                                @Override
                                public void click(boolean TrueORCancel) {
                                    finish();
                                }
                            });
                            alertDialog.setMessageContent("群组<" + groupName + ">已经被群主解散!");
                            alertDialog.setTitle("通知");
                            alertDialog.show();
                            //解散群，关闭页面
                        }


                        break;
                    case 3://被踢出群
                        // Same pattern as case 2, but the dialog reports that the user was removed
                        // from the group.
                        if(groupId.equals(group_ID)){
                            MAlertDialog alertDialog = new MAlertDialog(mContext, R.style.MyDialog, 0);
                            alertDialog.setOnAlertDialogBack(new MAlertDialog.OnAlertDialog() {
                                @Override
                                public void get(int i) {

                                }

                                @Override
                                public void click(boolean TrueORCancel) {
                                    finish();
                                }
                            });
                            alertDialog.setMessageContent("您已经被踢出群<" + groupName + ">");
                            alertDialog.setTitle("通知");
                            alertDialog.show();
                            //被踢出群，关闭页面
                        }

                        break;

                }
            }
        };
        setTitleCenterTxt(group_name);


        // Arriving from an appeal sends a response text at once, with vo_len set to the
        // GROUP_APPEAL key string for this message; sendMsg stores it when the SDK reports
        // completion.
        if(group_appeal){//马上发出
            try {
                userdata.put("vo_len",GROUP_APPEAL);
                sendMsg(loginUser.getScreenName()+"响应号召!");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
	/**
	 * Loads the first page for the group, from offset 0 and at most endIndex rows. startIndex then
	 * advances by the number of rows returned, for example to 12 when 12 rows are stored. A new
	 * adapter is bound over the same list, and the view scrolls to the last row.
	 */
	public void initMsg() {

		messageArrayList = signDao.getMsgOfId(group_ID, startIndex,
				endIndex);
		startIndex += messageArrayList.size();
		groupChatAdapter = new GroupChatAdapter(this, messageArrayList);
        group_chat_activity_listview.setAdapter(groupChatAdapter);
        groupChatAdapter.notifyDataSetChanged();
        group_chat_activity_listview.smoothScrollToPosition(group_chat_activity_listview.getCount() - 1);
	}


    /**
     * Appends the rows that signDao.getMsgOfIdtime returns, passing the _id of the last listed
     * message, or "0" when the list is empty and the group id is non-blank. Each returned row is
     * added and counted into startIndex. With an empty list and a blank group id nothing is
     * queried. It runs after every local insert and on handler what 1.
     */
    public void updateList(){
        ArrayList<MyECMessage> addArrayList = new ArrayList<MyECMessage>();
        if (messageArrayList.size() > 0) {
            addArrayList = signDao.getMsgOfIdtime(group_ID,
                    messageArrayList.get(messageArrayList.size() - 1)
                            .get_id());
        } else if (group_ID != null && group_ID.trim().length() > 0) {
            addArrayList = signDao.getMsgOfIdtime(group_ID, "0");
        }

        for (int i = 0; i < addArrayList.size(); i++) {
            messageArrayList.add(addArrayList.get(i));
            startIndex++;
        }
        groupChatAdapter.notifyDataSetChanged();

        group_chat_activity_listview.smoothScrollToPosition(group_chat_activity_listview.getCount() - 1);
    }
	
	/**
	 * Must run after getLoginUser, because userdata is filled from loginUser. The list has
	 * pull-to-refresh on and load-more off, with this activity as its listener, and each attach
	 * button closes the more panel after launching its screen.
	 */
	private void initInterface() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userdata=new JSONObject();
        try {
            userdata.putOpt("chatting_id",group_ID);
            userdata.putOpt("user_avatar",loginUser.getSmall());
            userdata.putOpt("user_nickname",loginUser.getScreenName());
            userdata.putOpt("user_gender",loginUser.getGender());
            userdata.putOpt("to_avatar",group_avatar);
            userdata.putOpt("to_nickname",group_name);
            userdata.putOpt("to_gender","");
            userdata.putOpt("vo_len","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        group_chat_activity_listview = (MXListView) findViewById(R.id.group_chat_activity_listview);
		group_chat_activity_listview.setPullRefreshEnable(true);
		group_chat_activity_listview.setPullLoadEnable(false);
		group_chat_activity_listview.setAutoLoadEnable(true);
		group_chat_activity_listview.setXListViewListener(this);
		group_chat_activity_listview.setRefreshTime(getTime());
        group_chat_activity_listview.setFocusable(false);
        chat_activity_voice_s = (ImageView) findViewById(R.id.chat_activity_voice_s);
		group_chat_activity_bq = (ImageView) findViewById(R.id.group_chat_activity_bq);
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		group_chat_activity_jh = (ImageView) findViewById(R.id.group_chat_activity_jh);
		group_chat_activity_rightvoice = (ImageView) findViewById(R.id.group_chat_activity_rightvoice);
		group_chat_activity_rightkey = (ImageView) findViewById(R.id.group_chat_activity_rightkey);
		group_chat_activity_rightview = (ImageView) findViewById(R.id.group_chat_activity_rightview);

		group_chat_activity_more=findViewById(R.id.group_chat_activity_more);//更多功能
		group_chat_activity_more_xj=findViewById(R.id.group_chat_activity_more_xj);
		group_chat_activity_more_tp=findViewById(R.id.group_chat_activity_more_tp);
		group_chat_activity_more_hz=findViewById(R.id.group_chat_activity_more_hz);
		//相机
        group_chat_activity_more_xj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //照相机
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity is null when no app can take a photo; a dialog is shown instead
                // and mTmpFile is left as it was.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    mTmpFile = FileUtils.createTmpFile(GroupChatActivity.this);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else {
                    showDiao(R.string.msg_no_camera);
                }
                group_chat_activity_more.setVisibility(View.GONE);
            }
        });

		//图片
        group_chat_activity_more_tp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker setup: mode 0, no camera tile and at most 9 images; the result comes back
                // on REQUEST_IMAGE.
                final int selectedMode = 0;
                final boolean showCamera = false;
                final int maxNum = 9;
                Intent intent = new Intent(GroupChatActivity.this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
                // 选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, selectedMode);
                // 默认选择
                if(mSelectPath!=null&&mSelectPath.size()>0) {
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                group_chat_activity_more.setVisibility(View.GONE);
            }
        });
        //号召
		group_chat_activity_more_hz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The group id goes out under the GROUP_ID key, and the appeal text comes back as
                // APPEAL_TEXT on APPEAL_CODE.
                Intent appeal_Intent=new Intent(GroupChatActivity.this,AppealActivity.class);
                appeal_Intent.putExtra(GROUP_ID,group_ID);
                startActivityForResult(appeal_Intent, AppealActivity.APPEAL_CODE);
                group_chat_activity_more.setVisibility(View.GONE);
			}
		});


		group_chat_activity_updater_emotion = (EmotionView) findViewById(R.id.group_chat_activity_updater_emotion);
		group_chat_activity_updater_emotion.setOnFaceItemClickListener(itemClickListener);//点击表情监听
		group_chat_activity_edittext = (EmotionEditText) findViewById(R.id.group_chat_activity_edittext);
		group_chat_activity_edittext.addTextChangedListener(watcher);//文字框监听事件切换右边按钮
		// Touching the input closes the more and emotion panels through hideFace and scrolls to
		// the newest row; returning false leaves the EditText's normal touch handling in place.
		group_chat_activity_edittext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				group_chat_activity_more.setVisibility(View.GONE);
				hideFace();
				group_chat_activity_listview
						.smoothScrollToPosition(group_chat_activity_listview.getCount() - 1);


				return false;
			}
		});

		group_chat_activity_voice_btn = (Button) findViewById(R.id.group_chat_activity_voice_btn);
        voice_rcd_hint_rcding=findViewById(R.id.voice_rcd_hint_rcding);
		// The hint overlay is found before the listener is attached because the listener shows it
		// on press and hides it on release or timeout.
		group_chat_activity_voice_btn.setOnTouchListener(voiceOnTouchListener);

	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches the input bar buttons by id; the send button sends only non-blank text and
		// resets vo_len to 0 first.
		switch (v.getId()) {
		case R.id.group_chat_activity_rightkey:
			//右边键盘切换
			onclick_group_chat_activity_rightkey();
			break;
		case R.id.group_chat_activity_rightvoice:
			// 右边语音按钮

            onclick_group_chat_activity_rightvoice(v);
			break;

		case R.id.group_chat_activity_bq:
			// 表情
            onclick_group_chat_activity_bq();
			break;

		case R.id.group_chat_activity_rightview:
			// 发送文本，切换回语音界面

            String msg = group_chat_activity_edittext.getText().toString();
            if (msg.trim().length() > 0) {

                try {
                    userdata.put("vo_len", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMsg(group_chat_activity_edittext.getText().toString());
            }

			break;

		case R.id.group_chat_activity_jh:
			// 加号按钮
            onclick_group_chat_activity_jh(v);
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// After the base teardown, signDao.updateMsg runs for this group, MyMessageActivity is
		// sent what 1 if its handler exists, and any playing audio is stopped.
		super.onDestroy();
		signDao.updateMsg(group_ID);
		if (MyMessageActivity.mmHndler != null) {
			Message m = new Message();
			m.what = 1;
			MyMessageActivity.mmHndler.sendMessage(m);
		}
		MyMediaPlayer.getMyMediaPlayer().stop();
	}

    @Override
    protected void initUi() {
        // Sets the default title, which onCreate later replaces with the group name, and two right
        // icons whose indexes 0 and 1 are handled in onClickRightIBtn.
        showTitleIBtnLeft();
        setTitleCenterTxt("群聊");
        showTitleImgRights(new int[]{R.mipmap.ic_online,R.mipmap.group_chat_friends});

    }

    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        Log.e("id", "" + ibtnIndex);
        // Index 0 opens the online users popup; index 1 opens GroupData for this group with
        // GROUP_FINISH, so returning from it closes this chat.
        switch (ibtnIndex){
            case 0:
                //在线人数
                showPopupOnLine(v);
                break;
            case 1:
                //群好友？
                Intent i = new Intent();
                i.setClass(this, GroupData.class);
                i.putExtra("group_id", group_ID);
                startActivityForResult(i, GROUP_FINISH);
                break;
            default:
                Log.e("error","id-error");
                break;
        }
    }

    private void showPopupOnLine(View v) {
        // Shows the list from getOnlineUser, which is null until that response arrives. The popup
        // is anchored at the top centre, offset by twice the anchor's height minus 35 px; for a 48
        // px icon that is 61 px.
        OnLineGridPopupView OnLinePopup = new OnLineGridPopupView(mContext, OnLineUserList);
        OnLinePopup.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, v.getHeight() * 2 - 35);

    }
    /**
	 * 隐藏表情
	 */
	protected void hideFace() {
		group_chat_activity_updater_emotion.hide();
		imm.hideSoftInputFromWindow(
				group_chat_activity_edittext.getWindowToken(), 0);
	}

	

	/**
	 * 显示键盘
	 */
	protected void showKeyboard() {
		group_chat_activity_updater_emotion.hide();
		imm.showSoftInput(group_chat_activity_edittext, 0);
	}
	
	
	private void showFace(){
		// Showing the panel also hides the soft keyboard, so only one of them is open at a time.
		group_chat_activity_updater_emotion.show();
		imm.hideSoftInputFromWindow(group_chat_activity_edittext.getWindowToken(), 0);
	}

    //键盘
    private void onclick_group_chat_activity_rightkey() {


        // Text mode: the keyboard icon and press-to-talk button are hidden, and the voice toggle
        // and input field are shown.
        group_chat_activity_rightkey.setVisibility(View.GONE);
        group_chat_activity_rightvoice.setVisibility(View.VISIBLE);
        group_chat_activity_voice_btn.setVisibility(View.GONE);
        group_chat_activity_edittext.setVisibility(View.VISIBLE);


    }

    //语音
    private void onclick_group_chat_activity_rightvoice(View v) {
        // Voice mode, the reverse of the keyboard toggle; the more panel, the emotion panel and
        // the keyboard are closed as well.
        group_chat_activity_rightvoice.setVisibility(View.GONE);
        group_chat_activity_rightkey.setVisibility(View.VISIBLE);
        group_chat_activity_edittext.setVisibility(View.GONE);
        group_chat_activity_voice_btn.setVisibility(View.VISIBLE);
        group_chat_activity_more.setVisibility(View.GONE);

        if (group_chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {

            hideFace();
        }


        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    //加号
    private void onclick_group_chat_activity_jh(View v) {
        // This only ever opens the more panel; the attach buttons, a touch on the input and voice
        // mode close it, and the emotion button closes it when opening its panel.
        if (group_chat_activity_more.getVisibility() == View.GONE) {
            group_chat_activity_more.setVisibility(View.VISIBLE);
        }

        if (group_chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {
            hideFace();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //表情
    private void onclick_group_chat_activity_bq() {
        // Forces text mode, then toggles the emotion panel; opening it also closes the more panel.
        group_chat_activity_rightkey.setVisibility(View.GONE);
        group_chat_activity_rightvoice.setVisibility(View.VISIBLE);
        group_chat_activity_voice_btn.setVisibility(View.GONE);
        group_chat_activity_edittext.setVisibility(View.VISIBLE);
        if (group_chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {
            //键盘变
            hideFace();
        } else {
            //表情变
            showFace();
            group_chat_activity_more.setVisibility(View.GONE);

        }
    }



	public void sendMsg(final String msg) {

        // The input is cleared before the message is built. The text is converted with EmotionUtil
        // and sent as a TXT message to the group with the current userdata. Nothing is stored
        // here, because onSendMessageListener stores and shows it on completion. Any exception
        // while building or sending is only logged.
        group_chat_activity_edittext.setText("");
		String msgs= EmotionUtil.convertEmojiToNormalImage(msg);
		System.out.println("ssssssssssssssss" + msgs);

        try {
            ECMessage message= ECMessage.createECMessage(ECMessage.Type.TXT);
            message.setForm(loginUser.getMyAuraId());

            message.setMsgTime(System.currentTimeMillis());
            message.setTo(group_ID);//接收方
            message.setSessionId(group_ID);//会话标识
            message.setDirection(ECMessage.Direction.SEND);
            ECTextMessageBody msgBody=new ECTextMessageBody(msgs);
            message.setBody(msgBody);
            message.setUserData(userdata.toString());
            ECChatManager manager= ECDevice.getECChatManager();

            manager.sendMessage(message,onSendMessageListener);

        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());

        }

	}
	
	public void doResendMsgRetryTips(final ECMessage msg,final int position) {
        // Shows a resend confirmation dialog through MAlertDialog.
        MyDialogView myDialogView = new MyDialogView(this);
        MAlertDialog alertDialog= new MAlertDialog(mContext,R.style.MyDialog,0);
        alertDialog.setOnAlertDialogBack(new MAlertDialog.OnAlertDialog() {
            @Override
            public void get(int i) {

            }

            @Override
            public void click(boolean TrueORCancel) {
            }
        });
        alertDialog.setMessageContent("是否重发消息？");
        alertDialog.setTitle("重发");
        alertDialog.show();
	}
	
	
	
	
	private void groupMember(String str) {
		System.out.println("查询群成员" + str);
		// Asks the SDK for the members of the given group and prints each one; a non-200 error
		// code or a null list is logged and ends the callback.
		ECGroupManager groupManager = ECDevice.getECGroupManager();

        groupManager.queryGroupMembers(str, new ECGroupManager.OnQueryGroupMembersListener() {
            @Override
            public void onQueryGroupMembersComplete(ECError ecError, List list) {
                if(ecError.errorCode != 200 || list == null) {
                    Log.e("ECSDK_Demo", "sync group detail fail , errorCode="+ecError.errorCode);
                    return ;
                }

                for(int i=0;i<list.size();i++){
                    System.out.println("members:"+list.get(i).toString());
                }
            }
        });

	}

	private String getTime() {
		// Month-day hour:minute text for the list's refresh-time label, formatted with the CHINA
		// locale.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间

		return format.format(curDate);
	}

	private void createGG() {
		// Builds a temporary SDK group that is not a discussion group, with a fixed name and
		// description, and on error code 200 queries the new group's members.
		ECGroup group=new ECGroup();
		group.setName("出彩中国人");
		group.setDeclare("欢迎体验云通讯群组功能");
		group.setScope(ECGroup.Scope.TEMP); //不敢暂时群组、普通群组
		group.setPermission(ECGroup.Permission.NONE);

		group.setIsDiscuss(false); //是否为讨论组 false不是
		ECGroupManager groupManager = ECDevice.getECGroupManager();

        groupManager.createGroup(group, new ECGroupManager.OnCreateGroupListener() {
            @Override
            public void onCreateGroupComplete(ECError ecError, ECGroup ecGroup) {
                if (ecError.errorCode == 200) {
                    //创建成功
                    System.out.println("ecGroup:" + ecGroup.toString());
                    System.out.println("ecGroupID:" + ecGroup.getGroupId());
                    groupMember(ecGroup.getGroupId());

                } else {
                    Log.e("ECSDK_Demo", "create group fail , errorCode=" + ecError.errorCode);
                }
            }
        });
	}

	private void invite(String[] members) {

		// Invites the given member ids to the current group through the SDK with a fixed declare
		// text; on 200 it queries this group's members again, and otherwise it logs the code.
		String groupId = group_ID;
		String declare = "Tony邀请Smith加入群组";

		ECGroupManager groupManager=ECDevice.getECGroupManager();

        groupManager.inviteJoinGroup(groupId, declare, members, 1, new ECGroupManager.OnInviteJoinGroupListener() {
            @Override
            public void onInviteJoinGroupComplete(ECError ecError, String groupId, String[] strings) {
                if (ecError.errorCode == 200) {
                    // 全部要求成功
                    System.out.println("全部要求成功");
                    groupMember(group_ID);
                } else {
                    Log.e("ECSDK_Demo", "invite join group fail , errorCode=" + ecError.errorCode);
                }
            }
        });

	}

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void sendAppealMsg(String msg) {


        System.out.println("ssssssssssssssss");
        // Builds a TXT message for the group the same way sendMsg does, then converts it to
        // MyECMessage, stores it as SEND and refreshes the list.
        group_chat_activity_edittext.setText("");
        String msgs= EmotionUtil.convertEmojiToNormalImage(msg);
        try {
            ECMessage message= ECMessage.createECMessage(ECMessage.Type.TXT);
            message.setForm(loginUser.getMyAuraId());

            message.setMsgTime(System.currentTimeMillis());
            message.setTo(group_ID);//接收方
            message.setSessionId(group_ID);//会话标识
            message.setDirection(ECMessage.Direction.SEND);
            ECTextMessageBody msgBody=new ECTextMessageBody(msgs);
            message.setBody(msgBody);
            message.setUserData(userdata.toString());
            ECChatManager manager= ECDevice.getECChatManager();
            MyECMessage msg2=UserUtil.changeMsg(message);
            msg2.setReceiveORsend("SEND");
            signDao.insertMsg(msg2);
            updateList();
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());

        }


    }


    /**设置发送发送语音的地址
     *
     * @param msg_cotent
     */
    public void sendVoiceMsg(ECChatManager manager,ECMessage ecMessage,String msg_cotent){
        System.out.println("msg_cotent:"+msg_cotent);
        // The stored row's content is replaced by the local recording path. The row is inserted
        // and shown before the SDK send starts, so the list does not wait for the upload.
        MyECMessage mmsg=UserUtil.changeMsg(ecMessage);
        mmsg.setMsg_content(msg_cotent);
        mmsg.setReceiveORsend("SEND");
        signDao.insertMsg(mmsg);

        updateList();
        // The completion callback only prints, and progress reports the message id, the total
        // bytes and the bytes sent.
        manager.sendMessage(ecMessage,new ECDeskManager.OnSendDeskMessageListener() {
            @Override
            public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
                if(ecMessage!=null){
                    System.out.println("发送成功");
                }

            }

            @Override
            public void onProgress(String s, int i, int i1) {
                System.out.println("msgId:"+s);
                System.out.println("totalByte:"+i);
                System.out.println("progressByte:"+i1);
            }


        });
    }

    public void sendFileMsg(File file){
        // Sends one image. It builds an IMAGE message with the file name, extension and local
        // path, stores a SEND row whose content is the absolute path and shows it, then hands the
        // message to the SDK. It is called once per picked image and once for the camera file.
        try {
            System.out.println("开始发送图片");

            ECMessage message= ECMessage.createECMessage(ECMessage.Type.IMAGE);
            message.setForm(loginUser.getMyAuraId());

            message.setMsgTime(System.currentTimeMillis());
            message.setTo(group_ID);//接收方
            message.setSessionId(group_ID);//会话标识
            message.setDirection(ECMessage.Direction.SEND);
            ECImageMessageBody msgBody=new ECImageMessageBody();
            msgBody.setFileName(file.getName());
            // The extension is the text after the last dot: photo.jpg gives jpg, and a name
            // without a dot gives lastIndexOf -1, so the whole name is used.
            msgBody.setFileExt(file.getName().substring(file.getName().lastIndexOf(".")+1));
            msgBody.setLocalUrl(file.getAbsolutePath());
            message.setBody(msgBody);
            userdata.putOpt("vo_len", "0");
            message.setUserData(userdata.toString());

            //显示本地
            MyECMessage myECMessage=UserUtil.changeMsg(message);
            myECMessage.setMsg_content(file.getAbsolutePath());
            System.out.println("fileAbsolutePath:"+file.getAbsolutePath());
            myECMessage.setReceiveORsend("SEND");
            signDao.insertMsg(myECMessage);
            updateList();
            // A second scroll after updateList, which already scrolls to the last row.
            group_chat_activity_listview
                    .smoothScrollToPosition(group_chat_activity_listview.getCount() - 1);


            ECChatManager manager= ECDevice.getECChatManager();
            manager.sendMessage(message,new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
                    System.out.println("发送错误");
                    if(ecMessage!=null){
                        System.out.println("发送成功");
                    }

                }

                @Override
                public void onProgress(String s, int i, int i1) {
                    System.out.println("msgId:"+s);
                    System.out.println("totalByte:"+i);
                    System.out.println("progressByte:"+i1);
                }

                public void onComplete(ECError ecError) {
                    System.out.println("发送错误");
                }
            });

        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode"+requestCode);
        // Picker result: the returned paths replace mSelectPath, and each file is sent in the
        // order the picker returned.
        if(requestCode==REQUEST_IMAGE){//选择图片
            if(resultCode==RESULT_OK){
                mSelectPath.clear();
                mSelectPath.addAll(data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
                for(int i=0;i<mSelectPath.size();i++){
                    System.out.println(mSelectPath.get(i));
                    sendFileMsg(new File(mSelectPath.get(i)));
                }
            }
        }else if(requestCode==REQUEST_CAMERA){//照相机
            // Sent only if the capture succeeded and the temp file exists.
            if (resultCode==RESULT_OK && mTmpFile != null && mTmpFile.exists()) {
                sendFileMsg(mTmpFile);
            }
        }

        // This if is separate from the chain above, so the appeal and group-finish codes are
        // checked for every result. A non-empty APPEAL_TEXT gets the header prefix and goes to
        // sendAppealMsg.
        if(requestCode==AppealActivity.APPEAL_CODE){
            if(data!=null && !TextUtils.isEmpty(data.getStringExtra("APPEAL_TEXT"))){
                String text=GROUP_APPEAL_HEAD+data.getStringExtra("APPEAL_TEXT");

                System.out.println("sssss==="+text.toString());
                sendAppealMsg(text);
            }
        }else if(requestCode==GROUP_FINISH){
            // GroupData has returned, whatever its result, and this chat closes.
            finish();

        }

    }

    //获取在线用户

    private void getOnlineUser() {

        // Sends GET /groupfunc/getOnline with groupId. A result of "1" fills a new OnLineUserList
        // from each entry's screenName, userId and imgPath, and any other result shows the
        // server's message. A null response or a network error shows a toast. A JSON error midway
        // leaves the list holding the entries parsed so far.
        VolleyRequest nl = new VolleyRequest(GroupChatActivity.this, Request.Method.GET,
                "/groupfunc/getOnline") {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    OnLineUserList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getString("result").equals("1")) {
                            JSONArray ayyr = jsonObject.getJSONArray("online");
                            for (int i = 0; i < ayyr.length(); i++) {
                                OnLineUserBean bean = new OnLineUserBean();
                                System.out.println(ayyr.toString());
                                Log.e("user", "" + ayyr.getJSONObject(i).toString());
                                bean.setName(ayyr.getJSONObject(i).getString("screenName"));
                                bean.setId(ayyr.getJSONObject(i).getString("userId"));

                                bean.setIconUrl(ayyr.getJSONObject(i).getString("imgPath"));
                                OnLineUserList.add(bean);
                            }


                        } else {
                            showDiao(jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("groupId", group_ID);
                return map;
            }
        };

        nl.execute();
    }


}
