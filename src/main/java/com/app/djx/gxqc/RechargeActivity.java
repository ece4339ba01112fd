/*
 * Tops up the wallet by passing the typed amount to PayHttp for WeChat or Alipay, then waits for a
 * local broadcast that carries the outcome. The receiver is registered in onCreate, before any
 * payment can start, and removed in onDestroy. A success result shows its text and closes the
 * screen. A failure result shows its text and keeps the screen open for another attempt.
 */
package com.app.djx.gxqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import http.PayHttp;

/**
 * 余额充值：extra "yue" 是钱包里显示的余额文字（如 "100.00元"）
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_yue;
    private EditText ed_money;
    private Button btn_wx, btn_alipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pay.complie"));
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("余额充值");
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        ed_money = (EditText) findViewById(R.id.ed_money);
        btn_wx = (Button) findViewById(R.id.btn_wx);
        btn_alipay = (Button) findViewById(R.id.btn_alipay);
        // getCharSequenceExtra keeps any styling in the balance text. If the extra is missing, the
        // view is left blank.
        tv_yue.setText(getIntent().getCharSequenceExtra("yue"));
        btn_wx.setOnClickListener(this);
        btn_alipay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only emptiness is checked here, and the trimmed text goes to PayHttp as it is.
        String money = ed_money.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            toast("请输入充值金额");
            return;
        }
        switch (v.getId()) {
            case R.id.btn_wx:
                // The WeChat path uses the shared API from MyApplication, which is created and
                // registered on first use. The "B" and the two empty strings are passed the same
                // way to both providers.
                PayHttp.postWx(this, MyApplication.getWXApi(), money, "B", "", "");
                break;
            case R.id.btn_alipay:
                PayHttp.postAlipay(this, money, "B", "", "");
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any result other than the two exact strings is ignored, and the screen stays as it
            // is.
            String result = intent.getStringExtra("result");
            if ("支付成功".equals(result)) {
                toast(result);
                finish();
            } else if ("支付失败".equals(result)) {
                toast(result);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
