/*
 * Builds a multipart POST to /userImg/updateByIos that updates a user's profile, with an optional
 * image file. Its parseResponse reads the updated profile back from the reply's "obj" object.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserEvent extends HttpEvent {

    public String avatarUrl;
    public String nickname;
    public  int gender;
    public String birthday;

    public ModifyUserEvent(int userId, File file, String nickname, int gender, String birthday) {
        requestCode = REQ_MODIFY_USER_EVENT;
        url = "/userImg/updateByIos";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        // Without a file, only the text fields are sent.
        if (file != null) {
            params.addBodyParameter("file", file);
        }
        params.addBodyParameter("userID", userId + "");
        params.addBodyParameter("nickname", nickname);
        params.addBodyParameter("gender", gender+"");
        params.addBodyParameter("birthday", birthday);

    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException{
        // All four keys inside "obj" are required; any missing one throws JSONException.
        JSONObject jsonBody = response.getJSONObject("obj");
        avatarUrl = jsonBody.getString("iconimg");
        nickname = jsonBody.getString("nickname");
        gender = jsonBody.getInt("gender");
        birthday = jsonBody.getString("birthday");
    }
}
