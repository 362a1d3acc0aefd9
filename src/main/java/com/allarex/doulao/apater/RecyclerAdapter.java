/*
 * Turns a list of HomePageDongtai entries into a RecyclerView feed for HomeActivity. Adapter
 * position 0 is a fixed header holding an ImageCycleView carousel, and each later position p shows
 * list entry p - 1, either as an image-only row or as a full feed row. onCreateViewHolder inflates
 * the layout chosen by getItemViewType, and onBindViewHolder fills it; full rows get their reward
 * and comment handlers from initListener. A reward tap calls thumbup, whose GET request updates
 * the entry and the row in place. A delete tap stores the row's list index in the shared field
 * index and opens a dialog whose callback, alertDialogBack, runs delete to remove that entry.
 */
package com.allarex.doulao.apater;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.allarex.doulao.ui.HomeActivity;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.ui.PersonalInfoActivity;
import com.allarex.doulao.ui.TrendsParticularsActivity;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.utils.Utils;
import com.allarex.doulao.view.ImageCycleView;
import com.allarex.doulao.view.MAlertDialog;
import com.allarex.doulao.view.MGridView;
import com.allarex.doulao.view.RoundAngleImageViewAll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is used as the Context and also supplies the ad list, the login state, the
 * logged-in user, and a Position field that the comment handlers write to.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder: the header
     * carousel, a full feed row, and an image-only row.
     */
    private int TYPE_IMAGECYCLEVIEW = 0;
    private int TYPE_FIRST = 1;
    private int TYPE_ADVER = 2;
    /**
     * The adapter keeps the caller's list reference, so the in-place changes made by thumbup and
     * delete act on that same list.
     */
    private List<HomePageDongtai> list;
    private HomeActivity mContext;
    private ImageLoaders ImageLoaders;
    private OnItemClickLitener mOnItemClickLitener;//监听
    /**
     * The list index of the row whose delete icon was tapped last; delete() reads it when the
     * confirmation arrives, so a later tap on another row's icon replaces it.
     */
    private int index = 0;
    private int Position = 0;

    public RecyclerAdapter(HomeActivity mContext, List<HomePageDongtai> list, ImageLoaders ImageLoaders, int Position) {
        this.mContext = mContext;
        this.list = list;
        this.ImageLoaders = ImageLoaders;
        this.Position = Position;
    }

    /**
     * Only swaps the backing list and does not notify the RecyclerView, so the caller must trigger
     * a refresh for the new data to appear.
     */
    public void setList(List<HomePageDongtai> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still yields a count of 1 and shows the
        // carousel alone.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position maps to list index position - 1,
        // so position 3 reads list.get(2).
        if (position == 0) {
            return TYPE_IMAGECYCLEVIEW;
        } else if (list.get(position - 1).getImgUrl() != null) {
            // A non-null image URL marks the row as an image-only entry.
            return TYPE_ADVER;
        } else {
            return TYPE_FIRST;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch assigns holder, so the method never returns null for these three view types.
        ViewHolder holder = null;
        View view;
        if (viewType == TYPE_IMAGECYCLEVIEW) {
            // Inflating with a null parent means the root's XML layout params are not resolved
            // against the RecyclerView.
            view = LayoutInflater.from(mContext).inflate(R.layout.home_activity_content, null);
            // Both special holders extend ViewHolder, so the base constructor also looks up every
            // feed-row id in this layout; ids absent from it leave those fields null.
            holder = new ImageCycleViewViewHolder(view);
        } else {
            if (viewType == TYPE_ADVER) {
                view = LayoutInflater.from(mContext).inflate(R.layout.homedongtai_adver_img, null);
                holder = new AdverImgViewHolder(view);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.home_trends, null);
                holder = new ViewHolder(view);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int POsition) {
        // Converts to a list index; for the header this is -1 and is never used.
        final int position = POsition - 1;
        // The subclass checks must come before the final else, because ImageCycleViewViewHolder
        // and AdverImgViewHolder are also ViewHolder instances and would otherwise be bound as
        // full feed rows.
        if (viewHolder instanceof ImageCycleViewViewHolder) {
            ImageCycleViewViewHolder imageCycleViewViewHolder = (ImageCycleViewViewHolder) viewHolder;
            // With an empty ad list the header is left untouched, including the visibility of
            // home_informtitle from any earlier binding.
            if (mContext.getmAdInfoList().size() != 0) {
                imageCycleViewViewHolder.ImageCycleView.setImageResources((ArrayList) mContext.getmAdInfoList(), mContext.mAdCycleViewListener);
                // The title is shown only to users who are not logged in; tapping it calls isLogin
                // and ignores the result.
                if (mContext.isLogin) {
                    imageCycleViewViewHolder.home_informtitle.setVisibility(View.GONE);
                } else {
                    imageCycleViewViewHolder.home_informtitle.setVisibility(View.VISIBLE);
                }
                imageCycleViewViewHolder.home_informtitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.isLogin();
                    }
                });
            }
        } else if (viewHolder instanceof AdverImgViewHolder) {
            // Image-only rows show nothing but the entry's imgUrl.
            final HomePageDongtai dongtai = list.get(position);
            AdverImgViewHolder adverImgViewHolder = (AdverImgViewHolder) viewHolder;
            ImageLoaders.dispalyAvatar(dongtai.getImgUrl(), adverImgViewHolder.adverImg);
        } else {
            viewHolder.gridview.setFocusable(false);
            final HomePageDongtai dongtai = list.get(position);
            ImageLoaders.dispalyAvatar(dongtai.getSmall(), viewHolder.head);
            Log.e("Comment: ", dongtai.getIfCommentByMe() + "");
            // Any non-zero value lights the comment icon and text; zero uses the off icon and the
            // plain content color.
            if (dongtai.getIfCommentByMe() != 0) {
                //如果我对此动态评论过
                viewHolder.comment_logo
                        .setBackgroundResource(R.mipmap.ic_home_comment);
                viewHolder.comment_tv.setTextColor(mContext.getResources().getColor(R.color.home_choose));
            } else {
                viewHolder.comment_logo
                        .setBackgroundResource(R.mipmap.ic_home_comment_off);
                viewHolder.comment_tv.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
            }
            // Only gender 1 gets the boy icon; every other value, including 0, gets the girl icon.
            if (dongtai.getGender() == 1) {
                viewHolder.sex.setBackgroundResource(R.mipmap.boy);
            } else {
                viewHolder.sex.setBackgroundResource(R.mipmap.gril);
            }
            viewHolder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The profile opens only when isLogin returns true.
                    if (!mContext.isLogin()) {
                        return;
                    }
                    Intent intent = new Intent(mContext,
                            PersonalInfoActivity.class);
                    // The poster's userId travels under the extra key "MyAuraId".
                    intent.putExtra("MyAuraId",
                            dongtai.getUserId());
                    mContext.startActivity(intent);
                }
            });

            // Remarks take priority unless they are null, the literal string "null", or only
            // whitespace; in those cases the screen name is shown.
            if (dongtai.getRemarks() != null
                    && !dongtai.getRemarks().equals("null")
                    && dongtai.getRemarks().trim().length() > 0) {
                viewHolder.name.setText(dongtai.getRemarks());
            } else {
                viewHolder.name.setText(dongtai.getScreenName());
            }
            // Here position is the list index, so only the first entry (adapter position 1) gets
            // the theme red name color.
            if (position == 0) {
                viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.theme_red));
            } else {
                viewHolder.name.setTextColor(mContext.getResources().getColor(R.color.home_nike_name));
            }
            // createTime is passed to Date(long), so it is taken as milliseconds since the epoch
            // and compared with the current time.
            viewHolder.time.setText(UserUtil.convertTimeToAgoStyle(mContext,
                    new Date(), new Date(dongtai.getCreateTime())));
            try {
                // The delete icon appears only when the poster's userId equals the logged-in
                // user's MyAuraId; if either side is null, the exception is swallowed and the
                // recycled icon keeps its previous visibility and listener.
                if (dongtai
                        .getUserId()
                        .equals(((HomeActivity) mContext)
                                .loginUser
                                .getMyAuraId())) {

                    viewHolder.trendsdelete.setVisibility(View.VISIBLE);
                    viewHolder.trendsdelete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Storing the list index before showing the dialog is what lets
                            // delete(), called later from alertDialogBack, know which entry to
                            // remove.
                            index = position;
                            final MAlertDialog alertDialog = new MAlertDialog(
                                    mContext, R.style.MyDialog, 0);
                            alertDialog.setOnAlertDialogBack(alertDialogBack);
                            alertDialog.setMessageContent("你确定要删除此条动态信息？");
                            alertDialog.setTitle("删除");
                            alertDialog.show();

                        }
                    });

                } else {
                    viewHolder.trendsdelete.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            // A null content leaves both the text and the visibility from this holder's previous
            // binding; an empty string hides the view.
            if (dongtai.getContent() != null) {

                if (dongtai.getContent().toString().length() == 0) {
                    viewHolder.content.setVisibility(View.GONE);
                } else {
                    viewHolder.content.setVisibility(View.VISIBLE);
                }
                viewHolder.content.setText(dongtai.getContent());
            }
            // Address, its container and the distance are shown or hidden together; the distance
            // text is still set below even when it is hidden.
            if (TextUtils.isEmpty(dongtai.getAddress())) {
                viewHolder.addres.setVisibility(View.GONE);
                viewHolder.linear_addres.setVisibility(View.GONE);
                viewHolder.distance.setVisibility(View.GONE);
            } else {
                viewHolder.addres.setText(" " + dongtai.getAddress());
                viewHolder.addres.setVisibility(View.VISIBLE);
                viewHolder.linear_addres.setVisibility(View.VISIBLE);
                viewHolder.distance.setVisibility(View.VISIBLE);
            }
            viewHolder.distance.setText(Utils.getFormatDistance(dongtai.getDis()));
            final String vipLeave = dongtai.getVipLeave();
            if (TextUtils.isEmpty(vipLeave)) {
                viewHolder.level.setVisibility(View.GONE);
            } else {
                // vipLeave must parse as a decimal integer; -1 hides the badge, and any other
                // value is used directly as an index into UserUtil.vip_icon.
                if (Integer.parseInt(vipLeave) != -1) {
                    viewHolder.level.setVisibility(View.VISIBLE);
                    viewHolder.level
                            .setBackgroundResource(UserUtil.vip_icon[Integer
                                    .parseInt(vipLeave)]);
                } else {
                    //vipLevel = -1
                    viewHolder.level.setVisibility(View.GONE);
                }
            }

            Log.e("count", viewHolder.content.getLineCount() + "");
            // The count comes from the TextView's current layout, so it shows "show all" when the
            // content view reports two or more lines.
            if (viewHolder.content.getLineCount() >= 2) {
                viewHolder.showAll.setVisibility(View.VISIBLE);
                viewHolder.showAll.requestLayout();
            } else {
                viewHolder.showAll.setVisibility(View.GONE);
            }

            // When getDricon returns -1 for a level other than -1, drlevel keeps whatever
            // visibility it had before.
            if (dongtai.getDrLevel() != -1) {
                int dIndex = UserUtil.getDricon(dongtai.getDrLevel());
                if (dIndex != -1) {
                    viewHolder.drlevel.setVisibility(View.VISIBLE);
                    viewHolder.drlevel.setBackgroundResource(dIndex);
                }
            } else {
                //dr_level = -1
                viewHolder.drlevel.setVisibility(View.GONE);
            }
            try {
                // getImg holds a JSON array string; the empty string hides the grid, and a parse
                // failure is only logged, leaving the grid as it was.
                if (!dongtai.getImg().equals("")) {
                    final JSONArray array = new JSONArray(dongtai.getImg());
                    if (array != null) {
                        viewHolder.gridview.setVisibility(View.VISIBLE);
                        ImageAdapter adapter = new ImageAdapter(
                                mContext, ImageLoaders, 3);
                        adapter.setImgs(array);
                        int maxcolumn = 0;
                        // The column count follows the image count. Zero or one image gives one
                        // column. Two images give two columns of screenWidth/2 - 24, so a 1080 px
                        // screen gets 516 px cells. Four images give a 2x2 grid of screenWidth/2 -
                        // 28. Three images, or five and more, give three columns 8 px narrower
                        // than the adapter's default width.
                        if (array.length() <= 1) {
                            maxcolumn = 1;
                            viewHolder.gridview.setGravity(128);
                        } else if (array.length() == 2) {
                            maxcolumn = 2;
                            adapter.setSwidth(Utils.getScreenWidth(mContext) / 2 - 24);
                            viewHolder.gridview.setGravity(8);
                        } else if (array.length() == 4) {
                            maxcolumn = 2;
                            adapter.setSwidth(Utils.getScreenWidth(mContext) / 2 - 28);
                            viewHolder.gridview.setGravity(Gravity.CENTER);
                        } else {
                            maxcolumn = 3;
                            int oldsWidth = adapter.getSwidth();
                            adapter.setSwidth(oldsWidth - 8);
                            viewHolder.gridview.setGravity(Gravity.CENTER);
                        }

                        viewHolder.gridview.setNumColumns(maxcolumn);
                        viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // This inner position is the tapped image's index in the grid, not
                                // the feed index; it is sent as CLICKIMAGENUM along with the whole
                                // array.
                                Intent intent = new Intent(mContext,
                                        ActivityShowImgs.class);
                                intent.putExtra(ActivityShowImgs.CLICKIMAGE,
                                        array.toString());
                                intent.putExtra(
                                        ActivityShowImgs.CLICKIMAGENUM,
                                        position);
                                intent.putExtra("isAlbum", true);
                                mContext.startActivity(intent);
                            }
                        });

                        // The cast requires the grid's parent to be a LinearLayout.
                        LinearLayout.LayoutParams gPramas = (LinearLayout.LayoutParams) viewHolder.gridview
                                .getLayoutParams();

                        // With two columns the grid is sized to twice the cell width minus 24,
                        // e.g. 516 * 2 - 24 = 1008 px; all other cases fall back to wrap_content.
                        if (maxcolumn == 2) {
                            gPramas.width = adapter.getSwidth() * maxcolumn - 24;
                        } else {
                            gPramas = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        viewHolder.gridview.setLayoutParams(gPramas);

                        viewHolder.gridview.setAdapter(adapter);
                        array.length();
                    } else {
                        // 图片等于0
                        viewHolder.gridview.setVisibility(View.GONE);
                    }
                } else {
                    // 图片等于0
                    viewHolder.gridview.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 监听
            initListener(viewHolder, position, dongtai);
            // The row click handler is attached only if a listener was registered before this
            // bind, and it reports the list index rather than the adapter position.
            if (mOnItemClickLitener != null) {
                //为ItemView设置监听器
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                    }
                });
            }
        }
    }

    //设置监听接口
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Sets the reward and comment counters, icons and click handlers for one feed row, based on
     * the entry's ds flag and sums. onBindViewHolder calls it on every bind, so it overrides
     * whatever thumbup left on a recycled holder.
     */
    public void initListener(final ViewHolder viewHolder, final int position, final HomePageDongtai dongtai) {
        if (dongtai.getDs()) {// 没有打赏过
            // Clickable is restored here because a successful thumbup turns it off on this holder.
            viewHolder.thumbup.setClickable(true);
            viewHolder.thumbup_logo
                    .setBackgroundResource(R.mipmap.ic_home_reward_off);
            viewHolder.thumbup_tv.setTextColor(mContext.getResources().getColor(R.color.textcolorcontent));
            if (dongtai.getExpSum() == 0) {
                viewHolder.thumbup_tv.setText("0");
            } else {
                viewHolder.thumbup_tv.setText(dongtai.getExpSum() + "");
            }
            // Tapping calls thumbup only when isLogin returns true.
            viewHolder.thumbup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext.isLogin()) {
                        thumbup(position, viewHolder);
                    }
                }
            });
        } else { // 点过赞了

            viewHolder.thumbup.setClickable(true);

            // With a zero sum the reward icon is not set in this branch, so it keeps the
            // background from the previous binding.
            if (dongtai.getExpSum() == 0) {
                viewHolder.thumbup_tv.setText("0");
            } else {
                viewHolder.thumbup_logo
                        .setBackgroundResource(R.mipmap.ic_home_reward);
                viewHolder.thumbup_tv
                        .setText(dongtai.getExpSum() + "");
            }
            viewHolder.thumbup_tv
                    .setTextColor(mContext.getResources().getColor(R.color.home_choose));
            // Already-rewarded entries keep the button clickable, but a tap only shows a toast
            // telling the user not to reward twice.
            viewHolder.thumbup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext.isLogin()) {
                        Toast.makeText(mContext, "请勿重复打赏", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

        }
        if (dongtai.getComSum() == 0) {
            viewHolder.comment_tv.setText("0");
        } else {
            viewHolder.comment_tv.setText(dongtai.getComSum() + "");
        }
        // Both the comment area and "show all" open TrendsParticularsActivity with the entry under
        // key "date" (it must be Serializable), "index" set to 1 and request code 200, then record
        // the list index in HomeActivity.Position.
        viewHolder.comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext.isLogin()) {
                    Intent intent = new Intent(mContext,
                            TrendsParticularsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("date", (Serializable) list.get(position));
                    bundle.putInt("index", 1);
                    intent.putExtras(bundle);
                    mContext.startActivityForResult(intent, 200);
                    mContext.Position = position;
                }
            }
        });
        viewHolder.showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.isLogin()) {
                    Intent intent = new Intent(mContext,
                            TrendsParticularsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("date", (Serializable) list.get(position));
                    bundle.putInt("index", 1);
                    intent.putExtras(bundle);
                    mContext.startActivityForResult(intent, 200);
                    mContext.Position = position;
                }
            }
        });
    }

    //打赏
    public void thumbup(final int position, final ViewHolder viewHolder) {
        // Sends a GET request to clickALike with the current user's MyAuraId and the entry's
        // MyNamicId, both read in setParams. position is the list index captured when the row was
        // bound.
        NetLink link = new NetLink(mContext, Request.Method.GET, "/AuraMesh_New/Adbooks/clickALike") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // Here "res" equal to 1 means success; any other value shows the server's
                        // "message" text.
                        if (jsonObject.getInt("res") == 1) {
                            // The animation view is visible only from the animation's start to its
                            // end.
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.homethumbup);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    viewHolder.animation.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    viewHolder.animation.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            viewHolder.animation.startAnimation(anim);
                            viewHolder.thumbup_logo
                                    .setBackgroundResource(R.mipmap.ic_home_reward);
                            // The counter is updated in the list as well as on screen, so a later
                            // rebind shows the new sum. Setting ds to false makes the next
                            // initListener install the "already rewarded" handler.
                            list.get(position)
                                    .setExpSum(list.get(position).getExpSum() + 1);
                            viewHolder.thumbup_tv.setText(list.get(position).getExpSum() + "");
                            viewHolder.thumbup_tv.setTextColor(mContext.getResources().getColor(R.color.home_choose));
                            list.get(position).setDs(false);
                            // This disables only the current holder; initListener makes it
                            // clickable again on the next bind.
                            viewHolder.thumbup.setClickable(false);
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response and a Volley error both end in the same network-error toast.
                    Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", ((HomeActivity) mContext).loginUser.getMyAuraId());
                map.put("dynamicId", list.get(position).getMyNamicId());
                return map;
            }
        };
        link.execute();
    }

    /**
     * One shared callback serves every delete dialog; only click(true) acts, by calling delete(),
     * and get is ignored.
     */
    MAlertDialog.OnAlertDialog alertDialogBack = new MAlertDialog.OnAlertDialog() {

        @Override
        public void get(int type) {
        }

        @Override
        public void click(boolean isClick) {
            if (isClick) {
                delete();
            }

        }
    };

    /**
     * Sends a POST to rmDynamic with the MyNamicId of list.get(index) and the user's MyAuraId. On
     * "res" equal to 0 it removes that same index and refreshes the whole adapter. Unlike thumbup,
     * success here is 0, and a non-zero res gives no feedback.
     */
    private void delete() {
        NetLink nl = new NetLink(mContext, Request.Method.POST,
                "/AuraMesh_New/Adbooks/rmDynamic") {

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        System.out.println(jsonObject.toString());
                        if (jsonObject.getInt("res") == 0) {
                            // index is read when the response arrives, so it is whatever value the
                            // most recent delete tap stored.
                            list.remove(index);
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "网络异常，请检查网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络异常，请检查网络！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myNamicId", list.get(index).getMyNamicId());
                map.put("myAuraId", ((HomeActivity) mContext).loginUser
                        .getMyAuraId());
                return map;
            }
        };
        nl.execute();
    }


    /**
     * Callback for taps on whole feed rows; position is the index into the backing list, not the
     * adapter position.
     */
    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);
    }

    /**
     * Holds the views of a full feed row and is also the base class of the header and image-only
     * holders, so its constructor runs for all three layouts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundAngleImageViewAll head;
        TextView name;
        TextView time;
        ImageView trendsdelete;
        TextView content;
        MGridView gridview;
        TextView addres;
        RelativeLayout thumbup;
        LinearLayout comment;
        ImageView thumbup_logo;
        ImageView sex;
        TextView thumbup_tv;
        TextView distance;
        TextView animation;
        TextView comment_tv;
        LinearLayout linear_addres;
        ImageView level;
        ImageView drlevel;
        ImageView comment_logo;
        TextView showAll;

        public ViewHolder(View convertView) {
            super(convertView);
            head = (RoundAngleImageViewAll) convertView.findViewById(R.id.head_portrait);
            name = (TextView) convertView.findViewById(R.id.name);
            time = (TextView) convertView.findViewById(R.id.time);
            trendsdelete = (ImageView) convertView
                    .findViewById(R.id.trendsdelete);
            content = (TextView) convertView.findViewById(R.id.content);
            gridview = (MGridView) convertView.findViewById(R.id.gridview);
            addres = (TextView) convertView.findViewById(R.id.addres);
            thumbup = (RelativeLayout) convertView.findViewById(R.id.thumbup);
            comment = (LinearLayout) convertView.findViewById(R.id.comment);
            thumbup_logo = (ImageView) convertView
                    .findViewById(R.id.thumbup_logo);
            sex = (ImageView) convertView.findViewById(R.id.sex);
            thumbup_tv = (TextView) convertView.findViewById(R.id.thumbup_tv);
            distance = (TextView) convertView.findViewById(R.id.distance);
            animation = (TextView) convertView.findViewById(R.id.animation);
            comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
            linear_addres = (LinearLayout) convertView
                    .findViewById(R.id.linear_addres);
            level = (ImageView) convertView.findViewById(R.id.level);
            drlevel = (ImageView) convertView.findViewById(R.id.drlevel);
            comment_logo = (ImageView) convertView
                    .findViewById(R.id.comment_logo);
            showAll = (TextView) convertView.findViewById(R.id.show_all);
        }
    }

    /**
     * Header holder: ad_view carries the carousel and home_informtitle is the login prompt shown
     * to users who are not logged in.
     */
    class ImageCycleViewViewHolder extends ViewHolder {
        ImageCycleView ImageCycleView;
        TextView home_informtitle;

        public ImageCycleViewViewHolder(View view) {
            super(view);
            ImageCycleView = (ImageCycleView) view.findViewById(R.id.ad_view);
            home_informtitle = (TextView) view.findViewById(R.id.home_informtitle);
        }
    }

    /**
     * Holder for image-only rows, whose one image is loaded from the entry's imgUrl.
     */
    class AdverImgViewHolder extends ViewHolder {
        ImageView adverImg;

        public AdverImgViewHolder(View convertView) {
            super(convertView);
            adverImg = (ImageView) convertView.findViewById(R.id.home_adver_img);
        }
    }
}
