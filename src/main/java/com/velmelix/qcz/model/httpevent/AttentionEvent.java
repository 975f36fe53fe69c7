/*
 * Posts a user id to /myfriends/getFriend and turns each entry of the reply's "list" array into an
 * AttentionModel. Each model holds two User objects, one from "friend" and one from "userinfo",
 * and is appended to attentions. While it walks the list, the parser also sets attentioned when
 * any friend id equals a nonzero currentUserId.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.model.AttentionModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.util.RayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionEvent extends HttpEvent {

    /**
     * True after a parse only if some entry's friend id equals currentUserId.
     */
    public boolean attentioned = false;
    public List<AttentionModel> attentions;

    private int userId;
    private int currentUserId;

    public AttentionEvent(int userId) {

        RayUtils.logInfo("AttentionEvent",userId + "");
        requestCode = REQ_ATTENTION_EVENT;
        url = "/myfriends/getFriend";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("uid",""+userId);

        this.attentions = new ArrayList<AttentionModel>();
        this.userId = userId;
    }

    public AttentionEvent(int userId,int currentUserId) {

    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONArray array = response.getJSONArray("list");
        // The flag is cleared before the loop, so a reparse reflects only the new list; an empty
        // list leaves it false.
        attentioned = false;
        for(int i = 0;i < array.length();i++){

            JSONObject obj = array.getJSONObject(i);
            AttentionModel model = new AttentionModel();

            model.setAttentionId(obj.getInt("id"));
            model.setFid(obj.getInt("fId"));
            JSONObject temp = obj.getJSONObject("friend");
            User user = new User();
            int friendId = temp.getInt("id");
            // Zero stands for "no current user", so the flag is never set when currentUserId is 0,
            // even for a friend whose id is 0.
            if(currentUserId != 0 && currentUserId == friendId){
                attentioned = true;
            }
            user.setId(friendId);
            user.setNickname(temp.getString("nickname"));
            user.setNdays(temp.getInt("ndays"));
            user.setIconimg(temp.getString("iconimg"));
            model.setFriend(user);

            temp = obj.getJSONObject("userinfo");
            user = new User();
            user.setId(temp.getInt("id"));
            user.setNickname(temp.getString("nickname"));
            user.setNdays(temp.getInt("ndays"));
            user.setIconimg(temp.getString("iconimg"));
            model.setUser(user);
            // Models are appended, not replaced, so parsing twice on the same event doubles the
            // entries.
            attentions.add(model);
        }
    }
}
