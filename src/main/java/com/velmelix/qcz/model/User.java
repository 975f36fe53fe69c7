/*
 * Plain serializable holder for one user's profile, read and written only through getters and
 * setters. Being Serializable lets it travel as an intent extra; every field is a primitive or a
 * String, so the whole object serializes with no further work.
 */
package com.velmelix.qcz.model;

import java.io.Serializable;

/**
 * A user as the server sends it under "userinfo", "friend", "fromUser" or "ruser"; passed between
 * screens as the "user" extra.
 */
public class User implements Serializable {

    /**
     * Fixed at 1 so instances serialized before a compatible field change still deserialize;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String nickname;
    private String iconimg;
    private String loginname;
    /**
     * fnames, birthday and online can be set but have no getters here.
     */
    private String fnames;
    private int ndays;
    private int age;
    /**
     * Every int field reads 0 and every String field null until set.
     */
    private int gender;
    private int score;
    private String birthday;
    private int online;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconimg() {
        return iconimg;
    }

    public void setIconimg(String iconimg) {
        this.iconimg = iconimg;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setFnames(String fnames) {
        this.fnames = fnames;
    }

    public int getNdays() {
        return ndays;
    }

    public void setNdays(int ndays) {
        this.ndays = ndays;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
