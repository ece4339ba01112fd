/*
 * Reports a fault on one vehicle by posting the typed description with the user's id and the
 * vehicle id from the caller. An empty description is stopped before any request is made. When
 * resultData is "0", the screen closes with RESULT_OK so the caller can tell that a report went
 * through. Other values show a failure message and keep the text for another try.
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
 * 故障上报：extra "vehicleId"；上报成功后以 RESULT_OK 返回
 */
public class RepairVehicleActivity extends BaseActivity {

    private EditText ed_content;
    private Button btn_submit;
    /**
     * Read once in onCreate, and null if the caller did not pass it.
     */
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_vehicle);
        vehicleId = getIntent().getStringExtra("vehicleId");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("故障上报");
        ed_content = (EditText) findViewById(R.id.ed_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes whitespace-only text count as empty.
        String content = ed_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请描述车辆故障");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("vehicleId", vehicleId);
        map.put("content", content);
        HttpUtils.post(this, Urls.addFault, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    if (new JSONObject(json).getString("resultData").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // RESULT_OK is set before finish. Leaving with back instead
                                // returns the default RESULT_CANCELED.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        toast("上报失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}
