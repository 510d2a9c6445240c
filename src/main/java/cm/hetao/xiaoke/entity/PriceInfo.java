package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class PriceInfo implements Serializable {

    private Double price;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
