/*
 * Builds an invitation text around the share link tagged with the current user's id and hands it
 * to the system chooser, so the user picks which app sends it.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bean.UserBean;

import http.Urls;

/**
 * 邀请好友：通过系统分享发送邀请链接
 */
public class ShareActivity extends BaseActivity {

    private Button btn_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("邀请好友");
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link is Urls.share with "?uid=" and the user's id appended. The id is read
                // when the button is tapped, not when the screen opens.
                intent.putExtra(Intent.EXTRA_TEXT, "我在用共享汽车，邀请你一起来用车：" + Urls.share + "?uid=" + UserBean.getUserBean().getId());
                startActivity(Intent.createChooser(intent, "邀请好友"));
            }
        });
    }
}
