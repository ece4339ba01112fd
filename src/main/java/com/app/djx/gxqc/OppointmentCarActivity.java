/*
 * Shows one car reservation and lets the user start it, ask the car to be located, or cancel it.
 * The order comes either as a DingdanBean in the intent or as scanned text whose vehicle code is
 * looked up on the server. Once the order is known, getCar fetches the vehicle details for
 * display. The field mBean holds that order and is read by every action, so taps are ignored until
 * it is set. Starting an order runs useOrder and then getOrderStatus(), which opens UseCarActivity
 * when the returned pay type is "0".
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DingdanBean;
import com.bean.OrderBean;
import com.bean.UserBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import utils.DensityUtils;

import view.RoundImageView;

public class OppointmentCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pixel height for the car photo, set once in onCreate and applied by getCar just before the
     * image loads.
     */
    int height;
    private TextView mTvName, car_pai, mTvDp, mTvTp, mTvType, qu_time, huan_time, qu_place, huan_place, tv_order;
    private TextView mTvEn;
    private RoundImageView mIvPhoto;
    private ImageView mIvIcon, iv_heard;
    private ImageLoader mImageLoader;
    /**
     * Mirrors the order's insurance flag. It is only ever written from the order, never read back.
     */
    private CheckBox buji_rd;
    /**
     * The reservation on screen. It is set from the "order" extra or from the first result of
     * getOrderStatus(String). Each action method reads its order id or vehicle id from it.
     */
    private DingdanBean mBean;
    private Button btn_submit;
    /**
     * Starts as the shared OrderBean instance and is replaced by the first result of
     * getOrderStatus() before being handed to UseCarActivity.
     */
    private OrderBean orderBean;
    private LinearLayout use_btn;
    /**
     * Raw scan text from the intent. initView overwrites it with only the part after the first
     * '='.
     */
    private String code;
    private UserBean userBean;
    private ImageButton btn_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oppointment_car);
        // Both extras are read before initView, because initView chooses its path by whether mBean
        // or code is present.
        mBean = (DingdanBean) getIntent().getSerializableExtra("order");
        userBean = UserBean.getUserBean();
        code = getIntent().getStringExtra("qr_scan_result");
        orderBean = OrderBean.getOrderBean();
        // Half of the screen width less a 15dp gap. Example: 1080 px width at density 3 gives
        // (1080 - 45) / 2 = 517, with integer division dropping the .5.
        height = (DensityUtils.getWidth(this) - DensityUtils.dip2px(this, 15)) / 2;
        mImageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("预约用车");
        // The top-right text works as the cancel control. Its clicks reach this activity's
        // onClick, whose tv_top_right case asks for confirmation before cancelling.
        setRightTextVisible(true);
        setOnRightTextClickListener(this);
        setRightText("取消");
        tv_order = (TextView) findViewById(R.id.tv_order);
        mIvPhoto = (RoundImageView) findViewById(R.id.iv_photo);
        mTvName = (TextView) findViewById(R.id.car_name);
        mTvDp = (TextView) findViewById(R.id.car_dp);
        mTvTp = (TextView) findViewById(R.id.car_tp);
        mIvIcon = (ImageView) findViewById(R.id.car_i);
        qu_place = (TextView) findViewById(R.id.qu_place);
        huan_place = (TextView) findViewById(R.id.huan_place);
        mTvType = (TextView) findViewById(R.id.car_type);
        car_pai = (TextView) findViewById(R.id.car_pai);
        buji_rd = (CheckBox) findViewById(R.id.buji_rd);
        qu_time = (TextView) findViewById(R.id.qu_time);
        huan_time = (TextView) findViewById(R.id.huan_time);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        use_btn = (LinearLayout) findViewById(R.id.use_btn);
        use_btn.setOnClickListener(this);
        if (mBean != null) {
            tv_order.setText(mBean.getOrderid());
            qu_time.setText(mBean.getPstarttime());
            huan_time.setText(mBean.getPendtimee());
            qu_place.setText(mBean.getQuPark());
            huan_place.setText(mBean.getHuanPark());
            // Only the exact text "1", ignoring case, checks the box. Any other value leaves it
            // unchecked.
            if (mBean.getInsurance().equalsIgnoreCase("1")) {
                buji_rd.setChecked(true);
            } else {
                buji_rd.setChecked(false);
            }
            // getCar needs the vehicle id from mBean, so it runs only once mBean is set, either
            // here or in getOrderStatus(String).
            getCar();
        } else {
            if (code != null) {
                // The scanned code carries the vehicle code after '='
                if (code.indexOf("=") > 0) {
                    // The limit of -1 keeps trailing empty pieces, and index 1 is the text between
                    // the first and second '='. Example: "x?c=AB12=9" gives "AB12". Because the
                    // check above is > 0, a '=' at position 0 is treated as an invalid code.
                    code = code.split("=", -1)[1];

                    System.out.println("扫码:" + code);
                    getOrderStatus(code);
                } else {
                    // A scan without a usable '=' shows an error, sends the user to MainActivity
                    // and closes this screen.
                    myToast("错误车辆码！");
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }


            }
        }
        // Only when the shared UserBean has no id is the top-left button given this handler. If
        // the saved isLogin flag is set, it logs in again with the saved phone number and code and
        // then returns to MainActivity. Otherwise it just closes the screen.
        if (UserBean.getUserBean().getId() == null) {
            btn_left = (ImageButton) findViewById(R.id.btn_top_left);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonPreference.getBooleanValue("isLogin", false)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("tel", CommonPreference.getStringValue("UserName", ""));
                        map.put("code", CommonPreference.getStringValue("Code", ""));
                        HttpUtils.post(OppointmentCarActivity.this, Urls.Login, new HttpUtils.callback() {
                            @Override
                            public void result(String json) {
                                System.out.println(json);
                                try {
                                    // getString throws JSONException when id, mobile, birthday,
                                    // sex or username is absent, and the catch below then shows an
                                    // error toast. cert, weizhang, yajin and headimg use
                                    // optString, which yields an empty string when the key is
                                    // missing.
                                    JSONObject jsonObjet = new JSONObject(json);
                                    UserBean userBean = UserBean.getUserBean();
                                    userBean.setId(jsonObjet.getString("id"));
                                    userBean.setTel(jsonObjet.getString("mobile"));
                                    userBean.setBirthday(jsonObjet.getString("birthday"));
                                    userBean.setCert(jsonObjet.optString("cert"));
                                    CommonPreference.setStringValue("Weizhang", jsonObjet.optString("weizhang"));
                                    CommonPreference.setStringValue("Yajin", jsonObjet.optString("yajin"));
                                    String headimg = jsonObjet.optString("headimg");
                                    // optString returns the text "null" for a JSON null, so that
                                    // case is swapped for a default image address.
                                    if (headimg.equals("null")) {
                                        headimg = "http://imgcdn.example/ic_launcher.png";
                                    }
                                    userBean.setHeadimg(headimg);
                                    userBean.setSex(jsonObjet.getString("sex"));
                                    userBean.setUsername(jsonObjet.getString("username"));
                                    // MainActivity opens only after every UserBean field above has
                                    // been filled, so the next screen sees the restored user.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(OppointmentCarActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toast("出现异常，请稍后再试");
                                }
                            }

                            @Override
                            public void onFailure() {
                                toast("网络出现异常，请检查网络连接");
                            }
                        }, map);
                    } else {
                        // Not logged in: the screen simply closes, with no network call.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Looks up the user's order for a scanned vehicle code, sending the UserId saved in
     * preferences (an empty string if none). A non-empty list makes its first entry mBean, refills
     * the fields and calls getCar. An empty list shows a message and, when logged in, re-logs in
     * and returns to MainActivity. When not logged in, the screen stays open with mBean still
     * null.
     */
    private void getOrderStatus(String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", CommonPreference.getStringValue("UserId", ""));
        System.out.println("用户:" + CommonPreference.getStringValue("UserId", ""));
        map.put("code", code);
        HttpUtils.post(OppointmentCarActivity.this, Urls.getMyOrderByCode, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                List<DingdanBean> result = null;
                try {
                    // resultData holds a JSON array string that is parsed into DingdanBean
                    // objects. A fastjson parse failure is caught below and only printed, leaving
                    // the screen as it was.
                    result = com.alibaba.fastjson.JSON.parseArray(com.alibaba.fastjson.JSON.parseObject(json).getString("resultData"),
                            DingdanBean.class);
                    if (result.size() > 0) {
                        mBean = result.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the intent path in initView, this path leaves the
                                // insurance checkbox untouched.
                                tv_order.setText(mBean.getOrderid());
                                qu_time.setText(mBean.getPstarttime());
                                huan_time.setText(mBean.getPendtimee());
                                qu_place.setText(mBean.getQuPark());
                                huan_place.setText(mBean.getHuanPark());
                                getCar();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No order matches this vehicle code for this user.
                                myToast("没有预约此车辆订单，请先预约车辆！");
                                if (CommonPreference.getBooleanValue("isLogin", false)) {
                                    // Same saved-credential login as the top-left handler in
                                    // initView, ending in MainActivity on success.
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("tel", CommonPreference.getStringValue("UserName", ""));
                                    map.put("code", CommonPreference.getStringValue("Code", ""));
                                    HttpUtils.post(OppointmentCarActivity.this, Urls.Login, new HttpUtils.callback() {
                                        @Override
                                        public void result(String json) {
                                            System.out.println(json);
                                            try {
                                                JSONObject jsonObjet = new JSONObject(json);
                                                UserBean userBean = UserBean.getUserBean();
                                                userBean.setId(jsonObjet.getString("id"));
                                                userBean.setTel(jsonObjet.getString("mobile"));
                                                userBean.setBirthday(jsonObjet.getString("birthday"));
                                                userBean.setCert(jsonObjet.optString("cert"));
                                                CommonPreference.setStringValue("Weizhang", jsonObjet.optString("weizhang"));
                                                CommonPreference.setStringValue("Yajin", jsonObjet.optString("yajin"));
                                                String headimg = jsonObjet.optString("headimg");
                                                if (headimg.equals("null")) {
                                                    headimg = "http://imgcdn.example/ic_launcher.png";
                                                }
                                                userBean.setHeadimg(headimg);
                                                userBean.setSex(jsonObjet.getString("sex"));
                                                userBean.setUsername(jsonObjet.getString("username"));
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(OppointmentCarActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                toast("出现异常，请稍后再试");
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            toast("网络出现异常，请检查网络连接");
                                        }
                                    }, map);
                                }
                            }
                        });
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    /**
     * Fetches the vehicle details for mBean's vehicle id and fills the car name, type, plate, both
     * prices and both images. Parsing happens on the callback, while the views are changed inside
     * runOnUiThread.
     */
    private void getCar() {
        System.out.println("用户1:" + UserBean.getUserBean().getId());
        HashMap<String, String> map_vehicleId = new HashMap<String, String>();
        map_vehicleId.put("vehicleid", mBean.getVehicleid());
        HttpUtils.post(this, Urls.getVehicleId, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    // This response uses the key returnData, not resultData as the order calls do.
                    // getJSONObject(0) throws on an empty array, and the outer catch turns that
                    // into an error toast.
                    JSONObject result = new JSONObject(json).getJSONArray("returnData").getJSONObject(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Fixing the height before loading keeps the photo box the same
                                // size whatever image arrives.
                                ViewGroup.LayoutParams params = mIvPhoto.getLayoutParams();
                                params.height = height;
                                mIvPhoto.setLayoutParams(params);
                                // Each getString throws if its key is missing. The inner catch
                                // then stops filling the rest, and fields already set keep their
                                // new text.
                                mTvName.setText(result.getString("car_name"));
                                mTvType.setText(result.getString("car_type"));
                                car_pai.setText(result.getString("license_plate"));
                                mTvDp.setText(result.getString("distance_price"));
                                mTvTp.setText(result.getString("time_price"));
                                // car_img goes to the large round photo and vehicle_img to the
                                // small icon. Both load through the shared ImageLoader instance
                                // from onCreate.
                                mImageLoader.displayImage(result.getString("car_img"), mIvPhoto);
                                mImageLoader.displayImage(result.getString("vehicle_img"), mIvIcon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("出现异常，请稍后再试");
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map_vehicleId);
    }

    /**
     * Asks the server to start this reservation, sending the order id, the vehicle id and a uid.
     * The uid is the UserBean id when present, otherwise the saved UserId. A resultData of "0"
     * means success; any other value shows an error toast.
     */
    private void useOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderid", mBean.getOrderid());
        map.put("vehicleid", mBean.getVehicleid());
        if (UserBean.getUserBean().getId() == null) {
            map.put("uid", CommonPreference.getStringValue("UserId", ""));
        } else {
            map.put("uid", UserBean.getUserBean().getId());
        }
        HttpUtils.post(OppointmentCarActivity.this, Urls.startOppointmentOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("car:" + json);
                try {
                    if (com.alibaba.fastjson.JSON.parseObject(json).getString("resultData").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent tintent = new Intent();
                                tintent.setAction("setorder");
                                tintent.putExtra("result", "yes");
                                // The "setorder" broadcast carries result "yes". Only after it is
                                // sent does getOrderStatus() run to move on to the use-car screen.
                                sendBroadcast(tintent);
                                getOrderStatus();

                            }
                        });

                    } else {
                        toast("出现异常，请稍后再试");
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    /**
     * Cancels this reservation by order id. On a resultData of "0", it hides the cancel text and
     * the start button, shows a confirmation and sends two broadcasts. Any other result, or a
     * network failure, leaves the screen unchanged.
     */
    private void cancelOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderid", mBean.getOrderid());
        HttpUtils.post(OppointmentCarActivity.this, Urls.cancelOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("car:" + json);
                try {
                    if (com.alibaba.fastjson.JSON.parseObject(json).getString("resultData").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setRightTextVisible(false);
                                setRightText("");
                                // INVISIBLE hides the start button but keeps its space in the
                                // layout, so the page does not shift.
                                use_btn.setVisibility(View.INVISIBLE);
                                myToast("预约用车取消成功！");
                                // This "setorder" broadcast has no result extra, unlike the one
                                // useOrder sends with "yes".
                                Intent tintent = new Intent();
                                tintent.setAction("setorder");
                                sendBroadcast(tintent);
                                Intent tintent1 = new Intent();
                                // A separate "listrefresh" broadcast follows, carrying a result
                                // extra.
                                tintent1.setAction("listrefresh");
                                tintent1.putExtra("result", "刷新");
                                sendBroadcast(tintent1);
                            }
                        });

                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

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
        // No order yet (the lookup has not answered, or found none): nothing to use, find or cancel.
        if (mBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.use_btn:
                useOrder();
                break;
            case R.id.btn_submit:
                xunche();
                break;
            case R.id.tv_top_right:
                // The dialog cannot be dismissed with back or an outside tap, so the user must
                // pick a button. The positive button only closes it, and the negative button is
                // the one that calls cancelOrder.
                new AlertDialog.Builder(this).setTitle("")
                        .setCancelable(false)
                        .setMessage("是否取消预约用车\n可能要发生一部分费用！")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a find-vehicle request with the uid (UserBean id, else the saved UserId) and mBean's
     * vehicle id. The response is only printed and a failure is ignored, so nothing on screen
     * changes.
     */
    private void xunche() {
        Map<String, String> map = new HashMap<String, String>();
        if (UserBean.getUserBean().getId() == null) {
            map.put("uid", CommonPreference.getStringValue("UserId", ""));
        } else {
            map.put("uid", UserBean.getUserBean().getId());
        }
        map.put("vehicleid", mBean.getVehicleid());
        HttpUtils.post(this, Urls.findVehicke, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("寻车：" + json);
            }

            @Override
            public void onFailure() {

            }
        }, map);
    }

    /**
     * Runs after useOrder succeeds and asks for the user's current order. Only when the first
     * returned order has pay type "0" does it refresh lists, open UseCarActivity and close this
     * screen. An empty list or any other pay type leaves the user here.
     */
    private void getOrderStatus() {

        Map<String, String> map = new HashMap<String, String>();

        if (UserBean.getUserBean().getId() == null) {
            map.put("uid", CommonPreference.getStringValue("UserId", ""));
        } else {
            map.put("uid", UserBean.getUserBean().getId());
        }

        HttpUtils.post(this, Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                try {
                    // resultData is parsed as a JSON array of OrderBean. Parse failures fall to
                    // the catch below and are only printed.
                    List<OrderBean> result = com.alibaba.fastjson.JSON.parseArray(com.alibaba.fastjson.JSON.parseObject(json).getString("resultData"), OrderBean.class);
                    System.out.println("result" + result);
                    if (result.size() > 0) {
                        orderBean = result.get(0);
                        // The flag is set on the bean before it is passed on, so UseCarActivity
                        // receives it already marked.
                        orderBean.setOrder(true);

                        System.out.println("orderBean" + orderBean);
                        if (orderBean.getPaytype().equals("0")) {
                            Intent tintent = new Intent();
                            tintent.setAction("listrefresh");
                            tintent.putExtra("result", "刷新");
                            sendBroadcast(tintent);
                            Intent intent2 = new Intent(OppointmentCarActivity.this, UseCarActivity.class);
                            // The bean travels as an intent extra, which this putExtra call
                            // accepts only for a Serializable or Parcelable type.
                            intent2.putExtra("order", orderBean);
                            startActivity(intent2);
                            // Finishing here means leaving UseCarActivity does not return to this
                            // reservation screen.
                            finish();
                        }
                    }

                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    /**
     * Shows msg centered in the toast_pop layout instead of a plain toast. It builds a Toast and
     * views, so each caller here invokes it from the UI thread: initView, or code inside
     * runOnUiThread.
     */
    public void myToast(String msg) {
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Inflating with a null root means the layout parameters on the root of toast_pop are not
        // applied; the Toast supplies its own.
        LinearLayout toastLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.toast_pop, null);
        TextView txtToast = (TextView) toastLayout.findViewById(R.id.txt_toast);
        txtToast.setText(msg);
        toast.setView(toastLayout);
        toast.show();
    }
}
