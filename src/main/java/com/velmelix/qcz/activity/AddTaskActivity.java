/*
 * Lets the user pick a task to add by searching while they type. An empty field loads recommended
 * tasks. Any other text sends a same-task query for that text. Both requests go through HttpClient
 * with this activity's handler, and the replies come back to onMessage as HttpEvent objects.
 * onMessage fills the shared TaskAdapter list and shows or hides the "new task" row, the list
 * title and the list area. Tapping the new-task row or any list row opens NewTaskSettingActivity
 * with the chosen type's id and name and a flag of 0.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.TypeModel;
import com.velmelix.qcz.model.httpevent.GetRecommendTaskEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.SameTaskListEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddTaskActivity extends BaseActivity implements View.OnClickListener {
	
	public final static String TAG = "AddTaskActivity";
	
	@ViewInject(R.id.task_et)
	EditText taskEt;
	
    @ViewInject(R.id.cancel_tv)
    private TextView cancelTv;
    
    @ViewInject(R.id.listview)
    private ListView listView;
    
    @ViewInject(R.id.new_task_ryt)
    private RelativeLayout newTaskRyt;
    
    @ViewInject(R.id.task_name_tv)
    private TextView taskNameTv;
    
    @ViewInject(R.id.task_info_tv)
    private TextView taskInfoTv;

    @ViewInject(R.id.task_title_tv)
    private TextView taskTitleTv;
    
    @ViewInject(R.id.lv_ryt)
    private RelativeLayout lvRyt;
    
    private TaskAdapter taskAdapter;
    
    /**
     * Set to the current instance in onCreate so other code can reach this screen through the
     * static field.
     */
    public static AddTaskActivity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        ViewUtils.inject(this);
        
        activityInstance = this;
        
        cancelTv.setOnClickListener(this);
        
        // 初始化ListView
        taskAdapter = new TaskAdapter(this);
        listView.setAdapter(taskAdapter);

        // 输入框监听
        taskEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
	        public void afterTextChanged(Editable s) {
	            // The text is read from the field and trimmed instead of using s, so input made
	            // only of spaces counts as empty and brings back the recommended list.
	            final String text = taskEt.getText().toString().trim();//获取输入的内容
	            if (!TextUtils.isEmpty(text)) {
	            	// Each non-empty edit sends its own request, so typing "abc" sends three
	            	// queries, and each reply redraws the screen as it arrives; a missing login
	            	// name is sent as an empty string.
	            	final SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
	        		/// 查询相同任务
	        		SameTaskListEvent event = new SameTaskListEvent(sp.getString("loginname", ""), text);
	        		new HttpClient(AddTaskActivity.this, getHandler(), event).send();
	            }else{
	            	loadRecommendTasks();//显示推荐任务
	            }
	        }
		});
        
        // 推荐任务列表加载
        loadRecommendTasks();
    }
    /**
     * Sends the recommended-task request with the stored login name; it runs once at startup and
     * again whenever the field is cleared, and the reply is handled in the
     * REQ_GET_RECOMMEND_TASK_EVENT branch.
     */
    final void loadRecommendTasks(){
    	final SharedPreferences sp = getSharedPreferences("sp_user", MODE_PRIVATE);
		/// 进入页面时初始化推荐任务列表
		GetRecommendTaskEvent event = new GetRecommendTaskEvent(sp.getString("loginname", ""));
		new HttpClient(AddTaskActivity.this, getHandler(), event).send();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入任务添加页面"); // 统计页面
        //友盟统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入任务添加页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onMessage(Message msg) {
        HttpEvent event = (HttpEvent) msg.obj;
        // Replies are handled only when success is set on the event; otherwise the message is
        // ignored.
        if (event.success) {
            switch (event.requestCode) {
                // The field is checked again when the reply arrives, because the user may have
                // typed since the request went out; the new-task row stays visible only if the
                // field is still non-empty.
                case HttpEvent.REQ_GET_RECOMMEND_TASK_EVENT://查询推荐任务
                	if(TextUtils.isEmpty(taskEt.getText().toString().trim())){
                		newTaskRyt.setVisibility(View.GONE);
                	}else{
                		newTaskRyt.setVisibility(View.VISIBLE);
                	}
                	taskTitleTv.setText("推荐任务");
                    GetRecommendTaskEvent recommendEvent = (GetRecommendTaskEvent)event;
                    // Clearing and refilling the adapter's own list keeps the instance the adapter
                    // reads, so notifyDataSetChanged is enough to redraw the rows.
                    taskAdapter.getItems().clear();
                    taskAdapter.getItems().addAll(recommendEvent.taskList);
                    taskAdapter.notifyDataSetChanged();
                    break;
                case HttpEvent.REQ_SAME_TASK_LIST_EVENT://查询相同任务
                	newTaskRyt.setVisibility(View.VISIBLE);
                	final SameTaskListEvent sameTaskEvent = (SameTaskListEvent)event;
                	
                	final TypeModel typeModel = sameTaskEvent.taskInfo;
                	taskNameTv.setText(typeModel.getName());
                	// A count of 3 gives "有3个小朋友有共同爱好，点击加入他们". Any negative count shows the "not
                	// yet created" text instead, and a count of 0 still takes the first branch.
                	if(typeModel.getCount() >= 0){
                		taskInfoTv.setText("有"+typeModel.getCount()+"个小朋友有共同爱好，点击加入他们");
                	}else{

                		taskInfoTv.setText("尚未被其他家长创建，点击创建该任务");
                	}
                	
                	// When there are no similar tasks, the title and list area are hidden and the
                	// adapter keeps its previous items.
                	List<TypeModel> typeList = sameTaskEvent.taskList;
                	if(typeList.size() > 0){
                		taskTitleTv.setVisibility(View.VISIBLE);
                		lvRyt.setVisibility(View.VISIBLE);
                		
                		taskTitleTv.setText("类似任务");
                		taskAdapter.getItems().clear();
                		taskAdapter.getItems().addAll(sameTaskEvent.taskList);
                		taskAdapter.notifyDataSetChanged();
                	}else{
                		taskTitleTv.setVisibility(View.GONE);
                		lvRyt.setVisibility(View.GONE);
                	}
                	
                	// The listener is replaced on each same-task reply, so a tap opens the
                	// settings screen for the typeModel from the latest reply.
                	newTaskRyt.setOnClickListener(new View.OnClickListener(){
                		@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddTaskActivity.this,NewTaskSettingActivity.class);
							intent.putExtra("typeId", typeModel.getId());
							intent.putExtra("typeName", typeModel.getName());
							intent.putExtra("flag", 0);
							startActivity(intent);
						}
                	});
                	
                	break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_tv:
                finish();
                break;
        }
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only logs the key code; returning the default handling keeps Back and the other keys
		// working as usual.
		RayUtils.logInfo(TAG ,keyCode+"");
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Backs the ListView with a mutable list of TypeModel that onMessage fills from either reply
     * type.
     */
    class TaskAdapter extends BaseAdapter {
    	
        Context context;
        private List<TypeModel> items;

        public TaskAdapter(Context context){
            this.context = context;
            items = new ArrayList<TypeModel>();
        }

        /**
         * Returns the live list itself; callers change it and must call notifyDataSetChanged
         * afterwards.
         */
        public List<TypeModel> getItems(){
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, but its views are looked up again and its click
            // listener is replaced on every bind, so a tap always opens the model now shown at
            // that position.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_task, null);
            }
            final TextView nameTv = (TextView) convertView.findViewById(R.id.task_name_tv);
            final TextView infoTv = (TextView) convertView.findViewById(R.id.task_info_tv);
            final RelativeLayout taskLayout = (RelativeLayout) convertView.findViewById(R.id.task_ryt);
            
            final TypeModel model = items.get(position);
            nameTv.setText(model.getName());
            infoTv.setText("有"+model.getCount()+"个小朋友有共同爱好，点击加入他们");
             
            taskLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent(context,NewTaskSettingActivity.class);
					intent.putExtra("typeId", model.getId());
					intent.putExtra("typeName", model.getName());
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
            });
            return convertView;
        }
        
    }
}
