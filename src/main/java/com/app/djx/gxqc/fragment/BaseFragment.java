/*
 * Fragment base that adds two shortcuts: starting an activity by class and showing a short toast.
 */
package com.app.djx.gxqc.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    /**
     * Every startActivity(Class) call reuses this one Intent, so each call overwrites its
     * component while extras put on it earlier stay attached.
     */
    protected Intent mIntent = new Intent();

    protected void startActivity(Class clazz) {
        mIntent.setClass(getActivity(), clazz);
        startActivity(mIntent);
    }

    protected void showToast(String toast) {
        // Needs an attached fragment, since the context comes from getActivity().
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }
}
