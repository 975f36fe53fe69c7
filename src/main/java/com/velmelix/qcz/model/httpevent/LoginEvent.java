/*
 * Builds either a login request from a user name and password, or a registration request from a
 * third-party profile map, which uses REQ_REG_EVENT and /userImg/registerByWX. Whichever
 * constructor is used, parseResponse fills the same profile fields from the reply. The static
 * buildWeiboParams applies the same gender mapping as the two-argument map constructor, but
 * returns a plain map instead of building a request.
 */
package com.velmelix.qcz.model.httpevent;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends HttpEvent {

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

    public LoginEvent(String userName, String password) {
        requestCode = REQ_LOGIN_EVENT;
        url = "/userInfo/login";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("loginname", userName);
        params.addBodyParameter("passwd", password);
    }

    /**
     * Sets no request fields: requestCode stays 0, and url, method and params stay null.
     */
    public LoginEvent() {
    };

    /**
     * Gender mapping: "男" becomes "1", "女" becomes "0", any other non-null string is sent
     * unchanged, and null becomes "0". A non-String gender throws ClassCastException. A missing
     * "profile_image_url" or "screen_name" throws NullPointerException at toString.
     */
    public LoginEvent(Map<String, Object> m, String logincode) {
        requestCode = REQ_REG_EVENT;
        url = "/userImg/registerByWX?";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        String sex = (String)m.get("gender");
        if (sex != null && sex.equals("男")) {
            params.addBodyParameter("gender", "1");
        } else if (sex != null && sex.equals("女")) {
            params.addBodyParameter("gender", "0");
        } else if (sex != null) {
            params.addBodyParameter("gender", sex);
        } else {
            params.addBodyParameter("gender", "0");
        }
        params.addBodyParameter("logincode", logincode);
        String avatar = m.get("profile_image_url").toString();
        params.addBodyParameter("headimgurl", avatar);
        String nname = m.get("screen_name").toString();
        params.addBodyParameter("nickname", nname);
    }

    /**
     * The keys "sex", "unionid", "headimgurl" and "nickname" must all be present; a null value for
     * any of them throws NullPointerException at toString.
     */
    public LoginEvent(Map<String, Object> m) {
        requestCode = REQ_REG_EVENT;
        url = "/userImg/registerByWX?";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        String sex = m.get("sex").toString();
        params.addBodyParameter("gender", sex);
        String logincode = m.get("unionid").toString();
        params.addBodyParameter("logincode", logincode);
        String avatar = m.get("headimgurl").toString();
        params.addBodyParameter("headimgurl", avatar);
        String nname = m.get("nickname").toString();
        params.addBodyParameter("nickname", nname);
    }

    /**
     * Same gender mapping as the two-argument constructor. Here the image URL and name objects are
     * copied without toString, so missing keys produce null entries instead of an exception.
     */
    public static Map<String, Object> buildWeiboParams(Map<String, Object> m, String logincode) {
        Map<String, Object> params = new HashMap<String, Object>();
        String sex = (String)m.get("gender");
        if (sex != null && sex.equals("男")) {
            params.put("gender", "1");
        } else if (sex != null && sex.equals("女")) {
            params.put("gender", "0");
        } else if (sex != null) {
            params.put("gender", sex);
        } else {
            params.put("gender", "0");
        }
        params.put("logincode", logincode);
        params.put("headimgurl", m.get("profile_image_url"));
        params.put("nickname", m.get("screen_name"));
        return params;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // "id" is required: getInt throws JSONException when it is absent or not numeric. Every
        // other key is optional, and isNull is true for both absent keys and JSON null, leaving
        // the field at its previous value.
        userId = response.getInt("id");
        if (!response.isNull("nickname")) {
            nickname = response.getString("nickname");
            Log.d("com.velmelix", nickname);
        }
        if (!response.isNull("age")) {
            age = response.getInt("age");
        }
        if (!response.isNull("gender")) {
            gender = response.getInt("gender");
        }
        if (!response.isNull("iconimg")) {
            avatarUrl = response.getString("iconimg");
        }
        if (!response.isNull("birthday")) {
            birthday = response.getString("birthday");
        }
        if (!response.isNull("loginname")) {
            loginName = response.getString("loginname");
        }
        if (!response.isNull("passwd")) {
            password = response.getString("passwd");
        }
        if (!response.isNull("score")) {
            score = response.getInt("score");
        }
        if (!response.isNull("fnames")) {
            friendNames = response.getString("fnames");
        }
        if (!response.isNull("online")) {
            online = response.getInt("online");
        }

        if (!response.isNull("remark")) {
            remark = response.getString("remark");
        }
        if (!response.isNull("resv1")) {
            reserved1 = response.getString("resv1");
        }
        if (!response.isNull("resv2")) {
            reserved2 = response.getString("resv2");
        }
        if (!response.isNull("resv3")) {
            reserved3 = response.getString("resv3");
        }

        if (!response.isNull("apk")) {
            apkVersion = response.getInt("apk");
        }
        if (!response.isNull("type_map")) {
            typeMap = response.getInt("type_map");
        }
        if (!response.isNull("sort_value")) {
            sortValue = response.getInt("sort_value");
        }
        if (!response.isNull("ndays")) {
            ndays = response.getInt("ndays");
        }
        if (!response.isNull("showNow")) {
            showNow = response.getString("showNow");
        }
    }
}
