/*
 * Shows a screen with a back button, a centred title and one right-hand title button; it loads no
 * data, because initData is empty.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

public class SelectTradeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.selecttrade_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("选择行业");
        String[]s=new String[]{"确定"};
        // Unlike the three-argument form used in other screens, no click listeners are passed.
        addTitleTxtRights(s,R.color.theme_bar);
        showTheme(2);
    }
}
