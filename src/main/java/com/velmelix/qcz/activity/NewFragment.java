/*
 * Shows a pull-to-refresh list of the newest dynamics, each with its poster, image, text, zan and
 * comment counts, and lets the user page through, zan, delete or report them. On view creation it
 * reads the current user from shared preferences and fills the list from a disk cache entry; a
 * cache miss or an unreadable entry asks the server for page 0 instead. requestDynamics sends a
 * DynamicEvent, and onMessage handles the reply: it appends the rows, records the last-page flag
 * and steps page back on failure. Scrolling to the bottom while idle and pulling down to refresh
 * both call requestDynamics through the shared page and isLastPage fields. NewAdapter renders the
 * rows and sends zan, delete and report requests, whose replies also come back to onMessage.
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
 * Acts as its own refresh and scroll listener, so swipes, scrolls and network replies all update
 * the same paging state held in the fields below.
 */
public class NewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String LOG_TAG = "NewFragment";
    /**
     * Dynamic type sent with every list request and built into the cache key, so only the cache
     * entry for type 2 is read here.
     */
    private static final int dynamicType = 2;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    NewAdapter adapter;
    /**
     * Created only on a cache miss with a network; onMessage dismisses it and sets it back to null
     * on the first list reply.
     */
    private ProgressDialog progressDialog;
    /**
     * Zero-based page index sent with the next request; onRefresh resets it to 0, a bottom scroll
     * adds 1, and a failed reply subtracts 1 again.
     */
    private int page = 0;
    /**
     * Index of the last row on screen, written by onScroll and compared against the adapter's last
     * index in onScrollStateChanged.
     */
    private int lastVisible = 0;
    /**
     * Copied from each list reply; while true, reaching the bottom only shows a toast instead of
     * sending a request.
     */
    private boolean isLastPage = false;
     private boolean scrollIdle = true;

    /**
     * Id of the logged-in user, 0 when none is stored; rows compare against it to mark the user's
     * own zans, comments and dynamics.
     */
    int userId = 0;
    /**
     * Attached as the user of zan entries that a zan click adds to a row's list; filled from
     * preferences in onViewCreated.
     */
    User currentUser = new User();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, as a fragment view must be; its child views
        // are looked up later in onViewCreated.
        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up through the activity rather than through the view argument, so these
        // ids must be unique within the whole activity hierarchy.
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.new_srflyt);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) getActivity().findViewById(R.id.new_lv);
        // The adapter starts empty; rows arrive only from the cache read or from onMessage.
        adapter = new NewAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // Mode 0 is MODE_PRIVATE. If no login is stored, the id is 0 and the icon and nickname are
        // empty strings.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp_user", 0);
        userId = sharedPreferences.getInt("id", 0);
        currentUser.setId(userId);
        currentUser.setIconimg(sharedPreferences.getString("iconimg", ""));
        currentUser.setNickname(sharedPreferences.getString("nickname", ""));

        // The cache read runs after userId is set, because a cache miss requests the first page
        // with that userId.
        loadCachedDynamics();
    }

    @Override
    public void onSetup() {
        // Each call appends the cached rows to whatever the adapter already holds, since
        // loadCachedDynamics never clears the list.
        loadCachedDynamics();
    }

    /**
     * Fills the list from the cached JSON reply for this dynamic type, or starts a first-page
     * request when nothing usable is cached. There are three outcomes. A hit parses the entry and
     * appends its rows. A miss requests from the server when online and otherwise shows a network
     * toast. A read or parse failure requests from the server without checking the network.
     */
    private void loadCachedDynamics() {
        String key;
        try {
            // If opening the cache or hashing the key throws, the method returns with the list
            // untouched and no request sent.
            diskCache = this.openDiskCache("cache_qcz");
            key = hashKey("dynamic/type=" + dynamicType);
        } catch (Exception e) {
            return;
        }

        try {

            // If the cache is null after a successful open, every branch is skipped, so neither
            // cached rows nor a request appear.
            if (diskCache != null) {
                // The snapshot is null when no entry exists under the key, which selects the miss
                // branch below.
                DiskLruCache.Snapshot value = diskCache.get(key);
                if (value != null) {

                    // Slot 0 is the only value read from the entry; it holds the whole JSON reply
                    // text.
                    String responseStr = value.getString(0);


                    JSONObject returnObj = new JSONObject(responseStr);
                    // The reply wraps its rows in a content array; a missing key throws and falls
                    // into the catch below.
                    JSONArray jsObjs = returnObj.getJSONArray("content");
                    List<DynamicModel> dynamics = new ArrayList<DynamicModel>();

                    for (int i = 0; i < jsObjs.length(); i++) {

                        JSONObject jsObj = jsObjs.getJSONObject(i);
                        DynamicModel model = new DynamicModel();
                        model.setDynamicId(jsObj.getInt("id"));
                        // Optional fields are set only when present and not JSON null, so absent
                        // ones keep DynamicModel's defaults.
                        if (!jsObj.isNull("path"))
                            model.setPath(jsObj.getString("path"));
                        if (!jsObj.isNull("myFunId"))
                            model.setMyFunId(jsObj.getInt("myFunId"));
                        if (!jsObj.isNull("typeName"))
                            model.setTypeName(jsObj.getString("typeName"));
                        if (!jsObj.isNull("talk"))
                            model.setTalk(jsObj.getString("talk"));
                        if (!jsObj.isNull("zanNum"))
                            model.setZanNum(jsObj.getInt("zanNum"));
                        if (!jsObj.isNull("commentNum"))
                            model.setCommentNum(jsObj.getInt("commentNum"));
                        if (!jsObj.isNull("timeStr"))
                            model.setTimeStr(jsObj.getString("timeStr"));
                        if (!jsObj.isNull("createtime"))
                            model.setCreatetime(jsObj.getLong("createtime"));
                        if (!jsObj.isNull("ndays"))
                            model.setNdays(jsObj.getInt("ndays"));
                        User user = new User();
                        // Unlike the fields above, userinfo is required. A missing key, or any
                        // missing field inside it, throws, and the whole cache read falls back to
                        // a server request. Only age may be null here.
                        JSONObject userInfo = jsObj.getJSONObject("userinfo");
                        user.setId(userInfo.getInt("id"));
                        user.setNickname(userInfo.getString("nickname"));
                        if (!userInfo.isNull("age"))
                            user.setAge(userInfo.getInt("age"));
                        user.setIconimg(userInfo.getString("iconimg"));
                        user.setBirthday(userInfo.getString("birthday"));
                        user.setGender(userInfo.getInt("gender"));
                        user.setLoginname(userInfo.getString("loginname"));
                        user.setScore(userInfo.getInt("score"));
                        user.setFnames(userInfo.getString("fnames"));
                        user.setOnline(userInfo.getInt("online"));
                        model.setUser(user);

                        // The zan array is required for each row; an empty array gives an empty
                        // list, never null.
                        JSONArray zans = jsObj.getJSONArray("zans");
                        List<ZanModel> onezans = new ArrayList<ZanModel>();
                        for (int j = 0; j < zans.length(); j++) {
                            JSONObject jsObjs_j = zans.getJSONObject(j);
                            ZanModel zm = new ZanModel();
                            zm.setZanId(jsObjs_j.getInt("id"));
                            zm.setDynamicId(jsObjs_j.getInt("dynId"));
                            zm.setUserId(jsObjs_j.getInt("userId"));
                            // A zan's user is optional, but when it is present every field,
                            // including age, is required.
                            if (!jsObjs_j.isNull("userinfo")) {
                                User user_j = new User();
                                JSONObject userinfo_j = jsObjs_j.getJSONObject("userinfo");
                                user_j.setId(userinfo_j.getInt("id"));
                                user_j.setNickname(userinfo_j.getString("nickname"));
                                user_j.setAge(userinfo_j.getInt("age"));
                                user_j.setIconimg(userinfo_j.getString("iconimg"));
                                user_j.setBirthday(userinfo_j.getString("birthday"));
                                user_j.setGender(userinfo_j.getInt("gender"));
                                user_j.setLoginname(userinfo_j.getString("loginname"));
                                user_j.setScore(userinfo_j.getInt("score"));
                                user_j.setFnames(userinfo_j.getString("fnames"));
                                user_j.setOnline(userinfo_j.getInt("online"));
                                zm.setUser(user_j);
                            }
                            onezans.add(zm);
                        }
                        model.setZans(onezans);

                        // Comments follow the same rule as zans: the array is required, and each
                        // comment's userinfo is optional but must be complete when given.
                        JSONArray comments = jsObj.getJSONArray("comments");
                        List<CommentModel> onecomments = new ArrayList<CommentModel>();
                        for (int k = 0; k < comments.length(); k++) {
                            JSONObject jsObjs_k = comments.getJSONObject(k);
                            CommentModel cm = new CommentModel();
                            cm.setCommentId(jsObjs_k.getInt("id"));
                            cm.setMyfunId(jsObjs_k.getInt("myfunId"));
                            cm.setUserId(jsObjs_k.getInt("userId"));
                            cm.setCreatetime(jsObjs_k.getLong("createtime"));
                            cm.setInfo(jsObjs_k.getString("info"));
                            if (!jsObjs_k.isNull("userinfo")) {
                                User user_k = new User();
                                JSONObject userinfo_k = jsObjs_k.getJSONObject("userinfo");
                                user_k.setId(userinfo_k.getInt("id"));
                                user_k.setNickname(userinfo_k.getString("nickname"));
                                user_k.setAge(userinfo_k.getInt("age"));
                                user_k.setIconimg(userinfo_k.getString("iconimg"));
                                user_k.setBirthday(userinfo_k.getString("birthday"));
                                user_k.setGender(userinfo_k.getInt("gender"));
                                user_k.setLoginname(userinfo_k.getString("loginname"));
                                user_k.setScore(userinfo_k.getInt("score"));
                                user_k.setFnames(userinfo_k.getString("fnames"));
                                user_k.setOnline(userinfo_k.getInt("online"));
                                cm.setUser(user_k);
                            }
                            onecomments.add(cm);
                        }
                        model.setComments(onecomments);
                        dynamics.add(model);
                    }
                    // All rows are parsed before any is added, so a parse error part way through
                    // leaves the adapter unchanged.
                    this.adapter.getModels().addAll(dynamics);
                    this.adapter.notifyDataSetChanged();

                } else if (this.isNetworkConnected()) {
                    // Indeterminate dialog with an empty title; onMessage dismisses it when the
                    // list reply arrives.
                    this.progressDialog = ProgressDialog.show(getActivity(), "", "加载中...", true);
                    requestDynamics();
                } else {
                    // On an offline miss no request is sent, so the list stays empty until a
                    // refresh.
                    RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
                }
            }
        } catch (Exception e) {
            // A failure while reading or parsing the cache is logged and the first page is asked
            // from the server, as on a miss.
            try {
                e.printStackTrace();
            } catch (Exception ex) {
            }
            // Unlike the miss branch, this path neither checks the network nor shows the progress
            // dialog.
            requestDynamics();
        }
    }

    /**
     * Sends one list request for the current page value. Callers set page first, so the same
     * method serves refresh, first load and paging. The spinner is turned on here and off only in
     * the list branch of onMessage, and the scroll handler checks that spinner state so a second
     * request is not sent while one is in flight.
     */
    public void requestDynamics() {
        refreshLayout.setRefreshing(true);
        DynamicEvent dynamicEvent = new DynamicEvent(getActivity(), page, dynamicType, userId);
        HttpClient httpClient = new HttpClient(this.getActivity(), this.getHandler(), dynamicEvent);
        httpClient.send();
    }


    @Override
    public void onMessage(Message msg) {
        // Every message is treated as an HttpEvent reply, and requestCode chooses the branch.
        HttpEvent event = (HttpEvent) msg.obj;
        switch (event.requestCode) {
            case HttpEvent.REQ_DYNAMIC_EVENT: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Reads the same msg.obj again as the list-specific event to get lastPage, success
                // and the rows.
                DynamicEvent dynamicEvent = (DynamicEvent) msg.obj;
                isLastPage = dynamicEvent.lastPage;
                // On failure the earlier page += 1 is undone; page 0 is never lowered. Example: a
                // failed reply for page 3 leaves page at 2, so the next bottom scroll asks for
                // page 3 again.
                if (!dynamicEvent.success && page > 0) {
                    page -= 1;
                }
                // A non-empty first page replaces cached or older rows. An empty first page leaves
                // the current rows in place, and later pages are appended.
                if (page == 0 && !dynamicEvent.dynamics.isEmpty()) {
                    adapter.getModels().clear();
                }
                adapter.getModels().addAll(dynamicEvent.dynamics);
                adapter.notifyDataSetChanged();
                // Clearing the spinner is what allows the next bottom-scroll load.
                refreshLayout.setRefreshing(false);
            }
            break;
            case HttpEvent.REQ_DELETE_DYNAMIC_EVENT:
                // For the delete and report replies, the code treats success being true as the
                // success case for showing the toast.
                if (event.success) {
                    RayUtils.showShortToast(getContext(), "删除成功");
                    // After a successful delete, TaskFragment's task list is reloaded through its
                    // static instance. The row was already removed from this list when the delete
                    // was chosen.
                    TaskFragment.instance.requestTasks();
                }
                break;
            case HttpEvent.REQ_JB_DYNAMIC_EVENT:
                // Only a successful report shows a toast; a failed report shows nothing.
                if (event.success) {
                    RayUtils.showShortToast(getContext(), "举报提交成功，我们将尽快处理");
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same name, so the analytics library can
        // pair them.
        MobclickAgent.onPageStart("进入动态--最新页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态--最新页面");
    }

    @Override
    public void onRefresh() {
        // A refresh needs a network; otherwise the spinner that the swipe started is turned off at
        // once.
        if (this.isNetworkConnected()) {
            // Starting again from page 0 lets onMessage replace the list when the reply has rows;
            // isLastPage is cleared so paging can resume.
            page = 0;
            isLastPage = false;
            requestDynamics();
        } else {
            refreshLayout.setRefreshing(false);
            RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state checks for loading; any other state marks the list as moving.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollIdle = true;
            // Each stop rebinds the visible rows through getView.
            adapter.notifyDataSetChanged();

            // Loading more starts only when the list settles with its last row in view and no load
            // is in flight (the spinner shows until its reply). With an empty adapter,
            // getCount() - 1 is -1, and onScroll gives 0 + 0 - 1 = -1 as well, so an idle empty
            // list still asks for the next page.
            if (lastVisible == adapter.getCount() - 1 && !refreshLayout.isRefreshing()) {
                // At the last page, a toast appears every time the list settles at the bottom.
                if (!this.isLastPage) {
                    if (this.isNetworkConnected()) {
                        refreshLayout.setRefreshing(true);
                        // page moves forward before the request is sent; a failed reply moves it
                        // back in onMessage, so the same page is asked for again.
                        page += 1;
                        requestDynamics();
                    } else {
                        RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
                    }
                } else
                    RayUtils.showShortToast(getActivity(), getString(R.string.last_page));
            }
        } else {
            scrollIdle = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row. Example: with rows 5 to 8 on screen, firstVisibleItem is
        // 5 and visibleItemCount is 4, so lastVisible is 8, which equals getCount() - 1 when the
        // adapter holds 9 rows.
        lastVisible = (firstVisibleItem + visibleItemCount) - 1;
    }

    /**
     * List adapter over a plain list of DynamicModel that the fragment fills directly through
     * getModels; whoever changes the list must then call notifyDataSetChanged.
     */
    class NewAdapter extends BaseAdapter {
        Context context;
        List<DynamicModel> models;

        public NewAdapter(Context context) {
            this.context = context;
            this.models = new ArrayList<>();
        }

        /**
         * Returns the live list, not a copy, so the fragment's addAll and clear change what the
         * ListView shows.
         */
        public List<DynamicModel> getModels() {
            return models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever rows are removed or added
            // ahead of it.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is final so the click listeners below can change the row's views.
            final NewViewHolder holder;
            // A new row view is inflated and its child views are looked up once; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_listview, null);
                holder = new NewViewHolder();
                holder.dynamicLayout = (LinearLayout) convertView.findViewById(R.id.line_layout_dynamic);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_tv);
                holder.ageView = (TextView) convertView.findViewById(R.id.age_tv);
                holder.mainImageView = (ImageView) convertView.findViewById(R.id.main_iv);
                holder.typeNameView = (TextView) convertView.findViewById(R.id.type_name_tv);
                holder.talkView = (TextView) convertView.findViewById(R.id.talk_tv);
                holder.commentNumView = (TextView) convertView.findViewById(R.id.comment_num_tv);
                holder.zanNumView = (TextView) convertView.findViewById(R.id.zan_num_tv);
                holder.commentIconView = (ImageView) convertView.findViewById(R.id.comment_num_iv);
                holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zan_lyt);
                holder.zanIconView = (ImageView) convertView.findViewById(R.id.zan_num_iv);
                holder.ndaysView = (TextView) convertView.findViewById(R.id.ndays_tv);
                holder.hourView = (TextView) convertView.findViewById(R.id.hour_tv);
                holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.line_ryt);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail_tv);
                holder.commentContainer = (LinearLayout) convertView.findViewById(R.id.commentView_contaier);
                convertView.setTag(holder);
            } else {
                holder = (NewViewHolder) convertView.getTag();
            }

            final DynamicModel model = this.models.get(position);
            User user = model.getUser();

            if (!TextUtils.isEmpty(user.getIconimg())) {
                // The avatar is loaded at 60 by 60, and only when the user has an icon path.
                ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), holder.iconView, new CommonUtil.ClipRect(60, 60), true, true);
            }
            holder.nicknameView.setText(user.getNickname());
            holder.ageView.setText(user.getAge() + "岁");
            // The default image is set before any load, so a recycled row does not keep the
            // previous row's picture while the new one loads or when this row has none.
            holder.mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_image_default));
            if (!TextUtils.isEmpty(model.getPath())) {
                int width = RayUtils.getScreenWidth(this.context);
                int height = RayUtils.getScreenHeight(this.context);
                // The clip size is the screen width by a quarter of the screen height; on a 1080
                // by 1920 screen that is 1080 by 480.
                CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(width, height / 4);
                ImageLoader.displayImage(RayUtils.toFullUrl(model.getPath()), holder.mainImageView, clipRect, true, false);
            }
            holder.typeNameView.setText("#" + model.getTypeName() + "#");
            String talk = model.getTalk();
            // Empty or null talk falls back to a fixed text.
            if (TextUtils.isEmpty(talk)) {
                holder.talkView.setText("每天都有进步");
            } else {
                holder.talkView.setText(talk);
            }
            holder.commentNumView.setText(model.getCommentNum() + "");
            holder.zanNumView.setText(model.getZanNum() + "");

            holder.ndaysView.setText(model.getNdays() + "天");

            long createTime = model.getCreatetime();
            long now = System.currentTimeMillis();
            // Whole days come from integer division by 86,400,000 ms. Example: 90,000,000 ms ago
            // gives 1, so the day text with 1 is shown.
            if ((now - createTime) / (1000 * 60 * 60 * 24) >= 1) {
                holder.hourView.setText((now - createTime) / (1000 * 60 * 60 * 24) + "天前");
            } else {
                // Under a day, the remainder is divided by 3,600,000 ms to get whole hours.
                // 7,200,000 ms gives 2 and the hour text; 1,800,000 ms gives 0 and the third,
                // fixed text.
                long gap = (now - createTime) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
                if (gap >= 1) {
                    holder.hourView.setText(gap + "小时前");
                } else {
                    holder.hourView.setText("刚刚");
                }
            }


            // Kept final so the zan click handler changes the same list this row was drawn from.
            final List<ZanModel> zans = model.getZans();
            Boolean iszan = false;
            for (int i = 0; i < zans.size(); i++) {
                ZanModel zan = zans.get(i);
                // A row shows as zanned when any of its zans carries the current userId.
                if (NewFragment.this.userId == zan.getUserId()) {
                    iszan = true;
                    break;
                }
            }
            if (iszan) {
                // The zan click handler later reads the colour set here to decide between adding
                // and removing a zan, so both branches must keep it in step with the icon.
                holder.zanIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan_select));
                holder.zanNumView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.zanIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan));
                holder.zanNumView.setTextColor(context.getResources().getColor(R.color.text_color));
            }


            List<CommentModel> comments = model.getComments();
            Boolean isComment = false;
            for (int i = 0; i < comments.size(); i++) {
                CommentModel comment = comments.get(i);
                // Same check for comments: any comment by the current user highlights the comment
                // count.
                if (NewFragment.this.userId == comment.getUserId()) {
                    isComment = true;
                    break;
                }
            }
            if (isComment) {
                holder.commentIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun_select));
                holder.commentNumView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.commentIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun));
                holder.commentNumView.setTextColor(context.getResources().getColor(R.color.text_color));
            }

            // Listeners are set on every bind and replace those from the row this view showed
            // before, so each one captures this position's model.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("user", model.getUser());
                    context.startActivity(intent);
                }
            });
            holder.mainImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("path", model.getPath());
                    context.startActivity(intent);
                }
            });
            holder.lineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserTaskLineActivity.class);
                    intent.putExtra("user", model.getUser());
                    intent.putExtra("ndays", model.getNdays());
                    intent.putExtra("myFunId", model.getMyFunId());
                    context.startActivity(intent);
                }
            });
            holder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });
            holder.commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });
            // A long press offers one action: delete when the dynamic belongs to the current user,
            // report otherwise. A model with no user gets report.
            holder.dynamicLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String action[] = {"举报"};
                    if (model.getUser() != null && model.getUser().getId() == NewFragment.this.userId) {
                        action=new String[]{"删除任务"};

                        new AlertDialog.Builder(context).setItems(action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row leaves the list at once, before the delete request is
                                // sent; which is not read because the list has one item.
                                models.remove(model);
                                // notify the ListView
                                NewFragment.this.adapter.notifyDataSetChanged();
                                // request to delete the dynamic
                                DeleteDynamicEvent event = new DeleteDynamicEvent(""+model.getDynamicId());
                                HttpClient httpClient = new HttpClient(context, NewFragment.this.getHandler(), event);
                                httpClient.send();
                            }
                        }).setCancelable(true).show();

                    }else{
                        new AlertDialog.Builder(context).setItems(action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The report request carries only the dynamic id as text; its
                                // reply goes to the report branch of onMessage.
                                JBDynamicEvent event = new JBDynamicEvent(""+model.getDynamicId());
                                HttpClient httpClient = new HttpClient(context, NewFragment.this.getHandler(), event);
                                httpClient.send();
                            }
                        }).setCancelable(true).show();
                    }

                    // Returning true consumes the long press, so no normal click follows.
                    return true;
                }
            });

            holder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the highlight colour marks that the current user already zanned
                    if (holder.zanNumView.getCurrentTextColor() == NewFragment.this.getResources().getColor(R.color.colorPrimary)) {
                        holder.zanNumView.setTextColor(NewFragment.this.getResources().getColor(R.color.text_color));
                        // Un-zan: the count drops by one, and the first zan by the current user is
                        // taken out of the row's list.
                        int num = model.getZanNum() - 1;
                        holder.zanNumView.setText(num+"");
                        holder.zanIconView.setImageDrawable(NewFragment.this.getResources().getDrawable(R.drawable.ic_zan));
                        model.setZanNum(num);

                        for (int i = 0; i < zans.size(); i++) {
                            ZanModel zan = zans.get(i);
                            if (NewFragment.this.userId == zan.getUserId()) {
                                zans.remove(i);
                                break;
                            }
                        }
                    } else {
                        holder.zanNumView.setTextColor(NewFragment.this.getResources().getColor(R.color.colorPrimary));
                        // Zan: the count rises by one, and a new entry holding only the user id
                        // and currentUser is added, so later binds of this row show it as zanned.
                        int num = model.getZanNum() + 1;
                        holder.zanNumView.setText(num+"");
                        holder.zanIconView.setImageDrawable(NewFragment.this.getResources().getDrawable(R.drawable.ic_zan_select));
                        model.setZanNum(num);
                        ZanModel zm = new ZanModel();
                        zm.setUserId(NewFragment.this.userId);
                        zm.setUser(currentUser);
                        zans.add(zm);
                    }

                    // The request is the same in both directions: it carries only the user id and
                    // the dynamic id.
                    ZanEvent event = new ZanEvent(NewFragment.this.userId,model.getDynamicId());
                    HttpClient httpClient = new HttpClient(context, NewFragment.this.getHandler(), event);
                    httpClient.send();
                }
            });

            holder.typeNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TaskCommunityActivity.class);
                    intent.putExtra("typeName", model.getTypeName());
                    // typeId comes from getTypeid, which the cache parser never sets, so for cached
                    // rows it keeps whatever default DynamicModel has.
                    intent.putExtra("typeId", model.getTypeid());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so recycled rows skip findViewById.
         */
        class NewViewHolder {
            public LinearLayout dynamicLayout;
            public ImageView iconView, mainImageView, commentIconView, zanIconView;
            public TextView nicknameView, ageView, typeNameView, talkView, commentNumView,
                    zanNumView, ndaysView, hourView, detailView;
            public RelativeLayout lineLayout;
            public LinearLayout zanLayout,commentContainer;
        }
    }


}
