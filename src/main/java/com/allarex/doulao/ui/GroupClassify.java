/*
 * Lets the user pick one of twelve fixed group categories and returns the choice to the calling
 * screen. The choice lives in index, which is seeded from the categoryCode extra and shown and
 * changed through the adapter. When a groupId was passed, the title-bar confirm button sends index
 * to the modifyGroup endpoint and sets isflag on a non-null reply. Without a groupId it sets
 * isflag and closes at once. finish then puts the chosen label and code into a result with code
 * 101.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupClassify extends  BaseActivity{
    /**
     * The selected row, which is also the category code; finish reads classify[index], so it must
     * stay within 0 to 11.
     */
    private  int index=0;
    private  RecyclerView group_recyclerview;
    private  ArrayList<String> List;
    private  MyGroupAdpter myGroupAdpter;
    /**
     * A label's array position is its category code; for example, code 3 is "旅游".
     */
    private  String classify[]={"其他","生活","艺术","旅游","游戏","汽车","军事","情感","科技","美食","健康","运动"};
    private  String userID;//用户ID
    private  String groupId;//群ID
    private VolleyRequest volleyRequest;
    private  String alterUrl="/groupchat/modifyGroup";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // group_recyclerview and List are only assigned in initUi and initData, so the lines after
        // super.onCreate depend on those having run during it.
        setContentView(R.layout.group_classify);
        super.onCreate(savedInstanceState);
        myGroupAdpter=new MyGroupAdpter();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        group_recyclerview.setLayoutManager(linearLayoutManager);
        group_recyclerview.setAdapter(myGroupAdpter);
        Intent intent=getIntent();
        userID=intent.getStringExtra("userId");
        groupId=intent.getStringExtra("groupId");
        // The extra is parsed only when present and non-empty, otherwise index stays 0; "5"
        // preselects "汽车", while non-numeric text makes Integer.valueOf throw.
        if((intent.getStringExtra("categoryCode")!=null) && (!intent.getStringExtra("categoryCode").equals(""))) {
            index=  Integer.valueOf(intent.getStringExtra("categoryCode"));
        }
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("群分类");
        String[] s={"确定"};
        List<View.OnClickListener> OnClickListener = new ArrayList<>();
        OnClickListener.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a groupId nothing is saved on the server, so the choice is only returned
                // through finish.
                if (groupId!=null && groupId.length()>0){
                    submit();
                }else {
                    isflag=true;
                    finish();
                }
            }
        });
        addTitleTxtRights(s,R.color.white,OnClickListener);
        group_recyclerview= (RecyclerView) findViewById(R.id.group_recyclerview);
    }
    @Override
    protected void initData() {
        List=new ArrayList<>();
        for (int i = 0; i < classify.length; i++) {
            List.add(classify[i]);
        }
    }
    private  boolean isflag =false;
    private void submit() {
        // permission is always sent as "0", and categoryCode carries the current index.
        volleyRequest=new VolleyRequest(this,Request.Method.GET,alterUrl) {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String,String> map=new HashMap<>();
                map.put("userId",userID);
                map.put("permission","0");
                map.put("groupId",groupId);
                map.put("categoryCode",String.valueOf(index));
                return map;
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyRequest.errorMessage(GroupClassify.this,volleyError);
            }
            @Override
            public void onResponse(Object o) {
                // isflag is set before parsing, so even an unparsable reply lets finish return the
                // choice, while a null reply leaves it false. Nothing here closes the activity, so
                // the result reaches the caller only when finish runs later.
                if(o!=null){
                    try {
                        isflag = true;
                        JSONObject jsonObject=new JSONObject((String) o);
                         showDiao(jsonObject.optString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showDiao("提交失败");
                }
            }
        };
        volleyRequest.execute();
    }
    @Override
    public void finish() {
        // With isflag set and index 2, the result carries classify "艺术" and categoryCode "2"; the
        // flag is then cleared.
        if (isflag){
            Intent intent=new Intent();
            intent.putExtra("classify",classify[index]);
            intent.putExtra("categoryCode",String.valueOf(index));
            setResult(101,intent);
            isflag =false;
        }
        super.finish();
    }

    class MyGroupAdpter extends  RecyclerView.Adapter<MyGroupAdpter.ViewHolder>{

        @Override
        public MyGroupAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.report_listview,null);
             return  new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(MyGroupAdpter.ViewHolder holder, final int position) {
            String  name=List.get(position);
            // Every bind sets one of the two backgrounds from index, so recycled holders show no
            // stale selection.
            if (index==position){
                holder.RadioButton.setBackgroundResource(R.mipmap.report_on);
            }else{
                holder.RadioButton.setBackgroundResource(R.mipmap.report_off);
            }
            holder.RadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding all rows turns the old choice off: tapping row 4 after row 1
                    // redraws row 1 as off and row 4 as on.
                    index = position;
                    MyGroupAdpter.this.notifyDataSetChanged();
                }
            });
            holder.title.setText(name);
        }
        @Override
        public int getItemCount() {
            return List.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder{
            private  TextView title;
            private  Button RadioButton;
            public ViewHolder(View itemView) {
                super(itemView);
                title=(TextView)itemView.findViewById(R.id.title);
                RadioButton=(Button)itemView.findViewById(R.id.RadioButton);
            }
        }
    }
}
