/*
 * Requests the attention list for a user from /myfriends/getAttention and turns each list entry
 * into a FansModel holding two Users, one from friend and one from userinfo. When the event is
 * built with a second id, parseResponse also sets mutual if any entry's userinfo id equals that
 * id.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.FansModel;
import com.velmelix.qcz.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansEvent extends HttpEvent {

    public List<FansModel> fans;
    /**
     * Reset to false at the start of each parse, so it reflects only the latest response.
     */
    public boolean mutual = false;
    private int userId;
    /**
     * Stays 0 with the one-argument constructor, and 0 turns the mutual check off.
     */
    private int myUserId;

    public FansEvent(int userId) {

        requestCode = REQ_FANS_EVENT;

        url = "/myfriends/getAttention";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("fId", "" + userId);
        fans = new ArrayList<>();
        this.userId = userId;
    }

    /**
     * Same request as the one-argument constructor; myUserId is used only in parseResponse and is
     * not sent.
     */
    public FansEvent(int userId,int myUserId) {
        requestCode = REQ_FANS_EVENT;

        url = "/myfriends/getAttention";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("fId", "" + userId);
        fans = new ArrayList<>();
        this.userId = userId;
        this.myUserId = myUserId;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONArray array = response.getJSONArray("list");
        mutual = false;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            FansModel model = new FansModel();
            model.setFanId(jo.getInt("id"));
            model.setStatus(jo.getInt("fId"));

            JSONObject friendInfo = jo.getJSONObject("friend");
            User friend = new User();
            friend.setId(friendInfo.getInt("id"));
            friend.setNickname(friendInfo.getString("nickname"));
            // ndays, like every field read from friend and userinfo, is required; a missing one
            // throws JSONException and stops the parse.
            friend.setNdays(friendInfo.getInt("ndays"));
            friend.setIconimg(friendInfo.getString("iconimg"));
            model.setFanUser(friend);

            JSONObject userinfo = jo.getJSONObject("userinfo");
            int id = userinfo.getInt("id");
            // Example: with myUserId 7, an entry whose userinfo id is 7 sets mutual, and once true
            // it stays true for the rest of the list.
            if(myUserId!=0){
                if(myUserId==id){
                    mutual = true;
                }
            }
            User user = new User();
            user.setId(userinfo.getInt("id"));
            user.setNickname(userinfo.getString("nickname"));
            user.setNdays(userinfo.getInt("ndays"));
            user.setIconimg(userinfo.getString("iconimg"));
            model.setUser(user);

            fans.add(model);
        }

    }
}
