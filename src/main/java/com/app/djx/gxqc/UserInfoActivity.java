/*
 * Edits the stored user's name, sex and birthday. The fields are filled from UserBean, and saving
 * posts the edited values with the user's id to the update endpoint. The local UserBean changes
 * only after the server answers with resultData "0", so a failed save leaves it as it was. Sex is
 * sent as "1" or "2", and a stored value that is neither leaves both buttons clear.
 */
package com.app.djx.gxqc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：修改昵称、性别（"1" 男 / "2" 女）和生日
 */
public class UserInfoActivity extends BaseActivity {

    private EditText ed_username, ed_birthday;
    private RadioGroup rg_sex;
    private RadioButton rb_man, rb_woman;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("个人信息");
        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_birthday = (EditText) findViewById(R.id.ed_birthday);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        btn_save = (Button) findViewById(R.id.btn_save);
        UserBean userBean = UserBean.getUserBean();
        ed_username.setText(userBean.getUsername());
        ed_birthday.setText(userBean.getBirthday());
        // Any other stored sex value, including null, leaves neither button checked.
        if ("1".equals(userBean.getSex())) {
            rb_man.setChecked(true);
        } else if ("2".equals(userBean.getSex())) {
            rb_woman.setChecked(true);
        }
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // These are final so the UI-thread runnable can copy the exact values that were sent into
        // UserBean.
        final String username = ed_username.getText().toString().trim();
        final String birthday = ed_birthday.getText().toString().trim();
        // With neither box ticked the stored value is sent back unchanged.
        String checkedSex = UserBean.getUserBean().getSex();
        // The radio group's checked id decides. For example, with the man button ticked the value
        // sent is "1" even if the stored sex was "2".
        if (rg_sex.getCheckedRadioButtonId() == R.id.rb_man) {
            checkedSex = "1";
        } else if (rg_sex.getCheckedRadioButtonId() == R.id.rb_woman) {
            checkedSex = "2";
        }
        // Copied into a final local after the branches, because the inner classes below cannot
        // read the reassigned checkedSex.
        final String sex = checkedSex;
        Map<String, String> map = new HashMap<>();
        // This endpoint takes the user under the key "id", not the "uid" used by the other
        // requests.
        map.put("id", UserBean.getUserBean().getId());
        map.put("username", username);
        map.put("sex", sex);
        map.put("birthday", birthday);
        HttpUtils.post(this, Urls.updateUserInfo, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    if (new JSONObject(json).getString("resultData").equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UserBean is updated in memory only after success, so other
                                // screens that read it see the saved values.
                                UserBean userBean = UserBean.getUserBean();
                                userBean.setUsername(username);
                                userBean.setSex(sex);
                                userBean.setBirthday(birthday);
                                toast("修改成功");
                                finish();
                            }
                        });
                    } else {
                        // On failure nothing local changes, and the screen stays open with the
                        // edits.
                        toast("修改失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // The edits stay in the fields, so tapping save again resends them.
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}
