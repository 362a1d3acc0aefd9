/*
 * Checks whether a List is null or has no elements.
 */
package com.allarex.doulao.utils;

import java.util.List;

public class ListUtils {

    /**
     * list为null或者没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}
