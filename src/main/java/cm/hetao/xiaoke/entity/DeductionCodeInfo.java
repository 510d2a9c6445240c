/*
 * Data for one deduction code: id, code, name, amount, expiry date, service text and an expired
 * flag, with plain accessors.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class DeductionCodeInfo implements Serializable {

    private String code_id;
    private String code;
    private String name;
    /**
     * amount and expire_date are kept as Strings exactly as received; nothing here parses them.
     */
    private String amount;
    private String expire_date;
    private String service_text;
    /**
     * A primitive boolean, so it reads false when never set. Its getter is named isIs_expired.
     */
    private boolean is_expired;

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getService_text() {
        return service_text;
    }

    public void setService_text(String service_text) {
        this.service_text = service_text;
    }

    public boolean isIs_expired() {
        return is_expired;
    }

    public void setIs_expired(boolean is_expired) {
        this.is_expired = is_expired;
    }
}
