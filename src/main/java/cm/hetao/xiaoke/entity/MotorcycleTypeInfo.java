/*
 * Data for one car brand or type entry: id, content, image, type and product line. It implements
 * IndexableEntity from the indexablerv library, which groups and sorts the list by the string that
 * getFieldIndexBy returns.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

public class MotorcycleTypeInfo implements Serializable, IndexableEntity {

    /**
     * A primitive int, so it is 0 when never set.
     */
    private int id;
    private String content;
    private String img;
    private String car_type;
    private String product_line;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getProduct_line() {
        return product_line;
    }

    public void setProduct_line(String product_line) {
        this.product_line = product_line;
    }

    // The list is indexed by the name shown.
    @Override
    public String getFieldIndexBy() {
        // Returns content, so changing content moves the entry to another index group.
        return content;
    }
}
