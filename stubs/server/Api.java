// Stand-in for the shop chain's server: every endpoint the app calls, each answer computed from the Store
// and the request, in the envelope {"success":1,"data":..} / {"success":0,"errors":..} / {"success":2|3}.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Html;
import server.StubServer.Req;

class Api {
    private static final String[] STATUS = {"待付款", "待到店", "排队中", "服务中", "已完成", "已取消"};
    private static final String[] PAY_STATUS = {"未支付", "已支付", "已退款"};
    private static final String[] PAY_MODE = {"余额支付", "支付宝", "微信支付"};
    private static final String[] SERVICE_TYPE = {"清洁", "美容"};
    private static final int PAGE_SIZE = 10;

    private interface Handler {
        Object handle(Req r, Matcher m);
    }

    private static class Route {
        final Pattern path;
        final boolean user;
        final Handler handler;

        Route(String path, boolean user, Handler handler) {
            this.path = Pattern.compile(path);
            this.user = user;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final StubServer srv;
    private final Store s;

    Api(StubServer srv, Store s) {
        this.srv = srv;
        this.s = s;
        srv.appVersion = s.db.getJSONObject("app_version").getIntValue("version");
        // account (false: no user token needed)
        on("api/auth/login", false, this::login);
        on("api/auth/weixin", false, this::weixinLogin);
        on("api/auth/token", true, (r, m) -> ok(new JSONObject().fluentPut("user", r.user.getIntValue("id"))));
        on("api/auth/register", false, this::register);
        on("api/auth/password/reset", false, this::resetPassword);
        on("api/member/password", true, this::changePassword);
        on("api/member/profile", true, this::profile);
        on("api/member/profile/save", true, this::saveProfile);
        on("api/member/balance", true, this::balancePage);
        on("api/log/visit", true, this::visit);
        on("api/app/version", false, this::version);
        // shops and services
        on("api/shop/nearest", true, this::nearest);
        on("api/shop/near/list", true, (r, m) -> nearList(r, false));
        on("api/shop/near/map", true, (r, m) -> nearList(r, true));
        on("api/shop/service/detail", true, this::serviceDetail);
        on("api/shop/([^/]+)/detail", true, this::shopDetail);
        on("api/shop/service/([^/]+)/price", true, this::realPrice);
        on("api/service/page", false, this::servicePage);
        on("api/comment/list", true, this::comments);
        on("api/coupon/available", true, this::availableCoupons);
        // orders and payment
        on("api/order/add", true, this::addOrder);
        on("api/order/([^/]+)/detail", true, this::orderDetail);
        on("api/order/([^/]+)/cancel", true, this::cancelOrder);
        on("api/order/([^/]+)/comment", true, this::rateOrder);
        on("api/order/([^/]+)/pictures", true, this::orderPictures);
        on("api/order/([^/]+)/difference", true, this::difference);
        on("api/order/list", true, this::orderList);
        on("api/order/history", true, this::history);
        on("api/pay/balance", true, this::balancePay);
        on("api/pay/difference/balance", true, this::differenceBalancePay);
        on("api/pay/alipay", true, (r, m) -> payOrder(r, false, false));
        on("api/pay/alipay/create", true, (r, m) -> payOrder(r, true, false));
        on("api/pay/wxpay", true, (r, m) -> payOrder(r, false, true));
        on("api/pay/wxpay/create", true, (r, m) -> payOrder(r, true, true));
        on("api/recharge/options", true, (r, m) -> ok(s.t("recharge_options")));
        on("api/recharge/add", true, this::addRecharge);
        // cars
        on("api/car/list", true, (r, m) -> ok(map(s.rows("cars", c -> mine(c, r)), this::carView)));
        on("api/car/default", true, this::defaultCar);
        on("api/car/default/set", true, this::setDefaultCar);
        on("api/car/delete", true, this::deleteCar);
        on("api/car/add", true, this::addCar);
        on("api/car/save", true, this::saveCar);
        on("api/car/provinces", true, this::provinces);
        on("api/car/config", true, this::carConfig);
        // coupons and codes
        on("api/coupon/list", true, (r, m) -> ok(map(s.rows("coupons", c -> true), c -> couponView(c, r))));
        on("api/member/coupon/add", true, this::claimCoupon);
        on("api/member/coupon/list", true, this::memberCoupons);
        on("api/member/code/list", true, this::codes);
        // content
        on("api/advert/list", true, this::adverts);
        on("api/share/([^/]+)", true, this::share);
        on("api/share/([^/]+)/record", true, this::shareRecord);
        on("api/news/single", true, this::singlePage);
        on("api/news/([^/]+)", true, this::news);
        on("api/feedback/mine", true, this::feedbackMine);
        on("api/feedback/submit", true, this::feedbackSubmit);
    }

    private void on(String path, boolean user, Handler handler) {
        routes.add(new Route(path, user, handler));
    }

    /** The answer for a request, or null for an unknown path. */
    Object answer(Req r) {
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            if (route.user) {
                r.user = s.byId("users", r.s("user"));
                if (r.user == null || r.s("token").isEmpty() || !r.s("token").equals(r.user.getString("token"))) {
                    return code(2);
                }
            }
            return route.handler.handle(r, m);
        }
        return null;
    }

    // region envelope and helpers

    static JSONObject ok(Object data) {
        return new JSONObject(true).fluentPut("success", 1).fluentPut("data", data);
    }

    static JSONObject done() {
        return ok(new JSONObject());
    }

    static JSONObject err(String message) {
        return new JSONObject(true).fluentPut("success", 0).fluentPut("errors", message);
    }

    static JSONObject code(int success) {
        return new JSONObject().fluentPut("success", success);
    }

    private static <T> List<JSONObject> map(List<T> rows, java.util.function.Function<T, JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (T row : rows) out.add(f.apply(row));
        return out;
    }

    private static boolean mine(JSONObject row, Req r) {
        return Store.same(row.get("user"), r.user.get("id"));
    }

    private JSONObject mineById(String table, Object id, Req r) {
        JSONObject row = s.byId(table, id);
        return row != null && mine(row, r) ? row : null;
    }

    private static String text(JSONObject row, String key) {
        String v = row == null ? null : row.getString(key);
        return v == null ? "" : v;
    }

