/*
 * Lets the user pay one order by account balance, WeChat or Alipay, optionally with a coupon. The
 * order id, coupon code and amount arrive as intent extras; when no amount is given, getOrder
 * fetches the user's current order and initData takes the price from it. The coupon row loads the
 * user's coupons and opens a picker, whose choice comes back through a local broadcast receiver.
 * That receiver also handles payment result messages, and it is registered in onCreate and removed
 * in onDestroy. Each payment route reads couponCode and money at click time, so updates from the
 * receiver and from getOrder apply to later clicks.
 */
package com.app.djx.gxqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.CouponBean;
import com.bean.OrderBean;
import com.bean.UserBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import http.HttpUtils;
import http.PayHttp;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_money, tv_order;
    private LinearLayout ly_yue, ly_api, ly_wx, layout_coupon;
    private TextView tv_coupon_num;
    private OrderBean orderBean;
    private IWXAPI api;
    /**
     * couponCode stays null until a coupon is given in the intent or picked. money stays null
     * until the intent or initData supplies it.
     */
    private String orderid, couponCode, money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Paired with the unregister call in onDestroy.
        regisReceiver();
        orderid = getIntent().getStringExtra("orderid");
        couponCode = getIntent().getStringExtra("couponCode");
        money = getIntent().getStringExtra("money");
        initView();
        // Started with the order id alone: the price comes with the order.
        if (money == null) {
            getOrder();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("选择支付方式");
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_order = (TextView) findViewById(R.id.tv_order);
        layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
        tv_coupon_num = (TextView) findViewById(R.id.tv_num_coupon);
        layout_coupon.setOnClickListener(this);
        ly_yue = (LinearLayout) findViewById(R.id.ly_yue);
        ly_api = (LinearLayout) findViewById(R.id.ly_api);
        ly_wx = (LinearLayout) findViewById(R.id.ly_wx);
        ly_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat and Alipay both receive the same arguments: the amount, the literal "A",
                // the coupon code (or an empty string when none is chosen) and the order id. The
                // payment itself is carried out inside PayHttp.
                if (couponCode != null) {
                    PayHttp.postWx(PayActivity.this, MyApplication.getWXApi(), money, "A", couponCode, orderid);
                } else {
                    PayHttp.postWx(PayActivity.this, MyApplication.getWXApi(), money, "A", "", orderid);
                }
            }
        });
        ly_api.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponCode != null) {
                    PayHttp.postAlipay(PayActivity.this, money, "A", couponCode, orderid);
                } else {
                    PayHttp.postAlipay(PayActivity.this, money, "A", "", orderid);
                }
            }
        });

        ly_yue.setOnClickListener(this);
        tv_money.setText(money + "元");
        tv_order.setText(orderid);
    }

    /**
     * The back key is swallowed. Within this class, the screen closes only after a successful
     * payment.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Balance payment: posts the user id, order id and amount, and adds the coupon code
            // only when one is set.
            case R.id.ly_yue:
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", UserBean.getUserBean().getId());
                map.put("orderid", orderid);
                map.put("price", money);
                if (couponCode != null) {
                    map.put("couponCode", couponCode);
                }
                HttpUtils.post(this, Urls.payForOrder, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // "0" in returnData is the only success reply; any other value shows a
                            // failure toast.
                            if (object.getString("returnData").equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                                        // 发送未结算消息
                                        Intent dintent = new Intent();
                                        dintent.setAction("setnoorder");
                                        PayActivity.this.sendBroadcast(dintent);
                                        // Clearing orderFix stops initData from forcing a zero
                                        // price the next time it runs.
                                        CommonPreference.setBooleanValue("orderFix", false);

                                        // A second broadcast asks listeners to refresh their lists
                                        // before this screen closes.
                                        Intent intent1 = new Intent();
                                        intent1.setAction("listrefresh");
                                        intent1.putExtra("result", "刷新");
                                        PayActivity.this.sendBroadcast(intent1);
                                        PayActivity.this.finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply without a string returnData lands here and is reported as a
                            // failed payment.
                            e.printStackTrace();
                            toast("支付失败");
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, map);
                break;
            // Coupon picker: the user's coupons are fetched and copied field by field into
            // CouponBean objects. They are then handed to CouponActivity as a serializable list
            // under "data".
            case R.id.layout_coupon:
                Map<String, String> mapCoupon = new HashMap<String, String>();
                mapCoupon.put("uid", UserBean.getUserBean().getId());
                HttpUtils.post(this, Urls.getMyCoupon, new HttpUtils.callback() {
                    @Override
                    public void result(final String json) {
                        try {

                            ArrayList<CouponBean> list_data = new ArrayList<>();
                            JSONObject object = new JSONObject(json);
                            JSONArray array = object.getJSONArray("returnData");
                            // If any coupon lacks one of the eight keys, the whole list is
                            // abandoned, the error toast shows and the picker stays closed. An
                            // empty array opens the picker with an empty list.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                CouponBean couponBean = new CouponBean();
                                couponBean.setCoupon_code(data.getString("coupon_code"));
                                couponBean.setStatus(data.getString("status"));
                                couponBean.setEndtime(data.getString("endtime"));
                                couponBean.setStarttime(data.getString("starttime"));
                                couponBean.setPrice(data.getString("price"));
                                couponBean.setTypename(data.getString("typename"));
                                couponBean.setType(data.getString("type"));
                                couponBean.setId(data.getString("id"));
                                list_data.add(couponBean);
                            }
                            Intent intentCoupon = new Intent(PayActivity.this, CouponActivity.class);
                            intentCoupon.putExtra("data", list_data);
                            startActivity(intentCoupon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, mapCoupon);
                break;
        }
    }

    /**
     * Fetches by user id, not by order id, and takes the first entry of resultData as the order to
     * pay. An empty array throws JSONException, which is only printed, so the amount stays unset.
     */
    private void getOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray("resultData");
                    object = array.getJSONObject(0);
                    // The bean comes from OrderBean.getOrderBean(), and the fields set here are
                    // what initData reads back from it.
                    orderBean = OrderBean.getOrderBean();
                    orderBean.setPaytype(object.getString("paytype"));
                    orderBean.setId(object.getString("id"));
                    orderBean.setStarttime(object.getString("starttime"));
                    orderBean.setPrice(object.getString("price"));
                    orderBean.setEndtimee(object.getString("endtimee"));
                    orderBean.setOrderid(object.getString("orderid"));
                    orderBean.setTime(object.getString("time"));
                    // trip is parsed as an int and then divided as a double, so "2500" is stored
                    // as "2.5".
                    double trip = Integer.parseInt(object.getString("trip"));
                    orderBean.setTrip(trip / 1000 + "");
                    orderBean.setUid(object.getString("uid"));
                    orderBean.setVehicleid(object.getString("vehicleid"));
                    // initData touches views, so it runs on the UI thread once the bean is filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    /**
     * Sets money from the fetched order so the payment buttons charge that amount. The orderid
     * field keeps the intent value; only the label shows the fetched order id.
     */
    private void initData() {
        // 判断是否发生了定额
        boolean fix = CommonPreference.getBooleanValue("orderFix", false);
        // When the orderFix flag is set, the order is shown and charged as 0.
        if (fix) {  // 定额
            orderBean.setPrice("0");
        }
        money = orderBean.getPrice();
        tv_money.setText(orderBean.getPrice() + "元");
        tv_order.setText(orderBean.getOrderid());
    }

    /**
     * Handles both filter actions the same way. A CouponBean under "data" becomes the coupon for
     * later payments. A "result" string triggers a list refresh and, for the two known texts, a
     * toast, with success also sending setnoorder and closing the screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            final String result = intent.getStringExtra("result");
            CouponBean coupon = (CouponBean) intent.getSerializableExtra("data");
            if (coupon != null) {
                couponCode = coupon.getCoupon_code();
                tv_coupon_num.setText(couponCode);
            }
            // Any non-null result, even an unrecognised text, sends the list refresh, but other
            // texts get no toast.
            if (result != null) {
                Intent tintent = new Intent();
                tintent.setAction("listrefresh");
                tintent.putExtra("result", "刷新");
                sendBroadcast(tintent);
                if (result.equalsIgnoreCase("支付成功")) {
                    // 发送未结算消息
                    Intent dintent = new Intent();
                    dintent.setAction("setnoorder");
                    sendBroadcast(dintent);
                    // The toast and finish run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else if (result.equalsIgnoreCase("支付失败")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }


    };

    /**
     * Listens for the coupon choice and payment result actions on the app-local bus, so only
     * broadcasts sent through LocalBroadcastManager reach this receiver.
     */
    private void regisReceiver() {
        IntentFilter filter = new IntentFilter("com.mocha.coupon.use");
        filter.addAction("com.pay.complie");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in regisReceiver so the receiver does not outlive the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

}
