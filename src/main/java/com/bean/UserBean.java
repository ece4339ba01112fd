package com.bean;

import java.io.Serializable;

/**
 * The logged-in user, filled from the login answer. One instance per process; every field stays
 * null until a login sets it (UseCarActivity tests getId() for null to spot a restarted process).
 */
public class UserBean implements Serializable {
    private String id;
    private String tel;
    private String username;
    private String sex;
    private String birthday;
    private String cert;
    private String headimg;

    private static UserBean userBean;

    private UserBean() {
    }

    public static UserBean getUserBean() {
        if (userBean == null) {
            userBean = new UserBean();
        }
        return userBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }
}
