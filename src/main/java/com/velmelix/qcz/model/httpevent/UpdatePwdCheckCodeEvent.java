/*
 * Posts a phone number under the key telphone to the password-reset code endpoint, tagged
 * REQ_CHECK_CODE_EVENT. The string is sent unchanged, and parseResponse reads nothing from the
 * reply.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdCheckCodeEvent extends HttpEvent{

    public UpdatePwdCheckCodeEvent(String phone){
        requestCode = REQ_CHECK_CODE_EVENT;
        url = "/userInfo/repasswordcode";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("telphone", phone);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
