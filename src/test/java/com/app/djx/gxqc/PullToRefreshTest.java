/*
 * Tests PullToRefreshListView on its own, with no activity around it. The view is built on the
 * application context and given forty rows and a listener that counts pull-downs and pull-ups and
 * completes each one at once. at scrolls to a row and lays the view out at 320 by 480 pixels, and
 * drag sends a down, two moves and an up through dispatchTouchEvent and returns the counts. The
 * test checks that a pull-down counts only at the top, a pull-up counts only at the last row, and
 * neither counts once both are disabled.
 */
package com.app.djx.gxqc;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.djx.gxqc.pullrefreshview.PullToRefreshBase;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The fields belong to each test instance, so the counts start at zero in each test.
     */
    private final PullToRefreshListView view = new PullToRefreshListView(app);
    /** Pull-downs and pull-ups the listener has seen, as "down,up". */
    private int down, up;

    private void at(int row) {
        // A measure and layout pass after setSelection applies the scroll, since the view is not
        // attached to any window.
        view.getRefreshableView().setSelection(row);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);
    }

    /** A finger from the middle of the list, dragged by dy (down when positive), then lifted. */
    private String drag(int row, float dy) {
        at(row);
        long t = SystemClock.uptimeMillis();
        float[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}};
        for (float[] m : moves) {
            // The moves go to y 240 plus half of dy and then to 240 plus dy; for dy 300 the finger
            // goes 240, 390, 540 and lifts at 540.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 100, 240 + m[1], 0));
        }
        return down + "," + up;
    }

    @Test
    public void pullsDownAtTheTopAndUpAtTheEndOnlyWhenEnabled() {
        String[] rows = new String[40];
        Arrays.fill(rows, "car");
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, rows));
        view.setPullLoadEnabled(true);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
                down++;
                // Completing the refresh at once resets the view, so the next drag can trigger
                // again.
                v.onPullDownRefreshComplete();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
                up++;
                v.onPullUpRefreshComplete();
            }
        });
        // The counts add up across drags, and each pair shows one direction counting while the
        // opposite one is ignored.
        assertEquals("1,0", drag(0, 300));
        assertEquals("1,0", drag(0, -300));
        assertEquals("1,1", drag(39, -300));
        assertEquals("1,1", drag(39, 300));
        // Row 20 is neither the top nor the end, so neither drag counts.
        assertEquals("1,1", drag(20, 300));
        assertEquals("1,1", drag(20, -300));
        view.setPullRefreshEnabled(false);
        view.setPullLoadEnabled(false);
        assertEquals("1,1", drag(0, 300));
        assertEquals("1,1", drag(39, -300));
    }
}
