/*
 * Shows a group's members, taken from the serialized MenberList extra, as a checkable list and
 * deletes the checked ones from the group on the server. Tapping a row flips both the checkbox and
 * the entity's flag. The confirm button reads those flags, joins the chosen member ids with commas
 * and posts them. On a result of "1", the same entities, held in flaglist, are removed from
 * groupMenberList and the list is redrawn. loginUser, used to drop the current user's own entry
 * and to fill userId in the request, is fetched in initData.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.GeoupBean;
import com.allarex.doulao.utils.VolleyRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMenberDelete extends BaseActivity {
    /**
     * The members shown and offered for deletion: a copy of the incoming list after the current
     * user's entry is taken out.
     */
    private  ArrayList<GeoupBean.MembersEntity> groupMenberList;
    private  RecyclerView  menber_recyclerview;
    private  MyRecyclerAdapter myRecyclerAdapter;
    private  int  defaultavter=R.mipmap.default_avatar_image;
    private  String groupID;
    private VolleyRequest volleyRequest;
    private  String deleteUrl="/groupchat/deleteGroupMember";
    private  StringBuilder menberID;
    private  ArrayList<GeoupBean.MembersEntity>  getgroupMenberList;
    /**
     * The entities picked at the last confirm tap, kept until a successful reply removes them from
     * groupMenberList.
     */
    private  ArrayList<GeoupBean.MembersEntity> flaglist=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_group_menber);
        // loginUser is only loaded in initData, so the filtering below depends on it being set
        // during super.onCreate.
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        getgroupMenberList= (ArrayList<GeoupBean.MembersEntity>) intent.getSerializableExtra("MenberList");
        if (getgroupMenberList!=null || getgroupMenberList.size()>0){
            for (int i = 0; i < getgroupMenberList.size(); i++) {
                // Drops the entry whose member id equals the logged-in user's id, so the user is
                // not listed as someone to delete.
                if (getgroupMenberList.get(i).getMemberId().equals(loginUser.getMyAuraId() )) {
                    getgroupMenberList.remove(i);
                }
            }
            groupMenberList=new ArrayList<GeoupBean.MembersEntity>();
            groupMenberList.addAll(getgroupMenberList);
        }
        groupID=intent.getStringExtra("groupID");
        menber_recyclerview= (RecyclerView) findViewById(R.id.menber_recyclerview);
        myRecyclerAdapter=new MyRecyclerAdapter();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        menber_recyclerview.setLayoutManager(linearLayoutManager);
        menber_recyclerview.setAdapter(myRecyclerAdapter);
    }
    @Override
    protected void initData() {
        getLoginUser();
    }
    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("删除成员");
        String[] s={"确定"};
        List<View.OnClickListener> OnClickListener = new ArrayList<>();
        OnClickListener.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are gathered afresh on each tap from the entity flags set by row clicks, not
                // from the checkbox views.
                menberID= new StringBuilder();
                for (int i = 0; i < groupMenberList.size(); i++) {
                    if (groupMenberList.get(i).isflag()){
                        menberID.append(groupMenberList.get(i).getMemberId()).append(",");
                        flaglist.add(groupMenberList.get(i));
                    }
                }
                String idm = menberID.toString();
                // Every id is followed by a comma, so the last one is cut: ids a and b give "a,b,"
                // and then "a,b". When no member is flagged the string is empty and only a dialog
                // is shown.
                if (idm.length()>0){
                    String id=idm.substring(0,idm.length()-1);
                    deleteMenber(id);
                }else {
                    showDiao("没有可以删除的群成员");
                }
            }
        });
        addTitleTxtRights(s,R.color.white,OnClickListener);
    }
    /**
     * Posts the comma-joined ids together with groupId and the current user's id to the delete
     * endpoint.
     */
    private void deleteMenber(final String memberIds) {
        volleyRequest=new VolleyRequest(this,Request.Method.POST,deleteUrl) {
            @Override
            public Map<String, String> setParams() {
                HashMap<String,String> map=new HashMap<>();
                map.put("groupId",groupID);
                map.put("userId",loginUser.getMyAuraId());
                map.put("memberIds",memberIds);
                return map;
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyRequest.errorMessage(GroupMenberDelete.this,volleyError);
            }
            @Override
            public void onResponse(Object o) {
                if (o!=null){
                    try {
                        JSONObject object=new JSONObject((String) o);
                        // Only result "1" changes local state: the flagged entities leave
                        // groupMenberList and flaglist is emptied before the redraw, so the next
                        // successful delete removes only its own picks. Any other result, a null
                        // reply or a JSON error leaves the displayed list as it was.
                        if (object.optString("result").equals("1")){
                            showDiao(object.optString("message"));
                            groupMenberList.removeAll(flaglist);
                            flaglist.clear();
                            myRecyclerAdapter.notifyDataSetChanged();
                        }else {
                            showDiao("操作错误，无法删除，请重新操作!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showDiao("网络异常，操作失败");
                }
            }
        };
        volleyRequest.execute();
    }
    public  class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHoler>{
        @Override
        public MyRecyclerAdapter.MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.group_menber_view,null);
            return  new MyViewHoler(view);
        }
        @Override
        public void onBindViewHolder(final MyRecyclerAdapter.MyViewHoler holder, final int position) {
            final MyViewHoler myholer=holder;
            // The default avatar serves as both placeholder and error image, so a missing or
            // failing image path still shows an avatar.
            Picasso.with(GroupMenberDelete.this).load(groupMenberList.get(position).getImgPath()).placeholder(defaultavter)
                    .error(defaultavter).into(myholer.menber_img);
            myholer.menber_name.setText(groupMenberList.get(position).getScreenName());
            // The checkbox is reset from the entity on every bind, because holders are reused and
            // would otherwise keep another member's check state.
            myholer.menber_checkbox.setChecked(groupMenberList.get(position).isflag());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle updates the entity as well, since the confirm button reads only
                    // that flag.
                    if (myholer.menber_checkbox.isChecked()){
                        myholer.menber_checkbox.setChecked( false);
                        groupMenberList.get(position).setIsflag(false);
                    }else{
                        myholer.menber_checkbox.setChecked( true);
                        groupMenberList.get(position).setIsflag(true);
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return groupMenberList.size();
        }
        class MyViewHoler extends RecyclerView.ViewHolder{
            private ImageView menber_img;
            private TextView menber_name;
            private CheckBox menber_checkbox;
            public MyViewHoler(View itemView) {
                super(itemView);
                menber_img=(ImageView)itemView.findViewById(R.id.menber_img);
                menber_name=(TextView)itemView.findViewById(R.id.menber_name);
                menber_checkbox=(CheckBox)itemView.findViewById(R.id.menber_checkbox);
            }
        }
    }
}
