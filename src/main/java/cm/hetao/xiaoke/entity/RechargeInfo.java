package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class RechargeInfo implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
