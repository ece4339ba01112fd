/*
 * Shows one car's details and lets the user book it or start verification. onCreate reads the car
 * bean, parking id and start and end times from the launching intent. initView then fills the
 * views from the bean and sends two posts: one writes the parking point's name into the pick-up
 * and return fields, the other sets isDeposit when the user has paid a deposit. A tap on use_btn
 * either posts an order, when isDeposit is set, or forwards the same intent extras to
 * VerificationActivity, and a successful order shows a popup whose button finishes the activity.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.CarBean;
import com.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import http.HttpUtils;
import http.Urls;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.DensityUtils;

import view.RoundImageView;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener  {

    private LinearLayout main_layout;
    private ImageView iv_heard;
    private RoundImageView mIvPhoto;
    private TextView mTvName, mTvEn, mTvDi,mTvDp,mTvTp,qu_place,huan_place,mTvType;
    private ImageView mIvIcon;
    private TextView car_pai;
    /**
     * Photo height in pixels, computed in onCreate before initView applies it.
     */
    int height;
    private ImageLoader mImageLoader;
    private CarBean mBean;
    private String parking,stime,etime;
    private UserBean userBean;
    /**
     * Written from the deposit callback; it stays false until a response reports a deposit above
     * zero.
     */
    private boolean isDeposit = false;

    /**
     * Built on the first initAlertWindow call and reused after that.
     */
    private PopupWindow mPopupWindow_alert;
    private LinearLayout use_btn;
    private CheckBox buji_rd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        mBean = (CarBean) getIntent().getSerializableExtra("data");
        userBean = UserBean.getUserBean();
        parking = getIntent().getStringExtra("parking");
        stime = getIntent().getStringExtra("stime");
        etime = getIntent().getStringExtra("etime");

        // Half of the DensityUtils.getWidth value minus a 15dp gap converted to pixels, using
        // integer division; for example 1080 and 45 give 517.
        height = (DensityUtils.getWidth(this) - DensityUtils.dip2px(this, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    public void initView() {
        // The super call must come first, after setContentView, because it looks up the title bar
        // views that the setters below use.
        super.initView();
        setTitle("用车详情");
        setRightTextVisible(true);
        setOnRightTextClickListener(this);
        setRightText("寻车");

        main_layout= (LinearLayout) findViewById(R.id.main_layout);
        mIvPhoto = (RoundImageView) findViewById(R.id.iv_photo);
        mTvName = (TextView) findViewById(R.id.car_name);
        mTvEn = (TextView) findViewById(R.id.car_en);
        mTvDi = (TextView) findViewById(R.id.car_distance);
        mTvDp = (TextView) findViewById(R.id.car_dp);
        mTvTp = (TextView) findViewById(R.id.car_tp);
        mIvIcon = (ImageView) findViewById(R.id.car_i);

        qu_place= (TextView) findViewById(R.id.qu_place);
        huan_place= (TextView) findViewById(R.id.huan_place);
        mTvType = (TextView) findViewById(R.id.car_type);
        car_pai= (TextView) findViewById(R.id.car_pai);
        buji_rd= (CheckBox) findViewById(R.id.buji_rd);

        // Only the photo height is changed; the width stays as the layout defines it.
        ViewGroup.LayoutParams params = mIvPhoto.getLayoutParams();
        params.height = height;
        mIvPhoto.setLayoutParams(params);

        mTvName.setText(mBean.getCar_name());
        mTvEn.setText(mBean.getCar_energy());
        mTvType.setText(mBean.getCar_type());
        car_pai.setText(mBean.getLicense_plate());
        mTvDp.setText(mBean.getDistance_price());
        mTvTp.setText(mBean.getTime_price());
        mImageLoader.displayImage(mBean.getCar_img(),mIvPhoto);
        mImageLoader.displayImage(mBean.getVehicle_img(),mIvIcon);

        // The shown distance is car_maxdis times car_energy over 100, with energy treated as a
        // percentage; for example "200" and "80" give 200 × 0.8 = 160.0. Both strings must parse
        // as decimals, or the BigDecimal constructor throws NumberFormatException. Dividing by 100
        // always terminates, so divide without a rounding mode cannot throw here.
        BigDecimal b1=new BigDecimal(mBean.getCar_maxdis());
        BigDecimal b2=new BigDecimal(mBean.getCar_energy());
        b2= b2.divide(new BigDecimal("100"));
        BigDecimal b3= b1.multiply(b2);
        mTvDi.setText(b3+"");

        use_btn= (LinearLayout) findViewById(R.id.use_btn);
        use_btn.setOnClickListener(this);
        parking();
        MyDeposit();
    }
    //停车点
    private void parking() {
        Map<String, String> map = new HashMap<>();
        map.put("id",parking);
        HttpUtils.post(this, Urls.getElectricFence, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("chuxun:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final JSONObject jsonObject1 = jsonObject.getJSONObject("resultData");
                    // A missing name shows the literal text "null"; a missing resultData makes
                    // getJSONObject throw, and both fields keep their layout text.
                    final String name= jsonObject1.optString("name","null");
                    // The text updates are posted with runOnUiThread, so they run on the UI thread
                    // whatever thread delivers this callback. The same parking point is shown as
                    // both the pick-up place and the return place.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qu_place.setText(name);
                            huan_place.setText(name);
                        }
                    });
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.use_btn:
                // With a deposit on record, the order is placed directly. Otherwise the car,
                // parking id, times and the checkbox state (as bjmp "1" or "0") are passed to
                // VerificationActivity.
                if (isDeposit){
                    addOrder();
                }else {
                    Intent intent = new Intent(CarInfoActivity.this, VerificationActivity.class);
                    intent.putExtra("data", mBean);
                    intent.putExtra("parking", parking);
                    intent.putExtra("stime", stime);
                    intent.putExtra("etime", etime);
                    if (buji_rd.isChecked()){
                        intent.putExtra("bjmp", "1");
                    }else {
                        intent.putExtra("bjmp", "0");
                    }
                    startActivity(intent);
                }
                break;
            // btn_submit is in the popup built by initAlertWindow, which registers this activity
            // as its listener; tapping it closes the details screen.
            case R.id.btn_submit:
                finish();
                break;
            // Registered in initView through setOnRightTextClickListener.
            case R.id.tv_top_right://寻车
                xunche();
                break;
        }
    }

    /**
     * Posts the user id and vehicle id; the reply is only logged, and a failure does nothing.
     */
    private void xunche(){
        Map<String, String> map = new HashMap<>();
        map.put("uid",UserBean.getUserBean().getId());
        map.put("vehicleid",mBean.getVehicleid());
        HttpUtils.post(CarInfoActivity.this, Urls.findVehicke, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("寻车："+result);

            }

            @Override
            public void onFailure() {

            }
        },map);
    }
    //判断是否缴纳过押金
    private void MyDeposit() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(CarInfoActivity.this, Urls.getMyDeposit, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("deposit" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("resultData");
                    // The deposit is read as a string and parsed as a double; a value of 0 or
                    // less, such as "0.00", leaves isDeposit false.
                    String deposit= jsonObject1.getString("deposit");
                    if (Double.parseDouble(deposit)>0.0){
                        isDeposit =true;
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, map);
    }
    private void initAlertWindow(String msg){
        // The message is applied only when the window is first built; later calls reuse the window
        // and keep that first text.
        if (mPopupWindow_alert == null){
            View  popupWindow = LayoutInflater.from(this).inflate(R.layout.dialog_alert,null);
            final Button btn_activity = (Button) popupWindow.findViewById(R.id.btn_submit);
            final TextView alert= (TextView) popupWindow.findViewById(R.id.tv_alert);
            alert.setText(msg);
            // The window fills the screen and is focusable, so it takes key input, and it is not
            // set to dismiss on outside touches; the empty BitmapDrawable gives it a background.
            mPopupWindow_alert  = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            btn_activity.setOnClickListener(this);
            mPopupWindow_alert.setOutsideTouchable(false);
            mPopupWindow_alert.setFocusable(true);
            mPopupWindow_alert.setBackgroundDrawable(new BitmapDrawable());
        }
        // Anchored on main_layout, which initView looks up, so this must run after initView.
        mPopupWindow_alert.showAtLocation(main_layout, Gravity.CENTER,
                0,0);
    }
    private void addOrder(){
        Map<String, String> map = new HashMap<>();
        // The checkbox state goes to the server as insurance "1" or "0", the same flag sent as
        // bjmp on the verification path.
        if (buji_rd.isChecked()){
            map.put("insurance", "1");
        }else {
            map.put("insurance", "0");
        }
        map.put("vehicleId", mBean.getVehicleid());
        map.put("uid", UserBean.getUserBean().getId());
        map.put("parking", parking);
        map.put("pstarttime", stime);
        map.put("pendtimee", etime);
        // Sends the parking id and the start and end times from the launching intent, with a fixed
        // type of "3".
        map.put("type", "3");
        HttpUtils.post(CarInfoActivity.this, Urls.addOrder, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                        String resultData = jsonObject.getString("resultdata");
                        // A resultdata of "1" or "11" means the order was refused because a
                        // booking already exists, and the screen then closes; any other value
                        // counts as success.
                        if (resultData.equals("1") || resultData.equals("11")) {
                            toast("订单创建失败，已经有预约了！");
                            finish();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAlertWindow("预约成功，请按时到停车点取车。");
                                    Intent tintent = new Intent();
                                    // Broadcasts the "listrefresh" action so receivers registered
                                    // for it can reload their lists.
                                    tintent.setAction("listrefresh");
                                    tintent.putExtra("result", "刷新");
                                    sendBroadcast(tintent);
                                }
                            });
                        }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // On a network failure the message is shown and the screen closes.
                toast("网络出现异常，请检查网络连接");
                finish();
            }
        }, map);
    }
}
