/*
 * Data for one car type entry: id, product line and type name, with plain accessors.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class MotorcycleType4Info implements Serializable {

    /**
     * A boxed Integer, so it is null until set, unlike the int id of MotorcycleTypeInfo, which
     * defaults to 0.
     */
    private Integer id;
    private String product_line;
    private String car_type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProduct_line() {
        return product_line;
    }

    public void setProduct_line(String product_line) {
        this.product_line = product_line;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }
}
