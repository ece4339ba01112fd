/*
 * Serializable record for one order row that holds every value as the server's text. Each field
 * has a plain getter and setter, and nothing is converted or checked, so a missing key stays null.
 */
package com.bean;

import java.io.Serializable;

/**
 * One row of the user's orders (getMyVehicleOrder, getMyOrderByCode "resultData"). Field names are
 * the JSON keys. paytype: "3" booked, "0" in use, "2" ended and unpaid, "1" paid, "4" cancelled.
 */
public class DingdanBean implements Serializable {
    private String orderid;
    private String vehicleid;
    private String car_name;
    private String car_img;
    private String quPark;
    private String huanPark;
    private String pstarttime;
    /**
     * Renaming this field or its accessors, spelling included, would stop the matching key from
     * filling it.
     */
    private String pendtimee;
    /**
     * Compared as text; the five states cover "0" to "4", and any other value or null matches none
     * of them.
     */
    private String paytype;
    /**
     * insurance is kept as raw text, and no meaning is fixed for it here.
     */
    private String insurance;
    /**
     * pstarttime and starttime are separate keys and are filled independently of each other.
     */
    private String starttime;
    /**
     * distanceprice, timeprice, trip and time are strings as sent, so convert them before any
     * arithmetic such as totalling a fare.
     */
    private String distanceprice;
    private String timeprice;
    private String trip;
    private String time;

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

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getQuPark() {
        return quPark;
    }

    public void setQuPark(String quPark) {
        this.quPark = quPark;
    }

    public String getHuanPark() {
        return huanPark;
    }

    public void setHuanPark(String huanPark) {
        this.huanPark = huanPark;
    }

    public String getPstarttime() {
        return pstarttime;
    }

    public void setPstarttime(String pstarttime) {
        this.pstarttime = pstarttime;
    }

    public String getPendtimee() {
        return pendtimee;
    }

    public void setPendtimee(String pendtimee) {
        this.pendtimee = pendtimee;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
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

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
