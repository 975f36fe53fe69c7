/*
 * Requests one page of dynamics from the same list endpoint as TaskCommunityListEvent, filtered
 * either by a myFun id or by a user id, and parses the reply into DynamicModel objects. The
 * constructor picks the filter and the page parameters. parseResponse updates lastPage, then for
 * each content entry builds the model with its publisher, zans and comments before appending it to
 * dynamics. Unlike TaskCommunityListEvent, zans and comments without a userinfo object are kept,
 * with no User attached.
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

public class UserDynamicEvent extends HttpEvent {

    /**
     * Filled by parseResponse in response order; never null, since the constructor creates it
     * empty.
     */
    public List<DynamicModel> dynamics;

    public UserDynamicEvent(int userid, int pageIndex, int myfunId) {
        requestCode = REQ_USER_DYNAMIC_EVENT;
        url = "/usermp4/list";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();

        // A myfunId of 0 means no myFun filter. With userid 5, pageIndex 0 and myfunId 0 the
        // request sends search_EQ_userID 5; with myfunId 12 it sends search_EQ_myFunId 12 and does
        // not send userid at all.
        if(myfunId != 0) {
            params.addBodyParameter("search_EQ_myFunId", "" + myfunId);
        }else {
            params.addBodyParameter("search_EQ_userID", "" + userid);
        }
        // Both an offset and a page index are sent; for example pageIndex 2 sends start 20 and
        // pageIndex 2.
        params.addBodyParameter("start", "" + pageIndex * 10);
        params.addBodyParameter("pageIndex", "" + pageIndex);
        params.addBodyParameter("limit", "10");

        params.addBodyParameter("field", "createtime");
        params.addBodyParameter("direction", "DESC");
        dynamics = new ArrayList<>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // lastPage keeps its earlier value when the key is absent or JSON null.
        if(!response.isNull("lastPage")){
            lastPage = response.getBoolean("lastPage");
        }
        JSONArray jsonArray = response.getJSONArray("content");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            // id, userinfo, zans and comments are read without isNull checks, so an entry missing
            // any of them throws JSONException and stops the parse; entries parsed before it
            // remain in dynamics.
            dynamic.setDynamicId(jsonItem.getInt("id"));
            if(!jsonItem.isNull("path")){
                dynamic.setPath(jsonItem.getString("path"));
            }
            if(!jsonItem.isNull("typeName")){
                dynamic.setTypeName(jsonItem.getString("typeName"));
            }
            if(!jsonItem.isNull("talk")){
                dynamic.setTalk(jsonItem.getString("talk"));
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
            // The publisher object is required, and each field inside it is read with getInt or
            // getString, so each of those keys must be present as well.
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
            List<ZanModel> zans = new ArrayList<>();

            // An empty zans array skips the loop and sets an empty list on the model.
            for (int j = 0; j < jsonZans.length(); j++) {
                JSONObject jsonItemUserZan = jsonZans.getJSONObject(j);
                ZanModel zan = new ZanModel();

                zan.setZanId(jsonItemUserZan.getInt("id"));
                zan.setDynamicId(jsonItemUserZan.getInt("dynId"));
                zan.setUserId(jsonItemUserZan.getInt("userId"));

                // 解析赞列表中的用户信息
                if(!jsonItemUserZan.isNull("userinfo")) {
                    User userZan = new User();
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
                }
                zans.add(zan);
            }

            dynamic.setZans(zans);
            // 解析评论列表
            JSONArray jsonComments = jsonItem.getJSONArray("comments");
            List<CommentModel> comments = new ArrayList<>();

            for (int j = 0; j < jsonComments.length(); j++) {
                JSONObject jsonItemUserComment = jsonComments.getJSONObject(j);
                CommentModel comment = new CommentModel();

                comment.setCommentId(jsonItemUserComment.getInt("id"));
                // The comment's myfunId is required and read as an int, as are its id and userId.
                comment.setMyfunId(jsonItemUserComment.getInt("myfunId"));
                comment.setUserId(jsonItemUserComment.getInt("userId"));

                // createtime is read as a long; a missing value throws rather than taking a
                // default.
                comment.setCreatetime(jsonItemUserComment.getLong("createtime"));
                comment.setInfo(jsonItemUserComment.getString("info"));

                // 解析评论列表中的用户信息

                if(!jsonItemUserComment.isNull("userinfo")) {
                    User userComment = new User();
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
                }
                comments.add(comment);
            }

            dynamic.setComments(comments);

            // Appended only after zans and comments are set, so an item never enters dynamics
            // half-built.
            dynamics.add(dynamic);
        }
    }
}
