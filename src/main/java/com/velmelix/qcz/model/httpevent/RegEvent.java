/*
 * Builds a multipart POST to /userImg/registerByIos carrying an icon file and profile fields. Its
 * parseResponse fills the same profile fields as LoginEvent.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegEvent extends HttpEvent {

    /**
     * Stays 0 when the reply has no "id", because parsing here treats every key as optional.
     */
    public int userId;

    public String nickname;
    public String avatarUrl;
    public int gender;
    public String birthday;
    public String loginName;
    public String password;
    public int online;

    public String remark;
    public String reserved1;
    public String reserved2;
    public String reserved3;

    public int apkVersion;
    public int typeMap;
    public int sortValue;
    public int score;
    public String friendNames;
    public int age;
    public int ndays;
    public String showNow;

    public RegEvent(String loginCode, String password, File icon, String nickname, int gender, String birthday) {
        requestCode = REQ_REG_EVENT;
        url = "/userImg/registerByIos";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("file", icon);
        params.addBodyParameter("birthday", birthday);
        // The request sends the key "password", while the reply is read from "passwd".
        params.addBodyParameter("password", password);
        params.addBodyParameter("logincode", loginCode);
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("gender", gender + "");
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException{
        // Unlike LoginEvent, "id" is optional here: a reply missing any or all keys parses without
        // exception, leaving those fields at their defaults (0 or null).
        if(!response.isNull("id"))
        {
            userId = response.getInt("id");
        }
        if(!response.isNull("nickname"))
        {
            nickname = response.getString("nickname");
        }
        if(!response.isNull("age"))
        {
            age = response.getInt("age");
        }
        if(!response.isNull("gender"))
        {
            gender = response.getInt("gender");
        }
        if(!response.isNull("iconimg"))
        {
            avatarUrl = response.getString("iconimg");
        }
        if(!response.isNull("birthday"))
        {
            birthday = response.getString("birthday");
        }
        if(!response.isNull("loginname"))
        {
            loginName = response.getString("loginname");
        }
        if(!response.isNull("passwd"))
        {
            password = response.getString("passwd");
        }
        if(!response.isNull("score"))
        {
            score = response.getInt("score");
        }
        if(!response.isNull("fnames"))
        {
            friendNames = response.getString("fnames");
        }
        if(!response.isNull("online"))
        {
            online = response.getInt("online");
        }

        if(!response.isNull("remark"))
        {
            remark = response.getString("remark");
        }
        if(!response.isNull("resv1"))
        {
            reserved1 = response.getString("resv1");
        }
        if(!response.isNull("resv2"))
        {
            reserved2 = response.getString("resv2");
        }
        if(!response.isNull("resv3"))
        {
            reserved3 = response.getString("resv3");
        }

        if(!response.isNull("apk"))
        {
            apkVersion = response.getInt("apk");
        }
        if(!response.isNull("type_map"))
        {
            typeMap = response.getInt("type_map");
        }
        if(!response.isNull("sort_value"))
        {
            sortValue = response.getInt("sort_value");
        }
        if(!response.isNull("ndays"))
        {
            ndays = response.getInt("ndays");
        }
        if(!response.isNull("showNow"))
        {
            showNow = response.getString("showNow");
        }

    }
}
