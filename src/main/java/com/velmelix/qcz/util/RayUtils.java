package com.velmelix.qcz.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.velmelix.qcz.common.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Small helpers shared by the screens: toasts, logging, image URLs, screen size, cache
 * directory and week ranges.
 */
public class RayUtils {

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void logInfo(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Turns a path sent by the server (icon or image) into the URL it is shown from.
     */
    public static String toFullUrl(String path) {
        return Constants.IMAGE_URL_PREFIX + path;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The app's cache directory without a trailing separator: external when mounted or built in,
     * and available, else internal.
     */
    public static String getDiskCacheDir(Context context) {
        // getExternalCacheDir can still be null when storage is mounted, so it is checked before
        // use.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * First day (Sunday) of the week holding the given yyyy-MM-dd date, as yyyy-MM-dd.
     */
    public static String getWeekStartDay(String date) {
        return shiftInWeek(date, Calendar.SUNDAY);
    }

    /**
     * Last day (Saturday) of the week holding the given yyyy-MM-dd date, as yyyy-MM-dd.
     */
    public static String getWeekEndDay(String date) {
        return shiftInWeek(date, Calendar.SATURDAY);
    }

    /**
     * Moves the date to the given day of the same Sunday-to-Saturday week. Calendar numbers days
     * from SUNDAY = 1 to SATURDAY = 7, so a Wednesday (4) moves by 1 - 4 = -3 to start the week
     * and by 7 - 4 = +3 to end it.
     */
    private static String shiftInWeek(String date, int dayOfWeek) {
        // A new format on each call, since SimpleDateFormat instances are not safe to share
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // Text that does not parse comes back unchanged rather than failing.
            return date;
        }
        // add() carries across month and year ends, so the week start can fall in the previous
        // month or year.
        calendar.add(Calendar.DATE, dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK));
        return format.format(calendar.getTime());
    }
}
