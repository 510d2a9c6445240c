// Stand-in for the shop chain's server: its in-memory data, seeded from seed.json on the class path.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");

    final JSONObject db;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resolveTimes(db, System.currentTimeMillis());
    }

    // Seed times such as "now-3h" are taken relative to the start.
    private static void resolveTimes(Object node, long start) {
        if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                Matcher m = e.getValue() instanceof String ? RELATIVE.matcher((String) e.getValue()) : null;
                if (m != null && m.matches()) {
                    long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1))
                            * new long[]{1000L, 60_000L, 3_600_000L, 86_400_000L}["smhd".indexOf(m.group(2))];
                    e.setValue(format(new Date(start + offset), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    resolveTimes(e.getValue(), start);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object x : (JSONArray) node) resolveTimes(x, start);
        }
    }

    JSONArray t(String table) {
        JSONArray rows = db.getJSONArray(table);
        if (rows == null) {
            rows = new JSONArray();
            db.put(table, rows);
        }
        return rows;
    }

    List<JSONObject> rows(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < t(table).size(); i++) {
            if (p.test(t(table).getJSONObject(i))) out.add(t(table).getJSONObject(i));
        }
        return out;
    }

    JSONObject first(String table, Predicate<JSONObject> p) {
        List<JSONObject> found = rows(table, p);
        return found.isEmpty() ? null : found.get(0);
    }

    JSONObject byId(String table, Object id) {
        return first(table, r -> same(r.get("id"), id));
    }

    // Adds the row with the next free id (at least floor).
    JSONObject add(String table, JSONObject row, int floor) {
        int id = floor;
        for (int i = 0; i < t(table).size(); i++) id = Math.max(id, t(table).getJSONObject(i).getIntValue("id") + 1);
        row.put("id", id);
        t(table).add(row);
        return row;
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static String now() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    static String today() {
        return format(new Date(), "yyyy-MM-dd");
    }

    // The day (yyyy-MM-dd) some days after the given time's day.
    static String plusDays(String time, int days) {
        java.time.LocalDate day = java.time.LocalDate.parse(time.substring(0, 10));
        return day.plusDays(days).toString();
    }

    // A date (yyyy-MM-dd) before today.
    static boolean expired(String date) {
        return date != null && !date.isEmpty() && date.compareTo(today()) < 0;
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // Money as the app shows it: 25 -> "25", 9.9 -> "9.9".
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // Metres between two points.
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1) - Math.toRadians(lat2);
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2))) * 6378137.0;
    }
}
