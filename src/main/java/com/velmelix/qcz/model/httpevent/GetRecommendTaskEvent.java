/*
 * Builds a POST request for the task types recommended for the given host code and collects the
 * reply's types into taskList.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.model.TypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the task types recommended to a user, listed under "list".
 */
public class GetRecommendTaskEvent extends HttpEvent {

    public List<TypeModel> taskList;

    public GetRecommendTaskEvent(String hostCode) {
        requestCode = REQ_GET_RECOMMEND_TASK_EVENT;
        url = "/funtype/recommend";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("hostcode", hostCode);

        // Created empty here, so readers get an empty list rather than null when parsing fails.
        taskList = new ArrayList<TypeModel>();
    }

    @Override
    public void parseResponse(JSONObject json) throws JSONException {
        // getJSONArray throws when list is absent; HttpClient catches that exception and leaves
        // the event as it was parsed so far.
        SameTaskListEvent.addTypes(json.getJSONArray("list"), taskList);
    }
}
