/*
 * Builds a POST to /myfun/del that sends the whole ids string as one value under the key "ids[]".
 * The caller supplies the text as is, and the reply body is not read.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTaskEvent extends HttpEvent {

    public DeleteTaskEvent(String ids){

        requestCode = REQ_DELETE_TASK_EVENT;
        url = "/myfun/del";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("ids[]",ids);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
