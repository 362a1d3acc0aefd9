/*
 * Sets up the "my messages" screen on top of BaseActivity: onCreate inflates
 * my_message_activity_layout and keeps a reference to its list view.
 */
package com.allarex.doulao.chatting;

import android.os.Bundle;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.MyMessageAdapter;
import com.allarex.doulao.app.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的信息
 */
public class MyMessageActivity extends BaseActivity {

	private ListView my_msg_activity_list;
	private ArrayList<Map<String, String>> arrayList;
	private MyMessageAdapter myMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_message_activity_layout);
		// findViewById must run after setContentView, or it returns null because no layout is
		// attached yet.
		my_msg_activity_list = (ListView) findViewById(R.id.my_msg_activity_list);

	}

	private void initdb() {
	}

}
