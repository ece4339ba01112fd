/*
 * Shows the details of one rental order passed in through the intent under "order". onCreate
 * stores that order and a photo height derived from the screen width, then initView binds the
 * views and calls getOrder. getOrder posts the order id and, on the UI thread, fills the labels
 * and images, plus two dates computed from the return time. The right title text opens a web page
 * showing the order's route. Network failures end in a toast, while malformed replies are only
 * printed and leave the views as the layout defines them.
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

import com.bean.DingdanBean;
import com.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import http.HttpUtils;
import http.Urls;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DensityUtils;

import view.RoundImageView;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_order;
    private RoundImageView mIvPhoto;
    private TextView mTvName, car_pai,mTvDp,mTvEn,mTvType,huan_place,huan_time,qu_place,qu_time,tv_tm,tv_dm,tv_bj,tv_quanfei;
    private ImageLoader mImageLoader;
    private TextView tv_tuikuan,tv_tuif;
    /**
     * Photo height in pixels: half the screen width after 15dp is taken off. If 15dp comes to 45
     * px on a 1080 px wide screen, this gives (1080 - 45) / 2 = 517, since integer division drops
     * the half.
     */
    int height;
    private UserBean userBean;
    /**
     * Order handed in by the caller. It must be present, because getOrder and the route button
     * both read its order id.
     */
    private DingdanBean mBean;
    private ImageView mIvIcon,iv_heard;
    private LinearLayout ly_bj;
    private CheckBox buji_rd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        mBean = (DingdanBean) getIntent().getSerializableExtra("order");
        userBean = UserBean.getUserBean();
        height = (DensityUtils.getWidth(this) - DensityUtils.dip2px(this, 15))/2;
        mImageLoader = ImageLoader.getInstance();
        // initView must run last: it starts the order request, which needs mBean already set.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("订单详情");
        setRightTextVisible(true);
        setOnRightTextClickListener(this);
        setRightText("行程");
        tv_order= (TextView) findViewById(R.id.tv_order);
        mIvPhoto= (RoundImageView) findViewById(R.id.iv_photo);
        mTvName= (TextView) findViewById(R.id.car_name);
        mIvIcon= (ImageView) findViewById(R.id.car_i);
        qu_place= (TextView) findViewById(R.id.qu_place);
        huan_place= (TextView) findViewById(R.id.huan_place);
        car_pai= (TextView) findViewById(R.id.car_pai);
        qu_time= (TextView) findViewById(R.id.tv_qtime);
        huan_time= (TextView) findViewById(R.id.tv_htime);
        tv_tm= (TextView) findViewById(R.id.tv_tm);
        tv_dm= (TextView) findViewById(R.id.tv_dm);
        tv_bj= (TextView) findViewById(R.id.tv_bj);
        tv_quanfei= (TextView) findViewById(R.id.tv_quanfei);
        ly_bj= (LinearLayout) findViewById(R.id.ly_bj);
        tv_tuikuan= (TextView) findViewById(R.id.tv_tuikuan);
        tv_tuif= (TextView) findViewById(R.id.tv_tuif);
        // The request starts only after every view it writes to has been looked up.
        getOrder();
    }
    /*获取车基本信息*/
    private void getCar() {
        HashMap<String,String> map_vehicleId = new HashMap<String,String>();
        map_vehicleId.put("vehicleid",mBean.getVehicleid());
        HttpUtils.post(this, Urls.getVehicleId, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    final JSONObject result = new JSONObject(json).getJSONArray("returnData").getJSONObject(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ViewGroup.LayoutParams params = mIvPhoto.getLayoutParams();
                                params.height = height;
                                mIvPhoto.setLayoutParams(params);
                                mTvName.setText(result.getString("car_name"));
                                mTvType.setText(result.getString("car_type"));
                                car_pai.setText(result.getString("license_plate"));
                                double moneyd = Double.parseDouble(mBean.getTrip()) * Double.parseDouble(result.getString("distance_price"));
                                double moneyt = Double.parseDouble(mBean.getTime()) * Double.parseDouble(result.getString("time_price"));
                                tv_tm.setText("¥"+moneyt);
                                tv_dm.setText("¥"+moneyd);
                                mImageLoader.displayImage(result.getString("car_img"),mIvPhoto);
                                mImageLoader.displayImage(result.getString("vehicle_img"),mIvIcon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map_vehicleId);
    }

    /**
     * Posts the order id and replaces the labels with the server's copy of the order, read from
     * the "resultData" object. The JSON is parsed on the callback thread, but every view write is
     * posted to the UI thread.
     */
    private void getOrder(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("orderid",mBean.getOrderid());
        HttpUtils.post(this, Urls.getOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    final JSONObject result = new JSONObject(json).getJSONObject("resultData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tv_order.setText(result.getString("orderid"));
                                mTvName.setText(result.getString("car_name"));
                                car_pai.setText(result.getString("car_pai"));
                                qu_place.setText(result.getString("quPark"));
                                huan_place.setText(result.getString("huanPark"));
                                qu_time.setText(result.getString("starttime"));
                                huan_time.setText(result.getString("endtimee"));
                                // Time and distance charges are shown exactly as the server sends
                                // them, only prefixed with the yuan sign.
                                tv_tm.setText("¥"+result.getString("timepmenoy"));
                                tv_dm.setText("¥"+result.getString("distancemenoy"));
                                // The insurance charge is a fixed 15 and is shown only when the
                                // flag equals "1". Any other value leaves the layout's text
                                // untouched.
                                if (result.getString("insurance").equalsIgnoreCase("1")){
                                    tv_bj.setText("¥"+15);
                                }
                                // org.json's getString turns a JSON null into the text "null", so
                                // that string marks an order with no coupon and clears the label.
                                if (!result.getString("coupon").equalsIgnoreCase("null")){
                                    tv_quanfei.setText("-¥"+result.getString("coupon"));
                                }else{
                                    tv_quanfei.setText("");
                                }
                                mImageLoader.displayImage(result.getString("car_img"),mIvPhoto);
                                mImageLoader.displayImage(result.getString("car_ico"),mIvIcon);
                                // Only the yyyy-MM-dd prefix of the return time is read. Parsing
                                // with a ParsePosition ignores the time part after it instead of
                                // throwing, and yields null when even the date cannot be read.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                ParsePosition pos = new ParsePosition(0);
                                Date strtodate = sdf1.parse(result.getString("endtimee"), pos);
                                // Without a readable return date, both refund dates keep their
                                // layout text.
                                if (strtodate == null) {
                                    return;
                                }
                                Calendar c = Calendar.getInstance();
                                c.setTime(strtodate);
                                // The first refund date is the return day plus 7 days. Calendar
                                // rolls over into the next month, so the 28th of a 30-day month
                                // becomes the 5th.
                                c.add(Calendar.DAY_OF_MONTH,7);
                               Date tui = c.getTime();
                                tv_tuikuan.setText(sdf1.format(tui));
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(strtodate);
                                // The second date uses a fresh Calendar set to the same return
                                // day, plus 21 days, so it always falls 14 days after the first.
                                c1.add(Calendar.DAY_OF_MONTH,21);
                                Date tuif = c1.getTime();
                                tv_tuif.setText(sdf1.format(tuif));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.use_btn://使用押金
                Intent intent = new Intent(this, VerificationActivity.class);
                startActivity(intent);
                break;
            // The right title text opens the route page in the in-app web screen, passing the
            // order id as the orderid query parameter.
            case R.id.tv_top_right:
                Intent intent_send = new Intent(this, WebActivity.class);
                intent_send.putExtra("url",Urls.orderLujing+"?orderid="+mBean.getOrderid());
                intent_send.putExtra("title","行程详情");
                startActivity(intent_send);
                break;
        }
    }

}
