package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.adapter.FragmentAdapter;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.MsgNewCountEvent;
import com.velmelix.qcz.util.RayUtils;
import com.velmelix.qcz.view.CircleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tabs switch by toggling the visibility of three containers, not by swapping fragments.
 * The dynamic tab shows a ViewPager with three pages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "MainActivity";

	@ViewInject(R.id.tab_lyt)
	private LinearLayout tabBar;
	@ViewInject(R.id.content_fyt)
	private FrameLayout contentFrame;
	@ViewInject(R.id.mine_fyt)
	private FrameLayout mineFrame;

	@ViewInject(R.id.tablayout)
	private TabLayout tabLayout;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;

	@ViewInject(R.id.task_lyt)
	private LinearLayout taskTab;
	@ViewInject(R.id.task_iv)
	private ImageView taskIcon;
	@ViewInject(R.id.task_tv)
	private TextView taskLabel;

	@ViewInject(R.id.dynamic_lyt)
	private LinearLayout dynamicTab;
	@ViewInject(R.id.dynamic_iv)
	private ImageView dynamicIcon;
	@ViewInject(R.id.dynamic_tv)
	private TextView dynamicLabel;

	@ViewInject(R.id.mine_lyt)
	private LinearLayout mineTab;
	@ViewInject(R.id.mine_ryt)
	private RelativeLayout mineTabRelative;
	@ViewInject(R.id.mine_iv)
	private ImageView mineIcon;
	@ViewInject(R.id.mine_tv)
	private TextView mineLabel;
	@ViewInject(R.id.msg_total_iv)
	private CircleView msgTotalBadge;

	private TaskFragment taskFragment;

	private MineFragment mineFragment;

	List<BaseFragment> fragments;
	private List<String> tabTitles;
	private FragmentAdapter pagerAdapter;

	private int currentTab = 0;

	public int pageIndex = 0;
	/**
	 * Starting at 3000 means currentTimeMillis() - 3000 is always over 3000, so the first back
	 * press only shows the exit tip.
	 */
	private long lastBackPressTime = 3000;

	public static MainActivity instance;

	private int startTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MainActivity.instance = this;
		ViewUtils.inject(this);

		taskTab.setOnClickListener(this);
		dynamicTab.setOnClickListener(this);
		mineTabRelative.setOnClickListener(this);

		initViews();

		// 刷新新消息数量
		fetchNewMsgCount();
	}

	/**
	 * Branches on resultCode, not requestCode. mineFragment is never null here because initViews
	 * creates it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(1001 == resultCode) {
			if(mineFragment.isVisible()) {
				mineFragment.refreshData();
			}
		} else if(1002 == resultCode) {
			fetchNewMsgCount();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("进入主页页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入主页页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * The start state is the task tab: content visible, tab bar and mine hidden. This must match
	 * currentTab = 0, or the first task tap would do nothing.
	 */
	private void initViews() {
		tabBar.setVisibility(View.GONE);
		contentFrame.setVisibility(View.VISIBLE);
		mineFrame.setVisibility(View.GONE);
		taskIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_task_c));
		taskLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
		if(taskFragment == null) {
			taskFragment = new TaskFragment();
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.content_fyt, taskFragment);
		transaction.commit();

		// Titles and fragments are added in the same order, so pager position i shows title i.
		tabTitles = new ArrayList<String>();
		tabTitles.add("热门");
		tabTitles.add("最新");
		tabTitles.add("关注");

		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HotFragment());
		fragments.add(new NewFragment());
		fragments.add(new AttentionFragment());

		pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Position 1, the middle page, never gets onSetup. This includes the startup
				// selection in initViews.
				if(fragments != null && position != 1) {
					BaseFragment fragment = fragments.get(position);
					if(fragment.isVisible()) {
						if(null != fragment) {
							fragment.onSetup();
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		tabLayout.setTabTextColors(getResources().getColor(R.color.text_color2), Color.WHITE);
		tabLayout.setupWithViewPager(viewPager);
		// Must follow setupWithViewPager; before that call the tab layout has no tabs to select.
		tabLayout.getTabAt(1).select(); // 默认移到中间页

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mineTransaction = fragmentManager.beginTransaction();
		if(mineFragment == null) {
			mineFragment = new MineFragment();
		}
		mineTransaction.replace(R.id.mine_fyt, mineFragment);
		mineTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Runs on every tap, even on the tab already shown, so the badge refreshes each time.
		fetchNewMsgCount();
		switch (v.getId()) {
			case R.id.task_lyt:
				if(this.currentTab != 0) {
					MobclickAgent.onEvent(MainActivity.this, "进入任务页面");
					this.currentTab = 0;
					resetTabIcons();
					taskIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_task_c));
					taskLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
					tabBar.setVisibility(View.GONE);
					mineFrame.setVisibility(View.GONE);
					contentFrame.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.dynamic_lyt:
				if(this.currentTab != 1) {
					MobclickAgent.onEvent(MainActivity.this, "进入动态页面");
					this.currentTab = 1;
					resetTabIcons();
					dynamicIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_dynamic_c));
					dynamicLabel.setTextColor(getResources().getColor(R.color.colorPrimary));

					tabBar.setVisibility(View.VISIBLE);
					contentFrame.setVisibility(View.GONE);
					mineFrame.setVisibility(View.GONE);
				}

				break;
			case R.id.mine_ryt:
				if(this.currentTab != 2) {
					MobclickAgent.onEvent(MainActivity.this, "进入我的页面");
					this.currentTab = 2;
					resetTabIcons();
					mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_mine_c));
					mineLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
					mineFrame.setVisibility(View.VISIBLE);
					tabBar.setVisibility(View.GONE);
					contentFrame.setVisibility(View.GONE);
					mineFragment.refreshData();
				}
				break;
		}
	}

	/**
	 * Sets every tab to its unselected look. Callers then mark the chosen tab.
	 */
	private void resetTabIcons() {
		taskIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_task_hl));
		dynamicIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_dynamic_hl));
		mineIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_mine_hl));
		taskLabel.setTextColor(getResources().getColor(R.color.text_color));
		dynamicLabel.setTextColor(getResources().getColor(R.color.text_color));
		mineLabel.setTextColor(getResources().getColor(R.color.text_color));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// A second press within 3000 ms ends the process. For example, presses at t and t+2000
		// exit, while a second press at t+3500 shows the tip again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime  > 3000) {
				RayUtils.showShortToast(this, getString(R.string.exit_tips));
				lastBackPressTime = System.currentTimeMillis();
			}else {
				this.finish();
				System.exit(0);
			}

			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private int newMsgCount = 0;

	private void fetchNewMsgCount() {
		SharedPreferences sharedPreferences = getSharedPreferences("sp_user", Context.MODE_PRIVATE);
		// Without a stored login, 0 is sent as the user id.
		int uid = sharedPreferences.getInt("id", 0);
		MsgNewCountEvent event = new MsgNewCountEvent(uid);
		new HttpClient(this, getHandler(), event).send();
	}

	@Override
	public void onMessage(Message msg) {
		HttpEvent event = (HttpEvent) msg.obj;
		// Only the new-message count is handled; replies with other request codes are ignored.
		switch (event.requestCode) {
			case HttpEvent.REQ_MSG_NEW_COUNT_EVENT:
				newMsgCount = ((MsgNewCountEvent) event).newMsgCount;
				// A count of zero or below hides the badge. The raw count is still stored in
				// "new_msg_count".
				if(newMsgCount > 0) {
					msgTotalBadge.setVisibility(View.VISIBLE);
					msgTotalBadge.setBackgroundColor(getResources().getColor(R.color.red));
					msgTotalBadge.setText(newMsgCount + "");
				} else {
					msgTotalBadge.setVisibility(View.GONE);
				}
				SharedPreferences.Editor editor = getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit();
				editor.putInt("new_msg_count", newMsgCount);
				editor.commit();
				break;
		}
	}
}
