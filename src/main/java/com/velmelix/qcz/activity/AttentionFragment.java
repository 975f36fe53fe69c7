/*
 * Shows a pull-to-refresh, paged list of feed entries (DynamicModel rows), filled first from a
 * disk cache entry and otherwise from the server. onSetup parses the cached JSON into rows; on a
 * miss or a parse failure it calls requestAttentionList, and onMessage handles the list reply by
 * appending to the adapter's list, or replacing it at page 0. A swipe refresh resets pageIndex to
 * 0, and stopping the scroll on the last row advances pageIndex and asks for the next page until a
 * reply flags the last page. DynamicAdapter binds each row, and its click handlers open other
 * screens, toggle zans locally and send zan, report and delete requests through HttpClient with
 * this fragment's handler.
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
import com.velmelix.qcz.model.httpevent.AttentionListEvent;
import com.velmelix.qcz.model.httpevent.DeleteDynamicEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.JBDynamicEvent;
import com.velmelix.qcz.model.httpevent.ZanEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String TAG = AttentionFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    DynamicAdapter adapter;

    /**
     * Shown only on a cache miss while the network is up; dismissed when a list reply arrives or
     * when the network is found to be down.
     */
    private ProgressDialog progressDialog;
    private boolean loading;
    /**
     * Zero-based page that requestAttentionList asks for; raised before a load-more request and
     * lowered again in onMessage if that request fails.
     */
    private int pageIndex = 0;
    /**
     * Index of the last row on screen, kept current by onScroll and compared against the adapter's
     * last index when scrolling stops.
     */
    private int lastVisibleItem = 0;
    /**
     * Taken from each list reply's lastPage flag; while true, reaching the bottom shows a toast
     * instead of requesting more.
     */
    private boolean isLastPage = false;
    private boolean scrollIdle = true;

    /**
     * Built from the stored profile in onViewCreated and attached to the ZanModel that a local zan
     * adds.
     */
    User currentUser = new User();
    /**
     * Id of the signed-in user from "sp_user", or 0 when none is stored; getView compares it with
     * zan, comment and poster ids.
     */
    int userId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attention, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.attention_srflyt);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) getActivity().findViewById(R.id.attention_lv);
        adapter = new DynamicAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        //用户数据
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "sp_user", Context.MODE_PRIVATE);
        // The default 0 means that without a stored id no zan, comment or post matches the current
        // user in getView.
        userId = sharedPreferences.getInt("id", 0);

        currentUser.setId(userId);
        currentUser.setIconimg(sharedPreferences.getString("iconimg", ""));
        currentUser.setNickname(sharedPreferences.getString("nickname", ""));
    }

    /**
     * Fills the adapter from a cached server reply, or falls back to a network request; on a hit
     * no request is sent, so newer data arrives only through a swipe refresh or load-more.
     */
    private void loadFromCache() {
        String url = "dynamic/type=3";
        diskCache = openDiskCache("cache_qcz");
        // The cache key comes only from this fixed path string, so every call reads the same entry
        // regardless of page.
        String key = hashKey(url);
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot != null) {
                // The entry's value at index 0 holds the full JSON reply; the "content" array
                // inside it holds one object per row.
                String result = snapshot.getString(0);
                JSONObject jsonObject = new JSONObject(result);

                JSONArray contentArray = jsonObject.getJSONArray("content");
                List<DynamicModel> dynamics = new ArrayList<>();
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject jsonObjectATTEN = contentArray.getJSONObject(i);
                    DynamicModel model = new DynamicModel();
                    // Fields read with a bare getInt or getString are required; a missing one
                    // throws JSONException, which sends the whole load to the catch below, while
                    // fields guarded by isNull are simply left unset.
                    model.setDynamicId(jsonObjectATTEN.getInt("id"));
                    if (!jsonObjectATTEN.isNull("path"))
                        model.setPath(jsonObjectATTEN.getString("path"));
                    if (!jsonObjectATTEN.isNull("myFunId"))
                        model.setMyFunId(jsonObjectATTEN.getInt("myFunId"));
                    if (!jsonObjectATTEN.isNull("typeName"))
                        model.setTypeName(jsonObjectATTEN.getString("typeName"));
                    if (!jsonObjectATTEN.isNull("talk"))
                        model.setTalk(jsonObjectATTEN.getString("talk"));
                    if (!jsonObjectATTEN.isNull("zanNum"))
                        model.setZanNum(jsonObjectATTEN.getInt("zanNum"));
                    if (!jsonObjectATTEN.isNull("commentNum"))
                        model.setCommentNum(jsonObjectATTEN.getInt("commentNum"));
                    if (!jsonObjectATTEN.isNull("timeStr"))
                        model.setTimeStr(jsonObjectATTEN.getString("timeStr"));
                    if (!jsonObjectATTEN.isNull("createtime"))
                        model.setCreatetime(jsonObjectATTEN.getLong("createtime"));
                    if (!jsonObjectATTEN.isNull("ndays"))
                        model.setNdays(jsonObjectATTEN.getInt("ndays"));
                    //userinfo
                    User userinfo = new User();
                    // Unlike the optional fields, "userinfo" must be present here, and only its
                    // age is checked for null.
                    JSONObject userinfoObject = jsonObjectATTEN.getJSONObject("userinfo");
                    userinfo.setId(userinfoObject.getInt("id"));
                    userinfo.setNickname(userinfoObject.getString("nickname"));
                    if (!userinfoObject.isNull("age"))
                        userinfo.setAge(userinfoObject.getInt("age"));
                    userinfo.setIconimg(userinfoObject.getString("iconimg"));
                    userinfo.setBirthday(userinfoObject.getString("birthday"));
                    userinfo.setGender(userinfoObject.getInt("gender"));
                    userinfo.setLoginname(userinfoObject.getString("loginname"));
                    userinfo.setScore(userinfoObject.getInt("score"));
                    userinfo.setFnames(userinfoObject.getString("fnames"));
                    userinfo.setOnline(userinfoObject.getInt("online"));
                    model.setUser(userinfo);
                    //赞
                    JSONArray zanArray = jsonObjectATTEN.getJSONArray("zans");
                    List<ZanModel> zans = new ArrayList<ZanModel>();
                    for (int j = 0; j < zanArray.length(); j++) {
                        JSONObject jsonObjectZan = zanArray.getJSONObject(j);
                        ZanModel zan = new ZanModel();
                        zan.setZanId(jsonObjectZan.getInt("id"));
                        zan.setDynamicId(jsonObjectZan.getInt("dynId"));
                        zan.setUserId(jsonObjectZan.getInt("userId"));

                        // A zan or comment whose "userinfo" is null keeps no User, but when the
                        // object is present each of its fields is read without a check.
                        if (!jsonObjectZan.isNull("userinfo")) {
                            User user = new User();
                            JSONObject zanUserObject = jsonObjectZan.getJSONObject("userinfo");
                            user.setId(zanUserObject.getInt("id"));
                            user.setNickname(zanUserObject.getString("nickname"));
                            user.setAge(zanUserObject.getInt("age"));
                            user.setIconimg(zanUserObject.getString("iconimg"));
                            user.setBirthday(zanUserObject.getString("birthday"));
                            user.setGender(zanUserObject.getInt("gender"));
                            user.setLoginname(zanUserObject.getString("loginname"));
                            user.setScore(zanUserObject.getInt("score"));
                            user.setFnames(zanUserObject.getString("fnames"));
                            user.setOnline(zanUserObject.getInt("online"));
                            zan.setUser(user);
                        }
                        zans.add(zan);
                    }
                    model.setZans(zans);
                    //评论
                    JSONArray jsonArray = jsonObjectATTEN.getJSONArray("comments");
                    List<CommentModel> comments = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObjectComment = jsonArray.getJSONObject(j);
                        CommentModel comment = new CommentModel();
                        comment.setCommentId(jsonObjectComment.getInt("id"));
                        comment.setMyfunId(jsonObjectComment.getInt("myfunId"));
                        comment.setUserId(jsonObjectComment.getInt("userId"));
                        comment.setCreatetime(jsonObjectComment.getLong("createtime"));
                        comment.setInfo(jsonObjectComment.getString("info"));
                        if (!jsonObjectComment.isNull("userinfo")) {
                            User user = new User();
                            JSONObject commentUserObject = jsonObjectComment.getJSONObject("userinfo");
                            user.setId(commentUserObject.getInt("id"));
                            user.setNickname(commentUserObject.getString("nickname"));
                            user.setAge(commentUserObject.getInt("age"));
                            user.setIconimg(commentUserObject.getString("iconimg"));
                            user.setBirthday(commentUserObject.getString("birthday"));
                            user.setGender(commentUserObject.getInt("gender"));
                            user.setLoginname(commentUserObject.getString("loginname"));
                            user.setScore(commentUserObject.getInt("score"));
                            user.setFnames(commentUserObject.getString("fnames"));
                            user.setOnline(commentUserObject.getInt("online"));
                            comment.setUser(user);
                        }
                        comments.add(comment);
                    }
                    model.setComments(comments);
                    //添加到列表
                    dynamics.add(model);
                }

                // The cached rows replace whatever the list held, rather than being appended as
                // later pages are in onMessage.
                adapter.getDynamics().clear();
                adapter.getDynamics().addAll(dynamics);
                adapter.notifyDataSetChanged();
            } else {
                // A cache miss shows a blocking spinner only when a request can actually be made;
                // otherwise any spinner and the refresh indicator are cleared and a network error
                // toast is shown.
                if (isNetworkConnected()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "加载中...", true);
                    requestAttentionList();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    refreshLayout.setRefreshing(false);
                    RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // an unreadable cached entry is loaded from the server as a miss would be
            requestAttentionList();
        }
    }

    /**
     * Entry point for the first data load of this fragment; everything goes through the cache
     * check first.
     */
    @Override
    public void onSetup() {
        loadFromCache();
    }

    /**
     * Requests page pageIndex for the stored user; callers set pageIndex before calling, and the
     * reply is handled in onMessage.
     */
    public void requestAttentionList() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "sp_user", Context.MODE_PRIVATE);
        // This local shadows the userId field and defaults to -1, not 0, when no id is stored.
        int userId = sharedPreferences.getInt("id", -1);
        AttentionListEvent event = new AttentionListEvent(getActivity(), userId, pageIndex);
        new HttpClient(getActivity(), getHandler(), event).send();
    }

    /**
     * Dispatches HTTP replies by request code; the list case fixes paging state before touching
     * the adapter, because the rollback decides whether the list is cleared.
     */
    @Override
    public void onMessage(Message msg) {
        HttpEvent event = (HttpEvent) msg.obj;
        switch (event.requestCode) {
            case HttpEvent.REQ_ATTENTION_LIST_EVENT:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Both loading indicators are cleared first, on success or failure, so a later
                // load-more is not blocked by the isRefreshing check in onScrollStateChanged.
                refreshLayout.setRefreshing(false);
                AttentionListEvent attentionListEvent = (AttentionListEvent) msg.obj;
                isLastPage = attentionListEvent.lastPage;
                // Rolls back a failed load-more: with pageIndex at 2 and a failed reply it returns
                // to 1, so the next scroll to the bottom asks for page 2 again. A failure at page
                // 0 has nothing to roll back.
                if (!attentionListEvent.success && pageIndex > 0) {
                    pageIndex--;
                }
                // The list is replaced only for page 0 and only when the reply has rows, so an
                // empty first-page reply leaves the current rows in place; the rows of every other
                // page are appended.
                if (pageIndex == 0 && !attentionListEvent.dynamics.isEmpty()) {
                    adapter.getDynamics().clear();
                }
                adapter.getDynamics().addAll(attentionListEvent.dynamics);
                adapter.notifyDataSetChanged();
                break;
            case HttpEvent.REQ_JB_DYNAMIC_EVENT:
                if (event.success) {
                    RayUtils.showShortToast(getContext(), "举报提交成功，我们将尽快处理");
                }
                break;
            case HttpEvent.REQ_DELETE_DYNAMIC_EVENT:
                // The row was already removed locally when delete was chosen, so a failed reply
                // changes nothing here and the row stays gone from this list.
                if (event.success) {
                    RayUtils.showShortToast(getContext(), "删除成功");
                    //刷新任务界面
                    TaskFragment.instance.requestTasks();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in onResume and onPause under the same name, so each
        // visible stretch is counted as one page view.
        MobclickAgent.onPageStart("进入动态页--关注"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态页--关注"); //统计页面
    }
    /**
     * Resetting pageIndex and isLastPage before the request makes the reply count as page 0, so
     * onMessage replaces the list, and allows load-more again after a refresh.
     */
    @Override
    public void onRefresh() {
        if (isNetworkConnected()) {
            pageIndex = 0;
            isLastPage = false;
            refreshLayout.setRefreshing(true);
            requestAttentionList();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            refreshLayout.setRefreshing(false);
            RayUtils.showShortToast(getActivity(), getString(R.string.error_network));
        }
    }

    /**
     * Besides paging, each stop of the scroll rebinds the visible rows through
     * notifyDataSetChanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollIdle = true;
            adapter.notifyDataSetChanged();
            // A load is triggered only when scrolling stops with the last row visible and no load
            // is in flight (the spinner shows until its reply). With an empty adapter,
            // getCount() - 1 is -1, which matches only if onScroll reported no visible rows.
            if (lastVisibleItem == adapter.getCount() - 1 && !refreshLayout.isRefreshing()) {
                // On the last page the bottom shows a toast; with no network, a toast is shown and
                // pageIndex is left unchanged.
                if (!isLastPage) {
                    if (isNetworkConnected()) {
                        refreshLayout.setRefreshing(true);
                        // The page index is advanced before the request because
                        // requestAttentionList reads this field to choose the page; a failed
                        // reply moves it back in onMessage, so the same page is asked for again.
                        pageIndex++;
                        requestAttentionList();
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

    /**
     * Records the index of the last visible row: with firstVisibleItem 5 and visibleItemCount 4 it
     * is 8, which matches a 9-row adapter's getCount() - 1 and so allows a load-more when
     * scrolling stops.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * List adapter over a list that the fragment mutates directly through getDynamics; every such
     * change must be followed by notifyDataSetChanged for the ListView to redraw.
     */
    class DynamicAdapter extends BaseAdapter {
        Context context;
        List<DynamicModel> dynamics;

        public DynamicAdapter(Context context) {
            this.context = context;
            dynamics = new ArrayList<>();
        }

        /**
         * Returns the live backing list, not a copy; onMessage, loadFromCache and the delete
         * handler all change it in place.
         */
        public List<DynamicModel> getDynamics() {
            return dynamics;
        }

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamics.get(position);
        }

        /**
         * The id is just the position, so ids shift when rows are removed or the list is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row using the holder pattern: a new view is inflated and its child views are
         * looked up once, and a recycled view reuses the holder stored in its tag. Every listener
         * is set again on each bind so that a recycled view acts on its current model.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttentionViewHolder viewHolder;
            if (convertView == null) {
                // A null parent is passed, so the item layout's own layout parameters are not
                // applied against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
                viewHolder = new AttentionViewHolder();
                viewHolder.lineLayout = (LinearLayout) convertView.findViewById(R.id.line_layout_dynamic);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
                viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
                viewHolder.ageTv = (TextView) convertView.findViewById(R.id.age_tv);
                viewHolder.mainImage = (ImageView) convertView.findViewById(R.id.main_iv);
                viewHolder.typeNameTv = (TextView) convertView.findViewById(R.id.type_name_tv);
                viewHolder.talkTv = (TextView) convertView.findViewById(R.id.talk_tv);
                viewHolder.commentNumTv = (TextView) convertView.findViewById(R.id.comment_num_tv);
                viewHolder.zanNumTv = (TextView) convertView.findViewById(R.id.zan_num_tv);
                viewHolder.commentNumIcon = (ImageView) convertView.findViewById(R.id.comment_num_iv);
                viewHolder.zanLayout= (LinearLayout) convertView.findViewById(R.id.zan_lyt);
                viewHolder.zanIcon = (ImageView) convertView.findViewById(R.id.zan_num_iv);
                viewHolder.ndaysTv = (TextView) convertView.findViewById(R.id.ndays_tv);
                viewHolder.hourTv = (TextView) convertView.findViewById(R.id.hour_tv);
                viewHolder.lineRelative = (RelativeLayout) convertView.findViewById(R.id.line_ryt);
                viewHolder.detailTv = (TextView) convertView.findViewById(R.id.detail_tv);
                viewHolder.commentContainer = (LinearLayout) convertView.findViewById(R.id.commentView_contaier);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AttentionViewHolder) convertView.getTag();
            }

            final DynamicModel model = dynamics.get(position);
            User modelUser = model.getUser();
            // The avatar loads only when a path exists, clipped to 60 by 60; an empty path leaves
            // the ImageView as it was.
            if (!TextUtils.isEmpty(modelUser.getIconimg())) {
                ImageLoader.displayImage(RayUtils.toFullUrl(modelUser.getIconimg()),
                        viewHolder.icon, new CommonUtil.ClipRect(60, 60), true, true);
            }
            viewHolder.nicknameTv.setText(modelUser.getNickname());
            viewHolder.ageTv.setText(modelUser.getAge() + "岁");

            // The main image is reset to the default drawable before any load, so a recycled row
            // never keeps another row's picture when this model has no path.
            viewHolder.mainImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_image_default));
            if (!TextUtils.isEmpty(model.getPath())) {
                // The image is clipped to the full screen width and a quarter of its height, e.g.
                // 1080 by 1920 gives a 1080 by 480 clip.
                int screenWidth = RayUtils.getScreenWidth(context);
                int screenHeight = RayUtils.getScreenHeight(context);
                CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(
                        screenWidth, screenHeight / 4);
                ImageLoader.displayImage(RayUtils.toFullUrl(model.getPath()),
                        viewHolder.mainImage, clipRect, true, false);
            }

            viewHolder.typeNameTv.setText("#" + model.getTypeName() + "#");

            String talk = model.getTalk();
            // An empty or null talk shows a fixed fallback sentence instead of a blank line.
            if (TextUtils.isEmpty(talk)) {
                viewHolder.talkTv.setText("每天都有进步");
            } else {
                viewHolder.talkTv.setText(talk);
            }

            viewHolder.commentNumTv.setText(model.getCommentNum() + "");
            viewHolder.zanNumTv.setText(model.getZanNum() + "");
            viewHolder.ndaysTv.setText(model.getNdays() + "天");

            // Age of the post from its createtime in milliseconds, using integer division: a
            // difference of 90,000,000 ms gives 1 day; 7,200,000 ms gives 0 days and 2 hours;
            // anything under 3,600,000 ms, including a negative difference, gives the just-now
            // label.
            long startTime = model.getCreatetime();
            long currentTime = System.currentTimeMillis();
            long days = (currentTime - startTime) / (3600 * 24 * 1000);
            if (days >= 1) {
                viewHolder.hourTv.setText(days + "天前");
            } else {
                // The remainder after whole days is taken before dividing by an hour, though here
                // days is already 0, so it equals the full difference.
                long hour = ((currentTime - startTime) % (3600 * 24 * 1000)) / (3600 * 1000);
                if (hour >= 1) {
                    viewHolder.hourTv.setText(hour + "小时前");
                } else {
                    viewHolder.hourTv.setText("刚刚");
                }
            }

            //赞和评论状态
            List<ZanModel> zans = model.getZans();
            // The current user's zan is found by comparing userId with each ZanModel's user id;
            // the result decides the icon and the count colour, and that colour is later read back
            // by the zan click handler as the on/off state.
            boolean isZan = false;
            for (int i = 0; i < zans.size(); i++) {
                ZanModel zan = zans.get(i);
                if (userId == zan.getUserId()) {
                    isZan = true;
                    break;
                }
            }

            if (isZan) {
                viewHolder.zanIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_zan_select));
                viewHolder.zanNumTv.setTextColor(
                        context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.zanIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_zan));
                viewHolder.zanNumTv.setTextColor(
                        context.getResources().getColor(R.color.text_color));
            }

            // Same check for comments: the comment icon and count are highlighted when any comment
            // in this model has the current user's id.
            List<CommentModel> comments = model.getComments();
            boolean isComment = false;
            for (int i = 0; i < comments.size(); i++) {
                CommentModel comment = comments.get(i);
                if (userId == comment.getUserId()) {
                    isComment = true;
                    break;
                }
            }
            if (isComment) {
                viewHolder.commentNumIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_pinglun_select));
                viewHolder.commentNumTv.setTextColor(
                        context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.commentNumIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_pinglun));
                viewHolder.commentNumTv.setTextColor(
                        context.getResources().getColor(R.color.text_color));
            }

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    // The row's User is passed as an extra, so it must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("user", model.getUser());
                    context.startActivity(intent);
                }
            });

            viewHolder.mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("path", model.getPath());
                    context.startActivity(intent);
                }
            });

            // Opens the poster's timeline, passing the user and the model's day count.
            viewHolder.lineRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserTaskLineActivity.class);
                    intent.putExtra("user", model.getUser());
                    intent.putExtra("ndays", model.getNdays());
                    context.startActivity(intent);
                }
            });

            viewHolder.detailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });

            // A long press offers delete when the post belongs to the current user and report
            // otherwise; returning true consumes the press so no click follows it.
            viewHolder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String[] items = {"举报"};
                    if (model.getUser() != null &&
                            (model.getUser().getId() == userId)) {
                        String[] deleteItems = {"删除任务"};
                        new AlertDialog.Builder(context).setItems(deleteItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The row is removed and redrawn before the request is
                                        // sent, so it disappears at once whatever the server
                                        // replies; `adapter` here is the fragment's field, the
                                        // same instance as this adapter.
                                        dynamics.remove(model);
                                        adapter.notifyDataSetChanged();

                                        //删除当前动态
                                        String dynamicId = model.getDynamicId() + "";
                                        DeleteDynamicEvent event = new DeleteDynamicEvent(dynamicId);
                                        new HttpClient(context, getHandler(), event).send();
                                    }
                                }).setCancelable(true).show();
                    } else {
                        new AlertDialog.Builder(context).setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        //举报当前动态
                                        String dynamicId = model.getDynamicId() + "";
                                        JBDynamicEvent event = new JBDynamicEvent(dynamicId);
                                        new HttpClient(context, getHandler(), event).send();
                                    }
                                }).setCancelable(true).show();
                    }
                    return true;
                }
            });

            viewHolder.commentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });

            // Toggles the current user's zan locally, then sends a ZanEvent. The state is read
            // from the count's text colour set in getView, so primary means zanned and a tap
            // un-zans.
            viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.zanNumTv.getCurrentTextColor() == getResources().
                            getColor(R.color.colorPrimary)) {
                        viewHolder.zanNumTv.setTextColor(
                                getResources().getColor(R.color.text_color));
                        // With a count of 5, un-zanning shows 4 and stores it in the model, then
                        // removes the first ZanModel whose user id matches, so a later rebind
                        // finds no match and draws the un-zanned state.
                        int zan_num = model.getZanNum() - 1;
                        viewHolder.zanNumTv.setText(zan_num + "");
                        viewHolder.zanIcon.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_zan));
                        model.setZanNum(zan_num);
                        for (int i = 0; i < zans.size(); i++) {
                            ZanModel zan = zans.get(i);
                            if (userId == zan.getUserId()) {
                                zans.remove(i);
                                break;
                            }
                        }
                    } else {
                        viewHolder.zanNumTv.setTextColor(
                                getResources().getColor(R.color.colorPrimary));
                        int zan_num = model.getZanNum() + 1;
                        viewHolder.zanNumTv.setText(zan_num + "");
                        viewHolder.zanIcon.setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_zan_select));
                        model.setZanNum(zan_num);

                        // The added ZanModel has only the user id and currentUser set, which is
                        // enough for getView's match to keep the row highlighted on rebind.
                        ZanModel zan = new ZanModel();
                        zan.setUserId(userId);
                        zan.setUser(currentUser);
                        zans.add(zan);
                    }

                    // The same ZanEvent is sent for both directions, carrying only the user id and
                    // the dynamic id.
                    ZanEvent event = new ZanEvent(userId, model.getDynamicId());
                    new HttpClient(context, getHandler(), event).send();
                }
            });

            viewHolder.typeNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the community screen from the fragment, passing the type name and id
                    // of this model.
                    Intent intent = new Intent(getActivity(), TaskCommunityActivity.class);
                    intent.putExtra("typeName", model.getTypeName());
                    intent.putExtra("typeId", model.getTypeid());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so that rebinding a recycled view needs no further
         * findViewById calls.
         */
        class AttentionViewHolder {
            public LinearLayout lineLayout;
            public ImageView icon;
            public TextView nicknameTv;
            public TextView ageTv;
            public ImageView mainImage;
            public TextView typeNameTv;
            public TextView talkTv;
            public TextView commentNumTv;
            public TextView zanNumTv;
            public ImageView commentNumIcon;
            public LinearLayout zanLayout;
            public ImageView zanIcon;
            public TextView ndaysTv;
            public TextView hourTv;
            public RelativeLayout lineRelative;
            public TextView detailTv;
            public LinearLayout commentContainer;
        }
    }
}
