/*
 * Lets the user pick a gender and hands it back to the caller with RESULT_OK as the "gender"
 * extra, 1 for boy and 0 for girl. The incoming "gender" extra marks the current choice. Any other
 * value, including the default -1, leaves both marks as the layout sets them. Back closes the
 * screen without setting a result.
 */
package com.velmelix.qcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.umeng.analytics.MobclickAgent;

public class GenderActivity extends AppCompatActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back_iv)
	private ImageView backIcon;
	@ViewInject(R.id.boy_ryt)
	private RelativeLayout boyLayout;
	@ViewInject(R.id.girl_ryt)
	private RelativeLayout girlLayout;
	@ViewInject(R.id.boy_iv)
	private ImageView boyIcon;
	@ViewInject(R.id.girl_iv)
	private ImageView girlIcon;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("进入性别选择页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入性别选择页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gender);
		// The injected fields stay null until this call, so it must come before initListeners.
		ViewUtils.inject(this);
		initListeners();

		// 0 = girl, 1 = boy
		int gender = getIntent().getIntExtra("gender", -1);
		if (gender == 0) {
			boyIcon.setVisibility(View.GONE);
			girlIcon.setVisibility(View.VISIBLE);
		} else if (gender == 1) {
			boyIcon.setVisibility(View.VISIBLE);
			girlIcon.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		backIcon.setOnClickListener(this);
		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.boy_ryt:
			// The mark is updated just before finishing, so it is only briefly visible.
			boyIcon.setVisibility(View.VISIBLE);
			girlIcon.setVisibility(View.GONE);

			Intent intent = new Intent();
			intent.putExtra("gender", 1);
			// setResult has to come before finish for the caller to receive the choice.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.girl_ryt:
			boyIcon.setVisibility(View.GONE);
			girlIcon.setVisibility(View.VISIBLE);

			intent = new Intent();
			intent.putExtra("gender", 0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
