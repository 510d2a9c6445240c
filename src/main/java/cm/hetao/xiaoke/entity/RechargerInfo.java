/*
 * Records one top-up entry as plain serializable state: an amount string, a creation time, an id,
 * notes, an object string, and a gift type code with its text. The accessors store and return
 * these values unchanged.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class RechargerInfo implements Serializable {

    /**
     * amount is text, so totals over several entries need parsing first; gift_type stays null
     * until set and is not kept in step with gift_type_text.
     */
    private String amount;
    private String create_time;
    private String id;
    private String notes;
    private String object;
    private Integer gift_type;
    private String gift_type_text;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getGift_type_text() {
        return gift_type_text;
    }

    public void setGift_type_text(String gift_type_text) {
        this.gift_type_text = gift_type_text;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Integer getGift_type() {
        return gift_type;
    }

    public void setGift_type(Integer gift_type) {
        this.gift_type = gift_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
