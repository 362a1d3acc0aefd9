/*
 * Builds and shows one-off modal dialogs through static helpers: a bottom share sheet, an
 * experience-reward popup, a one-button notice, a list picker and an upgrade prompt. Each helper
 * inflates its own layout, creates a Dialog with the Translucent_NoTitle style, calls show() and
 * then puts the layout into the dialog's window with setContentView. Each click listener captures
 * that local dialog to dismiss it. getExpdialog hands its share arguments on to sharedialong when
 * its share text is tapped. No state is kept between calls, so every call builds a fresh dialog.
 */
package com.allarex.doulao.map.dialogTips;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allarex.doulao.R;
import com.allarex.doulao.umeng.UmengShare;
import com.umeng.socialize.controller.UMSocialService;

public class DialogTip {

    //分享对话框
    public static void sharedialong(final Context context, final UMSocialService mController, final String title, final String content, final String url, final int image) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_dialog_view, null);
        LinearLayout weixinshare = (LinearLayout) layout.findViewById(R.id.weixinshare);

        Button cancel_but = (Button) layout.findViewById(R.id.cancel_but);
        // The layout is attached only after show(), further down; keep that order, since every
        // helper here builds its dialog the same way.
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // Window gravity and animation are set before show(), so the sheet opens at the bottom
        // with the mystyle animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        dialog.show();
        dialog.getWindow().setContentView(layout);

        weixinshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengShare.shareWeixin(mController, context, title, content, url, image);
                dialog.dismiss();
            }
        });

        LinearLayout friendshare = (LinearLayout) layout.findViewById(R.id.friendshare);
        friendshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengShare.shareWeixinFriend(mController, context, title, content, url, image);
                dialog.dismiss();
            }
        });
        LinearLayout xinlangshare = (LinearLayout) layout.findViewById(R.id.xinlangshare);
        xinlangshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Sina share is the only one that does not receive content; it gets only the
                // title, url and image.
                UmengShare.shareSina(mController, context, title, url, image);
                dialog.dismiss();
            }
        });
        LinearLayout qzonshare = (LinearLayout) layout.findViewById(R.id.qzonshare);
        qzonshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengShare.shareQQZone(mController, context, title, content, url, image);
                dialog.dismiss();
            }
        });

        cancel_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //拾取拉包，获取到的经验值弹出框
    public static void getExpdialog(final Context context, String s, final UMSocialService mController, final String title, final String content, int flag, final String url, final int image) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custtom_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        TextView experiencetext = (TextView) layout.findViewById(R.id.experiencetext);
        TextView sharetext = (TextView) layout.findViewById(R.id.sharetext);
        ImageView rodimage = (ImageView) layout.findViewById(R.id.rodimage);
        ImageView close_img = (ImageView) layout.findViewById(R.id.close_img);
        close_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //显示宝箱图片
        if (flag != 0) {
            rodimage.setVisibility(View.VISIBLE);
            if (flag == 1) {
                rodimage.setImageResource(R.mipmap.radpacket_style);
            } else if (flag == 2) {
                rodimage.setImageResource(R.mipmap.box_style);
            } else if (flag == 3) {
                rodimage.setImageResource(R.mipmap.gift_style);
            }
        }
        //设置经验值内容
        experiencetext.setText(s);

        dialog.show();
        dialog.getWindow().setContentView(layout);
        // Tapping the share text opens the share sheet first and then dismisses this popup, so the
        // two dialogs are briefly shown together.
        sharetext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享社交
                DialogTip.sharedialong(context, mController, title, content, url, image);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a notice with the text s and one confirm text that dismisses it. The dialog keeps the
     * default cancelable setting, so back also closes it.
     */
    public static void hintdialog(Context context, String s) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        TextView contenttext = (TextView) layout.findViewById(R.id.contenttext);
        TextView suretext = (TextView) layout.findViewById(R.id.suretext);
        contenttext.setText(s);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        suretext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the caller's adapter in a non-cancelable list dialog. Item clicks go straight to
     * itemclick, and this method never dismisses the dialog on a selection; only list_close_img
     * closes it.
     */
    public static void listdialog(Context content, BaseAdapter adapter, AdapterView.OnItemClickListener itemclick) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(content).inflate(R.layout.poplist_view, null);
        final Dialog dialog = new Dialog(content, R.style.Translucent_NoTitle);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(layout);
        ImageView list_close_img = (ImageView) layout.findViewById(R.id.list_close_img);
        list_close_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //拉包列表
        ListView radpacket_list = (ListView) layout.findViewById(R.id.radpacket_list);
        //设置适配器
        radpacket_list.setAdapter(adapter);
        // The adapter is refreshed right after it is attached, so the list draws whatever data the
        // caller has already loaded into it.
        adapter.notifyDataSetChanged();
        //ListView选中事件
        radpacket_list.setOnItemClickListener(itemclick);
    }

    // 更新升级对话框
    public static void upDialog(final Context context, String remark, String type, final String link) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.upgrade_view, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
        // 版本更新内容
        TextView version_content = (TextView) layout.findViewById(R.id.version_content);
        // 不升级
        TextView noup = (TextView) layout.findViewById(R.id.noup);
        // 升级
        TextView okup = (TextView) layout.findViewById(R.id.okup);
        version_content.setText(remark);

        if (type.equals("normal")) {
            // noup is made visible only here; in the other branch it keeps whatever visibility the
            // layout gives it.
            noup.setVisibility(View.VISIBLE);
            noup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // link goes through Uri.parse unchecked, and startActivity runs on the context
                    // that was passed in.
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            dialog.show();
            dialog.getWindow().setContentView(layout);
        } else {
            dialog.setCancelable(false);
            noup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // System.exit(0) stops the whole process, not just this dialog; this is the
                    // only way to decline a non-normal upgrade.
                    System.exit(0);
                }
            });
            okup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            dialog.show();
            dialog.getWindow().setContentView(layout);
        }
    }
}
