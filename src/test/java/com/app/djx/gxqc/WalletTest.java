/*
 * Robolectric tests of the wallet screen, MoneyActivity, and the screens it opens: the refund
 * dialog, the coupon list, recharge and code redemption. Most tests start from wallet(), which
 * logs in USER and waits until the server's deposit is shown, so every click acts on loaded data.
 * Backend.call changes server state directly, outside the screen under test, to reach cases that
 * the UI alone cannot set up. Each test then checks the StubServer records to confirm that a
 * failed action left them unchanged and a successful one stored its result.
 */
package com.app.djx.gxqc;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bean.CouponBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestCase {

    /** USER's wallet once the server's deposit has arrived. */
    private MoneyActivity wallet() {
        login(USER);
        MoneyActivity money = open(MoneyActivity.class, new Intent());
        // The deposit line is filled by an asynchronous load, so waiting for "299元" shows the
        // wallet has its server data.
        waitText(money, R.id.tv_num_deposit, "299元");
        return money;
    }

    private Dialog refundDialog(MoneyActivity money) {
        // While a deposit is held, tapping the deposit row shows a dialog, and getLatestDialog
        // returns the one just shown.
        money.findViewById(R.id.ly_deposit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsTheWalletAndRefundsTheDeposit() {
        MoneyActivity money = wallet();
        waitText(money, R.id.tv_money, "100.00元");
        waitText(money, R.id.tv_num_coupon, "1张");
        Dialog dialog = refundDialog(money);
        dialog.findViewById(R.id.btn_tui).performClick();
        // A successful refund shows "0元", closes the dialog and sets the server deposit to "0".
        waitText(money, R.id.tv_num_deposit, "0元");
        assertFalse(dialog.isShowing());
        assertEquals("0", StubServer.user("1").getString("deposit"));
        // With no deposit left, the same row now starts VerificationActivity instead of opening
        // the dialog.
        money.findViewById(R.id.ly_deposit).performClick();
        nextStarted(VerificationActivity.class);
    }

    @Test
    public void refusesARefundWithAnOpenOrderOrWithoutADeposit() {
        MoneyActivity money = wallet();
        // An open booking for user "1" makes the refund fail with the customer-service toast.
        String orderid = Backend.book("267101", "0");
        Dialog dialog = refundDialog(money);
        dialog.findViewById(R.id.btn_tui).performClick();
        waitToast("退款发生异常，请联系客服");
        // The order is cancelled and the deposit refunded elsewhere while this wallet still shows it.
        Backend.call("cancelOrder", "uid", "1", "orderid", orderid);
        Backend.call("userWithdrawals", "uid", "1");
        // The dialog still holds the old deposit, so the second tap reaches the server and gets
        // the no-deposit answer while the dialog stays open.
        dialog.findViewById(R.id.btn_tui).performClick();
        waitToast("没有充值押金");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void opensCouponsAndRechargeWhereWeChatAndAlipayEndUnpaid() {
        MoneyActivity money = wallet();
        money.findViewById(R.id.ly_coupon).performClick();
        // The coupons travel to CaptureActivity's neighbour screen as a serializable "data" extra,
        // so the cast is unchecked; the stub server gives USER three of them.
        List<CouponBean> coupons = (List<CouponBean>) waitStarted(CouponActivity.class).getSerializableExtra("data");
        assertEquals(3, coupons.size());
        assertEquals("QW10001", coupons.get(0).getCoupon_code());

        waitText(money, R.id.tv_money, "100.00元");
        // authType has no view to wait on, so the private field is read by reflection until it
        // reaches 1 before the balance row is tapped.
        waitFor("the verification status", () -> ReflectionHelpers.<Integer>getField(money, "authType") == 1);
        money.findViewById(R.id.ly_yue).performClick();
        RechargeActivity recharge = open(RechargeActivity.class, nextStarted(RechargeActivity.class));
        assertEquals("100.00元", text(recharge, R.id.tv_yue));
        ((TextView) recharge.findViewById(R.id.ed_money)).setText("50");
        recharge.findViewById(R.id.btn_wx).performClick();
        waitToast("支付失败");
        // The recorded toasts are cleared so that the Alipay wait cannot be satisfied by the
        // WeChat failure toast already shown.
        ShadowToast.reset();
        recharge.findViewById(R.id.btn_alipay).performClick();
        waitToast("支付失败");
        assertFalse(recharge.isFinishing());
        // Neither failed payment changed the server balance, which is still "100.00" as before the
        // recharge.
        assertEquals("100.00", StubServer.user("1").getString("balance"));
    }

    @Test
    public void redeemsACode() {
        MoneyActivity money = wallet();
        money.findViewById(R.id.ly_dui).performClick();
        ExchangeActivity exchange = open(ExchangeActivity.class, nextStarted(ExchangeActivity.class));
        redeem(exchange, "GX2024");
        waitToast("兑换成功");
        assertTrue(exchange.isFinishing());
        // The redeemed coupon is added after USER's three existing ones, at index 3.
        assertEquals("GX2024", StubServer.coupons("1").get(3).getString("coupon_code"));
    }

    @Test
    public void refusesAnEmptyAnUnknownAndAUsedCode() {
        login(USER);
        // The code is redeemed on the server before the screen opens, so the last attempt below
        // finds it already used.
        Backend.call("exchangeCoupon", "uid", "1", "code", "GX2024");
        ExchangeActivity exchange = open(ExchangeActivity.class, new Intent());
        redeem(exchange, "");
        waitToast("请输入兑换码");
        redeem(exchange, "NOPE");
        waitToast("兑换码不存在");
        redeem(exchange, "GX2024");
        waitToast("兑换码已使用");
        assertFalse(exchange.isFinishing());
        // Four coupons are the three existing ones plus the code redeemed above; none of the three
        // refused codes adds one.
        assertEquals(4, StubServer.coupons("1").size());
    }

    private void redeem(ExchangeActivity exchange, String code) {
        ((TextView) exchange.findViewById(R.id.ed_code)).setText(code);
        exchange.findViewById(R.id.btn_exchange).performClick();
    }
}
