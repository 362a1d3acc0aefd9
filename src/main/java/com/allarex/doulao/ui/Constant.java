/*
 * Lists the four activity classes used for bottom-bar navigation.
 */
package com.allarex.doulao.ui;

import com.allarex.doulao.map.MainMap;

public class Constant {
    /** 底部跳转类 **/
    public static Class<?>[] mTabClassArray = new Class<?>[]{
            HomeActivity.class, MainMap.class,
            FindActivity.class, MyActivity.class
    };
}
