/*
 * Runs UseCarActivity for a running order of car 267101. ride books and starts the order, moves
 * its start time back by the given minutes in the stub and opens the screen, then waits until the
 * door buttons have their first state; it keeps the order id in orderid for the assertions. The
 * tests check the map and location fields after a move, the elapsed-time label, opening and
 * locking the doors, the lock answers for each car state, a fault report that sets the "orderFix"
 * preference, ending the ride into payment, and the formatting and parsing in TimeUtil.
 */
package com.app.djx.gxqc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.bean.OrderBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import preference.CommonPreference;
import server.StubServer;
import utils.TimeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UseCarTest extends AppTestCase {
    /**
     * Set by ride and read by the tests after it; each test gets a fresh instance.
     */
    private String orderid;

    @Test
    public void rideShowsThePlaceAndTimeAndOpensAndLocksTheDoors() {
        UseCarActivity ride = ride(5);
        moveTo(38.8717, 115.5153);
        BaiduMap map = ((MapView) ride.findViewById(R.id.bmapView)).getMap();
        assertEquals(38.8717, map.getMyLocationData().latitude, 1e-9);
        // The location marker, the map's centre and MyApplication's static latitude all follow the
        // new position.
        assertEquals(115.5153, map.getTarget().longitude, 1e-9);
        assertEquals(38.8717, MyApplication.mCurrentLat, 1e-9);

        String shown = text(ride, R.id.tv_time_use);
        // Five minutes ago gives 00:05 plus a few seconds, so only the tens digit of the seconds
        // is fixed.
        assertTrue(shown, shown.startsWith("00:05:0"));
        // Each check advances the looper by one second, so the timer's next tick changes the
        // label.
        waitFor("the next second", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !text(ride, R.id.tv_time_use).equals(shown);
        });
        // HH:MM:SS with fixed widths sorts as text in time order, so a greater string is a later
        // time.
        assertTrue(text(ride, R.id.tv_time_use).compareTo(shown) > 0);

        ride.findViewById(R.id.btn_open_car).performClick();
        waitToast("车门打开成功！");
        // Opening the doors sets car status "3" and swaps in the lock button; locking sets the
        // status back to "2".
        assertEquals("3", StubServer.car("267101").getString("status"));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.btn_close_car).getVisibility());
        lock(ride, "车门关闭成功！");
        assertEquals("2", StubServer.car("267101").getString("status"));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.btn_open_car).getVisibility());
    }

    @Test
    public void rideReportsAFaultAndEndsIntoPayment() {
        UseCarActivity ride = ride(0);
        moveTo(Double.parseDouble(Backend.LAT), Double.parseDouble(Backend.LON));
        assertEquals(View.VISIBLE, ride.findViewById(R.id.btn_top_right).getVisibility());
        ride.findViewById(R.id.btn_top_right).performClick();
        Intent report = waitStarted(RepairVehicleActivity.class);
        RepairVehicleActivity repair = open(RepairVehicleActivity.class, report);
        ((TextView) repair.findViewById(R.id.ed_content)).setText("右后轮胎压低");
        repair.findViewById(R.id.btn_submit).performClick();
        waitFor("the report", repair::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(repair).getResultCode());
        assertEquals("267101", StubServer.faults().get(0).getString("vehicleId"));
        assertEquals("右后轮胎压低", StubServer.faults().get(0).getString("content"));
        // The test hands the result to the ride screen itself, and RESULT_OK sets the orderFix
        // flag, which PayTest shows makes the next payment 0.
        shadowOf(ride).receiveResult(report, Activity.RESULT_OK, null);
        assertTrue(CommonPreference.getBooleanValue("orderFix", false));

        ride.findViewById(R.id.btn_end_car).performClick();
        // The end screen gets the order, the car and the current position, which here equals
        // Backend.LAT and Backend.LON from the move above.
        Intent end = nextStarted(FinishUseActivity.class);
        assertEquals(orderid, end.getStringExtra("orderid"));
        assertEquals("267101", end.getStringExtra("vehicleId"));
        assertEquals(Backend.LAT, end.getStringExtra("latitude"));
        assertEquals(Backend.LON, end.getStringExtra("longitude"));
        open(FinishUseActivity.class, end).findViewById(R.id.btn_finish).performClick();
        assertEquals(orderid, waitStarted(PayActivity.class).getStringExtra("orderid"));
        assertEquals("2", StubServer.order(orderid).getString("paytype"));
        // A ride started 0 minutes ago still costs 10.00.
        assertEquals("10.00", StubServer.order(orderid).getString("price"));
    }

    @Test
    public void lockingSaysWhenTheCarIsLockedBlockedOrNotInUse() {
        UseCarActivity ride = ride(0);
        // The doors were never opened, so locking answers that they are already locked.
        lock(ride, "车门已锁！");
        // Status "3" with a lockBlock value makes the stub refuse with the handbrake message and
        // leave the status at "3".
        StubServer.car("267101").put("status", "3");
        StubServer.car("267101").put("lockBlock", "42");
        lock(ride, "未拉手刹！");
        assertEquals("3", StubServer.car("267101").getString("status"));
        // Once the order has ended the car is no longer in use, so locking fails.
        Backend.end(orderid, Backend.LAT);
        lock(ride, "车门关闭失败、稍后再试！");
    }

    @Test
    public void timeFormatsHoursPastADayAndReadsTheServersTimes() {
        assertEquals("00:00:00", TimeUtil.formatTime(0L));
        // 90999 ms is 90.999 s, cut down to 90 s, which shows as 00:01:30: milliseconds are
        // truncated, not rounded.
        assertEquals("00:01:30", TimeUtil.formatTime(90999L));
        // Hours go past 24 instead of wrapping, so 27 h and 5 s show as 27:00:05.
        assertEquals("27:00:05", TimeUtil.formatTime(27 * 3600000L + 5000));
        Calendar c = Calendar.getInstance();
        // Clearing the calendar zeroes its milliseconds so the parsed value can match exactly,
        // both in the default time zone.
        c.clear();
        c.set(2024, Calendar.MAY, 1, 8, 30, 15);
        assertEquals(c.getTimeInMillis(), TimeUtil.formatStringtoLong("2024-05-01 08:30:15"));
        // The text "null" parses to 0.
        assertEquals(0, TimeUtil.formatStringtoLong("null"));
    }

    /** USER's running order of car 267101, started the given minutes ago, on its screen. */
    private UseCarActivity ride(int minutesAgo) {
        loginWithLocation(USER);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        orderid = Backend.book("267101", "0");
        Backend.start(orderid);
        // starttime moves back by minutesAgo times 60000 ms, so 5 gives 300000 ms and the timer
        // starts at that elapsed time.
        StubServer.order(orderid).put("starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
        OrderBean order = JSON.toJavaObject(StubServer.order(orderid), OrderBean.class);
        // The order flag is set by hand on the bean built from the stub's record before it is
        // passed as the "order" extra.
        order.setOrder(true);
        UseCarActivity ride = open(UseCarActivity.class, new Intent().putExtra("order", order));
        // Waiting until the lock button is gone makes sure the screen has applied the door state
        // before any test acts.
        waitFor("the door state", () -> ride.findViewById(R.id.btn_close_car).getVisibility() == View.GONE);
        return ride;
    }

    private static void lock(Activity ride, String answer) {
        ride.findViewById(R.id.btn_close_car).performClick();
        // As in the reservation dialog, the negative button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitToast(answer);
    }
}
