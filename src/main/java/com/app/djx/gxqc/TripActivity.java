/*
 * Lists the current user's orders requested with type "1" and opens the detail screen for a tapped
 * row. initView attaches the adapter to an empty list, and getTrips, called after it, swaps in the
 * server's list once the reply arrives. A missing or empty reply hides the list and shows the
 * nothing-found text instead.
 */
package com.app.djx.gxqc;

import adapter.DingdanAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bean.DingdanBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的行程：已完成的订单，点击打开订单详情
 */
public class TripActivity extends BaseActivity {

    private ListView listView;
    private TextView tv_nothing;
    private DingdanAdapter adapter;
    /**
     * Starts empty so the adapter and click handler have a list before the request returns.
     * getTrips replaces it rather than filling it.
     */
    private List<DingdanBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        initView();
        // Called after initView because its callback uses adapter, listView and tv_nothing.
        getTrips();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("我的行程");
        listView = (ListView) findViewById(R.id.listView);
        tv_nothing = (TextView) findViewById(R.id.tv_nothing);
        adapter = new DingdanAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TripActivity.this, OrderInfoActivity.class);
                // The list is read at tap time, so after a reload it matches the rows the adapter
                // shows. putExtra here compiles only because DingdanBean is Serializable or
                // Parcelable.
                intent.putExtra("order", list.get(position));
                startActivity(intent);
            }
        });
    }

    private void getTrips() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("type", "1");
        HttpUtils.post(this, Urls.getMyVehicleOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // data may be null or empty, and both cases are handled on the UI thread
                    // below.
                    final List<DingdanBean> data = JSON.parseArray(jsonObject.getString("resultData"), DingdanBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data == null || data.size() == 0) {
                                listView.setVisibility(View.GONE);
                                tv_nothing.setVisibility(View.VISIBLE);
                            } else {
                                // The field is pointed at the new list as well, so the click
                                // handler and the adapter index the same rows.
                                list = data;
                                adapter.setData(list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // This is fastjson's exception. A malformed reply is only logged, and the
                    // screen keeps its empty list.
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
