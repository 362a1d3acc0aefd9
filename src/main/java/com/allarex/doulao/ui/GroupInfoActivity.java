/*
 * Declares an activity whose only override forwards onCreate to BaseActivity unchanged.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;

import com.allarex.doulao.app.BaseActivity;

public class GroupInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
