/*
 * Shows a caller-supplied list of TaskModel entries, one row per task, with the name of the task's
 * type and a line giving how many days it has been recorded.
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

import java.util.List;

public class TaskMineAdapter extends BaseAdapter{
    private Context context;
    private List<TaskModel> tasks;

    public TaskMineAdapter(Context context, List<TaskModel> tasks) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes show up once
        // notifyDataSetChanged is called.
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
        // Only a fresh row is inflated; both text views are rebound on every call, so recycled
        // rows show the current task.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_task_listview,
                    null);
        }
        TextView typeTv = (TextView) convertView.findViewById(R.id.list_item_type);
        TextView infoTv = (TextView) convertView.findViewById(R.id.list_item_info);
        TaskModel task = tasks.get(position);
        typeTv.setText(task.getTypeModel().getName());
        // The total day count is placed in a fixed sentence, e.g. 12 gives "已经记录了12天".
        infoTv.setText("已经记录了" + task.getTotalDay() + "天");
        return convertView;
    }
}
