/*
 * Formats dates for display relative to today and holds two other helpers: a mobile-number pattern
 * check and appending an id to a stored list. formatDateTime renders the day through
 * formatRelativeDay, then adds the time as HH:mm. The day becomes "today", "yesterday", a
 * month-day form within the current year, or a full year-month-day form otherwise.
 */
package cm.hetao.xiaoke.util;

import android.content.Context;
import android.content.SharedPreferences;

import cm.hetao.xiaoke.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间转换
 *
 */
public class DateUtil {

    /**
     * 获取现在时间
     *
     * @return 返回时间类型 yyyy-MM-dd HH:mm
     */
    public static String getNowText() {
        Date dt = new Date();
        return formatDateTime(dt);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String dayText = formatRelativeDay(sdf1.format(date));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        return dayText + " " + sdf2.format(date);
    }

    /**
     * Input must be yyyy-MM-dd; input that does not parse is returned unchanged, because the catch
     * is empty.
     */
    public static String formatRelativeDay(String inputDate) {
        String outputYear = "yyyy年MM月dd日";
        String outputTime = "MM月dd日";

        String outputDate = inputDate;
        try {
            Date today = new Date();
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

            Date inputLastDay = format1.parse(inputDate);

            Calendar cal = Calendar.getInstance(); // 得到日历
            // Yesterday is found by stepping the calendar back one day and comparing formatted
            // strings, so month and year boundaries work. Unpadded input, such as a single-digit
            // month, parses but never matches.
            cal.add(Calendar.DAY_OF_MONTH, -1);

            // Date.getYear counts from 1900, but both sides use it, so the comparison still holds.
            if (today.getYear() == inputLastDay.getYear()
                    && today.getMonth() == inputLastDay.getMonth()
                    && today.getDate() == inputLastDay.getDate()) {
                outputDate = "今天";
            } else if (format1.format(cal.getTime()).equals(inputDate)) {
                outputDate = "昨天";
            } else {
                outputDate = today.getYear() == inputLastDay.getYear() ? outputTime
                        : outputYear;
                SimpleDateFormat format2 = new SimpleDateFormat(outputDate);
                outputDate = format2.format(inputLastDay);
            }
        } catch (Exception e) {
        }
        return outputDate;
    }

    /**
     * @Title: isValidPhone
     * @Description: 验证手机号是否有效
     */
    public static boolean isValidPhone(String phone) {
        boolean isValidPhone = false;
        try {
            // Accepts 11 digits starting 13 or 18 with any third digit, or 15 or 17 with any third
            // digit but 4. A null phone throws inside the try and yields false.
            String check = "^((13[0-9])|(15[^4,\\D])|(17[^4,\\D])|(18[0-9]))\\d{8}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(phone);
            isValidPhone = matcher.matches();
        } catch (Exception e) {
        }
        return isValidPhone;
    }

    /**
     * 保存id到shared
     */
    public static void saveId(String id, Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(ApiUrls.PREFS_NAME, Context.MODE_PRIVATE);
        String ids = mySharedPreferences.getString("ids", "");
        // Ids are kept in one string under "ids", each wrapped in pipes and joined by commas:
        // saving 7 then 9 gives "|7|,|9|". The pipes stop "|1|" from matching inside "|12|", and
        // an id already present is not added again.
        id = "|" + id + "|";
        if (!"".equals(ids)) {
            if (ids.indexOf(id) == -1) {
                ids += "," + id;
            }
        } else {
            ids = id;
        }
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("ids", ids);
        // commit writes synchronously, so the caller waits for the disk write.
        editor.commit();
    }
}
