/*
 * Builds a POST to /myfriends/checkFriend that sends userId as "uid" and otherUserId as
 * "myFriendId", and logs both first. parseResponse reads nothing.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.util.RayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAttentionEvent extends HttpEvent {

    public CheckAttentionEvent(int userId, int otherUserId) {

        RayUtils.logInfo("Attention","userId:" + userId + ";otherUserId:" + otherUserId);
        requestCode = REQ_CHECK_ATTENTION_EVENT;
        url = "/myfriends/checkFriend";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("uid",""+userId);
        // Ids are sent as decimal strings, for example 15 becomes "15".
        params.addBodyParameter("myFriendId",""+otherUserId);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
    }
}
