/*
 * Shows the stored system messages for one chatting_id, read from a local SignDao database, and
 * adds a title-bar action that deletes them after the user confirms in a dialog. onCreate builds
 * the adapter over an empty list and opens the DAO. It then reads chatting_id from the intent
 * extras and calls initDate, which queries the DAO, so the DAO is opened before its first query.
 * When the screen is destroyed, the DAO's updateMsg is called for the same chatting_id.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.view.View;

import com.allarex.doulao.R;
import com.allarex.doulao.X.MXListView;
import com.allarex.doulao.apater.SystemMsgAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.db.SignDao;
import com.allarex.doulao.view.MyDialogView;
import com.allarex.doulao.view.MyECMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemMsgAcivity extends BaseActivity implements
        MXListView.IXListViewListener {

    private MXListView system_msg_list;

    private SignDao signDao;

    private String chatting_id;

    private SystemMsgAdapter systemMsgAdapter;

    private ArrayList<MyECMessage> smsgList = new ArrayList<MyECMessage>();

    /**
     * startIndex and endIndex are passed to getMsgOfId as the bounds of the only page loaded.
     * initDate queries only while startIndex is 0, and nothing here changes it.
     */
    private int startIndex = 0;

    private int endIndex = 20;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.system_msg_layout);
        super.onCreate(savedInstanceState);
        system_msg_list = (MXListView) findViewById(R.id.system_msg_list);

        systemMsgAdapter = new SystemMsgAdapter(smsgList, this);

        system_msg_list.setAdapter(systemMsgAdapter);
        
        signDao = new SignDao(SystemMsgAcivity.this);
        signDao.open();

        system_msg_list.setPullLoadEnable(false);
        system_msg_list.setPullRefreshEnable(false);

        // getExtras() is dereferenced directly, so the activity must be started with extras that
        // include the "chatting_id" string.
        chatting_id = getIntent().getExtras().getString("chatting_id");
        initDate();
    }

    public void initDate() {
        if (startIndex == 0) {
            // The query result replaces smsgList and is handed to the adapter through setSmsgList.
            // The adapter therefore shows this list, not the one passed to its constructor.
            smsgList = signDao.getMsgOfId(chatting_id, startIndex, endIndex);
            // The rows are reversed in place before display, so rows A, B, C come out as C, B, A.
            Collections.reverse(smsgList);
            systemMsgAdapter.setSmsgList(smsgList);
            systemMsgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // updateMsg runs with the same chatting_id every time this screen is destroyed.
        signDao.updateMsg(chatting_id);
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("系统消息");
        // Each title here pairs by position with a listener in onClickListeners, so this one
        // "clear" title uses the first listener.
        String[] titles = {"清空"};
        List<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener>();
        onClickListeners.add(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final MyDialogView mdv = new MyDialogView(
                        SystemMsgAcivity.this);
                mdv.setParms("兜捞提醒", "是否要清空当前所有系统消息", "", "取消",
                        "确定", new MyDialogView.MyDialogViewCallBack() {

                            @Override
                            public void onCancel() {
                                mdv.dismiss();
                            }

                            @Override
                            public void onSure() {
                                // The rows are deleted from the database first. The adapter then
                                // gets a fresh empty list, so the screen empties without another
                                // query.
                                signDao.deleteMsgOfId(chatting_id);
                                smsgList = new ArrayList<>();
                                Collections.reverse(smsgList);
                                systemMsgAdapter.setSmsgList(new ArrayList<MyECMessage>());
                                systemMsgAdapter.notifyDataSetChanged();
                                mdv.dismiss();
                            }
                        }, null);
                mdv.show_gray(new View(SystemMsgAcivity.this));
            }
        });
        addTitleTxtRights(titles, R.color.white, onClickListeners);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
    }
}
