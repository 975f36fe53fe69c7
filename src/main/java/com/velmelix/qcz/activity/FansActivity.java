/*
 * Lists the followers of the user whose id arrives in the "id" extra and marks the ones the
 * signed-in user already follows. Requests run in sequence: onCreate loads the signed-in user's
 * attentions, and only when that response reaches onMessage is the fan list requested, so rows can
 * be compared against them. Tapping a row opens that fan's home page. Tapping a row's attention
 * label flips its text at once and sends a follow request for that fan.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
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
import com.velmelix.qcz.model.FansModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.AttentionEvent;
import com.velmelix.qcz.model.httpevent.FansEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.fans_lv)
	private ListView fansListView;

	private FansAdapter fansAdapter;
	/**
	 * A response replaces this list wholesale. FansAdapter reads the field on every call, so it
	 * always sees the current list.
	 */
	private List<FansModel> fans = new ArrayList<FansModel>();
	/**
	 * The signed-in user's id comes from the "sp_user" preferences and is 0 when none is stored.
	 */
	int userId;
	/**
	 * The user whose fans are listed; it is 0 when the extra is missing.
	 */
	private int targetUserId;
	private List<AttentionModel> attentions = new ArrayList<AttentionModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		ViewUtils.inject(this);
		targetUserId = getIntent().getIntExtra("id", 0);

		userId = getSharedPreferences("sp_user", MODE_PRIVATE).getInt("id", 0);

		fansAdapter = new FansAdapter();
		fansListView.setAdapter(fansAdapter);

		initListeners();

		// the fans are loaded once the own attentions have arrived
		loadAttentions();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("进入粉丝列表页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入粉丝列表页面");
		MobclickAgent.onPause(this);
	}

	private void initListeners() {
		findViewById(R.id.back_ryt).setOnClickListener(this);
		fansListView.setOnItemClickListener(this);
	}

	@Override
	public void onMessage(Message message) {
		// Every message is expected to carry an HttpEvent, and its requestCode selects the
		// handler.
		HttpEvent httpEvent = (HttpEvent) message.obj;
		switch (httpEvent.requestCode) {
		case HttpEvent.REQ_FANS_EVENT:
			FansEvent event = (FansEvent) httpEvent;
			fans = event.fans;
			fansAdapter.notifyDataSetChanged();
			break;
		case HttpEvent.REQ_ATTENTION_EVENT:
			AttentionEvent attentionEvent = (AttentionEvent) httpEvent;
			attentions = attentionEvent.attentions;
			// The fan list is requested only after the attentions have arrived, which keeps the
			// follow marks correct on the first draw.
			loadFans();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ryt:
			finish();
			break;
		default:
			break;
		}
	}

	private void loadFans() {
		FansEvent event = new FansEvent(targetUserId);
		new HttpClient(FansActivity.this, getHandler(), event).send();
	}

	private void loadAttentions() {
		AttentionEvent event = new AttentionEvent(userId);
		new HttpClient(FansActivity.this, getHandler(), event).send();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps directly into fans, the same list the adapter draws from.
		FansModel fansModel = fans.get(position);
		Intent intent = new Intent(FansActivity.this, UserHomeActivity.class);
		intent.putExtra("user", fansModel.getUser());
		startActivity(intent);
	}

	class FansAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fans.size();
		}

		@Override
		public Object getItem(int position) {
			return fans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Every view below is looked up again and rewritten, so
			// nothing from an earlier fan stays visible.
			if (convertView == null) {
				convertView = LayoutInflater.from(FansActivity.this).inflate(
						R.layout.item_listview_fans, null);
			}

			ImageView fansIconView = (ImageView) convertView
					.findViewById(R.id.fans_icon_iv);
			TextView nickNameView = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			TextView ndaysView = (TextView) convertView
					.findViewById(R.id.ndays_tv);
			final TextView attentionView = (TextView) convertView
					.findViewById(R.id.attention_tv);

			final FansModel fansModel = fans.get(position);
			final User user = fansModel.getUser();
			ImageLoader.displayImage(
					RayUtils.toFullUrl(user.getIconimg()), fansIconView, null,
					true, true);
			nickNameView.setText(user.getNickname());
			ndaysView.setText("已成长了" + user.getNdays() + "天");

			// The label is reset to the default before the scan, because a recycled row may still
			// show the cancel text.
			attentionView.setText(getString(R.string.attention));
			// A linear scan of attentions for each row. The first match switches the label and
			// stops the search.
			for (int i = 0; i < attentions.size(); i++) {
				AttentionModel attentionModel = attentions.get(i);
				RayUtils.logInfo(
						"FansActivity",
						"attention:" + attentionModel.getAttentionId()
								+ attentionModel.getUser().getNickname()
								+ ";fans:" + fansModel.getFanId());
				// A fan counts as followed when an attention's friend (the followed user) is this
				// fan.
				if (attentionModel.getFriend().getId() == fansModel.getUser()
						.getId()) {
					attentionView.setText(getString(R.string.cancel_attention));
					break;
				}
			}
			// A fresh listener is set on every bind, replacing the one on a recycled view, so it
			// always refers to this row's user.
			attentionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The label flips based on its current text. The same AddAttentionEvent for
					// this fan is sent in both directions.
					if (attentionView.getText().equals(
							getString(R.string.attention))) {
						attentionView
								.setText(getString(R.string.cancel_attention));
					} else {
						attentionView.setText(getString(R.string.attention));
					}

					AddAttentionEvent event = new AddAttentionEvent(userId,
							user.getId());
					new HttpClient(FansActivity.this, getHandler(), event)
							.send();
				}
			});
			return convertView;
		}
	}
}
