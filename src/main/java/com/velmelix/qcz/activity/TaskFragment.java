/*
 * Shows the user's tasks in a list. Rows stored locally through LitePal appear first, then the
 * list is refreshed from a server request sent in onStart when the network is connected. Replies
 * come back through the fragment's handler into onMessage. The fragment and its inner adapter
 * share the tasks list: the adapter reads it, while onMessage and the delete action change it in
 * place. A tap on a row opens the detail or publish screen, depending on whether the task's last
 * record is today. A long press offers delete or edit.
 */
package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TaskModel;
import com.velmelix.qcz.model.httpevent.DeleteTaskEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.TaskEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Gets views, local data and server replies ready, and sends adding, detail, publishing and
 * editing to other activities.
 */
public class TaskFragment extends BaseFragment implements
        View.OnClickListener {
    // 成员变量
    private ImageView addImage;// 添加任务图标
    private ListView taskListView;// 任务列表
    private LinearLayout emptyLayout;
    /**
     * Public and static, and set in onViewCreated, so it points to the fragment whose view was
     * created most recently; it is null until then.
     */
    public static TaskFragment instance = null;
    /**
     * Static and replaced on each onViewCreated; the long-press delete notifies this field rather
     * than the adapter instance that drew the row.
     */
    public static TaskIndeAdapter adapter;
    /**
     * Created only by loadLocalTasks; the first task-list reply dismisses it and nulls it, but
     * onPause only dismisses it.
     */
    private ProgressDialog loadingDialog;// 加载中
    /**
     * The adapter's backing list. It is only changed in place (clear, addAll, remove), so the
     * adapter keeps the same reference; each change must be followed by notifyDataSetChanged.
     */
    List<TaskModel> tasks = new ArrayList<>();
    /**
     * True once local rows were shown; it keeps the empty layout hidden when the server later
     * returns no tasks.
     */
    private boolean loadedFromCache = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onSetup() {
        super.onSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入动态页--关注");
    }

    /**
     * Views are looked up through the activity, not the fragment's own view, so these ids must be
     * in the activity's current hierarchy.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addImage = (ImageView) getActivity()
                .findViewById(R.id.add_iv);
        taskListView = (ListView) getActivity()
                .findViewById(R.id.task_listview);
        emptyLayout = (LinearLayout) getActivity().findViewById(R.id.empty_lyt);
        // The adapter must be set before loadLocalTasks, which calls notifyDataSetChanged on it.
        adapter = new TaskIndeAdapter(getActivity());
        taskListView.setAdapter(adapter);
        addImage.setOnClickListener(this);
        instance = this;
        emptyLayout.setOnClickListener(this);
        loadLocalTasks();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the add, publish or edit screens refetches the
        // list; offline, only stored rows are shown.
        if(isNetworkConnected()) requestTasks();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态页--关注");
        // The field keeps its reference, so a later list reply dismisses the same dialog again
        // harmlessly.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the locally stored tasks at once so the list is not blank while the network request
     * runs. The loading dialog appears only when nothing is stored locally and a request will go
     * out.
     */
    private void loadLocalTasks(){
        // Reads every stored TaskModel row. Server results are not written back here, so this
        // shows whatever other code last saved.
        List<TaskModel> models = DataSupport.findAll(TaskModel.class);
        if(!models.isEmpty()){
            tasks.clear();
            tasks.addAll(models);
            adapter.notifyDataSetChanged();
            loadedFromCache = true;
        }else if (isNetworkConnected()) {
            loadingDialog = ProgressDialog.show(getActivity(), "", "加载中...", true);
        }
    }

    public void requestTasks() {
        // The login name comes from the "sp_user" preferences; if it is missing, an empty string
        // is sent.
        SharedPreferences sp = getActivity().getSharedPreferences("sp_user",
                Context.MODE_PRIVATE);
        TaskEvent taskEvent = new TaskEvent(sp.getString("loginname", ""));
        // The reply reaches onMessage through this handler with requestCode REQ_TASK_LIST_EVENT.
        new HttpClient(getActivity(), getHandler(), taskEvent).send();
    }

    @Override
    public void onClick(View v) {
        // The add icon and the empty placeholder both open AddTaskActivity.
        switch (v.getId()) {
            case R.id.add_iv:
                Intent intent_add = new Intent(getActivity(),
                        AddTaskActivity.class);
                startActivity(intent_add);
                break;
            case R.id.empty_lyt:
                Intent intent_addTask = new Intent(getActivity(),
                        AddTaskActivity.class);
                startActivity(intent_addTask);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Every message sent to this handler is cast to HttpEvent, and then to the subclass that
        // matches requestCode.
        HttpEvent event = (HttpEvent) msg.obj;
        switch (event.requestCode) {
            case HttpEvent.REQ_TASK_LIST_EVENT:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // This local shadows the field; the field is reached as this.tasks below.
                List<TaskModel> tasks = ((TaskEvent) msg.obj).tasks;
                // Example: 3 stored tasks are showing and the server returns 0, so loadedFromCache
                // is true, the empty layout stays hidden and the 3 remain. If the server returns 2
                // instead, the list is replaced by those 2.
                if (tasks.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    this.tasks.clear();
                    this.tasks.addAll(tasks);
                } else {
                    if(!loadedFromCache){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case HttpEvent.REQ_DELETE_TASK_EVENT:
                DeleteTaskEvent deleteEvent = (DeleteTaskEvent) msg.obj;
                // Only success gets a toast; the row was already removed from the list when delete
                // was chosen.
                if (deleteEvent.success) {
                    RayUtils.showShortToast(getActivity(),
                            getString(R.string.delete_finish));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the outer fragment's tasks list directly, so it only works while that list is current.
     */
    class TaskIndeAdapter extends BaseAdapter {

        Context context;

        public TaskIndeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it changes when rows above it are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; inflating with a null parent drops the root's layout
            // params from the item layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_task_listview, null);
            }
            RelativeLayout taskItemLyt = (RelativeLayout) convertView
                    .findViewById(R.id.task_item_ryt);
            TextView taskNameTv = (TextView) convertView
                    .findViewById(R.id.task_name_tv);
            TextView startDayTv = (TextView) convertView
                    .findViewById(R.id.start_day_tv);
            ImageView statusIv = (ImageView) convertView
                    .findViewById(R.id.status_iv);
            TextView dayTv = (TextView) convertView
                    .findViewById(R.id.task_item_day_tv);
            // Final so that the click and long-press listeners below capture this row's model.
            final TaskModel model = tasks.get(
                    position);
            taskNameTv.setText(model.getTypeName());
            // Dashes become slashes, so a yyyy-MM-dd value shows as yyyy/MM/dd inside the
            // surrounding text.
            startDayTv.setText("自"
                    + model.getDatestr().replace("-", "/") + "起");
            // Today is formatted with the same pattern as lastRecord, so the check below is a
            // plain string comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String now = sdf.format(new Date());
            // If the task was recorded today, it gets the colored icon and a tap opens its
            // details; otherwise it gets the gray icon and a tap opens publishing.
            if (now.equals(model.getLastRecord())) {
                statusIv.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.ic_jiaoya));
                dayTv.setTextColor(context.getResources().getColor(
                        R.color.text_color3));
                taskItemLyt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent_taskDetail = new Intent(context,
                                TaskDetailActivity.class);
                        intent_taskDetail.putExtra("id", model.getTaskId());
                        // The type extra is added only when a type model exists, yet its value is
                        // taken from getTypeid.
                        if (model.getTypeModel() != null) {
                            intent_taskDetail.putExtra("type", model.getTypeid());
                        }
                        intent_taskDetail.putExtra("name", model.getTypeName());
                        intent_taskDetail.putExtra("datestr", model.getDatestr());
                        context.startActivity(intent_taskDetail);
                    }
                });
            } else {
                statusIv.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.ic_jiaoya_gray));
                dayTv.setTextColor(context.getResources().getColor(
                        R.color.text_color));
                taskItemLyt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                PublishTaskActivity.class);
                        intent.putExtra("id", model.getTaskId());
                        intent.putExtra("typeId", model.getTypeid());
                        intent.putExtra("name", model.getTypeName());
                        intent.putExtra("totalDay", model.getTotalDay());
                        context.startActivity(intent);
                    }
                });
            }
            // Shows the total day count, for example 5 becomes "第5天".
            dayTv.setText("第" + model.getTotalDay() + "天");

            // 长按监听局
            taskItemLyt.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The array index matches which in the dialog callback: 0 deletes, 1 edits.
                    String[] items = {"删除任务", "编辑任务"};
                    // 删除任务
                    // 修改任务
                    new AlertDialog.Builder(context).setItems(items,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            // The row is removed by equals before the server
                                            // answers; the reply is handled in onMessage under
                                            // REQ_DELETE_TASK_EVENT.
                                            tasks.remove(model);
                                            adapter.notifyDataSetChanged();
                                            DeleteTaskEvent event = new DeleteTaskEvent(
                                                    "" + model.getTaskId());
                                            new HttpClient(context, getHandler(),
                                                    event).send();
                                            break;
                                        case 1:
                                            Intent intent = new Intent(context,
                                                    NewTaskSettingActivity.class);
                                            intent.putExtra("taskId",
                                                    model.getTaskId());
                                            intent.putExtra("typeId", model.getTypeid());
                                            intent.putExtra("typeName",
                                                    model.getTypeName());
                                            intent.putExtra("time",
                                                    model.getTime());
                                            intent.putExtra("isRound",
                                                    model.getIsRound());
                                            intent.putExtra("roundValue",
                                                    model.getRoundValue());
                                            // 判断修改还是增加
                                            intent.putExtra("flag", 1);
                                            context.startActivity(intent);
                                            break;
                                    }
                                }
                            }).show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

}
