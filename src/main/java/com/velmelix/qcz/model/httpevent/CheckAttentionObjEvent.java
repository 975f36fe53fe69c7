/*
 * Posts a user id to /myfriends/getFriend, the same endpoint and body as AttentionEvent, but under
 * its own request code. parseResponse turns each "list" entry into an AttentionModel with "friend"
 * and "userinfo" Users and appends it to attentions. While walking the list, it sets attentioned
 * when any friend id equals a nonzero currentUserId.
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

public class CheckAttentionObjEvent extends HttpEvent {

    public boolean attentioned = false;
    public List<AttentionModel> attentions;

    private int userId;
    private int currentUserId;

    public CheckAttentionObjEvent(int userId) {

        RayUtils.logInfo("AttentionEvent",userId + "");
        // The distinct request code lets a listener tell this reply apart from an AttentionEvent
        // reply, even though the URL and body are the same.
        requestCode = REQ_ATTENTION_CHECK_EVENT;
        url = "/myfriends/getFriend";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("uid",""+userId);

        this.attentions = new ArrayList<AttentionModel>();
        this.userId = userId;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONArray array = response.getJSONArray("list");
        // Cleared before each parse, so an empty list leaves it false.
        attentioned = false;
        for(int i = 0;i < array.length();i++){

            JSONObject obj = array.getJSONObject(i);
            AttentionModel model = new AttentionModel();

            model.setAttentionId(obj.getInt("id"));
            model.setFid(obj.getInt("fId"));
            JSONObject temp = obj.getJSONObject("friend");
            User user = new User();
            int friendId = temp.getInt("id");
            // A zero currentUserId never matches, so the flag depends on that field holding a real
            // id.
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
            // Appended, so a second parse on the same event adds a duplicate set of entries.
            attentions.add(model);
        }
    }
}
