/*
 * Fills a list of rows from maps keyed by "createTime", "address", "content" and "img", reusing
 * each row's views through a ViewHolder kept in the view's tag. Each row shows a two-line time, an
 * optional address and content, and a grid of images built from the JSON array in "img". The
 * grid's column count and width depend on how many images there are. Tapping an image opens
 * ActivityShowImgs with the whole array and the tapped index.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.ui.ActivityShowImgs;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.TimeUtils;
import com.allarex.doulao.view.MGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalDetailsListViewAdapter extends BaseAdapter{
    private List<HashMap<String, String>> list;
    private Context mContext;
    /**
     * Passed on to every per-row ImageAdapter.
     */
    private ImageLoaders ImageLoaders;
    public PersonalDetailsListViewAdapter(Context mContext, List<HashMap<String, String>> list, ImageLoaders imageLoaders) {
        super();
        this.mContext = mContext;
        this.list = list;
        ImageLoaders = imageLoaders;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns no item; getView reads rows straight from list by position.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.personaldetails_listitem, null);
            viewHolder.mGridView = (MGridView) convertView
                    .findViewById(R.id.gridview);
            // The width from the inflated layout is saved once per row view, so it can be restored
            // after a 2x2 layout has narrowed the grid of a recycled view.
            viewHolder.gridWidth = viewHolder.mGridView.getLayoutParams().width;
            viewHolder.addres=(TextView)convertView.findViewById(R.id.addres);
            viewHolder.content=(TextView)convertView.findViewById(R.id.content);
            viewHolder.time=(TextView)convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Map map=list.get(position);
        // createTime must be a decimal string of milliseconds; parseLong throws
        // NumberFormatException otherwise, and this method does not catch it.
        String time= TimeUtils.getStringFormatByMill(Long.parseLong((String)map.get("createTime")));
        if (time!=null){
            // Shows the part before the first space on one line and the part after it on a second
            // line, so the formatted string must contain a space; for example, "A B" shows A above
            // B.
            viewHolder.time.setText(time.split(" ")[0]+"\n"+time.split(" ")[1]);
        }
        // The address value must be non-null; an empty string hides the address view, and any
        // other value is shown after a leading space.
        if (((String)map.get("address")).equals("")){
            viewHolder.addres.setVisibility(View.GONE);
        }else {
            viewHolder.addres.setText(" "+(String)map.get("address"));
            viewHolder.addres.setVisibility(View.VISIBLE);
        }
        viewHolder.content.setText((String)map.get("content"));
        // Visibility is set in both branches because a recycled row may still carry the state of
        // an earlier item.
        if (map.get("content").toString().length() == 0) {
            viewHolder.content.setVisibility(View.GONE);
        }else{
            viewHolder.content.setVisibility(View.VISIBLE);
        }
        JSONArray array = null;

        try {
            // An empty "img" string hides the grid; otherwise it is parsed as a JSON array whose
            // entries go to the row's ImageAdapter.
            if ( !((String)map.get("img")).equals("")){
                array = new JSONArray(
                        (String)map.get("img"));
                if (null != array) {
                    viewHolder.mGridView.setVisibility(View.VISIBLE);
                    ImageAdapter adapter = new ImageAdapter(mContext, ImageLoaders,4);
                    adapter.setImgs(array);
                    int num;

                    // one image per row for a single image, 2x2 for four, otherwise three per row
                    if (array.length() <= 1) {
                        num = 1;
                        viewHolder.mGridView.setGravity(Gravity.CLIP_VERTICAL);
                    }else if(array.length()==4){
                        num = 2;
                        viewHolder.mGridView.setGravity(Gravity.CENTER);
                    } else {
                        num = 3;
                        viewHolder.mGridView.setGravity(Gravity.CENTER);
                    }
                    // An effectively final copy, so the click listener below can capture this
                    // row's array.
                    final JSONArray finalArray = array;

                    viewHolder.mGridView.setNumColumns(num);
                    viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intent = new Intent(mContext,
                                    ActivityShowImgs.class);
                            // The intent carries the array as JSON text, the tapped cell's index
                            // and an isAlbum flag set to true.
                            intent.putExtra(ActivityShowImgs.CLICKIMAGE,
                                    finalArray.toString());
                            intent.putExtra(ActivityShowImgs.CLICKIMAGENUM,
                                    position);
                            intent.putExtra("isAlbum",true);
                            mContext.startActivity(intent);

                        }
                    });
                    LinearLayout.LayoutParams Grid = (LinearLayout.LayoutParams)viewHolder.mGridView.getLayoutParams();
                    // For the 2x2 layout the grid is narrowed to two cell widths minus 12 pixels,
                    // for example cells of 200 give 388; other layouts use the inflated width.
                    if (num==2) {
                        Grid.width = adapter.getSwidth() * num - 6 * 2;
                    } else {
                        // Resetting to the saved width undoes any narrowing left on this recycled
                        // view by an earlier 2x2 item.
                        Grid.width = viewHolder.gridWidth;
                    }
                    viewHolder.mGridView.setLayoutParams(Grid);
                    viewHolder.mGridView.setAdapter(adapter);
                } else {
                    viewHolder.mGridView.setVisibility(View.GONE);
                }
            }else {
                viewHolder.mGridView.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            // A malformed "img" string is only logged, and the row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Holds the row's view references and the grid's inflated width, and is stored as the row
     * view's tag.
     */
    public class ViewHolder{
        TextView addres,content,time;
        MGridView mGridView;
        int gridWidth;
    }

}
