/*
 * Fetches up to 100 tasks for a host code, sorted by createtime descending, and mirrors them into
 * the local LitePal store. parseResponse first clears every stored TaskModel. For each content
 * entry it then saves the TypeModel, builds and saves the TaskModel, and appends it to tasks.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.TypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class TaskEvent extends HttpEvent {

    /**
     * Tasks from the last parse, in response order; each one has also been saved locally.
     */
    public List<TaskModel> tasks;

    public TaskEvent(String hostCode) {
        requestCode = REQ_TASK_LIST_EVENT;
        url = "/myfun/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        // A single request with start 0 and limit 100, so tasks beyond the first 100 are not
        // fetched.
        params.addBodyParameter("start", "0");
        params.addBodyParameter("limit", "100");
        params.addBodyParameter("search_EQ_hostCode", hostCode);
        params.addBodyParameter("field", "createtime");
        params.addBodyParameter("direction", "DESC");
        tasks = new ArrayList<>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // The content array is read before deleteAll, so a reply without it throws and leaves the
        // stored tasks untouched.
        JSONArray jsonArray = response.getJSONArray("content");
        // Stored tasks are wiped before the loop; if an entry fails to parse, the store holds only
        // the tasks saved before it.
        DataSupport.deleteAll(TaskModel.class);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            TaskModel task = new TaskModel();
            task.setTaskId(jsonItem.getInt("id"));
            task.setTypeid(jsonItem.getInt("typeid"));
            if(!jsonItem.isNull("myFunId")) {
                task.setMyFunId(jsonItem.getInt("myFunId"));
            }

            JSONObject typeObject = jsonItem.getJSONObject("type");
            TypeModel type = new TypeModel();
            type.setId(typeObject.getInt("id"));
            type.setName(typeObject.getString("name"));
            type.setCount(typeObject.getInt("count"));
            // The type is saved before it is attached, so the task saved below can refer to a
            // stored type.
            type.save();

            task.setTypeModel(type);
            task.setTypeName(typeObject.getString("name"));
            task.setDatestr(jsonItem.getString("datestr"));
            task.setTotalDay(jsonItem.getInt("totalDay"));
            task.setTime(jsonItem.getString("time"));
            task.setIsRound(jsonItem.getInt("isRound"));
            task.setInfo(jsonItem.getString("info"));
            task.setRoundValue(jsonItem.getString("roundValue"));
            task.setCreatetime(jsonItem.getLong("createtime"));

            if(!jsonItem.isNull("lDay")){
                task.setiDay(jsonItem.getInt("lDay"));
            }

            if(!jsonItem.isNull("lastRecord")){
                task.setLastRecord(jsonItem.getString("lastRecord"));
            }

            task.save();
            tasks.add(task);
        }
    }
}