    private static String fill(String text, Req r) {
        return text == null ? null : text.replace("{base}", r.base);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Html page(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // endregion

    // region account

    private static JSONObject userInfo(JSONObject u) {
        return new JSONObject(true).fluentPut("user", u.getIntValue("id")).fluentPut("id", u.getIntValue("id"))
                .fluentPut("token", u.getString("token")).fluentPut("name", u.getString("name")).fluentPut("type", 0);
    }

    private static void newToken(JSONObject u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
    }

    private JSONObject byPhone(String phone) {
        return s.first("users", u -> phone.equals(u.getString("username")));
    }

    private Object login(Req r, Matcher m) {
        JSONObject u = byPhone(r.s("username"));
        if (u == null || !u.getString("password").equals(r.s("password"))) return err("手机号或密码错误");
        newToken(u);
        return ok(userInfo(u));
    }

    private Object weixinLogin(Req r, Matcher m) {
        String openid = r.s("weixin_id");
        if (openid.isEmpty()) return err("未取得微信授权");
        JSONObject u = s.first("users", x -> openid.equals(x.getString("weixin_id")));
        if (u == null) return code(3);
        newToken(u);
        return ok(userInfo(u));
    }

    private Object register(Req r, Matcher m) {
        String phone = r.s("username"), password = r.s("password"), openid = r.s("weixin_id");
        if (!phone.matches("1\\d{10}")) return err("请输入正确的手机号");
        if (password.length() < 4) return err("密码不能少于四位");
        if (byPhone(phone) != null) return err("该手机号已注册");
        if (!openid.isEmpty() && s.first("users", x -> openid.equals(x.getString("weixin_id"))) != null) {
            return err("该微信已绑定其他账号");
        }
        JSONObject u = s.add("users", new JSONObject(true).fluentPut("username", phone).fluentPut("password", password)
                .fluentPut("name", "用户" + phone.substring(7)).fluentPut("head_img", s.db.getString("default_avatar"))
                .fluentPut("balance", 0).fluentPut("weixin_id", openid.isEmpty() ? null : openid), 1);
        newToken(u);
        return ok(userInfo(u));
    }

    private Object resetPassword(Req r, Matcher m) {
        JSONObject u = byPhone(r.s("username"));
        if (u == null) return err("该手机号未注册");
        if (r.s("password").length() < 4) return err("密码不能少于四位");
        u.put("password", r.s("password"));
        newToken(u);
        return done();
    }

    private Object changePassword(Req r, Matcher m) {
        if (!r.user.getString("password").equals(r.s("password"))) return err("原密码错误");
        if (r.s("new_password").length() < 4) return err("新密码不能少于四位");
        r.user.put("password", r.s("new_password"));
        newToken(r.user);
        return ok(userInfo(r.user));
    }

    private Object profile(Req r, Matcher m) {
        List<JSONObject> orders = s.rows("orders", o -> mine(o, r));
        return ok(userInfo(r.user)
                .fluentPut("car_count", String.valueOf(s.rows("cars", c -> mine(c, r)).size()))
                .fluentPut("coupon_count", String.valueOf(s.rows("member_coupons", c -> mine(c, r) && couponStatus(c) == 0).size()))
                .fluentPut("deductioncode_count", String.valueOf(s.rows("codes", c -> mine(c, r) && !c.getBooleanValue("used")
                        && !Store.expired(c.getString("expire_date"))).size()))
                .fluentPut("unfinished_count", String.valueOf(orders.stream().filter(o -> o.getIntValue("status") < 4).count()))
                .fluentPut("finished_count", String.valueOf(orders.stream().filter(o -> o.getIntValue("status") == 4).count()))
                .fluentPut("member", new JSONObject(true).fluentPut("username", r.user.getString("username"))
                        .fluentPut("head_img", r.user.getString("head_img"))
                        .fluentPut("balance", Store.money(r.user.getDoubleValue("balance")))));
    }

    private Object saveProfile(Req r, Matcher m) {
        byte[] image = r.files.get("head_img");
        if (image != null) {
            if (image.length == 0) return err("图片为空");
            String name = r.fileNames.get("head_img").toLowerCase();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String path = "media/avatar/u" + r.user.getIntValue("id") + "_" + (srv.uploads.size() + 1)
                    + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".png");
            srv.uploads.put(path, image);
            r.user.put("head_img", path);
            return done();
        }
        if (r.s("name").isEmpty()) return err("昵称不能为空");
        r.user.put("name", r.s("name"));
        return done();
    }

    private void balanceLog(JSONObject user, double amount, String note) {
        s.add("balance_log", new JSONObject(true).fluentPut("user", user.get("id")).fluentPut("amount", Store.round(amount))
                .fluentPut("note", note).fluentPut("create_time", Store.now()), 1);
    }

    // Takes the amount from the balance; false when it doesn't cover it.
    private boolean charge(JSONObject user, double amount, String note) {
        if (user.getDoubleValue("balance") + 1e-9 < amount) return false;
        user.put("balance", Store.round(user.getDoubleValue("balance") - amount));
        balanceLog(user, -amount, note);
        return true;
    }

    private Object balancePage(Req r, Matcher m) {
        StringBuilder b = new StringBuilder("<h3>当前余额：￥" + Store.money(r.user.getDoubleValue("balance")) + "</h3>");
        List<JSONObject> log = s.rows("balance_log", x -> mine(x, r));
        log.sort(Comparator.comparing((JSONObject x) -> x.getString("create_time")).thenComparing(x -> x.getIntValue("id")).reversed());
        b.append("<table width=\"100%\"><tr><th>时间</th><th>说明</th><th>金额</th></tr>");
        for (JSONObject x : log) {
            double amount = x.getDoubleValue("amount");
            b.append("<tr><td>").append(x.getString("create_time")).append("</td><td>").append(esc(x.getString("note")))
                    .append("</td><td>").append(amount > 0 ? "+" : "").append(Store.money(amount)).append("</td></tr>");
        }
        b.append("</table>");
        List<JSONObject> unpaid = s.rows("recharges", x -> mine(x, r) && !x.getBooleanValue("paid"));
        if (!unpaid.isEmpty()) {
            b.append("<h4>待支付的充值</h4><ul>");
            for (JSONObject x : unpaid) {
                b.append("<li>").append(x.getString("create_time")).append(" 充值 ￥")
                        .append(Store.money(x.getDoubleValue("amount"))).append("（未支付）</li>");
            }
            b.append("</ul>");
        }
        return page("余额明细", b.toString());
    }

    private Object visit(Req r, Matcher m) {
        JSONObject row = new JSONObject(true);
        for (Map.Entry<String, Object> e : r.p.entrySet()) {
            if (!e.getKey().equals("user") && !e.getKey().equals("token")) row.put(e.getKey(), e.getValue());
        }
        row.put("user", r.user.get("id"));
        row.put("create_time", Store.now());
        return ok(new JSONObject().fluentPut("id", s.add("access_logs", row, 1).getIntValue("id")));
    }

    private Object version(Req r, Matcher m) {
        JSONObject v = s.db.getJSONObject("app_version");
        return ok(new JSONObject(true).fluentPut("version", srv.appVersion).fluentPut("title", v.getString("title"))
                .fluentPut("content", v.getString("content")));
    }

    // endregion

    // region shops and services

    private JSONObject serviceOf(JSONObject shopService) {
        return s.byId("services", shopService.get("service"));
    }

    private static double score(List<JSONObject> comments) {
        if (comments.isEmpty()) return 0.0;
        double sum = 0;
        for (JSONObject c : comments) sum += c.getDoubleValue("grade");
        return Math.round(sum / comments.size() * 10) / 10.0;
    }

    private JSONObject serviceView(JSONObject ss) {
        JSONObject svc = serviceOf(ss), shop = s.byId("shops", ss.get("shop"));
        List<JSONObject> comments = s.rows("comments", c -> Store.same(c.get("shop_service"), ss.get("id")));
        int sold = ss.getIntValue("sold") + s.rows("orders", o -> Store.same(o.get("shop_service"), ss.get("id"))
                && o.getIntValue("status") == 4).size();
        String live = Store.money(ss.getDoubleValue("price"));
        return new JSONObject(true).fluentPut("shop_service_id", ss.getIntValue("id"))
                .fluentPut("service_id", svc.getIntValue("id")).fluentPut("shop_id", shop.getIntValue("id"))
                .fluentPut("name", svc.getString("name")).fluentPut("service_name", svc.getString("name"))
                .fluentPut("service_type", svc.getIntValue("service_type"))
                .fluentPut("service_type_text", SERVICE_TYPE[svc.getIntValue("service_type")])
                .fluentPut("picture", svc.getString("picture")).fluentPut("service_picture", svc.getString("picture"))
                .fluentPut("content", svc.getString("content"))
                .fluentPut("price", live).fluentPut("realtime_price", live)
                .fluentPut("max_price", Store.money(ss.getDoubleValue("max_price")))
                .fluentPut("sell_times", String.valueOf(sold))
                .fluentPut("comment_score", score(comments)).fluentPut("comment_count", comments.size())
                .fluentPut("shop_text", shop.getString("name")).fluentPut("shop_add", shop.getString("address"))
                .fluentPut("shop_tel", shop.getString("tel"))
                .fluentPut("lat", shop.getString("lat")).fluentPut("lng", shop.getString("lng")).fluentPut("status", true);
    }

    private List<JSONObject> shopServices(Object shopId) {
        return s.rows("shop_services", x -> Store.same(x.get("shop"), shopId));
    }

    // Orders queued (status 2) at the shop for services of the type.
    private int queued(Object shopId, int type) {
        return s.rows("orders", o -> o.getIntValue("status") == 2 && Store.same(o.get("shop"), shopId)
                && serviceOf(s.byId("shop_services", o.get("shop_service"))).getIntValue("service_type") == type).size();
    }

    private Object nearest(Req r, Matcher m) {
        double lat = r.d("lat", 0), lng = r.d("lng", 0);
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject shop : s.rows("shops", x -> true)) {
            double d = Store.distance(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng"));
            if (d < bestDistance) {
                best = shop;
                bestDistance = d;
            }
        }
        if (best == null) return err("附近没有店铺");
        Object id = best.get("id");
        List<JSONObject> stations = new ArrayList<>();
        for (JSONObject st : s.rows("stations", x -> Store.same(x.get("shop"), id))) {
            stations.add(new JSONObject(true).fluentPut("id", st.get("id")).fluentPut("station_name", st.get("station_name"))
                    .fluentPut("team_id", st.get("team_id")).fluentPut("team_text", st.get("team_text"))
                    .fluentPut("status", st.get("status")).fluentPut("status_text", st.getIntValue("status") == 0 ? "空闲" : "服务中")
                    .fluentPut("clean_status", st.get("clean_status")).fluentPut("beauty_status", st.get("beauty_status")));
        }
        return ok(new JSONObject(true).fluentPut("shop_id", best.getIntValue("id")).fluentPut("shop_name", best.getString("name"))
                .fluentPut("address", best.getString("address")).fluentPut("lat", best.getString("lat"))
                .fluentPut("lng", best.getString("lng")).fluentPut("start_time", best.getString("start_time"))
                .fluentPut("close_time", best.getString("close_time")).fluentPut("distance", (int) bestDistance)
                .fluentPut("clean_waiting_count", queued(id, 0)).fluentPut("beauty_waiting_count", queued(id, 1))
                .fluentPut("stations", stations).fluentPut("services", map(shopServices(id), this::serviceView)));
    }

    // One entry per shop service (list), or per shop (map: its cheapest clean service, else its cheapest),
    // of the shops within 50 km.
    private Object nearList(Req r, boolean perShop) {
        double lat = r.d("lat", 0), lng = r.d("lng", 0);
        String type = r.s("service_type");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ss : s.rows("shop_services", x -> true)) {
            int serviceType = serviceOf(ss).getIntValue("service_type");
            if (type.equals("1") && serviceType != 0 || type.equals("2") && serviceType != 1) continue;
            JSONObject svc = serviceOf(ss), shop = s.byId("shops", ss.get("shop"));
            if (Store.distance(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng")) > 50000) continue;
            out.add(new JSONObject(true).fluentPut("id", shop.getString("id")).fluentPut("shop_id", shop.getString("id"))
                    .fluentPut("shop_service_id", ss.getIntValue("id")).fluentPut("name", shop.getString("name"))
                    .fluentPut("service_name", svc.getString("name")).fluentPut("service_type", serviceType)
                    .fluentPut("service_picture", svc.getString("picture")).fluentPut("description", shop.getString("address"))
                    .fluentPut("price", Store.money(ss.getDoubleValue("price")))
                    .fluentPut("realtime_price", Store.money(ss.getDoubleValue("price")))
                    .fluentPut("service_max_price", ss.getDoubleValue("max_price"))
                    .fluentPut("lat", shop.getDoubleValue("lat")).fluentPut("lng", shop.getDoubleValue("lng"))
                    .fluentPut("distance", (int) Store.distance(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng"))));
        }
        if (perShop) {
            Comparator<JSONObject> pick = Comparator.comparing((JSONObject x) -> x.getIntValue("service_type"))
                    .thenComparing(x -> x.getDoubleValue("price"));
            Map<String, JSONObject> best = new LinkedHashMap<>();
            for (JSONObject x : out) best.merge(x.getString("shop_id"), x, (a, b) -> pick.compare(a, b) <= 0 ? a : b);
            out = new ArrayList<>(best.values());
        }
        Comparator<JSONObject> order = null;
        if (r.s("rank_field").equals("price")) order = Comparator.comparing(x -> x.getDoubleValue("price"));
        if (r.s("rank_field").equals("distance")) order = Comparator.comparing(x -> x.getIntValue("distance"));
        if (order != null) out.sort(r.s("rank_mode").equalsIgnoreCase("DESC") ? order.reversed() : order);
        return ok(out);
    }

    private Object serviceDetail(Req r, Matcher m) {
        JSONObject ss = s.byId("shop_services", r.s("service_id"));
        if (ss == null) return err("该服务不存在");
        List<JSONObject> list = new ArrayList<>();
        list.add(serviceView(ss));
        return ok(list);
    }

    private Object shopDetail(Req r, Matcher m) {
        JSONObject shop = s.byId("shops", m.group(1));
        if (shop == null) return err("店铺不存在");
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject ss : shopServices(shop.get("id"))) {
            comments.addAll(s.rows("comments", c -> Store.same(c.get("shop_service"), ss.get("id"))));
        }
        List<JSONObject> list = new ArrayList<>();
        list.add(new JSONObject(true).fluentPut("shop_id", shop.getString("id")).fluentPut("name", shop.getString("name"))
                .fluentPut("address", shop.getString("address")).fluentPut("tel", shop.getString("tel"))
                .fluentPut("lat", shop.getString("lat")).fluentPut("lng", shop.getString("lng"))
                .fluentPut("start_time", shop.getString("start_time")).fluentPut("close_time", shop.getString("close_time"))
                .fluentPut("photo", shop.getString("photo")).fluentPut("images", shop.getJSONArray("images"))
                .fluentPut("comment_score", score(comments))
                .fluentPut("service", map(shopServices(shop.get("id")), this::serviceView)));
        return ok(list);
    }

    private Object realPrice(Req r, Matcher m) {
        JSONObject ss = s.byId("shop_services", m.group(1));
        if (ss == null) return err("该服务不存在");
        return ok(new JSONObject().fluentPut("price", ss.getDoubleValue("price")));
    }

    private Object servicePage(Req r, Matcher m) {
        JSONObject svc = s.byId("services", r.s("service_id"));
        if (svc == null) return page("服务详情", "<p>该服务不存在</p>");
        StringBuilder b = new StringBuilder("<h2>" + esc(svc.getString("name")) + "</h2>");
        b.append("<img src=\"/").append(svc.getString("picture")).append("\" width=\"100%\"/>");
        b.append("<p>类型：").append(SERVICE_TYPE[svc.getIntValue("service_type")]).append("</p>");
        b.append("<p>").append(esc(svc.getString("content"))).append("</p><h4>门店价格</h4><ul>");
        for (JSONObject ss : s.rows("shop_services", x -> Store.same(x.get("service"), svc.get("id")))) {
            b.append("<li>").append(esc(s.byId("shops", ss.get("shop")).getString("name"))).append("：￥")
                    .append(Store.money(ss.getDoubleValue("price"))).append("（门市价￥")
                    .append(Store.money(ss.getDoubleValue("max_price"))).append("）</li>");
        }
        return page(svc.getString("name"), b.append("</ul>").toString());
    }

    private Object comments(Req r, Matcher m) {
        String key;
        if (r.s("type").equals("order")) key = "order";
        else if (r.s("type").equals("service")) key = "shop_service";
        else return err("评论类型错误");
        List<JSONObject> rows = s.rows("comments", c -> Store.same(c.get(key), r.s("pk")));
        rows.sort(Comparator.comparing((JSONObject c) -> c.getString("create_time")).thenComparing(c -> c.getIntValue("id")).reversed());
        return ok(map(rows, c -> {
            JSONObject author = s.byId("users", c.get("user"));
            return new JSONObject(true).fluentPut("id", c.get("id"))
                    .fluentPut("name", author != null ? author.getString("name") : c.getString("name"))
                    .fluentPut("head_img", author != null ? author.getString("head_img") : s.db.getString("default_avatar"))
                    .fluentPut("grade", c.getDoubleValue("grade")).fluentPut("content", c.getString("content"))
                    .fluentPut("create_time", c.getString("create_time"));
        }));
    }

    // endregion

    // region coupons and codes

    // The coupon's last day: its fixed date, else its creation day plus limit_days.
    private static String couponEnd(JSONObject c) {
        if (!text(c, "limit_date").isEmpty()) return c.getString("limit_date");
        return Store.plusDays(c.getString("create_time"), c.getIntValue("limit_days"));
    }

    private static boolean forService(JSONObject coupon, Object serviceId) {
        for (Object id : coupon.getJSONArray("services")) if (Store.same(id, serviceId)) return true;
        return false;
    }

    // A member coupon: 0 unused, 1 used, 2 expired.
    private int couponStatus(JSONObject mc) {
        if (mc.getBooleanValue("used")) return 1;
        return Store.expired(couponEnd(s.byId("coupons", mc.get("coupon")))) ? 2 : 0;
    }

    private JSONObject claimOf(JSONObject coupon, Req r) {
        return s.first("member_coupons", x -> mine(x, r) && Store.same(x.get("coupon"), coupon.get("id")));
    }

    private JSONObject couponView(JSONObject c, Req r) {
        JSONObject claim = claimOf(c, r);
        return new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("name", c.getString("name"))
                .fluentPut("price", Store.money(c.getDoubleValue("price"))).fluentPut("rule", Store.money(c.getDoubleValue("rule")))
                .fluentPut("services_text", c.getString("services_text")).fluentPut("type", c.getIntValue("type"))
                .fluentPut("type_text", c.getString("type_text"))
                .fluentPut("limit_days", String.valueOf(c.getIntValue("limit_days"))).fluentPut("limit_date", text(c, "limit_date"))
                .fluentPut("create_time", c.getString("create_time").substring(0, 10)).fluentPut("expire_time", couponEnd(c))
                .fluentPut("quantity_total", c.getIntValue("quantity_total")).fluentPut("quantity_used", c.getIntValue("quantity_used"))
                .fluentPut("status", c.getBooleanValue("status")).fluentPut("is_get", claim != null)
                .fluentPut("is_expired", Store.expired(couponEnd(c)));
    }

    // service_id is a service id (OrderUnderActivity) or a shop service id (ShopDetailActivity); the seed keeps them apart.
    private Object availableCoupons(Req r, Matcher m) {
        JSONObject ss = s.byId("shop_services", r.s("service_id"));
        Object serviceId = ss != null ? ss.get("service") : r.s("service_id");
        return ok(map(s.rows("coupons", c -> c.getBooleanValue("status") && forService(c, serviceId)
                && !Store.expired(couponEnd(c)) && c.getIntValue("quantity_total") > c.getIntValue("quantity_used")
                && claimOf(c, r) == null), c -> couponView(c, r)));
    }

    private Object claimCoupon(Req r, Matcher m) {
        JSONObject c = s.byId("coupons", r.s("coupon"));
        if (c == null) return err("优惠券不存在");
        if (!c.getBooleanValue("status")) return err("该优惠券已停止发放");
        if (Store.expired(couponEnd(c))) return err("该优惠券已过期");
        if (c.getIntValue("quantity_total") <= c.getIntValue("quantity_used")) return err("该优惠券已领完");
        if (claimOf(c, r) != null) return err("您已领取过该优惠券");
        c.put("quantity_used", c.getIntValue("quantity_used") + 1);
        s.add("member_coupons", new JSONObject(true).fluentPut("user", r.user.get("id")).fluentPut("coupon", c.get("id"))
                .fluentPut("used", false).fluentPut("create_time", Store.now()), 1);
        return done();
    }

    private Object memberCoupons(Req r, Matcher m) {
        int status = (int) r.d("status", -1);
        List<JSONObject> rows = s.rows("member_coupons", x -> mine(x, r) && (status == -1 || couponStatus(x) == status));
        rows.sort(Comparator.comparing((JSONObject x) -> x.getIntValue("id")).reversed());
        return ok(map(rows, mc -> {
            JSONObject c = s.byId("coupons", mc.get("coupon"));
            List<String> services = new ArrayList<>();
            for (Object id : c.getJSONArray("services")) services.add(String.valueOf(id));
            return new JSONObject(true).fluentPut("id", mc.getString("id")).fluentPut("coupon", c.getString("id"))
                    .fluentPut("coupon_name", c.getString("name")).fluentPut("coupon_price", Store.money(c.getDoubleValue("price")))
                    .fluentPut("rule", Store.money(c.getDoubleValue("rule"))).fluentPut("services", services)
                    .fluentPut("services_text", c.getString("services_text")).fluentPut("status", couponStatus(mc))
                    .fluentPut("expire_date", couponEnd(c)).fluentPut("create_time", mc.getString("create_time"));
        }));
    }

    private Object codes(Req r, Matcher m) {
        return ok(map(s.rows("codes", c -> mine(c, r) && !c.getBooleanValue("used")), c -> new JSONObject(true)
                .fluentPut("code_id", c.getString("id")).fluentPut("code", c.getString("code")).fluentPut("name", c.getString("name"))
                .fluentPut("amount", Store.money(c.getDoubleValue("amount"))).fluentPut("expire_date", c.getString("expire_date"))
                .fluentPut("service_id", c.getIntValue("service"))
                .fluentPut("service_text", s.byId("services", c.get("service")).getString("name"))
                .fluentPut("is_expired", Store.expired(c.getString("expire_date")))));
    }

    // endregion

    // region orders and payment

    private JSONObject unpaidDifference(JSONObject order) {
        return s.first("differences", d -> Store.same(d.get("order"), order.get("id")) && !d.getBooleanValue("paid"));
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject ss = s.byId("shop_services", o.get("shop_service")), svc = serviceOf(ss);
        JSONObject shop = s.byId("shops", o.get("shop")), user = s.byId("users", o.get("user"));
        int status = o.getIntValue("status"), payStatus = o.getIntValue("pay_status");
        String couponText = text(o, "coupon_text"), codeText = text(o, "deductioncode_text");
        return new JSONObject(true).fluentPut("id", o.getString("id")).fluentPut("no", o.getString("no"))
                .fluentPut("status", status).fluentPut("status_text", STATUS[status])
                .fluentPut("pay_status", payStatus).fluentPut("pay_status_text", PAY_STATUS[payStatus])
                .fluentPut("pay_mode", o.getInteger("pay_mode"))
                .fluentPut("pay_mode_text", o.getInteger("pay_mode") == null ? "" : PAY_MODE[o.getIntValue("pay_mode")])
                .fluentPut("create_time", o.getString("create_time")).fluentPut("pay_time", o.getString("pay_time"))
                .fluentPut("finished_time", o.getString("finished_time"))
                .fluentPut("create_user", user.getIntValue("id")).fluentPut("create_user_text", user.getString("name"))
                .fluentPut("total_price", Store.money(o.getDoubleValue("total_price")))
                .fluentPut("coupon_price", Store.money(o.getDoubleValue("coupon_price")))
                .fluentPut("pay_price", Store.money(o.getDoubleValue("pay_price")))
                .fluentPut("coupon_text", couponText).fluentPut("deductioncode_text", codeText)
                .fluentPut("discount_text", !couponText.isEmpty() ? couponText : !codeText.isEmpty() ? codeText : "无")
                .fluentPut("serviceshop", ss.getIntValue("id")).fluentPut("serviceshop_text", svc.getString("name"))
                .fluentPut("serviceshop_picture", svc.getString("picture"))
                .fluentPut("shop", shop.getIntValue("id")).fluentPut("shop_text", shop.getString("name"))
                .fluentPut("shop_address", shop.getString("address"))
                .fluentPut("lat", shop.getString("lat")).fluentPut("lng", shop.getString("lng"))
                .fluentPut("team", text(o, "team")).fluentPut("toshop_duration", o.getIntValue("toshop_duration"))
                .fluentPut("is_comment", o.getBooleanValue("is_comment"))
                .fluentPut("car", o.get("car")).fluentPut("car_platenumer", o.getString("car_plate"))
                .fluentPut("alert", unpaidDifference(o) != null);
    }

    private Object addOrder(Req r, Matcher m) {
        JSONObject ss = s.byId("shop_services", r.s("service"));
        if (ss == null) return err("该服务不存在");
        if (!r.s("shop").isEmpty() && !Store.same(r.s("shop"), ss.get("shop"))) return err("该店铺没有此服务");
        JSONObject car = mineById("cars", r.s("car"), r);
        if (car == null) return err("请选择车辆");
        String couponId = r.s("coupon").equals("0") ? "" : r.s("coupon"), code = r.s("dedcode");
        if (!couponId.isEmpty() && !code.isEmpty()) return err("优惠券和体验券只能选一个");
        JSONObject svc = serviceOf(ss);
        double price = ss.getDoubleValue("price"), discount = 0;
        JSONObject memberCoupon = null, coupon = null, codeRow = null;
        if (!couponId.isEmpty()) {
            memberCoupon = mineById("member_coupons", couponId, r);
            if (memberCoupon == null) return err("优惠券不存在");
            if (couponStatus(memberCoupon) == 1) return err("该优惠券已使用");
            if (couponStatus(memberCoupon) == 2) return err("该优惠券已过期");
            coupon = s.byId("coupons", memberCoupon.get("coupon"));
            if (!forService(coupon, svc.get("id"))) return err("该优惠券不适用于此服务");
            if (price < coupon.getDoubleValue("rule")) return err("未满足优惠券的使用条件");
            discount = Math.min(coupon.getDoubleValue("price"), price);
        }
        if (!code.isEmpty()) {
            codeRow = s.first("codes", c -> mine(c, r) && code.equals(c.getString("code")));
            if (codeRow == null) return err("体验券不存在");
            if (codeRow.getBooleanValue("used")) return err("该体验券已使用");
            if (Store.expired(codeRow.getString("expire_date"))) return err("该体验券已过期");
            if (!Store.same(codeRow.get("service"), svc.get("id"))) return err("该体验券不适用于此服务");
            discount = Math.max(0, price - codeRow.getDoubleValue("amount"));
        }
        if (memberCoupon != null) memberCoupon.put("used", true);
        if (codeRow != null) codeRow.put("used", true);
        JSONObject o = s.add("orders", new JSONObject(true).fluentPut("user", r.user.get("id")).fluentPut("shop", ss.get("shop"))
                .fluentPut("shop_service", ss.get("id")).fluentPut("car", car.get("id")).fluentPut("car_plate", car.getString("plate_number"))
                .fluentPut("status", 0).fluentPut("pay_status", 0).fluentPut("create_time", Store.now())
                .fluentPut("total_price", price).fluentPut("coupon_price", Store.round(discount))
                .fluentPut("pay_price", Store.round(price - discount))
                .fluentPut("coupon", memberCoupon == null ? null : memberCoupon.get("id"))
                .fluentPut("coupon_text", coupon == null ? "" : coupon.getString("name"))
                .fluentPut("code", codeRow == null ? null : code)
                .fluentPut("deductioncode_text", codeRow == null ? "" : codeRow.getString("name") + "(" + code + ")")
                .fluentPut("toshop_duration", (int) r.d("time", 0)).fluentPut("team", r.s("team"))
                .fluentPut("is_comment", false).fluentPut("photos", new JSONArray()), 1);
        o.put("no", "XK" + Store.format(new java.util.Date(), "yyyyMMddHHmmss") + String.format("%04d", o.getIntValue("id")));
        return ok(orderView(o));
    }

    private Object orderDetail(Req r, Matcher m) {
        JSONObject o = mineById("orders", m.group(1), r);
        return o == null ? err("订单不存在") : ok(orderView(o));
    }

    private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.getString("create_time"))
            .thenComparing(o -> o.getIntValue("id")).reversed();

    private Object orderList(Req r, Matcher m) {
        String type = r.s("type");
        List<JSONObject> rows = s.rows("orders", o -> {
            int st = o.getIntValue("status");
            if (!mine(o, r)) return false;
            switch (type) {
                case "1": return st == 0;
                case "2": return st >= 1 && st <= 3;
                case "3": return st == 4 && !o.getBooleanValue("is_comment");
                case "4": return st == 5;
                default: return true;
            }
        });
        rows.sort(NEWEST);
        int page = (int) r.d("page", 0);
        if (page >= 1) rows = rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE));
        return ok(map(rows, this::orderView));
    }

    private Object cancelOrder(Req r, Matcher m) {
        JSONObject o = mineById("orders", m.group(1), r);
        if (o == null) return err("订单不存在");
        if (o.getIntValue("status") > 1) return err("该订单当前状态不能取消");
        if (o.getIntValue("pay_status") == 1) {
            r.user.put("balance", Store.round(r.user.getDoubleValue("balance") + o.getDoubleValue("pay_price")));
            balanceLog(r.user, o.getDoubleValue("pay_price"), "订单退款 " + o.getString("no"));
            o.put("pay_status", 2);
        }
        o.put("status", 5);
        return done();
    }

    private Object rateOrder(Req r, Matcher m) {
        JSONObject o = mineById("orders", m.group(1), r);
        if (o == null) return err("订单不存在");
        if (o.getIntValue("status") != 4) return err("订单完成后才能评价");
        if (o.getBooleanValue("is_comment")) return err("该订单已评价");
        double grade = r.d("grade", 0);
        if (grade < 0.5 || grade > 5) return err("请选择星级");
        if (r.s("content").isEmpty()) return err("请至少填写一句评价");
        s.add("comments", new JSONObject(true).fluentPut("order", o.get("id")).fluentPut("shop_service", o.get("shop_service"))
                .fluentPut("user", r.user.get("id")).fluentPut("grade", grade).fluentPut("content", r.s("content"))
                .fluentPut("create_time", Store.now()), 1);
        o.put("is_comment", true);
        return done();
    }

    private Object history(Req r, Matcher m) {
        List<JSONObject> rows = s.rows("orders", o -> mine(o, r) && o.getIntValue("status") == 4);
        rows.sort(Comparator.comparing((JSONObject o) -> text(o, "finished_time")).reversed());
        return ok(map(rows, o -> {
            JSONObject view = orderView(o);
            return new JSONObject(true).fluentPut("car_platenumer", view.get("car_platenumer"))
                    .fluentPut("finished_time", view.get("finished_time")).fluentPut("serviceshop", view.get("serviceshop"))
                    .fluentPut("serviceshop_text", view.get("serviceshop_text")).fluentPut("shop", view.get("shop"))
                    .fluentPut("shop_text", view.get("shop_text"));
        }));
    }

    private Object orderPictures(Req r, Matcher m) {
        JSONObject o = mineById("orders", m.group(1), r);
        if (o == null) return err("订单不存在");
        JSONArray photos = o.getJSONArray("photos");
        StringBuilder b = new StringBuilder("<h3>订单 " + esc(o.getString("no")) + " 的服务照片</h3>");
        if (photos == null || photos.isEmpty()) b.append("<p>暂无服务照片</p>");
        else for (Object photo : photos) b.append("<p><img src=\"/").append(photo).append("\" width=\"100%\"/></p>");
        return page("服务照片", b.toString());
    }

    private Object difference(Req r, Matcher m) {
        JSONObject o = mineById("orders", m.group(1), r);
        if (o == null) return err("订单不存在");
        JSONObject d = unpaidDifference(o);
        if (d == null) return err("该订单没有需要补的差价");
        JSONObject view = orderView(o);
        return ok(new JSONObject(true).fluentPut("bc_id", d.getString("id")).fluentPut("bc_no", d.getString("no"))
                .fluentPut("price", Store.money(d.getDoubleValue("price")))
                .fluentPut("realtime_price", Store.money(d.getDoubleValue("realtime_price")))
                .fluentPut("service_name", view.get("serviceshop_text")).fluentPut("shop_name", view.get("shop_text")));
    }

    private Object balancePay(Req r, Matcher m) {
        JSONObject o = mineById("orders", r.s("out_trade_no"), r);
        if (o == null) return err("订单不存在");
        if (o.getIntValue("status") != 0) return err("该订单不是待付款状态");
        if (!charge(r.user, o.getDoubleValue("pay_price"), "订单支付 " + o.getString("no"))) return err("余额不足，请先充值");
        o.fluentPut("status", 1).fluentPut("pay_status", 1).fluentPut("pay_mode", 0).put("pay_time", Store.now());
        return done();
    }

    private Object differenceBalancePay(Req r, Matcher m) {
        JSONObject o = mineById("orders", r.s("out_trade_no"), r);
        JSONObject d = o == null ? null : unpaidDifference(o);
        if (d == null) return err("该订单没有需要补的差价");
        double amount = Store.round(d.getDoubleValue("realtime_price") - d.getDoubleValue("price"));
        if (!charge(r.user, amount, "补差价 " + d.getString("no"))) return err("余额不足，请先充值");
        d.fluentPut("paid", true).put("pay_time", Store.now());
        o.put("total_price", Store.round(o.getDoubleValue("total_price") + amount));
        o.put("pay_price", Store.round(o.getDoubleValue("pay_price") + amount));
        return done();
    }

    // Alipay order text or WeChat prepay fields for an unpaid order, or (create) an unpaid recharge or price
    // difference. Nothing is marked paid here.
    private Object payOrder(Req r, boolean create, boolean wechat) {
        String trade = r.s("out_trade_no"), no = null, subject = null;
        double amount = 0;
        JSONObject recharge = create ? mineById("recharges", trade, r) : null;
        JSONObject o = mineById("orders", trade, r);
        if (recharge != null && !recharge.getBooleanValue("paid")) {
            no = "CZ" + recharge.getString("id");
            amount = recharge.getDoubleValue("amount");
            subject = "小蝌美车余额充值";
        } else if (!create && o != null && o.getIntValue("status") == 0) {
            no = o.getString("no");
            amount = o.getDoubleValue("pay_price");
            subject = "小蝌美车-" + serviceOf(s.byId("shop_services", o.get("shop_service"))).getString("name");
        } else if (create && o != null && unpaidDifference(o) != null) {
            JSONObject d = unpaidDifference(o);
            no = d.getString("no");
            amount = Store.round(d.getDoubleValue("realtime_price") - d.getDoubleValue("price"));
            subject = "小蝌美车补差价";
        }
        if (no == null) return err("没有待支付的订单");
        JSONObject keys = s.db.getJSONObject("pay");
        if (wechat) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The prepay id is made up locally from the current time and an MD5 of the trade
            // number and nonce, unlike WeChat Pay, where the prepay id is issued by WeChat's own
            // unified-order call.
            String prepay = "wx" + Store.format(new java.util.Date(), "yyyyMMddHHmmss") + hash("MD5", no + nonce).substring(0, 16);
            String signed = "appid=" + keys.getString("wx_app_id") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + keys.getString("wx_partner_id") + "&prepayid=" + prepay + "&timestamp=" + time;
            return ok(new JSONObject(true).fluentPut("appid", keys.getString("wx_app_id"))
                    .fluentPut("partnerid", keys.getString("wx_partner_id")).fluentPut("prepayid", prepay)
                    .fluentPut("wx_package", "Sign=WXPay").fluentPut("noncestr", nonce).fluentPut("timestamp", time)
                    .fluentPut("total_fee", Store.money(amount))
                    .fluentPut("sign", hash("MD5", signed + "&key=" + keys.getString("wx_key")).toUpperCase()));
        }
        String biz = new JSONObject(true).fluentPut("out_trade_no", no).fluentPut("total_amount", Store.money(amount))
                .fluentPut("subject", subject).fluentPut("product_code", "QUICK_MSECURITY_PAY").toJSONString();
        String order = "app_id=" + keys.getString("alipay_app_id") + "&biz_content=" + enc(biz)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(Store.now()) + "&version=1.0";
        // The sign is only Base64 of the hex SHA-256 digest of the order string, unlike Alipay's
        // RSA2, which signs that string with the merchant's RSA private key (SHA256withRSA), so
        // Alipay itself would not accept this order string.
        return ok(order + "&sign=" + enc(Base64.getEncoder().encodeToString(hash("SHA-256", order).getBytes(StandardCharsets.UTF_8))));
    }

