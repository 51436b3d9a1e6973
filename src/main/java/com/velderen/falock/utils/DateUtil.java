/*
 * Reads the current time and converts between millisecond timestamps and date strings with
 * SimpleDateFormat, in the device's default time zone and locale. The parse methods return 0
 * instead of throwing for empty or unparseable input, so a caller cannot tell a failure from the
 * epoch itself.
 */
package com.velderen.falock.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {
    /**
     * 返回当前时间戳
     */
    public static long currentTimeMillis(){
        return System.currentTimeMillis();
    }
    public static int currentTimeSeconds(){
        // Integer division drops the millisecond part, e.g. 1500 ms gives 1 second.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 返回当前时间：格式yyyy-MM-dd
     */
    public static String getCurrentDate(){
       return formatTime(System.currentTimeMillis(),"yyyy-MM-dd");
    }

    public static String formatTime(long time,String pattern){
        // A new formatter is made on each call because a SimpleDateFormat cannot be shared safely
        // between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);  //格式化时间 年-月-日 小时-分钟-秒 需要精确到秒就把yyyy-MM-dd hh:mm:ss
        return formatter.format(new Date(time));
    }

    /**
     * 将2015-01-01这样时间格式转换成时间戳Long
     * @param dateString 时间 1997-01-01 格式yyyy-MM-dd
     * @return 返回毫秒时间戳
     */
    public static Long parseDate(String dateString){
        // An empty string logs an error and returns 0 without parsing.
        if (dateString.isEmpty()){
            Log.e("DateUtil", "\u65e5\u671f\u683c\u5f0f \u4e0d\u5bf9\u6216\u4e3a\u7a7a(\u65e5\u671f\u683c\u5f0fyyyy-MM-dd)");
            return 0L;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            // The formatter is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of failing. Text that does not match the pattern ends up returning 0.
            d = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d == null ? 0L : d.getTime();
    }



    /**
     * 将2015-01-01这样时间格式转换成时间戳Long
     * @param dateString 格式由formatter控制
     * @return 返回毫秒时间戳
     */
    public static Long parseDateWithFormat(String dateString, SimpleDateFormat formatter){
        if (dateString.isEmpty()){
            LogUtil.error("DateUtil"+ "  \u65e5\u671f\u683c\u5f0f\u4e0d\u5bf9\u6216\u4e3a\u7a7a;");
            return 0L;
        }
        Date d = null;
        try {
            // Uses the caller's formatter, so its pattern, time zone and leniency decide the
            // result.
            d = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d == null ? 0L : d.getTime();
    }
}
