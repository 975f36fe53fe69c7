/*
 * Requests one page of dynamics from /usermp4/getList and turns the JSON reply into DynamicModel
 * objects, each with its User, zans and comments. The constructors fill the inherited request
 * fields. parseResponse then runs on the reply: it first stores the raw JSON of page 0 in a
 * DiskLruCache entry keyed by type, then appends one model per content item to dynamics. A failed
 * cache write is printed and does not stop parsing, while a missing required JSON field throws
 * JSONException and leaves only the items parsed so far.
 */
package com.velmelix.qcz.model.httpevent;

import android.content.Context;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.jakewharton.disklrucache.DiskLruCache;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicEvent extends HttpEvent {

    /**
     * Filled by parseResponse, which only appends, so parsing a second response on the same event
     * adds to the earlier items.
     */
    public List<DynamicModel> dynamics;
    /**
     * Kept so parseResponse can tell page 0, the only page written to the disk cache.
     */
    private int pageIndex;
    /**
     * Part of the cache key, so each type gets its own cached first page; it is also sent as the
     * type body parameter.
     */
    private int type;
    /**
     * Used only to open the disk cache in parseResponse.
     */
    private Context context;

    /**
     * Prefix of the cache key; with type 3 the key before hashing is dynamic/type=3.
     */
    private static final String DYNAMIC_CACHE_FILENAME = "dynamic";


    /**
     * Builds the request for page index of the given type without a user filter; limit is fixed at
     * 10, and pageIndex and type are sent as strings.
     */
    public DynamicEvent(Context context,int index,int type) {
        pageIndex = index;
        this.type = type;
        this.context = context;

        requestCode = REQ_DYNAMIC_EVENT;

        url = "/usermp4/getList";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("pageIndex", "" + index);
        params.addBodyParameter("limit", "10");
        params.addBodyParameter("type", "" + type);
        dynamics = new ArrayList<>();
    }

    /**
     * Same request as the three-argument constructor plus a userId body parameter. The cache key
     * still depends only on type, so page 0 of a user-filtered list is written to the same entry
     * as the unfiltered list of that type.
     */
    public DynamicEvent(Context context,int index,int type,int userId) {
        pageIndex = index;
        this.type = type;
        this.context = context;

        requestCode = REQ_DYNAMIC_EVENT;

        url = "/usermp4/getList";
        method = HttpRequest.HttpMethod.POST;

        params = new RequestParams();
        params.addBodyParameter("pageIndex", "" + index);
        params.addBodyParameter("limit", "10");
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("userId", "" + userId);
        dynamics = new ArrayList<>();
    }

    /**
     * Caches page 0 first, then reads lastPage and the content array into dynamics.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        // 第一页的结果写入磁盘缓存
        if(pageIndex==0&&!response.toString().isEmpty()){

            // Opened through the inherited openDiskCache in the cache_qcz directory each time a
            // page-0 response is parsed.
            diskCache = openDiskCache(context, "cache_qcz");

            String key = DYNAMIC_CACHE_FILENAME+"/type="+type;
            // The entry is named by hashKey of the key rather than by the key string itself.
            String fileName = hashKey(key);

            OutputStream out = null;
            DiskLruCache.Editor editor = null;
            try {
                // Editor是DiskLruCache的内部类，DiskLruCache.edit()方法返回一个Editor。
                // 如果指定的文件id已经被其一个入口编辑,edit() 将会返回 null.
                editor = diskCache.edit(fileName);
                // 当后台正在运行LruCache的入口且无人去写的时候，期望编辑成功
                if(editor != null) {
                    if(editor.getString(0) != null) {
                        // 如果缓存文件已存在，删除
                        diskCache.remove(fileName);
                    }
                    // 获取一个输出流写入；同时，指定文件id在该文件夹距下标为0，
                    // 每个入口对应一个文件，所以值编写0
                    out = editor.newOutputStream(0);
                    // 写入数据
                    byte[] bytes = response.toString().getBytes();
                    // Writes the response text byte by byte into value index 0 of the entry, the
                    // only value index used here.
                    for(byte b : bytes) {
                        out.write(b);
                    }
                    // 提交写入，并将此入口的编辑锁释放
                    editor.commit();
                    // 刷新日志缓冲带磁盘，通过此日志跟踪DiskLruCache的使用情况
                    diskCache.flush();
                }

            } catch(Exception e) {
                // Any exception while caching is printed and swallowed, so the list below is still
                // parsed from the same response.
                e.printStackTrace();
            } finally {
                if(out != null) {
                    try {
                        // The stream is closed before the abort below, whether or not the commit
                        // ran.
                        out.close();
                    } catch (IOException e) {
                        e .printStackTrace();
                    }
                }
                // A write that failed before the commit gives the entry up, so later edits can
                // open it.
                if(editor != null){
                    editor.abortUnlessCommitted();
                }
            }
        }


        // lastPage keeps its inherited value when the key is absent or null.
        if (!response.isNull("lastPage")) {
            lastPage = response.getBoolean("lastPage");
        }

        // content is required: a missing array throws JSONException before any item is added.
        JSONArray array = response.getJSONArray("content");
        for (int i = 0; i < array.length(); i++) {

            JSONObject jsonObject = array.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            // id is required; each field guarded by isNull below is left unset on the model when
            // absent or null.
            dynamic.setDynamicId(jsonObject.getInt("id"));

            if (!jsonObject.isNull("path")) {
                dynamic.setPath(jsonObject.getString("path"));
            }
            if (!jsonObject.isNull("myFunId")) {
                dynamic.setMyFunId(jsonObject.getInt("myFunId"));
            }
            if (!jsonObject.isNull("typeid")) {
                dynamic.setTypeid(jsonObject.getInt("typeid"));
            }
            if (!jsonObject.isNull("typeName")) {
                dynamic.setTypeName(jsonObject.getString("typeName"));
            }
            if (!jsonObject.isNull("talk")) {
                dynamic.setTalk(jsonObject.getString("talk"));
            }
            if (!jsonObject.isNull("zanNum")) {
                dynamic.setZanNum(jsonObject.getInt("zanNum"));
            }
            if (!jsonObject.isNull("commentNum")) {
                dynamic.setCommentNum(jsonObject.getInt("commentNum"));
            }
            if (!jsonObject.isNull("timeStr")) {
                dynamic.setTimeStr(jsonObject.getString("timeStr"));
            }
            if (!jsonObject.isNull("createtime")) {
                dynamic.setCreatetime(jsonObject.getLong("createtime"));
            }
            if (!jsonObject.isNull("ndays")) {
                // An ndays value of 0 is stored as 1, and any other value is stored as it is.
                // This means ndays is never 0 when present.
                if(jsonObject.getInt("ndays")==0){
                    dynamic.setNdays(1);
                }else{
                    dynamic.setNdays(jsonObject.getInt("ndays"));
                }

            }

            User user = new User();
            // userinfo and all of its fields except age are required; a missing one throws and
            // ends the parse, leaving earlier items in dynamics.
            JSONObject userJson = jsonObject.getJSONObject("userinfo");
            user.setId(userJson.getInt("id"));
            user.setNickname(userJson.getString("nickname"));

            if (!userJson.isNull("age")) {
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
                zan.setDynamicId(object.getInt("dynId"));
                zan.setUserId(object.getInt("userId"));

                // A zan without userinfo keeps no User, but when userinfo is present every field
                // read from it, age included, is required.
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


            // comments is required as well; each needs id, myfunId, userId, createtime and info,
            // and its userinfo follows the same rule as for zans.
            JSONArray commentsArray = jsonObject.getJSONArray("comments");
            List<CommentModel> comments = new ArrayList<>();
            for (int j = 0; j < commentsArray.length(); j++) {

                JSONObject object = commentsArray.getJSONObject(j);

                CommentModel comment = new CommentModel();

                comment.setCommentId(object.getInt("id"));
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


            // Added only after the user, zans and comments all parse, so a failing item never
            // enters the list half built.
            dynamics.add(dynamic);
        }

    }


}
