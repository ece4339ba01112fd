/*
 * Lists the cars available at a parking point for a time range and opens the details screen for a
 * chosen car. onCreate reads the parking id and the start and end times from the intent, and
 * initView posts them. The reply's returnData array is parsed with fastjson into CarBean objects,
 * which replace the list field. The list, or the empty state, is then shown on the UI thread, and
 * the parking id and times are passed on with the chosen car.
 */
package com.app.djx.gxqc;

import adapter.CarSListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bean.CarBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarListActivity  extends BaseActivity {
    private LinearLayout layout_nothing;
    private ListView listView;
    /**
     * Starts as an empty list, so a reply that fails to parse as JSON keeps it empty and leads to
     * the empty state.
     */
    private List<CarBean> list=new ArrayList<>();
    private String parking,stime,etime;
    private CarSListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list);
        parking=getIntent().getStringExtra("parking");
        stime=getIntent().getStringExtra("stime");
        etime=getIntent().getStringExtra("etime");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("车辆列表");
        layout_nothing= (LinearLayout) findViewById(R.id.layout_nothing);
        listView= (ListView) findViewById(R.id.listView);
        Map<String, String> map = new HashMap<>();
        map.put("parking", parking);
        map.put("stime", stime);
        map.put("etime", etime);
        HttpUtils.post(CarListActivity.this, Urls.getVehicleList, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("car list:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                   // Replaces the list as a whole; if returnData is missing from the reply,
                   // getString throws JSONException before the assignment happens.
                   list= JSON.parseArray(jsonObject.getString("returnData"),CarBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure as well, so a bad reply still switches the screen to
                // the empty layout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or empty list hides the ListView and shows the "nothing"
                        // layout instead.
                        if (list == null || list.size()==0){
                            listView.setVisibility(View.GONE);
                            layout_nothing.setVisibility(View.VISIBLE);
                        }else {
                            adapter=new CarSListAdapter(CarListActivity.this,list);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                                    // Only cars whose status is "1", compared ignoring case, open
                                    // CarInfoActivity; taps on other rows do nothing. The parking
                                    // id and times are passed along so the details screen can book
                                    // that slot.
                                    if (list.get(position).getStatus().equalsIgnoreCase("1")) {
                                        Intent intent = new Intent(CarListActivity.this, CarInfoActivity.class);
                                        intent.putExtra("data", list.get(position));
                                        intent.putExtra("parking", parking);
                                        intent.putExtra("stime", stime);
                                        intent.putExtra("etime", etime);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure only the message appears; the list and the empty layout keep their
                // initial visibility.
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}
