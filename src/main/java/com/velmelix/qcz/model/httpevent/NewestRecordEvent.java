/*
 * Requests the newest record for one fun id and keeps only its "path".
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestRecordEvent extends HttpEvent{

    public String latestPath;

    public NewestRecordEvent(String funId) {
        requestCode = REQ_NEWEST_RECORD_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("search_EQ_myFunId", funId);
        // Page 0 with a limit of 1, sorted by createtime descending, so the single item returned
        // is the newest.
        params.addBodyParameter("limit", "" + 1);
        params.addBodyParameter("pageIndex", "" + 0);
        params.addBodyParameter("field", "createtime");
        params.addBodyParameter("direction", "desc");
    }

    public void parseResponse(JSONObject response) throws JSONException{
        JSONArray jsonArr = response.getJSONArray("content");
        // Index 0 must exist: an empty "content" array makes getJSONObject throw JSONException.
        JSONObject jsonDyn = jsonArr.getJSONObject( 0);
        latestPath = jsonDyn.getString("path");
    }

}
