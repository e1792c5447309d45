package com.rennofen.bazaar.utils;

/**
 * 时间工具，交给 utilcode 的 TimeUtils（格式 yyyy-MM-dd HH:mm:ss）
 */
public class TimeUtils {

    public static String getNowString() {
        return com.blankj.utilcode.util.TimeUtils.getNowString();
    }

    /**
     * (time1 - time2) / unit，unit 为毫秒数
     */
    public static long getTimeSpan(String time1, String time2, int unit) {
        return com.blankj.utilcode.util.TimeUtils.getTimeSpan(time1, time2, unit);
    }
}
