/*
 * Real-name page: reads the name and ID number and posts them with the user's id. A "resultData"
 * of "0" marks the user certified and moves the host to page 2, while other answers and network
 * failures show toasts. Every screen change from the network callback goes through runOnUiThread.
 */
package com.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.djx.gxqc.R;
import com.app.djx.gxqc.VerificationActivity;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证第 1 页：提交姓名和身份证号
 */
public class MoneyRealNameFragment extends Fragment {

    private EditText ed_name, ed_idcard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_real_name, container, false);
        ed_name = (EditText) view.findViewById(R.id.ed_name);
        ed_idcard = (EditText) view.findViewById(R.id.ed_idcard);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        String name = ed_name.getText().toString().trim();
        String idcard = ed_idcard.getText().toString().trim();
        // Both fields must be non-empty after trimming, so whitespace-only input counts as empty
        // and no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard)) {
            Toast.makeText(getActivity(), "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The id comes from the shared UserBean and is null if no login has set it.
        map.put("id", UserBean.getUserBean().getId());
        map.put("name", name);
        map.put("idcard", idcard);
        HttpUtils.post(getActivity(), Urls.realNameAuth, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    // resultData is read as a String; a missing key throws JSONException, which is
                    // only logged, so the user sees no message.
                    if (new JSONObject(json).getString("resultData").equals("0")) {
                        // cert is set to "1" locally before the page switch, so later reads of the
                        // user see the new status without another request.
                        UserBean.getUserBean().setCert("1");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VerificationActivity.setChange(2);
                            }
                        });
                    } else {
                        // Any answer other than "0" lands here, and the text asks the user to
                        // check the details and resubmit.
                        toast("认证失败，请核对后重新提交");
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
     * Posts to the UI thread, so it can be called from network callbacks.
     */
    private void toast(final String str) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
