package com.app.djx.gxqc;

import android.content.Intent;
import android.widget.ListView;

import http.HttpUtils;
import http.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import preference.CommonPreference;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTestCase {

    /** Posts to the back end as another device would and returns the answer. */
    static String post(String url, String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final String[] body = new String[1];
        HttpUtils.post(null, url, new HttpUtils.callback() {
            public void result(String json) {
                body[0] = json;
            }

            public void onFailure() {
                body[0] = "";
            }
        }, map);
        waitFor(url, () -> body[0] != null);
        return body[0];
    }

    /** Books car 267101 for user 1; returns the order id. */
    static String book() {
        return com.alibaba.fastjson.JSON.parseObject(post(Urls.addOrder, "uid", "1", "vehicleId", "267101",
                "parking", "1")).getString("resultdata");
    }

    /** Logs in USER with a ridden, ended and unpaid order (price 10.00) and opens PayActivity as the app does. */
    private PayActivity unpaid() {
        login(USER);
        String orderid = book();
        post(Urls.startOppointmentOrder, "uid", "1", "orderid", orderid);
        post(Urls.endOrder, "uid", "1", "orderid", orderid);
        return open(PayActivity.class, new Intent().putExtra("orderid", orderid));
    }

    private String orderid(PayActivity pay) {
        return text(pay, R.id.tv_order);
    }

    @Test
    public void paysWithTheBalanceAndAChosenCoupon() {
        PayActivity pay = unpaid();
        waitText(pay, R.id.tv_money, "10.00元");
        pay.findViewById(R.id.layout_coupon).performClick();
        CouponActivity coupons = open(CouponActivity.class, waitStarted(CouponActivity.class));
        ListView list = (ListView) coupons.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.layout_item_coupon).performClick();
        waitText(pay, R.id.tv_num_coupon, "QW10001");
        assertTrue(coupons.isFinishing());

        pay.findViewById(R.id.ly_yue).performClick();
        waitToast("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals("1", StubServer.order(orderid(pay)).getString("paytype"));
        assertEquals("1", StubServer.coupons("1").get(0).getString("status"));
        assertEquals("95.00", StubServer.user("1").getString("balance"));
    }

    @Test
    public void weChatAndAlipayEndUnpaid() {
        PayActivity pay = unpaid();
        waitText(pay, R.id.tv_money, "10.00元");
        pay.findViewById(R.id.ly_wx).performClick();
        waitToast("支付失败");
        ShadowToast.reset();
        pay.findViewById(R.id.ly_api).performClick();
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        assertEquals("2", StubServer.order(orderid(pay)).getString("paytype"));
    }

    @Test
    public void aFixedOrderShowsAndPaysNothing() {
        CommonPreference.setBooleanValue("orderFix", true);
        PayActivity pay = unpaid();
        waitText(pay, R.id.tv_money, "0元");
        pay.findViewById(R.id.ly_yue).performClick();
        waitToast("支付成功");
        assertEquals("1", StubServer.order(orderid(pay)).getString("paytype"));
        assertEquals("100.00", StubServer.user("1").getString("balance"));
        assertFalse(CommonPreference.getBooleanValue("orderFix", true));
    }
}
