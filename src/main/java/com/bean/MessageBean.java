/*
 * Serializable holder for one notice: its id, title, time added and body text, all strings set
 * through plain accessors.
 */
package com.bean;

import java.io.Serializable;

/**
 * A notice from getJpushList "JPushList".
 */
public class MessageBean implements Serializable {
    private String id;
    private String title;
    /**
     * addtime is kept as sent, without parsing, so any date formatting happens where it is shown.
     */
    private String addtime;
    private String details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
