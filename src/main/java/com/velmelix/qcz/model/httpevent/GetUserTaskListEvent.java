/*
 * Requests one page of a single user's entries from /usermp4/list, sorted by createtime descending
 * with four per page, and parses the content array into DynamicModel objects with their User, zans
 * and comments. There is no disk cache step. The parse also differs from the DynamicEvent parse in
 * that typeid is not read and ndays is stored as sent, 0 included. A missing required field throws
 * JSONException and leaves only the earlier items in dynamics.
 */
package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserTaskListEvent extends HttpEvent {

    /**
     * Only appended to by parseResponse, so parsing a second response on the same event adds to
     * the earlier items.
     */
    public List<DynamicModel> dynamics;

    /**
     * The sort and paging parameters are fixed; only pageIndex and the user id filter vary.
     */
    public GetUserTaskListEvent(int userId,int pageIndex) {
        requestCode = REQ_GET_USER_TASK_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("pageIndex", "" + pageIndex);
        params.addBodyParameter("search_EQ_userID", "" + userId);
        params.addBodyParameter("field", "createtime");
        params.addBodyParameter("direction", "DESC");
        params.addBodyParameter("limit", "4");
        dynamics = new ArrayList<>();
    }
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // lastPage keeps its inherited value when the key is missing or null.
        if(!response.isNull("lastPage")){
            lastPage = response.getBoolean("lastPage");
        }

        // content is required even when the page is empty.
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {

            JSONObject jsonObject = array.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            // id is required; the isNull-guarded fields below stay unset on the model when absent
            // or null.
            dynamic.setDynamicId(jsonObject.getInt("id"));

            if(!jsonObject.isNull("path")){
                dynamic.setPath(jsonObject.getString("path"));
            }
            if(!jsonObject.isNull("myFunId")){
                dynamic.setMyFunId(jsonObject.getInt("myFunId"));
            }
            if(!jsonObject.isNull("typeName")){
                dynamic.setTypeName(jsonObject.getString("typeName"));
            }
            if(!jsonObject.isNull("talk")){
                dynamic.setTalk(jsonObject.getString("talk"));
            }
            if(!jsonObject.isNull("zanNum")){
                dynamic.setZanNum(jsonObject.getInt("zanNum"));
            }
            if(!jsonObject.isNull("commentNum")){
                dynamic.setCommentNum(jsonObject.getInt("commentNum"));
            }
            if(!jsonObject.isNull("timeStr")){
                dynamic.setTimeStr(jsonObject.getString("timeStr"));
            }
            if(!jsonObject.isNull("createtime")){
                dynamic.setCreatetime(jsonObject.getLong("createtime"));
            }
            // Copied as is, so a 0 stays 0 here.
            if(!jsonObject.isNull("ndays")){
                dynamic.setNdays(jsonObject.getInt("ndays"));
            }

            // A fresh User for each item, so no two items share a user object.
            User user = new User();
            // userinfo must be present with all of its fields except age; any missing one ends the
            // parse at this item.
            JSONObject userJson = jsonObject.getJSONObject("userinfo");
            user.setId(userJson.getInt("id"));
            user.setNickname(userJson.getString("nickname"));
            if(!userJson.isNull("age")){
                user.setAge(userJson.getInt("age"));
            }
            user.setIconimg(userJson.getString("iconimg"));
            user.setBirthday(userJson.getString("birthday"));
            user.setGender(userJson.getInt("gender"));
            user.setLoginname(userJson.getString("loginname"));
            user.setScore(userJson.getInt("score"));
            user.setFnames(userJson.getString("fnames"));
            user.setOnline(userJson.getInt("online"));

            dynamic.setUser(user);


            // zans must be present but may be empty; each entry needs id, dynId and userId.
            JSONArray zansArray = jsonObject.getJSONArray("zans");
            List<ZanModel> zans = new ArrayList<>();
            for (int j = 0; j < zansArray.length(); j++) {

                JSONObject object = zansArray.getJSONObject(j);

                ZanModel zan = new ZanModel();

                zan.setZanId(object.getInt("id"));
                // dynId is stored as sent; nothing here checks that it equals the id of the item
                // being parsed.
                zan.setDynamicId(object.getInt("dynId"));
                zan.setUserId(object.getInt("userId"));

                // Without userinfo the zan keeps no User; with it, every field read, age included,
                // is required.
                if (!object.isNull("userinfo")) {
                    User zanUser = new User();
                    JSONObject infoJson = object.getJSONObject("userinfo");
                    zanUser.setId(infoJson.getInt("id"));
                    zanUser.setNickname(infoJson.getString("nickname"));
                    zanUser.setAge(infoJson.getInt("age"));
                    zanUser.setIconimg(infoJson.getString("iconimg"));
                    zanUser.setBirthday(infoJson.getString("birthday"));
                    zanUser.setGender(infoJson.getInt("gender"));
                    zanUser.setLoginname(infoJson.getString("loginname"));
                    zanUser.setScore(infoJson.getInt("score"));
                    zanUser.setFnames(infoJson.getString("fnames"));
                    zanUser.setOnline(infoJson.getInt("online"));
                    zan.setUser(zanUser);
                }

                zans.add(zan);
            }
            dynamic.setZans(zans);


            // Same rules for comments: the array and each comment's id, myfunId, userId,
            // createtime and info are required, and userinfo is optional as a whole but must be
            // complete when present.
            JSONArray commentsArray = jsonObject.getJSONArray("comments");
            List<CommentModel> comments = new ArrayList<>();
            for (int j = 0; j < commentsArray.length(); j++) {

                JSONObject object = commentsArray.getJSONObject(j);

                CommentModel comment = new CommentModel();

                comment.setCommentId(object.getInt("id"));
                // The key here is myfunId, while the item itself is read with myFunId; org.json
                // keys are case-sensitive, so each must match exactly.
                comment.setMyfunId(object.getInt("myfunId"));
                comment.setUserId(object.getInt("userId"));
                comment.setCreatetime(object.getLong("createtime"));
                comment.setInfo(object.getString("info"));

                if (!object.isNull("userinfo")) {
                    User commentUser = new User();
                    JSONObject infoJson = object.getJSONObject("userinfo");
                    commentUser.setId(infoJson.getInt("id"));
                    commentUser.setNickname(infoJson.getString("nickname"));
                    commentUser.setAge(infoJson.getInt("age"));
                    commentUser.setIconimg(infoJson.getString("iconimg"));
                    commentUser.setBirthday(infoJson.getString("birthday"));
                    commentUser.setGender(infoJson.getInt("gender"));
                    commentUser.setLoginname(infoJson.getString("loginname"));
                    commentUser.setScore(infoJson.getInt("score"));
                    commentUser.setFnames(infoJson.getString("fnames"));
                    commentUser.setOnline(infoJson.getInt("online"));
                    comment.setUser(commentUser);
                }
                comments.add(comment);
            }
            dynamic.setComments(comments);


            // Reached only after the user, zans and comments parse, so a failing item is never
            // added half filled.
            dynamics.add(dynamic);
        }

    }
}
