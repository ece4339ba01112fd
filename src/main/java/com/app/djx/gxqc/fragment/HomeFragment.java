/*
 * Drives the home screen of a car-booking app: a side drawer with the user's profile, trip totals
 * and links, a city spinner and a parking spinner, pickup and return time pickers, a
 * pull-to-refresh car list, a scan button and popups for the current activity, certification and
 * service phone. onCreateView registers an order-state broadcast receiver, builds the views, asks
 * for location permission, starts location and sends the order-status and activity requests. The
 * first located city name that matches the loaded city list sets cityid, which initPlv and getData
 * need before they load parkings and cars. orderBean, cityid, parkingid, the parallel name/id
 * arrays and the paging fields are shared by the network callbacks, the spinner listeners and
 * onClick, while MyApplication's static location fields carry the last fix to other screens.
 */
package com.app.djx.gxqc.fragment;

import Location.LocationService;

import adapter.CarListAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.app.djx.gxqc.CarListActivity;
import com.app.djx.gxqc.CarUseInfoActivity;
import com.app.djx.gxqc.VerificationActivity;
import com.app.djx.gxqc.LoginActivity;
import com.app.djx.gxqc.MoneyActivity;
import com.app.djx.gxqc.MyApplication;
import com.app.djx.gxqc.PayActivity;
import com.app.djx.gxqc.R;
import com.app.djx.gxqc.ShareActivity;
import com.app.djx.gxqc.TripActivity;
import com.app.djx.gxqc.UseCarActivity;
import com.app.djx.gxqc.UserInfoActivity;
import com.app.djx.gxqc.WebActivity;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshBase;
import com.app.djx.gxqc.pullrefreshview.PullToRefreshListView;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bean.ActivityBean;
import com.bean.CarBean;
import com.bean.OrderBean;
import com.bean.UserBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.activity.CaptureActivity;
import com.umeng.socialize.utils.ContextUtil;

import http.HttpUtils;
import http.Urls;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import preference.CommonPreference;

import utils.CommonUtil;

import view.CustomDatePicker;

/**
 * Acts as the single click listener for its own views and for every popup and dialog button it
 * inflates, so onClick dispatches purely on view id; an id without a case falls to the default
 * branch and does nothing.
 */
public class HomeFragment extends BaseFragment  implements View.OnClickListener {
    private DrawerLayout drawer;
    private View mView;
    private LinearLayout main_layout;
    private ListView mListView;
    private List<CarBean> mList;
    private PopupWindow mPopupWindow;
    private PopupWindow mPopupWindow_activity;
    private PopupWindow mPopupWindow_cert;
    boolean isFirstLoc = true;
    private ImageButton btn_fault;
    private ImageButton btn_phone;
    private LocationService myLocation;
    private LocationClient mLocClient;

