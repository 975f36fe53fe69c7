/*
 * Loads one user's profile from /userInfo/getScore and copies the fields of the response's obj
 * object into public fields of the event. Only obj and its id are required. Every other field is
 * copied only when present and not null; otherwise it keeps its earlier value.
 */
package com.velmelix.qcz.model.httpevent;

import android.util.Log;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreEvent extends HttpEvent {

    //取得用户的个人信息
    public int userId; //用户ID
    public String nickname; //昵称
    public int age;//age
    public int gender;//gender
    public String iconImg;//头像地址
    public String birthday;//生日

    public String loginName;//登录名
    public String password;//密码
    public int score;//积分
    public String friendNames;//好友的id 集合
    public int online;//是否在线
    public String remark;
    public String reserved1;
    public String reserved2;
    public String reserved3;
    public int apkVersion;//apk
    public int typeMap;//type_map
    public int sortValue;//sort_value
    /**
     * Filled from ndays; unlike the dynamic list parsers, a 0 here is kept as 0.
     */
    public int joinDays;//ndays加入天数
    public String showNow;

    /**
     * The userId parameter shadows the field, so the field is set only by parseResponse from
     * obj.id, not by the constructor.
     */
    public GetScoreEvent(int userId){
        requestCode = REQ_SCORE_EVENT;
        url = "/userInfo/getScore";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        // score starts at 0 so it reads 0 when the response has no score; the other int fields
        // default to 0 and the String fields to null.
        score = 0;
        params.addBodyParameter("uid", "" + userId);
    }
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONObject objDl = response.getJSONObject("obj");
        // Overwrites userId with the required id from the response; a missing obj or id throws
        // JSONException before any other field changes.
        userId = objDl.getInt("id");

        if (!objDl.isNull("nickname")) {
            nickname = objDl.getString("nickname");
            // The nickname is logged under the com.velmelix tag only when one was present.
            Log.d("com.velmelix",nickname);
        }
        if (!objDl.isNull("age")) {
            age = objDl.getInt("age");
        }
        if (!objDl.isNull("gender")){
            gender = objDl.getInt("gender");
        }
        if (!objDl.isNull("iconimg")){
            iconImg = objDl.getString("iconimg");
        }
        if (!objDl.isNull("birthday")){
            birthday = objDl.getString("birthday");
        }
        if (!objDl.isNull("loginname")){
            loginName = objDl.getString("loginname");
        }
        if (!objDl.isNull("passwd")){
            password = objDl.getString("passwd");
        }
        if (!objDl.isNull("score")){
            score= objDl.getInt("score");
        }
        if (!objDl.isNull("fnames")){
            friendNames= objDl.getString("fnames");
        }
        if (!objDl.isNull("online")){
            online= objDl.getInt("online");
        }
        if (!objDl.isNull("remark")){
            remark= objDl.getString("remark");
        }
        if (!objDl.isNull("resv1")){
            reserved1= objDl.getString("resv1");
        }
        if (!objDl.isNull("resv2")){
            reserved2= objDl.getString("resv2");
        }
        if (!objDl.isNull("resv3")){
            reserved3= objDl.getString("resv3");
        }
        if (!objDl.isNull("apk")){
            apkVersion = objDl.getInt("apk");
        }
        if (!objDl.isNull("type_map")){
            typeMap = objDl.getInt("type_map");
        }
        if (!objDl.isNull("sort_value")){
            sortValue = objDl.getInt("sort_value");
        }
        if(!objDl.isNull("ndays")){
            joinDays = objDl.getInt("ndays");
        }
        if(!objDl.isNull("showNow")){
            showNow = objDl.getString("showNow");
        }
    }
}
