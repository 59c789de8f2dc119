package com.quavotro.lib.utils.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilString {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }//isEmpty

    /**
     * Local time with seconds, for example "2024-05-01 13:45:10", or "13:45:10" without the date.
     */
    public static String formatDateTime(long millis, boolean withDate) {
        return formatDateTime(millis, withDate, false, true, false);
    }//formatDateTime

    /**
     * @param millis      time to format
     * @param withDate    adds the date "yyyy-MM-dd" before the time
     * @param withMillis  adds seconds and milliseconds, "HH:mm:ss.SSS"
     * @param withSeconds adds seconds, "HH:mm:ss"
     * @param isUtc       formats in UTC instead of the default time zone
     */
    public static String formatDateTime(long millis, boolean withDate, boolean withMillis, boolean withSeconds, boolean isUtc) {
        String pattern = (withDate ? "yyyy-MM-dd " : "") + "HH:mm"
                + (withMillis ? ":ss.SSS" : withSeconds ? ":ss" : "");
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (isUtc)
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }//formatDateTime

    /**
     * UTF-8 text as Base64 on one line, so the result holds no line breaks.
     */
    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }//encodeBase64

    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }//decodeBase64

}//class UtilString
