package com.app.djx.gxqc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.DingdanBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import http.Urls;
import server.StubServer;

/** Calls the stub back end's addresses as another client of it would; the orders are USER's (uid 1). */
final class Backend {
    /** Parking 1 (保定火车站停车场), where 267101 and 267102 stand: ending a ride here costs no distance. */
    static final String LAT = "38.8638", LON = "115.4906";

    static JSONObject call(String name, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(Urls.HOST + name).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return JSON.parseObject(read(c.getInputStream()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** A booking of the car by user 1; returns its orderid. */
    static String book(String car, String insurance) {
        return call("addOrder", "uid", "1", "vehicleId", car, "pstarttime", "2030-01-01 09:00",
                "pendtimee", "2030-01-01 11:00", "insurance", insurance).getString("resultdata");
    }

    static void start(String orderid) {
        call("startOppointmentOrder", "uid", "1", "orderid", orderid);
    }

    /** Ends the ride at the latitude on parking 1's meridian (LAT: at parking 1; 0.09 degrees further north: 10 km). */
    static void end(String orderid, String latitude) {
        call("endOrder", "uid", "1", "orderid", orderid, "latitude", latitude, "longitude", LON);
    }

    /** Booked, driven, ended at the latitude and paid from the balance (with the coupon code, when not empty). */
    static String paid(String car, String insurance, String coupon, String endLatitude) {
        String id = book(car, insurance);
        start(id);
        end(id, endLatitude);
        call("payForOrder", "uid", "1", "orderid", id, "couponCode", coupon);
        return id;
    }

    /** The order as the app's order lists hand it on. */
    static DingdanBean row(String orderid) {
        return JSON.toJavaObject(StubServer.order(orderid), DingdanBean.class);
    }
}
