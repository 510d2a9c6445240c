/*
 * Data for the member's profile: username, head image and balance, all Strings with plain
 * accessors.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class MemberInfo implements Serializable {

    private String username;
    private String head_img;
    /**
     * Kept as a String with no parsing here.
     */
    private String balance;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
