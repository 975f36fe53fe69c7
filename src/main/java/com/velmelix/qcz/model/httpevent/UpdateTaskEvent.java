/*
 * Posts changes to one myFun entry, tagged REQ_UPDATE_TASK_EVENT: its id, time, isRound and
 * roundValue, all passed through as strings. The reply is ignored.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTaskEvent extends HttpEvent {

    public UpdateTaskEvent(String myfunId, String info, String isRound, String roundValue) {
        requestCode = REQ_UPDATE_TASK_EVENT;
        url = "/myfun/updateMyFun";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("id", myfunId);
        // The info argument is sent under the key time; this request has no info key.
        params.addBodyParameter("time", info);
        params.addBodyParameter("isRound", isRound);
        params.addBodyParameter("roundValue", roundValue);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
