/*
 * Converts between millisecond or second counts and clock or date strings, parses "H:M:S" text
 * back to seconds, and compares timestamps against the current time. Each function stands alone;
 * the only outside state is SharedPreferencesUtils.lastTime, which isTodayFirstLogin compares with
 * today's date.
 */
package com.braverix.speechtotext.utils

import java.text.SimpleDateFormat
import java.util.Date

object TimeUtils {

    /**
     * 将毫秒数转成可读性强的日期
     *
     * @param duration  毫秒数
     * @param formatStr 日期格式
     * @return 可读性强的日期格式
     */
    @JvmStatic
    fun stampToDate(duration: Long, formatStr: String = "yyyy-MM-dd HH:mm"): String =
        SimpleDateFormat(formatStr).format(
            Date(duration)
        )

    /**
     * 判断是否当天首次登陆
     */
    fun isTodayFirstLogin(): Boolean {
        // Formats today in the device's default time zone, so the stored lastTime must use this
        // same yyyy-MM-dd pattern for the exact string comparison to match.
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
        return SharedPreferencesUtils.lastTime != date
    }

    /**
     * 将毫秒转换 00:00:00 时间格式
     *
     * @param time 毫秒数
     */
    @JvmStatic
    fun formatTime(time: Long): String? {
        // Hours are not wrapped at 24 and leftover milliseconds are dropped; for example 3723000
        // ms gives 1, 2 and 3, so "01:02:03", while 90000000 ms gives "25:00:00".
        val hour = (time / (1000 * 60 * 60)).toString()
        val minute = (((time % (1000 * 60 * 60)) / (1000 * 60)).toString())
        val second = ((time % (1000 * 60)) / 1000).toString()
        return "${if (hour.length < 2) "0$hour" else hour}:" + "${if (minute.length < 2) "0$minute" else minute}:" + "${if (second.length < 2) "0$second" else second}"
    }

    /**
     * 将秒转换 00:00:00 时间格式
     *
     * @param second 秒数
     */
    @JvmStatic
    fun formatSecTime(second: Long): String? {
        // Pads each field to two digits by branching on its size; for example 3725 goes to the
        // last branch as hour 1, min 2, sec 5, so "01:02:05". Hours of 100 or more print in full.
        return if (second < 10) "00:00:0$second"
        else if (second < 60) "00:00:$second"
        else if (second < 3600) {
            val min = second / 60
            val sec = second - min * 60
            if (min < 10) {
                if (sec < 10) "00:0$min:0$sec" else "00:0$min:$sec"
            } else {
                if (sec < 10) "00:$min:0$sec" else "00:$min:$sec"
            }
        } else {
            val hour = second / 3600
            val min = (second - hour * 3600) / 60
            val sec = second - hour * 3600 - min * 60
            if (hour < 10) {
                if (min < 10) {
                    if (sec < 10) "0$hour:0$min:0$sec" else "0$hour:0$min:$sec"
                } else {
                    if (sec < 10) "0$hour:$min:0$sec" else "0$hour:$min:$sec"
                }
            } else {
                if (min < 10) {
                    if (sec < 10) "$hour:0$min:0$sec" else "$hour:0$min:$sec"
                } else {
                    if (sec < 10) "$hour:$min:0$sec" else "$hour:$min:$sec"
                }
            }
        }
    }

    /**
     * 字符串转换为时间
     *
     * @param instr 时间字符串
     * @return 秒数
     */
    @JvmStatic
    fun returnSeconde(instr: String): Int {
        // Drops everything after the first dot, then reads three colon-separated fields, so
        // "01:02:03.500" gives 3600 + 120 + 3 = 3723. Fewer than three fields or non-numeric text
        // throws.
        val strs: Array<String> =
            instr.split("\\.".toRegex()).toTypedArray()
        var seconde = 0
        val str = strs[0].split(":".toRegex()).toTypedArray()
        seconde += str[0].toInt() * 3600
        seconde += str[1].toInt() * 60
        seconde += str[2].toInt()
        return seconde
    }

    /**
     * 判断该时间戳与当前时间差是否已经超过指定天数
     * @param targetTime 时间戳
     * @param intervalDay 需要对比的间隔天数
     */
    fun isIntervalDay(targetTime: Long, intervalDay: Int = 1): Boolean {
        // The 24L makes the product a Long so large day counts don't overflow Int. The comparison
        // is strict, so a gap of exactly one day (86400000 ms) returns false.
        return System.currentTimeMillis() - targetTime >
                intervalDay * 24L * 60 * 60 * 1000
    }


}
