/*
 * Stand-in for the car-sharing company's back end: the server that keeps users, wallets, coupons
 * and orders and commands the cars (doors, horn). It answers every address in http.Urls from the
 * seed data in seed.json and an in-memory state that the calls change. Nothing here is canned:
 * each answer is computed from the request and that state.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import http.Urls;

public class StubServer {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String COUPON_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final int PAGE = 10;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAgCAYAAABU1PscAAAAOElEQVR42u3PQREAAAQAMLmEFFMNMni622MBFlk9n4WAgICAgICAgICAgICAgICAgICAgICAwNUCXDQO8dx5Q9IAAAAASUVORK5CYII=");

    private static HttpServer server;
    private static String basePath;
    private static final Random random = new Random();

    // State (reloaded from the seed by reset()).
    private static String yajin;
    private static JSONObject version;
    private static JSONArray cities, parkings, cars, users, coupons, codes, messages, activities;
    private static JSONArray orders;
    private static Map<String, String> smsCodes;
    private static List<JSONObject> honks, faults;
    private static int counter;

    /** Starts the server on the host and port of Urls.HOST, once; loads the seed. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        reset();
        try {
            URI uri = URI.create(Urls.HOST);
            basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (!basePath.endsWith("/")) {
                basePath += "/";
            }
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
            server.createContext(basePath, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("cannot start the stub server on " + Urls.HOST, e);
        }
    }

    /** Throws away every change and reloads the seed. */
    public static synchronized void reset() {
        String text;
        try {
            text = new String(readAll(StubServer.class.getResourceAsStream("seed.json")), "UTF-8");
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed.json not found next to server.StubServer", e);
        }
        JSONObject seed = JSON.parseObject(text.replace("{HOST}", Urls.HOST), Feature.OrderedField);
        yajin = seed.getString("yajin");
        version = seed.getJSONObject("version");
        cities = seed.getJSONArray("cities");
        parkings = seed.getJSONArray("parkings");
        cars = seed.getJSONArray("cars");
        users = seed.getJSONArray("users");
        coupons = seed.getJSONArray("coupons");
        codes = seed.getJSONArray("codes");
        messages = seed.getJSONArray("messages");
        activities = seed.getJSONArray("activities");
        orders = new JSONArray();
        smsCodes = new HashMap<>();
        honks = new ArrayList<>();
        faults = new ArrayList<>();
        counter = 0;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub back end listening on " + Urls.HOST);
    }

    // Getters for tests. They hand out the live objects (null when unknown).

    public static synchronized JSONObject order(String orderid) {
        return find(orders, "orderid", orderid);
    }

    public static synchronized List<JSONObject> orders() {
        return list(orders);
    }

    public static synchronized JSONObject user(String id) {
        return find(users, "id", id);
    }

    public static synchronized JSONObject userByTel(String tel) {
        return find(users, "mobile", tel);
    }

    public static synchronized JSONObject car(String vehicleid) {
        return find(cars, "vehicleid", vehicleid);
    }

    public static synchronized List<JSONObject> coupons(String uid) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : list(coupons)) {
            if (c.getString("uid").equals(uid)) {
                result.add(c);
            }
        }
        return result;
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    /** Horn requests (findVehicke): {uid, vehicleid, time}. */
    public static synchronized List<JSONObject> honks() {
        return new ArrayList<>(honks);
    }

    /** Fault reports (addFault): {uid, vehicleId, content, time}. */
    public static synchronized List<JSONObject> faults() {
        return new ArrayList<>(faults);
    }

    // HTTP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(basePath.length());
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            if (name.startsWith("img/")) {
                send(ex, 200, "image/png", PNG);
            } else if (name.startsWith("page/")) {
                String[] page;
                synchronized (StubServer.class) {
                    page = page(name.substring(5), p);
                }
                int code = page == null ? 404 : 200;
                if (page == null) {
                    page = new String[]{"没有这个页面", name};
                }
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page[0])
                        + "</title></head><body><h1>" + esc(page[0]) + "</h1><p>" + page[1] + "</p></body></html>";
                send(ex, code, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            } else {
                String json;
                synchronized (StubServer.class) {
                    Object answer = api(name, p);
                    json = answer == null ? null : JSON.toJSONString(answer);
                }
                if (json == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such address: " + name).getBytes("UTF-8"));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The answer of one API address, or null when there is no such address. */
    private static Object api(String name, Map<String, String> p) {
        String uid = p.get("uid");
        switch (name) {
            // user
            case "smsSendApi": {
                String code = String.valueOf(1000 + random.nextInt(999000)); // 4 to 6 digits
                smsCodes.put(p.get("num"), code);
                // The text message: the code goes to the phone (here the console), not into the reply.
                System.out.println("SMS to " + p.get("num") + ": " + code);
                return obj("resultCode", "1");
            }
            case "login": {
                String tel = p.get("tel");
                if (tel == null || tel.isEmpty() || p.get("code") == null || !p.get("code").equals(smsCodes.get(tel))) {
                    return obj("resultCode", "1");
                }
                JSONObject u = find(users, "mobile", tel);
                if (u == null) {
                    u = obj("id", nextId(users, "id"), "mobile", tel, "username", "null", "sex", "1",
                            "birthday", "null", "headimg", "null", "cert", "0", "weizhang", "0",
                            "deposit", "0", "balance", "0.00");
                    users.add(u);
                }
                return obj("id", u.getString("id"), "mobile", tel, "birthday", u.getString("birthday"),
                        "cert", u.getString("cert"), "headimg", u.getString("headimg"), "sex", u.getString("sex"),
                        "username", u.getString("username"), "weizhang", u.getString("weizhang"), "yajin", yajin);
            }
            case "getUserInfo": {
                JSONObject u = find(users, "id", p.get("id"));
                JSONObject user = new JSONObject(true);
                if (u != null) {
                    for (String key : new String[]{"id", "mobile", "username", "sex", "birthday", "headimg", "cert", "userStatus"}) {
                        if (u.containsKey(key)) {
                            user.put(key, u.getString(key));
                        }
                    }
                }
                return obj("user", user);
            }
            case "updateUserInfo": {
                JSONObject u = find(users, "id", p.get("id"));
                if (u == null) {
                    return obj("resultData", "1");
                }
                for (String key : new String[]{"username", "sex", "birthday"}) {
                    if (p.get(key) != null) {
                        u.put(key, p.get(key));
                    }
                }
                return obj("resultData", "0");
            }
            case "realNameAuth": {
                JSONObject u = find(users, "id", p.get("id"));
                if (u == null || empty(p.get("name")) || empty(p.get("idcard"))) {
                    return obj("resultData", "1");
                }
                // The stand-in approves at once.
                u.put("name", p.get("name"));
                u.put("idcard", p.get("idcard"));
                u.put("userStatus", "1");
                u.put("cert", "1");
                return obj("resultData", "0");
            }
            case "getMyOrderCount": {
                long meters = 0, hours = 0;
                BigDecimal price = BigDecimal.ZERO;
                for (JSONObject o : ordersOf(uid)) {
                    if (o.getString("paytype").equals("1")) {
                        meters += Long.parseLong(o.getString("trip"));
                        hours += Long.parseLong(o.getString("time"));
                        price = price.add(new BigDecimal(o.getString("price")));
                    }
                }
                return obj("resultData", obj("trip", km(meters).setScale(1, RoundingMode.HALF_UP).toPlainString(),
                        "price", money(price), "time", String.valueOf(hours)));
            }
            case "activityList":
                return obj("resultCode", activities.isEmpty() ? "0" : "1", "resultList", activities);
            case "getJpushList":
                return obj("JPushList", messages);
            case "getAndroidVersion":
                return obj("resultCode", "1", "resultVersion", version);

            // cities, parking points, cars
            case "queryCity":
                return obj("resultData", cities);
            case "queryElectricFence": {
                JSONArray result = new JSONArray();
                for (JSONObject park : list(parkings)) {
                    if (park.getString("cityId").equals(p.get("cityId"))) {
                        result.add(obj("id", park.getString("id"), "name", park.getString("name")));
                    }
                }
                return obj("resultData", result);
            }
            case "getElectricFence": {
                JSONObject park = find(parkings, "id", p.get("id"));
                return obj("resultData", park == null ? new JSONObject()
                        : obj("id", park.getString("id"), "name", park.getString("name")));
            }
            case "getAllVehicke": {
                JSONArray result = new JSONArray();
                for (JSONObject car : list(cars)) {
                    if (car.getString("city").equals(p.get("cityId"))) {
                        result.add(car);
                    }
                }
                return obj("returnData", page(result, p.get("pageNo"), 0)); // the home list counts pages from 0
            }
            case "getVehicleList": {
                Date from = parseTime(p.get("stime")), to = parseTime(p.get("etime"));
                JSONArray result = new JSONArray();
                for (JSONObject car : list(cars)) {
                    if (!car.getString("parking").equals(p.get("parking"))) {
                        continue;
                    }
                    String status = car.getString("status");
                    if (!status.equals("2") && !status.equals("3")) {
                        status = "1";
                        for (JSONObject o : list(orders)) {
                            String pay = o.getString("paytype");
                            if (o.getString("vehicleid").equals(car.getString("vehicleid"))
                                    && (pay.equals("3") || pay.equals("0"))
                                    && overlaps(from, to, parseTime(o.getString("pstarttime")), parseTime(o.getString("pendtimee")))) {
                                status = "2";
                            }
                        }
                    }
                    JSONObject row = (JSONObject) car.clone();
                    row.put("status", status);
                    result.add(row);
                }
                return obj("returnData", result);
            }
            case "getVehicleId": {
                JSONObject car = find(cars, "vehicleid", p.get("vehicleid"));
                JSONArray result = new JSONArray();
                if (car != null) {
                    result.add(car);
                }
                return obj("returnData", result);
            }
            case "findVehicke": {
                if (find(cars, "vehicleid", p.get("vehicleid")) == null) {
                    return obj("resultData", "1");
                }
                honks.add(obj("uid", uid, "vehicleid", p.get("vehicleid"), "time", now()));
                return obj("resultData", "0");
            }

            // orders
            case "addOrder": {
                JSONObject car = find(cars, "vehicleid", p.get("vehicleId"));
                JSONObject park = find(parkings, "id", p.get("parking"));
                if (find(users, "id", uid) == null || activeOrder(uid) != null) {
                    return obj("resultdata", "1");
                }
                if (car == null || !car.getString("status").equals("1")) {
                    return obj("resultdata", "11");
                }
                if (park == null) {
                    park = find(parkings, "id", car.getString("parking"));
                }
                String orderid = "GX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++counter);
                JSONObject o = obj("orderid", orderid, "id", nextId(orders, "id"), "uid", uid,
                        "vehicleid", car.getString("vehicleid"), "car_name", car.getString("car_name"),
                        "car_img", car.getString("car_img"), "parking", park.getString("id"),
                        "quPark", park.getString("name"), "huanPark", park.getString("name"), "paytype", "3",
                        "pstarttime", String.valueOf(p.get("pstarttime")), "pendtimee", String.valueOf(p.get("pendtimee")),
                        "starttime", "null", "endtimee", "null", "insurance", "1".equals(p.get("insurance")) ? "1" : "0",
                        "distanceprice", car.getString("distance_price"), "timeprice", car.getString("time_price"),
                        "price", "0.00", "time", "0", "trip", "0", "coupon", "null");
                orders.add(o);
                car.put("status", "2");
                return obj("resultdata", orderid);
            }
            case "getMyVehicleOrder": {
                String type = p.get("type");
                JSONArray result = new JSONArray();
                List<JSONObject> mine = ordersOf(uid);
                for (int i = mine.size() - 1; i >= 0; i--) { // newest first
                    String pay = mine.get(i).getString("paytype");
                    boolean match = "0".equals(type) ? pay.equals("3") || pay.equals("0") || pay.equals("2")
                            : "2".equals(type) ? pay.equals("4") : "1".equals(type) && pay.equals("1");
                    if (match) {
                        result.add(mine.get(i));
                    }
                }
                return obj("resultData", page(result, p.get("pageNo"), 1)); // the orders tab counts pages from 1
            }
            case "getmMyOrderStatus": {
                JSONArray result = new JSONArray();
                for (String pay : new String[]{"0", "2", "3"}) { // running first
                    for (JSONObject o : ordersOf(uid)) {
                        if (o.getString("paytype").equals(pay)) {
                            result.add(o);
                        }
                    }
                }
                return obj("resultData", result);
            }
            case "getMyOrderByCode": {
                JSONArray result = new JSONArray();
                for (JSONObject o : ordersOf(uid)) {
                    if (o.getString("paytype").equals("3") && o.getString("vehicleid").equals(p.get("code"))) {
                        result.add(o);
                    }
                }
                return obj("resultData", result);
            }
            case "getOrder": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (o == null) {
                    return obj("resultData", new JSONObject());
                }
                JSONObject car = find(cars, "vehicleid", o.getString("vehicleid"));
                BigDecimal hours = new BigDecimal(o.getString("time"));
                return obj("resultData", obj("orderid", o.getString("orderid"), "car_name", o.getString("car_name"),
                        "car_pai", car.getString("license_plate"), "quPark", o.getString("quPark"),
                        "huanPark", o.getString("huanPark"), "starttime", o.getString("starttime"),
                        "endtimee", o.getString("endtimee"),
                        "timepmenoy", money(hours.multiply(new BigDecimal(o.getString("timeprice")))),
                        "distancemenoy", money(km(Long.parseLong(o.getString("trip"))).multiply(new BigDecimal(o.getString("distanceprice")))),
                        "insurance", o.getString("insurance"), "coupon", o.getString("coupon"),
                        "car_img", car.getString("car_img"), "car_ico", car.getString("vehicle_img")));
            }
            case "startOppointmentOrder": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (o == null || !o.getString("paytype").equals("3") || (uid != null && !uid.equals(o.getString("uid")))) {
                    return obj("resultData", "1");
                }
                o.put("paytype", "0");
                o.put("starttime", now());
                return obj("resultData", "0"); // the car stays "2": in use, doors locked
            }
            case "cancelOrder": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (o == null || !o.getString("paytype").equals("3")) {
                    return obj("resultData", "1");
                }
                o.put("paytype", "4");
                find(cars, "vehicleid", o.getString("vehicleid")).put("status", "1");
                return obj("resultData", "0");
            }
            case "endOrder": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (o == null || !o.getString("paytype").equals("0")) {
                    return obj("resultData", "1");
                }
                Date start = parseTime(o.getString("starttime"));
                Date end = new Date();
                long hours = start == null ? 1 : Math.max(1, (long) Math.ceil((end.getTime() - start.getTime()) / 3600000.0));
                JSONObject park = find(parkings, "id", o.getString("parking"));
                long meters = 0;
                try {
                    meters = Math.round(haversine(Double.parseDouble(park.getString("latitude")), Double.parseDouble(park.getString("longitude")),
                            Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))));
                } catch (NumberFormatException | NullPointerException e) {
                    // no usable position: no distance
                }
                BigDecimal price = new BigDecimal(hours).multiply(new BigDecimal(o.getString("timeprice")))
                        .add(km(meters).multiply(new BigDecimal(o.getString("distanceprice"))));
                if (o.getString("insurance").equals("1")) {
                    price = price.add(new BigDecimal(15));
                }
                o.put("paytype", "2");
                o.put("endtimee", new SimpleDateFormat(TIME).format(end));
                o.put("time", String.valueOf(hours));
                o.put("trip", String.valueOf(meters));
                o.put("price", money(price));
                find(cars, "vehicleid", o.getString("vehicleid")).put("status", "1");
                return obj("resultData", "0");
            }
            case "getMyMinuteOrder": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                Date start = o == null ? null : parseTime(o.getString("starttime"));
                boolean early = start != null && System.currentTimeMillis() - start.getTime() <= 10 * 60 * 1000L;
                return obj("resultData", early ? "0" : "1");
            }
            case "addFault": {
                if (empty(p.get("content"))) {
                    return obj("resultData", "1");
                }
                faults.add(obj("uid", uid, "vehicleId", p.get("vehicleId"), "content", p.get("content"), "time", now()));
                return obj("resultData", "0");
            }

            // the car
            case "carState": {
                JSONObject car = orderCar(p);
                return obj("resultdata", car == null ? "1" : car.getString("status"));
            }
            case "runlock": {
                JSONObject car = orderCar(p);
                if (car == null) {
                    return obj("resultdata", "1");
                }
                car.put("status", "3");
                return obj("resultdata", "0");
            }
            case "lcloselock": {
                JSONObject car = orderCar(p);
                if (car == null) {
                    return obj("resultdata", "1");
                }
                // what the car reports that keeps it from locking (40 power on, 41 door open,
                // 42 handbrake off, 43 lights on, 45 engine running); none in the seed
                if (car.containsKey("lockBlock")) {
                    return obj("resultdata", car.getString("lockBlock"));
                }
                if (car.getString("status").equals("2")) {
                    return obj("resultdata", "44");
                }
                car.put("status", "2");
                return obj("resultdata", "0");
            }
            case "unlock":
            case "chaxun": {
                JSONObject car = find(cars, "vehicleid", p.get("vehicleId"));
                return obj("resultdata", car == null ? "1" : car.getString("status"));
            }

            // wallet
            case "getMyDeposit": {
                JSONObject u = find(users, "id", uid);
                return obj("resultData", obj("deposit", u == null ? "0" : u.getString("deposit")));
            }
            case "userWithdrawals": {
                JSONObject u = find(users, "id", uid);
                if (u == null || new BigDecimal(u.getString("deposit")).signum() <= 0) {
                    return obj("returnData", "2");
                }
                if (activeOrder(uid) != null) {
                    return obj("returnData", "1");
                }
                u.put("deposit", "0");
                return obj("returnData", "0");
            }
            case "getMyBalance": {
                JSONObject u = find(users, "id", uid);
                return obj("resultData", obj("countMoney", u == null ? "0.00" : u.getString("balance")));
            }
            case "getMycountCoupon": {
                int n = 0;
                for (JSONObject c : coupons(uid)) {
                    if (c.getString("status").equals("0")) {
                        n++;
                    }
                }
                return obj("returnData", String.valueOf(n));
            }
            case "getMyCoupon": {
                JSONArray result = new JSONArray();
                for (JSONObject c : coupons(uid)) {
                    JSONObject row = (JSONObject) c.clone();
                    row.remove("uid");
                    result.add(row);
                }
                return obj("returnData", result);
            }
            case "exchangeCoupon": {
                JSONObject code = find(codes, "code", p.get("code"));
                if (code == null || find(users, "id", uid) == null) {
                    return obj("returnData", "1");
                }
                if (code.containsKey("redeemedBy")) {
                    return obj("returnData", "2");
                }
                code.put("redeemedBy", uid);
                Date from = new Date();
                Date until = new Date(from.getTime() + Long.parseLong(code.getString("days")) * 24 * 3600 * 1000L);
                SimpleDateFormat f = new SimpleDateFormat(COUPON_TIME);
                coupons.add(obj("id", nextId(coupons, "id"), "uid", uid, "coupon_code", code.getString("code"),
                        "status", "0", "type", code.getString("type"), "typename", code.getString("typename"),
                        "price", code.getString("price"), "starttime", f.format(from), "endtime", f.format(until)));
                return obj("returnData", "0");
            }
            case "payForOrder": {
                JSONObject u = find(users, "id", uid);
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (u == null || o == null || !o.getString("paytype").equals("2") || !uid.equals(o.getString("uid"))) {
                    return obj("returnData", "1");
                }
                // The app sends the price it shows (0 for a fixed order, see orderFix).
                BigDecimal price = new BigDecimal(empty(p.get("price")) ? o.getString("price") : p.get("price"));
                JSONObject coupon = null;
                if (!empty(p.get("couponCode"))) {
                    for (JSONObject c : coupons(uid)) {
                        if (c.getString("coupon_code").equals(p.get("couponCode")) && c.getString("status").equals("0")) {
                            coupon = c;
                        }
                    }
                    if (coupon == null) {
                        return obj("returnData", "1");
                    }
                    price = price.subtract(new BigDecimal(coupon.getString("price"))).max(BigDecimal.ZERO);
                }
                BigDecimal balance = new BigDecimal(u.getString("balance"));
                if (balance.compareTo(price) < 0) {
                    return obj("returnData", "1");
                }
                u.put("balance", money(balance.subtract(price)));
                o.put("paytype", "1");
                if (coupon != null) {
                    coupon.put("status", "1");
                    o.put("coupon", coupon.getString("price"));
                }
                return obj("returnData", "0");
            }
            case "wxPay": {
                // A prepay order as WeChat's unified order would give it; paying it needs the
                // WeChat app, so nothing changes here.
                TreeMap<String, String> req = new TreeMap<>();
                req.put("appid", "wx00stub0000gxqc");
                req.put("partnerid", "1900000109");
                // The prepay id is made up here from the current time and the shared counter; in
                // WeChat Pay a real prepay id comes from WeChat's unified-order call, so this id
                // names no order that WeChat knows, and paying it in the WeChat app fails.
                req.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++counter));
                req.put("package", "Sign=WXPay");
                req.put("noncestr", Long.toHexString(random.nextLong()));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    s.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                // WeChat Pay's app sign is the uppercase MD5 of the sorted fields followed by
                // "key=" and the merchant's API key. Here the text after "key=" is "stub" joined
                // to uid, money, type and orderid, and appid and partnerid are fixed values.
                // WeChat would therefore not accept this sign or these ids.
                s.append("key=stub").append(uid).append(p.get("money")).append(p.get("type")).append(p.get("orderid"));
                JSONObject prepay = new JSONObject(true);
                prepay.putAll(req);
                prepay.put("sign", md5(s.toString()));
                return obj("resultData", prepay);
            }
            case "aliPay": {
                String type = p.get("type");
                String subject = "A".equals(type) ? "订单支付" : "B".equals(type) ? "余额充值" : "C".equals(type) ? "押金" : "支付";
                String tradeNo = empty(p.get("orderid")) ? "GXP" + System.currentTimeMillis() + (++counter) : p.get("orderid");
                JSONObject biz = obj("out_trade_no", tradeNo, "total_amount", String.valueOf(p.get("money")),
                        "subject", subject, "product_code", "QUICK_MSECURITY_PAY", "passback_params",
                        "uid=" + uid + "&type=" + type + "&couponCode=" + (p.get("couponCode") == null ? "" : p.get("couponCode")));
                TreeMap<String, String> req = new TreeMap<>();
                req.put("app_id", "2016000000000000");
                req.put("biz_content", biz.toJSONString());
                req.put("charset", "utf-8");
                req.put("method", "alipay.trade.app.pay");
                // The order string claims sign_type RSA2. Alipay checks an RSA2 sign as a Base64
                // SHA256withRSA signature made with the merchant's private key. The sign appended
                // below is the uppercase hex MD5 of the already URL-encoded text, so Alipay would
                // reject this order string, as it would the fixed app_id.
                req.put("sign_type", "RSA2");
                req.put("timestamp", now());
                req.put("version", "1.0");
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    s.append(e.getKey()).append('=').append(enc(e.getValue())).append('&');
                }
                s.append("sign=").append(enc(md5(s.toString())));
                return obj("resultData", s.toString());
            }
            default:
                return null;
        }
    }

    /** Title and HTML paragraph of a page, or null when there is no such page. */
    private static String[] page(String name, Map<String, String> p) {
        switch (name) {
            case "xieyi":
                return new String[]{"用户协议", "使用本服务即表示您同意按时取车、还车，按实际用时和里程付费，并对用车期间的违章负责。"};
            case "help":
                return new String[]{"使用帮助", "选择城市和停车点，选好取车与还车时间后预约车辆；到达停车点后扫描车身二维码开始用车。"};
            case "kefu":
                return new String[]{"客服中心", "客服电话 400-000-0000，每天 8:00 至 22:00。"};
            case "guide":
                return new String[]{"用车指南", "开门、锁门都在用车页完成；结束用车前请把车停回停车点并锁好车门。"};
            case "about":
                return new String[]{"关于我们", "共享汽车 " + esc(version.getString("version")) + "，随时随地，绿色出行。"};
            case "share":
                return new String[]{"邀请好友", "邀请好友注册并完成首次用车，双方各得一张优惠券。"};
            case "activity":
                return new String[]{"活动", "新用户首单立减，活动参与号 " + esc(String.valueOf(p.get("actiId"))) + "。"};
            case "route": {
                JSONObject o = find(orders, "orderid", p.get("orderid"));
                if (o == null) {
                    return new String[]{"行程详情", "没有订单 " + esc(String.valueOf(p.get("orderid"))) + "。"};
                }
                return new String[]{"行程详情", "订单 " + esc(o.getString("orderid")) + "：从 " + esc(o.getString("quPark"))
                        + "（" + esc(o.getString("starttime")) + "）到 " + esc(o.getString("huanPark"))
                        + "（" + esc(o.getString("endtimee")) + "），行驶 " + km(Long.parseLong(o.getString("trip"))).setScale(1, RoundingMode.HALF_UP)
                        + " 公里。"};
            }
            default:
                return null;
        }
    }

    // helpers

    /** The user's booked, running or unpaid order, or null. */
    private static JSONObject activeOrder(String uid) {
        for (JSONObject o : ordersOf(uid)) {
            String pay = o.getString("paytype");
            if (pay.equals("3") || pay.equals("0") || pay.equals("2")) {
                return o;
            }
        }
        return null;
    }

    /** The car of a running order named by orderid (and vehicleId / uid when sent), or null. */
    private static JSONObject orderCar(Map<String, String> p) {
        JSONObject o = find(orders, "orderid", p.get("orderid"));
        if (o == null || !o.getString("paytype").equals("0")
                || (p.get("vehicleId") != null && !p.get("vehicleId").equals(o.getString("vehicleid")))
                || (!empty(p.get("uid")) && !p.get("uid").equals(o.getString("uid")))) {
            return null;
        }
        return find(cars, "vehicleid", o.getString("vehicleid"));
    }

    private static List<JSONObject> ordersOf(String uid) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject o : list(orders)) {
            if (o.getString("uid").equals(uid)) {
                result.add(o);
            }
        }
        return result;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list(array)) {
            if (value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static String nextId(JSONArray array, String key) {
        int max = 0;
        for (JSONObject o : list(array)) {
            max = Math.max(max, Integer.parseInt(o.getString(key)));
        }
        return String.valueOf(max + 1);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The rows of page pageNo, PAGE rows a page, the first numbered first; all rows when no page is asked. */
    private static JSONArray page(JSONArray rows, String pageNo, int first) {
        if (empty(pageNo)) {
            return rows;
        }
        JSONArray result = new JSONArray();
        int from = (Integer.parseInt(pageNo) - first) * PAGE;
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE, rows.size()); i++) {
            result.add(rows.get(i));
        }
        return result;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"; null when neither. */
    private static Date parseTime(String s) {
        if (s == null) {
            return null;
        }
        for (String pattern : new String[]{TIME, "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat(pattern).parse(s.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** An unknown bound counts as open, so it overlaps. */
    private static boolean overlaps(Date from, Date to, Date start, Date end) {
        return (from == null || end == null || !end.before(from)) && (to == null || start == null || !start.after(to));
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static BigDecimal km(long meters) {
        return new BigDecimal(meters).divide(new BigDecimal(1000));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
