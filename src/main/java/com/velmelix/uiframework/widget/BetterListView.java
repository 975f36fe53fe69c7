/*
 * A ListView with a pull-to-refresh header above its items and a loading footer below them. A
 * touch down cancels any running header animation and records the start point. Moves at the top of
 * the list resize the header to half the drag distance, and crossing refreshThreshold flips
 * pullReady and the header text. On release the view either starts a refresh or animates the
 * header closed, stepping through RefreshHandler messages. completeRefresh closes the header
 * again, and startLoadingMore and completeLoadMore switch the footer and the load-more callback.
 */
package com.velmelix.uiframework.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.util.DisplayUtils;

import java.lang.ref.WeakReference;

public class BetterListView extends ListView {
	/**
	 * Layout root added as the list's only header. setHeaderHeight changes its height to show the
	 * pull distance.
	 */
	private View headerView = null;
	private View headerContentView = null;
	private TextView headerText = null;
	private View progressBar;
	private View footerView = null;

	/**
	 * downY is where the current gesture started; lastY is the previous move's Y, so each move's
	 * direction is its sign against lastY.
	 */
	private float downY = 0, lastY = 0;
	private int headerTop = 0; // 第一个子View的top值
	/**
	 * Header height when the finger went down, so a new drag continues from a partly open header
	 * instead of jumping to 0.
	 */
	private int headerBaseHeight = 0; // header的起点高度

	private boolean touchDownSent = false; // 按下的消息是否发送过
	private boolean pullReady = false; // 可以释放刷新
	private boolean refreshing = false; // 正在加载
	private boolean footerShown = false;
	private int refreshThreshold = 0; // 刷新阈限

	private OnRefreshListener refreshListener = null;
	private OnLoadMoreListener loadMoreListener = null;
	boolean footerEnabled = true;
	private boolean pullEnabled = true;

	private RefreshHandler refreshHandler;

	public BetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BetterListView(Context context) {
		super(context);
		initView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
		if (!footerEnabled) {
			removeFooter();
		} else {
			addFooter();
		}
	}

	private void addFooter() {
		if (getFooterViewsCount() == 0)
			addFooterView(footerView);
	}

	final void removeFooter() {
		if (getFooterViewsCount() > 0)
			removeFooterView(footerView);
	}

