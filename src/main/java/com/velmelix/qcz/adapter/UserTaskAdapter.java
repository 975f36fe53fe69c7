/*
 * Shows a list of TaskModel entries, each row giving the task's type name and its recorded day
 * count. The list either comes from the caller or starts empty and is filled through getTasks.
 */
package com.velmelix.qcz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

public class UserTaskAdapter extends BaseAdapter {

    private Context context;
    private List<TaskModel> tasks;

    /**
     * With no list given, an empty one is created, so getCount returns 0 until callers add tasks
     * through getTasks.
     */
    public UserTaskAdapter(Context context) {
        this.context = context;
        tasks = new ArrayList<>();
    }

    /**
     * The given list is kept by reference; callers must call notifyDataSetChanged after changing
     * it.
     */
    public UserTaskAdapter(Context context, List<TaskModel> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    public List<TaskModel> getTasks() {
        return tasks;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; both text views are rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_user_task,
                    null);
        }
        TaskModel task = tasks.get(position);
        TextView taskTv = (TextView) convertView.findViewById(R.id.task_tv);
        TextView ndaysTv = (TextView) convertView.findViewById(R.id.ndays_tv);
        taskTv.setText(task.getTypeName());
        // The total day count is placed in a fixed sentence, e.g. 3 gives "已经纪录3天".
        ndaysTv.setText("已经纪录" + task.getTotalDay() + "天");
        return convertView;
    }

}
