/*
 * Shows one user's timeline of dynamics for a single task, loaded page by page. onCreate reads the
 * user, day count, task id and an optional type name from the intent, fills the header and
 * requests page 0. Each reply reaches onMessage, which appends it to UserDynamicAdapter and
 * records whether it was the last page. The scroll listener requests the next page once the list
 * comes to rest on its last row.
 */
package com.velmelix.qcz.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.adapter.UserDynamicAdapter;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.UserDynamicEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

public class UserTaskLineActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
    private static final String LOG_TAG = "UserTaskLineActivity";

    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.icon_iv)
    private ImageView iconIv;
    @ViewInject(R.id.nickname_tv)
    private TextView nicknameTv;
    @ViewInject(R.id.age_gender_tv)
    private TextView ageGenderTv;
    @ViewInject(R.id.days_tv)
    private TextView daysTv;
    @ViewInject(R.id.listview)
    private ListView listView;

    private UserDynamicAdapter dynamicAdapter;
    private User user;
    /**
     * Shown until the first reply arrives, after which the first dynamic's ndays replaces it.
     */
    private int totalDays;
    /**
     * Read from the "myFunId" extra, 0 when absent, and sent with every page request.
     */
    private int taskId;
    private String typeName;
    /**
     * Page number for the next request, starting at 0 and raised by one before each further page.
     */
    private int pageIndex = 0;
    private boolean noMoreData = false;
    private int lastVisibleItem = 0;
    /**
     * True from the moment a request is sent until its reply is handled, so a second scroll stop
     * cannot request the same page twice.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task_line);
        ViewUtils.inject(this);

        user = (User) getIntent().getSerializableExtra("user");
        totalDays = getIntent().getIntExtra("ndays",0);
        taskId = getIntent().getIntExtra("myFunId",0);
        typeName = getIntent().getStringExtra("typeName");

        RayUtils.logInfo(LOG_TAG, "userId:"+user.getId()+";myFunId:"+taskId);
        bindListeners();
        initViews();
        requestDynamics();
    }

    private void requestDynamics() {
        // Set before sending, so a scroll that stops during the request sees it at once.
        loading = true;
        UserDynamicEvent userDynamicEvent = new UserDynamicEvent(user.getId(),pageIndex,taskId);
        new HttpClient(this,getHandler(),userDynamicEvent).send();
    }

    private void initViews() {

        // The title changes only when a typeName extra is given; UserHomeActivity sends none, so
        // from there the layout's title stays.
        if (!TextUtils.isEmpty(typeName)) {
            titleTv.setText(typeName);
        }

        if (!TextUtils.isEmpty(user.getIconimg())) {
            ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), iconIv, null, true, true);
        }
        nicknameTv.setText(user.getNickname());
        if (user.getGender() == 1) {
            ageGenderTv.setText(user.getAge() + "岁   男孩");
        }else {
            ageGenderTv.setText(user.getAge() + "岁   女孩");
        }
        daysTv.setText(totalDays+"天");
        dynamicAdapter = new UserDynamicAdapter(this);
        listView.setAdapter(dynamicAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入任务时间轴页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入任务时间轴页面");
    }

    private void bindListeners() {
        backIv.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onMessage(Message msg) {
        UserDynamicEvent userDynamicEvent = (UserDynamicEvent)msg.obj;
        // Every message is treated as a UserDynamicEvent, since this page sends no other request.
        noMoreData = userDynamicEvent.lastPage;
        loading = false;
        dynamicAdapter.getDynamics().addAll(userDynamicEvent.dynamics);
        dynamicAdapter.notifyDataSetChanged();
        // The header day count takes the ndays of the first loaded dynamic.
        if (dynamicAdapter.getDynamics().size() > 0) 
            daysTv.setText(dynamicAdapter.getDynamics().get(0).getNdays()+"天");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Loads the next page when scrolling stops on the last row, unless a page is still on its
        // way.
        if(lastVisibleItem == dynamicAdapter.getCount() -1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading){
            // Past the last page a toast is shown instead of a request.
            if(!noMoreData){
                pageIndex++;
                requestDynamics();
            }else {
                RayUtils.showShortToast(UserTaskLineActivity.this, getString(R.string.last_page));
            }

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the bottom visible row: with rows 10 to 14 on screen, 10 + 5 - 1 = 14.
        lastVisibleItem = firstVisibleItem+visibleItemCount-1;
    }
}
