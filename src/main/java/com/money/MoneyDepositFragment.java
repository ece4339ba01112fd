/*
 * Deposit page: shows the stored deposit amount, starts a WeChat or Alipay payment for it, and
 * listens for a result on "com.pay.complie". A success result moves the host to page 3, and any
 * other non-null result is shown as a toast. The receiver lives from onCreateView to
 * onDestroyView, matching the view's lifetime.
 */
package com.money;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.djx.gxqc.MyApplication;
import com.app.djx.gxqc.R;
import com.app.djx.gxqc.VerificationActivity;

import http.PayHttp;

import preference.CommonPreference;

/**
 * 认证第 2 页：充值押金，金额为登录时返回的 "Yajin"
 */
public class MoneyDepositFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from preferences each time the view is created; when no "Yajin" was saved, the label
     * shows only the unit.
     */
    private String yajin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_deposit, container, false);
        yajin = CommonPreference.getStringValue("Yajin", "");
        TextView tv_deposit = (TextView) view.findViewById(R.id.tv_deposit);
        Button btn_wx = (Button) view.findViewById(R.id.btn_wx);
        Button btn_alipay = (Button) view.findViewById(R.id.btn_alipay);
        tv_deposit.setText(yajin + "元");
        btn_wx.setOnClickListener(this);
        btn_alipay.setOnClickListener(this);
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.pay.complie"));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wx:
                // Both buttons pass the same amount, then "C" and two empty strings. The payment
                // result arrives only through the broadcast, never as a return value.
                PayHttp.postWx(getActivity(), MyApplication.getWXApi(), yajin, "C", "", "");
                break;
            case R.id.btn_alipay:
                PayHttp.postAlipay(getActivity(), yajin, "C", "", "");
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // Calling equals on the constant keeps a missing extra (null) from throwing; the
            // second branch then skips it.
            if ("支付成功".equals(result)) {
                VerificationActivity.setChange(3);
            } else if (result != null) {
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
