/*
 * Sends the same POST as UpdateMessageEvent, with the same URL and mid parameter, but tagged
 * REQ_UPDATE_MSG_STATUS_EVENT. Only the request code tells their results apart, and the reply is
 * not read.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMsgStatusEvent extends HttpEvent{

    public UpdateMsgStatusEvent(int msgId){
        requestCode = REQ_UPDATE_MSG_STATUS_EVENT;
        url = "/messageInfo/updateMsgStatu";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("mid", msgId + "");
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }

}