    private Object addRecharge(Req r, Matcher m) {
        double amount = r.d("total_price", 0);
        if (s.first("recharge_options", x -> x.getDoubleValue("amount") == amount) == null) return err("请选择充值金额");
        JSONObject row = s.add("recharges", new JSONObject(true).fluentPut("user", r.user.get("id")).fluentPut("amount", amount)
                .fluentPut("paid", false).fluentPut("create_time", Store.now()), 90001);
        return ok(new JSONObject().fluentPut("id", row.getString("id")));
    }

    // endregion

    // region cars

    private JSONObject carView(JSONObject c) {
        JSONObject line = s.byId("car_configs", c.get("car_info"));
        List<String> names = new ArrayList<>();
        JSONObject first = line == null || !line.containsKey("product_line") ? line : s.byId("car_configs", line.get("parent"));
        for (JSONObject x = first; x != null; x = s.byId("car_configs", x.get("parent"))) {
            names.add(0, x.getString("content"));
        }
        JSONObject type = s.byId("car_types", c.get("car_type"));
        return new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("plate_number", c.getString("plate_number"))
                .fluentPut("car_type_id", c.getString("car_type")).fluentPut("car_type_name", text(type, "name"))
                .fluentPut("type_text", text(type, "type_text")).fluentPut("is_default", c.getBooleanValue("is_default"))
                .fluentPut("car_info_id", c.getString("car_info")).fluentPut("product_line", text(line, "product_line"))
                .fluentPut("model", String.join(" - ", names));
    }

