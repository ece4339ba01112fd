// Stand-in for Alipay's PayTask (billing stand-in): no payment is made; every payment answers
// unpaid ("6001") unless a test has called setPaidForTest(true), then it answers paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes every later payV2 answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (paidForTest) {
            answer.put("resultStatus", "9000");
            answer.put("result", "");
            answer.put("memo", "支付成功");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户取消");
        }
        return answer;
    }
}
