/*
 * Data holder for one car: id, plate, type names, default flag and model details. Each field is
 * private and has a plain getter and setter. It is Serializable, so a whole car can be passed in
 * an Intent extra.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class CarInfo implements Serializable {

    /**
     * All ids in this class are Strings, including car_info_id and car_type_id.
     */
    private String id;
    private String plate_number;
    private String car_type_name;
    private String type_text;
    /**
     * A Boolean, so it can be null. Boolean.TRUE.equals(getIs_default()) tests it without unboxing
     * null.
     */
    private Boolean is_default;
    private String car_info_id;
    private String car_type_id;
    private String product_line;
    private String model;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlate_number() {
        return plate_number;
    }

    public void setPlate_number(String plate_number) {
        this.plate_number = plate_number;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public void setCar_type_name(String car_type_name) {
        this.car_type_name = car_type_name;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public Boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(Boolean is_default) {
        this.is_default = is_default;
    }

    public String getCar_info_id() {
        return car_info_id;
    }

    public void setCar_info_id(String car_info_id) {
        this.car_info_id = car_info_id;
    }

    public String getCar_type_id() {
        return car_type_id;
    }

    public void setCar_type_id(String car_type_id) {
        this.car_type_id = car_type_id;
    }

    public String getProduct_line() {
        return product_line;
    }

    public void setProduct_line(String product_line) {
        this.product_line = product_line;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
