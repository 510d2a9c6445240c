/*
 * Computes great-circle distance with the haversine formula on a sphere of radius 6378137 m and
 * turns it into display text. A second formatter gives coarser text for a distance already in
 * meters.
 */
package cm.hetao.xiaoke.util;

/**
 * 距离计算
 *
 */
public class DistanceUtil {

    /**
     * 获取两个经纬度之间的距离
     */
    public static String getDistanceText(double lng1, double lat1, double lng2, double lat2) {

        double lat1Rad = toRadians(lat1);
        double lat2Rad = toRadians(lat2);
        double a = lat1Rad - lat2Rad;
        double b = toRadians(lng1) - toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(lat1Rad) * Math.cos(lat2Rad)
                * Math.pow(Math.sin(b / 2), 2)));

        // s is the central angle in radians; multiplying by the radius gives meters.
        s = s * 6378137.0;
        // Math.round returns a long and the division by 10000 is integer, so this truncates to
        // whole meters: 1234.56 becomes 12345600 / 10000 = 1234.
        s = Math.round(s * 10000) / 10000;

        String distance = "";
        if (s < 0) {
            ToastUtil.showToast("获取距离数据出错！");
        } else {
            //计算并显示距离
            if (s >= 0 && s < 100) {
                distance = "100米以内";
            } else if (s >= 100 && s < 1000) {
                distance = String.valueOf((int) s) + "米";
            } else if (s >= 1000) {
                // The cast happens before the division, so the kilometers are truncated: 2999 m
                // shows "2km".
                distance = String.valueOf((int) s / 1000) + "km";
            }
        }

        return distance;

    }


    /**
     * 转化成弧度
     */
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * 格式化距离
     */
    public static String formatMeters(int meters) {
        String distanceText = "";
        // Up to 500 shows a fixed under-500 text, 501 to 1000 shows meters, and above 1000 shows
        // whole kilometers truncated, so 1999 gives "1km".
        if (meters <= 500) {
            distanceText = "500米以内";
        } else if (meters > 500 && meters <= 1000) {
            distanceText = meters + "米";
        } else if (meters > 1000) {
            distanceText = meters / 1000 + "km";
        } else {
            distanceText = "500米以内";
        }
        return distanceText;
    }
}
