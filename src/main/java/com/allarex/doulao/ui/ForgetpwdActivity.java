/*
 * First step of password recovery. It collects a phone number and opens CodeActivity with it,
 * labelled "找回密码". Every edit to the number resets the get-code button to its default text and
 * background. The static field exposes the most recently created instance to other classes.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

/**
 * 忘记密码
 */
public class ForgetpwdActivity extends BaseActivity {
    private EditText phone;

    private Button getcode;
    /**
     * Static handle set in onCreate. It points at the most recently created instance and is never
     * cleared here.
     */
    public static ForgetpwdActivity forgetpwdActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.forgetpwd_activity);
        super.onCreate(savedInstanceState);

        forgetpwdActivity = this;
    }

    protected void initData() {
        super.initData();
    }

    // 初始化控件
    protected void initUi() {
        getcode = (Button) findViewById(R.id.getcode);
        phone = (EditText) findViewById(R.id.phone);
        // The watcher is attached to the phone field. It fires when the user edits the number.
        phone.addTextChangedListener(TextWatcher);
        showTitleIBtnLeft();
        setTitleCenterTxt("找回密码");

        showTheme(2);
    }

    // 文本变化后重置获取验证码按钮的文字和背景
    private TextWatcher TextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after each change, including deletions, so the button returns to its default text
        // and drawable whatever state it was left in.
        public void afterTextChanged(Editable s) {
            getcode.setText(getResources().getString(R.string.forgetpwd_getcode));
            getcode.setBackgroundResource(R.drawable.login_loginbtn);
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.getcode:// 领取验证码
            // Only an empty field is rejected. Any non-empty text, spaces included, is passed on
            // unchecked.
            if (0 == phone.getText().toString().length()) {
                showDiao("请输入号码");
            } else {
                // CodeActivity receives the raw number as "mobile" and the page label as "name".
                Intent intent = new Intent(this, CodeActivity.class);
                intent.putExtra("mobile", phone.getText().toString());
                intent.putExtra("name", "找回密码");
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }
}
