/*
 * Posts an item id to /myfuncomment/list and reads the reply's "content" array into CommentModel
 * objects, appending each to comments. The request asks for "createtime" in "DESC" order, so the
 * list arrives newest first. The author User is attached only when "userinfo" is present and
 * non-null.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListEvent extends HttpEvent {

    private static final String TAG = "CommentListEvent";

    public List<CommentModel> comments;

    public CommentListEvent(int myFunId){

        requestCode = REQ_COMMENT_LIST_EVENT;
        url = "/myfuncomment/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("myfunId",""+myFunId);
        // "direction" and "field" together sort by creation time, newest first; the parser keeps
        // that order.
        params.addBodyParameter("direction","DESC");
        params.addBodyParameter("field","createtime");

        comments = new ArrayList<CommentModel>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        // A missing "content" key throws before any comment is added, leaving comments empty.
        JSONArray array = response.getJSONArray("content");
        for(int i = 0;i < array.length();i++){

            JSONObject obj = array.getJSONObject(i);
            CommentModel model = new CommentModel();
            model.setCommentId(obj.getInt("id"));
            model.setMyfunId(obj.getInt("myfunId"));
            // createtime is read as a long, since values such as epoch milliseconds exceed int
            // range.
            model.setCreatetime(obj.getLong("createtime"));
            model.setInfo(obj.getString("info"));
            model.setUserId(obj.getInt("userId"));
            // A null or missing "userinfo" leaves the model without a user instead of failing the
            // whole list.
            if(!obj.isNull("userinfo")) {
                JSONObject temp = obj.getJSONObject("userinfo");
                User user = new User();
                user.setId(temp.getInt("id"));
                user.setIconimg(temp.getString("iconimg"));
                user.setNickname(temp.getString("nickname"));
                model.setUser(user);
            }
            // Appended, so reparsing on the same event repeats every comment.
            comments.add(model);
        }
    }
}
