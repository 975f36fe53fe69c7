/*
 * Requests one page of posts for a task type and turns each entry of the reply's "content" array
 * into a DynamicModel. Each model carries its poster, its zans and its comments. The parse runs in
 * order: lastPage first, then each post with its poster's userinfo, zans and comments, appending
 * to dynamics.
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

public class TaskCommunityEvent extends HttpEvent {

    public List<DynamicModel> dynamics;

    public TaskCommunityEvent(int page, int typeId) {
        requestCode = REQ_TASK_COMMUNITY_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        // Filters by type id and pages 10 posts at a time, newest first. For example, page 2 asks
        // for the third group of 10.
        params.addBodyParameter("search_EQ_myFun.typeid", typeId + "");
        params.addBodyParameter("limit", "10");
        params.addBodyParameter("pageIndex", page + "");
        params.addBodyParameter("direction", "desc");
        params.addBodyParameter("field", "createtime");

        dynamics = new ArrayList<DynamicModel>();
    }

    public void parseResponse(JSONObject json) throws JSONException{
        // When "lastPage" is absent or null, the field keeps its false default.
        if(!json.isNull("lastPage"))
            lastPage = json.getBoolean("lastPage");
        JSONArray jsonArr = json.getJSONArray("content");
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonDyn = jsonArr.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            // "id" is required for each post; the fields up to "ndays" are optional.
            dynamic.setDynamicId(jsonDyn.getInt("id"));
            if(!jsonDyn.isNull("path"))
            {
                dynamic.setPath(jsonDyn.getString("path"));
            }
            if(!jsonDyn.isNull("myFunId"))
            {
                dynamic.setMyFunId(jsonDyn.getInt("myFunId"));
            }
            if(!jsonDyn.isNull("typeName"))
                dynamic.setTypeName(jsonDyn.getString("typeName"));
            if(!jsonDyn.isNull("talk"))
                dynamic.setTalk(jsonDyn.getString("talk"));
            if(!jsonDyn.isNull("zanNum"))
                dynamic.setZanNum(jsonDyn.getInt("zanNum"));
            if(!jsonDyn.isNull("commentNum"))
                dynamic.setCommentNum(jsonDyn.getInt("commentNum"));
            if(!jsonDyn.isNull("timeStr"))
                dynamic.setTimeStr(jsonDyn.getString("timeStr"));
            if(!jsonDyn.isNull("createtime"))
                dynamic.setCreatetime(jsonDyn.getLong("createtime"));
            if (!jsonDyn.isNull("ndays"))
            {
                // An "ndays" value of 0 is stored as 1, so ndays is never 0 when the key is
                // present.
                if(jsonDyn.getInt("ndays") == 0)
                    dynamic.setNdays(1);
                else
                    dynamic.setNdays(jsonDyn.getInt("ndays"));
            }

            // The poster's "userinfo" is required, along with all of its keys except "age".
            JSONObject info = jsonDyn.getJSONObject("userinfo");
            User myUser = new User();
            myUser.setId(info.getInt("id"));
            myUser.setNickname(info.getString("nickname"));
            if(!info.isNull("age"))
                myUser.setAge(info.getInt("age"));
            myUser.setIconimg(info.getString("iconimg"));
            myUser.setBirthday(info.getString("birthday"));
            myUser.setGender(info.getInt("gender"));
            myUser.setLoginname(info.getString("loginname"));
            myUser.setScore(info.getInt("score"));
            myUser.setFnames(info.getString("fnames"));
            myUser.setOnline(info.getInt("online"));

            dynamic.setUser(myUser);

            // "zans" is required but may be empty. Each zan needs "id", "dynId" and "userId";
            // "userinfo" is optional, but when present its "age" is required, unlike the poster's.
            JSONArray zans = jsonDyn.getJSONArray("zans");
            List<ZanModel> zanList = new ArrayList<ZanModel>();
            for (int j = 0; j < zans.length(); j++) {
                JSONObject zan = zans.getJSONObject(j);
                ZanModel newZan = new ZanModel();
                newZan.setZanId(zan.getInt("id"));
                newZan.setDynamicId( zan.getInt("dynId"));
                newZan.setUserId( zan.getInt("userId"));
                if (!zan.isNull("userinfo")) {
                    User user = new User();
                    JSONObject zjo = zan.getJSONObject("userinfo");
                    user.setId(zjo.getInt("id"));
                    user.setNickname(zjo.getString("nickname"));
                    user.setAge(zjo.getInt("age"));
                    user.setIconimg(zjo.getString("iconimg"));
                    user.setBirthday(zjo.getString("birthday"));
                    user.setGender(zjo.getInt("gender"));
                    user.setLoginname(zjo.getString("loginname"));
                    user.setScore(zjo.getInt("score"));
                    user.setFnames(zjo.getString("fnames"));
                    user.setOnline(zjo.getInt("online") );

                    newZan.setUser(user);
                }

                zanList.add( newZan);
            }

            dynamic.setZans(zanList);

            // "comments" is required and may be empty. Each comment needs "id", "myfunId",
            // "userId", "createtime" and "info", and an attached "userinfo" must include "age".
            JSONArray comments = jsonDyn.getJSONArray("comments");
            List<CommentModel> commentList = new ArrayList<CommentModel>();
            for (int j = 0; j < comments.length(); j++) {
                JSONObject comment = comments.getJSONObject(j);
                CommentModel newComment = new CommentModel();
                newComment.setCommentId(comment.getInt("id"));
                newComment.setMyfunId( comment.getInt("myfunId"));
                newComment.setUserId( comment.getInt("userId"));
                newComment.setCreatetime(comment.getLong("createtime"));
                newComment.setInfo(comment.getString("info"));
                if (!comment.isNull("userinfo")) {
                    User user = new User();
                    JSONObject user_json= comment.getJSONObject("userinfo");
                    user.setId(user_json.getInt("id"));
                    user.setNickname(user_json.getString("nickname"));
                    user.setAge(user_json.getInt("age"));
                    user.setIconimg(user_json.getString("iconimg"));
                    user.setBirthday(user_json.getString("birthday"));
                    user.setGender(user_json.getInt("gender"));
                    user.setLoginname(user_json.getString("loginname"));
                    user.setScore(user_json.getInt("score"));
                    user.setFnames(user_json.getString("fnames"));
                    user.setOnline(user_json.getInt("online") );

                    newComment.setUser(user);
                }

                commentList.add( newComment);
            }

            dynamic.setComments(commentList);
            // Posts are appended only after being fully parsed. A JSONException on a later post
            // leaves earlier posts in dynamics and lastPage already set.
            dynamics.add(dynamic);
        }
    }
}
