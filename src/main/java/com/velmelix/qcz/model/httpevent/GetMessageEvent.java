/*
 * Fetches all messages for a user id from /messageInfo/getAllMessage and builds one MessageModel
 * per entry of the list array, each carrying the sender User taken from fromUser. Only myInfoId
 * and resv2 are optional. Every other field read is required, so a missing one throws
 * JSONException and leaves only the earlier messages in the list.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.MessageModel;
import com.velmelix.qcz.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageEvent extends HttpEvent {

    /**
     * Filled by parseResponse, which only appends to it.
     */
    public List<MessageModel> messages;

    public GetMessageEvent(int userId){
        requestCode = REQ_GET_MESSAGE_EVENT;

        url = "/messageInfo/getAllMessage";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("uid", "" + userId);
        messages = new ArrayList<>();
    }
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            MessageModel model = new MessageModel();
            model.setMessageId(jo.getInt("id"));

            JSONObject fromUser = jo.getJSONObject("fromUser");
            User sender = new User();
            sender.setId(fromUser.getInt("id"));
            sender.setIconimg(fromUser.getString("iconimg"));
            sender.setNickname(fromUser.getString("nickname"));
            sender.setBirthday(fromUser.getString("birthday"));
            sender.setGender(fromUser.getInt("gender"));
            // age and score are required for the sender, so a sender without them fails the whole
            // parse.
            sender.setAge(fromUser.getInt("age"));
            sender.setScore(fromUser.getInt("score"));
            sender.setLoginname(fromUser.getString("loginname"));
            model.setSender(sender);

            model.setReceiverId(jo.getInt("fromUserId"));
            model.setSenderId(jo.getInt("toUserId"));

            model.setTitle(jo.getString("info"));
            model.setBadgeCount(jo.getInt("state"));
            model.setMsgType(jo.getInt("infoType"));

            // readState is left unset when myInfoId is absent or null.
            if (!jo.isNull("myInfoId")) {
                int readState = jo.getInt("myInfoId");
                model.setReadState(readState);
            }

            // Same rule for the body: it stays unset when resv2 is absent or null.
            if(!jo.isNull("resv2")){
                model.setBody(jo.getString("resv2"));
            }

            messages.add(model);
        }
    }
}
