/*
 * First verification page: shows the logged-in user's phone number from the shared UserBean and
 * moves the host to page 1 when the button is pressed. Nothing is checked or sent.
 */
package com.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.djx.gxqc.R;
import com.app.djx.gxqc.VerificationActivity;
import com.bean.UserBean;

/**
 * 认证第 0 页：手机号（登录时已验证）
 */
public class MoneyPhoneFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_phone, container, false);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        // Read when the view is built; if no login has set tel, setText receives null and the
        // field shows empty.
        tv_phone.setText(UserBean.getUserBean().getTel());
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationActivity.setChange(1);
            }
        });
        return view;
    }
}
