/*
 * Posts a user id and a new password to the password-update endpoint, tagged REQ_UPDATE_PWD_EVENT.
 * Both strings are sent unchanged, with no checks here, and the reply is ignored.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdEvent extends HttpEvent{

    public UpdatePwdEvent(String uid, String pwd){
        requestCode = REQ_UPDATE_PWD_EVENT;
        url = "/userInfo/updatePassword1";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("password", pwd);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
