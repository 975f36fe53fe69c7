/*
 * Shows the signed-in user's profile page: name, age and gender, score, growth days, avatar, fan
 * and follow counts, a horizontal strip of the user's dynamics, and a task list. onViewCreated
 * binds views found through the hosting activity and fills them from the "sp_user" preferences in
 * loadUserInfo. It also shows any tasks cached in the LitePal store, then sends HTTP events for
 * fans, follows, score and the user's dynamics, plus the full task list when no tasks are cached.
 * Each reply arrives in onMessage, which dispatches on the event's requestCode to update one part
 * of the screen; the score reply also rewrites the preferences. loadUserInfo fills userId,
 * loginName and user, which the request methods read, so it must run before them.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velmelix.R;
import com.velmelix.petgame.PetGame;
import com.velmelix.qcz.adapter.UserTaskAdapter;
import com.velmelix.qcz.common.Constants;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AttentionEvent;
import com.velmelix.qcz.model.httpevent.FansEvent;
import com.velmelix.qcz.model.httpevent.GetScoreEvent;
import com.velmelix.qcz.model.httpevent.GetUserTaskListEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.SListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Request code for the settings screen; the message screen is started with 1002 instead.
     */
    private static final int REQUEST_CODE_SETTING = 1001;

    private ImageView settingIcon;
    private ImageView msgIcon;
    private ImageView newMsgIcon;
    private ImageView userIcon;
    private TextView nicknameText;
    private TextView ageGenderText;
    private TextView scoreText;
    private TextView fansNumText;
    private TextView dayText;
    private SListView taskListView;
    private TextView attentionNumText;
    private RecyclerView imageRecyclerView;
    private RelativeLayout allTaskLayout;
    private RelativeLayout petGameLayout;
    private LinearLayout fansLayout, attentionLayout;

    /**
     * Read from preferences in loadUserInfo; it is 0 before that call or when no id is stored.
     */
    private int userId;
    private String loginName;
    /**
     * The stored avatar path; it is displayed through RayUtils.toFullUrl but passed to
     * ShowImageActivity unchanged.
     */
    private String iconUrl;

    private UserTaskAdapter taskAdapter;
    private MineImageAdapter imageAdapter;

    /**
     * Refilled from preferences by each loadUserInfo call and passed as the "user" extra to
     * UserTaskLineActivity.
     */
    User user = new User();

    private int index = 0;
    /**
     * taskAdapter is built on this same list, so the list is changed in place and never
     * reassigned.
     */
    private List<TaskModel> taskList = new ArrayList<>();
    /**
     * Pixel width of the display; it stays 0 until readScreenWidth runs when the first image
     * holder is built.
     */
    private int screenWidth = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because bindListeners and loadUserInfo use the fields it sets.
        initViews();
        bindListeners();
        loadUserInfo();
        taskList.clear();
        // Tasks cached in the local LitePal store are shown at once; the full list is requested
        // from the server below only if none are found.
        List<TaskModel> list = DataSupport.findAll(TaskModel.class);
        if (list != null && !list.isEmpty()) {
            taskList.addAll(list);
            taskAdapter.notifyDataSetChanged();
        }
        // refreshData also calls loadUserInfo and requestUserTaskList, so both run twice on view
        // creation; each 100026 reply replaces the image strip's items.
        refreshData();
        // taskList is never null here, so this only tests for an empty cache; for example, zero
        // stored rows leads to requestTaskList.
        if (taskList == null || taskList.isEmpty()) {
            requestTaskList();
        }
        requestUserTaskList();
    }

    public void refreshData() {

        // requestFans and requestAttention run before this method's own loadUserInfo, so they use
        // the userId set by the previous loadUserInfo call.
        requestFans();
        requestAttention();
        loadUserInfo();
        // requestScore reads user.getId(), which the loadUserInfo just above has set.
        requestScore();
        requestUserTaskList();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so returning from MessageActivity or any other screen updates the
        // new-message dot. Any count above 0 shows it.
        int newMsgCount = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE).getInt("new_msg_count", 0);

        if (newMsgCount > 0) {
            newMsgIcon.setVisibility(View.VISIBLE);
        } else {
            newMsgIcon.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        // Views are looked up through the hosting activity, not the inflated fragment view, so
        // these ids must be findable from the activity when this runs.
        dayText = (TextView) getActivity().findViewById(R.id.day_tv);
        settingIcon = (ImageView) getActivity().findViewById(R.id.setting_iv);
        msgIcon = (ImageView) getActivity().findViewById(R.id.msg_iv);
        newMsgIcon = (ImageView) getActivity().findViewById(R.id.new_msg_iv);
        userIcon = (ImageView) getActivity().findViewById(R.id.user_icon_iv);
        nicknameText = (TextView) getActivity().findViewById(R.id.user_nickname_tv);
        ageGenderText = (TextView) getActivity().findViewById(R.id.age_gender_tv);
        scoreText = (TextView) getActivity().findViewById(R.id.score_tv);
        fansNumText = (TextView) getActivity().findViewById(R.id.fans_num_tv);
        attentionNumText = (TextView) getActivity().findViewById(R.id.attention_num_tv);
        taskListView = (SListView) getActivity().findViewById(R.id.mine_listview);
        imageRecyclerView = (RecyclerView) getActivity().findViewById(R.id.recyclerview);
        allTaskLayout = (RelativeLayout) getActivity().findViewById(R.id.all_task_ryt);
        petGameLayout = (RelativeLayout) getActivity().findViewById(R.id.pet_game);
        fansLayout = (LinearLayout) getActivity().findViewById(R.id.fans_lyt);
        attentionLayout = (LinearLayout) getActivity().findViewById(R.id.attention_lyt);

        // The adapter is built on taskList itself, so later changes to that list only need
        // notifyDataSetChanged.
        taskAdapter = new UserTaskAdapter(getActivity(), taskList);
        taskListView.smoothScrollToPosition(0, 0);
        taskListView.setAdapter(taskAdapter);
    }

    private void bindListeners() {

        getActivity().findViewById(R.id.setting_ryt).setOnClickListener(this);
        getActivity().findViewById(R.id.msg_ryt).setOnClickListener(this);
        petGameLayout.setOnClickListener(this);
        taskListView.setOnItemClickListener(this);
        userIcon.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        allTaskLayout.setOnClickListener(this);
    }

    private void loadUserInfo() {

        SharedPreferences sp = getActivity().getSharedPreferences("sp_user", Context.MODE_PRIVATE);

        userId = sp.getInt("id", 0);
        user.setId(userId);
        int score = sp.getInt("score", 0);
        user.setScore(score);
        loginName = sp.getString("loginname", "");
        user.setLoginname(loginName);
        iconUrl = sp.getString("iconimg", "");
        user.setIconimg(iconUrl);
        // Growth days default to 1 when none are stored, so a new user sees day 1.
        int joinDays = sp.getInt("g_day", 1);
        dayText.setText("小宠物已经成长了" + joinDays + "天");
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.displayImage(RayUtils.toFullUrl(iconUrl), userIcon, null, true, true);
        }
        int age = sp.getInt("age", 0);
        user.setAge(age);
        int gender = sp.getInt("gender", 0);
        // Only gender 1 shows the boy text; any other value, including the default 0, shows the
        // girl text.
        if (gender == 1) {
            ageGenderText.setText(age + "岁   男孩");
        } else {
            ageGenderText.setText(age + "岁   女孩");
        }
        user.setGender(gender);
        int userScore = sp.getInt("score", 0);
        user.setScore(userScore);
        scoreText.setText("" + userScore);
        String nickname = sp.getString("nickname", "");
        user.setNickname(nickname);
        nicknameText.setText(nickname);
        // A new layout manager and an empty MineImageAdapter replace the old ones on every call.
        // The dynamics strip therefore stays empty until the next user-task reply refills it, and
        // both callers send requestUserTaskList after this.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new MineImageAdapter(getActivity());
        imageRecyclerView.setAdapter(imageAdapter);
    }

    private void requestFans() {

        FansEvent event = new FansEvent(userId);
        HttpClient client = new HttpClient(getActivity(), getHandler(), event);
        client.send();
    }

    private void requestAttention() {

        AttentionEvent event = new AttentionEvent(userId);
        HttpClient client = new HttpClient(getActivity(), getHandler(), event);
        client.send();
    }

    private void requestScore() {

        GetScoreEvent event = new GetScoreEvent(user.getId());
        HttpClient client = new HttpClient(getActivity(), getHandler(), event);
        client.send();
    }

    private void requestTaskList() {

        // The full task list is requested by the login name, read from prefs in loadUserInfo,
        // which must run first.
        TaskEvent event = new TaskEvent(loginName);
        Log.i(TAG, "getAllTaskList: " + user.getAge());
        HttpClient client = new HttpClient(getActivity(), getHandler(), event);
        client.send();
    }

    private void requestUserTaskList() {

        GetUserTaskListEvent event = new GetUserTaskListEvent(userId, 0);
        HttpClient client = new HttpClient(getActivity(), getHandler(), event);
        client.send();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // 设置
            case R.id.setting_ryt:
                intent = new Intent(getActivity(), SettingActivity.class);
                // Started for a result with REQUEST_CODE_SETTING, which is 1001.
                startActivityForResult(intent, REQUEST_CODE_SETTING);
                break;

            // 进入消息界面
            case R.id.msg_ryt:
                intent = new Intent(getActivity(), MessageActivity.class);
                // Request code 1002 is the same number MessageActivity sets as its result code
                // when its back button is pressed.
                startActivityForResult(intent, 1002);
                break;

            // 显示大图
            case R.id.user_icon_iv:
                intent = new Intent(getActivity(), ShowImageActivity.class);
                // Passes the stored path as is, without RayUtils.toFullUrl.
                intent.putExtra("path", iconUrl);
                startActivity(intent);
                break;

            // 粉丝数
            case R.id.fans_lyt:
                intent = new Intent(getActivity(), FansActivity.class);
                intent.putExtra("id", userId);
                startActivity(intent);
                break;

            // 关注数
            case R.id.attention_lyt:
                intent = new Intent(getActivity(), AttentionActivity.class);
                intent.putExtra("id", userId);
                startActivity(intent);
                break;

            // 宝贝养成
            case R.id.pet_game:
                PetGame.start(getActivity());
                break;

            case R.id.all_task_ryt:
                intent = new Intent(getActivity(), UserTaskLineActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMessage(Message message) {
        HttpEvent event = (HttpEvent) message.obj;
        switch (event.requestCode) {
            case HttpEvent.REQ_SCORE_EVENT:
                GetScoreEvent scoreEvent = (GetScoreEvent) event;
                // Prefs are rewritten only when the event flags success.
                if (event.success) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sp_user",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // 开始存储新数据
                    editor.putInt("id", scoreEvent.userId);
                    editor.putString("nickname", scoreEvent.nickname);
                    editor.putString("iconimg", scoreEvent.iconImg);
                    editor.putString("loginname", scoreEvent.loginName);
                    editor.putInt("age", scoreEvent.age);
                    editor.putInt("gender", scoreEvent.gender);
                    editor.putInt("score", scoreEvent.score);
                    editor.putInt("g_day", scoreEvent.joinDays);
                    editor.commit();
                    // commit has written the values before it returns, so this read sees the new
                    // nickname. Of the views, only the score text changes here; the others keep
                    // what loadUserInfo last showed.
                    Constants.nickname = sharedPreferences.getString("nickname", "");

                    scoreText.setText("" + scoreEvent.score);
                }
                break;

            case HttpEvent.REQ_FANS_EVENT:
                FansEvent fansEvent = (FansEvent) event;
                List<?> fans = fansEvent.fans;
                // The count shown is the size of the returned list; for example, 12 fans shows
                // "12".
                fansNumText.setText(fans.size() + "");
                break;

            case HttpEvent.REQ_ATTENTION_EVENT:
                AttentionEvent attentionEvent = (AttentionEvent) event;
                List<?> attentions = attentionEvent.attentions;
                attentionNumText.setText(attentions.size() + "");
                break;

            case HttpEvent.REQ_GET_USER_TASK_EVENT:
                GetUserTaskListEvent taskListEvent = (GetUserTaskListEvent) event;
                // Replaces rather than appends, so repeated requests leave only the latest
                // dynamics in the strip.
                imageAdapter.getItems().clear();
                imageAdapter.getItems().addAll(taskListEvent.dynamics);
                imageAdapter.notifyDataSetChanged();
                break;

            case HttpEvent.REQ_TASK_LIST_EVENT:
                TaskEvent taskEvent = (TaskEvent) event;
                // Server tasks replace the cached ones shown since onViewCreated.
                taskList.clear();
                taskList.addAll(taskEvent.tasks);
                taskAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent intent = new Intent(getActivity(), UserTaskLineActivity.class);
        // position indexes the adapter's task list directly, so row order must match that list.
        TaskModel model = taskAdapter.getTasks().get(position);
        intent.putExtra("user", user);
        // Unlike the strip images and the all-tasks row, a task row also passes its day count,
        // task id and type name.
        intent.putExtra("ndays", model.getTotalDay());
        intent.putExtra("myFunId", model.getTaskId());
        intent.putExtra("typeName", model.getTypeName());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page start and end are recorded here, without the activity-level onResume and
        // onPause calls that MessageActivity makes.
        MobclickAgent.onPageStart("进入我的页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入我的页面");
    }

    /**
     * Adapter for the horizontal dynamics strip. getItems hands out the live list so that
     * onMessage can clear and refill it before notifying.
     */
    class MineImageAdapter extends RecyclerView.Adapter<MineImageAdapter.ViewHolder> {

        private Context context;

        private List<DynamicModel> items;

        public MineImageAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        public List<DynamicModel> getItems() {
            return this.items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_image_2, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final DynamicModel model = items.get(position);
            // FIT_XY stretches each picture to the fixed cell width set in the ViewHolder.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            // A BitmapUtils is created on each bind and loads the dynamic's path through
            // RayUtils.toFullUrl.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.display(holder.image, RayUtils.toFullUrl(model.getPath()));

            holder.caption.setText(model.getTypeName());

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the task line with only the user, without the task extras that
                    // onItemClick adds.
                    Intent intent = new Intent(getActivity(), UserTaskLineActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView image;
            TextView caption;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (ImageView) itemView.findViewById(R.id.iv);

                // Refreshes screenWidth before it is used, so the width below follows the current
                // display metrics.
                readScreenWidth();

                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                // Four cells share the screen width minus 38dp. For example, 1080px at density 3
                // gives 38dp = 114px, and (1080 - 114) / 4 = 241px, because integer division drops
                // the remainder.
                layoutParams.width = (screenWidth - dpToPx(getContext(), 38)) / 4;
                image.setLayoutParams(layoutParams);

                caption = (TextView) itemView.findViewById(R.id.tv);
            }
        }
    }

    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel. For
        // example, 10dp at density 1.75 is 17.5 + 0.5, which gives 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int pxToDp(Context context, float px) {
        // The same rounding in reverse; for example, 241px at density 3 is 80.33 + 0.5, which
        // gives 80dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void readScreenWidth()
    {
        // Taken from the hosting activity's display metrics, so the value is in pixels.
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
    }
}
