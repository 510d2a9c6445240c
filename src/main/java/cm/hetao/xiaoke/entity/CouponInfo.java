/*
 * Data for one coupon: id, name, price, rule, service list and status, with plain accessors. Price
 * and rule are Strings, which CouponAdapter shows as received.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;
import java.util.List;

public class CouponInfo implements Serializable {

    private String id;
    private String coupon_name;
    private String coupon_price;
    private String rule;
    /**
     * Null until set.
     */
    private List<String> services;
    /**
     * A boxed Integer, so it is null until set, and unboxing it into an int would throw.
     */
    private Integer status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
