/*
 * Serializable holder for one coupon record. Its fields mirror the JSON keys and are set by plain
 * setters with no checks.
 */
package com.bean;

import java.io.Serializable;

/**
 * A coupon from getMyCoupon "returnData". status: "0" unused, "1" used, "2" expired.
 */
public class CouponBean implements Serializable {
    private String id;
    private String coupon_code;
    /**
     * Status stays a String, so checks compare "0", "1" or "2" as text, and null or any other
     * value matches no state.
     */
    private String status;
    private String type;
    private String typename;
    /**
     * The price is text and must be parsed before it is used in sums.
     */
    private String price;
    /**
     * starttime and endtime are kept as sent, with no parsing, so their format is whatever the
     * server returns.
     */
    private String starttime;
    private String endtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
