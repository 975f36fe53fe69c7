/*
 * Builds a POST to /myfun/addNew that creates an entry from a host code, a type or custom name, a
 * time and repeat settings. Exactly one of "name" and "typeid" is sent. The reply body is not
 * read.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskEvent extends HttpEvent {

    public AddTaskEvent(String hostCode,int typeId,String name,String time,
                        int isRound,String roundValue){

        requestCode = REQ_ADD_TASK_EVENT;
        url = "/myfun/addNew";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("hostCode",hostCode);
        // typeId 为 -1 时提交自定义名称
        if(typeId == -1){
            params.addBodyParameter("name",name);
        }
        else{
            // Every typeId other than -1, including other negative values, takes this branch; name
            // is then dropped. For example, typeId 3 sends typeid=3 and no name.
            params.addBodyParameter("typeid",""+typeId);
        }
        params.addBodyParameter("time",time);
        params.addBodyParameter("isRound",""+isRound);
        params.addBodyParameter("roundValue",roundValue);
        // "auth" is sent as "1" on every call, whatever the arguments.
        params.addBodyParameter("auth","1");
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
