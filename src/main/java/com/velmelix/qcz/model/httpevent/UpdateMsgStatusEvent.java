package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.e.b.c_2;
import com.lidroid.xutils.e.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same URL and parameter as UpdateMessageEvent; the separate requestCode lets callers tell the two
 * replies apart.
 */
public class UpdateMsgStatusEvent extends HttpEvent{

    public UpdateMsgStatusEvent(int msgId){
        requestCode = 100029;
        url = "/messageInfo/updateMsgStatu";
        method = c_2.a.POST;
        params = new d();
        params.d("mid", msgId + "");
    }

    /**
     * The response body is ignored.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }

}
