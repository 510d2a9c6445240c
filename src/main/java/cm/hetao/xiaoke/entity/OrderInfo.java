/*
 * Holds the full state of one service order as plain serializable fields: identifiers and numbers,
 * prices, coupon and discount text, payment mode and status, agent, talent and platform slice
 * figures, shop and service shop details, coordinates and timestamps. Each accessor simply reads
 * or writes its own field, so the class does no calculation, validation or conversion, and setting
 * one field never changes another. Keeping related fields consistent, such as a code and its
 * display text or the total and paid prices, is up to whoever fills the object.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or retyping any field changes it, and copies serialized earlier then fail to read back
 * with InvalidClassException.
 */
public class OrderInfo implements Serializable {

    /**
     * alert and is_comment are Boolean wrappers, so they can be null as well as true or false;
     * unboxing them in a condition throws NullPointerException when they are unset.
     */
    private Boolean alert;
    private String bill_tradeno;
    /**
     * Every money value here (coupon_price, pay_price and total_price) is a String, so a sum such
     * as total minus coupon needs parsing first, and null must be handled before that.
     */
    private String coupon_price;
    private String coupon_price_text;
    private String coupon_text;
    private String create_time;
    /**
     * create_user is a numeric id and create_user_text its readable form, and the two are set
     * independently; the same holds for status, pay_status, pay_mode and serviceshop with their
     * _text partners.
     */
    private Integer create_user;
    private String create_user_text;
    private String id;
    private String deductioncode_text;
    /**
     * The slice fields form groups for agent, talent and platform: integer amounts, old and new
     * integer values for agent and talent, and a configuration string for each. No relation among
     * them is computed here.
     */
    private Integer slice_agent;
    private String discount_text;
    private Integer pay_mode;
    private String team;
    private String pay_mode_text;
    private String pay_price;
    private String pay_status_text;
    /**
     * status and pay_status are separate integer codes, and nothing here keeps them consistent
     * with each other or with status_text and pay_status_text.
     */
    private Integer status;
    private Boolean is_comment;
    private String status_text;
    /**
     * qrcode_url is held as an opaque string; this bean neither builds nor checks it.
     */
    private String qrcode_url;
    private Integer slice_agent_new;
    private Integer slice_agent_old;
    private String slice_agent_cfg;
    private Integer slice_talent_old;
    private Integer slice_talent_new;
    private Integer slice_talent;
    private String slice_talent_cfg;
    /**
     * The accessor names copy this field name exactly, so renaming the field or its accessors
     * changes the bean property name that reflection-based code sees.
     */
    private Integer slice_platfrom;
    private String slice_platform_cfg;
    private String total_price;
    private String no;
    private Integer serviceshop;
    private String shop_address;
    private String serviceshop_text;
    private String serviceshop_picture;
    private Integer shop;
    private String shop_text;
    private String last_time;
    /**
     * Coordinates are stored as strings, so a map or distance calculation must first parse lat and
     * lng to numbers; either one can be null on its own.
     */
    private String lat;
    private String lng;
    private Integer pay_status;
    /**
     * pay_time, create_time and last_time are kept as the strings they were given, with no
     * parsing, so ordering them means converting to a date type first.
     */
    private String pay_time;
    /**
     * toshop_duration is an Integer that stays null until set; this class does not fix its unit.
     */
    private Integer toshop_duration;

    /**
     * team is a plain String while shop and serviceshop are Integer ids, so a team value is
     * compared as text, not as a number.
     */
    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public String getCoupon_text() {
        return coupon_text;
    }

    public void setCoupon_text(String coupon_text) {
        this.coupon_text = coupon_text;
    }

    public String getServiceshop_picture() {
        return serviceshop_picture;
    }

    public void setServiceshop_picture(String serviceshop_picture) {
        this.serviceshop_picture = serviceshop_picture;
    }

    public String getDiscount_text() {
        return discount_text;
    }

    public void setDiscount_text(String discount_text) {
        this.discount_text = discount_text;
    }

    public String getDeductioncode_text() {
        return deductioncode_text;
    }

    public void setDeductioncode_text(String deductioncode_text) {
        this.deductioncode_text = deductioncode_text;
    }

    public Integer getShop() {
        return shop;
    }

