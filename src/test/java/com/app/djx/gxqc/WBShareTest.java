/*
 * Checks that WBShareActivity is already finishing once Robolectric has created, started and
 * resumed it.
 */
package com.app.djx.gxqc;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class WBShareTest extends AppTestCase {

    @Test
    public void weiboCallbackScreenClosesItself() {
        assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }
}
