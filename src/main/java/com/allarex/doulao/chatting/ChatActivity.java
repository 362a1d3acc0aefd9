/*
 * Sets up the chat screen: onCreate inflates the chat_activity layout and looks up its message
 * list, text input and send image by id, keeping each in a field for later use by the activity.
 */
package com.allarex.doulao.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.ChattingAdapter;
import com.allarex.doulao.view.MyListView;

/**
 * 聊天界面
 */
public class ChatActivity extends Activity {

	private EditText chatEditText;
	private ImageView sendButton;
	private MyListView chatListview;
	private ChattingAdapter chattingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_activity);

		// Each cast assumes the layout declares that id with that view type; a mismatch throws
		// ClassCastException when the screen opens.
		chatListview = (MyListView) findViewById(R.id.chat_activity_listview);
		chatEditText = (EditText) findViewById(R.id.chat_activity_edittext);
		sendButton = (ImageView) findViewById(R.id.chat_activity_rightview);
	}


}
