package cm.hetao.xiaoke.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearestInfo implements Serializable {

    private Integer shop_id;
    private String shop_name;
    private String address;
    private String lat;
    private String lng;
    private String start_time;
    private String close_time;
    private Integer clean_waiting_count;
    private Integer beauty_waiting_count;
    // Empty, not null, for a queue with no free station.
    private List<StationInfo> stations = new ArrayList<>();
    private List<ServiceInfo> services;

    public Integer getShop_id() {
        return shop_id;
    }

    public void setShop_id(Integer shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public Integer getClean_waiting_count() {
        return clean_waiting_count;
    }

    public void setClean_waiting_count(Integer clean_waiting_count) {
        this.clean_waiting_count = clean_waiting_count;
    }

    public Integer getBeauty_waiting_count() {
        return beauty_waiting_count;
    }

    public void setBeauty_waiting_count(Integer beauty_waiting_count) {
        this.beauty_waiting_count = beauty_waiting_count;
    }

    public List<StationInfo> getStations() {
        return stations;
    }

    public void setStations(List<StationInfo> stations) {
        this.stations = stations;
    }

    public List<ServiceInfo> getServices() {
        return services;
    }

    public void setServices(List<ServiceInfo> services) {
        this.services = services;
    }
}
