/*
 * Renders one coupon through CouponAdapter under each of the three type strings 未使用, 已使用 and 已失效,
 * and compares their button text, used badge and background. It then clicks all three rows and
 * checks which ones send a local broadcast. It also pins VersionUtil.compareVersion on three pairs
 * of version strings.
 */
package com.app.djx.gxqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.bean.CouponBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.CouponAdapter;
import utils.VersionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class CouponTest extends AppTestCase {

    /**
     * A one-item adapter inflates row 0 under a throwaway FrameLayout parent, so the layout params
     * resolve as in a list.
     */
    private static View row(CouponBean coupon, String type) {
        return new CouponAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(coupon), type)
                .getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * Compares drawables by the resource id the shadow says the background was created from.
     */
    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.layout_item_coupon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void stylesEachTypeAndOnlyAnUnusedRowSendsItsCoupon() {
        CouponBean coupon = new CouponBean();
        coupon.setPrice("5");
        coupon.setTypename("用车优惠券");
        coupon.setCoupon_code("QW10001");
        coupon.setStarttime("2024-01-01T00:00:00");
        coupon.setEndtime("2030-12-31T23:59:59");
        // The same coupon rendered three times, so every difference comes from the type string
        // alone.
        View unused = row(coupon, "未使用"), used = row(coupon, "已使用"), expired = row(coupon, "已失效");
        assertEquals("立即使用", text(unused, R.id.btn_use));
        assertEquals(View.GONE, unused.findViewById(R.id.ic_coupon_used).getVisibility());
        assertNotEquals(R.drawable.bg_item_coupon_used, background(unused));
        // The price is shown with a ¥ and a space.
        assertEquals("¥ 5", text(unused, R.id.tv_money));
        // Only the date part of the end timestamp is shown.
        assertEquals("2030-12-31", text(unused, R.id.tv_end_time));
        assertEquals("已使用", text(used, R.id.btn_use));
        assertEquals(R.drawable.bg_item_coupon_used, background(used));
        assertEquals(View.VISIBLE, used.findViewById(R.id.ic_coupon_used).getVisibility());
        assertEquals("已失效", text(expired, R.id.btn_use));
        assertEquals(R.drawable.bg_item_coupon_used, background(expired));

        List<Intent> sent = new ArrayList<>();
        // Listens on the local broadcast action that a coupon row sends when it is used.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.mocha.coupon.use"));
        for (View row : new View[]{unused, used, expired}) {
            row.findViewById(R.id.layout_item_coupon).performClick();
        }
        // LocalBroadcastManager delivers on the main looper, so the queue must run before the
        // receiver has anything to count.
        ShadowLooper.idleMainLooper();
        // Of the three clicks, only the unused row broadcast, and it carried the coupon itself.
        assertEquals(1, sent.size());
        assertEquals("QW10001", ((CouponBean) sent.get(0).getSerializableExtra("data")).getCoupon_code());
    }

    @Test
    public void comparesVersionsPartByPart() {
        // Parts compare as numbers, so 10 beats 9, and a missing part counts as zero, so "1.2"
        // equals "1.2.0". The results are exactly -1, 0 or 1.
        assertEquals(1, VersionUtil.compareVersion("1.10", "1.9.9"));
        assertEquals(0, VersionUtil.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, VersionUtil.compareVersion("1.2", "1.2.1"));
    }
}
