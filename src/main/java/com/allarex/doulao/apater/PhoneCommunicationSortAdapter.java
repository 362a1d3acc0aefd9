/*
 * Binds phone-book contacts to rows in a list grouped by first letter. It reuses SortAdapter's
 * list, image loader and letter headers, but uses its own row layout. Each row picks one of three
 * endings from the model's type and foreignId: an SMS invite, a follow button, or a disabled
 * followed label. Tapping follow calls addAttention. When the server returns status 110, the
 * model's type becomes 2 and the list refreshes, so the row rebinds as followed. myAuraId goes
 * both into the invite link and into the follow request.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.model.SortModel;
import com.allarex.doulao.utils.NetLink;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录，按首字母分组。type 由 /Adbooks/validation 给出：1 不是兜捞用户，行尾为"邀请"（短信发送
 * 带自己 id 的邀请链接）；0 是用户但未关注，行尾为"关注"；2 已关注。没查到资料（无 id）的行按非用户显示。
 */
public class PhoneCommunicationSortAdapter extends SortAdapter {

    /**
     * Current user's id. It is appended to the invite text and sent as myAuraId when following.
     */
    private String myAuraId;

    public PhoneCommunicationSortAdapter(Context mContext, List<SortModel> list, String myAuraId) {
        // Selection mode is passed as off. This class overrides getView, so the superclass
        // check-box logic is never used here.
        super(mContext, list, false, "");
        this.myAuraId = myAuraId;
    }

    /**
     * Holder for this row layout. It hides SortAdapter.ViewHolder, which has a different set of
     * fields.
     */
    final static class ViewHolder {
        TextView tvLetter;
        CircleImageView head;
        TextView name;
        TextView phone;
        TextView action;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final SortModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.phonecommunication_listitem, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.head = (CircleImageView) view.findViewById(R.id.head);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.phone = (TextView) view.findViewById(R.id.phone);
            viewHolder.action = (TextView) view.findViewById(R.id.action);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        showLetter(viewHolder.tvLetter, position);
        viewHolder.name.setText(mContent.getName());
        // A null foreignId forces the invite branch even when type is 0 or 2. Without that id, the
        // follow request would have no attentionId to send.
        if (mContent.getType() == 1 || mContent.getForeignId() == null) {
            // 不是兜捞用户（或还没查到）：显示号码和邀请
            viewHolder.head.setImageResource(R.mipmap.default_avatar_image);
            viewHolder.phone.setText(mContent.getPhone());
            viewHolder.action.setText("邀请");
            viewHolder.action.setEnabled(true);
            viewHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to this
                    // contact. The sms_body extra pre-fills the invitation, which ends with
                    // SHARE_URL_P followed by myAuraId.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mContent.getPhone()));
                    intent.putExtra("sms_body", "我正在兜捞上抢红包、挖流量石，好玩又赚钱，赶紧一起来吧！"
                            + UserUtil.SHARE_URL_P + myAuraId);
                    mContext.startActivity(intent);
                }
            });
        } else {
            imageLoaders.dispalyAvatar(mContent.getSmall(), viewHolder.head);
            viewHolder.phone.setText("兜捞：" + mContent.getDname());
            if (mContent.getType() == 2) {
                viewHolder.action.setText("已关注");
                viewHolder.action.setEnabled(false);
                // Views are recycled, so the listener is cleared here. Otherwise a reused view
                // could keep an invite or follow handler from another row.
                viewHolder.action.setOnClickListener(null);
            } else {
                viewHolder.action.setText("关注");
                viewHolder.action.setEnabled(true);
                viewHolder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model object itself is passed in, so a successful follow updates the
                        // same element the list holds.
                        addAttention(mContent);
                    }
                });
            }
        }
        return view;
    }

    /**
     * 关注该联系人，成功（status 110）后这一行改为"已关注"
     */
    private void addAttention(final SortModel model) {
        NetLink netLink = new NetLink(mContext, Request.Method.GET, "/AuraMesh_New/AuraUser/addAttention") {
            @Override
            public HashMap<String, String> setParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("myAuraId", myAuraId);
                map.put("attentionId", model.getForeignId());
                return map;
            }

            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    try {
                        // The response is read as a JSON string. A parse failure or a missing
                        // status key is only printed, so the user sees no message.
                        JSONObject jsonObject = new JSONObject((String) response);
                        if (jsonObject.getInt("status") == 110) {
                            // Setting type to 2 and then notifying makes getView rebind this row
                            // as the disabled followed label.
                            model.setType(2);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // For any other status, the server's message field is shown.
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        };
        netLink.execute();
    }
}
