/*
 * Runs a one-to-one chat screen. onCreate reads the partner's uId, uName, uImg and uGander from
 * the launching intent, derives chatingId from both user ids, builds a shared userdata JSON
 * object, and loads the first page of stored messages from SignDao into a ChattingAdapter. Text,
 * image and voice messages are built as ECMessage objects and handed to the ECDevice chat manager.
 * Text is stored locally after a successful send, while images and voice are stored and shown
 * before sending. The list is refreshed from the database by updateList, which also runs when the
 * static mHandler receives what=1, and pulling down prepends older messages through updateMore.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.ChattingAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.bean.GifInfo;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.picture_selected.MultiImageSelectorActivity;
import com.allarex.doulao.picture_selected.utils.FileUtils;
import com.allarex.doulao.utils.EmotionUtil;
import com.allarex.doulao.utils.MSGUtils;
import com.allarex.doulao.utils.MyMediaPlayer;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.VolleyRequest;
import com.allarex.doulao.view.EmotionEditText;
import com.allarex.doulao.view.EmotionView;
import com.allarex.doulao.view.MyECMessage;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingActivity extends BaseActivity implements MXListView.IXListViewListener {

    private MXListView chat_activity_listview;// 聊天信息列表

    /**
     * The default value is replaced in onCreate by the "uId" extra, so every message is addressed
     * to the partner passed in by the caller.
     */
    private String uId = "53f4599a0cf20392492bd5dd";// 聊天对方ID
    private String uName = "";// 聊天对方姓名
    private String uImg;
    private String uGander;
    /**
     * Set in onCreate from both user ids through UserUtil.userChatingID. It is the key for every
     * SignDao query and update here, and it is stored in userdata as chatting_id.
     */
    private String chatingId = "";

    /**
     * Paths returned by the last image pick. They are sent back to the picker as default_list so
     * those images start out selected, and the list is cleared and refilled on each successful
     * pick.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    private ChattingAdapter chattingAdapter;
    /**
     * Gates the send button. The click handler clears it before calling sendMsg, and sendMsg sets
     * it back to true on success, on a failed send and on an exception, so the button works again
     * after any outcome.
     */
    private boolean ifsend = true; // true为可发送 false为不可发送

    private InputMethodManager imm;
    private EmotionEditText chat_activity_edittext;
    private ImageView chat_activity_rightview;
    private ImageView chat_activity_rightvoice;
    private ImageView chat_activity_rightkey;
    private ImageView chat_activity_voice_s;
    private Button chat_activity_voice_btn;
    private ImageView chat_activity_bq;
    private EmotionView chat_activity_updater_emotion;
    private View chat_activity_more;
    private View chat_activity_more_xj;
    private View chat_activity_more_tp;
    private View voice_rcd_hint_rcding;
    private ImageView chat_activity_jh;
    // 录音音量图片
    private int[] chat_voice_s = {R.mipmap.chat_activity_voice_1,
            R.mipmap.chat_activity_voice_2, R.mipmap.chat_activity_voice_3,
            R.mipmap.chat_activity_voice_4, R.mipmap.chat_activity_voice_5};

    /**
     * One shared JSON object, built in onCreate and attached as user data to every outgoing
     * message. Each send path overwrites vo_len just before attaching it: "0" for text and images,
     * and a second count for voice.
     */
    private JSONObject userdata;

    private SignDao signDao;

    /**
     * Oldest-first list shared with the adapter. Rows are added to this same instance and then
     * notifyDataSetChanged is called, so the adapter needs no new list to show them.
     */
    private ArrayList<MyECMessage> messageArrayList;

    /**
     * Static, so other screens can reach it. It is reassigned on every onCreate, and a what=1
     * message runs updateList on the thread that created it, which is the main thread.
     */
    public static Handler mHandler;

    /**
     * Epoch millis of the last activity report. At 0 the first successful send always triggers a
     * report.
     */
    private long lastTime = 0;

    /**
     * Callbacks from the emoji panel: an emoji span goes into the input, GIF taps are ignored, and
     * the panel's own send button sends the typed text.
     */
    private EmotionView.OnFaceItemClickListener itemClickListener = new EmotionView.OnFaceItemClickListener() {

        @Override
        public void setFace(SpannableString face) {
            // face是SpannableString类型的表情，需将它append到输入框
            if (face != null) {
                // append adds the span after the existing text, not at the cursor position.
                chat_activity_edittext.append(face);
            }
        }

        @Override
        public void clickGifFace(GifInfo gifInfo) {
        }

        @Override
        public void clickSend() {
            // 处理发送按钮点击事件
            String msgText = chat_activity_edittext.getText().toString();
            // The emptiness check and the send only run when MSGUtils.ifInTime returns true for
            // the text.
            if (MSGUtils.ifInTime(msgText, ChattingActivity.this)) {
                // Whitespace-only input such as "   " trims to length 0 and is rejected with a
                // toast.
                if (msgText.trim().length() <= 0) {
                    showMessage("发送消息不能为空");

                } else {
                    sendMsg(msgText);
                }
            }

        }
    };


    /**
     * Hides both the emoji panel and the soft keyboard, leaving only the input row.
     */
    protected void hideFace() {
        chat_activity_updater_emotion.hide();
        imm.hideSoftInputFromWindow(chat_activity_edittext.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        chat_activity_updater_emotion.hide();
        imm.showSoftInput(chat_activity_edittext, 0);
    }

    /**
     * The keyboard is hidden while the emoji panel is shown, so the two never cover the screen
     * together.
     */
    private void showFace() {
        chat_activity_updater_emotion.show();
        imm.hideSoftInputFromWindow(chat_activity_edittext.getWindowToken(), 0);
    }

    /**
     * startIndex counts the stored messages already in the list. initMsg, updateList and
     * updateMore each add what they load, so the next getMsgOfId call starts after them. endIndex
     * stays 20 and is passed as the second bound of every page query.
     */
    private int startIndex = 0;
    private int endIndex = 20;

    /**
     * Needs signDao open and chatingId set, so onCreate calls it only after initdate and after
     * building chatingId. It loads the first page, builds the adapter with the login user, and
     * scrolls to the last row.
     */
    public void initMsg() {
        messageArrayList = signDao.getMsgOfId(chatingId, startIndex, endIndex);
        startIndex += messageArrayList.size();
        chattingAdapter = new ChattingAdapter(ChattingActivity.this,
                messageArrayList);
        chat_activity_listview.setAdapter(chattingAdapter);
        chattingAdapter.setLoginUser(loginUser);
        chattingAdapter.notifyDataSetChanged();
        chat_activity_listview.smoothScrollToPosition(chat_activity_listview
                .getCount() - 1);
    }

    /**
     * Appends only messages stored after the last row in the list by passing its _id, or "0" when
     * the list is empty. Example: with 20 rows loaded, one newly inserted message is appended and
     * startIndex goes from 20 to 21, keeping the history paging aligned.
     */
    public void updateList() {
        ArrayList<MyECMessage> array = new ArrayList<MyECMessage>();
        if (messageArrayList.size() > 0) {
            array = signDao.getMsgOfIdtime(chatingId, messageArrayList.get(
                    messageArrayList.size() - 1).get_id());
        } else {
            array = signDao.getMsgOfIdtime(chatingId, "0");
        }
        for (int i = 0; i < array.size(); i++) {
            messageArrayList.add(array.get(i));
            startIndex += 1;
        }
        chattingAdapter.setArrayList(messageArrayList);
        chattingAdapter.notifyDataSetChanged();
        chat_activity_listview.smoothScrollToPosition(chat_activity_listview
                .getCount() - 1);
    }

    /**
     * Loads the next page of older messages and puts it at the head of the list. Walking the page
     * backwards with add(0) keeps the page's order: for a page a, b, c, c is inserted first, then
     * b before it, then a, giving a, b, c ahead of the old rows.
     */
    public void updateMore() {
        ArrayList<MyECMessage> tarry = signDao.getMsgOfId(chatingId, startIndex,
                endIndex);
        for (int i = tarry.size() - 1; i >= 0; i--) {
            messageArrayList.add(0, tarry.get(i));
            startIndex += 1;
        }
        // Ends the pull-to-refresh indicator. The list is not scrolled, so the view stays near the
        // top where the older rows appeared.
        chat_activity_listview.stopRefresh();
        chattingAdapter.notifyDataSetChanged();
    }

    /**
     * A pull-down on the list loads older history.
     */
    @Override
    public void onRefresh() {
        updateMore();
    }

    /**
     * Pull-up loading is disabled in onCreate, so this has nothing to do.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Formats the current time as month-day hour:minute for the list's refresh label.
     */
    private String getTime() {

        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    /**
     * Ends both list indicators and stamps the current time on the refresh label.
     */
    private void onLoad() {
        chat_activity_listview.stopRefresh();
        chat_activity_listview.stopLoadMore();
        chat_activity_listview.setRefreshTime(getTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.chat_activity);
        super.onCreate(savedInstanceState);
        // The screen expects the uId, uName, uImg and uGander extras from the launching intent.
        Bundle b = getIntent().getExtras();
        uId = b.getString("uId");
        uName = b.getString("uName");
        uImg = b.getString("uImg");
        uGander = b.getString("uGander");
        chat_activity_listview = (MXListView) findViewById(R.id.chat_activity_listview);
        // Pull-down fetches older messages. Pull-up is off because new messages arrive through
        // updateList.
        chat_activity_listview.setPullRefreshEnable(true);
        chat_activity_listview.setPullLoadEnable(false);
        chat_activity_listview.setAutoLoadEnable(true);
        chat_activity_listview.setXListViewListener(this);
        chat_activity_listview.setRefreshTime(getTime());

        chat_activity_listview.setFocusable(false);

        // 信息编辑框

        chat_activity_edittext = (EmotionEditText) findViewById(R.id.chat_activity_edittext);

        // A touch on the input closes the more panel and the emoji panel and scrolls to the newest
        // row. It returns false so the EditText still handles the touch and can take focus.
        chat_activity_edittext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                chat_activity_more.setVisibility(View.GONE);
                hideFace();
                chattingAdapter.notifyDataSetChanged();
                chat_activity_listview
                        .smoothScrollToPosition(chat_activity_listview
                                .getCount() - 1);
                return false;
            }
        });
        // 发送文字按钮
        chat_activity_rightview = (ImageView) findViewById(R.id.chat_activity_rightview);
        // 切换到语音输入
        chat_activity_rightvoice = (ImageView) findViewById(R.id.chat_activity_rightvoice);
        // 切换回文字输入
        chat_activity_rightkey = (ImageView) findViewById(R.id.chat_activity_rightkey);
        // 语音录制动态显示
        chat_activity_voice_s = (ImageView) findViewById(R.id.chat_activity_voice_s);

        chat_activity_bq = (ImageView) findViewById(R.id.chat_activity_bq);
        // Forces text-input mode, then toggles the emoji panel. Opening the emoji panel also
        // closes the more panel, so at most one of the two is visible.
        chat_activity_bq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chat_activity_rightkey.setVisibility(View.GONE);
                chat_activity_rightvoice.setVisibility(View.VISIBLE);
                chat_activity_voice_btn.setVisibility(View.GONE);
                chat_activity_edittext.setVisibility(View.VISIBLE);


                if (chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {
                    hideFace();
                } else {
                    showFace();
                    chat_activity_more.setVisibility(View.GONE);
                }

            }
        });

        // 按住录音按钮
        chat_activity_voice_btn = (Button) findViewById(R.id.chat_activity_voice_btn);
        // Overlay shown while a voice recording is in progress.
        voice_rcd_hint_rcding = findViewById(R.id.voice_rcd_hint_rcding);

        // 表情编辑板
        chat_activity_updater_emotion = (EmotionView) findViewById(R.id.chat_activity_updater_emotion);
        chat_activity_updater_emotion.setOnFaceItemClickListener(itemClickListener);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 获取软键盘
        chat_activity_edittext.addTextChangedListener(watcher);

        // State for one recording lives in this listener's fields. ACTION_DOWN sets start_time,
        // vpath, manager and message, and ACTION_UP and the SDK callbacks read them back, so an UP
        // is handled against the message started by the preceding DOWN.
        chat_activity_voice_btn.setOnTouchListener(new View.OnTouchListener() {
            long start_time;
            long end_time;
            String vpath;
            ECChatManager manager;
            ECMessage message;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Resets the level image to the quietest step and shows the overlay before
                    // recording starts.
                    case MotionEvent.ACTION_DOWN:
                        chat_activity_voice_s
                                .setImageResource(chat_voice_s[0]);
                        System.out.println("开始录音");
                        voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                        try {
                            // 消息体
                            message = ECMessage
                                    .createECMessage(ECMessage.Type.VOICE); // 创建一条语音消息
                            // 设置消息发送者
                            message.setForm(loginUser.getMyAuraId());
                            message.setMsgTime(System.currentTimeMillis());
                            message.setTo(uId); // 接收方帐号
                            message.setSessionId(uId);
                            message.setDirection(ECMessage.Direction.SEND);
                            // This user data is replaced with one carrying vo_len before the
                            // message is sent.
                            message.setUserData(userdata.toString());
                            // 录音文件路径：相册目录+时间戳
                            vpath = UserUtil.getALBUM_PATH()
                                    + System.currentTimeMillis();
                            // The body points at the file the SDK records into, named from the
                            // album directory plus the current millis with no extension. It starts
                            // with length 0.
                            ECVoiceMessageBody messageBody = new ECVoiceMessageBody(
                                    new File(vpath), 0);
                            message.setBody(messageBody);
                            manager = ECDevice.getECChatManager();
                            start_time = System.currentTimeMillis();
                            // Recording starts right away. The listener handles the SDK's own
                            // timeout and reports amplitude for the level image.
                            manager.startVoiceRecording(message,
                                    new ECChatManager.OnRecordTimeoutListener() {
                                        // 录音时间到了，停止录音并发送
                                        @Override
                                        public void onRecordingTimeOut(
                                                long duration) {
                                            System.out.println("时间：" + duration);
                                            System.out.println("结束录音");
                                            // The SDK ended the recording itself. It is stopped,
                                            // and the message is sent with a fixed vo_len of 60
                                            // instead of a measured length.
                                            end_time = System
                                                    .currentTimeMillis();
                                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                                            manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                                                @Override
                                                public void onRecordingComplete() {
                                                    System.out.println("停止录音完成，调用SDK接口发送语音消息"
                                                            + (end_time - start_time));
                                                    try {
                                                        // 时长关键词:vo_len
                                                        userdata.putOpt(
                                                                "vo_len", 60);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    message.setUserData(userdata
                                                            .toString());

                                                    sendVoiceMsg(manager,
                                                            message, vpath);
                                                }
                                            });
                                        }

                                        // Only logs.
                                        public void onComplete(ECError error) {
                                            System.out.println("错误");
                                        }

                                        // 录音中的声音振幅变化
                                        @Override
                                        public void onRecordingAmplitude(
                                                double amplitude) {
                                            // 取最接近的一个音量图片，共5个
                                            double ald = amplitude / 20;

                                            // Amplitude is divided by 20, rounded, and clamped to
                                            // 1..5, and that level picks an image from index 0 to
                                            // 4. Example: 47 gives 2.35, which rounds to 2 and
                                            // selects index 1. 130 gives 6.5, which rounds to 7,
                                            // is clamped to 5 and selects index 4. 5 gives 0.25,
                                            // which rounds to 0, is clamped to 1 and selects index
                                            // 0.
                                            int ld = (int) (Math.round(ald));

                                            if (ld > 5) {
                                                ld = 5;
                                            }
                                            if (ld < 1) {
                                                ld = 1;
                                            }
                                            chat_activity_voice_s
                                                    .setImageResource(chat_voice_s[ld - 1]);
                                        }
                                    });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        System.out.println("结束录音");
                        end_time = System.currentTimeMillis();
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        // Y is relative to the button. It is captured now because the stop
                        // callback that checks it runs later.
                        final float getY = event.getY();

                        System.out.println("------------y:" + event.getY());

                        // Recording length in seconds is taken from the touch-down and touch-up
                        // times. Anything under 1.5 s is stopped and not sent. Example: 2300 ms
                        // gives 2.3, which passes.
                        final double vTime = ((end_time - start_time) / 1000.0);
                        // A recording shorter than 1.5 s is still stopped, but its callback is
                        // empty, so nothing is stored or sent.
                        if (vTime < 1.5) {
                            showMessage("录音时间太短");
                            manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                                @Override
                                public void onRecordingComplete() {
                                }
                            });
                        } else {
                            manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                                @Override
                                public void onRecordingComplete() {
                                    System.out.println("停止录音完成，调用SDK接口发送语音消息"
                                            + (end_time - start_time));
                                    // 手指在按钮上方松开时不发送
                                    if (getY > 0) {
                                        // Seconds are rounded up for vo_len. Example: 2.3 s
                                        // becomes "3".
                                        int iTime = (int) Math.ceil(vTime);
                                        try {
                                            // 时长关键词:vo_len

                                            userdata.putOpt("vo_len", ""
                                                    + iTime);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        message.setUserData(userdata
                                                .toString());
                                        // Stores, shows and sends the recording. It is skipped
                                        // entirely when the finger was lifted above the button.
                                        sendVoiceMsg(manager, message, vpath);

                                    }

                                }
                            });
                            System.out.println("这是为什么");
                        }
                        break;

                }
                // Returning false leaves the event to the Button's own handling.
                return false;
            }
        });
        // Switches to voice mode. The text input is swapped for the hold-to-record button, the
        // more panel and emoji panel are closed, and the keyboard is hidden.
        chat_activity_rightvoice
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chat_activity_rightvoice.setVisibility(View.GONE);
                        chat_activity_rightkey.setVisibility(View.VISIBLE);
                        chat_activity_edittext.setVisibility(View.GONE);
                        chat_activity_voice_btn.setVisibility(View.VISIBLE);
                        chat_activity_more.setVisibility(View.GONE);
                        if (chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {
                            hideFace();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
        // 恢复编辑状态
        chat_activity_rightkey
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Back to text mode. The keyboard is not opened here, so a tap on the
                        // input is still needed.
                        chat_activity_rightkey.setVisibility(View.GONE);
                        chat_activity_rightvoice.setVisibility(View.VISIBLE);
                        chat_activity_voice_btn.setVisibility(View.GONE);
                        chat_activity_edittext.setVisibility(View.VISIBLE);
                    }
                });
        // 发送信息
        chat_activity_rightview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Repeated taps are ignored while a text send is in flight. Whitespace-only text
                // leaves the flag untouched.
                if (ifsend) {
                    String msgText = chat_activity_edittext.getText().toString();
                    if (msgText.trim().length() > 0) {
                        ifsend = false;
                        sendMsg(chat_activity_edittext.getText().toString());
                    }
                }

            }
        });

        chat_activity_more = findViewById(R.id.chat_activity_more);
        chat_activity_more_xj = findViewById(R.id.chat_activity_more_xj);
        chat_activity_more_tp = findViewById(R.id.chat_activity_more_tp);

        chat_activity_more_xj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 确保有摄像头
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // The temporary file is passed as EXTRA_OUTPUT so the camera writes the full
                    // image there. mTmpFile keeps it for onActivityResult.
                    mTmpFile = FileUtils.createTmpFile(ChattingActivity.this);
                    cameraIntent
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                    .fromFile(mTmpFile));
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else {
                    showDiao(R.string.msg_no_camera);
                }
            }
        });
        chat_activity_more_tp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker allows up to 9 images, mode 0, and no camera tile.
                int maxNum = 9;// 最大照片数量
                int selectedMode = 0;// 选择模式

                Intent intent = new Intent(ChattingActivity.this,
                        MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera",
                        false);
                // 最大图片选择数量
                intent.putExtra("max_select_count",
                        maxNum);
                // 设置模式
                intent.putExtra(
                        "select_count_mode",
                        selectedMode);
                // 默认选择图片,回填选项
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra(
                            "default_list",
                            mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        chat_activity_jh = (ImageView) findViewById(R.id.chat_activity_jh);
        chat_activity_jh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the more panel, closes the emoji panel, and hides the keyboard.
                if (chat_activity_more.getVisibility() == View.GONE) {
                    chat_activity_more.setVisibility(View.VISIBLE);
                } else {
                    chat_activity_more.setVisibility(View.GONE);
                }
                if (chat_activity_updater_emotion.getVisibility() == View.VISIBLE) {
                    hideFace();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The order matters. initdate opens the database and getLoginUser fills loginUser, and
        // both must be in place before chatingId, userdata and initMsg, which all use them.
        initdate();
        getLoginUser();
        String[] cids = {uId, loginUser.getMyAuraId()};
        chatingId = UserUtil.userChatingID(cids);
        // Sender and partner profile fields travel with every message through userdata. A
        // JSONException here only logs, leaving whatever was put so far.
        userdata = new JSONObject();
        try {
            userdata.putOpt("chatting_id", chatingId);
            userdata.putOpt("user_avatar", loginUser.getSmall());// 消息发送用户头像
            userdata.putOpt("user_nickname", loginUser.getScreenName());// 消息发送用户昵称
            userdata.putOpt("user_gender", loginUser.getGender());// 用户性别
            userdata.putOpt("to_avatar", uImg);// 聊天对方头像
            userdata.putOpt("to_nickname", uName);
            userdata.putOpt("to_gender", uGander);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initMsg();
        // Any what=1 message reloads newly stored messages into the list. Other values are
        // ignored.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:

                        updateList();
                        System.out.println("刷新UI");
                        break;
                }
            }
        };
        setTitleCenterTxt(uName);

        // GET request to the upActive endpoint with the login user's id and fixed mstNo/dtlNo
        // values. It is run only from reTime, and its response and errors are only logged.
        nl = new NetLink(ChattingActivity.this, Request.Method.GET,
                "/AuraMesh_New/Experience/upActive") {

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", loginUser.getMyAuraId());
                map.put("mstNo", "10002");
                map.put("dtlNo", "6");
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("提交活跃度发生错误");
            }

            @Override
            public void onResponse(Object response) {
                System.out.println("response：" + response.toString());
            }
        };
        // Receives a created group from createGroup. It opens GroupChatActivity with the group id
        // and name and then finishes this one-to-one screen.
        createGroupHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (msg.what == 1) {
                    msg.getData().getString("");
                    Intent Intent2 = new Intent(ChattingActivity.this,
                            GroupChatActivity.class);
                    Intent2.putExtra(GroupChatActivity.GROUP_ID, msg.getData().getString(GroupChatActivity.GROUP_ID));
                    Intent2.putExtra(GroupChatActivity.GROUP_NAME, msg.getData().getString(GroupChatActivity.GROUP_NAME));
                    startActivity(Intent2);
                    ChattingActivity.this.finish();
                }
            }
        };
    }

    private NetLink nl = null;
    Handler createGroupHandler;

    /**
     * Opens the SignDao that all message reads and writes here use.
     */
    private void initdate() {
        signDao = new SignDao(this);
        signDao.open();
    }

    /**
     * Title bar with a back button, the partner's name in the centre, and one right-hand image
     * button.
     */
    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt(uName);
        showTitleImgRights(new int[]{R.mipmap.group_chat_friends});
    }

    /**
     * Opens GroupData with the current partner preselected. CHOOSE_USERS carries ",uId" with a
     * leading comma, which matches the first character stripped in onActivityResult.
     * MEMBERSENTITIES carries a one-element member list built from the partner's name, id and
     * image.
     */
    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        Intent crIntent = new Intent(this, GroupData.class);
        crIntent.putExtra(CommunicationRecordActivity.IF_CHOOSE, true);
        crIntent.putExtra(CommunicationRecordActivity.CHOOSE_USERS, "," + uId);
        ArrayList<GeoupBean.MembersEntity> membersEntities = new ArrayList<GeoupBean.MembersEntity>();
        GeoupBean.MembersEntity membersEntity = new GeoupBean.MembersEntity();
        membersEntity.setScreenName(uName);
        membersEntity.setMemberId(uId);
        membersEntity.setImgPath(uImg);
        membersEntities.add(membersEntity);
        crIntent.putExtra(CommunicationRecordActivity.MEMBERSENTITIES,
                membersEntities);
        startActivity(crIntent);

    }


    /**
     * 发送文字消息
     */
    public void sendMsg(String text1) {
        try {
            // Emoji in the text are converted by EmotionUtil before the text becomes the message
            // body.
            String text = EmotionUtil.convertEmojiToNormalImage(text1);
            // 消息体
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);// 创建一条文本消息
            msg.setForm(loginUser.getMyAuraId());// 设置消息发送者
            msg.setMsgTime(System.currentTimeMillis());// 设置消息生成的时间
            msg.setTo(uId);// 接收方帐号
            msg.setSessionId(uId);
            msg.setDirection(ECMessage.Direction.SEND);
            ECTextMessageBody msgBody = new ECTextMessageBody(text
                    .toString());// 设置文本消息内容
            msg.setBody(msgBody);// 设置消息体
            ECChatManager manager = ECDevice.getECChatManager();
            // Text messages carry vo_len "0" in the shared userdata.
            userdata.putOpt("vo_len", "0");// 改变UserData
            msg.setUserData(userdata.toString());
            // The message is not stored before sending. The callback stores it only when the SDK
            // reports success.
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                // 消息发送完成回调
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    System.out.println("处理消息发送结果" + (message != null ? message.getMsgId() : null));
                    // A null message or an error code is treated as a failed send. The text stays
                    // in the box and nothing is saved locally.
                    if (message == null || (error != null && error.errorCode != 200)) {
                        System.out.println("ECMessage:" + message);
                        ifsend = true;
                    } else {
                        // On success the input is cleared, activity reporting is throttled through
                        // reTime, the returned message is stored as SEND, the gate is reopened,
                        // and updateList shows the new row.
                        chat_activity_edittext.setText("");// 清空输入框内容

                        reTime();

                        // 保存数据到本地数据库中
                        MyECMessage mmsg = UserUtil.changeMsg(message);
                        mmsg.setReceiveORsend("SEND");
                        signDao.insertMsg(mmsg);
                        System.out.println("statues:" + message.getMsgStatus().toString());

                        ifsend = true;
                        updateList();
                    }
                }

                // 回调当前发送的进度
                @Override
                public void onProgress(String msgId, int totalByte,
                                       int progressByte) {
                }

                // Only logs.
                public void onComplete(ECError error) {
                    System.out.println("忽略");
                }
            });
        } catch (Exception e) {
            System.out.println("处理发送异常");
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
            ifsend = true;
        }
    }

    /**
     * 发送图片消息
     */
    public void sendFileMsg(File file) {
        // Unlike text, the image is stored and shown before the upload. The send callback only
        // triggers reTime when a message comes back, and the stored row is not changed afterwards.
        try {
            System.out.println("开始发送图片");
            final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
            msg.setForm(loginUser.getMyAuraId());
            msg.setMsgTime(System.currentTimeMillis());
            msg.setTo(uId);
            msg.setSessionId(uId);
            msg.setDirection(ECMessage.Direction.SEND);
            ECImageMessageBody msgBody = new ECImageMessageBody();
            msgBody.setFileName(file.getName());

            // The extension is the text after the last dot: "photo.jpg" gives "jpg". With no dot,
            // lastIndexOf returns -1, so substring(0) gives the whole name, for example "IMG123".
            msgBody.setFileExt(file.getName().substring(
                    file.getName().lastIndexOf(".") + 1));
            msgBody.setLocalUrl(file.getAbsolutePath());
            msg.setBody(msgBody);

            // 设置语音时长
            userdata.putOpt("vo_len", "0");
            msg.setUserData(userdata.toString());
            MyECMessage mymsg = UserUtil.changeMsg(msg);
            // The stored row's content is the local path, so the list can show the image from
            // disk.
            mymsg.setMsg_content(file.getAbsolutePath());
            System.out.println("fileAbsolutePath:" + file.getAbsolutePath());
            mymsg.setReceiveORsend("SEND");
            signDao.insertMsg(mymsg);
            updateList();
            // Scrolls again after updateList has added the new row.
            chat_activity_listview.smoothScrollToPosition(chat_activity_listview.getCount() - 1);
            ECChatManager manager = ECDevice.getECChatManager();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                // 消息发送完成回调
                @Override
                public void onSendMessageComplete(ECError error,
                                                  ECMessage message) {
                    System.out.println("发送错误");
                    if (message != null) {
                        System.out.println("发送成功");
                        reTime();
                    }
                }

                // 回调当前发送的进度
                @Override
                public void onProgress(String msgId, int totalByte,
                                       int progressByte) {
                    System.out.println("msgId:" + msgId);
                    System.out.println("totalByte:" + totalByte);
                    System.out.println("progressByte:" + progressByte);
                }

                public void onComplete(ECError error) {
                    System.out.println("发送错误");
                }
            });
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 发送语音消息
     *
     * @param msg_cotent 录音文件路径
     */
    public void sendVoiceMsg(ECChatManager manager, final ECMessage message,
                             String msg_cotent) {
        // The row is stored with the recording path as its content and shown before the SDK send.
        // A returned message only triggers reTime.
        System.out.println("msg_cotent:" + msg_cotent);
        MyECMessage mmsg = UserUtil.changeMsg(message);
        mmsg.setMsg_content(msg_cotent);
        mmsg.setReceiveORsend("SEND");
        signDao.insertMsg(mmsg);
        updateList();

        manager.sendMessage(message, new ECDeskManager.OnSendDeskMessageListener() {

            @Override
            public void onSendMessageComplete(ECError error, ECMessage msg) {
                if (msg != null) {
                    System.out.println("发送成功");
                    reTime();
                }
            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                System.out.println("msgId:" + msgId);
                System.out.println("totalByte:" + totalByte);
                System.out.println("progressByte:" + progressByte);
            }

        });

    }


    /**
     * Request codes that onActivityResult uses to tell the picker result from the camera result.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CAMERA = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three results are handled: picked images, a camera shot, and a user choice from the
        // communication record screen.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode:" + requestCode);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // 获取选择器返回的数据
                mSelectPath.clear();
                // The picker's list replaces the previous selection, and each path is sent as its
                // own image message in list order.
                mSelectPath.addAll(data
                        .getStringArrayListExtra("select_result"));
                for (int i = 0; i < mSelectPath.size(); i++) {
                    System.out.println(mSelectPath.get(i));
                    sendFileMsg(new File(mSelectPath.get(i)));
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The capture target was created before the camera started. It is only sent if the
            // shot was taken and the file exists when the result comes back.
            System.out.println(mTmpFile);
            if (resultCode == RESULT_OK && mTmpFile != null && mTmpFile.exists()) {
                sendFileMsg(mTmpFile);
            }
        } else if (requestCode == CommunicationRecordActivity.COMMUNICATION_RESULT_CODE) {
            // The chosen ids arrive with a leading separator, which is cut off: ",a,b" becomes
            // "a,b". The result is used as the group member list.
            String choose_user_id = data
                    .getStringExtra(CommunicationRecordActivity.CHOOSE_USERS);
            System.out.println("choose_user_id===" + choose_user_id);
            choose_user_id = choose_user_id.substring(1,
                    choose_user_id.length());
            System.out.println("choose_user_id===" + choose_user_id);
            createGroup(choose_user_id);
        }
    }

    File mTmpFile;

    /**
     * Calls signDao.updateMsg for this chat. If MyMessageActivity's handler exists, it gets a
     * what=1 message. The shared media player is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        signDao.updateMsg(chatingId);
        if (MyMessageActivity.mmHndler != null) {
            Message m = new Message();
            m.what = 1;
            MyMessageActivity.mmHndler.sendMessage(m);
        }
        MyMediaPlayer.getMyMediaPlayer().stop();
    }

    /**
     * The send button shows only while the input has text. Otherwise the voice button takes its
     * place.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 有内容时显示发送按钮，否则显示语音按钮
            if (s.length() > 0) {
                chat_activity_rightview.setVisibility(View.VISIBLE);
                chat_activity_rightvoice.setVisibility(View.GONE);
            } else {
                chat_activity_rightvoice.setVisibility(View.VISIBLE);
                chat_activity_rightview.setVisibility(View.GONE);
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
     * Throttles the activity report to at most one per 60 s. The seconds come from integer
     * division: lastTime 100000 and cTime 159999 give 59, so nothing is sent, while cTime 160000
     * gives 60 and sends. lastTime is updated at once, so sends within the next minute are skipped
     * even if that request fails.
     */
    public void reTime() {
        Date nowDate = new Date();
        long cTime = nowDate.getTime();
        if (((cTime - lastTime) / 1000) >= 60) {
            new Thread() {
                @Override
                public void run() {

                    super.run();
                    // nl.execute runs on a new background thread, not the UI thread.
                    nl.execute();
                }

            }.start();
            lastTime = cTime;

        }
    }

    /**
     * Asks the server to create a group. The current user is the master, the comma-joined ids are
     * the members, and the group is named from the user's screen name plus "的群", with the other
     * fields fixed to "0" or empty.
     */
    private void createGroup(final String master) {
        VolleyRequest vr = new VolleyRequest(ChattingActivity.this, Request.Method.GET, "/groupchat/createGroup") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("groupMaster", loginUser.getMyAuraId());
                map.put("groupMember", master);
                map.put("type", "0");
                map.put("categoryCode", "0");
                map.put("permission", "0");
                map.put("declared", "");
                map.put("groupName", loginUser.getScreenName() + "的群");
                map.put("imgPath", "");
                return map;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(Object response) {
                System.out.println("response" + response.toString());
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response
                                .toString());
                        // Only a result of "1" after trimming moves on to the group chat. Any
                        // other result does nothing, and malformed JSON is only logged.
                        if (jsonObject.getString("result").trim().equals("1")) {
                            String groupName = jsonObject.getString("groupName");
                            String groupId = jsonObject.getString("groupId");
                            Message message = new Message();
                            Bundle b = new Bundle();
                            b.putString(GroupChatActivity.GROUP_ID, groupId);
                            b.putString(GroupChatActivity.GROUP_NAME, groupName);
                            message.setData(b);
                            message.what = 1;
                            // The id and name travel in the Message's Bundle under
                            // GroupChatActivity's keys, which createGroupHandler reads back.
                            createGroupHandler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        vr.execute();
    }
}
