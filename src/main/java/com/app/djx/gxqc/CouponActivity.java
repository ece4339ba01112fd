/*
 * Reads the caller's coupon list once and shows one status group at a time in the ListView,
 * replacing the adapter on every tab tap. initView opens on the unused group, so the list must
 * already be read from the intent when initView runs. A local receiver is registered in onCreate
 * and removed in onDestroy, and it closes the screen when the use broadcast arrives.
 */
package com.app.djx.gxqc;

import adapter.CouponAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.CouponBean;

import java.util.ArrayList;

/**
 * 优惠券：extra "data" 的列表按状态分成 未使用("0") / 已使用("1") / 已失效("2") 三页。
 * 点击一行时 CouponAdapter 广播 "com.mocha.coupon.use"，本页收到后关闭。
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_unused, tv_used, tv_invalid;
    private ListView listView;
    /**
     * The full list from the intent. Each tab filters it afresh, and nothing here changes it.
     */
    private ArrayList<CouponBean> list;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        list = (ArrayList<CouponBean>) getIntent().getSerializableExtra("data");
        // Local broadcasts stay inside this app's process. The matching unregister is in
        // onDestroy, so the receiver lives exactly as long as the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.mocha.coupon.use"));
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("优惠券");
        tv_unused = (TextView) findViewById(R.id.tv_unused);
        tv_used = (TextView) findViewById(R.id.tv_used);
        tv_invalid = (TextView) findViewById(R.id.tv_invalid);
        listView = (ListView) findViewById(R.id.listView);
        tv_unused.setOnClickListener(this);
        tv_used.setOnClickListener(this);
        tv_invalid.setOnClickListener(this);
        // The default tab is status "0", which needs list already set in onCreate.
        showTab(tv_unused, "0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unused:
                showTab(tv_unused, "0");
                break;
            case R.id.tv_used:
                showTab(tv_used, "1");
                break;
            case R.id.tv_invalid:
                showTab(tv_invalid, "2");
                break;
        }
    }

    /**
     * Shows the coupons whose status equals the given one; the tab's own word is the adapter type.
     */
    private void showTab(TextView tab, String status) {
        // All three tabs are greyed first and then only the chosen one turns blue, so exactly one
        // tab is ever highlighted.
        tv_unused.setTextColor(Color.parseColor("#a6a6a6"));
        tv_used.setTextColor(Color.parseColor("#a6a6a6"));
        tv_invalid.setTextColor(Color.parseColor("#a6a6a6"));
        tab.setTextColor(Color.parseColor("#3986f8"));
        // A new list is built on every tap. For example, five coupons with statuses 0, 1, 0, 2, 0
        // give three rows on the unused tab and one on each of the others. A coupon with any other
        // status, or null, shows on no tab.
        ArrayList<CouponBean> tabList = new ArrayList<>();
        for (CouponBean bean : list) {
            if (status.equals(bean.getStatus())) {
                tabList.add(bean);
            }
        }
        // A fresh adapter is made each time, with the tab's label text as its third argument.
        listView.setAdapter(new CouponAdapter(this, tabList, tab.getText().toString()));
    }

    /**
     * Any intent on the registered action finishes the screen, and its extras are not read.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