    public void setShop(Integer shop) {
        this.shop = shop;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSlice_platfrom() {
        return slice_platfrom;
    }

    public void setSlice_platfrom(Integer slice_platfrom) {
        this.slice_platfrom = slice_platfrom;
    }

    public String getShop_text() {
        return shop_text;
    }

    public void setShop_text(String shop_text) {
        this.shop_text = shop_text;
    }

    public Integer getSlice_talent_old() {
        return slice_talent_old;
    }

    public void setSlice_talent_old(Integer slice_talent_old) {
        this.slice_talent_old = slice_talent_old;
    }

    public Integer getSlice_talent_new() {
        return slice_talent_new;
    }

    public void setSlice_talent_new(Integer slice_talent_new) {
        this.slice_talent_new = slice_talent_new;
    }

    public String getSlice_agent_cfg() {
        return slice_agent_cfg;
    }

    public void setSlice_agent_cfg(String slice_agent_cfg) {
        this.slice_agent_cfg = slice_agent_cfg;
    }

    public Integer getServiceshop() {
        return serviceshop;
    }

    public void setServiceshop(Integer serviceshop) {
        this.serviceshop = serviceshop;
    }

    public Boolean getAlert() {
        return alert;
    }

    public void setAlert(Boolean alert) {
        this.alert = alert;
    }

    public String getPay_status_text() {
        return pay_status_text;
    }

    public void setPay_status_text(String pay_status_text) {
        this.pay_status_text = pay_status_text;
    }

    public Integer getCreate_user() {
        return create_user;
    }

    public void setCreate_user(Integer create_user) {
        this.create_user = create_user;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getBill_tradeno() {
        return bill_tradeno;
    }

    public void setBill_tradeno(String bill_tradeno) {
        this.bill_tradeno = bill_tradeno;
    }

    public String getCreate_user_text() {
        return create_user_text;
    }

    public void setCreate_user_text(String create_user_text) {
        this.create_user_text = create_user_text;
    }

    /**
     * Returns the string id as stored; callers get null if it was never set, since no default is
     * assigned at construction.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSlice_agent() {
        return slice_agent;
    }

    public void setSlice_agent(Integer slice_agent) {
        this.slice_agent = slice_agent;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public String getCoupon_price_text() {
        return coupon_price_text;
    }

    public void setCoupon_price_text(String coupon_price_text) {
        this.coupon_price_text = coupon_price_text;
    }

    public String getSlice_talent_cfg() {
        return slice_talent_cfg;
    }

    public void setSlice_talent_cfg(String slice_talent_cfg) {
        this.slice_talent_cfg = slice_talent_cfg;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Integer getSlice_agent_new() {
        return slice_agent_new;
    }

    public void setSlice_agent_new(Integer slice_agent_new) {
        this.slice_agent_new = slice_agent_new;
    }

    public Integer getSlice_talent() {
        return slice_talent;
    }

    public void setSlice_talent(Integer slice_talent) {
        this.slice_talent = slice_talent;
    }

    public Integer getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(Integer pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getServiceshop_text() {
        return serviceshop_text;
    }

    public void setServiceshop_text(String serviceshop_text) {
        this.serviceshop_text = serviceshop_text;
    }

    public Integer getSlice_agent_old() {
        return slice_agent_old;
    }

    public void setSlice_agent_old(Integer slice_agent_old) {
        this.slice_agent_old = slice_agent_old;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public Boolean getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(Boolean is_comment) {
        this.is_comment = is_comment;
    }

    public String getPay_mode_text() {
        return pay_mode_text;
    }

    public void setPay_mode_text(String pay_mode_text) {
        this.pay_mode_text = pay_mode_text;
    }

    public String getSlice_platform_cfg() {
        return slice_platform_cfg;
    }

    public void setSlice_platform_cfg(String slice_platform_cfg) {
        this.slice_platform_cfg = slice_platform_cfg;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public Integer getPay_status() {
        return pay_status;
    }

    public void setPay_status(Integer pay_status) {
        this.pay_status = pay_status;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Integer getToshop_duration() {
        return toshop_duration;
    }

    public void setToshop_duration(Integer toshop_duration) {
        this.toshop_duration = toshop_duration;
    }
}
