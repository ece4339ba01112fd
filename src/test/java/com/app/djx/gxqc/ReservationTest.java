/*
 * Opens OppointmentCarActivity for a fresh booking and checks that it shows the car, that the
 * submit button makes the stub record a honk for this user and car, and that cancelling through
 * the dialog marks the order "4" and the car "1". A second booking is then started from use_btn,
 * which opens UseCarActivity with that order and leaves its paytype at "0".
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.content.Intent;

import com.bean.OrderBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;

public class ReservationTest extends AppTestCase {

    @Test
    public void reservationFindsTheCarCancelsAndStartsTheRide() {
        login(USER);
        String id = Backend.book("267101", "0");
        OppointmentCarActivity booked = open(OppointmentCarActivity.class, new Intent().putExtra("order", Backend.row(id)));
        waitText(booked, R.id.car_name, "北汽EC180");
        assertEquals("冀F·D1001", text(booked, R.id.car_pai));
        booked.findViewById(R.id.btn_submit).performClick();
        // The honk reaches the stub after the click, so the test waits until exactly one has been
        // recorded.
        waitFor("the honk", () -> StubServer.honks().size() == 1);
        assertEquals("1", StubServer.honks().get(0).getString("uid"));
        assertEquals("267101", StubServer.honks().get(0).getString("vehicleid"));

        booked.findViewById(R.id.tv_top_right).performClick();
        // In this confirm dialog the negative button is the one that carries out the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitToast("预约用车取消成功！");
        assertEquals("4", StubServer.order(id).getString("paytype"));
        assertEquals("1", StubServer.car("267101").getString("status"));

        String next = Backend.book("267101", "0");
        open(OppointmentCarActivity.class, new Intent().putExtra("order", Backend.row(next)))
                .findViewById(R.id.use_btn).performClick();
        Intent ride = waitStarted(UseCarActivity.class);
        assertEquals(next, ((OrderBean) ride.getSerializableExtra("order")).getOrderid());
        assertEquals("0", StubServer.order(next).getString("paytype"));
    }
}
