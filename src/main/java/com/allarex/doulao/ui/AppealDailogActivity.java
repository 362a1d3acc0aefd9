/*
 * Shows a received group appeal full-screen, with the sending group's name and the appeal text
 * taken from the GROUP_ID, GROUP_NAME and GROUP_CONTENT extras. The close icon just finishes this
 * screen. The confirm text opens the group chat for that group with the appeal flag set.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;

/**
 * 群号召展示的dailogAcitivty
 */

public class AppealDailogActivity extends BaseActivity {

    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String GROUP_CONTENT = "GROUP_CONTENT";
    private ImageView appeal_dailoga_ctivity_cancel;
    private TextView appeal_dailoga_ctivity_groupname;
    private TextView appeal_dailoga_ctivity_content;
    private TextView appeal_dailoga_ctivity_sure;
    private String groupid;
    private String groupname;
    private String groupcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All three extras are read before super.onCreate; a missing GROUP_NAME would show as the
        // word null inside the heading built below.
        groupid = getIntent().getStringExtra(GROUP_ID);
        groupname = getIntent().getStringExtra(GROUP_NAME);
        groupcontent = getIntent().getStringExtra(GROUP_CONTENT);

        setContentView(R.layout.appeal_dailoga_ctivity_layout);
        super.onCreate(savedInstanceState);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        appeal_dailoga_ctivity_groupname = (TextView) findViewById(R.id.appeal_dailoga_ctivity_groupname);
        appeal_dailoga_ctivity_content = (TextView) findViewById(R.id.appeal_dailoga_ctivity_content);
        appeal_dailoga_ctivity_cancel = (ImageView) findViewById(R.id.appeal_dailoga_ctivity_cancel);
        appeal_dailoga_ctivity_sure = (TextView) findViewById(R.id.appeal_dailoga_ctivity_sure);

        appeal_dailoga_ctivity_groupname.setText("来自" + groupname + "的群号召");
        appeal_dailoga_ctivity_content.setText(groupcontent);

        appeal_dailoga_ctivity_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Forwards the group id and name under GroupChatActivity's own keys, plus GROUP_APPEAL set
        // to true. If a GroupChatActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears
        // the activities above it, this one included, instead of stacking a second chat on top.
        // This handler does not call finish itself.
        appeal_dailoga_ctivity_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra(GroupChatActivity.GROUP_ID,groupid);
                i.putExtra(GroupChatActivity.GROUP_NAME,groupname);
                i.putExtra(GroupChatActivity.GROUP_APPEAL,true);
                i.setClass(AppealDailogActivity.this, GroupChatActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

    }
}
