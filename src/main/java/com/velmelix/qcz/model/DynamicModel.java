/*
 * Plain data holder for one posted record with its author, likes and comments, filled through
 * setters and read back through getters with no logic in between. zanNum and commentNum are stored
 * apart from the zans and comments lists, so a count and its list's size are set independently and
 * need not agree.
 */
package com.velmelix.qcz.model;

import java.util.List;

/**
 * One posted record (a "dynamic"): its image, text, task type, counts, author, likes and comments.
 */
public class DynamicModel {

    private int dynamicId;
    /**
     * path and talk are null until set.
     */
    private String path;
    private String talk;
    private int typeid;
    private String typeName;
    private int myFunId;
    private int zanNum;
    private int commentNum;
    private int ndays;
    /**
     * timeStr and createtime are set separately; neither is derived from the other here.
     */
    private String timeStr;
    private long createtime;
    /**
     * userId is kept beside user, which stays null when only the id has been set.
     */
    private int userId;
    private User user;
    /**
     * The getters return the stored lists themselves, not copies, so a caller adding to one
     * changes this model; both lists are null until set.
     */
    private List<ZanModel> zans;
    private List<CommentModel> comments;

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTalk() {
        return talk;
    }

    public void setTalk(String talk) {
        this.talk = talk;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getMyFunId() {
        return myFunId;
    }

    public void setMyFunId(int myFunId) {
        this.myFunId = myFunId;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getNdays() {
        return ndays;
    }

    public void setNdays(int ndays) {
        this.ndays = ndays;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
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

    public List<ZanModel> getZans() {
        return zans;
    }

    public void setZans(List<ZanModel> zans) {
        this.zans = zans;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }
}
