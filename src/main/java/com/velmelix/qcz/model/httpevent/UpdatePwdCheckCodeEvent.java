package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.e.b.c_2;
import com.lidroid.xutils.e.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a password reset code for the phone number, sent under the key telphone.
 */
public class UpdatePwdCheckCodeEvent extends HttpEvent{

    public UpdatePwdCheckCodeEvent(String phone){
        requestCode = 10003;
        url = "/userInfo/repasswordcode";
        method = c_2.a.POST;
        params = new d();
        params.d("telphone", phone);
    }

    /**
     * The response body is ignored.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
