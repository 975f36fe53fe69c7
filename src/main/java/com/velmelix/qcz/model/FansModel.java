/*
 * Plain data holder for one follower record; status and fanUser can be set but have no getters, so
 * only fanId and user can be read back.
 */
package com.velmelix.qcz.model;

/**
 * One follower: user ("userinfo") follows fanUser ("friend").
 */
public class FansModel {

    private int fanId;
    private int status;
    private User fanUser;
    private User user;

    public int getFanId() {
        return fanId;
    }

    public void setFanId(int fanId) {
        this.fanId = fanId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFanUser(User fanUser) {
        this.fanUser = fanUser;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
