/*
 * An event that sets no request fields and ignores its reply.
 */
package com.velmelix.qcz.model.httpevent;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeLoginEvent extends HttpEvent{

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
