/*
 * Binds a list of HomePageDongtai posts into rows of a detail screen: author name, avatar, text,
 * address, distance, relative send time, reward and comment counters, several badges, and an image
 * grid whose column count depends on how many pictures the post has. Row views are recycled
 * through a ViewHolder kept as the view's tag, so every bind must set each piece of visible state
 * again. A comment tap records the row position on the owning DynamicParticularsActivity and opens
 * TrendsParticularsActivity for a result. A reward tap raises the count on screen and in the model
 * first, then SubmitReward sends the request and undoes the raise unless the server answers with
 * res 1.
 */
package com.allarex.doulao.apater;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.model.HomePageDongtai;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.DynamicParticularsActivity;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.TrendsParticularsActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.RoundAngleImageViewAll;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamiceParticularsAdapter  extends BaseAdapter{

    protected LayoutInflater mInflater;
    private List<HomePageDongtai> mList;
    /**
     * Typed as the concrete activity because the adapter calls its isLogin, setmPosition,
     * startActivityForResult and loginUser.
     */
    private DynamicParticularsActivity mContext;
    /**
     * Shared by the avatar load and by every per-row ImageAdapter created in getView.
     */
    private ImageLoaders ImageLoaders;
    private int mPosition;

    public DynamiceParticularsAdapter(DynamicParticularsActivity context, List<HomePageDongtai> list,ImageLoaders mImageLoaders) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mContext = context;
        this.ImageLoaders = mImageLoaders;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return mList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A null convertView means a fresh row: inflate it and look up each child once. Recycled
        // rows reuse the lookups through the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dynamice_poarticulars_item, null);
            holder.mDynNickName = (TextView) convertView.findViewById(R.id.dyn_nick_name);
            holder.mDynSendTime = (TextView) convertView.findViewById(R.id.dyn_send_time);
            holder.mDynAddres = (TextView) convertView.findViewById(R.id.dyn_addres);
            holder.mDynContent = (TextView) convertView.findViewById(R.id.dyn_content);
            holder.mDynDistance = (TextView) convertView.findViewById(R.id.dyn_distance);
            holder.mDynGridImg = (MGridView) convertView.findViewById(R.id.dyn_gridview);
            holder.mDynRewardNum = (TextView) convertView.findViewById(R.id.dyn_reward_num_tv);
            holder.mDynHeadPortrait = (RoundAngleImageViewAll) convertView.findViewById(R.id.dyn_head_portrait);
            holder.mDynCommentNum = (TextView) convertView.findViewById(R.id.dyn_comment_num_tv);
            holder.mDynRewardLogo = (ImageView) convertView.findViewById(R.id.dyn_reward_logo);
            holder.mDynCommentLogo = (ImageView) convertView.findViewById(R.id.dyn_comment_logo);
            holder.mDynCommentLayout = (LinearLayout) convertView.findViewById(R.id.dyn_comment_layout);
            holder.mDynRewardLayout = (RelativeLayout) convertView.findViewById(R.id.dyn_reward_layout);
            holder.mDynAnimation = (TextView) convertView.findViewById(R.id.dyn_animation);
            holder.mDynGender=(ImageView) convertView.findViewById(R.id.dyn_gender);
            holder.mDynLevel=(ImageView) convertView.findViewById(R.id.dyn_level);
            holder.mDynDrlevel=(ImageView) convertView.findViewById(R.id.dyn_drlevel);
            holder.mDynRealName=(ImageView) convertView.findViewById(R.id.dyn_real_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the grid's click listener can capture this row's post.
        final HomePageDongtai dynBean = mList.get(position);
        holder.mDynNickName.setText(dynBean.getScreenName());
        holder.mDynAddres.setText(dynBean.getAddress());
        holder.mDynContent.setText(dynBean.getContent());

        holder.mDynDistance.setText(Utils.getFormatDistance(dynBean.getDis()));
        holder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()));
        holder.mDynCommentNum.setText(String.valueOf(dynBean.getComSum()));
        // createTime is read as epoch milliseconds and shown relative to the current time.
        holder.mDynSendTime.setText(UserUtil.convertTimeToAgoStyle(mContext,new Date(),new Date(dynBean.getCreateTime())));

        ImageLoaders.dispalyAvatar(dynBean.getSmall(), holder.mDynHeadPortrait);
        // 0 means the current user has not commented, so the icon and count are grey; any other
        // value highlights them.
        if(dynBean.getIfCommentByMe() == 0){
            holder.mDynCommentLogo.setBackgroundResource(R.mipmap.ic_home_comment_off);
            holder.mDynCommentNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
        }else{
            holder.mDynCommentLogo.setBackgroundResource(R.mipmap.ic_home_comment);
            holder.mDynCommentNum.setTextColor(mContext.getResources().getColor(R.color.home_choose));
        }
        // getDs() true means a reward can still be given, shown with the "off" icon; SubmitReward
        // sets it to false after a successful reward, so the next bind highlights it.
        if(dynBean.getDs()){
            holder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward_off);
            holder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
        }else{
            holder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward);
            holder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.home_choose));
        }

        // Only the position is captured; the post is read from mList again when the click happens.
        holder.mDynCommentLayout.setOnClickListener(new CommentClick(position));

        // A successful reward disables this layout, and recycled rows would keep that state, so
        // each bind enables it again.
        holder.mDynRewardLayout.setEnabled(true);
        holder.mDynRewardLayout.setOnClickListener(new RewardClick(dynBean,holder));

        JSONArray array;
        int sNum;
        try {
            // An empty img string hides the grid; otherwise img holds a JSON array describing the
            // post's images.
            if(!dynBean.getImg().equals("")){
                array  = new JSONArray(dynBean.getImg());
                if(array != null){
                    holder.mDynGridImg.setVisibility(View.VISIBLE);
                    // A new ImageAdapter is built on every bind, with 3 passed as its third
                    // argument.
                    ImageAdapter imgAdapter = new ImageAdapter(mContext,ImageLoaders,3);
                    imgAdapter.setImgs(array);
                    int column;
                    // Column choice: 0 or 1 image gives 1 column, 2 or 4 images give 2 columns,
                    // and 3, 5 or more give 3 columns.
                    if(array.length() <= 1){
                        column = 1;
                        holder.mDynGridImg.setGravity(Gravity.CLIP_VERTICAL);
                    }else if(array.length() == 2){
                        column = 2;
                        // For two images each cell is half the screen minus 24; on a
                        // 1080-pixel-wide screen that is 516.
                        imgAdapter.setSwidth(Utils.getScreenWidth(mContext)/2-24);
                        holder.mDynGridImg.setGravity(Gravity.CLIP_HORIZONTAL);
                    }else if(array.length() == 4){
                        column = 2;
                        // For four images the cells are slightly narrower: 1080/2 - 28 = 512 on a
                        // 1080-pixel screen, laid out as a 2 by 2 grid.
                        imgAdapter.setSwidth(((Utils.getScreenWidth(mContext))/2) - 28);
                        holder.mDynGridImg.setGravity(Gravity.CENTER);
                    }
                    else{
                        column = 3;
                        // Three-column layouts keep the adapter's own default cell width, reduced
                        // by 8.
                        imgAdapter.setSwidth(imgAdapter.getSwidth()-8);
                        holder.mDynGridImg.setGravity(Gravity.CENTER);
                    }
                    holder.mDynGridImg.setNumColumns(column);
                    LinearLayout.LayoutParams Grid = (LinearLayout.LayoutParams) holder.mDynGridImg.getLayoutParams();
                    // Two-column grids get an explicit width: two cells minus 24, for example
                    // 516*2 - 24 = 1008 for two images on a 1080-pixel screen.
                    if(column == 2){
                        Grid.width = (imgAdapter.getSwidth()*column)-24;
                    }else{
                        // One- and three-column grids get new wrap-content params, which replaces
                        // whatever params the layout file gave the grid.
                        Grid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    holder.mDynGridImg.setLayoutParams(Grid);
                    holder.mDynGridImg.setAdapter(imgAdapter);
                    sNum = array.length();
                }
                else {
                    holder.mDynGridImg.setVisibility(View.GONE);
                }
            }else {
                holder.mDynGridImg.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Only gender value 1 gets the boy icon; every other value gets the girl icon.
        if(dynBean.getGender()==1){
            holder.mDynGender.setBackgroundResource(R.mipmap.boy);
        }else{
            holder.mDynGender.setBackgroundResource(R.mipmap.gril);
        }
        try {
            if(TextUtils.isEmpty(dynBean.getVipLeave())){
                holder.mDynLevel.setVisibility(View.GONE);
            }else {
                holder.mDynLevel.setVisibility(View.VISIBLE);
                // The level string has V and v removed before parsing, so "V3" becomes 3 and
                // selects vip_icon[3].
                int vLeave = Integer.parseInt(dynBean.getVipLeave().replaceAll("V", "").replaceAll("v", ""));
                holder.mDynLevel.setVisibility(View.VISIBLE);
                holder.mDynLevel.setImageResource(UserUtil.vip_icon[vLeave]);
            }
        }catch (Exception e) {
            e.printStackTrace();
            holder.mDynLevel.setVisibility(View.GONE);
        }
        try {
            int Dr= dynBean.getDrLevel();
            // -1 means no level, and the badge is hidden in that case.
            if(Dr != -1){
                // Any exception while mapping the level to an icon lands in the catch below and
                // hides the badge.
                int index = UserUtil.getDricon(Dr);
                holder.mDynDrlevel.setImageResource(index);
                holder.mDynDrlevel.setVisibility(View.VISIBLE);
            }else{
                holder.mDynDrlevel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.mDynDrlevel.setVisibility(View.GONE);
        }

        try {
            // Only real-auth status 3 shows the badge; every other value hides it.
            if(dynBean.getIfRealAuth() == 3){
                holder.mDynRealName.setVisibility(View.VISIBLE);
            }else{
                holder.mDynRealName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.mDynRealName.setVisibility(View.GONE);
        }
        holder.mDynGridImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent;
                intent = new Intent(mContext,ActivityShowImgs.class);
                // The viewer gets the whole image JSON string plus the tapped index, so it can
                // open at that picture.
                intent.putExtra(ActivityShowImgs.CLICKIMAGE,dynBean.getImg().toString());
                intent.putExtra(ActivityShowImgs.CLICKIMAGENUM,position);
                intent.putExtra("isAlbum", true);
                mContext.startActivity(intent);

            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView mDynNickName ;
        TextView mDynSendTime ;
        TextView mDynAddres;
        TextView mDynContent ;
        TextView mDynDistance ;
        MGridView mDynGridImg;
        TextView mDynRewardNum;
        RoundAngleImageViewAll mDynHeadPortrait ;
        TextView mDynCommentNum;
        ImageView mDynRewardLogo;
        ImageView mDynCommentLogo;
        RelativeLayout mDynRewardLayout;
        LinearLayout mDynCommentLayout;
        TextView mDynAnimation;
        ImageView mDynGender;
        ImageView mDynLevel;
        ImageView mDynDrlevel;
        ImageView mDynRealName;
    }

    /**
     * Opens the post's detail screen for a result, but only when the activity reports a logged-in
     * user.
     */
    class CommentClick implements View.OnClickListener{

        int position;

        public CommentClick(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mContext.isLogin()) {
                // The position is stored on the activity so it can find the row when the result
                // for request code 200 comes back.
                mContext.setmPosition(position);
                Intent intent = new Intent(mContext,TrendsParticularsActivity.class);
                Bundle bundle = new Bundle();
                // The cast succeeds only if the post type is Serializable; the post travels under
                // the key "date" with index 1.
                bundle.putSerializable("date", (Serializable) mList.get(position));
                bundle.putInt("index", 1);
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, 200);
            }

        }

    }

    /**
     * Captures the post and the holder from bind time, so the optimistic update and any later
     * rollback touch the same views and model.
     */
    class RewardClick implements View.OnClickListener{

        ViewHolder holder;
        HomePageDongtai dynBean;
        public RewardClick(HomePageDongtai dynBean,ViewHolder holder) {
            super();
            this.holder = holder;
            this.dynBean = dynBean;
        }

        @Override
        public void onClick(View v) {
            // While a reward is still allowed and the user is logged in, the count is raised by
            // one on screen and in the model before the request goes out.
            if(dynBean.getDs()){
                if (mContext.isLogin()) {
                    Log.e("aaaaa", "aaaaa");
                    holder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward);
                    holder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.home_choose));
                    holder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()+1));
                    // The model is raised as well so that a rollback in SubmitReward can subtract
                    // from it. For example, 5 becomes 6 here and goes back to 5 on failure.
                    dynBean.setExpSum(dynBean.getExpSum()+1);
                    SubmitReward(dynBean,holder);
                }
                holder.mDynRewardLayout.setClickable(true);
            }else{
                // The post has already been rewarded: the layout stops taking clicks, and a short
                // toast is shown to logged-in users.
                holder.mDynRewardLayout.setClickable(false);
                if (mContext.isLogin()) {
                    Toast.makeText(mContext, "请勿重复打赏", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Sends the reward request for one post and settles the optimistic +1 from RewardClick: it
     * keeps the raise on res 1 and subtracts one on every other result.
     */
    public void SubmitReward(final HomePageDongtai dynBean,final ViewHolder viewHolder){

        // A GET request through NetLink; the anonymous subclass supplies the response, error and
        // parameter callbacks, and execute sends it.
        NetLink link = new NetLink(mContext,Request.Method.GET,"/AuraMesh_New/Adbooks/clickALike" ){
            @Override
            public void onResponse(Object response) {
                if(null != response){
                    try {
                        // The response is taken as a JSON string whose integer "res" field decides
                        // the outcome.
                        JSONObject jsonObject = new JSONObject((String)response);
                        int res = jsonObject.getInt("res");
                        if(res == 1){
                            // Clearing ds sends later clicks to the already-rewarded branch, and
                            // disabling the layout blocks further taps until the row is bound
                            // again.
                            dynBean.setDs(false);
                            viewHolder.mDynRewardLayout.setClickable(false);
                            viewHolder.mDynRewardLayout.setEnabled(false);
                            // The animation view is visible only between the start and end of the
                            // thumbs-up animation.
                            Animation mAnimation  = AnimationUtils.loadAnimation(mContext, R.anim.homethumbup);
                            mAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    viewHolder.mDynAnimation.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    viewHolder.mDynAnimation.setVisibility(View.GONE);
                                }
                            });
                            viewHolder.mDynAnimation.startAnimation(mAnimation);

                        }else if(res == 2){
                            // Both res 2 and any other code undo the +1 on the icon, colour, text
                            // and model, then show the server's "message" text.
                            viewHolder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward_off);
                            viewHolder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
                            viewHolder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()-1));
                            dynBean.setExpSum(dynBean.getExpSum()-1);
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }else{
                            viewHolder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward_off);
                            viewHolder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
                            viewHolder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()-1));
                            dynBean.setExpSum(dynBean.getExpSum()-1);
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response leaves the optimistic +1 in place, because no
                        // rollback runs here.
                        e.printStackTrace();
                    }
                }else{
                    // A null response is handled like a network failure: the +1 is undone and a
                    // network error toast is shown.
                    viewHolder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward_off);
                    viewHolder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
                    viewHolder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()-1));
                    dynBean.setExpSum(dynBean.getExpSum()-1);
                    Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors undo the +1 in the same way as a null response.
                viewHolder.mDynRewardLogo.setBackgroundResource(R.mipmap.ic_home_reward_off);
                viewHolder.mDynRewardNum.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
                viewHolder.mDynRewardNum.setText(String.valueOf(dynBean.getExpSum()-1));
                dynBean.setExpSum(dynBean.getExpSum()-1);
                Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", mContext.loginUser.getMyAuraId());
                map.put("dynamicId", dynBean.getMyNamicId() );
                return map;
            }
        };
        link.execute();

    }
}
