/*
 * Builds a POST request to the dynamic-list endpoint and turns its reply into DynamicModel
 * objects. One constructor filters by a myFun id and pages ten items at a time; the other filters
 * by type id and asks for the first four items. Both set the request code, URL, method and body
 * parameters held by HttpEvent. parseResponse reads the top-level lastPage flag and the content
 * array. For each entry it builds a DynamicModel with its publisher, its zan list and its comment
 * list, then appends it to dynamics.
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

public class TaskCommunityListEvent extends HttpEvent {

    /**
     * Parsed results in response order. Each constructor creates it empty, so it is never null,
     * and entries added before a JSONException stay in it.
     */
    public List<DynamicModel> dynamics;

    /**
     * Pages through one myFun id's items, sorted by createtime descending; page is sent unchanged
     * as pageIndex, with ten items per page.
     */
    public TaskCommunityListEvent(String myfunId, int page) {
        requestCode = REQ_TASK_COMMUNITY_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("search_EQ_myFunId", myfunId);
        params.addBodyParameter("limit", "" + 10);
        params.addBodyParameter("pageIndex", "" + page);
        params.addBodyParameter("direction", "desc");
        params.addBodyParameter("field", "createtime");
        dynamics = new ArrayList<>();
    }

    /**
     * Asks for the first four items for a type id, always page 0. It uses the same request code as
     * the paged constructor, so the code alone does not tell the two requests apart.
     */
    public TaskCommunityListEvent(String typeid) {
        requestCode = REQ_TASK_COMMUNITY_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("search_EQ_myFun.typeid", typeid);
        params.addBodyParameter("limit", "" + 4);
        params.addBodyParameter("pageIndex", "" + 0);
        params.addBodyParameter("direction", "DESC");
        params.addBodyParameter("field", "createtime");
        dynamics = new ArrayList<>();
    }

    /**
     * Reads lastPage and content, then maps each content entry. Keys guarded by isNull are
     * optional. id, userinfo, zans and comments, and every field read inside them, are required: a
     * missing one throws JSONException and stops the loop.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // lastPage keeps whatever value it already held when the key is absent or JSON null.
        if(!response.isNull("lastPage")){
            lastPage = response.getBoolean("lastPage");
        }
        JSONArray jsonArray = response.getJSONArray("content");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            dynamic.setDynamicId(jsonItem.getInt("id"));

            // Optional fields are set only when present and non-null; otherwise the model's own
            // value is left as it was.
            if(!jsonItem.isNull("path")){
                dynamic.setPath(jsonItem.getString("path"));
            }
            if(!jsonItem.isNull("talk")){
                dynamic.setTalk(jsonItem.getString("talk"));
            }
            if(!jsonItem.isNull("typeName")){
                dynamic.setTypeName(jsonItem.getString("typeName"));
            }
            if(!jsonItem.isNull("zanNum")){
                dynamic.setZanNum(jsonItem.getInt("zanNum"));
            }
            if(!jsonItem.isNull("commentNum")){
                dynamic.setCommentNum(jsonItem.getInt("commentNum"));
            }

            if(!jsonItem.isNull("timeStr")){
                dynamic.setTimeStr(jsonItem.getString("timeStr"));
            }
            if(!jsonItem.isNull("createtime")){
                dynamic.setCreatetime(jsonItem.getLong("createtime"));
            }
            if(!jsonItem.isNull("ndays")){
                dynamic.setNdays(jsonItem.getInt("ndays"));
            }

            // 解析发布人
            User user = new User();
            // Publisher info is read without an isNull check, so an item with no userinfo object
            // aborts the whole parse.
            JSONObject jsonUserInfo = jsonItem.getJSONObject("userinfo");

            user.setId(jsonUserInfo.getInt("id"));
            user.setNickname(jsonUserInfo.getString("nickname"));
            user.setAge(jsonUserInfo.getInt("age"));
            user.setIconimg(jsonUserInfo.getString("iconimg"));
            user.setBirthday(jsonUserInfo.getString("birthday"));
            user.setGender(jsonUserInfo.getInt("gender"));
            user.setLoginname(jsonUserInfo.getString("loginname"));
            user.setScore(jsonUserInfo.getInt("score"));
            user.setFnames(jsonUserInfo.getString("fnames"));
            user.setOnline(jsonUserInfo.getInt("online"));

            dynamic.setUser(user);

            // 解析赞列表
            JSONArray jsonZans = jsonItem.getJSONArray("zans");
            // A fresh list is made for each item; an empty zans array gives an empty list rather
            // than null.
            List<ZanModel> zans = new ArrayList<>();

            for (int j = 0; j < jsonZans.length(); j++) {
                JSONObject jsonItemUserZan = jsonZans.getJSONObject(j);
                ZanModel zan = new ZanModel();

                zan.setZanId(jsonItemUserZan.getInt("id"));
                zan.setDynamicId(jsonItemUserZan.getInt("dynId"));
                zan.setUserId(jsonItemUserZan.getInt("userId"));

                // 解析赞列表中的用户信息
                User userZan = new User();
                // Unlike the parse in UserDynamicEvent, each zan here must carry a userinfo
                // object; a null one throws.
                JSONObject jsonUserInfoZan = jsonItemUserZan.getJSONObject("userinfo");

                userZan.setId(jsonUserInfoZan.getInt("id"));
                userZan.setNickname(jsonUserInfoZan.getString("nickname"));
                userZan.setAge(jsonUserInfoZan.getInt("age"));
                userZan.setIconimg(jsonUserInfoZan.getString("iconimg"));
                userZan.setBirthday(jsonUserInfoZan.getString("birthday"));
                userZan.setGender(jsonUserInfoZan.getInt("gender"));
                userZan.setLoginname(jsonUserInfoZan.getString("loginname"));
                userZan.setScore(jsonUserInfoZan.getInt("score"));
                userZan.setFnames(jsonUserInfoZan.getString("fnames"));
                userZan.setOnline(jsonUserInfoZan.getInt("online"));

                zan.setUser(userZan);
                zans.add(zan);
            }

            dynamic.setZans(zans);

            // 解析评论列表
            JSONArray jsonComments = jsonItem.getJSONArray("comments");
            // An empty comments array gives an empty list, so setComments always receives a
            // non-null list.
            List<CommentModel> comments = new ArrayList<>();

            for (int j = 0; j < jsonComments.length(); j++) {
                JSONObject jsonItemUserComment = jsonComments.getJSONObject(j);
                CommentModel comment = new CommentModel();

                comment.setCommentId(jsonItemUserComment.getInt("id"));
                comment.setMyfunId(jsonItemUserComment.getInt("myfunId"));
                comment.setUserId(jsonItemUserComment.getInt("userId"));

                comment.setCreatetime(jsonItemUserComment.getLong("createtime"));
                comment.setInfo(jsonItemUserComment.getString("info"));

                // 解析评论列表中的用户信息
                User userComment = new User();
                // Commenter info is required here too; getJSONObject throws if userinfo is missing
                // or null.
                JSONObject jsonUserInfoComment = jsonItemUserComment.getJSONObject("userinfo");

                userComment.setId(jsonUserInfoComment.getInt("id"));
                userComment.setNickname(jsonUserInfoComment.getString("nickname"));
                userComment.setAge(jsonUserInfoComment.getInt("age"));
                userComment.setIconimg(jsonUserInfoComment.getString("iconimg"));
                userComment.setBirthday(jsonUserInfoComment.getString("birthday"));
                userComment.setGender(jsonUserInfoComment.getInt("gender"));
                userComment.setLoginname(jsonUserInfoComment.getString("loginname"));
                userComment.setScore(jsonUserInfoComment.getInt("score"));
                userComment.setFnames(jsonUserInfoComment.getString("fnames"));
                userComment.setOnline(jsonUserInfoComment.getInt("online"));

                comment.setUser(userComment);
                comments.add(comment);
            }

            dynamic.setComments(comments);
            // The model is appended only after its zans and comments are attached, so a failure
            // inside either loop leaves that item out of dynamics.
            dynamics.add(dynamic);
        }
    }
}
