package com.velmelix.qcz.model.httpevent;

import com.lidroid.xutils.e.b.c_2;
import com.lidroid.xutils.e.d;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a user's items, four per page, sorted by createtime newest first, and
 * appends them to dynamics. Unlike DynamicEvent, nothing is cached and typeid is not read.
 */
public class GetUserTaskListEvent extends HttpEvent {

    public List<DynamicModel> dynamics;

    public GetUserTaskListEvent(int userId,int pageIndex) {
        requestCode = 100026;
        url = "/usermp4/list";
        method = c_2.a.POST;
        params = new d();
        params.d("pageIndex", "" + pageIndex);
        params.d("search_EQ_userID", "" + userId);
        params.d("field", "createtime");
        params.d("direction", "DESC");
        params.d("limit", "4");
        dynamics = new ArrayList<>();
    }
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        if(!response.isNull("lastPage")){
            lastPage = response.getBoolean("lastPage");
        }

        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {

            JSONObject jsonObject = array.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            dynamic.setDynamicId(jsonObject.getInt("id"));

            if(!jsonObject.isNull("path")){
                dynamic.setContent(jsonObject.getString("path"));
            }
            if(!jsonObject.isNull("myFunId")){
                dynamic.setZanCount(jsonObject.getInt("myFunId"));
            }
            if(!jsonObject.isNull("typeName")){
                dynamic.setPicture(jsonObject.getString("typeName"));
            }
            if(!jsonObject.isNull("talk")){
                dynamic.setLocation(jsonObject.getString("talk"));
            }
            if(!jsonObject.isNull("zanNum")){
                dynamic.setViewCount(jsonObject.getInt("zanNum"));
            }
            if(!jsonObject.isNull("commentNum")){
                dynamic.setShareCount(jsonObject.getInt("commentNum"));
            }
            if(!jsonObject.isNull("timeStr")){
                dynamic.setTime(jsonObject.getString("timeStr"));
            }
            if(!jsonObject.isNull("createtime")){
                dynamic.setCreateTime(jsonObject.getLong("createtime"));
            }
            // ndays is stored unchanged, so 0 stays 0 here, whereas DynamicEvent maps it to 1.
            if(!jsonObject.isNull("ndays")){
                dynamic.setStatus(jsonObject.getInt("ndays"));
            }

            User user = new User();
            // "userinfo" and every field in it except age are required, so a missing field fails
            // the whole page.
            JSONObject userJson = jsonObject.getJSONObject("userinfo");
            user.setId(userJson.getInt("id"));
            user.setNickname(userJson.getString("nickname"));
            if(!userJson.isNull("age")){
                user.setAge(userJson.getInt("age"));
            }
            user.setIconImg(userJson.getString("iconimg"));
            user.setBirthday(userJson.getString("birthday"));
            user.setGender(userJson.getInt("gender"));
            user.setLoginName(userJson.getString("loginname"));
            user.setScore(userJson.getInt("score"));
            user.setFriendNames(userJson.getString("fnames"));
            user.setOnline(userJson.getInt("online"));

            dynamic.setUser(user);


            JSONArray zansArray = jsonObject.getJSONArray("zans");
            List<ZanModel> zans = new ArrayList<>();
            for (int j = 0; j < zansArray.length(); j++) {

                JSONObject object = zansArray.getJSONObject(j);

                ZanModel zan = new ZanModel();

                zan.setZanId(object.getInt("id"));
                zan.setDynamicId(object.getInt("dynId"));
                zan.setType(object.getInt("userId"));

                // The userinfo object is optional, but when present all its fields, including age,
                // are required.
                if (!object.isNull("userinfo")) {
                    User zanUser = new User();
                    JSONObject infoJson = object.getJSONObject("userinfo");
                    zanUser.setId(infoJson.getInt("id"));
                    zanUser.setNickname(infoJson.getString("nickname"));
                    zanUser.setAge(infoJson.getInt("age"));
                    zanUser.setIconImg(infoJson.getString("iconimg"));
                    zanUser.setBirthday(infoJson.getString("birthday"));
                    zanUser.setGender(infoJson.getInt("gender"));
                    zanUser.setLoginName(infoJson.getString("loginname"));
                    zanUser.setScore(infoJson.getInt("score"));
                    zanUser.setFriendNames(infoJson.getString("fnames"));
                    zanUser.setOnline(infoJson.getInt("online"));
                    zan.setUser(zanUser);
                }

                zans.add(zan);
            }
            dynamic.setZans(zans);


            JSONArray commentsArray = jsonObject.getJSONArray("comments");
            List<CommentModel> comments = new ArrayList<>();
            for (int j = 0; j < commentsArray.length(); j++) {

                JSONObject object = commentsArray.getJSONObject(j);

                CommentModel comment = new CommentModel();

                comment.setCommentId(object.getInt("id"));
                // The key is "myfunId" here, different from the item-level "myFunId".
                comment.setDynamicId(object.getInt("myfunId"));
                comment.setType(object.getInt("userId"));
                comment.setCreateTime(object.getLong("createtime"));
                comment.setContent(object.getString("info"));

                if (!object.isNull("userinfo")) {
                    User commentUser = new User();
                    JSONObject infoJson = object.getJSONObject("userinfo");
                    commentUser.setId(infoJson.getInt("id"));
                    commentUser.setNickname(infoJson.getString("nickname"));
                    commentUser.setAge(infoJson.getInt("age"));
                    commentUser.setIconImg(infoJson.getString("iconimg"));
                    commentUser.setBirthday(infoJson.getString("birthday"));
                    commentUser.setGender(infoJson.getInt("gender"));
                    commentUser.setLoginName(infoJson.getString("loginname"));
                    commentUser.setScore(infoJson.getInt("score"));
                    commentUser.setFriendNames(infoJson.getString("fnames"));
                    commentUser.setOnline(infoJson.getInt("online"));
                    comment.setReplyUser(commentUser);
                }
                comments.add(comment);
            }
            dynamic.setComments(comments);


            dynamics.add(dynamic);
        }

    }
}
