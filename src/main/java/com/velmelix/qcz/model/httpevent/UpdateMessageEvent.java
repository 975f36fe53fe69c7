/*
 * Posts a message id as mid to the message-status endpoint under REQ_UPDATE_MSG_EVENT. The id is
 * sent as decimal text, so 7 becomes "7", and the reply body is not read.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessageEvent extends HttpEvent{

    public UpdateMessageEvent(int msgId){
        requestCode = REQ_UPDATE_MSG_EVENT;
        url = "/messageInfo/updateMsgStatu";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("mid", msgId + "");
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
