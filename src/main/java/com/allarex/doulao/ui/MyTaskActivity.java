/*
 * Each of the two rows opens TaskItemActivity with a Code extra. The title button opens
 * TaskCentreActivity and then finishes the instance that TaskCentreActivity_2 points to. initData
 * records this instance in MyTaskActivity_2 so the task centre can do the same in reverse.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务：进行中的任务（TaskItemActivity Code 0）和已完成的任务（Code 1）；
 * 标题栏"任务中心"与任务中心页互相切换，只留一个在栈里。
 */
public class MyTaskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 最近一个实例，任务中心打开新的"我的任务"时用它关掉旧的。
	 */
	public static MyTaskActivity MyTaskActivity_2;
	private LinearLayout mInTaskLin, mCompletedLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mytask_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		// Overwritten by every new instance, so only the latest one can be closed from the task
		// centre.
		MyTaskActivity_2 = this;
	}

	@Override
	protected void initUi() {
		setTitleCenterTxt("我的任务");
		showTitleIBtnLeft();
		String[] titles = {"任务中心"};
		List<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();
		onClickListeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTaskActivity.this, TaskCentreActivity.class);
				// The new page is started before the old one is finished. The catch swallows any
				// exception, such as the NullPointerException when TaskCentreActivity_2 has never
				// been set.
				startActivity(intent);
				try {
					TaskCentreActivity.TaskCentreActivity_2.finish();
				} catch (Exception e) {
				}
			}
		});
		addTitleTxtRights(titles, R.color.white, onClickListeners);
		mInTaskLin = (LinearLayout) findViewById(R.id.mytask_in_lin);
		mCompletedLin = (LinearLayout) findViewById(R.id.mytask_completed_lin);
	}

	@Override
	protected void initListener() {
		mInTaskLin.setOnClickListener(this);
		mCompletedLin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, TaskItemActivity.class);
		switch (v.getId()) {
		// Only these two rows are registered, so Code is always 0 or 1.
		case R.id.mytask_in_lin:
			intent.putExtra("Code", 0);
			break;
		case R.id.mytask_completed_lin:
			intent.putExtra("Code", 1);
			break;
		}
		startActivity(intent);
	}
}
