/*
 * Serializable data holder for one car. Every field holds a JSON value as a string behind a plain
 * getter and setter, with no checks or conversion.
 */
package com.bean;

import java.io.Serializable;

/**
 * A car as the back end lists it (getAllVehicke, getVehicleList, getVehicleId "returnData").
 * Field names are the JSON keys, so fastjson fills them. status: "1" free, "2" booked or in use
 * with doors locked, "3" in use with doors open.
 */
public class CarBean implements Serializable {
    private String vehicleid;
    private String car_name;
    private String car_type;
    private String car_energy;
    /**
     * car_maxdis, distance_price and time_price are stored as text, so any sum or comparison needs
     * a parse first, and a missing key leaves the field null.
     */
    private String car_maxdis;
    private String license_plate;
    private String distance_price;
    private String time_price;
    /**
     * car_img and vehicle_img are separate keys filled independently, and either one may be null
     * when its key is absent.
     */
    private String car_img;
    private String vehicle_img;
    /**
     * Compared as text against "1", "2" and "3"; any other value, or null, fits none of those
     * states.
     */
    private String status;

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

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getCar_energy() {
        return car_energy;
    }

    public void setCar_energy(String car_energy) {
        this.car_energy = car_energy;
    }

    public String getCar_maxdis() {
        return car_maxdis;
    }

    public void setCar_maxdis(String car_maxdis) {
        this.car_maxdis = car_maxdis;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }

    public String getDistance_price() {
        return distance_price;
    }

    public void setDistance_price(String distance_price) {
        this.distance_price = distance_price;
    }

    public String getTime_price() {
        return time_price;
    }

    public void setTime_price(String time_price) {
        this.time_price = time_price;
    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getVehicle_img() {
        return vehicle_img;
    }

    public void setVehicle_img(String vehicle_img) {
        this.vehicle_img = vehicle_img;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
