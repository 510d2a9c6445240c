package cm.hetao.xiaoke.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 车牌号以大写显示
 */
public class PlateTransformationMethod extends ReplacementTransformationMethod {

    @Override
    protected char[] getOriginal() {
        return "abcdefghijklmnopqrstuvwxyz".toCharArray();
    }

    @Override
    protected char[] getReplacement() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }
}
