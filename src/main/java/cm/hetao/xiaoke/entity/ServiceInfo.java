/*
 * Describes a service offered at a shop as plain serializable state: names and pictures, several
 * prices, sales and comment figures, shop contact and location, type codes and descriptive
 * content. UserInfo holds one as its service and creates it along with itself. Each accessor only
 * reads or writes its own field; no price range, discount or rating is computed here, so values
 * such as min_price and max_price stay exactly as supplied.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, and UserInfo serializes a ServiceInfo inside itself, so
 * changing the fields here changes the derived identifier and can stop previously stored UserInfo
 * objects from reading back.
 */
public class ServiceInfo implements Serializable {

    private String picture;
    /**
     * sell_times is a string while times is an Integer; the two are stored separately and neither
     * is derived from the other.
     */
    private String sell_times;
    /**
     * price, realtime_price, min_price, max_price and discount_ratio are all strings; nothing
     * checks that min_price is at most max_price, or that applying the ratio to price gives
     * realtime_price.
     */
    private String price;
    private String service_name;
    private String lat;
    private String lng;
    private String shop_tel;
    /**
     * status is a Boolean wrapper and may be null, so callers that test it directly must guard
     * against unboxing a null.
     */
    private Boolean status;
    private String discount_ratio;
    private String realtime_price;
    /**
     * Three separate ids are kept here: shop_id, shop_service_id and service_id, each an Integer
     * that is null until set.
     */
    private Integer shop_id;
    private  String shop_add;
    private String shop_text;
    private String  service_picture;
    /**
     * comment_count is an Integer and comment_score a Double; no average such as score over count
     * is computed here, and either may be null.
     */
    private Integer  comment_count;
    private Integer shop_service_id;
    private String min_price;
    private String max_price;
    private String name;
    private String content;
    /**
     * detail_url is an opaque string kept as given; this class does no URL parsing or checking.
     */
    private String detail_url;
    private String service_type_text;
    private Integer service_id;
    /**
     * service_type is an integer code paired with service_type_text; setting one does not update
     * the other.
     */
    private Integer service_type;
    private Integer times;
    private Double comment_score;
    private String create_time;

    public Double getComment_score() {
        return comment_score;
    }

    public void setComment_score(Double comment_score) {
        this.comment_score = comment_score;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public String getRealtime_price() {
        return realtime_price;
    }

    public void setRealtime_price(String realtime_price) {
        this.realtime_price = realtime_price;
    }

    public String getSell_times() {
        return sell_times;
    }

    public void setSell_times(String sell_times) {
        this.sell_times = sell_times;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getDiscount_ratio() {
        return discount_ratio;
    }

    public void setDiscount_ratio(String discount_ratio) {
        this.discount_ratio = discount_ratio;
    }

    public Integer getShop_id() {
        return shop_id;
    }

    public void setShop_id(Integer shop_id) {
        this.shop_id = shop_id;
    }

    public Integer getShop_service_id() {
        return shop_service_id;
    }

    public void setShop_service_id(Integer shop_service_id) {
        this.shop_service_id = shop_service_id;
    }

    public Integer getService_id() {
        return service_id;
    }

    public void setService_id(Integer service_id) {
        this.service_id = service_id;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getShop_tel() {
        return shop_tel;
    }

    public void setShop_tel(String shop_tel) {
        this.shop_tel = shop_tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShop_text() {
        return shop_text;
    }

    public void setShop_text(String shop_text) {
        this.shop_text = shop_text;
    }

    public String getShop_add() {
        return shop_add;
    }

    public void setShop_add(String shop_add) {
        this.shop_add = shop_add;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getService_type() {
        return service_type;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getService_type_text() {
        return service_type_text;
    }

    public void setService_type_text(String service_type_text) {
        this.service_type_text = service_type_text;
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

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getService_picture() {
        return service_picture;
    }

    public void setService_picture(String service_picture) {
        this.service_picture = service_picture;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public String getMin_price() {
        return min_price;
    }

    public void setMin_price(String min_price) {
        this.min_price = min_price;
    }
}
