/*
 * Requests the number of new messages for a user id, and parseResponse reads that count from the
 * reply's required "msg" integer.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNewCountEvent extends HttpEvent {

    public int newMsgCount;


    public MsgNewCountEvent(int userId) {
        requestCode = REQ_MSG_NEW_COUNT_EVENT;
        url = "/messageInfo/getNewCount";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("uid", userId+"");
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException{
        newMsgCount = response.getInt("msg");
    }
}
