/*
 * Plain data holder for one comment, filled through setters; commentId can be set but has no
 * getter here, while every other field is read back as stored.
 */
package com.velmelix.qcz.model;

/**
 * A comment on a dynamic: user is its author ("userinfo"), replyUser the user it answers ("ruser").
 */
public class CommentModel {

    private int commentId;
    private int myfunId;
    /**
     * userId is stored beside user and the two are set independently, so one can be present
     * without the other.
     */
    private int userId;
    private long createtime;
    private String info;
    private User user;
    /**
     * replyUser stays null unless set, so readers must check it before use.
     */
    private User replyUser;

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getMyfunId() {
        return myfunId;
    }

    public void setMyfunId(int myfunId) {
        this.myfunId = myfunId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }
}
