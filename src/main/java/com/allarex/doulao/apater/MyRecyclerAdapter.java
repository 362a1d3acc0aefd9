/*
 * Binds a list of Prize objects into rows that show an icon chosen by the prize flag, a title, a
 * time and an optional checkbox. The show flag, mEnable and the click listener are read only in
 * onBindViewHolder, so changing them affects only rows bound afterwards. A click toggles the
 * checkbox and reports the row position and its new state to the listener. The next bind resets
 * the box from Prize.isCheckstate(), so the listener must write the state back into the list to
 * keep it.
 */
package com.allarex.doulao.apater;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.model.Prize;

import java.util.ArrayList;

public  class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHoler>{

    private OnItemClickLitener mOnItemClickLitener;
    private ArrayList<Prize> mlist;
    /**
     * When true, each bound row shows its checkbox; otherwise the checkbox is GONE and takes no
     * space.
     */
    private boolean show;
    /**
     * Rows stay disabled until setmEnable(true) is called and the rows are bound again.
     */
    public boolean mEnable=false;
    public MyRecyclerAdapter(ArrayList<Prize> list){
        this.mlist=list;
    }
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position,boolean isChecked);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

public boolean isShow() {
    return show;
}

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setmEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_prize_item,null);
        return new MyViewHoler(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHoler holder, final int position) {
        holder.itemView.setEnabled(mEnable);
        if(isShow()){
            holder.check_log.setVisibility(View.VISIBLE);
        }else{
            holder.check_log.setVisibility(View.GONE);
        }
        holder.check_log.setChecked(mlist.get(position).isCheckstate());
        // Default icon, kept for any flag other than "2" or "3"; for example, "1" and "7" both
        // show again_s.
        holder.prize_img.setImageResource(R.mipmap.again_s);
        holder.prize_title.setText(mlist.get(position).getTitle());
       holder.prize_time.setText(mlist.get(position).getTime());
        switch (mlist.get(position).getFlag()){
            case "1":
                holder.prize_img.setImageResource(R.mipmap.again_s);
                break;
            case "2":
                holder.prize_img.setImageResource(R.mipmap.double_s);
                break;
            case "3":
                holder.prize_img.setImageResource(R.mipmap.active_s);
                break;
        }
        // A listener set after a row is bound takes effect only when that row is bound again.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the position at click time instead of the bound position, so it
                    // matches the current layout if items have moved since binding.
                    int pos = holder.getLayoutPosition();
                    // Toggling before the callback means the listener receives the state after the
                    // click.
                    holder.check_log.toggle();
                    mOnItemClickLitener.onItemClick(holder.itemView,pos,holder.check_log.isChecked());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    class MyViewHoler extends RecyclerView.ViewHolder {
        private  ImageView prize_img;
        private TextView prize_title,prize_time;
        private CheckBox check_log;
        public MyViewHoler(View itemView) {
            super(itemView);
            prize_img= (ImageView) itemView.findViewById(R.id.prize_img);
            prize_title= (TextView) itemView.findViewById(R.id.prize_title);
            prize_time= (TextView) itemView.findViewById(R.id.prize_time);
            check_log= (CheckBox) itemView.findViewById(R.id.check_log);

        }
    }
}
