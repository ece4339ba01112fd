package http;

/**
 * Every address of the back end. All of them are built on one server address, read from the
 * system property "gxqc.server" and defaulting to this machine's loopback. Requests are form POSTs
 * (HttpUtils); answers are JSON.
 */
public class Urls {
    public static final String HOST = System.getProperty("gxqc.server", "http://127.0.0.1:8088/");

    /** num → resultCode: the code sent by SMS */
    public static final String smsSendApi = HOST + "smsSendApi";
    /** tel → id, mobile, birthday, cert, headimg, sex, username, weizhang, yajin */
    public static final String Login = HOST + "login";
    /** status → resultCode, resultVersion {ver, upcontent, upurl, uptype, version, updating} */
    public static final String getAndroidVersion = HOST + "getAndroidVersion";
    /** id → user {userStatus} */
    public static final String getUserInfo = HOST + "getUserInfo";
    /** id, username, sex, birthday → resultData "0" */
    public static final String updateUserInfo = HOST + "updateUserInfo";
    /** id, name, idcard → resultData "0" */
    public static final String realNameAuth = HOST + "realNameAuth";
    /** uid → resultData {trip, price, time} */
    public static final String getMyOrderCount = HOST + "getMyOrderCount";
    /** → resultCode, resultList [{activity_status, activity_url, activity_img}] */
    public static final String activityList = HOST + "activityList";
    /** → JPushList [{id, title, addtime, details}] */
    public static final String getJpushList = HOST + "getJpushList";

    /** → resultData [{id, municipality}] */
    public static final String queryCity = HOST + "queryCity";
    /** cityId → resultData [{id, name}] */
    public static final String queryElectricFence = HOST + "queryElectricFence";
    /** id → resultData {id, name} */
    public static final String getElectricFence = HOST + "getElectricFence";
    /** cityId → returnData [car] */
    public static final String getAllVehicke = HOST + "getAllVehicke";
    /** parking, stime, etime → returnData [car] */
    public static final String getVehicleList = HOST + "getVehicleList";
    /** vehicleid → returnData [car] */
    public static final String getVehicleId = HOST + "getVehicleId";
    /** uid, vehicleid → resultData "0" */
    public static final String findVehicke = HOST + "findVehicke";

    /** insurance, vehicleId, uid, parking, pstarttime, pendtimee, type → resultdata */
    public static final String addOrder = HOST + "addOrder";
    /** uid, type → resultData [order row] */
    public static final String getMyVehicleOrder = HOST + "getMyVehicleOrder";
    /** uid → resultData [the running, unpaid or booked order] */
    public static final String getmMyOrderStatus = HOST + "getmMyOrderStatus";
    /** uid, code → resultData [the user's booking of that car] */
    public static final String getMyOrderByCode = HOST + "getMyOrderByCode";
    /** orderid → resultData {order details} */
    public static final String getOrder = HOST + "getOrder";
    /** orderid, vehicleid, uid → resultData "0" */
    public static final String startOppointmentOrder = HOST + "startOppointmentOrder";
    /** orderid → resultData "0" */
    public static final String cancelOrder = HOST + "cancelOrder";
    /** uid, orderid, vehicleId, latitude, longitude → resultData "0" */
    public static final String endOrder = HOST + "endOrder";
    /** orderid → resultData "0" while a fault may still be reported */
    public static final String getMyMinuteOrder = HOST + "getMyMinuteOrder";
    /** uid, vehicleId, content → resultData "0" */
    public static final String addFault = HOST + "addFault";

    /** orderid, vehicleId, uid → resultdata "2" locked, "3" open */
    public static final String carState = HOST + "carState";
    /** orderid, vehicleId, uid → resultdata "0" */
    public static final String runlock = HOST + "runlock";
    /** orderid, vehicleId, uid → resultdata "0", "44" or 40-45 */
    public static final String lcloselock = HOST + "lcloselock";
    public static final String unlock = HOST + "unlock";
    public static final String chaxun = HOST + "chaxun";

    /** uid → resultData {deposit} */
    public static final String getMyDeposit = HOST + "getMyDeposit";
    /** uid → returnData "0" refunded, "1" error, "2" no deposit, "3" refund under review */
    public static final String userWithdrawals = HOST + "userWithdrawals";
    /** uid → resultData {countMoney} */
    public static final String getMyBalance = HOST + "getMyBalance";
    /** uid → returnData: how many coupons */
    public static final String getMycountCoupon = HOST + "getMycountCoupon";
    /** uid → returnData [{id, coupon_code, status, type, typename, price, starttime, endtime}] */
    public static final String getMyCoupon = HOST + "getMyCoupon";
    /** uid, code → returnData "0" redeemed, "1" no such code, "2" already redeemed */
    public static final String exchangeCoupon = HOST + "exchangeCoupon";
    /** uid, orderid, price, couponCode → returnData "0" paid */
    public static final String payForOrder = HOST + "payForOrder";
    /** uid, money, type, couponCode, orderid → resultData {appid, partnerid, prepayid, package, noncestr, timestamp, sign} */
    public static final String wxPay = HOST + "wxPay";
    /** uid, money, type, couponCode, orderid → resultData: the Alipay order string */
    public static final String aliPay = HOST + "aliPay";

    /** Pages shown in WebActivity. */
    public static final String userXieyi = HOST + "page/xieyi";
    public static final String Usehelp = HOST + "page/help";
    public static final String kefu = HOST + "page/kefu";
    public static final String userGuide = HOST + "page/guide";
    public static final String aboutUs = HOST + "page/about";
    public static final String orderLujing = HOST + "page/route";
    public static final String share = HOST + "page/share";
}
