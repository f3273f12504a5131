package com.drabera.mobile.android.frameworks.push.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushUtil {

    public static void putPreference(Context context, String prefName, String key,  Object val) {
        SharedPreferences prefer = getPreferences(context, prefName);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(key);
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof  Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);

        }
        editor.commit();
    }

    public static Object getPreference(Context context, String prefName, String key, Object defVal) {
        Object val = null;
        SharedPreferences prefer = getPreferences(context, prefName);
        if (defVal instanceof String) {
            val = prefer.getString(key, (String) defVal);
        } else if (defVal instanceof Boolean) {
            val = prefer.getBoolean(key, (Boolean) defVal);
        } else if (defVal instanceof Integer) {
            val = prefer.getInt(key, (Integer) defVal);
        } else if (defVal instanceof Float) {
            val = prefer.getFloat(key, (Float) defVal);
        } else if (defVal instanceof Long) {
            val = prefer.getLong(key, (Long) defVal);
        }
        return val;
    }

    public static SharedPreferences getPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 两个字符格式化的时间相差的分钟数（不足一小时的部分）
     */
    public static int getMinutesBetween(String time1, String time2, String format) throws ParseException {


        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(parseTimeMillis(time1, format));

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(parseTimeMillis(time2, format));

        long diffTimeMillis = c2.getTimeInMillis() - c1.getTimeInMillis();

        int minutes = (int)(diffTimeMillis%(1000 * 60 * 60 * 24))%(1000 * 60 * 60)/(1000 * 60);
        return minutes;
    }

    /**
     * 将给定格式的时间文字转换为毫秒时间
     */
    public static long parseTimeMillis(String timeText, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = dateFormat.parse(timeText);
        long timeMillis = date.getTime();
        return timeMillis;
    }

    /**
     * 当前系统时间文字
     */
    public static String currentTimeText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String timeText = dateFormat.format(date);
        return timeText;
    }


}
