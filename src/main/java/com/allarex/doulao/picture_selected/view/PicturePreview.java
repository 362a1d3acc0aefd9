package com.allarex.doulao.picture_selected.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.picture_selected.adapter.PreviewAdapter;

import java.util.ArrayList;

import uk.co.senab.photoview.PViewPager;

/**
 * 图片预览界面
 */
public class PicturePreview extends Activity {

    private PViewPager preview_pager;
    private ImageView preview_back;
    private ImageView select_preview;
    private TextView preview_over;
    private PreviewAdapter previewAdapter;
    /**
     * Replaced in onCreate by the intent extra, so the extra must be present for the path loop to
     * run.
     */
    private ArrayList<String> data = new ArrayList<String>();
    /**
     * Index-aligned with data and holding the URI form of each path; this is the list the adapter
     * displays and the counter totals.
     */
    private ArrayList<String> list = new ArrayList<String>();
    //判断是否选中状态
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.picture_preview);

        //获取图片数据集合
        data = getIntent().getStringArrayListExtra("select_result");
        //处理页面点击事件
        Myclick myclick = new Myclick();
        //页面布局控件初始化
        preview_pager = (PViewPager) findViewById(R.id.preview_pager);
        preview_back = (ImageView) findViewById(R.id.preview_back);
        preview_back.setOnClickListener(myclick);
        select_preview = (ImageView) findViewById(R.id.select_preview);
        select_preview.setOnClickListener(myclick);
        preview_over = (TextView) findViewById(R.id.preview_over);
        preview_over.setOnClickListener(myclick);
        //图片路径处理
        for (int i = 0; i < data.size(); i++) {
            String imgpath = "file://" + data.get(i);
            list.add(imgpath);
        }
        // flag is always true at this point, so the screen opens with the select icon on and flag
        // set to false.
        if (flag) {
            //设置已选中效果
            select_preview.setImageResource(R.mipmap.report_on);
            //状态更换
            flag = false;
        }
        //页面文本设置
        preview_over.setText("(1/" + list.size() + ")完成");
        previewAdapter = new PreviewAdapter(PicturePreview.this, list);
        preview_pager.setAdapter(previewAdapter);
        //设置视图界面预加载页数
        preview_pager.setOffscreenPageLimit(3);
        //添加滑动监听器
        preview_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the third of 5 pages shows "(3/5)完成".
                preview_over.setText("(" + (position + 1) + "/" + list.size() + ")完成");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Dispatches on the clicked view's id, so one instance serves all three buttons.
     */
    public class Myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.preview_back:
                    finish();
                    break;
                case R.id.select_preview:
                    //判断是否为选中状态
                    if (!flag) {
                        //更换图标为未选中状态
                        select_preview.setImageResource(R.mipmap.report_off);
                        //状态更换
                        flag = true;
                    } else {
                        //添加选中效果
                        select_preview.setImageResource(R.mipmap.report_on);
                        //状态更换
                        flag = false;
                    }
                    break;
                case R.id.preview_over:
                    // The finish text closes the screen exactly like the back button; no result is
                    // set here.
                    finish();
            }
        }

    }
}
