/*
 * Supplies Html.fromHtml with drawables for emoticon image tags. Each tag's source must be a
 * drawable resource id, shown as a 20dp square.
 */
package com.allarex.doulao.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * 显示文字中的表情：EmotionUtil.getEmotionalHTML 写入的 &lt;img src= 资源id&gt;
 */
public class MyImageGetter implements Html.ImageGetter {

    private Context context;

    public MyImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // source must be a decimal resource id. Surrounding spaces are trimmed, and any other text
        // throws NumberFormatException.
        int id = Integer.parseInt(source.trim());
        Drawable drawable = context.getResources().getDrawable(id);
        // Every emoticon gets a 20dp by 20dp box whatever its real size, so it lines up with the
        // text.
        int size = SystemMethod.dip2px(context, 20);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
