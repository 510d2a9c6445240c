package cm.hetao.xiaoke.util;

/**
 * 字符串判断
 */
public class StringUtil {

    // integerOnly 为 true 时只接受整数
    public static boolean isNumeric(String str, boolean integerOnly) {
        return str != null && str.matches(integerOnly ? "-?\\d+" : "-?\\d+(\\.\\d+)?");
    }
}
