/*
 * Describes one coupon as plain serializable state: price and name text, expiry and limit strings,
 * used and total quantities, a type code with its text, and status flags. The accessors only copy
 * values in and out. Nothing here computes the remaining quantity, checks expiry, or keeps type
 * and type_text in step.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class CouponListInfo implements Serializable {

    private String price;
    private String services_text;
    private String name;
    private String expire_time;
    private String rule;
    private String id;
    private String limit_days;
    /**
     * Wrapper Integers stay null until set, so code that unboxes quantity_total or quantity_used,
     * for example to compute total minus used, must check for null first.
     */
    private Integer quantity_total;
    private Integer quantity_used;
    /**
     * status and is_expired are Boolean, so they can be null as well as false; testing them with
     * if (getStatus()) throws NullPointerException when they are unset.
     */
    private Boolean status;
    private Integer type;
    private String type_text;
    private String limit_date;
    private String limit_text;
    private String create_time;
    private Boolean is_expired;
    /**
     * Unlike the other flags, this one is a primitive, so it defaults to false and its getter
     * never returns null.
     */
    private boolean is_get;

    public String getServices_text() {
        return services_text;
    }

    public void setServices_text(String services_text) {
        this.services_text = services_text;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLimit_days() {
        return limit_days;
    }

    public void setLimit_days(String limit_days) {
        this.limit_days = limit_days;
    }

    public Integer getQuantity_total() {
        return quantity_total;
    }

    public void setQuantity_total(Integer quantity_total) {
        this.quantity_total = quantity_total;
    }

    public Integer getQuantity_used() {
        return quantity_used;
    }

    public void setQuantity_used(Integer quantity_used) {
        this.quantity_used = quantity_used;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public boolean getIs_get() {
        return is_get;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException instead of clearing the flag.
     */
    public void setIs_get(Boolean is_get) {
        this.is_get = is_get;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLimit_date() {
        return limit_date;
    }

    public void setLimit_date(String limit_date) {
        this.limit_date = limit_date;
    }

    public String getLimit_text() {
        return limit_text;
    }

    public void setLimit_text(String limit_text) {
        this.limit_text = limit_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Boolean getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(Boolean is_expired) {
        this.is_expired = is_expired;
    }
}
