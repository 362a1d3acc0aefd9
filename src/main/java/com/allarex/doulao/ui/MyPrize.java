/*
 * Shows a selectable list of Prize records built from three parallel local string arrays, and lets
 * the user tick rows, tick or untick them all, and remove the ticked ones. The title-bar button
 * switches an edit mode that shows the select-all row, the delete row and the adapter's
 * checkboxes. Each Prize in mlist holds its own check state, and the adapter displays that same
 * list, so every handler changes mlist and then calls notifyDataSetChanged. The row callback and
 * the select-all listener keep each other consistent through the suppressCheckAll flag.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.apater.MyRecyclerAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Prize;
import com.allarex.doulao.utils.NetLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPrize extends BaseActivity {
    private MyRecyclerAdapter myRecyclerAdapter;
    private RecyclerView prize_recyclerview;
    /**
     * Backing list shared with MyRecyclerAdapter; every change to its membership or check states
     * here must be followed by a notify call so the rows redraw.
     */
    private ArrayList<Prize> mlist = new ArrayList<Prize>();
    private Prize prize;
    private CheckBox checkall_log;
    private RelativeLayout delete_log;
    private RelativeLayout select_check;
    /**
     * Set to 1 just before the select-all box is unticked because a single row was unticked; the
     * select-all listener then consumes it and resets it to 0 instead of clearing every row.
     */
    private int suppressCheckAll=0;
    /**
     * Parallel arrays with twenty entries each: entry i of flags, titles and times forms one
     * Prize. The build loop is bounded by prizeFlags.length, so the other two arrays must be at
     * least that long.
     */
    private String[] prizeFlags = { "1", "2", "3", "1", "1", "3", "2", "2",
            "3", "3", "3", "3", "1", "1", "1", "2", "1", "2", "1", "3" };
    private String[] prizeTitles = { "发", "让", "啊我日", "哇", "完全", "去玩", "人",
            "啊负数", "啊发", "阿三发", "啊才", "发啊", "萨芬", "发", "饿啊", "为", "为", "俄方",
            "个", "3" };
    private String[] prizeTimes = { "123", "25", "65", "6756", "34", "354",
            "2434", "23454", "3676", "35434", "323", "32312", "1324", "1433",
            "123", "2423", "123", "242", "123", "323" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The view fields used below are only assigned in
        // initUi, so they must already be populated when this code runs.
        setContentView(R.layout.my_prize_view);
        super.onCreate(savedInstanceState);



        for (int i = 0; i < prizeFlags.length; i++) {
            // A fresh Prize for each index, starting unticked; the prize field ends up referring
            // to the last one built.
            prize = new Prize();
            prize.setFlag(prizeFlags[i]);
            prize.setTitle(prizeTitles[i]);
            prize.setTime(prizeTimes[i]);
            prize.setCheckstate(false);
            mlist.add(prize);
        }
        //初始化适配器
        myRecyclerAdapter = new MyRecyclerAdapter(mlist);
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        prize_recyclerview.setLayoutManager(manager);
        //将适配器与recyclerView相关联
        prize_recyclerview.setAdapter(myRecyclerAdapter);

        //adapter的选择事件
        myRecyclerAdapter.setOnItemClickLitener(new MyRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, boolean state) {
                // Records the row's new state first, then counts the ticked rows to decide the
                // select-all box. Example: with 20 rows and 19 ticked, ticking the 20th gives 20
                // of 20 and ticks the box, whose listener re-marks all rows and refreshes.
                mlist.get(position).setCheckstate(state);
                ArrayList<Integer> selectState = new ArrayList<Integer>();
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).isCheckstate()) {
                        selectState.add(i);
                    }
                }
                if (selectState.size() == mlist.size()) {
                    checkall_log.setChecked(true);
                } else {
                    // 只有全选框会真正改变状态时才跳过清空
                    if (checkall_log.isChecked()) {
                        suppressCheckAll=1;
                    }
                    checkall_log.setChecked(false);
                }
            }
        });
        //全选事件处理
        checkall_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only while the box's own visibility is VISIBLE.
                if (checkall_log.getVisibility() == View.VISIBLE) {
                    // With nothing to select, the box is forced back to unticked. The re-entrant
                    // call sees isChecked false and a size of 0 again, and setChecked(false) then
                    // changes nothing.
                    if (mlist.size()==0){
                        checkall_log.setChecked(false);
                    }else {
                        if (isChecked) {
                            for (int i = 0; i < mlist.size(); i++) {
                                mlist.get(i).setCheckstate(isChecked);
                            }
                            myRecyclerAdapter.notifyDataSetChanged();
                        } else if (suppressCheckAll == 1) {
                            suppressCheckAll = 0;
                        } else {
                            for (int i = 0; i < mlist.size(); i++) {
                                mlist.get(i).setCheckstate(isChecked);//是否被选中状态
                            }
                            myRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        //删除事件
        delete_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list shows a toast instead of deleting.
                if (mlist.size() == 0) {
                    checkall_log.setChecked(false);
                    MyToast.makeText(MyPrize.this, "没有可以删除的数据", 0).show();
                } else {
                    // Ticked rows are gathered first and removed afterwards, so the removal never
                    // shifts indexes during the scan.
                    ArrayList<Prize> deleteList = new ArrayList<Prize>();
                    for (int i = 0; i < mlist.size(); i++) {
                        if (mlist.get(i).isCheckstate()) {
                            deleteList.add(mlist.get(i));
                        }
                    }
                    mlist.removeAll(deleteList);
                    deleteList.clear();
                    myRecyclerAdapter.notifyDataSetChanged();
                    // Unticks the box after deletion; if it was ticked and the flag is clear, its
                    // listener also unticks any remaining rows.
                    checkall_log.setChecked(false);
                }
            }
        });



    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("捞到的东西");
        String[] rightTitle = {"删除"};
        List<View.OnClickListener> rightListeners = new ArrayList<>();
        rightListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // A visible selection row means edit mode is on. This branch leaves it: it unticks
                // select-all, turns adapter selection off and clears every row's state before a
                // single refresh.
                if (select_check.getVisibility() == View.VISIBLE) {
                    select_check.setVisibility(View.GONE);
                    delete_log.setVisibility(View.GONE);
                    textView.setText("删除");
                    checkall_log.setChecked(false);
                    myRecyclerAdapter.setmEnable(false);
                    myRecyclerAdapter.setShow(false);
                    for (int i = 0; i < mlist.size(); i++) {
                        mlist.get(i).setCheckstate(false);
                    }
                    myRecyclerAdapter.notifyDataSetChanged();
                } else {
                    select_check.setVisibility(View.VISIBLE);
                    delete_log.setVisibility(View.VISIBLE);
                    // Entering edit mode changes the button text to the cancel label and tells the
                    // adapter to show and enable its checkboxes.
                    textView.setText("取消");
                    myRecyclerAdapter.setmEnable(true);
                    myRecyclerAdapter.setShow(true);
                    myRecyclerAdapter.notifyDataSetChanged();
                    prize_recyclerview.setEnabled(true);
                }
            }
        });
        addTitleTxtRights(rightTitle, R.color.white, rightListeners);
        // The views are looked up after the title button is built; its click handler reads these
        // fields only when it is clicked.
        prize_recyclerview = (RecyclerView) findViewById(R.id.prize_recyclerview);
        checkall_log = (CheckBox) findViewById(R.id.checkall_log);
        delete_log = (RelativeLayout) findViewById(R.id.delete_log);
        select_check = (RelativeLayout) findViewById(R.id.select_check);
    }

    private void getMyprize() {
        NetLink netLink = new NetLink(this, Request.Method.GET, "") {

            @Override
            public HashMap<String, String> setParams() {


                return null;
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        netLink.execute();
    }

    private void deleteMyprize() {
        NetLink netLink = new NetLink(this, Request.Method.GET, "") {

            @Override
            public HashMap<String, String> setParams() {


                return null;
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        netLink.execute();
    }

}
