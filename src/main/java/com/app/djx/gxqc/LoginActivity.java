/*
 * Runs a phone-number-and-SMS-code login screen. The SMS button checks that a number was entered,
 * disables itself, starts a one-second countdown on mhHandler and posts the number to the SMS
 * endpoint. The login button runs initLogin, which posts the number and code, fills the shared
 * UserBean, saves the login state and identifiers in CommonPreference, then opens MainActivity and
 * closes this screen. upVersion asks the server for the Android version first and, depending on
 * the answer, either goes on to initLogin or shows an update dialog. onDestroy removes the
 * countdown so it stops once the activity is gone.
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import utils.MarkUtil;
import utils.VersionUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login, btn_sms;
    private TextView iv_xieyi;
    /**
     * ed_password holds the SMS verification code, not a password: initLogin sends it as "code"
     * and saves it under the "Code" preference.
     */
    private EditText ed_name, ed_password;
    /**
     * Holds the resultCode of the latest SMS-send response; it keeps its previous value when that
     * response can't be parsed.
     */
    private String sms;

    /**
     * Created during field setup on the main thread, so it is bound to the main looper and the
     * countdown runnable may safely update btn_sms.
     */
    private Handler mhHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Seconds left in the SMS countdown; it is set back to 60 when a countdown ends, so the next
     * one starts fresh.
     */
    private int time = 60;
    // 倒计时
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the first run comes at once from post(), taking 60 to 59 and showing "59s".
            // Each later run is one second apart, down to "1s". The 60th run reaches 0, restores
            // the button text and enables the button again, so the lock lasts about 59 seconds.
            time--;
            if (time <= 0) {
                time = 60;
                btn_sms.setText("获取验证码");
                btn_sms.setEnabled(true);
            } else {
                btn_sms.setText(time + "s");
                // The runnable reschedules itself on the same handler, which is why onDestroy must
                // remove it by this same reference.
                mhHandler.postDelayed(runnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initview();
    }

    public void initview() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_sms = (Button) findViewById(R.id.btn_sms);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_password = (EditText) findViewById(R.id.ed_password);
        iv_xieyi = (TextView) findViewById(R.id.iv_xieyi);
        iv_xieyi.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = ed_name.getText().toString();
        String password = ed_password.getText().toString();
        switch (v.getId()) {

            case R.id.btn_login:
                initLogin();
                break;
            case R.id.btn_sms:
                // With an empty number only a toast appears: the button stays enabled, no
                // countdown starts and no request is sent.
                if (!TextUtils.isEmpty(name)) {
                    // The button is locked and the countdown started before the request goes out.
                    // Only the runnable enables the button again, so it stays locked for the whole
                    // countdown even if the request fails.
                    btn_sms.setEnabled(false);
                    mhHandler.post(runnable);
                    Map<String, String> map = new HashMap<>();
                    map.put("num", name);
                    HttpUtils.post(this, Urls.smsSendApi, new HttpUtils.callback() {
                        @Override
                        public void result(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // A response without "resultCode" throws, and the exception is
                                // only printed, so the user sees nothing.
                                sms = object.getString("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            toast("网络出现异常，请检查网络连接");
                        }
                    }, map);
                } else {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            // The agreement link opens WebActivity with the "url" and "title" extras.
            case R.id.iv_xieyi:
                Intent intent_send = new Intent(this, WebActivity.class);
                intent_send.putExtra("url", Urls.userXieyi);
                intent_send.putExtra("title", "用户协议");
                startActivity(intent_send);
                break;

        }

    }


    /**
     * Posts status=android to the version endpoint. If resultCode is not "1", it continues
     * straight to initLogin. If resultCode is "1", it compares the local version with the server's
     * "version" and either logs in or shows a dialog that can't be cancelled. A network failure
     * only shows a toast, and no login is attempted.
     */
    private void upVersion() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "android");
        HttpUtils.post(this, Urls.getAndroidVersion, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString with a "-1" fallback means a missing resultCode takes the else
                    // branch and goes on to login, instead of throwing.
                    if (jsonObject.optString("resultCode", "-1").equals("1")) {
                        JSONObject result = jsonObject.getJSONObject("resultVersion");
                        final String version = result.getString("version");
                        final String updating = result.getString("updating");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any comparison result other than -1 counts as up to date and
                                // logs in directly; only -1 leads to the update dialog.
                                if (VersionUtil.compareVersion(VersionUtil.getVersion(), version) != -1) {
                                    initLogin();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("更新应用")
                                            .setCancelable(false);
                                    // When "updating" is "1", the dialog has only the update
                                    // button and is not cancellable, so the user's only way out is
                                    // the store. Any other value adds a "later" button that
                                    // continues to initLogin.
                                    if (updating.equals("1")) {
                                        builder.setMessage("应用版本需要强制更新")
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MarkUtil.gotoMarket(LoginActivity.this, getPackageName());
                                                        // The screen is finished after the store is opened,
                                                        // so returning from the store does not land back on
                                                        // an outdated login.
                                                        LoginActivity.this.finish();
                                                    }
                                                })
                                                .show();

                                    } else {
                                        builder.setMessage("应用版本需要及时更新")
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MarkUtil.gotoMarket(LoginActivity.this, getPackageName());
                                                        LoginActivity.this.finish();
                                                    }
                                                })
                                                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                initLogin();
                                                            }
                                                        });

                                                    }
                                                }).show();
                                    }
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLogin();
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
     * Checks the number first, then the code, and shows a separate toast for each empty field. It
     * then posts tel and code to the login endpoint. On success it fills the UserBean singleton
     * and the preferences and moves to MainActivity. Any JSON error in the reply is reported as a
     * wrong code.
     */
    private void initLogin() {
        final String name = ed_name.getText().toString();
        final String password = ed_password.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(password)) {
                toast("请输入验证码");
                return;
            }

            // The back end checks the code sent to this phone; the screens that log in again send
            // it too.
            Map<String, String> map = new HashMap<>();
            map.put("tel", name);
            map.put("code", password);
            HttpUtils.post(LoginActivity.this, Urls.Login, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println(json);
                    try {
                        JSONObject jsonObjet = new JSONObject(json);
                        UserBean userBean = UserBean.getUserBean();
                        // "id" and "mobile" are read with getString, so a reply missing either one
                        // throws. The user then sees the wrong-code toast, and nothing is saved or
                        // opened. The other fields use optString and default to an empty string.
                        userBean.setId(jsonObjet.getString("id"));
                        userBean.setTel(jsonObjet.getString("mobile"));
                        userBean.setBirthday(jsonObjet.optString("birthday"));
                        userBean.setCert(jsonObjet.optString("cert"));
                        String headimg = jsonObjet.optString("headimg");
                        // optString turns a JSON null into the text "null", which is replaced here
                        // by a fixed default image address. A missing key gives "", which is kept
                        // as it is.
                        if (headimg.equals("null")) {
                            headimg = "http://imgcdn.example/ic_launcher.png";
                        }
                        userBean.setHeadimg(headimg);
                        userBean.setSex(jsonObjet.optString("sex"));
                        userBean.setUsername(jsonObjet.optString("username"));
                        // These preferences are written only after the required fields parsed, so
                        // "isLogin" is never set true by a reply that lacked an id. UserName
                        // stores the phone number as typed, not the server's "username".
                        CommonPreference.setBooleanValue("isLogin", true);
                        CommonPreference.setStringValue("UserId", jsonObjet.getString("id"));
                        CommonPreference.setStringValue("UserName", name);
                        CommonPreference.setStringValue("Code", password);
                        CommonPreference.setStringValue("Weizhang", jsonObjet.optString("weizhang"));
                        CommonPreference.setStringValue("Yajin", jsonObjet.optString("yajin"));
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing here removes the login screen from the back stack, so Back
                        // from MainActivity does not return to it.
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("验证码错误");
                    }
                }

                @Override
                public void onFailure() {
                    toast("网络出现异常，请检查网络连接");
                }
            }, map);
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown from calling itself again and touching btn_sms after the
        // activity is destroyed.
        mhHandler.removeCallbacks(runnable);
    }
}