    private Object defaultCar(Req r, Matcher m) {
        JSONObject c = s.first("cars", x -> mine(x, r) && x.getBooleanValue("is_default"));
        return c == null ? err("您还没有默认车辆，请先添加车辆") : ok(carView(c));
    }

    private void makeDefault(JSONObject car, Req r) {
        for (JSONObject x : s.rows("cars", x -> mine(x, r))) x.put("is_default", x == car);
    }

    private Object setDefaultCar(Req r, Matcher m) {
        JSONObject car = mineById("cars", r.s("car_id"), r);
        if (car == null) return err("车辆不存在");
        makeDefault(car, r);
        return done();
    }

    private Object deleteCar(Req r, Matcher m) {
        JSONObject car = mineById("cars", r.s("id"), r);
        if (car == null) return err("车辆不存在");
        s.t("cars").remove(car);
        return done();
    }

    // A product line, the last level of the model tree, or a model (the app sends one that lists no product line).
    private JSONObject productLine(String id) {
        JSONObject line = s.byId("car_configs", id);
        return line != null && line.containsKey("car_type") ? line : null;
    }

    private String plateError(String number, Object exceptId) {
        if (number.length() < 7) return "请输入正确的车牌号";
        if (s.first("cars", x -> number.equalsIgnoreCase(x.getString("plate_number")) && !Store.same(x.get("id"), exceptId)) != null) {
            return "该车牌号已存在";
        }
        return null;
    }

