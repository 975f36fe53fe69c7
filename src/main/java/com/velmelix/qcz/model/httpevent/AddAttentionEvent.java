/*
 * Builds a POST to /myfriends/addFriend that sends userId as "uid" and otherUserId as "fid", and
 * logs both ids before sending. parseResponse reads nothing, so a finished event carries no result
 * fields.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.util.RayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAttentionEvent extends HttpEvent {

    public AddAttentionEvent(int userId, int otherUserId) {

        RayUtils.logInfo("Attention","userId:" + userId + ";otherUserId:" + otherUserId);
        requestCode = REQ_ADD_ATTENTION_EVENT;
        url = "/myfriends/addFriend";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        // Each id becomes its decimal text by joining it to an empty string; for example, 42 is
        // sent as "42".
        params.addBodyParameter("uid", ""+userId);
        params.addBodyParameter("fid",""+otherUserId);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
