/*
 * Lists Data entries in a dialog, each row showing a type icon, the title and a distance in metres
 * taken from a parallel int array.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.map.DataBase.Data;

import java.util.ArrayList;

public class ListDialogAdapter extends BaseAdapter{//数据适配器
    private Context context;
    private int[] distances;
    private ArrayList<Data> list=null;
    /**
     * distances must be at least as long as list, since getView reads distances[position] for
     * every row the list reports.
     */
    public ListDialogAdapter(Context context, ArrayList<Data> list,int[] distances){
        super();
        this.context=context;
        this.list=list;
        this.distances=distances;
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
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

            // A new row is inflated on each call, so the icon starts from the layout's default;
            // types 1, 2 and 3 replace it and any other type keeps that default.
            view=View.inflate(context,R.layout.listdialog_content_view,null);
            ImageView img=(ImageView)view.findViewById(R.id.listdialog_img);
            TextView title=(TextView)view.findViewById(R.id.listdialog_title);
            TextView con=(TextView)view.findViewById(R.id.listdialog_content);
            if(list.get(position).getType() ==1)
            img.setImageResource(R.mipmap.list_radpacket);
            else if(list.get(position).getType() ==2)
                img.setImageResource(R.mipmap.list_chests);
            else if(list.get(position).getType() ==3)
                img.setImageResource(R.mipmap.list_gift_bag);
            title.setText(list.get(position).getTitle());
            // For example a distance of 350 shows as 距离： 350米.
            con.setText("距离： "+distances[position] +"米");

            return view;
    }

}
