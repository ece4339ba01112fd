package com.app.djx.gxqc;

import android.Manifest;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.djx.gxqc.fragment.DingdanFragment;
import com.app.djx.gxqc.fragment.HomeFragment;
import com.bean.OrderBean;

import http.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestCase {

    /** One form POST to the back end, as another client of it would send. */
    static JSONObject call(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return JSON.parseObject(in.useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Books a car of parking 1 for the user on the back end; returns the order id. */
    static String bookOnServer(String uid, String vehicleid) {
        return call(Urls.addOrder, "uid=" + uid + "&vehicleId=" + vehicleid + "&parking=1").getString("resultdata");
    }

    /** Opens the main screen with location allowed, as after the first start. */
    static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static int colour(MainActivity main, int button) {
        return ((TextView) main.findViewById(button)).getCurrentTextColor();
    }

    @Test
    public void showsHomeSwitchesToOrdersAndOffersANewerVersion() {
        JSONObject version = ReflectionHelpers.getStaticField(StubServer.class, "version");
        version.put("ver", "2");
        login(USER);
        MainActivity main = openMain();
        int selected = main.getResources().getColor(R.color.d3986f8);
        assertTrue(shown(main, HomeFragment.class) != null);
        assertEquals(selected, colour(main, R.id.btn_home));

        main.findViewById(R.id.rl_order).performClick();
        waitFor("the orders tab", () -> shown(main, DingdanFragment.class) != null);
        assertTrue(shown(main, HomeFragment.class) == null);
        assertEquals(selected, colour(main, R.id.btn_order));
        assertEquals(main.getResources().getColor(R.color.a6a6a6), colour(main, R.id.btn_home));

        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        assertEquals(version.getString("upcontent"), shadowOf(update).getMessage().toString());
    }

    @Test
    public void aRunningOrderOpensTheRideAndAnUnpaidOneOpensPayment() {
        String id = bookOnServer("1", "267101");
        call(Urls.startOppointmentOrder, "orderid=" + id);
        login(USER);
        openMain();
        assertEquals(id, ((OrderBean) waitStarted(UseCarActivity.class).getSerializableExtra("order")).getOrderid());

        call(Urls.endOrder, "orderid=" + id);
        openMain();
        assertEquals(id, waitStarted(PayActivity.class).getStringExtra("orderid"));
    }
}
