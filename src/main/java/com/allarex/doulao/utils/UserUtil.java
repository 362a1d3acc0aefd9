/*
 * Static helpers for the chat screens. Some build paths to chat and advertisement folders on
 * external storage and create them on first use. changeMsg turns an SDK ECMessage into a
 * MyECMessage by reading sender and receiver fields from the message's JSON user data and the
 * content from the body, chosen by message type. Others build a chat id from sorted user ids,
 * format distances and message times as text, mask a bitmap into a speech-bubble shape, and resize
 * ListViews and GridViews so that every row shows without scrolling.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allarex.doulao.Listener.ChatReceiveListener;
import com.allarex.doulao.R;
import com.allarex.doulao.view.MyECMessage;
import com.pelridex.hotpot.code.JNICode;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {

    /**
     * Both paths are built once, when the class loads, and end with a slash so callers can append
     * file names.
     */
    private static final String ALBUM_PATHS = Environment.getExternalStorageDirectory() + "/com.allarex.doulao/chat/";
    private static final String ADVERTIES_PATHS = Environment.getExternalStorageDirectory() + "/com.allarex.doulao/advertise/";
    /**
     * Same value that getDricon returns for an index it does not know.
     */
    public static final int USER_VIP_0 = -1;
    // 分享新人专属红包
    public static final String SHARE_URL_P = "http://share.redpacket.example/money.php?id=";

    // 分享小镖师红包
    public static final String SHARE_URL_LYL = "http://share.redpacket.example/moneyPackageReg.php?";
    /**
     * Indexed by level 0 to 20 (21 icons); any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int[] vip_icon = {R.mipmap.levelv0, R.mipmap.levelv1, R.mipmap.levelv2,
            R.mipmap.levelv3, R.mipmap.levelv4, R.mipmap.levelv5, R.mipmap.levelv6,
            R.mipmap.levelv7, R.mipmap.levelv8, R.mipmap.levelv9, R.mipmap.levelv10,
            R.mipmap.levelv11, R.mipmap.levelv12, R.mipmap.levelv13, R.mipmap.levelv14,
            R.mipmap.levelv15, R.mipmap.levelv16, R.mipmap.levelv17, R.mipmap.levelv18,
            R.mipmap.levelv19, R.mipmap.levelv20};

    /**
     * Maps only 0 to 4 to icons; any other value returns -1, which is not a resource id, so
     * callers must check for it.
     */
    public static int getDricon(int vindex) {
        int dricon;
        switch (vindex) {
            case 0:
                dricon = R.mipmap.myvip_0;
                break;
            case 1:
                dricon = R.mipmap.myvip_1;
                break;
            case 2:
                dricon = R.mipmap.myvip_2;
                break;
            case 3:
                dricon = R.mipmap.myvip_3;
                break;
            case 4:
                dricon = R.mipmap.myvip_4;
                break;
            default:
                dricon = -1;
                break;
        }
        return dricon;
    }

    /**
     * Creates the folder when it is missing and ignores the mkdirs result, so the returned path
     * may still not exist on unwritable storage.
     */
    public static String getALBUM_PATH() {
        File dirFile = new File(ALBUM_PATHS);
        if (!dirFile.exists()) {
            System.out.println("开始创建");
            dirFile.mkdirs();
            System.out.println("完成创建");
        }
        return ALBUM_PATHS;
    }

    public static String getADVERTIES_PATHS() {
        File dirFile = new File(ADVERTIES_PATHS);
        if (!dirFile.exists()) {
            System.out.println("开始创建");
            dirFile.mkdirs();
            System.out.println("完成创建");
        }
        return ADVERTIES_PATHS;
    }

    /**
     * Each field is read in its own try, so a missing key leaves only that field as "" and the
     * others are still read. If the user data is not valid JSON, the outer catch leaves every
     * field empty, including the system name.
     */
    public static MyECMessage changeMsg(ECMessage msg) {
        MyECMessage mmsg = new MyECMessage(msg);
        String c_id = "";
        String uname = "";
        String u_avatar = "";
        String user_gender = "";
        String to_name = "";
        String to_avatar = "";
        String to_gender = "";
        String vo_len = "";
        try {

            JSONObject jsonObject = new JSONObject(msg.getUserData());

            System.out.println("msg.getUserData():" + jsonObject.optString("chatting_id"));
            // The name is set to the system label when the sender or the chatting_id is in the
            // server list, but a later user_nickname overwrites it; a server message whose JSON
            // carries user_nickname "A" shows "A".
            if (ChatReceiveListener.server_chatting_id.contains(msg.getForm())) {
                uname = "系统消息";
            }

            try {
                c_id = jsonObject.getString("chatting_id");
                if (ChatReceiveListener.server_chatting_id.contains(c_id)) {
                    uname = "系统消息";
                }
            } catch (Exception e) {
            }
            try {
                uname = jsonObject.getString("user_nickname");
            } catch (Exception e) {
            }
            try {
                u_avatar = jsonObject.getString("user_avatar");
            } catch (Exception e) {
            }
            try {
                user_gender = jsonObject.getString("user_gender");
            } catch (Exception e) {
            }


            try {
                to_name = jsonObject.getString("to_nickname");
            } catch (Exception e) {
            }
            try {
                to_avatar = jsonObject.getString("to_avatar");
            } catch (Exception e) {
            }
            try {
                to_gender = jsonObject.getString("to_gender");
            } catch (Exception e) {
            }
            try {
                vo_len = jsonObject.getString("vo_len");
            } catch (Exception e) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mmsg.setChatting_id(c_id);
        mmsg.setUser_nickname(uname);
        mmsg.setUser_avatar(u_avatar);
        mmsg.setGender(user_gender);
        mmsg.setTo_nickname(to_name);
        mmsg.setTo_avatar(to_avatar);
        mmsg.setTo_gender(to_gender);
        mmsg.setVo_len(vo_len);

        String mc = "";
        // 判断消息类型：文本、图片、文件、语音
        if (msg.getType() == ECMessage.Type.TXT) {
            ECTextMessageBody textMessageBody = (ECTextMessageBody) msg.getBody();
            mc = textMessageBody.getMessage();

        } else if (msg.getType() == ECMessage.Type.IMAGE) {
            ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg.getBody();
            // Image content holds two URLs joined by a comma: thumbnail first, then the remote
            // file.
            mc = imageMsgBody.getThumbnailFileUrl() + "," + imageMsgBody.getRemoteUrl();
        } else if (msg.getType() == ECMessage.Type.FILE) {
            ECFileMessageBody fileMsgBody = (ECFileMessageBody) msg.getBody();
            mc = fileMsgBody.getRemoteUrl();
        } else if (msg.getType() == ECMessage.Type.VOICE) {
            ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg.getBody();
            mc = voiceMsgBody.getRemoteUrl();
        }

        // Message types other than the four handled here leave the content as "".
        mmsg.setMsg_content(mc);

        return mmsg;

    }

    public static String userChatingID(String[] cids) {
        String chatingId = "";
        // This sorts the caller's array in place. Sorting makes the id independent of order, so
        // {"b","a"} and {"a","b"} both give "ab" before the JNI step; the ids are joined with no
        // separator.
        Arrays.sort(cids);//对ID进行排序
        for (String str : cids) {
            chatingId += str;
        }
        chatingId = JNICode.getJniCode().getCode(chatingId);
        return chatingId;
    }
    /**
     * 根据距离远近格式化
     *
     * @param mContext
     * @param distance
     * @return
     */
    public static String getFormatDistance(Context mContext, int distance) {
        String s;
        // Negative values also land in the metre branch.
        if (distance < 1000) {
            s = distance + " " + mContext.getString(R.string.meter);
        } else {
            double kiloDisance = distance * 1.0 / 1000;
            NumberFormat nf;
            // For example, 2340 m gives "2.3" km, while 1,000,000 m or more gives whole
            // kilometres.
            if (kiloDisance < 1000.0) {
                nf = new DecimalFormat("0.0");
            } else {
                nf = new DecimalFormat("0");
                nf.setMaximumFractionDigits(0);
                nf.setMinimumFractionDigits(0);
            }
            s = nf.format(kiloDisance) + " " + mContext.getString(R.string.kilometer);
        }
        return s;
    }

    /**
     * 图片剪切
     *
     * @param bitmapimg
     * @param direct
     * @return
     */
    public static Bitmap clipit(Bitmap bitmapimg, int direct) {
        // The output is ARGB_8888 and starts fully transparent, so anything outside the mask stays
        // see-through.
        Bitmap output = Bitmap.createBitmap(bitmapimg.getWidth(), bitmapimg.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapimg.getWidth(), bitmapimg.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // 画气泡形状作为遮罩，direct 决定尖角在右侧(0)或左侧(1)
        if (direct == 0) {
            canvas.drawRect(0, 0, bitmapimg.getWidth() - 15, bitmapimg.getHeight(), paint);
            Path path = new Path();

            path.moveTo(bitmapimg.getWidth() - 15, 10);
            path.lineTo(bitmapimg.getWidth(), 20);
            path.lineTo(bitmapimg.getWidth() - 15, 30);
            path.lineTo(bitmapimg.getWidth() - 15, 10);
            canvas.drawPath(path, paint);
        }
        if (direct == 1) {
            canvas.drawRect(15, 0, bitmapimg.getWidth(), bitmapimg.getHeight(), paint);
            Path path = new Path();
            path.moveTo(15, 10);
            path.lineTo(0, 20);
            path.lineTo(15, 30);
            path.lineTo(15, 10);
            canvas.drawPath(path, paint);
        }

        // 画出原图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapimg, rect, rect, paint);
        return output;
    }

    /**
     * 把消息时间转换为户所见的时间文本
     *
     * @param mContext
     * @param now
     * @param date
     * @return
     */
    public static String convertTimeToAgoStyle(Context mContext, Date now, Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            // Integer division cuts partial minutes, so a date in the future or less than a minute
            // old gives "just now".
            long minutes = (now.getTime() - date.getTime()) / 1000 / 60;
            if (minutes <= 0) {
                s = mContext.getString(R.string.just_now);
            } else if (minutes < 60) {
                s = minutes + " " + mContext.getString(R.string.mins_ago);
            } else {
                // For example, 125 minutes gives 2 hours, and 40 days is shown as 15, the cap.
                long hours = minutes / 60;
                if (hours < 24) {
                    s = hours + " " + mContext.getString(R.string.hours_ago);
                } else {
                    long days = hours / 24;
                    if (days > 15) {
                        days = 15;
                    }
                    s = days + " " + mContext.getString(R.string.days_ago);
                }
            }
        }
        return s;
    }

    /**
     * 把消息时间转换为户所见的普通时间文本
     *
     * @param date
     * @return
     */
    public static String convertTimeToCommonStyle(Date date) {
        String s;
        if (date == null) {
            s = "";
        } else {
            // It uses the default pattern of the default locale.
            DateFormat df = new SimpleDateFormat();
            s = df.format(date);
        }
        return s;
    }

    /**
     * Each item is built with a null convertView and measured UNSPECIFIED. Heights add up along
     * with count − 1 dividers; three 100 px items with a 2 px divider give 304. It must be called
     * after the adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取listview的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 每行三项，计算行数
        int rows = 0;
        // This assumes three items per row: counts up to 3 give one row, 4 to 6 give two, and 7 to
        // 9 give three.
        if (listAdapter.getCount() <= 3) {
            rows = 1;
        } else if (listAdapter.getCount() >= 3 && listAdapter.getCount() <= 6) {
            rows = 2;
        } else if (listAdapter.getCount() >= 6 && listAdapter.getCount() <= 9) {
            rows = 3;
        }

        int totalHeight = 0;
        // It measures items 0 to rows − 1 and adds 18 px spacing per row; five 100 px items make 2
        // rows and a height of 236.
        for (int i = 1; i <= rows; i++) { // 控件在垂直方向可以显示的个数
            View listItem = listAdapter.getView(i - 1, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            totalHeight += 18;
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        // 参数值将用于设置 ListView 在屏幕里的显示高度
        gridView.setLayoutParams(params);
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView, int column, int viewSpace) {
        //view_space是两行之间的间隔

        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }

        int totalHeight = 0;

        // Only item 0 is measured, so every row is assumed to be as tall as it.
        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0); // 计算子项View 的宽高
        totalHeight += listItem.getMeasuredHeight() + viewSpace; // 统计所有子项的总高度

        // For example, 7 items in 3 columns with 100 px items and a 10 px gap give 110 × 3 = 330,
        // minus 10 = 320.
        totalHeight = (int) (totalHeight * Math.ceil(listAdapter.getCount() * 1.0 / column));

        totalHeight -= viewSpace;//最后一行数据少计算了一个间距

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        // 参数值将用于设置 ListView 在屏幕里的显示高度
        gridView.setLayoutParams(params);
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams, so the caller's
     * stream is closed too.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}
