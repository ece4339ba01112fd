/*
 * Serializable holder for one promotion's status, link and image, with plain getters and setters,
 * so it can be put into an Intent or Bundle.
 */
package com.bean;

import java.io.Serializable;

/**
 * A promotion from activityList "resultList". activity_status "0" means it is running.
 */
public class ActivityBean implements Serializable {
    /**
     * Kept as a String, so the running check compares the text "0", not a number.
     */
    private String activity_status;
    private String activity_url;
    private String activity_img;

    public String getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(String activity_status) {
        this.activity_status = activity_status;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    public String getActivity_img() {
        return activity_img;
    }

    public void setActivity_img(String activity_img) {
        this.activity_img = activity_img;
    }
}
