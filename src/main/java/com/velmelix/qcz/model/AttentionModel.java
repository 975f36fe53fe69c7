/*
 * Plain data holder for one follow, filled through setters; fid can be set but has no getter here.
 */
package com.velmelix.qcz.model;

/**
 * One follow: user ("userinfo") follows friend ("friend").
 */
public class AttentionModel {

    private int attentionId;
    private int fid;
    /**
     * friend and user are separate User objects, each null until set.
     */
    private User friend;
    private User user;

    public int getAttentionId() {
        return attentionId;
    }

    public void setAttentionId(int attentionId) {
        this.attentionId = attentionId;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public User getFriend() {
        return friend;
    }

    public void setFriend(User friend) {
        this.friend = friend;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
