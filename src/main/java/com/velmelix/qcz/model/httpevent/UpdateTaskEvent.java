package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.e.b.c_2;
import com.lidroid.xutils.e.d;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The info argument is sent under the key time, not info; all values are sent as given.
 */
public class UpdateTaskEvent extends HttpEvent {

    public UpdateTaskEvent(String myfunId, String info, String isRound, String roundValue) {
        requestCode = 100017;
        url = "/myfun/updateMyFun";
        method = c_2.a.POST;
        params = new d();
        params.d("id", myfunId);
        params.d("time", info);
        params.d("isRound", isRound);
        params.d("roundValue", roundValue);
    }

    /**
     * The response body is ignored.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
