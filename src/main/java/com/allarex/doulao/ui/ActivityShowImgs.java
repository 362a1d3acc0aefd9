/*
 * Full-screen viewer for one image or an album of images. With the isAlbum extra, it parses the
 * CLICKIMAGE extra as a JSON array of URL strings and shows a "current / total" counter. Otherwise
 * it shows the single path in ONEIMAGEPATH and hides the counter. The ImgUrl list goes to
 * ViewPagerShowImgsAdapter on the PViewPager, which opens at index CLICKIMAGENUM. onPageSelected
 * updates the counter as the user swipes. Any touch that reaches the activity itself closes it.
 */
package com.allarex.doulao.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.apater.ViewPagerShowImgsAdapter;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.model.Album;
import com.allarex.doulao.model.ImgUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PViewPager;

/**
 * 查看单张/多张 图片
 */
public class ActivityShowImgs extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    private PViewPager viewPagerImgs;
    private LinearLayout llAblum;
    private TextView tvTextView1, tvTextView2, tvTextView3;
    ViewPagerShowImgsAdapter pagerShowImgsAdapter;
    /**
     * These constants are the intent extra keys that callers must use when starting this screen.
     */
    public static String CLICKIMAGENUM = "CLICKIMAGENUM";// 当前被点击图片的索引值
    public static String CLICKIMAGE = "CLICKIMAGE";// 图片集
    public static String EDITIMAGE = "EDITIMAGE";
    public static String ONEIMAGEPATH = "picpath";// 单个图片的地址
    private List<ImgUrl> listImgs;
    private ImgUrl imgUrl;
    private List<Album> albums = null;
    private boolean isAlbum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimgs);
        initView();
    }

    /**
     * Touches not consumed by the pager close the screen; finish is called before the default
     * handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    public void initView() {
        listImgs = new ArrayList<ImgUrl>();
        viewPagerImgs = (PViewPager) findViewById(R.id.frashowimgs_pager);
        isAlbum = getIntent().getBooleanExtra("isAlbum", false);
        llAblum = (LinearLayout) findViewById(R.id.ll_ablum);
        // 多图模式下显示页码
        if (isAlbum) {
            llAblum.setVisibility(View.VISIBLE);
            tvTextView1 = (TextView) findViewById(R.id.tv_1);
            tvTextView2 = (TextView) findViewById(R.id.tv_2);
            tvTextView3 = (TextView) findViewById(R.id.tv_3);
            tvTextView2.setText("/");
            try {
                System.out.println(getIntent().getStringExtra(CLICKIMAGE));
                JSONArray array = new JSONArray(getIntent().getStringExtra(CLICKIMAGE));
                // The total is written once from the array length, e.g. "/5" for a five-element
                // array.
                tvTextView3.setText("" + array.length() + "");
                for (int i = 0; i < array.length(); i++) {
                    imgUrl = new ImgUrl();
                    // Any double quotes inside each element are stripped, and the same string is
                    // used for both the full and small URL.
                    imgUrl.url = array.getString(i).replaceAll("\"", "");
                    imgUrl.urlSmall = array.getString(i).replaceAll("\"", "");
                    listImgs.add(imgUrl);
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, so the pager shows whatever entries were parsed
                // before the error, possibly none.
                e.printStackTrace();
            }
        } else {
            llAblum.setVisibility(View.GONE);
            imgUrl = new ImgUrl();
            // In single mode only url is set; urlSmall is left unset.
            imgUrl.url = getIntent().getStringExtra(ONEIMAGEPATH);
            listImgs.add(imgUrl);
        }

        pagerShowImgsAdapter = new ViewPagerShowImgsAdapter(this, listImgs);
        viewPagerImgs.setAdapter(pagerShowImgsAdapter);
        viewPagerImgs.setOnPageChangeListener(this);
        // Defaults to 0; in single mode index 0 is the only page.
        viewPagerImgs.setCurrentItem(getIntent()
                .getIntExtra(CLICKIMAGENUM, 0));
    }

    public void onClickAddImage(View view) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    int current = 0;
    boolean isFla = false;

    @Override
    public void onPageSelected(int position) {
        current = position;
        // The counter views are looked up only in album mode. position is zero-based, so the
        // second page shows "2".
        tvTextView1.setText("" + (position + 1));
    }

}
