/*
 * Last verification page: inflates a done screen whose single button finishes the host activity
 * and ends the flow.
 */
package com.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.djx.gxqc.R;

/**
 * 认证第 3 页：押金充值成功
 */
public class MoneyBikeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_bike, container, false);
        Button btn_finish = (Button) view.findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole activity instead of switching to another page, because this is
                // the final page.
                getActivity().finish();
            }
        });
        return view;
    }
}
