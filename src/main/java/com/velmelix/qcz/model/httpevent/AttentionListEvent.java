/*
 * Requests one page of up to ten items from /usermp4/getListByUid for a given uid and parses the
 * "content" array into DynamicModel objects. Each object carries its poster, its likes and its
 * comments as nested models. On page 0 the parser first writes the raw response text into a
 * DiskLruCache entry opened through the base class, then reads "lastPage" and the list. The cache
 * step and the list step are independent. A cache failure is printed and parsing continues, while
 * a malformed item throws out of parseResponse.
 */
package com.velmelix.qcz.model.httpevent;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class AttentionListEvent extends HttpEvent {

    /**
     * Only a value of 0 triggers the disk-cache write in parseResponse.
     */
    private int pageIndex;
    private Context context;
    public List<DynamicModel> dynamics;

    public AttentionListEvent(Context context,int uid,int pageIndex){

        this.pageIndex = pageIndex;
        this.context = context;
        requestCode = REQ_ATTENTION_LIST_EVENT;
        url = "/usermp4/getListByUid";
        method = HttpRequest.HttpMethod.POST;
        params = new RequestParams();
        params.addBodyParameter("pageIndex",""+pageIndex);
        // The page size is fixed at 10 items; the caller chooses only the page index.
        params.addBodyParameter("limit","10");
        params.addBodyParameter("uid",uid+"");

        dynamics = new ArrayList<>();
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        // 首页数据写入磁盘缓存
        if(pageIndex == 0 && !response.toString().isEmpty()){
            // The cache is reopened on every page-0 parse using the stored context and the name
            // "cache_qcz". The key is the hash of a fixed string and does not include uid, so each
            // page-0 response overwrites the one stored before.
            diskCache = openDiskCache(context,"cache_qcz");
            String key = hashKey("dynamic/type=3");
            DiskLruCache.Editor editor = null;
            OutputStream outputStream = null;
            try {
                // DiskLruCache returns a null editor while another edit of the same key is open;
                // the write is then skipped without error.
                editor = diskCache.edit(key);
                if(editor != null){

                    if(editor.getString(0) != null){

                        diskCache.remove(key);
                    }
                    outputStream = editor.newOutputStream(0);
                    // The JSON text is encoded with the platform default charset and written to
                    // entry index 0 one byte at a time.
                    byte[] bytes = response.toString().getBytes();
                    for(int i = 0;i < bytes.length;i++){
                        outputStream.write(bytes[i]);
                    }
                    // commit makes the written value visible to readers; flush then forces the
                    // cache journal to disk.
                    editor.commit();
                    diskCache.flush();
                }
            }
            catch(Exception e){

                // Cache errors are only printed, so the list parsing below still runs.
                e.printStackTrace();
            }
            finally{
                try {
                    if(outputStream != null){
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A write that failed before the commit gives the entry up, so later edits can
                // open it.
                if(editor != null){
                    editor.abortUnlessCommitted();
                }
            }
        }

        // 是否是末页
        if(!response.isNull("lastPage")){
            // lastPage is a field of HttpEvent; it keeps its previous value when the key is absent
            // or JSON null.
            lastPage = response.getBoolean("lastPage");
        }

        // 列表数据
        JSONArray array = response.getJSONArray("content");
        // A missing "content" key throws JSONException before this loop, leaving dynamics empty.
        for(int i = 0;i < array.length();i++){

            JSONObject obj = array.getJSONObject(i);
            DynamicModel dynamic = new DynamicModel();
            dynamic.setDynamicId(obj.getInt("id"));

            // Each optional field from here to "ndays" is copied only when present and non-null;
            // otherwise the model keeps its own default.
            if(!obj.isNull("path")){
                dynamic.setPath(obj.getString("path"));
            }

            if(!obj.isNull("typeName")){
                dynamic.setTypeName(obj.getString("typeName"));
            }

            if(!obj.isNull("typeid")){
                dynamic.setTypeid(obj.getInt("typeid"));
            }

            if(!obj.isNull("talk")){
                dynamic.setTalk(obj.getString("talk"));
            }

            if(!obj.isNull("zanNum")){
                dynamic.setZanNum(obj.getInt("zanNum"));
            }

            if(!obj.isNull("commentNum")){
                dynamic.setCommentNum(obj.getInt("commentNum"));
            }

            if(!obj.isNull("timeStr")){
                dynamic.setTimeStr(obj.getString("timeStr"));
            }

            if(!obj.isNull("createtime")){
                dynamic.setCreatetime(obj.getLong("createtime"));
            }

            if(!obj.isNull("ndays")){
                dynamic.setNdays(obj.getInt("ndays"));
            }

            User user = new User();
            // "userinfo" and all ten of its fields are required. A missing one throws and stops
            // the page, so dynamics keeps only the items added before the bad one.
            JSONObject usObj = obj.getJSONObject("userinfo");
            user.setId(usObj.getInt("id"));
            user.setNickname(usObj.getString("nickname"));
            user.setAge(usObj.getInt("age"));
            user.setIconimg(usObj.getString("iconimg"));
            user.setBirthday(usObj.getString("birthday"));
            user.setGender(usObj.getInt("gender"));
            user.setLoginname(usObj.getString("loginname"));
            user.setScore(usObj.getInt("score"));
            user.setFnames(usObj.getString("fnames"));
            user.setOnline(usObj.getInt("online"));
            dynamic.setUser(user);

            // 点赞列表
            JSONArray zans = obj.getJSONArray("zans");
            List<ZanModel> zanlist = new ArrayList<ZanModel>();
            for(int j = 0;j < zans.length();j++){

                JSONObject zan = zans.getJSONObject(j);
                ZanModel zanModel = new ZanModel();
                zanModel.setZanId(zan.getInt("id"));
                zanModel.setDynamicId(zan.getInt("dynId"));
                zanModel.setUserId(zan.getInt("userId"));

                User zanUser = new User();
                JSONObject userinfo = zan.getJSONObject("userinfo");
                zanUser.setId(userinfo.getInt("id"));
                zanUser.setNickname(userinfo.getString("nickname"));
                zanUser.setAge(userinfo.getInt("age"));
                zanUser.setIconimg(userinfo.getString("iconimg"));
                zanUser.setBirthday(userinfo.getString("birthday"));
                zanUser.setGender(userinfo.getInt("gender"));
                zanUser.setLoginname(userinfo.getString("loginname"));
                zanUser.setScore(userinfo.getInt("score"));
                zanUser.setFnames(userinfo.getString("fnames"));
                zanUser.setOnline(userinfo.getInt("online"));

                zanModel.setUser(zanUser);
                zanlist.add(zanModel);
            }
            dynamic.setZans(zanlist);

            // 评论列表数据
            JSONArray comments = obj.getJSONArray("comments");
            // "comments" is required as well; every comment must have id, myfunId, userId,
            // createtime, info and a full userinfo.
            List<CommentModel> commentModels = new ArrayList<CommentModel>();
            for(int j = 0;j < comments.length();j++){

                JSONObject temp = comments.getJSONObject(j);
                CommentModel model = new CommentModel();
                model.setCommentId(temp.getInt("id"));
                model.setMyfunId(temp.getInt("myfunId"));
                model.setUserId(temp.getInt("userId"));
                model.setCreatetime(temp.getLong("createtime"));
                model.setInfo(temp.getString("info"));

                User commUser = new User();
                JSONObject commObj = temp.getJSONObject("userinfo");
                commUser.setId(commObj.getInt("id"));
                commUser.setNickname(commObj.getString("nickname"));
                commUser.setAge(commObj.getInt("age"));
                commUser.setIconimg(commObj.getString("iconimg"));
                commUser.setBirthday(commObj.getString("birthday"));
                commUser.setGender(commObj.getInt("gender"));
                commUser.setLoginname(commObj.getString("loginname"));
                commUser.setScore(commObj.getInt("score"));
                commUser.setFnames(commObj.getString("fnames"));
                commUser.setOnline(commObj.getInt("online"));

                model.setUser(commUser);
                commentModels.add(model);
            }
            dynamic.setComments(commentModels);

            // Items are appended, so calling parseResponse twice on one event repeats the page.
            dynamics.add(dynamic);
        }
    }
}
