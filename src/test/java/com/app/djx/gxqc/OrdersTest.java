/*
 * Covers the orders tab of MainActivity and its list rows. The first test puts orders into each
 * state on the back end and uses tap to check which screen a row starts for each paytype: 3 opens
 * the reservation, 0 the ride, 2 payment, 1 the details, and 4 starts nothing. The second test
 * fills more than one page, drags the list up to load the next page, and then destroys the
 * activity while a refresh is still pending to see that no thread crashes. The last test feeds
 * DingdanAdapter one bean per paytype and checks each row's label text and colour.
 */
package com.app.djx.gxqc;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;
import com.bean.DingdanBean;
import com.bean.OrderBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adapter.DingdanAdapter;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestCase {

    @Test
    public void ordersTabListsEachStateAndTapOpensTheScreenOfThePaytype() {
        login(USER);
        // The cancelled order shows on one tab and the completed order on another, while id moves
        // through reserved, running and unpaid on a third.
        String cancelled = Backend.book("267101", "0");
        Backend.call("cancelOrder", "orderid", cancelled);
        String done = Backend.paid("267102", "0", "", Backend.LAT);
        String id = Backend.book("267103", "0");
        MainActivity main = openMain();
        main.findViewById(R.id.rl_order).performClick();
        // Idling runs the tab click, so the order fragment exists before tap looks up its list.
        ShadowLooper.idleMainLooper();

        // Each tap clicks the tab again, so the list reloads and has to show the order in its new
        // paytype before it is tapped.
        tap(main, R.id.atydb_tv_dsh, id, "3");
        assertEquals(id, ((DingdanBean) nextStarted(OppointmentCarActivity.class).getSerializableExtra("order")).getOrderid());
        Backend.start(id);
        tap(main, R.id.atydb_tv_dsh, id, "0");
        OrderBean running = (OrderBean) nextStarted(UseCarActivity.class).getSerializableExtra("order");
        assertEquals(id, running.getOrderid());
        assertEquals("267103", running.getVehicleid());
        assertTrue(running.isOrder());
        Backend.end(id, Backend.LAT);
        tap(main, R.id.atydb_tv_dsh, id, "2");
        assertEquals(id, nextStarted(PayActivity.class).getStringExtra("orderid"));
        tap(main, R.id.atydb_tv_dsh1, cancelled, "4");
        // A cancelled row starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(main, R.id.atydb_tv_dcy, done, "1");
        assertEquals(done, ((DingdanBean) nextStarted(OrderInfoActivity.class).getSerializableExtra("order")).getOrderid());
    }

    /** Picks the tab, waits until its list is just the given order in the given state, taps it. */
    private static void tap(Activity main, int tab, String orderid, String paytype) {
        main.findViewById(tab).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.fdsp_prlv)).getRefreshableView();
        // Matching the paytype as well keeps the wait going while the list still shows the order's
        // previous state.
        waitFor(orderid + " " + paytype, () -> list.getCount() == 1 && ((DingdanBean) list.getItemAtPosition(0)).getOrderid().equals(orderid)
                && ((DingdanBean) list.getItemAtPosition(0)).getPaytype().equals(paytype));
        assertEquals(orderid, text(row(list, 0), R.id.tv_order));
        // Draining the queue of started activities here means the next intent nextStarted finds is
        // the one the row click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the home tab asked for meanwhile (permissions)
        }
        shadowOf(list).performItemClick(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's screen, where a whole row fits
    public void pullingUpAddsTheNextPageAndLeavingMidRefreshIsSafe() throws InterruptedException {
        login(USER);
        // Twelve cancelled orders are two more than a first page of ten, so loading the next page
        // adds exactly two rows.
        for (int i = 0; i < 12; i++) {
            Backend.call("cancelOrder", "orderid", Backend.book("267101", "0"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_order).performClick();
        ShadowLooper.idleMainLooper();
        PullToRefreshListView view = main.findViewById(R.id.fdsp_prlv);
        // refreshed is true once the view's mHeaderState field reads RESET.
        Callable<Boolean> refreshed = () -> ReflectionHelpers.getField(view, "mHeaderState").toString().equals("RESET");
        // The first tab's load ends first: an answer to it arriving late would replace the next tab's rows.
        waitFor("the first tab", refreshed);
        main.findViewById(R.id.atydb_tv_dsh1).performClick();
        ListView list = view.getRefreshableView();
        waitFor("the first page", () -> list.getCount() == 10 && refreshed.call());
        // Selecting row 9 brings the end of the first page on screen, which a pull-up needs.
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 240, moves to 90 and then to -60, and lifts there, which is an
        // upward drag of 300 pixels while the last row is showing.
        for (float[] m : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -150}, {MotionEvent.ACTION_MOVE, -300}, {MotionEvent.ACTION_UP, -300}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 100, 240 + m[1], 0));
        }
        waitFor("the second page below the first", () -> list.getCount() == 12);
        // The stub's first order ends up as row 11, so the new page is added below the ten rows
        // already shown.
        assertEquals(StubServer.orders().get(0).getString("orderid"), ((DingdanBean) list.getItemAtPosition(11)).getOrderid());

        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a crash
        // in a late answer shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Switching the tab starts a new refresh, and the activity is destroyed while that
            // refresh is still pending.
            main.findViewById(R.id.atydb_tv_dsh).performClick();
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
            // The real-time sleep gives the background request time to answer after the activity
            // is destroyed, and the idle that follows delivers whatever it posted.
            Thread.sleep(700);
            ShadowLooper.idleMainLooper();
            assertEquals("[]", crashes.toString());
        } finally {
            // Restoring the default handler in finally stops the collector from catching
            // exceptions in later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void rowsShowEachPaytypeInItsColour() {
        // Each entry holds a paytype, the label the adapter must show and that label's text
        // colour; paytype 4 expects an empty label, and its colour is not checked.
        String[][] states = {{"3", "待取车", "#feaa0c"}, {"0", "租车中", "#feaa0c"}, {"1", "已完成", "#3986f8"},
                {"2", "未支付", "#feaa0c"}, {"4", "", null}};
        List<DingdanBean> rows = new ArrayList<>();
        for (String[] state : states) {
            DingdanBean bean = new DingdanBean();
            bean.setOrderid("GX" + state[0]);
            bean.setPaytype(state[0]);
            rows.add(bean);
        }
        DingdanAdapter adapter = new DingdanAdapter(RuntimeEnvironment.getApplication(), rows);
        for (int i = 0; i < states.length; i++) {
            // getView is called with no view to reuse and no parent, so every row is inflated new.
            TextView label = (TextView) adapter.getView(i, null, null).findViewById(R.id.tv_state);
            assertEquals(states[i][1], label.getText().toString());
            if (states[i][2] != null) {
                // The paytype is given as the failure message, so a failure names the row whose
                // colour is wrong.
                assertEquals(states[i][0], Color.parseColor(states[i][2]), label.getCurrentTextColor());
            }
        }
    }
}
