/*
 * Ends a rental: shows the order, vehicle and position handed in by the caller, then on tap posts
 * them with the user's id to the end-order endpoint. All four extras are kept as strings and sent
 * exactly as received. A reply whose resultData is "0" opens payment for the same order and closes
 * this screen. Any other value shows a failure message and leaves the screen open for another try.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还车：extras "orderid", "vehicleId", "latitude", "longitude"；还车成功后去支付
 */
public class FinishUseActivity extends BaseActivity {

    private TextView tv_order, tv_vehicle, tv_location;
    private Button btn_finish;
    /**
     * Each is set once in onCreate from the intent. A missing extra stays null and appears as
     * "null" in the labels.
     */
    private String orderid, vehicleId, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_use);
        orderid = getIntent().getStringExtra("orderid");
        vehicleId = getIntent().getStringExtra("vehicleId");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("还车");
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_vehicle = (TextView) findViewById(R.id.tv_vehicle);
        tv_location = (TextView) findViewById(R.id.tv_location);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        tv_order.setText("订单号：" + orderid);
        tv_vehicle.setText("车辆编号：" + vehicleId);
        // Coordinates are shown raw with latitude first, e.g. "还车位置：22.5, 113.9".
        tv_location.setText("还车位置：" + latitude + ", " + longitude);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endOrder();
            }
        });
    }

    private void endOrder() {
        // The keys are the endpoint's parameter names, and the values come straight from the
        // extras.
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("orderid", orderid);
        map.put("vehicleId", vehicleId);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        HttpUtils.post(this, Urls.endOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    // Only the exact string "0" counts as success. A reply with no resultData
                    // throws and is only logged.
                    if (new JSONObject(json).getString("resultData").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // PayActivity fetches the order and its price itself.
                                Intent intent = new Intent(FinishUseActivity.this, PayActivity.class);
                                intent.putExtra("orderid", orderid);
                                startActivity(intent);
                                // finish comes after startActivity, so pressing back from payment
                                // does not return to this screen.
                                finish();
                            }
                        });
                    } else {
                        toast("还车失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // The request can be repeated by tapping the button again.
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}
