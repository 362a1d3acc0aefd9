/*
 * Formats epoch milliseconds as date strings, parses yyyy-MM-dd, and derives full age and zodiac
 * sign from a birth date. calculateDatePoor parses the string through getLongFormatString and
 * getStringFormatByCalendar, then passes the result to getAge.
 */
package com.allarex.doulao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * 毫秒数转为 yyyy-MM-dd
     */
    public static String getStringFormatBylong(long time) {
        // Formatting uses the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    /**
     * 毫秒数转为 yyyy-MM-dd HH:mm
     */
    public static String getStringFormatByMill(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(time));
    }

    /**
     * yyyy-MM-dd 转为毫秒数，格式不对时返回0
     */
    public static long getLongFormatString(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // SimpleDateFormat is lenient by default, so an invalid month such as 13 rolls over
            // into the next year instead of failing.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Returning 0 means epoch time. A bad birth date given to calculateDatePoor therefore
            // yields an age counted from 1970, not an error.
            return 0;
        }
    }

    /**
     * yyyy-MM-dd 转为Calendar
     */
    public static Calendar getStringFormatByCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getLongFormatString(date));
        return calendar;
    }

    /**
     * 从出生日期(yyyy-MM-dd)到今天的周岁
     */
    public static int calculateDatePoor(String date) {
        return getAge(getStringFormatByCalendar(date).getTime());
    }

    /**
     * 从出生日期到今天的周岁
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // The year difference is lowered by one if this year's birthday has not come yet. Born in
        // month 8 and now in month 5 gives the difference minus one. The same month and an earlier
        // day do the same.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * 根据月、日得到星座
     */
    public static String getAstro(int month, int day) {
        String[] astro = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // 每个月中换星座的日子
        int[] arr = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // month is 1 to 12, and astro has 13 entries, so index ends up from month-1 to month.
        // Month 1, day 10 is before 20, giving index 0 (摩羯座). Month 12, day 25 is not before 22,
        // giving index 12 (摩羯座 again). A month outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException.
        int index = month;
        if (day < arr[month - 1]) {
            index = index - 1;
        }
        return astro[index];
    }
}
