/*
 * Builds a Toast around a TextView styled entirely in code, so no layout file is needed; the
 * caller still has to call show on the returned toast.
 */
package com.allarex.doulao.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义样式的Toast：屏幕中间、深色圆角底、白字
 */
public class MyToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Padding and corner radius are given in dp and multiplied by density, then truncated; for
        // example, 20 dp at density 2.0 is 40 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // setTextSize with one argument uses sp units, so 15 follows the user's font scale.
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding((int) (20 * density), (int) (12 * density), (int) (20 * density), (int) (12 * density));
        GradientDrawable background = new GradientDrawable();
        // The CC alpha byte makes the black background partly transparent.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(8 * density);
        textView.setBackgroundDrawable(background);

        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
