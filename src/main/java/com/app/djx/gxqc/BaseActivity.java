/*
 * Base activity for screens that share a title bar made of left and right image buttons, a
 * right-side text, a title text and a title image; it offers setters for them, a toast that can be
 * called from any thread, and analytics session hooks. Subclasses must call setContentView with a
 * layout holding those view ids and then initView before any setter, because each setter uses a
 * field that initView fills. The left button finishes the activity unless setOnLeftClickListener
 * replaces that listener.
 */
package com.app.djx.gxqc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	/** 标题控件 */
	private ImageButton btn_left, btn_right;
	private TextView tv_title,tv_top_right;
	private ImageView iv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		btn_left = (ImageButton) findViewById(R.id.btn_top_left);
		btn_right = (ImageButton) findViewById(R.id.btn_top_right);
		tv_top_right = (TextView) findViewById(R.id.tv_top_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
        iv_title = (ImageView) findViewById(R.id.iv_title);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    //设置标题
	public void setTitle(String title) {
		 tv_title.setText(title);
	}
	////设置标题背景
	public void setTitleBg() {
		 iv_title.setVisibility(View.VISIBLE);
	}
	/////设置左键是否可见
	public void setLeftVisible(boolean left) {
		// Only hides the button; passing true leaves it as it is, so this cannot re-show a button
		// hidden earlier.
		if (!left) {
			btn_left.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setRightVisible(boolean right) {
		// Only shows the button; passing false leaves its current visibility unchanged.
		if (right) {
			btn_right.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightTextVisible(boolean right) {
		if (right) {
			tv_top_right.setVisibility(View.VISIBLE);
		}
	}
    //设置右侧icon
	public void setRightTextImage(Drawable drawable) {
		// setCompoundDrawables uses the drawable's own bounds, so callers must set those bounds
		// first or the icon will not show.
		tv_top_right.setCompoundDrawables(drawable, null, null, null);
	}
	/////设置右键值
	public void setRightText(String title) {
		 tv_top_right.setText(title);
	}
	//设置左侧的图片
	public void setLeftImage(int id) {
		btn_left.setImageResource(id);
	}
	//设置右侧的图片
	public void setRightImage(int id) {
		btn_right.setImageResource(id);
	}
	
	// 设置左侧点击事件
	public void setOnLeftClickListener(View.OnClickListener onLeftLClickListener) {
		btn_left.setOnClickListener(onLeftLClickListener);
	}
	// 设置右侧点击事件
	public void setOnRightClickListener(View.OnClickListener onLeftLClickListener) {
		btn_right.setOnClickListener(onLeftLClickListener);
	}
	// 设置右侧文字点击事件
	public void setOnRightTextClickListener(View.OnClickListener onLeftLClickListener) {
		tv_top_right.setOnClickListener(onLeftLClickListener);
	}
	
	////////////////界面上打印
	public void toast(final String str) {
		// Posted to the UI thread, so network callbacks on other threads can call toast directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});

	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session resume to the MobclickAgent analytics agent, paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
