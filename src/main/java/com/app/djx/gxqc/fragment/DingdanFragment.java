/*
 * Shows the user's vehicle orders in a pull-to-refresh list filtered by three tabs, loading one
 * page per request. Pulling down reloads page 1 and pulling up appends the next page. Each load
 * starts both a 500 ms timer thread and the request, and refreshLV updates the list and ends the
 * refresh indicators only after both have reported. Tapping an order opens a screen chosen by its
 * paytype. A broadcast carrying a "result" extra on the "listrefresh" or "setorder" action calls
 * doPullRefreshing again; the receiver lives from onCreateView to onDestroyView, matching the
 * ButterKnife binding.
 */
package com.app.djx.gxqc.fragment;

import adapter.DingdanAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.app.djx.gxqc.OppointmentCarActivity;
import com.app.djx.gxqc.OrderInfoActivity;
import com.app.djx.gxqc.PayActivity;
import com.app.djx.gxqc.R;
import com.app.djx.gxqc.UseCarActivity;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshBase;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;
import com.bean.DingdanBean;
import com.bean.OrderBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingdanFragment extends Fragment {
    private DingdanAdapter adapter;
    @Bind(R.id.fdsp_prlv)
    PullToRefreshListView mPullRefreshView;
    @Bind(R.id.atydb_ll_shcy)
    LinearLayout ll_spcy;
    private ListView listView;
    /**
     * Replaced, not mutated, on each reply; the click handler and the adapter both read the
     * current reference.
     */
    private List<DingdanBean> list = new ArrayList<>();
    /**
     * Sent as the "type" request parameter; the tab clicks set it to "0", "2" or "1".
     */
    private String str_ybyd = "0";
    private int int_bandu = 1;
    private int pageNo = 1;
    /**
     * 0 for a pull-down, which replaces the rows, and 1 for a pull-up, which appends them; read
     * when the reply arrives.
     */
    private int isXlSl = 0;
    DingdanBean defaultOrder = new DingdanBean();

    @Bind(R.id.btn_top_left)
    ImageButton btn_top_left;
    int itemId = -1;

    @Bind(R.id.tv_title)
    TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_dingdan, container, false);
        ButterKnife.bind(this, rootView);
        initView();
        regisReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        tv_title.setText("订单");
        btn_top_left.setVisibility(View.GONE);
        shezhiText(0);
        mPullRefreshView.setPullRefreshEnabled(true);
        mPullRefreshView.setPullLoadEnabled(true);
        listView = mPullRefreshView.getRefreshableView();
        mPullRefreshView.setLastUpdatedLabel("");
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts at page 1.
                isXlSl = 0;
                pageNo = 1;
                selectListByUserName();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isXlSl = 1;
                // Advanced before the request is sent; onFailure rolls it back if the request
                // fails.
                pageNo++;
                selectListByUserName();
            }
        });
        adapter = new DingdanAdapter(getActivity(), list);
        listView.setDivider(new ColorDrawable(Color.parseColor("#f1f1f1")));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // paytype picks the screen: "3" and "1" pass the whole order, "0" copies fields
                // into an OrderBean with the order flag set, and "2" passes only the order id. Any
                // other value opens nothing.
                if (list.get(position).getPaytype().equalsIgnoreCase("3")) {
                    Intent intent = new Intent(getContext(), OppointmentCarActivity.class);
                    intent.putExtra("order", list.get(position));
                    startActivityForResult(intent, 0);
                } else if (list.get(position).getPaytype().equalsIgnoreCase("1")) {
                    Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                    intent.putExtra("order", list.get(position));
                    startActivityForResult(intent, 0);
                } else if (list.get(position).getPaytype().equalsIgnoreCase("0")) {
                    OrderBean bean = new OrderBean();
                    bean.setOrder(true);
                    bean.setOrderid(list.get(position).getOrderid());
                    bean.setVehicleid(list.get(position).getVehicleid());
                    bean.setStarttime(list.get(position).getStarttime());
                    bean.setDistanceprice(list.get(position).getDistanceprice());
                    bean.setTimeprice(list.get(position).getTimeprice());
                    Intent intent = new Intent(getContext(), UseCarActivity.class);
                    intent.putExtra("order", bean);
                    startActivityForResult(intent, 0);
                } else if (list.get(position).getPaytype().equalsIgnoreCase("2")) {
                    Intent intent = new Intent(getContext(), PayActivity.class);
                    intent.putExtra("orderid", list.get(position).getOrderid());
                    startActivityForResult(intent, 0);
                }

            }
        });
        // Called last, so the refresh listener and the adapter are in place before the first
        // refresh.
        mPullRefreshView.doPullRefreshing(true, 0);
    }

    /**
     * 0, 1 and 2 select the background for the first, second and third tab; other values keep the
     * current background.
     */
    private void shezhiText(int wz) {
        if (wz == 0) {
            ll_spcy.setBackgroundResource(R.drawable.jinxing);
        } else if (wz == 1) {
            ll_spcy.setBackgroundResource(R.drawable.quxiao);
        } else if (wz == 2) {
            ll_spcy.setBackgroundResource(R.drawable.wancheng);
        }
    }

    /**
     * 根据当前用户查找订单
     */
    private void selectListByUserName() {
        // Held here: after the user leaves, getActivity() is null in the threads below.
        final Activity activity = getActivity();
        // Timer half of the pair: it marks 500 ms as elapsed, so the indicator stays up at least
        // that long even when the reply comes sooner.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        is_totime = true;
                        refreshLV();
                    }
                });
            }
        }).start();
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("type", str_ybyd);
        // For example, the second tab on its first pull-up sends type "2" and pageNo "2".
        map.put("pageNo", pageNo + "");
        HttpUtils.post(getActivity(), Urls.getMyVehicleOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("car:" + json);
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A pull-up adds the next page below the rows shown; a pull-down replaces
                    // them. The click handler reads this field, so it matches what the adapter
                    // shows.
                    List<DingdanBean> rows = JSON.parseArray(jsonObject.getString("resultData"), DingdanBean.class);
                    if (isXlSl == 1) {
                        rows.addAll(0, list);
                    }
                    list = rows;
                    if (list.size() == 0) {
                    }
                    if (isXlSl == 0) {

                    }
                    // setData happens here, but notifyDataSetChanged waits in refreshLV until the
                    // timer has also fired.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(list);
                            is_urlsucess = true;
                            refreshLV();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error takes the failure path, so a pull-up's page number is rolled
                    // back here too.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (isXlSl == 1) {
                    // For example, with pages 1 and 2 shown, a failed pull-up that asked for page
                    // 3 sets pageNo back to 2, so the next pull-up asks for page 3 again.
                    pageNo--;
                }
                // Marked as arrived even on failure, so refreshLV can still end the refresh once
                // the timer fires.
                is_urlsucess = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLV();
                    }
                });
            }
        }, map);
    }

    /**
     * Each flag is set by its own half of a load, and refreshLV clears both together.
     */
    boolean is_totime = false;
    boolean is_urlsucess = false;

    /**
     * Called twice per load, once from each half. Only the call that finds both flags set updates
     * the list, ends both indicators and clears the flags for the next load.
     */
    private void refreshLV() {
        // The views are unbound once the user has left.
        if (is_totime && is_urlsucess && mPullRefreshView != null) {
            adapter.notifyDataSetChanged();
            mPullRefreshView.onPullDownRefreshComplete();
            mPullRefreshView.onPullUpRefreshComplete();
            is_totime = false;
            is_urlsucess = false;
        }
    }

    public static int RESULTCODE_DAISHENPFRG = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView, so each view creation pairs with
        // one registration.
        getActivity().unregisterReceiver(receiver);
        // Nulls the bound view fields, which refreshLV checks through mPullRefreshView.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.atydb_tv_dsh, R.id.atydb_tv_dsh1, R.id.atydb_tv_dcy})
    public void onClick(View view) {
        // Each tab sets the request type and a background index, then starts a new refresh. The
        // type and the index differ for the last two tabs; for example, the second tab sends type
        // "2" and shows background 1.
        switch (view.getId()) {
            case R.id.atydb_tv_dsh:
                str_ybyd = "0";
                int_bandu = 1;
                shezhiText(0);
                mPullRefreshView.doPullRefreshing(true, 0);
                break;
            case R.id.atydb_tv_dsh1:
                str_ybyd = "2";
                int_bandu = 2;
                shezhiText(1);
                mPullRefreshView.doPullRefreshing(true, 0);
                break;
            case R.id.atydb_tv_dcy:
                str_ybyd = "1";
                int_bandu = 3;
                shezhiText(2);
                mPullRefreshView.doPullRefreshing(true, 0);
                break;
            default:
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // Broadcasts without a "result" extra are ignored.
            if (result != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshView.doPullRefreshing(true, 0);
                    }
                });

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the screens opened by item clicks are not acted on here beyond the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void regisReceiver() {
        IntentFilter filter = new IntentFilter("listrefresh");
        // Both actions are delivered to the same receiver.
        filter.addAction("setorder");
        getActivity().registerReceiver(receiver, filter);
    }
}
