/*
 * Fetches one item from /usermp4/list by filtering on its id and fills the preset dynamic model
 * from the first element of "content". It also copies the item's likes and comments. While walking
 * those lists, it sets zanned or commented when an entry's userId equals the userId given at
 * construction. A missing required key throws JSONException and leaves dynamic partly filled.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailEvent extends HttpEvent {

    /**
     * Created in the constructor, so callers get a non-null, empty model when the reply has no
     * items.
     */
    public DynamicModel dynamic;
    /**
     * Set when any like's userId matches userId; parseResponse never clears it.
     */
    public boolean zanned = false;
    /**
     * Set when any comment's userId matches userId; parseResponse never clears it.
     */
    public boolean commented = false;
    private int userId;

    public DynamicDetailEvent(String id,int userId){

        requestCode = REQ_DYNAMIC_DETAIL_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        // The "search_EQ_id" field asks the server to filter by this id. Sort order matters only
        // if more than one item comes back.
        params.addBodyParameter("search_EQ_id",id);
        params.addBodyParameter("direction","DESC");
        params.addBodyParameter("field","createtime");

        dynamic = new DynamicModel();
        this.userId = userId;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONArray array = response.getJSONArray("content");
        // With an empty array, dynamic keeps its defaults and both flags stay false.
        if(array.length() > 0){

            // Only the first element is read; any further items are ignored.
            JSONObject obj = array.getJSONObject(0);
            dynamic.setDynamicId(obj.getInt("id"));
            if(!obj.isNull("path")){
                dynamic.setPath(obj.getString("path"));
            }
            // talk, typeid, typeName, myFunId, userID, zanNum, commentNum and ndays are all
            // required here, unlike in the list parser.
            dynamic.setTalk(obj.getString("talk"));
            dynamic.setTypeid(obj.getInt("typeid"));
            dynamic.setTypeName(obj.getString("typeName"));
            dynamic.setMyFunId(obj.getInt("myFunId"));
            dynamic.setUserId(obj.getInt("userID"));
            dynamic.setZanNum(obj.getInt("zanNum"));
            dynamic.setCommentNum(obj.getInt("commentNum"));
            dynamic.setNdays(obj.getInt("ndays"));
            JSONObject temp = obj.getJSONObject("userinfo");
            User user = new User();
            user.setId(temp.getInt("id"));
            user.setNickname(temp.getString("nickname"));
            user.setIconimg(temp.getString("iconimg"));
            user.setAge(temp.getInt("age"));
            dynamic.setUser(user);
            // This overwrites the value read from "userID" above, so the model's userId ends up as
            // userinfo.id. For example, userID 5 with userinfo.id 9 leaves 9.
            dynamic.setUserId(temp.getInt("id"));

            List<ZanModel> zanlist = new ArrayList<ZanModel>();
            JSONArray zans = obj.getJSONArray("zans");
            for(int j = 0;j < zans.length();j++){
                temp = zans.getJSONObject(j);
                ZanModel zanModel = new ZanModel();
                zanModel.setZanId(temp.getInt("id"));
                zanModel.setUserId(temp.getInt("userId"));
                // A like by the given userId sets the flag; with userId 0, only a like whose
                // userId is 0 matches.
                if(userId == temp.getInt("userId")){
                    zanned = true;
                }
                zanModel.setDynamicId(temp.getInt("dynId"));
                if(!temp.isNull("userinfo")){
                    // temp is repointed at the nested object; this is harmless because the next
                    // iteration reloads temp from zans.
                    temp = temp.getJSONObject("userinfo");
                    user = new User();
                    user.setId(temp.getInt("id"));
                    user.setIconimg(temp.getString("iconimg"));
                    zanModel.setUser(user);
                }
                zanlist.add(zanModel);
            }
            dynamic.setZans(zanlist);

            List<CommentModel> commentList = new ArrayList<CommentModel>();
            JSONArray comments = obj.getJSONArray("comments");
            for(int j = 0;j < comments.length();j++){
                temp = comments.getJSONObject(j);
                CommentModel model = new CommentModel();
                model.setCommentId(temp.getInt("id"));
                model.setMyfunId(temp.getInt("myfunId"));
                model.setUserId(temp.getInt("userId"));
                model.setCreatetime(temp.getLong("createtime"));
                model.setInfo(temp.getString("info"));
                // Checks the comment's own userId, not the replied-to user.
                if(userId == temp.getInt("userId")){
                    commented = true;
                }
                // A null or missing "userinfo" leaves the comment without an author instead of
                // failing.
                if(!temp.isNull("userinfo")) {
                    JSONObject userinfo = temp.getJSONObject("userinfo");
                    user = new User();
                    user.setId(userinfo.getInt("id"));
                    user.setIconimg(userinfo.getString("iconimg"));
                    user.setNickname(userinfo.getString("nickname"));
                    model.setUser(user);
                }

                // 追加参照对象的信息
                if(!temp.isNull("ruser")){
                    // temp is repointed only after every field of this comment has been read, and
                    // the next iteration reloads it from comments.
                    temp = temp.getJSONObject("ruser");
                    user = new User();
                    // Each ruser field is optional, so a partial reply target still yields a User
                    // with the fields that are present.
                    if(!temp.isNull("id")) {
                        user.setId(temp.getInt("id"));
                    }
                    if(!temp.isNull("iconimg")) {
                        user.setIconimg(temp.getString("iconimg"));
                    }
                    if(!temp.isNull("nickname")) {
                        user.setNickname(temp.getString("nickname"));
                    }
                    model.setReplyUser(user);
                }
                commentList.add(model);
            }
            dynamic.setComments(commentList);
        }
    }
}
