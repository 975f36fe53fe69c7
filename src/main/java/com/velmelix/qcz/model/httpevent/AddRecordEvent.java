package com.velmelix.qcz.model.httpevent;

import android.app.ProgressDialog;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.util.RayUtils;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a recorded file with its caption and type. After a successful parse, awardUrl holds the URL
 * the server returns.
 */
public class AddRecordEvent extends HttpEvent {

    public String awardUrl;
    public int foodType;
    public ProgressDialog progressDialog;

    public AddRecordEvent(int isOpen, String talk,int typeid,int myFunId,int userId,File file,ProgressDialog progressDialog){

        // These are reset in the constructor so awardUrl stays null when the response has no "object".
        awardUrl = null;
        foodType = 0;

        RayUtils.logInfo("AddRecordEvent","myfunId:" + myFunId);
        this.progressDialog = progressDialog;
        requestCode = REQ_ADD_RECORD_EVENT;
        url = "/usermp4/addRecord";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("isOpen",""+isOpen);
        params.addBodyParameter("talk",talk);
        params.addBodyParameter("typeid",""+typeid);
        params.addBodyParameter("myFunId",""+myFunId);
        params.addBodyParameter("userID",""+userId);
        // The file goes in the body as a multipart part; the other fields are plain form values.
        params.addBodyParameter("file",file);
        params.addBodyParameter("qv","1");
        params.addBodyParameter("count","1");
        params.addBodyParameter("x","1");
        params.addBodyParameter("y","1");

        Random r = new Random();
        // nextInt(4) picks 0 to 3 with equal odds, and the same value is kept in foodType for the
        // caller.
        foodType = r.nextInt(4);
        params.addBodyParameter("foodType",""+foodType);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // If "object" is missing or JSON null, awardUrl keeps its earlier value, normally null.
        if(!response.isNull("object")) {
            JSONObject object = response.getJSONObject("object");
            awardUrl = object.getString("url");
        }
    }
}
