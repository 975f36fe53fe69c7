package com.velmelix.qcz.model;

/**
 * A like on a dynamic: the liking user's id and, when sent, the user.
 */
public class ZanModel {

    private int zanId;
    private int dynamicId;
    private int userId;
    /**
     * Null unless set; getUserId still works then, so use it for identity checks.
     */
    private User user;

    public void setZanId(int zanId) {
        this.zanId = zanId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
