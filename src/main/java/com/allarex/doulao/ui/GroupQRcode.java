/*
 * Shows a group's QR code, avatar and name, all taken from intent extras. The group id is wrapped
 * in a small JSON object and encoded into a bitmap by CodeUtils, and the avatar goes through
 * ImageLoaders with the default avatar as fallback. Each of the three is filled only when its
 * extra is non-empty. With no intent, a background thread shows a dialog and finishes the activity
 * after 1.5 seconds.
 */
package com.allarex.doulao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.utils.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupQRcode extends BaseActivity {
    private ImageView group_heard_img;
    private TextView group_name_text;
    private ImageView group_qr_img;
    private  String  groupID;
    private  String groupImg;
    private  String groupName;
    private Bitmap  map;
    private int defaultavter = R.mipmap.default_avatar_image;
    private ImageLoaders loaders;
    Thread  thread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gruop_qr_view);
        super.onCreate(savedInstanceState);
        group_heard_img = (ImageView) findViewById(R.id.group_heard_img);
        group_name_text = (TextView) findViewById(R.id.group_name_text);
        group_qr_img = (ImageView) findViewById(R.id.group_qr_img);
        Intent intent=getIntent();
        loaders=new ImageLoaders(this,defaultavter,defaultavter);
        if (intent!=null) {
            groupID = intent.getStringExtra("groupID");
            groupImg = intent.getStringExtra("groupImg");
            groupName = intent.getStringExtra("groupName");
        }else {
             // The wait runs off the main thread so that onCreate returns at once; sleep is
             // static, so it pauses this new thread.
             thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    showDiao("获取群信息失败！");
                    try {
                        thread.sleep(1500);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        if (!TextUtils.isEmpty(groupID)){
            JSONObject object=new JSONObject();
            try {
                // String.valueOf yields the JSON text, holding type "groupID" and the id as value,
                // and that text is what the QR code encodes. If JSON building or encoding throws,
                // map stays null.
                String id=String.valueOf(object.put("type","groupID").put("value", groupID));
                map= new CodeUtils().Create2DCode(id);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (WriterException e) {
                e.printStackTrace();
            }
            group_qr_img.setImageBitmap(map);
        }
        if (!TextUtils.isEmpty(groupImg)){
            loaders.dispaly(groupImg,group_heard_img);
        }
        if (!TextUtils.isEmpty(groupName)){
            // The name is wrapped in full-width parentheses, so "abc" shows as "（abc）".
            group_name_text.setText("（"+groupName+"）");
        }
    }

    @Override
    protected void initUi() {
        showTitleIBtnLeft();
        setTitleCenterTxt("群二维码");
    }
}
