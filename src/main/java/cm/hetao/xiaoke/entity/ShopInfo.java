package cm.hetao.xiaoke.entity;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable {

    private String shop_id;
    private String name;
    private String address;
    private String tel;
    private String lat;
    private String lng;
    private String photo;
    private List<String> images;
    private Double comment_score;
    private List<ServiceInfo> service;

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Double getComment_score() {
        return comment_score;
    }

    public void setComment_score(Double comment_score) {
        this.comment_score = comment_score;
    }

    public List<ServiceInfo> getService() {
        return service;
    }

    public void setService(List<ServiceInfo> service) {
        this.service = service;
    }
}
