/*
 * Receives WeChat's callback and broadcasts any pay result locally on "com.pay.complie". The
 * screen closes after a response or after an intent WeChat does not handle. handleIntent routes
 * the intent to onReq or onResp, and onNewIntent repeats this for a reused instance.
 */
package com.app.djx.gxqc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.app.djx.gxqc.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调：把结果以 "com.pay.complie" 广播出去（"result" 为 支付成功 / 支付失败）后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that is not from WeChat gets no callback, so the screen closes at once.
        if (!MyApplication.getWXApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first, so getIntent() below hands WeChat this intent and not
        // the one that started the activity.
        setIntent(intent);
        if (!MyApplication.getWXApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Non-pay responses skip the broadcast. errCode 0 maps to the success text, and any other
        // code maps to the failure text.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.pay.complie");
            intent.putExtra("result", resp.errCode == 0 ? "支付成功" : "支付失败");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
