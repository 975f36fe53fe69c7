package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.e.b.c_2;
import com.lidroid.xutils.e.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the new password and uid as given.
 */
public class UpdatePwdEvent extends HttpEvent{

    public UpdatePwdEvent(String uid, String pwd){
        requestCode = 10004;
        url = "/userInfo/updatePassword1";
        method = c_2.a.POST;
        params = new d();
        params.d("uid", uid);
        params.d("password", pwd);
    }

    /**
     * The response body is ignored.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
