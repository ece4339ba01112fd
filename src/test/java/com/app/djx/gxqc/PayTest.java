/*
 * Pays an ended, unpaid order from PayActivity against the stub server. unpaid logs in, books,
 * starts and ends an order and opens the payment screen with its id, which orderid reads back from
 * the screen. The tests pay from the balance with a coupon chosen on CouponActivity, check that
 * the two other payment buttons and an outside broadcast leave the order unpaid at paytype "2",
 * and check that with the "orderFix" preference set the price shows as 0 and the flag is cleared
 * after paying.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import preference.CommonPreference;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTestCase {

    /** Logs in USER with a ridden, ended and unpaid order (price 10.00) and opens PayActivity as the app does. */
    private PayActivity unpaid() {
        login(USER);
        String orderid = Backend.book("267101", "0");
        Backend.start(orderid);
        Backend.end(orderid, Backend.LAT);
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
        // Tapping the only coupon sends its number back to PayActivity and finishes the coupon
        // screen.
        list.getChildAt(0).findViewById(R.id.layout_item_coupon).performClick();
        waitText(pay, R.id.tv_num_coupon, "QW10001");
        assertTrue(coupons.isFinishing());

        pay.findViewById(R.id.ly_yue).performClick();
        waitToast("支付成功");
        assertTrue(pay.isFinishing());
        // Paytype "1" marks the order paid, and coupon status "1" marks the coupon used.
        assertEquals("1", StubServer.order(orderid(pay)).getString("paytype"));
        assertEquals("1", StubServer.coupons("1").get(0).getString("status"));
        // 95.00 is the 100.00 that the fixed-order test leaves untouched, less 5.00, so only 5.00
        // of the 10.00 price was taken from the balance once the coupon applied.
        assertEquals("95.00", StubServer.user("1").getString("balance"));
    }

    @Test
    public void weChatAndAlipayEndUnpaid() {
        PayActivity pay = unpaid();
        waitText(pay, R.id.tv_money, "10.00元");
        pay.findViewById(R.id.ly_wx).performClick();
        waitToast("支付失败");
        // Clearing the toasts already shown lets the second wait see a new failure toast instead
        // of the first one.
        ShadowToast.reset();
        pay.findViewById(R.id.ly_api).performClick();
        waitToast("支付失败");
        // The broadcast carries a success result, yet it must neither finish the screen nor mark
        // the order paid.
        pay.sendBroadcast(new Intent("com.pay.complie").putExtra("result", "支付成功")); // as another app could
        ShadowLooper.idleMainLooper();
        assertFalse(pay.isFinishing());
        assertEquals("2", StubServer.order(orderid(pay)).getString("paytype"));
    }

    @Test
    public void aFixedOrderShowsAndPaysNothing() {
        // The flag is set before the screen opens, so the amount already shows as 0.
        CommonPreference.setBooleanValue("orderFix", true);
        PayActivity pay = unpaid();
        waitText(pay, R.id.tv_money, "0元");
        pay.findViewById(R.id.ly_yue).performClick();
        waitToast("支付成功");
        assertEquals("1", StubServer.order(orderid(pay)).getString("paytype"));
        assertEquals("100.00", StubServer.user("1").getString("balance"));
        // The default passed is true, so only a stored false passes the check.
        assertFalse(CommonPreference.getBooleanValue("orderFix", true));
    }
}
