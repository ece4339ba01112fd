package com.app.djx.gxqc;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;
import com.bean.DingdanBean;
import com.bean.OrderBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import adapter.DingdanAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestCase {

    @Test
    public void ordersTabListsEachStateAndTapOpensTheScreenOfThePaytype() {
        login(USER);
        String cancelled = Backend.book("267101", "0");
        Backend.call("cancelOrder", "orderid", cancelled);
        String done = Backend.paid("267102", "0", "", Backend.LAT);
        String id = Backend.book("267103", "0");
        MainActivity main = openMain();
        main.findViewById(R.id.rl_order).performClick();
        ShadowLooper.idleMainLooper();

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
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(main, R.id.atydb_tv_dcy, done, "1");
        assertEquals(done, ((DingdanBean) nextStarted(OrderInfoActivity.class).getSerializableExtra("order")).getOrderid());
    }

    /** Picks the tab, waits until its list is just the given order in the given state, taps it. */
    private static void tap(Activity main, int tab, String orderid, String paytype) {
        main.findViewById(tab).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.fdsp_prlv)).getRefreshableView();
        waitFor(orderid + " " + paytype, () -> list.getCount() == 1 && ((DingdanBean) list.getItemAtPosition(0)).getOrderid().equals(orderid)
                && ((DingdanBean) list.getItemAtPosition(0)).getPaytype().equals(paytype));
        assertEquals(orderid, text(row(list, 0), R.id.tv_order));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the home tab asked for meanwhile (permissions)
        }
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void rowsShowEachPaytypeInItsColour() {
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
            TextView label = (TextView) adapter.getView(i, null, null).findViewById(R.id.tv_state);
            assertEquals(states[i][1], label.getText().toString());
            if (states[i][2] != null) {
                assertEquals(states[i][0], Color.parseColor(states[i][2]), label.getCurrentTextColor());
            }
        }
    }
}
