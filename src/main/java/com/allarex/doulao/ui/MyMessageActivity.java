/*
 * Lists the logged-in user's stored messages from SignDao, reloading them in onResume and whenever
 * mmHndler gets a message with what == 1. mmHndler is static so other code can request a reload,
 * and each onCreate replaces it with one bound to this screen.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.MyMessageAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;

import java.util.ArrayList;
import java.util.Map;

public class MyMessageActivity extends BaseActivity {

	private ListView my_msg_activity_list;
	private MyMessageAdapter myMessageAdapter;
	public static Handler mmHndler;
	SignDao signDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_message_activity_layout);
		super.onCreate(savedInstanceState);

		my_msg_activity_list = (ListView) findViewById(R.id.my_msg_activity_list);
		getLoginUser();

		signDao = new SignDao(this);
		// The DAO is opened here, before onResume and the handler first query it.
		signDao.open();
		myMessageAdapter = new MyMessageAdapter(this, loginUser.getMyAuraId());
		
		my_msg_activity_list.setAdapter(myMessageAdapter);
		myMessageAdapter.notifyDataSetChanged();
		
		// Created on the main thread, so handleMessage runs there and can update the adapter
		// directly.
		mmHndler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					System.out.println("修改中消息...");
					ArrayList<Map<String, String>> al = signDao.getMsgList(loginUser.getMyAuraId());
					myMessageAdapter.setArrayList(al);
					myMessageAdapter.notifyDataSetChanged();
				}
			}
		};

	}

	@Override
	protected void initUi() {
		showTitleIBtnLeft();
		setTitleCenterTxt("我的消息");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("");
		ArrayList<Map<String, String>> al = signDao.getMsgList(loginUser.getMyAuraId());
		myMessageAdapter.setArrayList(al);
		myMessageAdapter.notifyDataSetChanged();

	}
}
