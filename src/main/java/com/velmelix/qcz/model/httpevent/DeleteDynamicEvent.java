/*
 * Builds a POST to /usermp4/delete that passes the caller's ids string through unchanged as one
 * "ids" field. The reply body is not read.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDynamicEvent extends HttpEvent {

    public DeleteDynamicEvent(String ids){
        requestCode = REQ_DELETE_DYNAMIC_EVENT;
        url = "/usermp4/delete";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("ids",ids);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
