package http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.bean.UserBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the back end for a WeChat or Alipay payment and hands it to that SDK. type: "A" pays an
 * order, "B" recharges the balance, "C" pays the deposit. The outcome is broadcast as
 * "com.pay.complie" with "result" 支付成功 or 支付失败 (PayActivity and MoneyActivity listen);
 * a WeChat payment that reaches the app reports back through WXPayEntryActivity instead.
 */
public class PayHttp {
    private static final String ACTION_PAY = "com.pay.complie";
    private static final String PAY_OK = "支付成功";
    private static final String PAY_FAIL = "支付失败";

    private static Map<String, String> payParams(String money, String type, String couponCode, String orderid) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("money", money);
        map.put("type", type);
        map.put("couponCode", couponCode);
        map.put("orderid", orderid);
        return map;
    }

    private static void sendResult(Context context, String result) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PAY).putExtra("result", result));
    }

    /**
     * resultData holds {appid, partnerid, prepayid, package, noncestr, timestamp, sign}. sendReq
     * answers false when WeChat is not installed; that counts as unpaid.
     */
    public static void postWx(final Context context, final IWXAPI api, String money, String type, String couponCode, String orderid) {
        HttpUtils.post(context, Urls.wxPay, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject data = new JSONObject(json).getJSONObject("resultData");
                    PayReq req = new PayReq();
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    if (!api.sendReq(req)) {
                        sendResult(context, PAY_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(context, PAY_FAIL);
                }
            }

            @Override
            public void onFailure() {
                sendResult(context, PAY_FAIL);
            }
        }, payParams(money, type, couponCode, orderid));
    }

    /**
     * resultData is the signed Alipay order string. payV2 blocks until the user is done, so it runs
     * here on HttpUtils' background thread; resultStatus "9000" means paid.
     */
    public static void postAlipay(final Context context, String money, String type, String couponCode, String orderid) {
        HttpUtils.post(context, Urls.aliPay, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    String orderInfo = new JSONObject(json).getString("resultData");
                    PayTask payTask = new PayTask((Activity) context);
                    Map<String, String> result = payTask.payV2(orderInfo, true);
                    if ("9000".equals(result.get("resultStatus"))) {
                        sendResult(context, PAY_OK);
                    } else {
                        sendResult(context, PAY_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendResult(context, PAY_FAIL);
                }
            }

            @Override
            public void onFailure() {
                sendResult(context, PAY_FAIL);
            }
        }, payParams(money, type, couponCode, orderid));
    }
}
