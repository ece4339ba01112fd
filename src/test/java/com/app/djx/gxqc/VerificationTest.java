/*
 * Robolectric tests of VerificationActivity, a ViewPager screen whose page 1 takes a name and ID
 * card number, page 2 takes the deposit and page 3 confirms it. page() and waitPage() let each
 * step wait for the asynchronous page switch and then check the title. The first test runs a new
 * user through all three pages and fails one Alipay payment before the PayTask stub is told to
 * answer paid. The second test shows that the authType extra, or the logged-in user's own status
 * when there is no extra, picks the opening page.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VerificationTest extends AppTestCase {

    /**
     * getCurrentItem is zero-based, so the pages checked here (1, 2 and 3) are the second to
     * fourth items.
     */
    private static int page(VerificationActivity screen) {
        return ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * The page changes only after a server answer, so the page index is polled first and the title
     * is checked only once it matches.
     */
    private static void waitPage(VerificationActivity screen, int page, String title) {
        waitFor(title, () -> page(screen) == page);
        assertEquals(title, text(screen, R.id.tv_title));
    }

    @Test
    public void certifiesPaysTheDepositAndIsDone() {
        login(NEW_USER);
        VerificationActivity screen = open(VerificationActivity.class, new Intent());
        waitPage(screen, 1, "身份认证");
        ((TextView) screen.findViewById(R.id.ed_name)).setText("李四");
        ((TextView) screen.findViewById(R.id.ed_idcard)).setText("130602199201010022");
        screen.findViewById(R.id.btn_submit).performClick();
        waitPage(screen, 2, "充值押金");
        // Submitting the identity sets the stub server's user "2" to userStatus "1" before the
        // deposit page shows.
        assertEquals("1", StubServer.user("2").getString("userStatus"));

        // With the stub's default unpaid answer, the payment fails and the screen stays on page 2.
        screen.findViewById(R.id.btn_alipay).performClick();
        waitToast("支付失败");
        assertEquals(2, page(screen));
        // From here on, every PayTask.payV2 answers "9000" (paid), so the same button now leads to
        // page 3.
        PayTask.setPaidForTest(true);
        screen.findViewById(R.id.btn_alipay).performClick();
        waitPage(screen, 3, "充值成功");
    }

    @Test
    public void followsTheVerificationState() {
        // authType 0 shows the under-review toast and closes the screen at once.
        VerificationActivity review = open(VerificationActivity.class, new Intent().putExtra("authType", 0));
        waitToast("审核中，请稍后");
        assertTrue(review.isFinishing());
        waitPage(open(VerificationActivity.class, new Intent().putExtra("authType", 1)), 2, "充值押金");
        // authType 2 shows the failure toast but keeps the screen open on page 1 so the user can
        // submit again.
        VerificationActivity failed = open(VerificationActivity.class, new Intent().putExtra("authType", 2));
        waitToast("审核失败，请重新审核");
        waitPage(failed, 1, "身份认证");
        // Without the extra, the status comes from the logged-in USER's server record, which here
        // leads to the deposit page.
        login(USER);
        waitPage(open(VerificationActivity.class, new Intent()), 2, "充值押金");
    }
}
