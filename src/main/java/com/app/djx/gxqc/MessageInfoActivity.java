/*
 * Shows one message: the detail text in the body and the title as the screen title, both taken
 * from the MessageBean passed under the "message" extra.
 */
package com.app.djx.gxqc;

import android.os.Bundle;
import android.widget.TextView;

import com.bean.MessageBean;

/**
 * 消息详情
 */
public class MessageInfoActivity extends BaseActivity {

    private TextView tv_mesage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        tv_mesage = (TextView) findViewById(R.id.tv_message);
        // Expects the bean that the message list put under "message".
        MessageBean messageBean = (MessageBean) getIntent().getSerializableExtra("message");
        tv_mesage.setText(messageBean.getDetails());
        setTitle(messageBean.getTitle());
    }
}
