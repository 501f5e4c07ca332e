/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package com.dorlatix.tianrenenglish.utils;

/**
 * 时间格式
 */
public class TimeUtils {

    /**
     * 毫秒转成 分:秒，都补足两位；分钟不进位成小时，如 125000 得 "02:05"
     */
    public static String longToMinuteSecond(long ms) {
        // Integer division drops leftover milliseconds, so 125999 also gives "02:05"; minutes of
        // 100 or more print with three digits.
        long time = ms / 1000;
        long min = time / 60;
        long sec = time % 60;
        return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }
}
