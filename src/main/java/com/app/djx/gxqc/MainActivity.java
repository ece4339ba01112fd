/*
 * Hosts the main bottom-tab navigation. Fragments are swapped inside fl_fragment with hide/show,
 * so each fragment is created once and keeps its state. The home and personal tabs share one
 * HomeFragment and differ only in setDrawerC versus setDrawerO. The order tab uses a
 * DingdanFragment. onCreate picks the first tab from the "lId" extra and then checks the server
 * for a newer version code. Scanning first checks a location flag, then camera access, then
 * storage access, before it opens CaptureActivity. Permission results are routed by request code,
 * partly back into the scan flow and partly on to HomeFragment.
 */
package com.app.djx.gxqc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.djx.gxqc.fragment.DingdanFragment;
import com.app.djx.gxqc.fragment.HomeFragment;
import com.google.zxing.activity.CaptureActivity;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;

/**
 * 项目的主页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    // Fragment管理器
    private FragmentManager mFragmentManager;
    // 当前显示的Fragment
    private Fragment mFragment;
    // 首页
    private HomeFragment mHomeFragment;
    // 订单
    private DingdanFragment mDingdanFragment;
    private TextView mBtnHome;
    private TextView mBtnOrder;
    private TextView mBtnPersonal;
    /**
     * Resource id of the last selected tab container. It starts at 0, which no R.id value takes,
     * so the first onBtnClick always builds the fragment.
     */
    private int mOldId;
    private int mOldButId;
    private Button mBtnOrderRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        mBtnHome = (TextView) findViewById(R.id.btn_home);
        mBtnOrder = (TextView) findViewById(R.id.btn_order);
        mBtnPersonal = (TextView) findViewById(R.id.btn_personal);
        // "lId" equal to "3" (any case) opens the personal tab; anything else, including a missing
        // extra, opens home. Both paths create mHomeFragment, which the order tab later relies on.
        String mlId = getIntent().getStringExtra("lId");
        if (mlId != null && mlId.equalsIgnoreCase("3")) {
            onBtnClick(findViewById(R.id.rl_personal));
        } else {
            onBtnClick(findViewById(R.id.rl_home));
        }
        getVer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Invoked from the tab containers with the clicked view. It resets all three labels to the
     * grey normal look, hides the current fragment, then adds or shows the target fragment and
     * highlights its label, all in one transaction.
     */
    public void onBtnClick(View view) {
        // Tapping the tab that is already selected does nothing: no transaction and no drawer
        // change.
        if (view.getId() == mOldId) {
        } else {
            setButton(mBtnHome, R.drawable.icon_onepage_normal, R.color.a6a6a6);
            setButton(mBtnOrder, R.drawable.icon_news_normal, R.color.a6a6a6);
            setButton(mBtnPersonal, R.drawable.icon_personage_normal, R.color.a6a6a6);
            mOldId = view.getId();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            if (mFragment != null) {
                mFragmentTransaction.hide(mFragment);
            }
            switch (view.getId()) {
                case R.id.rl_home:
                    // The first visit adds the fragment to the container; later visits only show
                    // the existing instance.
                    if (mHomeFragment == null) {
                        mHomeFragment = new HomeFragment();
                        mFragmentTransaction.add(R.id.fl_fragment, mHomeFragment);
                        mHomeFragment.setDrawerC();
                    } else {
                        mFragmentTransaction.show(mHomeFragment);
                        mHomeFragment.setDrawerC();
                    }
                    mFragment = mHomeFragment;
                    setButton(mBtnHome, R.drawable.icon_onepage_selected, R.color.d3986f8);
                    break;
                case R.id.rl_order:
                    if (mDingdanFragment == null) {
                        mDingdanFragment = new DingdanFragment();
                        // mHomeFragment is never null here, because onCreate always selects home
                        // or personal first, and both create it.
                        mHomeFragment.setDrawerC();
                        mFragmentTransaction.add(R.id.fl_fragment, mDingdanFragment);
                    } else {
                        mFragmentTransaction.show(mDingdanFragment);
                        mHomeFragment.setDrawerC();
                    }
                    mFragment = mDingdanFragment;
                    setButton(mBtnOrder, R.drawable.icon_news_selected, R.color.d3986f8);
                    break;
                case R.id.rl_personal:
                    // Personal reuses the home fragment. Switching between home and personal hides
                    // and then shows the same instance in one transaction, so it stays visible and
                    // only the drawer call changes.
                    if (mHomeFragment == null) {
                        mHomeFragment = new HomeFragment();
                        mHomeFragment.setDrawerO();
                        mFragmentTransaction.add(R.id.fl_fragment, mHomeFragment);
                    } else {
                        mFragmentTransaction.show(mHomeFragment);
                        mHomeFragment.setDrawerO();
                    }
                    mFragment = mHomeFragment;
                    setButton(mBtnPersonal, R.drawable.icon_personage_selected, R.color.d3986f8);
                    break;
                default:
                    break;
            }
            // Commit is asynchronous, so the fragments are attached or shown only after this
            // method returns.
            mFragmentTransaction.commit();
        }
    }

    /**
     * Sets a tab's top icon and text color, used for both the normal and the selected look.
     */
    private void setButton(TextView btn, int iconRes, int color) {
        Resources res = getResources();
        Drawable mDrawable = res.getDrawable(iconRes);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set. Without
        // them the icon would be zero-sized and invisible.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        btn.setCompoundDrawables(null, mDrawable, null, null);
        btn.setTextColor(getResources().getColor(color));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Entry point of the scan button. It stops with a toast when MyApplication.isLocType is false.
     * Otherwise it opens the camera when CommonUtil reports the camera usable, and if not,
     * requests CAMERA with code 122.
     */
    public void onCBtnClick(View view) {
        if (!MyApplication.isLocType) {
            Toast.makeText(this, "请打开定位权限！", Toast.LENGTH_LONG).show();
            return;
        }
        if (CommonUtil.isCameraCanUse()) {
            openCamera();
        } else {
            // The request runs at the same time as the toast, and the result comes back to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CALL_CAMERA);
            Toast.makeText(MainActivity.this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches CaptureActivity only once storage access is already granted. If it isn't,
     * checkSelfPermission requests it with code 123 and this call does nothing, and the scan
     * resumes from the permission result.
     */
    private void openCamera() {
        if (checkSelfPermission(REQUEST_CODE_ASK_CALL_STORAGE)) {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. When it is missing, it also
     * requests it with the given code and returns false, so callers get the answer later through
     * onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(int requestCode) {
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is checked. An empty or denied result shows the
        // failure toast, and nothing is forwarded.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                // Camera granted (122) leads to openCamera, which may still request storage (123).
                // When 123 is granted, openCamera runs again, now finds storage granted and opens
                // the scanner.
                case REQUEST_CODE_ASK_CALL_CAMERA:
                    openCamera();
                    break;
                case REQUEST_CODE_ASK_CALL_STORAGE:
                    openCamera();
                    break;
                case REQUEST_CODE_ASK_ACTIVITY_CAMERA:
                    // When 125 is granted, storage is checked next. If it is already granted, the
                    // current result is passed on to the home fragment under code 126. If not,
                    // storage is requested with 126, and that answer reaches the default branch.
                    if (checkSelfPermission(REQUEST_CODE_ASK_ACTIVITY_STORAGE)) {
                        mHomeFragment.onRequestPermissionsResult(REQUEST_CODE_ASK_ACTIVITY_STORAGE, permissions, grantResults);
                    }
                    break;
                default:
                    // The home screen asks through this activity (111 call, 126 activity page; 125 above).
                    mHomeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } else {
            Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request codes that tell apart the scan flow (122 camera, 123 storage) from the flows passed
     * to HomeFragment (125, 126).
     */
    private static final int REQUEST_CODE_ASK_CALL_STORAGE = 123;

    private static final int REQUEST_CODE_ASK_ACTIVITY_CAMERA = 125;

    private static final int REQUEST_CODE_ASK_ACTIVITY_STORAGE = 126;

    private static final int REQUEST_CODE_ASK_CALL_CAMERA = 122;

    /**
     * Returns the app's integer versionCode as a string, or null when the package lookup throws.
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Posts status=android to the version endpoint. When resultCode is "1", it reads ver,
     * upcontent, upurl and uptype, and on the UI thread compares the local versionCode with "ver"
     * as integers. Missing fields throw and are only printed.
     */
    private void getVer() {
        final String ver = getVersion();
        Map<String, String> map = new HashMap<>();
        map.put("status", "android");
        HttpUtils.post(this, Urls.getAndroidVersion, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.optString("resultCode", "-1").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("resultVersion");
                        final String version = result.getString("ver");
                        final String upcontent = result.getString("upcontent");
                        final String upurl = result.getString("upurl");
                        final String uptype = result.getString("uptype");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: local versionCode "5" and server "ver" "7" give 5 < 7,
                                // so the dialog appears. With "7" on both sides, nothing is shown.
                                if (Integer.parseInt(ver) < Integer.parseInt(version)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle("发现新版本");
                                    builder.setMessage(upcontent);
                                    builder.setCancelable(false);
                                    // The update button opens upurl with ACTION_VIEW, letting the
                                    // system pick the handler, and leaves this activity running
                                    // underneath.
                                    builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri content_url = Uri.parse(upurl);
                                            intent.setData(content_url);
                                            startActivity(intent);

                                        }
                                    });
                                    // Only uptype "0" adds a cancel button. For any other value
                                    // the dialog has just the update button and can't be
                                    // cancelled, so updating is the only way to close it.
                                    if (uptype.equalsIgnoreCase("0")) {
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // The failure toast is posted to the UI thread, so it works even if the callback
                // arrives on another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, map);
    }
}
