/*
 * Shows a pull-to-refresh, paged list of dynamics of request type 1, where each row shows the
 * author, an image, zan and comment counts and a relative time. On setup it fills the adapter from
 * a disk-cached JSON reply. When that entry is absent it asks the server for page 0, and replies
 * arrive in onMessage, which replaces or extends the adapter's list depending on page. Stopping a
 * scroll with the last row on screen advances page and requests more, while pull-to-refresh resets
 * page to 0. The row actions (zan toggle, delete, report) change the shown list at once and send
 * an HttpClient request through the fragment's handler.
 */
package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.jakewharton.disklrucache.DiskLruCache;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;
import com.velmelix.qcz.model.httpevent.DeleteDynamicEvent;
import com.velmelix.qcz.model.httpevent.DynamicEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.JBDynamicEvent;
import com.velmelix.qcz.model.httpevent.ZanEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in onViewCreated as both the refresh listener and the list's scroll listener, so one
 * instance reacts to gestures and also receives HTTP replies through onMessage; page, hasNoMore
 * and loadingMore are the state these paths share.
 */
public class HotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String TAG = "HotFragment";
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    DynamicAdapter adapter;
    /**
     * Zero-based page index sent with each DynamicEvent; onMessage treats 0 as a reload that
     * replaces the list and any larger value as a page to append.
     */
    private int page = 0;
    /**
     * Index of the last row on screen, kept by onScroll and compared with the adapter size when
     * scrolling stops.
     */
    private int lastVisibleIndex = 0;
    /**
     * Mirrors the lastPage flag of the latest dynamic reply; while it is true the scroll handler
     * shows the last-page toast instead of requesting, and onRefresh clears it.
     */
    private boolean hasNoMore = false;
    // true while a next-page request is in flight
    private boolean loadingMore = false;
    /**
     * Type passed to every DynamicEvent; the cache key read in loadCache uses the same type 1.
     */
    private static final int requestType = 1;
    private boolean scrollIdle = true;
    /**
     * Shown only by loadCache on a cache miss; the first dynamic reply dismisses it and sets it to
     * null so later replies skip it.
     */
    private ProgressDialog progressDialog;
    /**
     * Id of the signed-in user read from preferences, or 0 when none is stored; rows compare it
     * with zan and comment authors and with each dynamic's owner.
     */
    int userId = 0;
    /**
     * The same user's id, nickname and icon, attached to the zan entries that a zan click adds
     * locally.
     */
    User user = new User();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hot, container, false);
    }

    @Override
    public void onSetup() {
        loadCache();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up on the activity rather than on the inflated view, so these ids
        // must be reachable from the activity's hierarchy when this runs.
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.srflyt);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) getActivity().findViewById(R.id.hot_lv);
        adapter = new DynamicAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // A missing id key gives 0; userId must be set here before any row is bound, since getView
        // and the click handlers compare against it.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("id", 0);
        user.setId(userId);
        user.setNickname(sharedPreferences.getString("nickname", ""));
        user.setIconimg(sharedPreferences.getString("iconimg", ""));
    }

    /**
     * Fills the adapter from the cached first-page reply if the disk cache holds one. Otherwise it
     * shows a progress dialog and requests page 0, or shows a network-error toast when offline. If
     * openDiskCache returns null, nothing is loaded or requested.
     */
    private void loadCache() {
        diskCache = openDiskCache("cache_qcz");
        if (diskCache != null) {
            // The key is hashKey of the path-like string for type 1; only an entry stored under
            // that same hash is found.
            String key = hashKey("dynamic/type=1");
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    // Value 0 of the entry holds the whole JSON reply as text, and its content
                    // array has one object per dynamic.
                    String data = snapshot.getString(0);
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONArray("content");
                    List<DynamicModel> dynamicModels = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DynamicModel dynamicModel = new DynamicModel();
                        dynamicModel.setDynamicId(object.getInt("id"));

                        // Fields read under an isNull check are optional and keep the model's
                        // defaults when absent or null. Fields read directly, such as id and the
                        // userinfo fields, are required, and a missing one throws a JSONException
                        // into the catch below.
                        if (!object.isNull("path")) {
                            dynamicModel.setPath(object.getString("path"));
                        }
                        if (!object.isNull("myFunId")) {
                            dynamicModel.setMyFunId(object.getInt("myFunId"));
                        }
                        if (!object.isNull("typeName")) {
                            dynamicModel.setTypeName(object.getString("typeName"));
                        }
                        if (!object.isNull("talk")) {
                            dynamicModel.setTalk(object.getString("talk"));
                        }
                        if (!object.isNull("zanNum")) {
                            dynamicModel.setZanNum(object.getInt("zanNum"));
                        }
                        if (!object.isNull("commentNum")) {
                            dynamicModel.setCommentNum(object.getInt("commentNum"));
                        }
                        if (!object.isNull("timeStr")) {
                            dynamicModel.setTimeStr(object.getString("timeStr"));
                        }
                        if (!object.isNull("createtime")) {
                            dynamicModel.setCreatetime(object.getLong("createtime"));
                        }
                        if (!object.isNull("ndays")) {
                            dynamicModel.setNdays(object.getInt("ndays"));
                        }
                        User user = new User();
                        JSONObject object1 = object.getJSONObject("userinfo");
                        user.setId(object1.getInt("id"));
                        user.setNickname(object1.getString("nickname"));
                        // The author's age is optional here, while the zan and comment user blocks
                        // below read age without a check.
                        if (!object1.isNull("age")) {
                            user.setAge(object1.getInt("age"));
                        }
                        user.setIconimg(object1.getString("iconimg"));
                        user.setBirthday(object1.getString("birthday"));
                        user.setGender(object1.getInt("gender"));
                        user.setLoginname(object1.getString("loginname"));
                        user.setScore(object1.getInt("score"));
                        user.setFnames(object1.getString("fnames"));
                        user.setOnline(object1.getInt("online"));
                        dynamicModel.setUser(user);
                        JSONArray array1 = object.getJSONArray("zans");
                        List<ZanModel> zanModels = new ArrayList<>();
                        for (int j = 0; j < array1.length(); j++) {
                            JSONObject object2 = array1.getJSONObject(j);
                            ZanModel zanModel = new ZanModel();
                            zanModel.setZanId(object2.getInt("id"));
                            zanModel.setDynamicId(object2.getInt("dynId"));
                            zanModel.setUserId(object2.getInt("userId"));
                            // A zan without userinfo is still kept, with no user attached;
                            // comments below follow the same rule.
                            if (!object2.isNull("userinfo")) {
                                User user1 = new User();
                                JSONObject object3 = object2.getJSONObject("userinfo");
                                user1.setId(object3.getInt("id"));
                                user1.setNickname(object3.getString("nickname"));
                                user1.setAge(object3.getInt("age"));
                                user1.setIconimg(object3.getString("iconimg"));
                                user1.setBirthday(object3.getString("birthday"));
                                user1.setGender(object3.getInt("gender"));
                                user1.setLoginname(object3.getString("loginname"));
                                user1.setScore(object3.getInt("score"));
                                user1.setFnames(object3.getString("fnames"));
                                user1.setOnline(object3.getInt("online"));
                                zanModel.setUser(user1);
                            }
                            zanModels.add(zanModel);
                        }
                        dynamicModel.setZans(zanModels);
                        JSONArray array2 = object.getJSONArray("comments");
                        List<CommentModel> commentModels = new ArrayList<>();
                        for (int m = 0; m < array2.length(); m++) {
                            JSONObject object2 = array2.getJSONObject(m);
                            CommentModel commentModel = new CommentModel();
                            commentModel.setCommentId(object2.getInt("id"));
                            commentModel.setMyfunId(object2.getInt("myfunId"));
                            commentModel.setUserId(object2.getInt("userId"));
                            commentModel.setCreatetime(object2.getLong("createtime"));
                            commentModel.setInfo(object2.getString("info"));
                            if (!object2.isNull("userinfo")) {
                                User user1 = new User();
                                JSONObject object3 = object2.getJSONObject("userinfo");
                                user1.setId(object3.getInt("id"));
                                user1.setNickname(object3.getString("nickname"));
                                user1.setAge(object3.getInt("age"));
                                user1.setIconimg(object3.getString("iconimg"));
                                user1.setBirthday(object3.getString("birthday"));
                                user1.setGender(object3.getInt("gender"));
                                user1.setLoginname(object3.getString("loginname"));
                                user1.setScore(object3.getInt("score"));
                                user1.setFnames(object3.getString("fnames"));
                                user1.setOnline(object3.getInt("online"));
                                commentModel.setUser(user1);
                            }
                            commentModels.add(commentModel);
                        }
                        dynamicModel.setComments(commentModels);
                        dynamicModels.add(dynamicModel);
                    }
                    // The adapter is changed only after the whole array has parsed, so a failure
                    // part-way leaves the shown rows as they were.
                    adapter.getModels().clear();
                    adapter.getModels().addAll(dynamicModels);
                    adapter.notifyDataSetChanged();
                } else {
                    if (isNetworkConnected()) {
                        // The last argument makes the dialog indeterminate; onMessage dismisses it
                        // when the REQ_DYNAMIC_EVENT reply arrives.
                        progressDialog = ProgressDialog.show(getActivity(), "", "加载中...",true);
                        requestDynamics();
                    } else {
                        RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // an unreadable cached entry is loaded from the server as a miss would be
                requestDynamics();
            }

        }
    }

    /**
     * Sends a DynamicEvent for the current page, type and user through HttpClient with the
     * fragment's handler, and the reply comes back to onMessage. The refresh spinner is cleared
     * before sending. Callers set page first: onRefresh sets it to 0 and the scroll handler to the
     * next page.
     */
    public void requestDynamics() {
        refreshLayout.setRefreshing(false);
        DynamicEvent dynamicEvent = new DynamicEvent(getActivity(), page, requestType,userId);
        new HttpClient(getActivity(), getHandler(), dynamicEvent).send();
    }

    @Override
    public void onMessage(Message msg) {
        // Every message on this handler is expected to carry an HttpEvent; requestCode picks the
        // branch, and codes not listed are ignored.
        HttpEvent httpEvent = (HttpEvent) msg.obj;
        switch (httpEvent.requestCode) {
            case HttpEvent.REQ_DYNAMIC_EVENT:
                if (progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                refreshLayout.setRefreshing(false);
                DynamicEvent dynamicEvent = (DynamicEvent) msg.obj;
                // hasNoMore and loadingMore are updated even when the request failed, so a failed
                // page does not block later scroll requests.
                hasNoMore = dynamicEvent.lastPage;
                loadingMore = false;
                // A failed next-page request rolls page back. For example, page 2 failing returns
                // page to 1, so the next scroll asks for 2 again; a failed page 0 stays 0.
                if (!dynamicEvent.success && page > 0) {
                    page--;
                }
                // On page 0 a non-empty reply replaces the cached or earlier rows, while an empty
                // one keeps them; any other page appends. Example: a refresh returning 10 items
                // leaves those 10 rows, then page 1 with 10 more gives 20.
                if (page == 0 ) {
                    if (!dynamicEvent.dynamics.isEmpty()){
                        adapter.getModels().clear();
                    }
                }
                adapter.getModels().addAll(dynamicEvent.dynamics);
                adapter.notifyDataSetChanged();
                break;
            case HttpEvent.REQ_DELETE_DYNAMIC_EVENT:
                // For delete and report responses, success is what triggers the success toast
                // here.
                if (httpEvent.success) {
                    RayUtils.showShortToast(getContext(), "删除成功");
                    // After a successful delete, TaskFragment's static instance is asked to reload
                    // its tasks, so that fragment must exist when the reply arrives; this list
                    // already dropped the row before sending.
                    TaskFragment.instance.requestTasks();
                }
                break;
            case HttpEvent.REQ_JB_DYNAMIC_EVENT:
                if (httpEvent.success) {
                    RayUtils.showShortToast(getContext(), "举报提交成功，我们将尽快处理");
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same label so the analytics library can pair them, and the
        // two strings must stay identical.
        MobclickAgent.onPageStart("进入动态热门");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态热门");
    }


    @Override
    public void onRefresh() {
        // Refresh resets paging and the last-page flag before asking for page 0, whose reply then
        // replaces the list in onMessage.
        if (isNetworkConnected()) {
            page = 0;
            hasNoMore = false;
            requestDynamics();
        } else {
            // Offline, the spinner started by the gesture is stopped here, since no reply will
            // come to stop it.
            refreshLayout.setRefreshing(false);
            RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // scrollIdle is set to true when idle and false while moving; within this class it is
            // only written.
            scrollIdle = true;
            // Rows are rebound each time scrolling stops.
            adapter.notifyDataSetChanged();
            // onScroll keeps lastVisibleIndex up to date, so the next page is requested only once
            // scrolling stops with the final row on screen and no next page is loading. An empty
            // list gives -1 == -1, so an idle scroll on an empty list also asks for the next page.
            if (lastVisibleIndex == adapter.getCount() - 1 && !loadingMore) {
                if (!hasNoMore) {
                    if (isNetworkConnected()) {
                        // page advances before the request, so the handler for 10002 sees page > 0
                        // and appends rather than replacing; a failed reply moves it back.
                        loadingMore = true;
                        page++;
                        requestDynamics();
                    } else {
                        RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
                    }
                } else {
                    RayUtils.showShortToast(getActivity(), getString(R.string.last_page));
                }
            }
        } else {
            scrollIdle = false;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 5 to 8 visible give 5 + 4 - 1 = 8; with 9 rows in the adapter getCount() -
        // 1 is also 8, so the next idle event loads more.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Holds the rows in a plain list that the fragment changes directly through getModels and then
     * notifies. loadCache and onMessage fill it, and the delete action shrinks it.
     */
    class DynamicAdapter extends BaseAdapter {
        Context context;
        List<DynamicModel> models;

        public DynamicAdapter(Context context) {
            this.context = context;
            models = new ArrayList<>();
        }

        public List<DynamicModel> getModels() {
            return models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int i) {
            return models.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they do not stay with a dynamic across inserts or removals.
            return i;
        }

        /**
         * Binds one dynamic to a new or recycled row using the view-holder pattern. Fresh
         * listeners are attached on every call so they capture this position's model and holder
         * rather than those of the row's previous use.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final HotViewHolder holder;
            if (view == null) {
                // With no parent passed, the layout_ attributes on the item's root view are not
                // applied.
                view = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
                holder = new HotViewHolder();
                holder.lineLayout = (LinearLayout) view.findViewById(R.id.line_layout_dynamic);
                holder.iconImage = (ImageView) view.findViewById(R.id.icon_iv);
                holder.nicknameText = (TextView) view.findViewById(R.id.nickname_tv);
                holder.ageText = (TextView) view.findViewById(R.id.age_tv);
                holder.mainImage = (ImageView) view.findViewById(R.id.main_iv);
                holder.typeNameText = (TextView) view.findViewById(R.id.type_name_tv);
                holder.talkText = (TextView) view.findViewById(R.id.talk_tv);
                holder.commentNumText = (TextView) view.findViewById(R.id.comment_num_tv);
                holder.zanNumText = (TextView) view.findViewById(R.id.zan_num_tv);
                holder.commentNumImage = (ImageView) view.findViewById(R.id.comment_num_iv);
                holder.zanLayout = (LinearLayout) view.findViewById(R.id.zan_lyt);
                holder.zanNumImage = (ImageView) view.findViewById(R.id.zan_num_iv);
                holder.ndaysText = (TextView) view.findViewById(R.id.ndays_tv);
                holder.hourText = (TextView) view.findViewById(R.id.hour_tv);
                holder.lineRelativeLayout = (RelativeLayout) view.findViewById(R.id.line_ryt);
                holder.detailText = (TextView) view.findViewById(R.id.detail_tv);
                holder.commentContainer = (LinearLayout) view.findViewById(R.id.commentView_contaier);
                view.setTag(holder);
            } else {
                holder = (HotViewHolder) view.getTag();
            }
            final DynamicModel model = models.get(i);
            User user = model.getUser();
            if (!TextUtils.isEmpty(user.getIconimg())) {
                ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), holder.iconImage, new CommonUtil.ClipRect(60, 60),true,true);
            }
            holder.nicknameText.setText(user.getNickname());
            holder.ageText.setText(user.getAge() + "岁");
            // The main image is reset to the placeholder before any async load, so a recycled row
            // does not keep the previous dynamic's picture while the new one loads, and it stays
            // on the placeholder when path is empty.
            holder.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_image_default));
            if (!TextUtils.isEmpty(model.getPath())) {
                int w = RayUtils.getScreenWidth(context);
                int h = RayUtils.getScreenHeight(context);
                // The picture is requested clipped to screen width by a quarter of screen height;
                // a 1080x1920 screen gives 1080x480.
                CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(w, h / 4);
                ImageLoader.displayImage(RayUtils.toFullUrl(model.getPath()), holder.mainImage, clipRect,true,false);
            }
            holder.typeNameText.setText("#" + model.getTypeName() + "#");
            String talk = model.getTalk();
            // An empty talk shows a fixed default text instead of a blank line.
            if (TextUtils.isEmpty(talk)) {
                holder.talkText.setText("每天都有进步");
            } else {
                holder.talkText.setText(talk);
            }
            holder.commentNumText.setText(model.getCommentNum() + "");
            holder.zanNumText.setText(model.getZanNum() + "");
            holder.ndaysText.setText(model.getNdays() + "天");
            long createTime = model.getCreatetime();
            long now = System.currentTimeMillis();
            // One day is 86,400,000 ms. For example, 90,000,000 ms elapsed gives days = 1 and the
            // days-ago label, while anything under a full day gives 0 and falls to the hour
            // branch.
            long days = (now - createTime) / (1000 * 60 * 60 * 24);
            if (days >= 1) {
                holder.hourText.setText(days + "天前");
            } else {
                // Under a day, the remainder is turned into whole hours. For example, 7,500,000 ms
                // gives 7,500,000 / 3,600,000 = 2 hours, and anything under 3,600,000 ms shows the
                // just-now label.
                long hours = ((now - createTime) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                if (hours >= 1) {
                    holder.hourText.setText(hours + "小时前");
                } else {
                    holder.hourText.setText("刚刚");
                }
            }
            final List<ZanModel> list = model.getZans();
            // The zan icon and count colour are highlighted when any zan on this dynamic belongs
            // to the current user. The click handler below reads the count colour set here back as
            // the zan state.
            boolean zaned = false;
            for (int j = 0; j < list.size(); j++) {
                ZanModel zanModel = list.get(j);
                if (userId == zanModel.getUserId()) {
                    zaned = true;
                    break;
                }
            }
            if (zaned) {
                holder.zanNumImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan_select));
                holder.zanNumText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.zanNumImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan));
                holder.zanNumText.setTextColor(context.getResources().getColor(R.color.text_color));
            }
            final List<CommentModel> commentList = model.getComments();
            // The same check for comments decides only the comment icon and colour.
            boolean commented = false;
            for (int k = 0; k < commentList.size(); k ++){
                CommentModel commentModel = commentList.get(k);
                if (userId == commentModel.getUserId()){
                    commented = true;
                    break;
                }
            }
            if (commented){
                holder.commentNumImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun_select));
                holder.commentNumText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }else {
                holder.commentNumImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun));
                holder.commentNumText.setTextColor(context.getResources().getColor(R.color.text_color));
            }
            // Long-press offers one action: delete when the current user owns the dynamic,
            // otherwise report.
            holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String[] items = new String[]{"举报"};
                    // own dynamics can be deleted, everything else can only be reported
                    if (model.getUser() != null && model.getUser().getId() == userId) {
                        items = new String[]{"删除任务"};
                        new AlertDialog.Builder(context)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The row is removed from the list and redrawn before the
                                        // delete request is sent; the reply only drives the toast
                                        // and the TaskFragment reload in onMessage.
                                        models.remove(model);
                                        adapter.notifyDataSetChanged();
                                        // The dynamic id is sent as a string.
                                        DeleteDynamicEvent dynamicEvent = new DeleteDynamicEvent("" + model.getDynamicId());
                                        new HttpClient(context, getHandler(), dynamicEvent).send();
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Reporting changes nothing locally; only a successful
                                        // reply shows a toast.
                                        JBDynamicEvent dynamicEvent = new JBDynamicEvent("" + model.getDynamicId());
                                        new HttpClient(context, getHandler(), dynamicEvent).send();
                                    }
                                })
                                .setCancelable(true)
                                .show();
                    }
                    return true;
                }
            });
            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    // User is passed as an Intent extra, so it must be Parcelable or Serializable.
                    intent.putExtra("user", model.getUser());
                    context.startActivity(intent);
                }
            });
            holder.mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("path", model.getPath());
                    context.startActivity(intent);
                }
            });
            holder.lineRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the author's task line with the author, the day count, the myFunId and
                    // the type name shown on this row.
                    Intent intent = new Intent(context, UserTaskLineActivity.class);
                    intent.putExtra("user", model.getUser());
                    intent.putExtra("ndays", model.getNdays());
                    intent.putExtra("myFunId", model.getMyFunId());
                    intent.putExtra("typeName", model.getTypeName());
                    context.startActivity(intent);
                }
            });
            holder.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the detail text and the comment area open the same detail screen with
                    // the dynamic's id.
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });
            holder.commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });
            holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the highlighted count colour marks an existing zan, so a click withdraws it
                    if (holder.zanNumText.getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
                        holder.zanNumText.setTextColor(getResources().getColor(R.color.text_color));
                        // Withdraw: the count drops by one and the first zan by the current user
                        // is removed from the model's list, so a later rebind also shows the plain
                        // state.
                        int num = model.getZanNum() - 1;
                        holder.zanNumText.setText(num + "");
                        holder.zanNumImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));
                        model.setZanNum(num);
                        for (int u = 0; u < list.size(); u++) {
                            ZanModel zanModel = list.get(u);
                            if (userId == zanModel.getUserId()) {
                                list.remove(u);
                                break;
                            }
                        }
                    } else {
                        holder.zanNumText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // Add: a local ZanModel holding only the user id and user is appended; it
                        // has no zan id or dynamic id, since only the server assigns those.
                        int num = model.getZanNum() + 1;
                        holder.zanNumText.setText(num + "");
                        holder.zanNumImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));
                        model.setZanNum(num);
                        ZanModel zanModel = new ZanModel();
                        zanModel.setUserId(userId);
                        zanModel.setUser(HotFragment.this.user);
                        list.add(zanModel);
                    }
                    // Both branches send the same ZanEvent built from the user id and dynamic id,
                    // so the request carries no add or remove flag.
                    ZanEvent zanEvent = new ZanEvent(userId, model.getDynamicId());
                    new HttpClient(context, getHandler(), zanEvent).send();
                }
            });
            holder.typeNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type id is logged, then passed with the type name to the community
                    // screen, started from the fragment's own activity.
                    Intent intent = new Intent(getActivity(),TaskCommunityActivity.class);
                    intent.putExtra("typeName",model.getTypeName());
                    RayUtils.logInfo(TAG, "typeId:" + model.getTypeid());
                    intent.putExtra("typeId",model.getTypeid());
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
         * findViewById calls.
         */
        class HotViewHolder {
            public LinearLayout lineLayout;
            public ImageView iconImage;
            public TextView nicknameText;
            public TextView ageText;
            public ImageView mainImage;
            public TextView typeNameText;
            public TextView talkText;
            public TextView commentNumText;
            public TextView zanNumText;
            public ImageView commentNumImage;
            public LinearLayout zanLayout;
            public ImageView zanNumImage;
            public TextView ndaysText;
            public TextView hourText;
            public RelativeLayout lineRelativeLayout;
            public TextView detailText;
            public LinearLayout commentContainer;
        }
    }
}
