/*
 * Shows the community feed of dynamics for one task type, whose name and id arrive as Intent
 * extras. onCreate binds the views, attaches the adapter and sends a TaskCommunityEvent for the
 * current page. The reply reaches onMessage, which fills the shared dynamicModels list and
 * refreshes the adapter, and the inner adapter reads that same list to build each row. For each
 * row the adapter marks whether the user id stored in the "sp_user" preferences has liked or
 * commented, and sends a ZanEvent when the like area is tapped. onStart checks the local TaskModel
 * table and hides the add-task bar once a task of this type is stored.
 */
package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.TaskCommunityEvent;
import com.velmelix.qcz.model.httpevent.ZanEvent;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.SListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 任务社区页面
 */
public class TaskCommunityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to every RayUtils.logInfo call in this class.
     */
    private static final String logTag = "TaskCommunityActivity";

    /**
     * view-------------------------------------------------------------------------------------------
     */
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private SListView  listView;
    /**
     * Shown or hidden by onStart; a click opens NewTaskSettingActivity for this type.
     */
    @ViewInject(R.id.add_task_ryt)
    private RelativeLayout addTaskRyt;

    /**
     * data-------------------------------------------------------------------------------------------
     */
    private String typeName;
    /**
     * Read from the Intent with a default of 0; used both as the request parameter and as the key
     * matched against TaskModel.getTypeid in onStart.
     */
    private int typeId;
    private TaskCommunityAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Sent with every TaskCommunityEvent; while it is 0, onMessage replaces the list instead of
     * appending to it.
     */
    private int page = 0;
    /**
     * Written only by onMessage and read by the adapter by position, so every change to it must be
     * followed by notifyDataSetChanged before the list redraws.
     */
    private List<DynamicModel> dynamicModels = new ArrayList<>();
    /**
     * When false, every row shows the default image instead of loading its main picture.
     */
    private boolean showItemImage = true;
    private boolean isLastPage = false;

    /**
     * logic------------------------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_community);
        // Must run after setContentView so the @ViewInject fields are looked up in the inflated
        // layout; any use of them before this point would find null.
        ViewUtils.inject(this);

        typeName = getIntent().getStringExtra("typeName");
        // A missing extra gives 0, which is then sent to the server and compared with stored task
        // types as it is.
        typeId = getIntent().getIntExtra("typeId", 0);
        RayUtils.logInfo(logTag,"typeId:" + typeId);
        titleTv.setText(typeName);
        // Relies on backIv and addTaskRyt already being injected.
        initListeners();

        /**
         * 初始化数据
         */
        adapter = new TaskCommunityAdapter(this);
        listView.setAdapter(adapter);
        // The list is still empty here, so this only sets the start position to the top with no
        // offset.
        listView.smoothScrollToPosition(0, 0);

        /**
         * 请求网络
         */
        requestTaskList();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so that the two calls
        // pair up.
        MobclickAgent.onPageStart("进入任务社区页面");
        MobclickAgent.onResume(TaskCommunityActivity.this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started, using the same name.
        MobclickAgent.onPageEnd("进入任务社区页面");
        MobclickAgent.onPause(TaskCommunityActivity.this);
    }
    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so a task stored while another screen was
        // open is picked up on return.
        super.onStart();
        /**
         * 如果任务已经添加,就隐藏addTask
         */
        boolean exists = false;
        // Loads every stored TaskModel row; the loop below stops at the first one whose type id
        // equals typeId.
        List<TaskModel> taskModels = DataSupport.findAll(TaskModel.class);
        for (int i = 0; i < taskModels.size(); i++) {
            TaskModel taskModel = taskModels.get(i);

            RayUtils.logInfo(logTag,"typeId:" + typeId + ";model.getTaskId:" + taskModel.getTypeid());

            if (typeId == taskModel.getTypeid()) {
                exists = true;
                break;
            }
        }
        // An empty table leaves exists false, so the add-task bar is shown.
        if (!exists) {
            addTaskRyt.setVisibility(View.VISIBLE);
        } else {
            addTaskRyt.setVisibility(View.GONE);
        }
    }
    /**
     * 请求网络
     */
    private void requestTaskList() {
        RayUtils.logInfo(logTag,"typeId:" + typeId);
        // Carries the current page and type; the reply is posted to getHandler() and arrives in
        // onMessage.
        TaskCommunityEvent event = new TaskCommunityEvent(page, typeId);
        new HttpClient(TaskCommunityActivity.this, getHandler(), event).send();
    }

    /**
     * 点击监听器
     */
    private void initListeners() {
        backIv.setOnClickListener(this);
        addTaskRyt.setOnClickListener(this);
    }

    @Override
    public void onMessage(Message message) {
        // message.obj is cast to HttpEvent and dispatched on its requestCode; any other code, such
        // as a ZanEvent reply, matches no case and is ignored.
        HttpEvent event = (HttpEvent) message.obj;
        switch (event.requestCode) {

            case HttpEvent.REQ_TASK_COMMUNITY_EVENT:
                TaskCommunityEvent communityEvent = (TaskCommunityEvent) event;//转型
                // isLastPage takes lastPage as it stands; page is never changed here, so every reply
                // is treated as the first page.
                isLastPage = communityEvent.lastPage;
                // Clearing first keeps a repeated page-0 reply from doubling the rows.
                if (page == 0) {
                    dynamicModels.clear();
                }
                // Rows keep the order in which the server returned them; notifyDataSetChanged
                // makes the list call getView again for the visible rows.
                dynamicModels.addAll(communityEvent.dynamics);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_iv:
                finish();
                break;

            case R.id.add_task_ryt:
                Intent intent = new Intent(TaskCommunityActivity.this, NewTaskSettingActivity.class);
                intent.putExtra("typeId", typeId);
                intent.putExtra("typeName", typeName);
                // typeId and typeName hand the type shown here to NewTaskSettingActivity; flag 2
                // is passed through unchanged.
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;

        }
    }

    /**
     * 任务社区适配器
     */
    class TaskCommunityAdapter extends BaseAdapter {
        /**
         * Used for inflating rows, reading preferences and starting activities from the row click
         * handlers.
         */
        Context context;

        public TaskCommunityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count follows the shared list directly, so it is 0 until the first reply
            // arrives.
            return dynamicModels.size();
        }

        @Override
        public Object getItem(int i) {
            return dynamicModels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                // A new row is inflated only when the list has no recycled view to hand back.
                view = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
            }
            // Views are looked up again on every call, and because a row may be recycled, every
            // view below is given a value on each branch rather than only when data exists.
            ImageView icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
            TextView age_tv = (TextView) view.findViewById(R.id.age_tv);
            final ImageView main_iv = (ImageView) view.findViewById(R.id.main_iv);
            TextView type_name_tv = (TextView) view.findViewById(R.id.type_name_tv);
            TextView talk_tv = (TextView) view.findViewById(R.id.talk_tv);
            TextView comment_num_tv = (TextView) view.findViewById(R.id.comment_num_tv);
            final TextView zan_num_tv = (TextView) view.findViewById(R.id.zan_num_tv);
            final ImageView comment_num_iv = (ImageView) view.findViewById(R.id.comment_num_iv);
            LinearLayout zan_lyt = (LinearLayout) view.findViewById(R.id.zan_lyt);
            final ImageView zan_num_iv = (ImageView) view.findViewById(R.id.zan_num_iv);
            TextView ndays_tv = (TextView) view.findViewById(R.id.ndays_tv);
            TextView hour_tv = (TextView) view.findViewById(R.id.hour_tv);
            RelativeLayout line_ryt = (RelativeLayout) view.findViewById(R.id.line_ryt);
            TextView detail_tv = (TextView) view.findViewById(R.id.detail_tv);

            // The final locals captured here are what the click handlers below use, and a new
            // handler is set on each bind, so a recycled row always acts on its current dynamic.
            final DynamicModel model = dynamicModels.get(i);
            final User user = model.getUser();
            // With no icon, the default avatar is set so a recycled row does not keep the previous
            // user's icon.
            if (!TextUtils.isEmpty(user.getIconimg()))
                ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), icon_iv, new CommonUtil.ClipRect(60, 60), true, true);
            else
                icon_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar_default));
            nickname_tv.setText(user.getNickname());//nickname
            // Age is shown with the 岁 suffix.
            age_tv.setText(user.getAge() + "岁");//age

            // getPath holds the main image path here; with no path, or with item images turned
            // off, a default drawable is set so a recycled row does not keep the previous row's
            // picture.
            if (TextUtils.isEmpty(model.getPath()) || !showItemImage) {
                main_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_image_default));
            } else {
                int windowWidth = RayUtils.getScreenWidth(context);
                int windowHeight = RayUtils.getScreenHeight(context);
                // The clip size is the full screen width by a quarter of the screen height; a 1080
                // by 1920 screen gives 1080 by 480.
                CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(windowWidth, windowHeight / 4);
                ImageLoader.displayImage(RayUtils.toFullUrl(model.getPath()), main_iv, clipRect, true, false);//main_image
            }

            // The type name is wrapped in # marks, e.g. "跑步" shows as "#跑步#".
            type_name_tv.setText("#" + model.getTypeName() + "#");

            String memo = model.getTalk();
            if (TextUtils.isEmpty(memo)) {
                // An empty talk shows a fixed default line instead of leaving the previous row's
                // text.
                talk_tv.setText("每天都有进步");
            } else {
                talk_tv.setText(memo);//talk
            }
            // The zan click handler parses and adjusts the like count text.
            comment_num_tv.setText(model.getCommentNum() + "");
            zan_num_tv.setText(model.getZanNum() + "");
            // Day count is shown with the 天 suffix.
            ndays_tv.setText(model.getNdays() + "天");

            long createTime = model.getCreatetime();
            long current = System.currentTimeMillis();
            long elapsed = current - createTime;
            // Whole days by integer division: 90,000,000 ms is 1 day. A createTime later than the
            // device clock gives a negative elapsed, which falls through to "刚刚".
            long days = elapsed / (24 * 3600 * 1000);
            // Two or more full days show as days, e.g. 180,000,000 ms elapsed gives 2 and "2天前".
            if (days >= 1) {
                hour_tv.setText(days + "天前");
            } else {
                // Inside this branch elapsed is already under one day, so the modulo leaves it
                // unchanged; 5,400,000 ms gives hour 1, "1小时前", while anything under 3,600,000 ms
                // shows "刚刚".
                elapsed = (current - createTime) % (24 * 3600 * 1000);
                long hour = elapsed / (3600 * 1000);
                if (hour >= 1) {
                    hour_tv.setText(hour + "小时前");
                } else {
                    hour_tv.setText("刚刚");
                }
            }

            /**
             * 判断当前用户是否点赞、评论过
             */
            boolean isZaned = false;
            SharedPreferences preferences = context.getSharedPreferences("sp_user", context.MODE_PRIVATE);
            // With no stored id the value is -1, which then matches no like or comment unless an
            // entry carries -1 as its user id.
            int userId = preferences.getInt("id", -1);

            List<ZanModel> zans = model.getZans();
            for (int j = 0; j < zans.size(); j++) {
                ZanModel zanModel = zans.get(j);
                // A match here means the current user already liked this dynamic.
                int zanUserId = zanModel.getUserId();
                if (userId == zanUserId) {//先判断自己点赞了没
                    isZaned = true;
                    break;
                }
            }

            // Both branches set icon and color together; the like click handler later reads this
            // color back to decide whether the row is liked.
            if (isZaned) {
                zan_num_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan_select));
                zan_num_tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                zan_num_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan));
                zan_num_tv.setTextColor(context.getResources().getColor(R.color.text_color));
            }

            boolean isComment = false;
            List<CommentModel> comments = model.getComments();
            for (int j = 0; j < comments.size(); j++) {
                CommentModel commentModel = comments.get(j);
                // As with likes, the commenter's id is compared against the stored user id.
                int commentUserId = commentModel.getUserId();
                // The scan stops at the first comment by the current user.
                if (userId == commentUserId) {
                    isComment = true;
                    break;
                }
            }
            if (isComment) {//再判断评论了没
                comment_num_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun_select));
                comment_num_tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                comment_num_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun));
                comment_num_tv.setTextColor(context.getResources().getColor(R.color.text_color));
            }

           /*图标视图*/
            icon_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the row's user, passed whole as the "user" extra.
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("user", model.getUser());
                    context.startActivity(intent);
                }
            });

            main_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    // Passes the stored path as it is, without the toFullUrl step used for
                    // display.
                    intent.putExtra("path", model.getPath());
                    context.startActivity(intent);
                }
            });

            line_ryt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user's task timeline with that user, their day count, myFunId and
                    // the type name.
                    Intent intent = new Intent(context, UserTaskLineActivity.class);
                    intent.putExtra("user", model.getUser());
                    intent.putExtra("ndays", model.getNdays());
                    intent.putExtra("myFunId", model.getMyFunId());
                    intent.putExtra("typeName", model.getTypeName());
                    context.startActivity(intent);
                }
            });

            detail_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    // The detail screen receives only the dynamic id.
                    intent.putExtra("id", model.getDynamicId());
                    context.startActivity(intent);
                }
            });

            zan_lyt.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    int zanNum = 0;
                    // Liked state is read back from the text color: colorPrimary means liked, so a
                    // tap turns it off and takes one from the shown count, e.g. "5" becomes "4";
                    // otherwise it turns it on and adds one. Only these views change; the model
                    // keeps its own count and zans list.
                    if (zan_num_tv.getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
                        zan_num_tv.setTextColor(getResources().getColor(R.color.text_color));
                        zanNum = Integer.parseInt(zan_num_tv.getText().toString());
                        zanNum--;
                        zan_num_tv.setText("" + zanNum);
                        zan_num_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));
                    } else {
                        zan_num_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                        zanNum = Integer.parseInt(zan_num_tv.getText().toString());
                        zanNum++;
                        zan_num_tv.setText("" + zanNum);
                        zan_num_iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));
                    }

                    /**
                     * 更新服务器数据ZAN
                     */
                    SharedPreferences preferences = context.getSharedPreferences("sp_user", context.MODE_PRIVATE);
                    int userId = preferences.getInt("id", -1);
                    ZanEvent zanEvent = new ZanEvent(userId, model.getDynamicId());
                    new HttpClient(context, getHandler(), zanEvent).send();
                }
            });

            // The row is returned with all its views and handlers set for position i.
            return view;
        }
    }
}
