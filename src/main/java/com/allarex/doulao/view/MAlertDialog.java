/*
 * A custom dialog whose layout is chosen in onCreate by oneLayout: 0 gives a title, a message or
 * input field, and confirm and cancel buttons, while 1 gives a cancel button and a block button.
 * Callers set the texts, oneLayout and the callback before the dialog is shown, since onCreate
 * reads them only once. Every button shares one click listener, which turns the view id into a
 * callback call and then dismisses the dialog.
 */
package com.allarex.doulao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allarex.doulao.R;

/**
 * 自定义弹出框
 *
 */
public class MAlertDialog extends Dialog {

	/**
	 * Leaves index and oneLayout at 0, so the message variant is used.
	 */
	protected MAlertDialog(Context context) {
		super(context);
		this.context=context;
		
	}
	/**
	 * index 0 shows the message view; any other value shows the input field.
	 */
	public MAlertDialog(Context context, int theme,int index) {
		super(context, theme);
		this.context=context;
		this.index=index;
	}

	/**
	 * Only 0 and 1 are handled in onCreate; any other value sets no content view.
	 */
	public void setOneLayout(int oneLayout) {
		this.oneLayout = oneLayout;
	}
	/**
		 * 按钮点击的回调
		 */
		private OnAlertDialog onAlertDialogBack;

		public void setOnAlertDialogBack(OnAlertDialog onAlertDialogBack) {
			this.onAlertDialogBack = onAlertDialogBack;
		}
		/**
		 * 提示的内容
		 */
		private String messageContent = null;

		public String getMessageContent() {
			return messageContent;
		}

		public void setMessageContent(String messageContent) {
			this.messageContent = messageContent;
		}

		/**
		 * 提示框的标题内容
		 */
		private String title = null;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * 完成的按钮文字
		 */
		private String surn = null;

		public String getSurn() {
			return surn;
		}

		public void setSurn(String surn) {
			this.surn = surn;
		}

		/**
		 * 取消按钮的文字
		 */
		private String cancel = null;

		public String getCancel() {
			return cancel;
		}

		public void setCancel(String cancel) {
			this.cancel = cancel;
		}
		int oneLayout=0;
		int index=0;
		Context context;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			switch (oneLayout) {
			case 0:
				//界面的弹窗
				setContentView(R.layout.my_dialog);
				TextView mess = (TextView) findViewById(R.id.message);//提示
				TextView title = (TextView) findViewById(R.id.title);//标题
				edit=(EditText) findViewById(R.id.edit);//输入框
				// Only the chosen view is made visible here; the other keeps its visibility from
				// the layout.
				if (index==0) mess.setVisibility(View.VISIBLE);
				else edit.setVisibility(View.VISIBLE);
				if (messageContent != null) {
					mess.setText(messageContent);
				}
				if (this.title != null) {
					title.setText(this.title);
				}
				Button surn_button = (Button) findViewById(R.id.surn);//完成
				if (this.surn != null) {
					surn_button.setText(this.surn);
				}
				// Both buttons share one listener class, which tells them apart by view id.
				surn_button.setOnClickListener(new click());
				Button cancel_button = (Button) findViewById(R.id.cancel);//取消
				if (this.cancel != null) {
					cancel_button.setText(cancel);
				}
				cancel_button.setOnClickListener(new click());
				break;
			case 1:
				//取消和拉黑的弹窗
				setContentView(R.layout.my_dialog_choose);
				Button cancel_Button = (Button) findViewById(R.id.cancelGuanzhu);//取消
				cancel_Button.setOnClickListener(new click());

			Button lahei_button = (Button) findViewById(R.id.lahei);//拉黑
				lahei_button.setOnClickListener(new click());
				break;
			}
		}
		public int getOneLayout() {
			return oneLayout;
		}
		/**
		 * 按键接口
		 * 
		 */
		public interface OnAlertDialog {
			void click(boolean isOk);
			void  get(int number);
		}
		class click implements android.view.View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.surn) {
					onAlertDialogBack.click(true);
				} else if (v.getId() == R.id.cancel) {
					onAlertDialogBack.click(false);
				}
				else if (v.getId()==R.id.cancelGuanzhu) {
					onAlertDialogBack.get(0);
				}
				else if(v.getId()==R.id.lahei){
					onAlertDialogBack.get(1);
				}
				else if(v.getId()==0){
					onAlertDialogBack.get(2);
				}
				// Runs after every click, whether or not an id matched.
				MAlertDialog.this.dismiss();
			}
		}
		/**
		 * Set in onCreate only for layout 0, so it is null before the dialog is created or when
		 * layout 1 is used; callers read the input through getEdit.
		 */
		private EditText edit;
		public EditText getEdit() {
			return edit;
		}
		public void setEdit(EditText edit) {
			this.edit = edit;
		}
}
