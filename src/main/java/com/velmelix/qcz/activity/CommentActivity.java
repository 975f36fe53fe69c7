/*
 * Screen for writing a comment on a feed item, or a reply to another user when a User extra is
 * passed. Submitting builds an AddCommentEvent and sends it through HttpClient with this
 * activity's handler. The outcome comes back in onMessage, which on success shows a toast, returns
 * RESULT_SUCCESS to the caller and closes the screen.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.httpevent.AddCommentEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 获取编写评论内容
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CommentActivity";

	/**
	 * Passed to setResult after a successful post, so the caller can tell it apart from a plain
	 * Back.
	 */
	private static final int RESULT_SUCCESS = 100;

	@ViewInject(R.id.comment_et)
	private EditText commentEditText;

	@ViewInject(R.id.finish_tv)
	private Button finishButton;

	@ViewInject(R.id.back_iv)
	private ImageView backButton;

	/**
	 * 当前用户ID --- 动态ID
	 */
	private int userId, feedId;

	/**
	 * reply
	 */
	private User replyUser;

	private String content;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ViewUtils.inject(this);

		// Null when the screen opens without a "user" extra; this null check decides between a new
		// comment and a reply throughout the class.
		replyUser = (User) getIntent().getSerializableExtra("user");

		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// Both ids default to -1 when no user id is stored or no feed id was passed, and they are
		// sent as they are.
		userId = getSharedPreferences("sp_user", Context.MODE_PRIVATE).getInt(
				"id", -1);
		feedId = getIntent().getIntExtra("myfunId", -1);
		if (replyUser != null) {
			commentEditText.setHint("回复@" + replyUser.getNickname());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the visit is tracked as a pair.
		MobclickAgent.onPageStart("进入动态评论页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入动态评论页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * 提交评论内容
	 */
	private void submitComment() {
		// Whitespace-only input trims to an empty string and is not sent.
		content = commentEditText.getText().toString().trim();

		if (!TextUtils.isEmpty(content)) {
			// Blocks repeated taps while a request is pending; onMessage re-enables the button
			// after both success and failure.
			finishButton.setClickable(false);

			// 评论
			if (replyUser == null) {
				final AddCommentEvent httpEvent = new AddCommentEvent(userId,
						feedId, content);

				new HttpClient(this, getHandler(), httpEvent).send();
			} else { // 对评论进行回复
				RayUtils.logInfo(TAG, "userId:" + userId + ";myfunId:" + feedId
						+ ";ruserId:" + replyUser.getId());
				final AddCommentEvent httpEvent = new AddCommentEvent(userId,
						feedId, content, replyUser.getId());

				new HttpClient(this, getHandler(), httpEvent).send();
			}

		}
	}

	@Override
	public void onMessage(final Message msg) {
		// Treats msg.obj as the AddCommentEvent that submitComment sent.
		final AddCommentEvent httpEvent = (AddCommentEvent) msg.obj;
		if (httpEvent.success) {
			if (replyUser == null) {
				RayUtils.showShortToast(this,
						getString(R.string.success_add_comment));
			} else {
				RayUtils.showShortToast(this,
						getString(R.string.success_repeat_comment));
			}

			final Intent intent = new Intent();
			setResult(RESULT_SUCCESS, intent);
			finish();
		} else {
			RayUtils.showShortToast(this, getString(R.string.error_network));
		}
		finishButton.setClickable(true);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.finish_tv:
			submitComment();
			break;
		}

	}

}
