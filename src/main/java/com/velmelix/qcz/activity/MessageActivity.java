/*
 * Lists the signed-in user's messages and lets the user open them. onCreate reads the user id from
 * the "sp_user" preferences and sends a GetMessageEvent while a progress dialog is shown. The
 * reply arrives in onMessage, which closes the dialog and appends the messages to MsgAdapter's
 * list. Tapping a row sends an UpdateMsgStatusEvent and marks the row read on screen. When the
 * message carries a non-zero read state, the tap also opens that dynamic's detail screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.MessageModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.GetMessageEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.UpdateMsgStatusEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.listview)
	private ListView listView;

	/**
	 * Owns the messages on screen; onMessage and onItemClick reach the list through getMessages
	 * and then call notifyDataSetChanged.
	 */
	private MsgAdapter adapter;

	/**
	 * Read once in onCreate; it is 0 when no id is stored.
	 */
	private int userId;

	/**
	 * Kept in a field so that onMessage can dismiss the dialog that loadMessages opened.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		ViewUtils.inject(this);

		adapter = new MsgAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.back_ryt).setOnClickListener(this);

		SharedPreferences preferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		userId = preferences.getInt("id", 0);

		loadMessages();
	}

	private void loadMessages() {

		progressDialog = ProgressDialog.show(this, "", "加载中...", true);

		GetMessageEvent event = new GetMessageEvent(userId);
		HttpClient client = new HttpClient(this, getHandler(), event);
		client.send();
	}

	@Override
	public void onMessage(Message message) {

		HttpEvent event = (HttpEvent) message.obj;
		// Only the message-list reply is handled; any other reply, such as the one for
		// UpdateMsgStatusEvent, falls through the switch with no effect.
		switch (event.requestCode) {

			case HttpEvent.REQ_GET_MESSAGE_EVENT:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				GetMessageEvent getMessageEvent = (GetMessageEvent) event;
				// Appends rather than replaces, so the list holds a single copy of each message
				// because loadMessages runs once, from onCreate.
				adapter.getMessages().addAll(getMessageEvent.messages);
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.back_ryt:
				// Returns result code 1002, the same number MineFragment uses as the request code
				// when it starts this screen.
				setResult(1002, new Intent());
				finish();
				break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		MessageModel msg = adapter.getMessages().get(position);

		// 请求服务器，将该条消息设置为已读
		UpdateMsgStatusEvent event = new UpdateMsgStatusEvent(msg.getMessageId());
		HttpClient client = new HttpClient(MessageActivity.this, getHandler(), event);
		client.send();

		Button unreadLabel = (Button) view.findViewById(R.id.red_msg_item_tip_head);
		if (unreadLabel != null) {

			// getView treats a badge count of 1 as read, so setting it keeps the label hidden when
			// this row is rebound or its view is reused for another position.
			msg.setBadgeCount(1);
			adapter.notifyDataSetChanged();

			unreadLabel.setVisibility(View.GONE);// 隐藏未读消息标签
		}

		// 根据msg对应的动态id，进入动态详情
		switch (msg.getReadState()) {

			// A read state of 0 opens nothing. Any other value is sent as the "id" extra; for
			// example, 57 opens DynamicDetailActivity with id 57.
			case 0:
				break;
			default:
				Intent intent = new Intent(MessageActivity.this, DynamicDetailActivity.class);
				intent.putExtra("id", msg.getReadState());

				startActivity(intent);
				break;
		}
	}

	/**
	 * A non-static inner adapter, so the avatar listener's startActivity runs on the enclosing
	 * activity.
	 */
	class MsgAdapter extends BaseAdapter {

		Context context;

		private List<MessageModel> messages;

		public MsgAdapter(Context context) {
			this.context = context;
			messages = new ArrayList<MessageModel>();
		}

		public List<MessageModel> getMessages() {
			return messages;
		}

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the row id, so an id stays tied to a message only while the
			// list keeps its order.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled row is offered. A reused row keeps its old state,
			// which is why the label and reply visibility below are set in both branches.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_msg, null);
			}

			ImageView msgIcon = (ImageView) convertView.findViewById(R.id.msg_icon_iv);
			TextView userNickname = (TextView) convertView.findViewById(R.id.nickname_tv);
			TextView msgInfo = (TextView) convertView.findViewById(R.id.info_tv);
			TextView replyInfo = (TextView) convertView.findViewById(R.id.resv_tv);

			MessageModel msg = messages.get(position);
			Button unreadLabel = (Button) convertView.findViewById(R.id.red_msg_item_tip_head);
			// 设置已读未读消息
			if (msg.getBadgeCount() == 1) {
				// 已读消息
				unreadLabel.setVisibility(View.GONE);
			} else {
				// 未读消息
				unreadLabel.setVisibility(View.VISIBLE);
			}

			final User user = msg.getSender();
			String icon = user.getIconimg();
			// The avatar is loaded only when the sender has an icon path, which is passed through
			// RayUtils.toFullUrl first.
			if(!TextUtils.isEmpty(icon)) {
				ImageLoader.displayImage(RayUtils.toFullUrl(icon), msgIcon, null, true, true);
			}

			userNickname.setText(user.getNickname());
			msgInfo.setText(msg.getTitle());

			if (!TextUtils.isEmpty(msg.getBody())) {
				replyInfo.setText(msg.getBody());
				replyInfo.setVisibility(View.VISIBLE);
			} else {
				replyInfo.setVisibility(View.GONE);
			}

			/**
			 * 为头像设置监听器, 点击头像，进入UserHomeActivity
			 */
			msgIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(context, UserHomeActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each resume-pause pair counts as one
		// visit.
		MobclickAgent.onPageStart("进入消息页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入消息页面");
		MobclickAgent.onPause(this);
	}
}