    private CarListAdapter adapter;
    private List<LatLng> latlngs = new ArrayList<>();
    private List<List<LatLng>> list = new ArrayList<>();
    private Spinner parking;
    /**
     * Parking names and ids are parallel arrays filled together by the parking response in
     * getData, so the spinner position i picks mPidArray[i].
     */
    private String[] mParkingArray;
    private String[] mPidArray;
    /**
     * City names and ids are parallel arrays filled together by getCity; the location listener and
     * the city spinner both rely on index i meaning the same city in each.
     */
    private String[] mCityArray;
    private String[] mCidArray;
    /**
     * Zero-based page index sent as "pageNo"; a pull-down resets it to 0, a pull-up increments it
     * before the request and a failed pull-up decrements it again.
     */
    private int pageNo = 0;
    /**
     * Load mode read by the car response: 0 for pull-down, which replaces mList, and 1 for
     * pull-up, which appends the new page after mList.
     */
    private int isXlSl = 0;
    private TextView tv_time;
    private TextView tv_mooney;
    private TextView tv_name;
    private TextView tv_kilometre;
    private ImageView iv_sex;
    private ImageView iv_heard;
    private ImageButton btn_edit;
    private LinearLayout nav_exit;
    private LinearLayout nav_money;
    private LinearLayout nav_trip;
    private LinearLayout nav_use;
    private LinearLayout nav_exchange;
    private LinearLayout nav_friend;
    private LinearLayout nav_my_car;
    private LinearLayout nav_message;
    private LinearLayout nav_about;
    private ImageView iv_auth;
    private TextView tv_auth;
    /**
     * Stays -1 until getUserInfo gets a response, then becomes 1, 2 or 0 from userStatus; any
     * other status value leaves the previous value in place.
     */
    public static int authType = -1;
    /**
     * Null until the parking spinner reports a selection; it is passed as the "parking" extra to
     * CarListActivity and CarUseInfoActivity, so those may receive null.
     */
    private String parkingid = null;
    /**
     * Null means no city is chosen yet: the location listener only auto-selects a city while it is
     * null, and initPlv and getData do nothing while it is null.
     */
    private String cityid = null;
    private Spinner city;
    private PullToRefreshListView mPullRefreshView;
    private Button use_car_btn;
    private TextView info_name;
    /**
     * First entry of the activity list; null until that response arrives, which initActivityWindow
     * checks before building its popup.
     */
    private ActivityBean Activitybean;
    private ImageView iv_new;
    private CustomDatePicker stimePicker, etimePicker;
    private TextView stime, etime, use_time;
    private LinearLayout stimelay, etimelay;
    private ImageView img_scan;
    /**
     * Creation time formatted as "yyyy-MM-dd HH:mm"; both pickers are opened at this value rather
     * than at the text currently shown.
     */
    private String time;
    /**
     * Starts as OrderBean.getOrderBean() and is replaced by the first entry of the order-status
     * response; the receiver and the use-car button both read and change it.
     */
    private OrderBean orderBean;
    private TextView tv_cert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_main_home, null);
        // orderBean is assigned before the receiver is registered, because onReceive writes to it.
        orderBean = OrderBean.getOrderBean();
        regisReceiver();
        initView();
        initView_drawer();


        showContacts();
        // initMap assigns myLocation, so it has to run before the listener is registered on the
        // next line.
        initMap();
        myLocation.registerListener(listener);
        myLocation.start();
        // Both requests run asynchronously; the order-status response may leave this screen at
        // once for UseCarActivity or PayActivity.
        getOrderStatus();
        getUserActivity();
        return mView;
    }

    /**
     * Builds the certification popup once and reuses it on later calls; its close and submit
     * buttons are handled in onClick under btn_cert_close and btn_cert_submit.
     */
    private void initCertWindow() {
        if (mPopupWindow_cert == null) {
            View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cert, null);

            ImageView btn_close = (ImageView) popupWindow.findViewById(R.id.btn_cert_close);
            Button btn_activity = (Button) popupWindow.findViewById(R.id.btn_cert_submit);
            mPopupWindow_cert = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            btn_close.setOnClickListener(this);
            btn_activity.setOnClickListener(this);

            // Outside touches are ignored while the window is focusable, so the popup keeps input
            // until one of its two buttons dismisses it.
            mPopupWindow_cert.setOutsideTouchable(false);
            mPopupWindow_cert.setFocusable(true);
            mPopupWindow_cert.setBackgroundDrawable(new BitmapDrawable());
        }
        mPopupWindow_cert.showAtLocation(main_layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Starts a separate client, stopped in onDestroy, with address lookup enabled. Location
     * callbacks in this fragment come through myLocation.
     */
    private void initMap() {
        myLocation = MyApplication.getMyApplication().locationService;
        mLocClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Checks only; if either location permission is missing it shows a toast and asks for both
     * with code 100, which onRequestPermissionsResult has no case for, so a grant there starts
     * nothing directly.
     */
    private void showContacts() {
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();

            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }
    }

    private void initView() {
        main_layout = (LinearLayout) mView.findViewById(R.id.main_layout);
        drawer = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        parking = (Spinner) mView.findViewById(R.id.parking);

        stimelay = (LinearLayout) mView.findViewById(R.id.stimelay);
        stimelay.setOnClickListener(this);
        etimelay = (LinearLayout) mView.findViewById(R.id.etimelay);
        etimelay.setOnClickListener(this);
        stime = (TextView) mView.findViewById(R.id.start_time);
        etime = (TextView) mView.findViewById(R.id.end_time);
        use_time = (TextView) mView.findViewById(R.id.use_time);
        img_scan = (ImageView) mView.findViewById(R.id.img_scan);
        img_scan.setOnClickListener(this);
        mView.findViewById(R.id.btn_top_left).setOnClickListener(this);
        mView.findViewById(R.id.btn_top_right).setOnClickListener(this);
        mView.findViewById(R.id.btn_service_phone).setOnClickListener(this);
        mView.findViewById(R.id.btn_user_help).setOnClickListener(this);
        mView.findViewById(R.id.tv_tel).setOnClickListener(this);
        // initPicker fills stime and etime, so both TextViews must be found before this call.
        initPicker();
        getCity();
        city = (Spinner) mView.findViewById(R.id.field_item_spinner_content);


    }

    /**
     * Shows now as the default pickup time and one hour later as the return time, both as
     * "yyyy-MM-dd HH:mm"; for example a screen opened at 10:15 shows 10:15 and 11:15. use_time
     * stays empty until a picker returns a value.
     */
    private void initPicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        time = sdf.format(new Date());
        stime.setText(time);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.add rolls the date as needed, so 23:30 gives 00:30 of the next day.
        c.add(Calendar.HOUR_OF_DAY, +1);
        Date inOneHour = c.getTime();
        String e2time = sdf.format(inOneHour);
        etime.setText(e2time);


        // The pickup handler accepts any time and recomputes the hour count; since
        // getDistanceTimes uses the absolute difference, a pickup after the return time still
        // shows a positive count.
        stimePicker = new CustomDatePicker(getContext(), "请选择取车时间", new CustomDatePicker.ResultHandler() {


            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                stime.setText(time);
                use_time.setText(getDistanceTimes(stime.getText().toString(), etime.getText().toString()) + "");

            }

        }, "2007-01-01 00:00", "2027-12-31 23:59"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

        stimePicker.showSpecificTime(true); // 显示时和分
        stimePicker.setIsLoop(true);
        // 允许循环滚动
        etimePicker = new CustomDatePicker(getContext(), "请选择还车时间", new CustomDatePicker.ResultHandler() {


            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The return handler only accepts a time strictly after the shown pickup time; an
                // equal or earlier time leaves etime and use_time as they were and shows a
                // centered toast.
                if (getTimes(stime.getText().toString(), time)) {
                    etime.setText(time);
                    use_time.setText(getDistanceTimes(stime.getText().toString(), etime.getText().toString()) + "");
                } else {
                    myToast("时间选择错误！");
                }


            }


        }, "2007-01-01 00:00", "2027-12-31 23:59"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

        etimePicker.showSpecificTime(true); // 显示时和分


        etimePicker.setIsLoop(true);
    }

    // 计算两个时间相差的小时数
    public static long getDistanceTimes(String str1, String str2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date one;
        Date two;
        long day = 0;
        long hour = 0;
        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // day is never changed from 0, so the subtraction leaves the hour count as diff
            // divided by 3,600,000 milliseconds.
            hour = (diff / (60 * 60 * 1000) - day * 24);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        // If either string fails to parse the method returns 0.
        return hour;
    }

    // 输入两个时间差   判断时间对错
    public static boolean getTimes(String str1, String str2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date one;
        Date two;

        try {
            one = df.parse(str1);
            two = df.parse(str2);
            long time1 = one.getTime();
            long time2 = two.getTime();
            return time1 < time2;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Finds the drawer's views, wires the navigation entries to onClick, loads the round avatar
     * and starts the two drawer requests; ends by locking the drawer closed so it cannot be swiped
     * open.
     */
    private void initView_drawer() {
        tv_auth = (TextView) mView.findViewById(R.id.tv_auth);
        iv_auth = (ImageView) mView.findViewById(R.id.iv_auth);
        tv_kilometre = (TextView) mView.findViewById(R.id.tv_kilometre);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_mooney = (TextView) mView.findViewById(R.id.tv_mooney);
        tv_time = (TextView) mView.findViewById(R.id.tv_time);
        iv_sex = (ImageView) mView.findViewById(R.id.iv_sex);
        iv_heard = (ImageView) mView.findViewById(R.id.iv_heard);
        btn_edit = (ImageButton) mView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        nav_exit = (LinearLayout) mView.findViewById(R.id.nav_exit);
        nav_trip = (LinearLayout) mView.findViewById(R.id.nav_trip);
        nav_money = (LinearLayout) mView.findViewById(R.id.nav_money);
        nav_exchange = (LinearLayout) mView.findViewById(R.id.nav_exchange);
        nav_friend = (LinearLayout) mView.findViewById(R.id.nav_friend);
        nav_my_car = (LinearLayout) mView.findViewById(R.id.nav_my_car);
        nav_message = (LinearLayout) mView.findViewById(R.id.nav_message);
        nav_about = (LinearLayout) mView.findViewById(R.id.nav_about);
        nav_use = (LinearLayout) mView.findViewById(R.id.nav_use);
        iv_new = (ImageView) mView.findViewById(R.id.iv_new_message);
        use_car_btn = (Button) mView.findViewById(R.id.use_car_btn);
        use_car_btn.setOnClickListener(this);
        info_name = (TextView) mView.findViewById(R.id.info_name);
        tv_cert = (TextView) mView.findViewById(R.id.tv_cert);
        // Only the cert value "1", in any letter case, switches the label to the certified text;
        // otherwise the layout's own text stays.
        if (UserBean.getUserBean().getCert().equalsIgnoreCase("1")) {
            tv_cert.setText("我的认证 (已认证)");
        }
        // The new-message badge is shown until the "haveNew" preference is stored as false, which
        // happens when the message entry is opened; the default of true keeps it visible on first
        // run.
        boolean have = CommonPreference.getBooleanValue("haveNew", true);
        if (have == false) {
            iv_new.setVisibility(View.INVISIBLE);
        }


        nav_exit.setOnClickListener(this);
        nav_trip.setOnClickListener(this);
        nav_money.setOnClickListener(this);
        nav_exchange.setOnClickListener(this);
        nav_friend.setOnClickListener(this);
        nav_my_car.setOnClickListener(this);
        nav_message.setOnClickListener(this);
        nav_about.setOnClickListener(this);
        nav_use.setOnClickListener(this);

        Glide.with(this)
                .load(UserBean.getUserBean().getHeadimg())
                .apply(RequestOptions.circleCropTransform())
                .into(iv_heard);
        showProfile();

        initUserData();
        getUserInfo();
        // The lock mode only blocks user gestures; openDrawer from btn_top_left or setDrawerO
        // still opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** The drawer's sex and name; onResume shows them again, as UserInfoActivity may edit them. */
    private void showProfile() {
        // Sex "2" shows the woman icon; any other value shows the man icon.
        if (UserBean.getUserBean().getSex().equals("2")) {
            iv_sex.setImageResource(R.drawable.iv_woman);

        } else {
            iv_sex.setImageResource(R.drawable.iv_man);
        }
        // A username stored as the text "null" is replaced by the phone number, both on screen and
        // in the shared UserBean, so later reads see the number too.
        if (UserBean.getUserBean().getUsername().equals("null")) {
            String tel = UserBean.getUserBean().getTel();
            UserBean.getUserBean().setUsername(tel);
            tv_name.setText(tel);
        } else {
            tv_name.setText(UserBean.getUserBean().getUsername());
        }
    }

    public void setDrawerO() {
        drawer.openDrawer(Gravity.START);
    }

    /**
     * Unlike setDrawerO, this tolerates a call before onCreateView has assigned drawer.
     */
    public void setDrawerC() {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Posts the user id and maps userStatus to authType; a missing status counts as "0". Only
     * statuses other than "1" switch the drawer's badge to the unauthenticated icon and text, so
     * status "1" leaves the layout's badge as it is.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", UserBean.getUserBean().getId());
        HttpUtils.post(getActivity(), Urls.getUserInfo, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userinfo" + json);
                try {
                    JSONObject data = JSON.parseObject(json);
                    JSONObject user = data.getJSONObject("user");
                    String userStatus = user.getString("userStatus");
                    if (userStatus == null) {
                        userStatus = "0";
                    }
                    if (userStatus.equals("1")) {
                        authType = 1;

                    } else {
                        if (userStatus.equals("2")) {
                            authType = 2;
                        } else if (userStatus.equals("0")) {
                            authType = 0;
                        }
                        // View changes from the response are posted to the UI thread, as are all
                        // the other view updates in these callbacks.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(getContext()).load(R.drawable.iv_no_authentication).into(iv_auth);
                                tv_auth.setText("未认证");
                            }
                        });
                    }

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

    /**
     * Fills the drawer's trip, price and time totals from resultData; if resultData is absent the
     * three views keep their layout text.
     */
    private void initUserData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(getActivity(), Urls.getMyOrderCount, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("user" + json);
                try {
                    JSONObject data = JSON.parseObject(json);
                    final JSONObject result = data.getJSONObject("resultData");
                    if (result != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_kilometre.setText(result.getString("trip"));
                                tv_mooney.setText(result.getString("price"));
                                tv_time.setText(result.getString("time"));

                            }
                        });
                    }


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

    /**
     * The first entry of resultData decides where to go. Paytype "0" opens UseCarActivity with the
     * whole order. "2" opens PayActivity with only its id. Other paytypes only mark the
     * order. An empty list leaves orderBean as it was.
     */
    private void getOrderStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(getActivity(), Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                try {
                    JSONObject data = JSON.parseObject(json);

                    List<OrderBean> result = JSON.parseArray(data.getString("resultData"), OrderBean.class);
                    if (result.size() > 0) {
                        orderBean = result.get(0);
                        // Marks that an order exists, which makes the use-car button check the
                        // paytype before allowing a new booking.
                        orderBean.setOrder(true);

                        if (orderBean.getPaytype().equals("0")) {
                            Intent intent = new Intent(getContext(), UseCarActivity.class);
                            intent.putExtra("order", orderBean);
                            startActivity(intent);
                        } else if (orderBean.getPaytype().equals("2")) {
                            Intent intent = new Intent(getContext(), PayActivity.class);
                            intent.putExtra("orderid", orderBean.getOrderid());
                            startActivity(intent);
                        }

                    }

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

    /**
     * Posts the toast to the UI thread, so network callbacks can call it whatever thread they run
     * on.
     */
    private void toast(final String str) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * When resultCode is anything other than "0", keeps the first entry of resultList as
     * Activitybean and opens the activity popup by itself only when that entry's status is "0";
     * the top-right button can still open it later for other statuses.
     */
    private void getUserActivity() {
        HttpUtils.post(getActivity(), Urls.activityList, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("reusltactivity:" + json);
                try {
                    JSONObject jsonresult = JSON.parseObject(json);
                    if (!jsonresult.getString("resultCode").equals("0")) {
                        List<ActivityBean> array = JSON.parseArray(jsonresult.getString("resultList"), ActivityBean.class);
                        Activitybean = array.get(0);
                        if (Activitybean.getActivity_status().equals("0")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initActivityWindow();

                                }
                            });

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }


        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top_left:
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.btn_top_right: // 打开活动弹窗

                initActivityWindow();
                break;
            case R.id.btn_location:
                new LatLng(MyApplication.mCurrentLat, MyApplication.mCurrentLon);

                break;
            // No break here: btn_call_phone, from the service-phone dialog, falls through to the
            // same calling code as tv_tel.
            case R.id.btn_call_phone:

            case R.id.tv_tel:


                //判断动态权限
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                        //跳转到应用界面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", ContextUtil.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        return;
                    }
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 111);
                } else {
                    CallPhone();
                }
                break;
            case R.id.btn_service_phone:
                // The popup is built on first use; once it exists getPopupWindowInstance dismisses
                // it and returns, so the next line shows it again in either case.
                getPopupWindowInstance();
                mPopupWindow.showAtLocation(main_layout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_user_help:
                Intent intent_send = new Intent(getActivity(), WebActivity.class);
                intent_send.putExtra("url", Urls.Usehelp);
                intent_send.putExtra("title", "使用帮助");
                startActivity(intent_send);

                break;
            case R.id.nav_trip:
                Intent intent_trip = new Intent(getActivity(), TripActivity.class);
                startActivity(intent_trip);

                break;
            case R.id.nav_money:
                Intent intent_money = new Intent(getActivity(), MoneyActivity.class);
                startActivity(intent_money);

                break;
            // Only users whose cert is not "1" are sent to verification; for certified users this
            // entry does nothing.
            case R.id.nav_exchange:
                if (!UserBean.getUserBean().getCert().equalsIgnoreCase("1")) {
                    Intent intent_exchange = new Intent(getActivity(), VerificationActivity.class);
                    startActivity(intent_exchange);
                }

                break;
            case R.id.nav_friend:
                Intent intent_friend = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent_friend);
                break;
            case R.id.nav_message:
                // Stored before leaving so the badge stays hidden on later launches as well.
                CommonPreference.setBooleanValue("haveNew", false);
                iv_new.setVisibility(View.INVISIBLE);
                Intent intent_message = new Intent(getActivity(), WebActivity.class);
                intent_message.putExtra("url", Urls.kefu);
                intent_message.putExtra("title", "客服中心");
                startActivity(intent_message);

                break;
            case R.id.nav_use:
                Intent intent_use = new Intent(getActivity(), WebActivity.class);
                intent_use.putExtra("url", Urls.userGuide);
                intent_use.putExtra("title", "用户指南");
                startActivity(intent_use);

                break;
            case R.id.nav_about:
                Intent intent_about = new Intent(getActivity(), WebActivity.class);
                intent_about.putExtra("url", Urls.aboutUs);
                intent_about.putExtra("title", "关于我们");
                startActivity(intent_about);
                break;
            // Starts login, clears every stored preference and finishes the host activity, so back
            // does not return here.
            case R.id.nav_exit:
                Intent intent_login = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent_login);
                CommonPreference.clear();
                getActivity().finish();
                break;
            // The dialog's call button uses this listener too, so its tap arrives at the
            // btn_call_phone case.
            case R.id.btn_phone:
                AlertDialog builder_dialog = new AlertDialog.Builder(getActivity()).create();

                View dialog = View.inflate(getActivity(), R.layout.dialog_service_phone, null);
                Button btn = (Button) dialog.findViewById(R.id.btn_call_phone);
                btn.setOnClickListener(this);
                builder_dialog.setView(dialog);
                builder_dialog.show();
                break;
            case R.id.btn_edit:
                Intent intent_edit = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent_edit);
                break;

            case R.id.btn_cert_close:
                mPopupWindow_cert.dismiss();
                break;
            case R.id.btn_cert_submit:
                Intent intent_activity = new Intent(getActivity(), VerificationActivity.class);
                startActivity(intent_activity);
                mPopupWindow_cert.dismiss();
                break;
            // Needs a usable camera and then storage permission; a missing storage permission is
            // requested with code 126 and a missing camera with code 125, and
            // onRequestPermissionsResult resumes at activityIntent once both are granted.
            case R.id.btn_activity:
                if (CommonUtil.isCameraCanUse()) {
                    if (checkSelfPermission(126)) {
                        activityIntent();
                    }

                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 125);
                    Toast.makeText(getActivity(), "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_close:
                mPopupWindow_activity.dismiss();
                break;
            // With an order marked, paytype "0" and "2" only show a message and "3" books as if
            // there were no order; a null or any other paytype does nothing. Without an order, a
            // certified user goes to the car list with the parking id and both times, and anyone
            // else gets the certification popup.
            case R.id.use_car_btn:
                if (orderBean.isOrder()) {
                    if (orderBean.getPaytype() != null && orderBean.getPaytype().equals("0")) {
                        myToast("您已经在用车哟！在订单中查看吧！");
                    } else if (orderBean.getPaytype() != null && orderBean.getPaytype().equals("2")) {
                        myToast("您还有没有支付的订单！在订单中查看！");

                    } else if (orderBean.getPaytype() != null && orderBean.getPaytype().equals("3")) {
                        if (UserBean.getUserBean().getCert().equalsIgnoreCase("1")) {
                            Intent intent_list = new Intent(getActivity(), CarListActivity.class);
                            intent_list.putExtra("parking", parkingid);
                            // The times are passed as the TextViews' CharSequence, not as String,
                            // so the receiver must read them accordingly.
                            intent_list.putExtra("stime", stime.getText());
                            intent_list.putExtra("etime", etime.getText());
                            startActivity(intent_list);
                        } else {
                            initCertWindow();
                        }
                    }


                } else {

                    if (UserBean.getUserBean().getCert().equalsIgnoreCase("1")) {
                        Intent intent_list = new Intent(getActivity(), CarListActivity.class);
                        intent_list.putExtra("parking", parkingid);
                        intent_list.putExtra("stime", stime.getText());
                        intent_list.putExtra("etime", etime.getText());
                        startActivity(intent_list);
                    } else {
                        initCertWindow();
                    }


                }
                break;
            case R.id.stimelay:
                // 日期格式为yyyy-MM-dd HH:mm
                stimePicker.show(time);
                break;
            case R.id.etimelay:

                // 日期格式为yyyy-MM-dd HH:mm
                etimePicker.show(time);
                break;
            case R.id.img_scan:

                // Scanning needs cert "1" and MyApplication.isLocType set true by the location
                // listener; a camera that cannot be used triggers a request with code 122, which
                // reopens the camera on grant.
                if (UserBean.getUserBean().getCert().equalsIgnoreCase("1")) {
                    //请打开定位权限
                    if (MyApplication.isLocType) {
                        // Clickability is switched back on right after the camera call returns,
                        // since openCamera only starts an activity and does not wait for it.
                        img_scan.setClickable(false);
                        if (CommonUtil.isCameraCanUse()) {
                            openCamera();
                        } else {

                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 122);
                            Toast.makeText(getActivity(), "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                        }
                        img_scan.setClickable(true);
                    } else {
                        toast("请打开定位权限");
                    }
                } else {
                    toast("请先进行认证才能扫码开车");
                }


                break;

            default:
                break;
        }
    }

    /**
     * Appends "?actiId=" and the user id to the activity's URL, opens it in WebActivity and closes
     * the activity popup, which has to exist because this is reached from its button.
     */
    private void activityIntent() {
        Intent intent_activity = new Intent(getActivity(), WebActivity.class);
        intent_activity.putExtra("url", Activitybean.getActivity_url() + "?actiId=" + UserBean.getUserBean().getId());
        intent_activity.putExtra("title", "活动详情");
        startActivity(intent_activity);
        mPopupWindow_activity.dismiss();
    }

    /**
     * Builds the popup once, loading the image of the activity known at that time; later calls
     * reuse the same window and image. With no activity loaded it only shows a toast.
     */
    private void initActivityWindow() {
        if (Activitybean != null) {
            if (mPopupWindow_activity == null) {
                View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_activity, null);
                TextView btn_close = (TextView) popupWindow.findViewById(R.id.btn_close);

                ImageButton btn_activity = (ImageButton) popupWindow.findViewById(R.id.btn_activity);
                Glide.with(this)
                        .load(Activitybean.getActivity_img())
                        .into(btn_activity);
                mPopupWindow_activity = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                btn_close.setOnClickListener(this);
                btn_activity.setOnClickListener(this);

                mPopupWindow_activity.setOutsideTouchable(false);
                mPopupWindow_activity.setFocusable(true);
                mPopupWindow_activity.setBackgroundDrawable(new BitmapDrawable());
            }
            mPopupWindow_activity.showAtLocation(main_layout, Gravity.CENTER, 0, 0);
        } else {
            toast("当前没有进行中的活动");
        }

    }

    /**
     * Checks storage permission only; when it is missing it requests it with the given code and
     * returns false, and that code tells onRequestPermissionsResult what to resume: 123 reopens
     * the camera and 126 opens the activity page.
     */
    private boolean checkSelfPermission(int result) {

        boolean success = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //没有权限
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, result);
            success = false;
        }
        return success;
    }

    /**
     * Starts the QR capture screen only when storage permission is already held; otherwise the
     * request with code 123 brings it back here on grant.
     */
    private void openCamera() {
        if (checkSelfPermission(123)) {

            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }
    }

    /**
     * ACTION_CALL places the call without a dialer confirmation and so needs CALL_PHONE, which the
     * onClick path checks before calling this.
     */
    private void CallPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial for any code, including the location request
        // with code 100, shows the same failure toast.
        if (grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) { //用户同意授权
            switch (requestCode) {
                case 122:
                    openCamera();
                    break;
                case 126:
                    activityIntent();
                    break;
                // The camera grant from the activity button still needs storage; if that is
                // already held the page opens at once, else code 126 finishes the chain.
                case 125:
                    if (checkSelfPermission(126)) {
                        activityIntent();
                    }

                    break;

                case 123:
                    openCamera();
                    break;
                case 111:
                    CallPhone();
                    break;

                default:
                    break;
            }
        } else {  //用户不同意
            Toast.makeText(getActivity(), "授权失败！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        showProfile();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the host activity in regisReceiver, so it is unregistered
        // on the same context.
        getContext().unregisterReceiver(receiver);
        myLocation.unregisterListener(listener);
        myLocation.stop();
        // The separate client from initMap is stopped here too, as nothing else stops it.
        mLocClient.stop();
        super.onDestroy();
    }

    /**
     * Called once a located city name has been handled, ending location updates from the shared
     * service.
     */
    private void stopLocation() {


        myLocation.unregisterListener(listener);
        myLocation.stop();
    }

    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Location type 62 clears MyApplication.isLocType and any other type sets it; the scan
            // button refuses to start while it is false.
            if (bdLocation.getLocType() == 62) {
                MyApplication.isLocType = false;

            } else {
                MyApplication.isLocType = true;
            }
            // The last fix is kept in MyApplication's static fields for use by other screens.
            MyApplication.mCurrentLat = bdLocation.getLatitude();
            MyApplication.mCurrentLon = bdLocation.getLongitude();
            MyLocationData.Builder builder = new MyLocationData.Builder();


            //定位数据
            builder.latitude(bdLocation.getLatitude());
            builder.longitude(bdLocation.getLongitude());
            //定位方向
            builder.direction(bdLocation.getDirection());
            //定位速度
            builder.speed(bdLocation.getSpeed());

            builder.build();
            // City auto-selection happens only while no city is chosen; a non-empty city name ends
            // location updates whether or not it matched, so isLocType and the stored coordinates
            // stop changing after that.
            if (cityid == null && bdLocation != null && bdLocation.getCity() != null) {
                String cityName = bdLocation.getCity(); // 获取城市
                if (!TextUtils.isEmpty(cityName)) {
                    System.out.println("cityName:" + cityName);
                    // If the city list has not arrived yet nothing is selected, yet updates still
                    // stop below, so the user then has to pick the city by hand.
                    if (mCityArray != null) {
                        for (int i = 0; i < mCityArray.length; i++) {
                            // Names are compared ignoring case; a match selects the spinner row,
                            // sets cityid from the parallel array and builds the car list.
                            if (mCityArray[i].equalsIgnoreCase(cityName)) {
                                city.setSelection(i);
                                cityid = mCidArray[i];
                                initPlv();
                            }
                        }
                    }
                    stopLocation();

                }


            }

        }

    };

    /**
     * True until the city spinner's first selection callback, which that callback treats
     * differently from real user choices.
     */
    boolean isCityFirst = true;

    /**
     * The first callback hides the item view it is given and clears cityid; each later callback
     * sets cityid from mCidArray at the same position and rebuilds the car list through initPlv.
     */
    private class ItemCSelectedListenerImpl implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (isCityFirst) {
                view.setVisibility(View.INVISIBLE);
                cityid = null;
            } else {
                System.out.println("选中了:" + mCityArray[i]);
                cityid = mCidArray[i];
                initPlv();
            }
            isCityFirst = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Sets parkingid from mPidArray at the selected position; a new instance is attached each time
     * getData rebuilds the parking spinner.
     */
    private class ItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            System.out.println("选中了:" + mParkingArray[i]);
            parkingid = mPidArray[i];
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private void getPopupWindowInstance() {
        Log.d("ContentValues", "getPopupWindowInstance: ");
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

    /**
     * Builds the service popup at full width and content height; it is not focusable and closes on
     * outside touches, so the screen underneath keeps taking input while it is shown.
     */
    private void initPopuptWindow() {
        View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout, null);
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_fault = (ImageButton) popupWindow.findViewById(R.id.btn_fault);
        btn_phone = (ImageButton) popupWindow.findViewById(R.id.btn_phone);

        btn_fault.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Needs cityid; each call reattaches the refresh listener, creates a new adapter over the
     * current mList and asks the view to start a pull-down refresh.
     */
    private void initPlv() {
        if (cityid != null) {
            // 初始化 PullToRefreshListView
            mPullRefreshView = (PullToRefreshListView) mView.findViewById(R.id.pull_listView);
            mPullRefreshView.setPullRefreshEnabled(true);
            mPullRefreshView.setPullLoadEnabled(true);
            mListView = mPullRefreshView.getRefreshableView();
            mPullRefreshView.setLastUpdatedLabel("");
            mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { //添加刷新监听器
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull-down restarts at page 0 and replaces the list; a pull-up asks for the
                    // next page and appends it.
                    isXlSl = 0;
                    pageNo = 0;
                    getData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    isXlSl = 1;
                    pageNo++;
                    getData();
                }


            });


            //配置 Adapter
            adapter = new CarListAdapter(getActivity(), mList);
            mListView.setDivider(new ColorDrawable(Color.parseColor("#f1f1f1")));
            mListView.setDividerHeight(1);
            mListView.setAdapter(adapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The tapped row is read from mList, which each response sets, so positions
                    // follow the latest load.
                    CarBean pic = mList.get(i);
                    Intent intentweb = new Intent(getActivity(), CarUseInfoActivity.class);
                    intentweb.putExtra("data", pic);
                    intentweb.putExtra("parking", parkingid);
                    startActivity(intentweb);
                }
            });
            mPullRefreshView.doPullRefreshing(true, 0);
        }
    }

    /**
     * Loads the city list into the parallel name and id arrays, then gives the spinner its adapter
     * and selection listener on the UI thread; a failure leaves the spinner empty and is not
     * reported.
     */
    private void getCity() {

        HttpUtils.post(getActivity(), Urls.queryCity, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("city:" + json);
                try {
                    org.json.JSONObject data = new org.json.JSONObject(json);
                    JSONArray array = data.getJSONArray("resultData");

                    mCityArray = new String[array.length()];
                    mCidArray = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        org.json.JSONObject d = array.getJSONObject(i);
                        String name = d.getString("municipality");
                        String id = d.getString("id");
                        mCityArray[i] = name;
                        mCidArray[i] = id;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, mCityArray);
                            adapter.setDropDownViewResource(R.layout.my_drop_down_item);

                            city.setAdapter(adapter);
                            city.setOnItemSelectedListener(new ItemCSelectedListenerImpl());
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }


        });
    }

    /**
     * Sends two requests with the same cityId and pageNo: one for the city's parkings, which
     * rebuilds the parking spinner, and one for the cars. A background thread also sets is_totime
     * after 500 ms.
     */
    private void getData() { //获取网络数据
        // Held here: after the user leaves, getActivity() is null in the thread below.
        final Activity activity = getActivity();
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
                    }
                });


            }
        }).start();


        // Without a city nothing is requested, so the list's refresh indicator is not ended by
        // refreshLV.
        if (cityid != null) {
            Map<String, String> map = new HashMap<>();
            map.put("cityId", cityid);
            map.put("pageNo", pageNo + "");
            HttpUtils.post(getActivity(), Urls.queryElectricFence, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println("parking:" + json);
                    try {
                        org.json.JSONObject data = new org.json.JSONObject(json);
                        JSONArray array = data.getJSONArray("resultData");

                        // The parking arrays are rebuilt on every page load, so a pull-up also
                        // resets the parking spinner and its listener.
                        mParkingArray = new String[array.length()];
                        mPidArray = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            org.json.JSONObject d = array.getJSONObject(i);
                            String name = d.getString("name");
                            String id = d.getString("id");
                            mParkingArray[i] = name;
                            mPidArray[i] = id;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.black_spinner_item, mParkingArray);
                                mAdapter.setDropDownViewResource(R.layout.my_drop_down_item);
                                parking.setAdapter(mAdapter);
                                parking.setOnItemSelectedListener(new ItemSelectedListenerImpl());
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }


            }, map);


            //获取车辆列表
            HttpUtils.post(getActivity(), Urls.getAllVehicke, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println("car:" + json);
                    try {
                        JSONObject jsonObject = JSON.parseObject(json);
                        // Cars are read from "returnData", unlike the other responses, which use
                        // "resultData". A pull-up adds the next page below mList; a pull-down
                        // replaces it.
                        List<CarBean> cars = JSON.parseArray(jsonObject.getString("returnData"), CarBean.class);
                        // Example: with 10 cars shown and a pull-up page of 5, cars becomes the 10
                        // old entries followed by the 5 new ones, 15 in all.
                        if (isXlSl == 1) {
                            cars.addAll(0, mList);
                        }
                        mList = cars;
                        if (mList.size() == 0) {

                        }
                        if (isXlSl == 0) {
                        }

                        adapter.setData(mList);
                        // Both flags are set here before refreshLV, so the list finishes
                        // refreshing as soon as the response arrives, without waiting for the
                        // timer.
                        is_totime = true;
                        is_urlsucess = true;
                        refreshLV();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    // A failed pull-up steps pageNo back, so if page 2 fails the counter returns
                    // to 1 and the next pull-up asks for page 2 again.
                    if (isXlSl == 1) {
                        pageNo--;
                    }
                    // The flags are set on failure as well, so the pull indicators still end when
                    // a request fails.
                    is_totime = true;
                    is_urlsucess = true;
                    refreshLV();


                }


            }, map);

        }
    }

    boolean is_totime = false;
    boolean is_urlsucess = false;

    /**
     * Runs only when both flags are true; it then refreshes the adapter, ends both the pull-down
     * and pull-up indicators and clears the flags for the next load.
     */
    private void refreshLV() {
        if (is_totime && is_urlsucess) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mPullRefreshView.onPullDownRefreshComplete();
                    mPullRefreshView.onPullUpRefreshComplete();
                    is_totime = false;
                    is_urlsucess = false;
                }
            });
        }
    }

    private void unlock() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("vehicleId", "267172");
        map.put("status", "1");
        map.put("latitude", "38.854367");
        map.put("longitude", "115.530022");
        HttpUtils.post(getActivity(), Urls.unlock, new HttpUtils.callback() {
            @Override
            public void result(final String json) {
                System.out.println("unlock:" + json);
                try {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            info_name.setText(json);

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

    private void chaxun() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("vehicleId", "267172");

        HttpUtils.post(getActivity(), Urls.chaxun, new HttpUtils.callback() {
            @Override
            public void result(final String json) {
                System.out.println("chuxun:" + json);
                try {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            info_name.setText(json);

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

    /**
     * Shows a centered toast built from the custom toast layout; unlike toast(), it does not post
     * to the UI thread, and its callers here already run there.
     */
    public void myToast(String msg) {
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        LinearLayout toastLayout = (LinearLayout) layoutInflater.inflate(R.layout.toast_pop, null);
        TextView txtToast = (TextView) toastLayout.findViewById(R.id.txt_toast);
        txtToast.setText(msg);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Only the "result" extra matters, not which of the two actions arrived: null or "no" clears
     * the order mark, and any other value marks an order with paytype "0", so the use-car button
     * then reports the car as in use.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String result = intent.getStringExtra("result");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        orderBean.setOrder(false);

                    } else if (result.equalsIgnoreCase("no")) {
                        orderBean.setOrder(false);


                    } else {
                        orderBean.setOrder(true);
                        orderBean.setPaytype("0"); //用车
                    }

                }
            });
        }
    };

    /**
     * Registers on the host activity for both actions; onDestroy unregisters it from the same
     * context.
     */
    private void regisReceiver() {//在当前的activity中注册广播
        final IntentFilter filter = new IntentFilter("setnoorder");
        filter.addAction("setorder");
        getActivity().registerReceiver(receiver, filter);
    }
}
