/*
 * Lists the users that a target user follows and lets the current user follow or unfollow each of
 * them. Two requests are sent at startup. One loads the target's follow list into attentions,
 * which drives the rows. The other loads the current user's own list into myAttentions, which
 * decides each row's button label. Replies arrive through onMessage in either order, and each
 * reply swaps in its list and redraws the adapter. Tapping a row opens that user's home page, and
 * tapping its button sends an AddAttentionEvent.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.AttentionModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.AttentionEvent;
import com.velmelix.qcz.model.httpevent.CheckAttentionObjEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    @ViewInject(R.id.attention_lv)
    private ListView attentionLv;

    private AttentionAdapter attentionAdapter;

    /**
     * The target comes from the "id" intent extra and the current user from the "id" entry in
     * sp_user; both are 0 when missing.
     */
    private int targetUserId;
    int myUserId;

    /**
     * Both lists start empty so the adapter can draw before any reply, and each reply replaces the
     * whole list instead of adding to it.
     */
    private List<AttentionModel> attentions = new ArrayList<AttentionModel>();
    private List<AttentionModel> myAttentions = new ArrayList<AttentionModel>();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("进入关注列表页面"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入关注列表页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        ViewUtils.inject(this);

        targetUserId = getIntent().getIntExtra("id", 0);
        final SharedPreferences preferences = getSharedPreferences("sp_user", MODE_PRIVATE);
        myUserId = preferences.getInt("id", 0);

        findViewById(R.id.back_ryt).setOnClickListener(this);
        attentionAdapter = new AttentionAdapter();
        attentionLv.setAdapter(attentionAdapter);
        attentionLv.setOnItemClickListener(this);
        loadAttentions();
    }

    /**
     * The two requests go out one after the other without waiting, so the code must handle either
     * reply coming first.
     */
    private void loadAttentions() {
        AttentionEvent event = new AttentionEvent(targetUserId);
        new HttpClient(this, getHandler(), event).send();
        
        checkAttentionState();
    }
    
    private void checkAttentionState(){
    	CheckAttentionObjEvent event = new CheckAttentionObjEvent(myUserId);
        new HttpClient(this, getHandler(), event).send();
    }

    @Override
    public void onMessage(Message msg) {
        HttpEvent event = (HttpEvent) msg.obj;
        switch (event.requestCode){
            case HttpEvent.REQ_ATTENTION_EVENT://关注列表
                AttentionEvent attentionEvent = (AttentionEvent)event;
                this.attentions = attentionEvent.attentions;

                attentionAdapter.notifyDataSetChanged();
                break;
            case HttpEvent.REQ_ATTENTION_CHECK_EVENT://自己的关注列表
                CheckAttentionObjEvent checkEvent = (CheckAttentionObjEvent)event;
                this.myAttentions = checkEvent.attentions;
                // With no target rows yet there is nothing to relabel; when the target list
                // arrives later, its own notify reads the myAttentions already stored.
                if(!attentions.isEmpty()){
                	attentionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_ryt:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttentionModel model = attentions.get(position);
        Intent intent = new Intent(AttentionActivity.this,UserHomeActivity.class);
        intent.putExtra("user",model.getFriend());
        startActivity(intent);
    }

    class AttentionAdapter extends BaseAdapter {

        public AttentionAdapter(){}

        @Override
        public int getCount() {
            return attentions.size();
        }

        @Override
        public Object getItem(int position) {
            return attentions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	if(convertView == null){
                convertView = LayoutInflater.from(AttentionActivity.this).inflate(R.layout.item_listview_fans, null);
            }
            final ImageView iconIv = (ImageView) convertView.findViewById(R.id.fans_icon_iv);
            final TextView nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
            final TextView daysTv = (TextView) convertView.findViewById(R.id.ndays_tv);
            final TextView attentionTv = (TextView) convertView.findViewById(R.id.attention_tv);

            final AttentionModel model = attentions.get(position);
            final User user = model.getFriend();
          
            ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), iconIv, null, true, true);
            nicknameTv.setText(user.getNickname());

            daysTv.setText("已成长了" + user.getNdays() + "天");
            //初始
            attentionTv.setText(getString(R.string.cancel_attention));
            boolean flag = false;
            for(int i = 0;i<myAttentions.size();i++){
            	AttentionModel myAttention = myAttentions.get(i);
            	RayUtils.logInfo("FansActivity", "attention:"+myAttention.getAttentionId()+myAttention.getUser().getNickname()+";fans:"+model.getAttentionId());
            	if(myAttention.getFriend().getId() == user.getId()){
            		attentionTv.setText(getString(R.string.cancel_attention));
            		flag = true;
            		break;
            	}
            }
            if(!flag){
            	attentionTv.setText(getString(R.string.attention));
            }
            
            // The label flips at once by comparing its text with the "follow" string, and the same
            // AddAttentionEvent is sent for both follow and unfollow. myAttentions is not updated
            // here, so a later rebind works the label out again from the last loaded list.
            attentionTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(attentionTv.getText().equals(getString(R.string.attention))){
	            		attentionTv.setText(getString(R.string.cancel_attention));
	            	}else{
	            		attentionTv.setText(getString(R.string.attention));
	            	}
	            	AddAttentionEvent event = new AddAttentionEvent(myUserId,user.getId());
	            	new HttpClient(AttentionActivity.this, getHandler(), event).send();
				}
			});
            
            return convertView;
        }

    }
}
