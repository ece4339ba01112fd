/*
 * Builds a paid order on the stub back end, opens its details screen with the order row as the
 * intent extra, and checks the car, place and money fields. It then taps the top-right link, reads
 * the route page at the started URL over HTTP from the stub server, and checks that the page names
 * the pick-up and return place.
 */
package com.app.djx.gxqc;

import android.content.Intent;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;

import http.Urls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderInfoTest extends AppTestCase {

    @Test
    public void paidOrderShowsItsDetailsAndRoutePage() throws IOException {
        login(USER);
        String id = Backend.paid("267101", "1", "QW10001", Backend.LAT);
        OrderInfoActivity info = open(OrderInfoActivity.class, new Intent().putExtra("order", Backend.row(id)));
        // The order id appears once the screen's request has answered, so the other fields are
        // read only after it.
        waitText(info, R.id.tv_order, id);
        assertEquals("北汽EC180", text(info, R.id.car_name));
        assertEquals("冀F·D1001", text(info, R.id.car_pai));
        assertEquals("保定火车站停车场", text(info, R.id.qu_place));
        assertEquals("保定火车站停车场", text(info, R.id.huan_place));
        assertEquals("¥10.00", text(info, R.id.tv_tm));
        assertEquals("¥0.00", text(info, R.id.tv_dm));
        assertEquals("¥15", text(info, R.id.tv_bj));
        assertEquals("-¥5", text(info, R.id.tv_quanfei));

        info.findViewById(R.id.tv_top_right).performClick();
        String url = nextStarted(WebActivity.class).getStringExtra("url");
        // The route URL is the orderLujing address with the order id as its only query parameter.
        assertEquals(Urls.orderLujing + "?orderid=" + id, url);
        String page = Backend.read(new URL(url).openStream());
        assertTrue(page, page.contains("从 保定火车站停车场") && page.contains("到 保定火车站停车场"));
    }
}