    private Object addCar(Req r, Matcher m) {
        String number = r.s("number");
        String error = plateError(number, null);
        if (error != null) return err(error);
        JSONObject line = productLine(r.s("car_info"));
        if (line == null) return err("请选择车辆类型");
        String type = s.byId("car_types", r.s("car_type")) != null ? r.s("car_type") : line.getString("car_type");
        boolean first = s.rows("cars", x -> mine(x, r)).isEmpty();
        JSONObject car = s.add("cars", new JSONObject(true).fluentPut("user", r.user.get("id")).fluentPut("plate_number", number)
                .fluentPut("car_type", Integer.valueOf(type)).fluentPut("car_info", line.get("id")).fluentPut("is_default", false), 1);
        if (first || r.p.getBooleanValue("is_default")) makeDefault(car, r);
        return done();
    }

    private Object saveCar(Req r, Matcher m) {
        JSONObject car = mineById("cars", r.s("id"), r);
        if (car == null) return err("车辆不存在");
        String number = r.s("number");
        String error = plateError(number, car.get("id"));
        if (error != null) return err(error);
        if (!r.s("car_info").isEmpty()) {
            JSONObject line = productLine(r.s("car_info"));
            if (line == null) return err("请选择车辆类型");
            String type = s.byId("car_types", r.s("car_type")) != null ? r.s("car_type") : line.getString("car_type");
            car.fluentPut("car_info", line.get("id")).put("car_type", Integer.valueOf(type));
        }
        car.put("plate_number", number);
        return done();
    }

