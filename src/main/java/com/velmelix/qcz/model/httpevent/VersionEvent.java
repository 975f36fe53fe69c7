/*
 * Asks the version-check endpoint for the newest build, sending no body parameters, and copies
 * versionId and path from the reply's obj object.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionEvent extends HttpEvent{

    public String path;
    public int versionId;

    public VersionEvent(){
        requestCode = REQ_VERSION_EVENT;
        url = "/apkcheck/getNewInfo";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();

    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // obj is required; versionId stays 0 and path stays null when their keys are absent or
        // JSON null.
        JSONObject jsonBody = response.getJSONObject("obj");
        if(!jsonBody.isNull("versionId")) {
            versionId = jsonBody.getInt("versionId");
        }
        if(!jsonBody.isNull("path")) {
            path = jsonBody.getString("path");
        }

    }
}
