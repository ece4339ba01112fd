/*
 * A display-only version of the car details screen. It uses the same activity_car_info layout and
 * fills it from the CarBean and parking id in the launching intent, but it hides the use button
 * and sends no order or deposit request. initView sets the photo height, the text fields and both
 * images from the bean and computes the shown distance. It then posts one request, whose reply
 * writes the parking point's name into the pick-up and return fields.
 */
package com.app.djx.gxqc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.CarBean;
import com.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import http.HttpUtils;
import http.Urls;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import utils.DensityUtils;

import view.RoundImageView;

public class CarUseInfoActivity extends BaseActivity implements View.OnClickListener  {

    private ImageView iv_heard;
    private RoundImageView mIvPhoto;
    private TextView mTvName, mTvEn, mTvDi,mTvDp,mTvTp,qu_place,huan_place,mTvType;
    private ImageView mIvIcon;
    private TextView car_pai;
    int height;
    private ImageLoader mImageLoader;
    private CarBean mBean;
    private String parking,stime,etime;
    private UserBean userBean;
    private LinearLayout use_btn;
    private CheckBox buji_rd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        mBean = (CarBean) getIntent().getSerializableExtra("data");
        parking = getIntent().getStringExtra("parking");
        userBean = UserBean.getUserBean();
        // Half of the DensityUtils.getWidth value minus 15dp in pixels, with integer division
        // truncating; for example 720 and 30 give 345.
        height = (DensityUtils.getWidth(this) - DensityUtils.dip2px(this, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    public void initView() {
        // Must run first so the shared title bar views exist; unlike the booking screen, this one
        // sets only the title and leaves the right-hand text as the layout defines it.
        super.initView();
        setTitle("车辆详情");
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

        // The shown distance is car_maxdis times car_energy divided by 100; for example "150" and
        // "50" give 150 × 0.5 = 75.0 as text. Both strings must parse as decimals, or the
        // BigDecimal constructor throws.
        BigDecimal b1=new BigDecimal(mBean.getCar_maxdis());
        BigDecimal b2=new BigDecimal(mBean.getCar_energy());
        b2= b2.divide(new BigDecimal("100"));
        BigDecimal b3= b1.multiply(b2);
        mTvDi.setText(b3+"");

        use_btn= (LinearLayout) findViewById(R.id.use_btn);
        // GONE removes the button from layout and touch handling; the listener below stays
        // registered, but a hidden view receives no taps.
        use_btn.setVisibility(View.GONE);
        use_btn.setOnClickListener(this);
        parking();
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
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    final org.json.JSONObject jsonObject1 = jsonObject.getJSONObject("resultData");
                    // A missing name shows the literal text "null"; a missing resultData makes
                    // getJSONObject throw, and both fields keep their layout text.
                    final String name= jsonObject1.optString("name","null");
                    // The text updates are posted to the UI thread whatever thread delivers this
                    // callback.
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
                // On failure only a message is shown; the rest of the screen is already filled
                // from the bean.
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
                    // Forwards the car, the parking id, the stime and etime fields and the
                    // checkbox state (as bjmp "1" or "0") to VerificationActivity.
                    Intent intent = new Intent(CarUseInfoActivity.this, VerificationActivity.class);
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
                break;
        }
    }


}