    private Object provinces(Req r, Matcher m) {
        List<JSONObject> out = new ArrayList<>();
        for (Object name : s.t("provinces")) out.add(new JSONObject().fluentPut("name", name));
        return ok(out);
    }

    private Object carConfig(Req r, Matcher m) {
        return ok(map(s.rows("car_configs", x -> Store.same(x.get("parent"), r.s("parent"))), x -> {
            JSONObject view = new JSONObject(true);
            view.putAll(x);
            view.remove("parent");
            return view;
        }));
    }

    // endregion

    // region content

    private Object adverts(Req r, Matcher m) {
        return ok(map(s.rows("adverts", x -> true), a -> new JSONObject(true).fluentPut("name", a.getString("name"))
                .fluentPut("image", a.getString("image")).fluentPut("type", a.getIntValue("type"))
                .fluentPut("object", fill(a.getString("object"), r))));
    }

    // Type 0: the home share; type 1: the share of a finished, rated order (none otherwise).
    private Object share(Req r, Matcher m) {
        JSONObject sh = s.first("shares", x -> Store.same(x.get("type"), m.group(1)));
        if (sh == null) return err("分享类型错误");
        if (sh.getIntValue("type") == 1) {
            JSONObject o = mineById("orders", r.s("orderid"), r);
            if (o == null || o.getIntValue("status") != 4 || !o.getBooleanValue("is_comment")) return done();
        }
        return ok(new JSONObject(true).fluentPut("id", sh.getString("id")).fluentPut("name", sh.getString("name"))
                .fluentPut("image", fill(sh.getString("image"), r)).fluentPut("url", fill(sh.getString("url"), r))
                .fluentPut("content", sh.getString("content")));
    }