	public void showFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	public void hideFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	public void setPullEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}

	/**
	 * Animates the header from the threshold height down to 0 with what 1. The step is queued on
	 * the handler rather than run here, so when it runs on this view's thread refreshing is
	 * already false and setHeaderHeight resets the text and pullReady.
	 */
	public void completeRefresh() {
		refreshHandler.sendMessage(refreshHandler.obtainMessage(1,
				refreshThreshold, 0));
		refreshing = false;// 刷新结束
		invalidateViews();
	}

	public void completeLoadMore() {
		footerShown = false;
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops any header animation still queued, so the finger takes over from the
				// header's current height.
				refreshHandler.removeMessages(0);
				refreshHandler.removeMessages(1);

				downY = lastY = ev.getY();
				// 用来保持headerView的初始高度
				if (headerView.getLayoutParams() != null) {
					// Height is taken from the layout params because they hold the value last
					// given by setHeaderHeight, which may still be mid-animation.
					headerBaseHeight = headerView.getLayoutParams().height;
				}
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				if (!refreshing) {// 正在加载时不做任何处理
					if (pullReady) {// 可以释放刷新
						startRefreshing();
						// Animates toward refreshThreshold. With density 2 the threshold is 74 px;
						// a 200 px drag from base 0 gives arg1 100, which shrinks step by step,
						// drops to 73 and is then set to exactly 74.
						refreshHandler.sendMessage(refreshHandler.obtainMessage(
								0, (int) (ev.getY() - downY) / 2
										+ headerBaseHeight, 0));
					} else if (getChildAt(0).getTop() == 0) {
						refreshHandler.sendMessage(refreshHandler.obtainMessage(
								1, (int) (ev.getY() - downY) / 2
										+ headerBaseHeight, 0));
					}
				} else {// 正在刷新，释放时调整headerView高度
					// During a refresh any release brings the header back to the threshold height;
					// a start below it is set straight to the threshold.
					refreshHandler.sendMessage(refreshHandler.obtainMessage(0,
							(int) (ev.getY() - downY) / 2
									+ headerBaseHeight, 0));
				}
				// Lets the next gesture's first upward move be turned into a down again.
				touchDownSent = false;
				break;
			case MotionEvent.ACTION_MOVE:
				headerTop = getChildAt(0).getTop();
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (pullEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& getFirstVisiblePosition() == 0) {
				// delta gives the direction since the last move, while height follows the whole
				// drag halved. For example, down at 300 with base 0 and now at 380 gives height
				// 40, clamped at 0 on upward drags.
				float delta = ev.getY() - lastY;
				int height = (int) (ev.getY() - downY) / 2 + headerBaseHeight;
				if (height < 0) {
					height = 0;
				}
				// Moves within the touch slop leave the header alone so taps and tiny jitters do
				// not resize it.
				if (Math.abs(downY - ev.getY()) > ViewConfiguration.get(
						getContext()).getScaledTouchSlop()) {
					if (delta > 0) {
						// 下滑，调整高度
						if (getChildAt(0).getTop() == 0) {
							if (headerTop < 0) {
								// 什么都不做
							}

							setHeaderHeight(height);

							// 取消子View事件
							ev.setAction(MotionEvent.ACTION_CANCEL);
							touchDownSent = false;// 触发重新发送touch down
						}
					} else if (delta < 0) {
						// 上滑，调整高度
						// 重新发送touch事件
						if (getChildAt(0).getTop() == 0) {
							setHeaderHeight(height);
							// Once the second child reaches the top, the header has shrunk away.
							// The move is sent once as a down, so the list starts normal scrolling
							// from here.
							if (getChildAt(1) != null
									&& getChildAt(1).getTop() <= 1
									&& !touchDownSent) {
								// 重新发送touch down事件
								ev.setAction(MotionEvent.ACTION_DOWN);
								touchDownSent = true;
							}
						}
					}
				}
				lastY = ev.getY();
			}
		}

		// Any exception from the platform dispatch is printed and the event is reported as
		// unhandled.
		try {
			ret = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is always the header, because it is added before any adapter items, so taps
		// on it are consumed.
		if (position == 0) // disallow header onClick
			return true;
		return super.performItemClick(view, position, id);
	}

	private void initView() {
		headerView = inflate(getContext(), R.layout.better_listview_header, null);
		headerContentView = headerView
				.findViewById(R.id.refreshable_list_header);
		progressBar = headerView.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		headerText = (TextView) headerView
				.findViewById(R.id.refreshable_list_text);

		addHeaderView(headerView);

		// 37 dp converted to pixels; a pull taller than this arms the refresh.
		refreshThreshold = (int) (37 * getContext().getResources()
				.getDisplayMetrics().density);

		// Starts with the header collapsed and its content hidden.
		setHeaderHeight(0);

		footerView = inflate(getContext(), R.layout.widget_loading, null);
		footerView.setPadding(0, DisplayUtils.dpToPx(7), 0, DisplayUtils.dpToPx(7));
		addFooterView(footerView);

		refreshHandler = new RefreshHandler(this);
		// A null listener still marks the header clickable, so taps on it do not fall through.
		headerView.setOnClickListener(null);

		setOnScrollListener(new BetterListScrollListener(this));
	}

	private void setHeaderHeight(int height) {
		// At 1 px or less the content is hidden so no text shows in a nearly closed header.
		if (height <= 1) {
			headerContentView.setVisibility(View.GONE);
		} else {
			headerContentView.setVisibility(View.VISIBLE);
		}

		// apply the height to the outer header
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView
				.getLayoutParams();
		// Params can be null before the header is first laid out, so defaults are built here.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp.height = height;
		headerView.setLayoutParams(lp);

		// reset the content header's gravity to CENTER_VERTICAL
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) headerContentView
				.getLayoutParams();
		if (lp2 == null) {
			lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		lp2.gravity = Gravity.CENTER_VERTICAL;
		headerContentView.setLayoutParams(lp2);

		// While refreshing, the loading text and spinner stay as they are. Otherwise text changes
		// only on crossing the threshold, and a height exactly equal to it keeps the current
		// state.
		if (!refreshing) {
			progressBar.setVisibility(View.GONE);
			if (height > refreshThreshold && !pullReady) {
				headerText.setText(getContext().getString(
						R.string.releast_to_refresh));
				pullReady = true;
			} else if (height < refreshThreshold && pullReady) {
				headerText.setText(getContext().getString(
						R.string.pull_to_refresh));
				pullReady = false;
			}
		}
	}

	private void startRefreshing() {
		progressBar.setVisibility(View.VISIBLE);
		headerText.setText(getContext().getString(
				R.string.loading));
		// Set before the listener runs, so a listener that calls completeRefresh right away clears
		// it again.
		refreshing = true;
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	final void startLoadingMore() {
		// footerShown lets onLoadMore fire once until completeLoadMore resets it.
		if (!footerShown) {
			footerShown = true;
			footerView.setVisibility(View.VISIBLE);
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	private static final class RefreshHandler extends Handler {
		/**
		 * Weak, so queued animation steps do not keep a detached list alive; steps for a collected
		 * view are dropped.
		 */
		private WeakReference<BetterListView> viewRef;

		public RefreshHandler(BetterListView view) {
			this.viewRef = new WeakReference<BetterListView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BetterListView view = null;
			if (this.viewRef != null) {
				view = viewRef.get();
				if (view == null) {
					return;
				}
			}

			// what 0 targets the threshold height (the header stays open), and what 1 targets 0
			// (closed).
			int height = 0;
			switch (msg.what) {
			case 0:
				height = view.refreshThreshold;
				break;
			case 1:
				height = 0;
				break;
			}

			// Each step moves a quarter of the remaining distance, then 1px once the quarter
			// rounds to 0. For example, 100 to 0 goes 100, 75, 57… down to 0. Once arg1 is below
			// the target, the header is set to the target and it stops.
			if (msg.arg1 >= height) {
				view.setHeaderHeight(msg.arg1);
				int space = (msg.arg1 - height) / 4;
				if (space == 0) {
					sendMessage(obtainMessage(msg.what, msg.arg1 - 1, 0));
				} else {
					sendMessage(obtainMessage(msg.what, msg.arg1 - space, 0));
				}
			} else {
				view.setHeaderHeight(height);
			}
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
