/*
 * Checks the main screen's tab switching and the screens it opens on its own at start. shown finds
 * the visible fragment of a type, and colour reads a tab button's text colour, which marks the
 * selected tab. The first test changes the stub server's version record so that an update dialog
 * is offered. The second puts an order first into the running state and then into the ended state
 * on the back end, and expects MainActivity to start the ride screen or the payment screen for it.
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.djx.gxqc.fragment.DingdanFragment;
import com.app.djx.gxqc.fragment.HomeFragment;
import com.bean.OrderBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestCase {

    /**
     * Returns the first visible fragment of the given type, or null when none is shown; fragments
     * that are attached but hidden do not count.
     */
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
        // The stub's version object is changed in place, so the server answers with "ver" 2 and
        // the app offers an update.
        JSONObject version = ReflectionHelpers.getStaticField(StubServer.class, "version");
        version.put("ver", "2");
        loginWithLocation(USER);
        MainActivity main = openMain();
        int selected = main.getResources().getColor(R.color.d3986f8);
        assertTrue(shown(main, HomeFragment.class) != null);
        assertEquals(selected, colour(main, R.id.btn_home));

        main.findViewById(R.id.rl_order).performClick();
        waitFor("the orders tab", () -> shown(main, DingdanFragment.class) != null);
        assertTrue(shown(main, HomeFragment.class) == null);
        assertEquals(selected, colour(main, R.id.btn_order));
        assertEquals(main.getResources().getColor(R.color.a6a6a6), colour(main, R.id.btn_home));

        // The update dialog may appear after the tab switch, and its message is the stub's
        // upcontent text.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        assertEquals(version.getString("upcontent"), shadowOf(update).getMessage().toString());
    }

    @Test
    public void aRunningOrderOpensTheRideAndAnUnpaidOneOpensPayment() {
        // A booked and started order is running, so opening main must start UseCarActivity with
        // it.
        String id = Backend.book("267101", "0");
        Backend.start(id);
        loginWithLocation(USER);
        openMain();
        assertEquals(id, ((OrderBean) waitStarted(UseCarActivity.class).getSerializableExtra("order")).getOrderid());

        // After the ride ends the same order is unpaid, and a fresh MainActivity sends the user to
        // PayActivity with its id.
        Backend.end(id, Backend.LAT);
        openMain();
        assertEquals(id, waitStarted(PayActivity.class).getStringExtra("orderid"));
    }
}
