/*
 * Holds the theme tables and the current theme color. Two public arrays pair each of 12 color
 * resource ids with a preview drawable at the same index, and one shared instance stores the
 * chosen color.
 */
package com.allarex.doulao.utils;

import com.allarex.doulao.R;

/**
 * 皮肤(主题色)
 */
public class ThemeUtil {

    /**
     * 皮肤颜色，按皮肤的位置排列
     */
    public static int[] THEME_COLORS = {R.color.theme_color_0, R.color.theme_color_1, R.color.theme_color_2, R.color.theme_color_3,
            R.color.theme_color_4, R.color.theme_color_5, R.color.theme_color_6, R.color.theme_color_7,
            R.color.theme_color_8, R.color.theme_color_9, R.color.theme_color_10, R.color.theme_color_11};
    /**
     * 皮肤预览图，与THEME_COLORS一一对应
     */
    public static int[] THEME_IMG = {R.drawable.theme_img_0, R.drawable.theme_img_1, R.drawable.theme_img_2, R.drawable.theme_img_3,
            R.drawable.theme_img_4, R.drawable.theme_img_5, R.drawable.theme_img_6, R.drawable.theme_img_7,
            R.drawable.theme_img_8, R.drawable.theme_img_9, R.drawable.theme_img_10, R.drawable.theme_img_11};

    /**
     * The instance is made on the first getThemeUtil call and shared afterwards, so theme_color is
     * app-wide state.
     */
    private static ThemeUtil themeUtil = null;

    /**
     * 当前主题色(颜色资源id)
     */
    public int theme_color = THEME_COLORS[0];

    /**
     * Lazily creates the shared instance, which starts with theme_color set to the first color in
     * THEME_COLORS.
     */
    public static ThemeUtil getThemeUtil() {
        if (themeUtil == null) {
            themeUtil = new ThemeUtil();
        }
        return themeUtil;
    }

    /**
     * Stores a color resource id, not a color value. Nothing checks that the id is one of
     * THEME_COLORS.
     */
    public void setTheme_color(int theme_color) {
        this.theme_color = theme_color;
    }
}
