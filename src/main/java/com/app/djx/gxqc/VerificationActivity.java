/*
 * Hosts a four-step account flow (phone, identity, deposit, finished) as fragments in a pager
 * whose page is set from code: by this activity at startup, and by the static setChange for
 * callers elsewhere. On creation the pager moves to page 1. The audit state then decides the next
 * step; it comes from the "authType" extra, or from a server lookup when the extra is absent. A
 * pending audit closes the screen, a passed audit jumps to the deposit page, and a failed one
 * stays on page 1 with a message. Each page change retitles the screen and ticks the checkbox of
 * the step before it.
 */
package com.app.djx.gxqc;

import adapter.FragmentAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserBean;
import com.money.MoneyBikeFragment;
import com.money.MoneyDepositFragment;
import com.money.MoneyPhoneFragment;
import com.money.MoneyRealNameFragment;
import com.umeng.analytics.MobclickAgent;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.NoScrollViewPager;

/**
 * Keeps the pager in a static field so setChange can reach it without an instance; that field
 * points at the pager of the most recently created instance.
 */
public class VerificationActivity extends FragmentActivity {
    private CheckBox check_phone,check_real_name,check_deposit,check_bike;
    private MoneyBikeFragment bikeFragment;
    private MoneyDepositFragment depositFragment;
    private MoneyPhoneFragment phoneFragment;
    private MoneyRealNameFragment realNameFragment;
    private static NoScrollViewPager viewPager;
    /**
     * The default -1 means no extra was passed, and it triggers the server lookup below.
     */
    private int authType=-1;//0正在审核   1审核通过   2审核失败
    private FragmentManager manager;
    /**
     * Page order is fixed by the add calls in initView: 0 phone, 1 real name, 2 deposit, 3 bike.
     * The switch cases and setCurrentItem numbers rely on this order.
     */
    private List<Fragment> list=new ArrayList<>();
    private ImageButton btn_top_left;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        initView();
    }
    private void initView(){
        tv_title= (TextView) findViewById(R.id.tv_title);
        btn_top_left= (ImageButton) findViewById(R.id.btn_top_left);
        btn_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bikeFragment=new MoneyBikeFragment();
        depositFragment=new MoneyDepositFragment();
        phoneFragment=new MoneyPhoneFragment();
        realNameFragment=new MoneyRealNameFragment();
        list.add(phoneFragment);
        list.add(realNameFragment);
        list.add(depositFragment);
        list.add(bikeFragment);
        manager=getSupportFragmentManager();
        viewPager= (NoScrollViewPager) findViewById(R.id.viewPager);
        check_phone= (CheckBox) findViewById(R.id.check_phone);
        check_real_name= (CheckBox) findViewById(R.id.check_real_name);
        check_deposit= (CheckBox) findViewById(R.id.check_deposit);
        check_bike= (CheckBox) findViewById(R.id.check_bike);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),list));
        // Added before setCurrentItem(1), so the move to page 1 at startup also sets its title and
        // ticks the phone box.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 0 has no case, so its title and boxes keep whatever the layout set.
                        switch (position){
                            case 1:tv_title.setText("身份认证");break;
                            case 2:tv_title.setText("充值押金");break;
                            case 3:tv_title.setText("充值成功");break;
                        }
                        // Each page ticks the box of the previous step; for example, reaching page
                        // 2 (deposit) ticks the real-name box. Nothing here unticks a box, so
                        // going back leaves earlier ticks in place.
                        switch (position){
                            case 1:check_phone.setChecked(true);break;
                            case 2:check_real_name.setChecked(true);break;
                            case 3:check_deposit.setChecked(true);break;
                        }
                    }
                });

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(1);
        viewPager.setNoScroll(true);
        //根据传入的authType判断认证状态
        authType=getIntent().getIntExtra("authType",-1);
        if (authType==-1){
            //未传入时请求用户信息判断认证状态
            Map<String,String>map=new HashMap<>();
            map.put("id",UserBean.getUserBean().getId());
            // Until the reply is handled in the callback, the user sees page 1.
            HttpUtils.post(VerificationActivity.this,Urls.getUserInfo, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println("userinfo"+json);
                    try {
                        JSONObject object=new JSONObject(json);
                        JSONObject jsonObject=object.getJSONObject("user");
                        // A missing field yields the fallback "null", which matches no branch, so
                        // the screen stays on page 1 with no message. A reply without a "user"
                        // object ends in the JSONException catch, also without a message.
                        String userStatus=jsonObject.optString("userStatus","null");//0正在审核   1审核通过   2审核失败
                        if (userStatus.equals("0")){
                            toast("审核中，请稍后");
                            finish();
                        }else if (userStatus.equals("1")){
                            // Posted to the UI thread because this code does not fix which thread
                            // the callback runs on; runOnUiThread runs it at once when already on
                            // that thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(2);
                                }
                            });
                        }else if (userStatus.equals("2")){
                            toast("审核失败，请重新审核");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    toast("网络出现异常，请检查网络连接");
                }
            },map);

        }else if (authType==0){
            toast("审核中，请稍后");
            finish();
        }else if (authType==1){
            // onCreate already runs on the UI thread, so runOnUiThread executes this immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(2);
                }
            });
        }else if (authType==2){
            toast("审核失败，请重新审核");
        }
    }
    /**
     * Can be called from any thread, because the toast is always shown from the UI thread.
     */
    private void toast(final String str){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VerificationActivity.this,str,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Needs an instance whose initView has already run; before that viewPager is null and this
     * call throws NullPointerException.
     */
    public static void setChange(int i){
        viewPager.setCurrentItem(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time each visible session
        // of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
