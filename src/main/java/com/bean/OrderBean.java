/*
 * Holds one order's values as strings plus an order flag. One static instance is created lazily
 * and shared, while the public constructor still allows separate instances.
 */
package com.bean;

import java.io.Serializable;

/**
 * An order as getmMyOrderStatus lists it. getOrderBean() is the process-wide current order that
 * HomeFragment and PayActivity share; new OrderBean() and fastjson make plain ones to hand on.
 * order is true when the user has an order running, booked or unpaid.
 */
public class OrderBean implements Serializable {
    private String id;
    private String uid;
    private String orderid;
    private String vehicleid;
    private String paytype;
    private String starttime;
    /**
     * Spelled endtimee in the field and its accessors; renaming it would stop the matching key
     * from filling it.
     */
    private String endtimee;
    /**
     * price, time, trip and the two rate fields are text, and callers parse them when needed.
     */
    private String price;
    private String time;
    private String trip;
    private String distanceprice;
    private String timeprice;
    /**
     * Defaults to false, so a fresh instance reports no order until setOrder marks one.
     */
    private boolean order;

    /**
     * Static, so the shared order lives as long as the process and every caller of getOrderBean
     * sees the same fields. Values set on one screen can be read on another without being passed.
     */
    private static OrderBean orderBean;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     * Nothing here clears it, so old values stay until they are overwritten.
     */
    public static OrderBean getOrderBean() {
        if (orderBean == null) {
            orderBean = new OrderBean();
        }
        return orderBean;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtimee() {
        return endtimee;
    }

    public void setEndtimee(String endtimee) {
        this.endtimee = endtimee;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getDistanceprice() {
        return distanceprice;
    }

    public void setDistanceprice(String distanceprice) {
        this.distanceprice = distanceprice;
    }

    public String getTimeprice() {
        return timeprice;
    }

    public void setTimeprice(String timeprice) {
        this.timeprice = timeprice;
    }
}
