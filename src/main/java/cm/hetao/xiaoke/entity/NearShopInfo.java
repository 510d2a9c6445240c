package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class NearShopInfo implements Serializable {

    private String id;
    private String shop_id;
    private int shop_service_id;
    private String name;
    private String price;
    private String service_name;
    private String service_picture;
    private String description;
    private String realtime_price;
    private Double service_max_price;
    private Double lat;
    private Double lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public int getShop_service_id() {
        return shop_service_id;
    }

    public void setShop_service_id(int shop_service_id) {
        this.shop_service_id = shop_service_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getService_picture() {
        return service_picture;
    }

    public void setService_picture(String service_picture) {
        this.service_picture = service_picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRealtime_price() {
        return realtime_price;
    }

    public void setRealtime_price(String realtime_price) {
        this.realtime_price = realtime_price;
    }

    public Double getService_max_price() {
        return service_max_price;
    }

    public void setService_max_price(Double service_max_price) {
        this.service_max_price = service_max_price;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
