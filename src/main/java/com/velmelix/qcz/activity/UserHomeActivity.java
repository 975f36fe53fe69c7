/*
 * Shows another user's profile page: avatar, nickname, age and gender, score, follower and
 * following counts, a list of their tasks and a horizontal strip of their dynamic images. onCreate
 * reads the User from the intent and the viewer's own id from the sp_user preferences, wires the
 * views, then sends four HttpClient requests. Every reply comes back through onMessage and is
 * dispatched on the event's requestCode. The follow button sends an AddAttentionEvent whose reply
 * adjusts fansCount, which the fans reply first seeds. Tapping a task or an image opens
 * UserTaskLineActivity for the same user.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.AttentionEvent;
import com.velmelix.qcz.model.httpevent.FansEvent;
import com.velmelix.qcz.model.httpevent.GetUserTaskListEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.SListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private static final String LOG_TAG = "UserHomeActivity";

    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.attention_tv)
    private TextView attentionTv;
    @ViewInject(R.id.icon_iv)
    private ImageView iconIv;
    @ViewInject(R.id.nickname_tv)
    private TextView nicknameTv;
    @ViewInject(R.id.age_gender_tv)
    private TextView ageGenderTv;
    @ViewInject(R.id.score_tv)
    private TextView scoreTv;
    @ViewInject(R.id.fans_num_tv)
    private TextView fansNumTv;
    @ViewInject(R.id.listview)
    private SListView listView;
    @ViewInject(R.id.attention_num_tv)
    private TextView attentionNumTv;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    /**
     * Profile being shown, read from the "user" intent extra; initViews and every request
     * dereference it, so the extra must be present when the activity starts.
     */
    User user;

    /**
     * Viewer's own id from the sp_user preferences, 0 when unset; it hides the follow button on
     * one's own page and is sent as the follower in AddAttentionEvent.
     */
    private int myUserId;
    private UserHomeTaskAdapter taskAdapter;
    /**
     * Replaced with each task-list reply; the task adapter keeps a separate list of its own.
     */
    private List<TaskModel> taskModels = new ArrayList<>();
    private int unusedCount = 0;
    /**
     * Follower count behind fansNumTv: set from the fans reply, then moved by one on each
     * successful toggle, so 5 becomes 6 after a follow and 5 again after an unfollow.
     */
    private int fansCount = 0;
    /**
     * Filled by initScreenWidth each time an image ViewHolder is built and used to size its
     * thumbnail.
     */
    private int screenWidth = 0;
    @ViewInject(R.id.fans_lyt_home)
    private LinearLayout fansLytHome;
    @ViewInject(R.id.attention_lyt_home)
    private LinearLayout attentionLytHome;

    private ImageHomeAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        // Injection must come after setContentView so the @ViewInject fields find their views, and
        // before bindListeners and initViews, which use them.
        ViewUtils.inject(this);
        user = (User)getIntent().getSerializableExtra("user");
        SharedPreferences sp = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        myUserId = sp.getInt("id",0);
        bindListeners();
        initViews();
        // None of these calls waits for a reply; each answer is handled by its own case in
        // onMessage.
        requestFans();
        requestAttentions();
        // Paired with the event sent from onDestroy, marking entry to and exit from this page.
        MobclickAgent.onEvent(this, "进入客人页面");
        requestTaskList();
        requestUserTaskList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "退出客人页面");
    }

    private void bindListeners() {
        backIv.setOnClickListener(this);
        attentionTv.setOnClickListener(this);
        iconIv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        fansLytHome.setOnClickListener(this);
        attentionLytHome.setOnClickListener(this);
    }

    private void initViews() {
        taskAdapter = new UserHomeTaskAdapter(this);
        listView.setAdapter(taskAdapter);
        titleTv.setText(user.getNickname()+"的主页");

        String path = user.getIconimg();
        // The avatar loads only when a path is set, after RayUtils.toFullUrl turns the stored path
        // into a full URL.
        if (!TextUtils.isEmpty(path)) {
            path = RayUtils.toFullUrl(path);
            ImageLoader.displayImage(path,iconIv,null,true,true);
        }
        nicknameTv.setText(user.getNickname());
        // Gender 1 selects the boy label; any other value, 0 included, gets the girl label.
        if (user.getGender() == 1) {
            ageGenderTv.setText(user.getAge() + "岁   男孩");
        } else {
            ageGenderTv.setText(user.getAge() + "岁   女孩");
        }
        scoreTv.setText(user.getScore() + "");

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(this);
        // Horizontal orientation makes the image strip scroll sideways instead of stacking rows.
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        imageAdapter = new ImageHomeAdapter(this);
        // 设置适配器
        recyclerView.setAdapter(imageAdapter);
    }

    private void requestUserTaskList() {
        // The reply is appended to imageAdapter in the REQ_GET_USER_TASK_EVENT case.
        GetUserTaskListEvent event = new GetUserTaskListEvent(user.getId(), 0);
        Log.i(LOG_TAG, "getUserAllTaskList: " + user.getId());
        new HttpClient(this, getHandler(), event).send();
    }

    /**
     * ListView adapter over TaskModel rows; getTaskList exposes the live list, so onMessage
     * appends to it and onItemClick reads from it by position.
     */
    public class UserHomeTaskAdapter extends BaseAdapter {
        private Context context;
        private List<TaskModel> taskList;

        public UserHomeTaskAdapter(Context context) {
            this.context = context;
            taskList = new ArrayList<>();
        }

        public UserHomeTaskAdapter(Context context, List<TaskModel> taskList) {
            this.context = context;
            // Keeps the caller's list by reference, so later changes to that list show up here
            // after notifyDataSetChanged.
            this.taskList = taskList;
        }

        public List<TaskModel> getTaskList() {
            return taskList;
        }

        @Override
        public int getCount() {
            return taskList.size();
        }

        @Override
        public Object getItem(int i) {
            return taskList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_user_task, null);
            }

            TaskModel taskModel = taskList.get(position);
            TextView taskTv = (TextView) convertView.findViewById(R.id.task_tv);
            TextView ndaysTv = (TextView) convertView.findViewById(R.id.ndays_tv);

            taskTv.setText(taskModel.getTypeName());
            // Each row shows the task type and its day count, e.g. totalDay 12 gives "已经纪录12天".
            ndaysTv.setText("已经纪录" + taskModel.getTotalDay() + "天");

            return convertView;
        }
    }

    /**
     * RecyclerView adapter for the thumbnail strip; its list starts empty and is filled by the
     * user-task reply.
     */
    class ImageHomeAdapter extends RecyclerView.Adapter<ImageHomeAdapter.ViewHolder> {
        private Context context;
        private List<DynamicModel> dynamicList;

        public ImageHomeAdapter(Context context) {
            this.context = context;
            dynamicList = new ArrayList<>();
        }

        public List<DynamicModel> getDynamicList() {
            return dynamicList;
        }

        // 填充onCreateViewHolder方法返回的holder中的控件
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DynamicModel dynamicModel = dynamicList.get(position);
            // FIT_XY stretches each image to the fixed cell width set in the ViewHolder.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A new BitmapUtils is built on each bind and loads the full URL of the dynamic's path
            // into the cell.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(holder.imageView, RayUtils.toFullUrl(dynamicModel.getPath()));
            holder.label.setText(dynamicModel.getTypeName());

            // The image tap passes only the user, so UserTaskLineActivity reads ndays and myFunId
            // as their default 0.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UserHomeActivity.this, UserTaskLineActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });
        }

        // 创建一个viewholder对象
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_image_2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return dynamicList.size();
        }

        /**
         * Holds the image and label of one cell and sizes the image when the cell is created.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView label;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv);
                initScreenWidth();
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Each cell takes a quarter of the screen width after removing 38dp; on a 1080px
                // screen at density 3, 38dp is 114px, so the width is (1080 - 114) / 4 = 241px
                // after integer division.
                layoutParams.width = (screenWidth - dpToPx(getApplicationContext(), 38)) / 4;
                imageView.setLayoutParams(layoutParams);
                label = (TextView) itemView.findViewById(R.id.tv);
            }
        }
    }

    private void requestFans() {
        // Carries the profile's id and the viewer's id; the reply's mutual flag sets the follow
        // button text.
        com.velmelix.qcz.model.httpevent.FansEvent fansEvent = new com.velmelix.qcz.model.httpevent.FansEvent(user.getId(), myUserId);
        new HttpClient(this, getHandler(), fansEvent).send();
    }

    private void requestAttentions() {
        AttentionEvent attentionEvent = new AttentionEvent(user.getId());
        new HttpClient(this, getHandler(), attentionEvent).send();
    }

    private void requestTaskList() {
        // Task list is keyed by login name, while the other requests use the numeric id.
        TaskEvent taskEvent = new TaskEvent(user.getLoginname());

        Log.i(LOG_TAG, "getAllTaskList: " + user.getLoginname());
        new HttpClient(this, getHandler(), taskEvent).send();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入客人页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入客人页面");
    }

    @Override
    public void onMessage(Message msg) {
        // Each message is cast to HttpEvent and switched on requestCode; codes not listed fall
        // through and are ignored.
        HttpEvent httpEvent = (HttpEvent) msg.obj;
        switch (httpEvent.requestCode) {
            // Reply to a follow toggle. On success, following holds the
            // resulting state: true means now following, false means unfollowed.
            case HttpEvent.REQ_ADD_ATTENTION_EVENT:
                AddAttentionEvent addAttentionEvent = (AddAttentionEvent) httpEvent;
                if (addAttentionEvent.success) {
                    if (addAttentionEvent.following) {
                        RayUtils.showShortToast(UserHomeActivity.this, "已关注");
                        attentionTv.setText("取消关注");
                        fansCount++;
                    } else {
                        RayUtils.showShortToast(UserHomeActivity.this, "已取消关注");
                        attentionTv.setText("关注");
                        fansCount--;
                    }
                } else {
                    RayUtils.showShortToast(UserHomeActivity.this, getString(R.string.error_network));
                }
                // Runs on failure as well, showing the count unchanged; appending "" makes it
                // text, because TextView.setText with an int looks up a string resource.
                fansNumTv.setText(fansCount + "");
                break;
            case HttpEvent.REQ_FANS_EVENT:
                com.velmelix.qcz.model.httpevent.FansEvent fansEvent = (com.velmelix.qcz.model.httpevent.FansEvent) httpEvent;
                // fansCount takes the list size, 0 when empty, so later follow toggles count from
                // the server's figure.
                if (!fansEvent.fans.isEmpty()) {
                    fansNumTv.setText(fansEvent.fans.size() + "");
                    fansCount = fansEvent.fans.size();
                } else {
                    fansCount = 0;
                }

                // On one's own page the follow button is hidden; otherwise mutual chooses between
                // the unfollow and follow labels.
                if (myUserId == user.getId()) {
                    attentionTv.setVisibility(View.GONE);
                } else {
                    if (fansEvent.mutual) {
                        attentionTv.setText("取消关注");
                    } else {
                        attentionTv.setText("关注");
                    }
                }
                break;
            case HttpEvent.REQ_ATTENTION_EVENT:
                AttentionEvent attentionEvent = (AttentionEvent) httpEvent;
                if (!attentionEvent.attentions.isEmpty()) {
                    attentionNumTv.setText(attentionEvent.attentions.size() + "");
                } else {
                    attentionNumTv.setText("0");
                }
                break;
            case HttpEvent.REQ_TASK_LIST_EVENT:
                TaskEvent taskEvent = (TaskEvent) httpEvent;
                // taskModels is replaced, while the adapter's list has the tasks appended before
                // the ListView refreshes.
                taskModels.clear();
                taskModels.addAll(taskEvent.tasks);

                taskAdapter.getTaskList().addAll(taskEvent.tasks);
                taskAdapter.notifyDataSetChanged();
                break;

            case HttpEvent.REQ_GET_USER_TASK_EVENT:
                GetUserTaskListEvent getUserTaskListEvent = (GetUserTaskListEvent) httpEvent;
                // Appends the dynamics and redraws the strip.
                imageAdapter.getDynamicList().addAll(getUserTaskListEvent.dynamics);
                imageAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.icon_iv:
                Intent iconIntent = new Intent(this, ShowImageActivity.class);
                // ShowImageActivity receives the stored path as is, without RayUtils.toFullUrl.
                iconIntent.putExtra("path", user.getIconimg());
                startActivity(iconIntent);
                break;
            case R.id.attention_tv:
                // Each tap sends one toggle request; the outcome is shown in the
                // REQ_ADD_ATTENTION_EVENT case of onMessage.
                AddAttentionEvent addAttentionEvent = new AddAttentionEvent(myUserId, user.getId());
                new HttpClient(this, getHandler(), addAttentionEvent).send();
                break;
            case R.id.fans_lyt_home:
                Intent fansIntent = new Intent(this, FansActivity.class);
                // The follower and following lists both receive the profile's id under the key
                // "id".
                fansIntent.putExtra("id", user.getId());
                startActivity(fansIntent);
                break;
            case R.id.attention_lyt_home:
                Intent attentionIntent = new Intent(this, AttentionActivity.class);
                attentionIntent.putExtra("id", user.getId());
                startActivity(attentionIntent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, UserTaskLineActivity.class);
        // The position indexes the adapter's list directly, so row n opens task n.
        TaskModel taskModel = taskAdapter.getTaskList().get(position);

        intent.putExtra("user",user);

        Log.i(LOG_TAG, "myFunId:" + taskModel.getTaskId());
        // ndays and myFunId become the day label and the task filter of the timeline page.
        intent.putExtra("ndays", taskModel.getTotalDay());
        intent.putExtra("myFunId", taskModel.getTaskId());
        startActivity(intent);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int dpToPx(Context context, float dp){
        // Rounds to the nearest pixel: 38dp at density 2.75 is 104.5, plus 0.5 gives 105.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Reverse conversion with the same rounding: 240px at density 1.5 gives 160.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 初始化屏幕宽度
     */
    private void initScreenWidth() {
            DisplayMetrics dm = new DisplayMetrics();
            // Reads the current display's width in pixels into screenWidth.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
    }
}
