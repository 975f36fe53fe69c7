/*
 * Sends a phone number to /userInfo/getcode. The empty parseResponse means no result fields are
 * filled from the reply.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegCheckCodeEvent extends HttpEvent {

    public RegCheckCodeEvent(String telphone) {
        requestCode = REQ_CHECK_CODE_EVENT;
        url = "/userInfo/getcode";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("telphone", telphone);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException{

    }
}
