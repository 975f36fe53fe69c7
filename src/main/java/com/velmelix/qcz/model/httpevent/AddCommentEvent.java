/*
 * Builds a POST to /myfuncomment/addcomment that sends the commenting user, the target item and
 * the comment text. The second constructor also names the user being replied to. parseResponse
 * reads nothing from the reply.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentEvent extends HttpEvent {

    public AddCommentEvent(int userId,int myFunId,String info){
        requestCode = REQ_ADD_COMMENT_EVENT;
        url = "/myfuncomment/addcomment";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("userId",""+userId);
        params.addBodyParameter("myfunId",""+myFunId);
        // The text is joined to an empty string, so a null info is sent as the four letters
        // "null", not as a missing field.
        params.addBodyParameter("info",""+info);
    }

    /**
     * Sends the same three fields as the constructor above plus two more. Both "backId" and
     * "ruserId" carry the same rUserId value; for example, 7 sends backId=7 and ruserId=7.
     */
    public AddCommentEvent(int userId,int myFunId,String info,int rUserId){
        requestCode = REQ_ADD_COMMENT_EVENT;
        url = "/myfuncomment/addcomment";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("userId",""+userId);
        params.addBodyParameter("myfunId",""+myFunId);
        params.addBodyParameter("info",""+info);
        params.addBodyParameter("backId",""+rUserId);
        params.addBodyParameter("ruserId",""+rUserId);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

    }
}
