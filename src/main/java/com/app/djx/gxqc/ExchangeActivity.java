/*
 * Posts the entered redemption code with the current user's id to the exchange endpoint and
 * reports the server's answer. A blank entry is stopped before any request is made. The reply
 * field returnData picks the outcome: "0" closes the screen, "1" and "2" each show a message, and
 * any other value shows nothing.
 */
package com.app.djx.gxqc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换优惠券
 */
public class ExchangeActivity extends BaseActivity {

    private EditText ed_code;
    private Button btn_exchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("兑换优惠券");
        ed_code = (EditText) findViewById(R.id.ed_code);
        btn_exchange = (Button) findViewById(R.id.btn_exchange);
        btn_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
    }

    private void exchange() {
        // Trimming makes a code of only spaces count as empty.
        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("请输入兑换码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("code", code);
        HttpUtils.post(this, Urls.exchangeCoupon, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    // A reply that is not JSON or has no returnData throws JSONException. Only the
                    // stack trace is printed, and the user sees no message.
                    String result = new JSONObject(json).getString("returnData");
                    if (result.equals("0")) {
                        toast("兑换成功");
                        // finish is posted to the UI thread whichever thread delivers the result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else if (result.equals("1")) {
                        toast("兑换码不存在");
                    } else if (result.equals("2")) {
                        toast("兑换码已使用");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // On a network failure the code stays in the box, so the user can tap again.
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}
