/*
 * Holds a user's profile as serializable state: id, name, token, type, several count strings, a
 * collection flag, and two nested objects for member and service data that are created along with
 * the instance. The accessors only read or write fields, so replacing a nested object through its
 * setter swaps the reference rather than copying values.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {


    /**
     * Because this version id is fixed, adding a field does not by itself stop older serialized
     * copies from loading; the new field then reads back with its default value, since field
     * initializers do not run during deserialization.
     */
    private static final long serialVersionUID = -2385146642281204884L;
    private String car_count;
    private String coupon_count;
    /**
     * id, type and user are primitive ints, so they default to 0 and can never be null.
     */
    private int id;
    private String name;
    private String token;
    private int type;
    private String deductioncode_count;
    /**
     * Starts as a new MemberInfo, so getMember returns non-null until setMember(null) is called;
     * serializing a UserInfo also writes this object, so its class must be serializable or writing
     * fails with NotSerializableException.
     */
    private MemberInfo member = new MemberInfo();
    private int user;
    /**
     * This package's ServiceInfo, which is Serializable and maps the server's service data. It
     * starts non-null.
     */
    private ServiceInfo service = new ServiceInfo();
    private Boolean is_collection;
    private String unfinished_count;
    private String finished_count;

    public String getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(String coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getDeductioncode_count() {
        return deductioncode_count;
    }

    public void setDeductioncode_count(String deductioncode_count) {
        this.deductioncode_count = deductioncode_count;
    }

    public String getCar_count() {
        return car_count;
    }

    public void setCar_count(String car_count) {
        this.car_count = car_count;
    }

    public String getUnfinished_count() {
        return unfinished_count;
    }

    public void setUnfinished_count(String unfinished_count) {
        this.unfinished_count = unfinished_count;
    }


    public String getFinished_count() {
        return finished_count;
    }

    public void setFinished_count(String finished_count) {
        this.finished_count = finished_count;
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setMember(MemberInfo member) {
        this.member = member;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ServiceInfo getService() {
        return service;
    }

    public void setService(ServiceInfo service) {
        this.service = service;
    }

    public Boolean getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(Boolean is_collection) {
        this.is_collection = is_collection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
