/*
 * Holds one finished job as plain serializable state: a plate string, a finish-time string, and an
 * id/text pair each for the shop and the service shop. The accessors only store and return these
 * values, with no checks or conversions.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field changes it, and copies serialized earlier no longer read back.
 */
public class CleanListInfo implements Serializable {
    private String car_platenumer;
    private String finished_time;
    private Integer serviceshop;
    private String serviceshop_text;
    private Integer shop;
    private String shop_text;

    public Integer getShop() {
        return shop;
    }

    public void setShop(Integer shop) {
        this.shop = shop;
    }

    public String getFinished_time() {
        return finished_time;
    }

    public void setFinished_time(String finished_time) {
        this.finished_time = finished_time;
    }

    public String getShop_text() {
        return shop_text;
    }

    public void setShop_text(String shop_text) {
        this.shop_text = shop_text;
    }

    public String getServiceshop_text() {
        return serviceshop_text;
    }

    public void setServiceshop_text(String serviceshop_text) {
        this.serviceshop_text = serviceshop_text;
    }

    public Integer getServiceshop() {
        return serviceshop;
    }

    public void setServiceshop(Integer serviceshop) {
        this.serviceshop = serviceshop;
    }

    public String getCar_platenumer() {
        return car_platenumer;
    }

    public void setCar_platenumer(String car_platenumer) {
        this.car_platenumer = car_platenumer;
    }
}
