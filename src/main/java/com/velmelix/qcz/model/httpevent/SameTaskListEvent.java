/*
 * Requests task types matching a host code and a name. Its parseResponse fills taskInfo from the
 * reply's "obj" object and appends each entry of "list" to taskList. The static addTypes is
 * package-visible, so other events in this package can share the list parsing.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.model.TypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SameTaskListEvent extends HttpEvent {

    public TypeModel taskInfo;
    public List<TypeModel> taskList;

    public SameTaskListEvent(String hostCode, String taskName) {
        requestCode = REQ_SAME_TASK_LIST_EVENT;
        url = "/funtype/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("hostcode", hostCode);
        params.addBodyParameter("name", taskName);

        // Both targets are created up front so that parseResponse only fills them. A second parse
        // appends to taskList again.
        taskInfo = new TypeModel();
        taskList = new ArrayList<TypeModel>();
    }

    @Override
    public void parseResponse(JSONObject json) throws JSONException{
        // "obj", "name" and "state" are required; "id", "createtime" and "count" are read only
        // when present and not null.
        JSONObject jsonBody = json.getJSONObject("obj");
        if (!jsonBody.isNull("id")) {
            taskInfo.setId(jsonBody.getInt("id"));
        }
        taskInfo.setName(jsonBody.getString("name"));
        taskInfo.setState(jsonBody.getInt("state"));
        if (!jsonBody.isNull("createtime")) {
            taskInfo.setCreatetime(jsonBody.getLong("createtime"));
        }
        if (!jsonBody.isNull("count")) {
            taskInfo.setCount(jsonBody.getInt("count"));
        }

        // "list" is required even when "obj" was parsed; a missing array throws after taskInfo has
        // already been filled.
        addTypes(json.getJSONArray("list"), taskList);
    }

    /**
     * Adds the task types of a reply's "list" (also the list of GetRecommendTaskEvent).
     */
    static void addTypes(JSONArray jsonArr, List<TypeModel> taskList) throws JSONException {
        // Each item needs all five keys; a missing one throws JSONException, leaving earlier items
        // already appended. An empty array adds nothing.
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonTask = jsonArr.getJSONObject(i);
            TypeModel tm = new TypeModel();
            tm.setId(jsonTask.getInt("id"));
            tm.setName(jsonTask.getString("name"));
            tm.setCreatetime(jsonTask.getLong("createtime"));
            tm.setCount(jsonTask.getInt("count"));
            tm.setState(jsonTask.getInt("state"));

            taskList.add(tm);
        }
    }
}
