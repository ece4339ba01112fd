/*
 * Robolectric checks of the booking path, from the home screen's car button through the parking's
 * car list to the car screen and its 用车 button. Results are judged from what StubServer records
 * (orders, honks) and from the toasts, popups and started activities. A second case books through
 * Backend first, so the app meets a user who already holds an order. A third case follows a new
 * user who is asked to certify and is sent to pay the deposit.
 */
package com.app.djx.gxqc;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.CarBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The CarBean is built by turning the stub's car JSON into a string and parsing it back. The
     * parking id and a fixed 10:00–12:00 window travel as extras, as the list screen would pass
     * them.
     */
    private static CarInfoActivity carInfo(String vehicleid) {
        CarBean car = JSON.parseObject(StubServer.car(vehicleid).toJSONString(), CarBean.class);
        return open(CarInfoActivity.class, new Intent().putExtra("data", car).putExtra("parking", StubServer.car(vehicleid).getString("parking"))
                .putExtra("stime", "2030-01-01 10:00").putExtra("etime", "2030-01-01 12:00"));
    }

    /** Taps 用车 once the screen knows the deposit is on record. */
    private static void book(CarInfoActivity info) {
        // Reads the private isDeposit flag by reflection. The third case shows that a tap on a
        // screen without a deposit goes to VerificationActivity instead of booking.
        waitFor("the deposit", () -> ReflectionHelpers.getField(info, "isDeposit"));
        info.findViewById(R.id.use_btn).performClick();
    }

    @Test
    public void listsTheParkingsCarsFindsOneAndBooksIt() {
        // Status "2" marks 267102 as taken, which gives the list one usable row and one taken row.
        StubServer.car("267102").put("status", "2");
        MainActivity main = HomeTest.locatedHome(USER);
        Spinner parking = main.findViewById(R.id.parking);
        waitFor("the parkings", () -> parking.getCount() == 3);
        main.findViewById(R.id.use_car_btn).performClick();
        Intent sent = nextStarted(CarListActivity.class);
        assertEquals("1", sent.getStringExtra("parking"));

        CarListActivity list = open(CarListActivity.class, sent);
        ListView rows = list.findViewById(R.id.listView);
        waitFor("the parking's cars", () -> rows.getChildCount() == 2);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ly_use).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ly_use).getVisibility());
        // Recycles row 1's view, whose ly_use is visible, as the convertView for row 0. This
        // checks that the adapter hides ly_use again rather than keeping the recycled state.
        View recycled = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals(View.GONE, recycled.findViewById(R.id.ly_use).getVisibility());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Tapping the taken car's row starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        CarInfoActivity info = open(CarInfoActivity.class, nextStarted(CarInfoActivity.class));
        waitText(info, R.id.qu_place, "保定火车站停车场");
        assertEquals("144.0", text(info, R.id.car_distance));
        info.findViewById(R.id.tv_top_right).performClick();
        // The top-right button honks. The stub logs exactly one honk, for the car shown.
        waitFor("the horn", () -> StubServer.honks().size() == 1);
        assertEquals("267101", StubServer.honks().get(0).getString("vehicleid"));

        book(info);
        waitFor("the booking", () -> popup().getContentView().findViewById(R.id.tv_alert) != null);
        assertEquals("预约成功，请按时到停车点取车。", text(popup().getContentView(), R.id.tv_alert));
        JSONObject order = StubServer.orders().get(0);
        assertEquals("3", order.getString("paytype"));
        assertEquals("267101", order.getString("vehicleid"));
        // The order's start time is the stime extra chosen on the home screen and carried to the
        // car list, not carInfo's fixed 10:00.
        assertEquals(sent.getStringExtra("stime"), order.getString("pstarttime"));
    }

    @Test
    public void refusesABookingWhenTheCarIsTakenOrTheUserHasOne() {
        login(USER);
        StubServer.car("267102").put("status", "2");
        CarInfoActivity taken = carInfo("267102");
        book(taken);
        waitToast("订单创建失败，已经有预约了！");
        assertTrue(taken.isFinishing());

        // Gives user 1 an order directly through the back end. The app's next attempt, on a free
        // car, is then refused because the user already has a booking.
        Backend.book("267101", "0");
        CarInfoActivity second = carInfo("267103");
        book(second);
        // The first refusal's toast is already counted, so the second is only certain once two
        // toasts exist.
        waitFor("the second refusal", () -> second.isFinishing() && ShadowToast.shownToastCount() == 2);
        assertEquals("订单创建失败，已经有预约了！", toast());
        // The one order is Backend's. Neither refused attempt added one.
        assertEquals(1, StubServer.orders().size());
    }

    @Test
    public void anUncertifiedUserIsAskedToCertifyAndOneWithoutDepositGoesToPayIt() {
        loginWithLocation(NEW_USER);
        MainActivity main = openMain();
        // Waits for the activity popup first, so the popup read after the tap is the certification
        // popup and not a late activity popup.
        waitFor("the activity popup", () -> popup() != null);
        main.findViewById(R.id.use_car_btn).performClick();
        PopupWindow cert = popup();
        assertTrue(cert.isShowing());
        assertTrue(cert.getContentView().findViewById(R.id.btn_cert_submit) != null);
        assertNull(shadowOf(app).getNextStartedActivity());

        CarInfoActivity info = carInfo("267101");
        waitText(info, R.id.qu_place, "保定火车站停车场");
        // Taps without waiting for isDeposit. This user has no deposit, so the tap starts
        // VerificationActivity carrying the car.
        info.findViewById(R.id.use_btn).performClick();
        Intent deposit = nextStarted(VerificationActivity.class);
        assertEquals("267101", ((CarBean) deposit.getSerializableExtra("data")).getVehicleid());
        assertTrue(StubServer.orders().isEmpty());
    }
}