    private Object shareRecord(Req r, Matcher m) {
        JSONObject sh = s.byId("shares", m.group(1));
        if (sh == null) return err("分享不存在");
        s.add("share_records", new JSONObject(true).fluentPut("share", sh.get("id")).fluentPut("user", r.user.get("id"))
                .fluentPut("order", r.s("orderid").isEmpty() ? null : r.s("orderid")).fluentPut("create_time", Store.now()), 1);
        return done();
    }

    private Object news(Req r, Matcher m) {
        JSONObject n = s.byId("news", m.group(1));
        if (n == null) return err("该资讯不存在");
        return ok(new JSONObject(true).fluentPut("id", n.get("id")).fluentPut("title", n.getString("title"))
                .fluentPut("create_time", n.getString("create_time")).fluentPut("content", fill(n.getString("content"), r)));
    }

    private Object singlePage(Req r, Matcher m) {
        JSONObject p = s.first("pages", x -> r.s("title").equals(x.getString("title")));
        if (p == null) return err("页面不存在");
        return ok(new JSONObject(true).fluentPut("title", p.getString("title")).fluentPut("content", fill(p.getString("content"), r)));
    }

    private Object feedbackMine(Req r, Matcher m) {
        List<JSONObject> rows = s.rows("feedback", x -> mine(x, r));
        rows.sort(NEWEST);
        return ok(map(rows, x -> new JSONObject(true).fluentPut("create_time", x.getString("create_time"))
                .fluentPut("type", x.get("type")).fluentPut("content", x.getString("content"))
                .fluentPut("reply_content", x.getString("reply_content"))));
    }

    private Object feedbackSubmit(Req r, Matcher m) {
        if (r.s("content").isEmpty()) return err("反馈内容不能为空");
        s.add("feedback", new JSONObject(true).fluentPut("user", r.user.get("id")).fluentPut("type", r.s("type"))
                .fluentPut("content", r.s("content")).fluentPut("create_time", Store.now()), 1);
        return done();
    }

    // endregion
}
