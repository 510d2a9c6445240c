/*
 * Date helpers: a static conversion of a "yyyy-MM-dd HH:mm:ss" string to Unix seconds, formatting
 * of the current time, and an instance method that shifts a hyphenated date by a number of days.
 * That method returns the shifted date and also stores it in the year, month and day fields.
 */
package cm.hetao.xiaoke.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期
 *
 */
public final class DateHelper {
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;
    private Calendar calendar; // 用来装载当前的时间
    private int year, month, day;

    public DateHelper() {
        startYear = startMonth = startDay = endYear = endMonth = endDay = 0;
        year = month = day = 0;
        calendar = Calendar.getInstance();
    }

    /**
     * 将时间转换为时间戳
     */
    public static String toTimestamp(String time) {
        String timestamp = null;
        // Parses in the device's default time zone, so the same text yields different seconds on
        // devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(time);
            long millis = d.getTime();
            // getTime is in milliseconds: 1500000000000 becomes "1500000000". Input that does not
            // parse returns null.
            timestamp = String.valueOf(millis / 1000);
        } catch (ParseException e) {
            LogUtil.logError(e.toString());
        }
        return timestamp;
    }
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 用来操作时间计算时间前以及后几天
     */
    public String addDays(String dat, int num) {
        // Starts from the current time, so hour and minute carry over and only the date fields are
        // replaced. The input needs three hyphen-separated integers; fewer parts or non-numbers
        // throw.
        Calendar c = Calendar.getInstance();

        String[] dateParts = dat.split("-");
        int yy=Integer.parseInt(dateParts[0] );
        int mm=Integer.parseInt( dateParts[1] );
        int dd=Integer.parseInt( dateParts[2] );
        c.set(Calendar.YEAR, yy);
        // Calendar months start at zero, so input month 3 is stored as 2, and 1 is added back when
        // reading. Adding days rolls over, so day 31 plus 1 in a 31-day month becomes day 1 of the
        // next month.
        c.set(Calendar.MONTH, mm - 1);
        c.set(Calendar.DATE, dd);

        c.add(Calendar.DATE, num);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        // The result has no zero padding: month 3, day 5 gives "-3-5" rather than "-03-05".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

}
