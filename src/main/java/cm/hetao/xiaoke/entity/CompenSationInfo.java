/*
 * Carries one compensation line as six strings: ids, two prices, and service and shop names. Each
 * accessor just stores or returns its field, so no value is parsed or validated here.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class CompenSationInfo implements Serializable {

    private String bc_id;
    private String bc_no;
    /**
     * Both prices are kept as text, so any arithmetic or comparison between price and
     * realtime_price has to parse them first; null means the value was never set.
     */
    private String price;
    private String realtime_price;
    private String service_name;
    private String shop_name;

    public String getRealtime_price() {
        return realtime_price;
    }

    public void setRealtime_price(String realtime_price) {
        this.realtime_price = realtime_price;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getBc_id() {
        return bc_id;
    }

    public void setBc_id(String bc_id) {
        this.bc_id = bc_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getBc_no() {
        return bc_no;
    }

    public void setBc_no(String bc_no) {
        this.bc_no = bc_no;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }



}
