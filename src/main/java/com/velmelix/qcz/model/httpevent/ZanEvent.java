/*
 * Posts a user id and a dynamic id to the zan endpoint and parses the returned list into ZanModel
 * objects, each with its User. The constructor sets up the request. parseResponse sets zanCount
 * from the list length and appends one model per entry to zans.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanEvent extends HttpEvent{

    public List<ZanModel> zans;
    /**
     * Starts at 0 and is set from the reply's list length, not from how many entries were parsed.
     */
    public int zanCount =0;

    public ZanEvent(int userId, int dynamicId){
        requestCode = REQ_ZAN_EVENT;
        url = "/zan/dynzan";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();

        params.addBodyParameter("userId", ""+userId);
        params.addBodyParameter("dynId", ""+dynamicId);
        zans = new ArrayList<>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        JSONArray jsonArray = response.getJSONArray("list");
        // Counted before the loop, so if entry 3 of 5 fails to parse, zanCount is 5 while zans
        // holds 2.
        zanCount = jsonArray.length();
        for(int i=0;i<jsonArray.length();i++){
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            // 解析zan
            ZanModel zan = new ZanModel();
            zan.setZanId(jsonItem.getInt("id"));
            zan.setDynamicId(jsonItem.getInt("dynId"));
            zan.setUserId(jsonItem.getInt("userId"));

            User user = new User();
            // userinfo is required for every entry here; a missing one throws and ends the parse.
            JSONObject jsonUserInfo = jsonItem.getJSONObject("userinfo");
            user.setId(jsonUserInfo.getInt("id"));
            user.setNickname(jsonUserInfo.getString("nickname"));
            user.setAge(jsonUserInfo.getInt("age"));
            user.setIconimg(jsonUserInfo.getString("iconimg"));
            user.setBirthday(jsonUserInfo.getString("birthday"));
            user.setGender(jsonUserInfo.getInt("gender"));
            user.setLoginname(jsonUserInfo.getString("loginname"));
            user.setScore(jsonUserInfo.getInt("score"));
            user.setFnames(jsonUserInfo.getString("fnames"));
            user.setOnline(jsonUserInfo.getInt("online"));

            zan.setUser(user);

            zans.add(zan);
        }
    }
}
