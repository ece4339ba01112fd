/*
 * Shows the notification center. It fetches the push-message list once on creation, turns each
 * entry into a MessageBean in the list that backs the MessageAdapter, then refreshes the ListView
 * or swaps it for an empty-state layout. Tapping a row records it in CommonPreference under the
 * message id joined with its trimmed add time, redraws the rows, and opens MessageInfoActivity
 * with that bean.
 */
package com.app.djx.gxqc;

import adapter.MessageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bean.MessageBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

/**
 * 通知中心
 */
public class MessageCenterActivity extends BaseActivity {

    private ListView listview;
    /**
     * Shared by the adapter and the response parser, so rows appear only after
     * notifyDataSetChanged runs.
     */
    private ArrayList<MessageBean> list = new ArrayList<>();
    private MessageAdapter adapter;
    private LinearLayout layout_nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("消息中心");
        layout_nothing = (LinearLayout) findViewById(R.id.layout_nothing);
        listview = (ListView) findViewById(R.id.listView);
        adapter = new MessageAdapter(this,list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The read flag's key is the id followed directly by the trimmed addtime; for
                // example, id "12" and addtime "t1 " give "12t1". The redraw comes before the
                // detail screen opens.
                CommonPreference.setBooleanValue(list.get(position).getId()+list.get(position).getAddtime().trim(), true);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(MessageCenterActivity.this,MessageInfoActivity.class);
                // The bean goes through the Intent as a Serializable extra under "message", the
                // key MessageInfoActivity reads back.
                intent.putExtra("message", list.get(position));
                startActivity(intent);

            }
        });
        HttpUtils.post(this, Urls.getJpushList, new HttpUtils.callback() {
            @Override
            public void result(String json) {
            System.out.println("message:"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("JPushList");
                    // All four fields are required. A missing one throws partway through the loop,
                    // and the catch then hides the list completely, even if earlier items were
                    // already added.
                    for (int i = 0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        MessageBean messageBean = new MessageBean();
                        messageBean.setId(object.getString("id"));
                        messageBean.setTitle(object.getString("title"));
                        messageBean.setAddtime(object.getString("addtime"));
                        messageBean.setDetails(object.getString("details"));
                        list.add(messageBean);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty "JPushList" array shows the empty-state layout instead of
                            // an empty list.
                            if (list.size() == 0){
                                listview.setVisibility(View.GONE);
                                layout_nothing.setVisibility(View.VISIBLE);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that can't be parsed, or that has no "JPushList", is shown the same
                    // way as having no messages.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listview.setVisibility(View.GONE);
                            layout_nothing.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        });
    }

}
