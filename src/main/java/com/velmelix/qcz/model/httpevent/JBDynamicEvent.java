/*
 * Describes a POST of a single "id" body parameter to /usermp4/jb. Its parseResponse reads
 * nothing, so no result fields are filled from the reply.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JBDynamicEvent extends HttpEvent {

    public JBDynamicEvent(String did) {
        this.requestCode = REQ_JB_DYNAMIC_EVENT;
        this.url = "/usermp4/jb";
        this.method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("id", did);

    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
    }
}
