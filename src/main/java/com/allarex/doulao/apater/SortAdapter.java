/*
 * Binds a SortModel list that is already ordered by letter. Each row shows an avatar, a name,
 * gender, VIP and diamond badges, and a check box when selection mode is on. A row shows its
 * letter header only when it is the first row with that letter. This is found by pairing
 * getSectionForPosition with getPositionForSection, so rows sharing a letter must be next to each
 * other. Checked state is not kept per row. It is recomputed from choose_user_id on every bind, so
 * callers change the selection with setChoose_user_id and then refresh.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.SortModel;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.UserUtil;
import com.allarex.doulao.view.CircleImageView;

import java.util.List;

/**
 * 按首字母排好序的联系人列表。每组首行显示字母标题；选择模式下每行带一个勾选框，
 * choose_user_id（",id,id" 形式）里有的 id 显示为已选。勾选框由页面的行点击切换。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Shared with subclasses. updateListView replaces it by reference.
     */
    protected List<SortModel> list = null;
    protected Context mContext;
    private boolean ifchoose;
    /**
     * Read only when ifchoose is true. When it is null, every box is left unchecked.
     */
    private String choose_user_id;
    protected ImageLoaders imageLoaders;

    public SortAdapter(Context mContext, List<SortModel> list, boolean ifchoose, String choose_user_id) {
        this.mContext = mContext;
        this.list = list;
        this.ifchoose = ifchoose;
        this.choose_user_id = choose_user_id;
        this.imageLoaders = new ImageLoaders(mContext);
    }

    /**
     * 数据变化时（如搜索过滤）换成新的列表并刷新
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh on its own. Call notifyDataSetChanged afterwards so visible rows update.
     */
    public void setChoose_user_id(String choose_user_id) {
        this.choose_user_id = choose_user_id;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced or filtered.
        return position;
    }

    final static class ViewHolder {
        TextView tvLetter;
        CircleImageView head;
        TextView name;
        ImageView sex;
        ImageView vlevel;
        ImageView dlevel;
        CheckBox checked;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        final SortModel mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.sort_listitem, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.head = (CircleImageView) view.findViewById(R.id.head);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.vlevel = (ImageView) view.findViewById(R.id.vlevel);
            viewHolder.dlevel = (ImageView) view.findViewById(R.id.dlevel);
            viewHolder.checked = (CheckBox) view.findViewById(R.id.checked);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        showLetter(viewHolder.tvLetter, position);

        imageLoaders.dispalyAvatar(mContent.getSmall(), viewHolder.head);
        viewHolder.name.setText(mContent.getName());
        if (mContent.getGender() == 1) {
            viewHolder.sex.setImageResource(R.mipmap.boy);
        } else {
            viewHolder.sex.setImageResource(R.mipmap.gril);
        }

        // "V3" 或 "v3" 取 vip_icon[3]；空或无法识别时不显示
        viewHolder.vlevel.setVisibility(View.GONE);
        try {
            // If vipLeave is null, the remaining text is not a number, or the index falls outside
            // vip_icon, an exception is thrown and swallowed, and the badge stays hidden. For
            // example, "v12" needs vip_icon to have at least 13 entries.
            int vLevel = Integer.parseInt(mContent.getVipLeave().replace("V", "").replace("v", ""));
            viewHolder.vlevel.setImageResource(UserUtil.vip_icon[vLevel]);
            viewHolder.vlevel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        // 钻石等级 -1 或没有图标时不显示
        viewHolder.dlevel.setVisibility(View.GONE);
        try {
            int dricon = UserUtil.getDricon(Integer.parseInt(mContent.getDrLevel()));
            if (dricon != -1) {
                viewHolder.dlevel.setImageResource(dricon);
                viewHolder.dlevel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        if (ifchoose) {
            viewHolder.checked.setVisibility(View.VISIBLE);
            // Appending a comma lets the last id match as well. ",12,34" becomes ",12,34,", which
            // contains ",34," but not ",3,", so an id never matches part of a longer one.
            viewHolder.checked.setChecked(choose_user_id != null
                    && (choose_user_id + ",").contains("," + mContent.getForeignId() + ","));
        } else {
            viewHolder.checked.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 该行是本字母的第一行时显示字母标题
     */
    protected void showLetter(TextView tvLetter, int position) {
        // Example with letters A, A, B. Position 1 gives section 'A', whose first row is 0, so its
        // header is hidden. Position 2 gives 'B', which first appears at 2, so its header is
        // shown.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(list.get(position).getSortLetters());
        } else {
            tvLetter.setVisibility(View.GONE);
        }
    }

    /**
     * 根据位置取分类的首字母的 char 值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character as an int. sortLetters must be non-empty, or charAt
        // throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据首字母的 char 值取其第一次出现的位置，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each header check costs time proportional to the list
        // length.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // The first letter is upper-cased before it is compared with section.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
