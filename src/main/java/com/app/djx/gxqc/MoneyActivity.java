/*
 * Shows the signed-in user's wallet: balance, deposit amount and coupon count, each fetched by its
 * own HTTP post keyed by the user id from UserBean. The results arrive in callbacks that set the
 * TextViews through runOnUiThread and fill the isDeposit and authType fields. Clicks on the rows
 * read those fields to choose a screen or to open the deposit-refund dialog. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the balance after a
 * payment or closes the screen after a coupon is used.
 */
package com.app.djx.gxqc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.CouponBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ly_deposit,ly_yue,ly_coupon,ly_dui;
    private TextView tv_money,tv_num_deposit,tv_num_coupon;
    private Button btn_tui,btn_close;
    /**
     * Deposit-refund dialog, built once in initDialog; its two buttons send their clicks back to
     * this activity's onClick.
     */
    private AlertDialog shareDialog;
    /**
     * Becomes true only after the deposit response reports an amount above zero, and false again
     * after a successful refund; it decides whether tapping the deposit row opens the refund
     * dialog.
     */
    private boolean isDeposit = false;
    /**
     * Stays -1 until getUserInfo's response maps userStatus "0", "1" or "2" onto it; a click on
     * the balance row before that response, or with any other status, falls to the final else
     * branch.
     */
    private int authType = -1;
    private Button btn_recharge, btn_detailed,btn_coupon,btn_deposit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        // The receiver field is set by its initializer before onCreate runs, so it is already
        // non-null when it is registered here.
        regisReceiver();
        initView();
        // The user-info request is only started here, so authType keeps -1 until its callback
        // returns.
        getUserInfo();
        initDialog();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle("我的钱包");
        tv_money = (TextView)findViewById(R.id.tv_money);
        tv_num_deposit= (TextView)findViewById(R.id.tv_num_deposit);
        tv_num_coupon = (TextView)findViewById(R.id.tv_num_coupon);
        ly_deposit = (LinearLayout)findViewById(R.id.ly_deposit);
        ly_yue = (LinearLayout)findViewById(R.id.ly_yue);
        ly_coupon = (LinearLayout)findViewById(R.id.ly_coupon);
        ly_dui = (LinearLayout) findViewById(R.id.ly_dui);
        ly_dui.setOnClickListener(this);
        ly_deposit.setOnClickListener(this);
        ly_yue.setOnClickListener(this);
        ly_coupon.setOnClickListener(this);
        // One parameter map with "uid" is shared by the deposit and coupon-count requests below;
        // getMyBalance builds its own map.
        Map<String,String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());

        getMyBalance();
        HttpUtils.post(this, Urls.getMyDeposit, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("deposit"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject result = jsonObject.getJSONObject("resultData");
                    final String deposit = result.getString("deposit");
                    // The deposit string is compared as a number, so "0.00" leaves the label and
                    // isDeposit unchanged, while "99" shows "99元" and enables the refund dialog.
                    if(Double.parseDouble(deposit)>0){
                        isDeposit = true;
                        // Each view update is posted with runOnUiThread, so it runs on the UI
                        // thread whatever thread the callback arrives on.
                        MoneyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_num_deposit.setText(deposit+"元");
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
        },map);
        // The count is read as a plain string from "returnData" and shown with a "张" suffix, for
        // example "3" becomes "3张".
        HttpUtils.post(this, Urls.getMycountCoupon, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("MycountCoupon"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final String result = jsonObject.getString("returnData");
                    MoneyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_num_coupon.setText(result+"张");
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
        },map);
    }

    /**
     * Built in onCreate before any click can arrive, so the deposit row and both dialog buttons
     * always find shareDialog set.
     */
    private void initDialog() {
        shareDialog = new AlertDialog.Builder(this).create();

        View dialog = View.inflate(this, R.layout.dialog_deposit,null);
        btn_tui = (Button)dialog.findViewById(R.id.btn_tui);
        btn_close=(Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_tui.setOnClickListener(this);

        // Outside touches and the back key cannot close the dialog; only btn_close or a refund
        // result of "0" dismisses it.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setCancelable(false);
        shareDialog.setView(dialog);
    }

    /**
     * Split out from initView because the receiver calls it again when a payment broadcast
     * arrives, which reloads the balance label.
     */
    private void getMyBalance() {
        Map<String,String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getMyBalance, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("money"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject result = jsonObject.getJSONObject("resultData");
                    // Reads "countMoney" inside "resultData"; if either key is missing, the
                    // JSONException is only printed and the label keeps its earlier text.
                    final String money = result.getString("countMoney");
                    MoneyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_money.setText(money+"元");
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
        },map);
    }

    @Override
    public void onClick(View view) {
        // The map is built on every click but is sent only by the coupon-list and refund requests.
        Map<String,String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        switch (view.getId()){

            case R.id.ly_coupon:
                HttpUtils.post(this, Urls.getMyCoupon, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            // Every coupon object must carry all eight fields; one missing key
                            // throws JSONException, the catch shows an error toast, and
                            // CouponActivity is not opened.
                            ArrayList<CouponBean> list_data = new ArrayList<>();
                            JSONObject obj = new JSONObject(json);
                            JSONArray re = obj.getJSONArray("returnData");
                            for(int i = 0;i<re.length();i++){
                                JSONObject data = re.getJSONObject(i);
                                CouponBean couponBean = new CouponBean();
                                couponBean.setCoupon_code(data.getString("coupon_code"));
                                couponBean.setStatus(data.getString("status"));
                                couponBean.setEndtime(data.getString("endtime"));
                                couponBean.setStarttime(data.getString("starttime"));
                                couponBean.setPrice(data.getString("price"));
                                couponBean.setTypename(data.getString("typename"));
                                couponBean.setType(data.getString("type"));
                                couponBean.setId(data.getString("id"));
                                list_data.add(couponBean);
                            }
                            // The parsed list goes to CouponActivity as the "data" extra; an empty
                            // "returnData" array still opens the screen with an empty list.
                            Intent intentCoupon = new Intent(MoneyActivity.this,CouponActivity.class);
                            intentCoupon.putExtra("data",list_data);
                            startActivity(intentCoupon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                },map);

                break;

            case R.id.ly_yue:
                // Status 1 opens recharge and passes the balance label's current text, including
                // the "元" suffix, as "yue"; status 2 opens verification with the status attached.
                if(authType ==1){
                    Intent intent_coupon = new Intent(this,RechargeActivity.class);
                    intent_coupon.putExtra("yue",tv_money.getText());
                    startActivity(intent_coupon);
                }else if(authType==2){

                    Intent intent = new Intent(this,VerificationActivity.class);
                    intent.putExtra("authType",authType);
                    startActivity(intent);
                }else if(authType == 0){
                    toast("认证审核中，请认证后再充值余额");
                }else {
                    // Covers authType -1, which means user info has not loaded or reported an
                    // unknown status; it shows the centered custom toast and then opens
                    // verification.
                    myToast("请认证后再充值余额");
                    Intent intent = new Intent(this,VerificationActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ly_deposit:
                // With no known deposit above zero, the deposit row goes to verification instead
                // of the refund dialog.
                if (isDeposit) {
                    shareDialog.show();
                }
                else {
                    Intent intent_deposit = new Intent(this,VerificationActivity.class);
                    startActivity(intent_deposit);
                }
                break;
            case R.id.ly_dui:
                Intent intent_detailed = new Intent(this, ExchangeActivity.class);
                startActivity(intent_detailed);
                break;
            case R.id.btn_close:
                shareDialog.dismiss();
                break;
            case R.id.btn_tui:
                // Refund result codes: "0" closes the dialog, sets the label to "0元" and clears
                // isDeposit; "1", "2" and "3" each show their own toast and leave the dialog open;
                // any other value does nothing.
                HttpUtils.post(this, Urls.userWithdrawals, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            String result= obj.getString("returnData");
                            if(result.equals("0")){
                                MoneyActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareDialog.dismiss();
                                        tv_num_deposit.setText("0元");
                                        isDeposit=false;
                                        Toast.makeText(MoneyActivity.this,"退款成功,",Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else if (result.equals("1")){
                                // On these failure codes isDeposit and the dialog stay as they
                                // were, so the user can try again or close it.
                                toast("退款发生异常，请联系客服");
                            }else if (result.equals("2")){
                                toast("没有充值押金");
                            }else if (result.equals("3")){
                                toast("上一笔提款正在审核中");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("退款发生异常，请联系客服");
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                },map);
                break;
        }
    }

    /**
     * 自定义Toast
     * @param msg
     */
    public void myToast(String msg) {
        // Uses the toast_pop layout instead of the standard toast text view, centered on screen
        // with no offset.
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0); // 居中显示
        LinearLayout toastLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.toast_pop, null);
        TextView txtToast = (TextView) toastLayout.findViewById(R.id.txt_toast);
        txtToast.setText(msg);
        toast.setView(toastLayout);
        toast.show();
    }
    private void regisReceiver() {
        // One filter holds both actions that onReceive handles; it goes through
        // LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        IntentFilter filter = new IntentFilter("com.mocha.coupon.use");
        filter.addAction("com.pay.complie");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A "com.pay.complie" broadcast refreshes only the balance, not the deposit or coupon
            // labels.
            if(action.equals("com.pay.complie")){
                getMyBalance();
            }else if (action.equals("com.mocha.coupon.use")){
                // A coupon-use broadcast closes the wallet screen, and onDestroy then unregisters
                // the receiver.
                MoneyActivity.this.finish();
            }
        }

    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver cannot call getMyBalance or
        // finish after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    private void getUserInfo(){
        Map<String,String> map = new HashMap<>();
        // This request sends the user id as "id", unlike the "uid" key the other wallet requests
        // use.
        map.put("id",UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getUserInfo, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userinfo"+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject result = jsonObject.getJSONObject("user");
                    // A missing userStatus gives the string "null", which matches no branch below,
                    // so authType keeps its previous value.
                    String userStatus = result.optString("userStatus","null");
                    if(userStatus.equals("1")){
                        authType = 1;

                    }else if(userStatus.equals("2")){
                        authType = 2;


                    }else if(userStatus.equals("0")){
                        authType = 0;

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
    }
}
