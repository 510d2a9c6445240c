package cm.hetao.xiaoke.util;

/**
 * 时长显示
 */
public class TimeUtil {

    // 秒数显示为分钟，如 "15分钟"
    public static String formatMinuteLabel(int seconds) {
        return (seconds + 59) / 60 + "分钟";
    }

    // 秒数显示为时长，如 "1小时5分钟"
    public static String formatDuration(int seconds) {
        int minutes = (seconds + 59) / 60;
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }
}
