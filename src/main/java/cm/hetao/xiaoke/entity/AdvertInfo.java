/*
 * Data holder for one advert: name, image, type and object, each with a plain getter and setter.
 * It is Serializable, so it can travel in an Intent extra.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class AdvertInfo implements Serializable {

    private String name;
    private String image;
    /**
     * A boxed Integer, so it is null until set.
     */
    private Integer type;
    private String object;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
