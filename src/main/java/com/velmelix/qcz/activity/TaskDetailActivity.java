/*
 * Shows one task's detail screen: a cover image, a horizontal strip of community images, a
 * horizontal list of weekly summaries, and a statistics fragment opened from the year row.
 * onCreate reads the task id, type, name and start date from the launching Intent and starts a
 * chain of three requests. Each reply arrives in onMessage, which stores its data and sends the
 * next request, so the cover record comes first, then the community list, then the week data. The
 * two inner adapters read the activity's image list and weekList directly, and each image holder
 * sizes itself from the screen width the activity measures.
 */
package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.httpevent.GetTaskWeekEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.NewestRecordEvent;
import com.velmelix.qcz.model.httpevent.TaskCommunityListEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 任务详情页
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener, TaskTotalFragment.OnViewClickListener {
	private final static String TAG = TaskDetailActivity.class.getSimpleName();

	@ViewInject(R.id.back_iv)
	private ImageView backView;
	@ViewInject(R.id.title_tv)
	private TextView titleView;
	@ViewInject(R.id.main_iv)
	private ImageView mainImageView;
	@ViewInject(R.id.recyclerview)
	private RecyclerView recyclerView;
	@ViewInject(R.id.year_ryt)
	private RelativeLayout yearLayout;
	@ViewInject(R.id.year_tv)
	private TextView yearView;
	@ViewInject(R.id.task_total_show_fyt)
	private FrameLayout taskTotalContainer;
	private ProgressDialog progressDialog;

	/**
	 * Read from the launching Intent in onCreate; -1 when the extra is absent, and requests then
	 * send it as the string "-1".
	 */
	private int taskId;
	private int taskType;
	private String taskName;
	private String imagePath;
	/**
	 * Start date of the task, used as the first date of the week request and passed to the
	 * statistics fragment.
	 */
	private String dateStr;
	ImageAdapter imageAdapter;
	private TaskTotalFragment totalFragment;

	/**
	 * Advanced by one in the idle-scroll check each time scrolling stops on the last image while
	 * the server still reports more pages.
	 */
	int pageIndex = 0;
	/**
	 * Set to true when the statistics panel is opened from the year row.
	 */
	private boolean totalShown = false;

	int lastVisiblePosition = 0;  //当前屏幕中可见的最后一个图片的position
	boolean isLastPage = false;  //服务器返回的分页标记

	@ViewInject(R.id.total_rv)
	private RecyclerView totalRecyclerView;
	private TaskTotalAdapter totalAdapter;
	/**
	 * Each inner list holds the records of one week; onMessage appends to it and TaskTotalAdapter
	 * reads it by position.
	 */
	private List<List<DynamicModel>> weekList = new ArrayList<>();  //保存每周的小记

	/**
	 * Stays 0 until readScreenWidth runs, which each image ViewHolder constructor calls before it
	 * uses this width.
	 */
	private int screenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_task_detail);
		ViewUtils.inject(this);
		taskId = getIntent().getIntExtra("id", -1);
		taskType = getIntent().getIntExtra("type", -1);
		taskName = getIntent().getStringExtra("name");
		dateStr = getIntent().getStringExtra("datestr");

		// The adapters must exist before loadNewestRecord, because every reply handled in
		// onMessage writes into imageAdapter or totalAdapter.
		bindClickListeners();

		initRecyclerViews();

		loadNewestRecord();
	}

	/**
	 * Returns the live list rather than a copy, so callers see weeks appended later by onMessage.
	 */
	public List<List<DynamicModel>> getWeekList() {
		return weekList;
	}

	private void bindClickListeners() {
		backView.setOnClickListener(this);
		mainImageView.setOnClickListener(this);
		yearLayout.setOnClickListener(this);
	}

	private void initRecyclerViews() {
		titleView.setText(taskName);
		final LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		imageAdapter = new ImageAdapter(this);
		recyclerView.setAdapter(imageAdapter);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {   //返回静止状态说明停止滑动了 才去判断是不是最后一个
					//判断是否滚动到底
					if (lastVisiblePosition + 1 == imageAdapter.getItemCount() && !isLastPage) {
						pageIndex++;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// findLastVisibleItemPosition() is stored as the last
				// visible position that the idle-state check in onScrollStateChanged compares
				// against the adapter's item count.
				lastVisiblePosition = manager.findLastVisibleItemPosition();

			}
		});
		LinearLayoutManager totalManager = new LinearLayoutManager(this);
		totalManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		totalRecyclerView.setLayoutManager(totalManager);
		totalAdapter = new TaskTotalAdapter(this);
		totalRecyclerView.setAdapter(totalAdapter);
	}

	private void loadNewestRecord() {
		// Dismissed in onMessage when the first reply of any kind arrives.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		NewestRecordEvent event = new NewestRecordEvent(taskId + "");
		HttpClient httpClient = new HttpClient(this, getHandler(), event);
		httpClient.send();
	}

	private void loadCommunityList() {
		// Unlike the other two requests, this one is keyed by the task type, not the task id.
		TaskCommunityListEvent event = new TaskCommunityListEvent(taskType + "");
		HttpClient httpClient = new HttpClient(this, getHandler(), event);
		httpClient.send();
	}

	private void loadWeekData() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The requested range runs from dateStr to today's date in the yyyy-MM-dd pattern.
		GetTaskWeekEvent event = new GetTaskWeekEvent(taskId + "", dateStr, df.format(new Date()));
		HttpClient httpClient = new HttpClient(this, getHandler(), event);
		httpClient.send();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must be the same string passed to onPageEnd in onPause so the two calls
		// pair up.
		MobclickAgent.onPageStart("进入任务统计页面"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入任务统计页面"); //统计页面
		MobclickAgent.onPause(this);   //统计时长
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				TaskDetailActivity.this.finish();
				break;
			case R.id.main_iv:  //显示任务封面图大图
				// imagePath stays null until the newest-record reply sets it, so a tap before then
				// or with no cover does nothing.
				if (!TextUtils.isEmpty(imagePath)) {
					Intent intent = new Intent(this, ShowImageActivity.class);
					intent.putExtra("path", imagePath);
					startActivity(intent);
				}
				break;
			case R.id.year_ryt:  //点击显示任务统计详情
				// The panel is shown and the year row made unclickable until onTitleYearClick
				// restores it, which stops a second tap from stacking transactions.
				totalShown = true;
				taskTotalContainer.setVisibility(View.VISIBLE);
				yearLayout.setClickable(false);
				// The fragment is created and added only once; later taps just show its container
				// again.
				if (totalFragment == null) {
					totalFragment = new TaskTotalFragment();
					//传递任务信息
					Bundle bundle = new Bundle();
					bundle.putInt("id", taskId);
					bundle.putString("datestr", dateStr);
					totalFragment.setArguments(bundle);

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.add(R.id.task_total_show_fyt, totalFragment);
					fragmentTransaction.commit();
				}
				break;
		}
	}

	@Override
	public void onMessage(Message msg) {
		// Every message handled here is assumed to carry an HttpEvent whose requestCode picks the
		// branch.
		HttpEvent event = (HttpEvent) msg.obj;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		switch (event.requestCode) {
			case HttpEvent.REQ_NEWEST_RECORD_EVENT:
				NewestRecordEvent recordEvent = (NewestRecordEvent) event;
				imagePath = recordEvent.latestPath;
				if (!TextUtils.isEmpty(imagePath)) {
					// The stored path is relative and made absolute by RayUtils.toFullUrl before
					// loading.
					ImageLoader.displayImage(RayUtils.toFullUrl(imagePath), mainImageView,
												 new CommonUtil.ClipRect(360, 172), true, false);
				}

				// Sent only after the newest record arrives, which keeps the three requests in
				// order.
				loadCommunityList();
				break;
			case HttpEvent.REQ_TASK_COMMUNITY_EVENT:
				TaskCommunityListEvent commListEvent = (TaskCommunityListEvent) event;
				isLastPage = commListEvent.lastPage;  //记录服务器是不是有下一页数据了
				// New dynamics are appended to the adapter's list rather than replacing it, then
				// the whole strip is redrawn.
				imageAdapter.getImages().addAll(commListEvent.dynamics);
				imageAdapter.notifyDataSetChanged();

				loadWeekData();
				break;
			case HttpEvent.REQ_TASK_WEEK_EVENT:
				GetTaskWeekEvent weekEvent = (GetTaskWeekEvent) event;
				// Weeks are appended, then the week list is redrawn.
				weekList.addAll(weekEvent.weeks);
				totalAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onTitleYearClick() {
		taskTotalContainer.setVisibility(View.GONE);
		yearLayout.setClickable(true);
	}

	/**
	 * One row per week in weekList; the row's color cycles by position and each day of the week is
	 * shown only if that week has a record on that day.
	 */
	class TaskTotalAdapter extends RecyclerView.Adapter {
		private Context context;

		public TaskTotalAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemCount() {
			return weekList.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return onCreateTotalViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindTotalViewHolder((TotalViewHolder) holder, position);
		}

		public TotalViewHolder onCreateTotalViewHolder(ViewGroup parent, int viewType) {
			return new TotalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_task_total, parent, false));
		}

		public void bindTotalViewHolder(TotalViewHolder holder, int position) {
			List<DynamicModel> week = weekList.get(position);
			// Colors repeat every five weeks: position 7 gives index 2 and so week_color_3, the
			// same as position 2.
			int colorIndex = position % 5;
			// A default set before the switch; since position is never negative, colorIndex is 0
			// to 4 and a case always replaces it.
			int color = getResources().getColor(R.color.week_color_1);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_semi_circle_1);

			switch (colorIndex) {
				case 0:
					color = getResources().getColor(R.color.week_color_1);
					drawable = getResources().getDrawable(R.drawable.ic_semi_circle_1);
					break;
				case 1:
					color = getResources().getColor(R.color.week_color_2);
					drawable = getResources().getDrawable(R.drawable.ic_semi_circle_2);
					break;
				case 2:
					color = getResources().getColor(R.color.week_color_3);
					drawable = getResources().getDrawable(R.drawable.ic_semi_circle_3);
					break;
				case 3:
					color = getResources().getColor(R.color.week_color_4);
					drawable = getResources().getDrawable(R.drawable.ic_semi_circle_4);
					break;
				case 4:
					color = getResources().getColor(R.color.week_color_5);
					drawable = getResources().getDrawable(R.drawable.ic_semi_circle_5);
					break;
			}
			// The label is 1-based: position 0 reads "第1周".
			holder.weekView.setText("第" + (position + 1) + "周");
			holder.weekView.setTextColor(color);
			holder.semiCircleView.setImageDrawable(drawable);


			// Every day starts hidden, so a recycled holder shows none of the days of a week it
			// showed before.
			for (View day : new View[]{holder.sunLayout, holder.monLayout, holder.tueLayout, holder.wedLayout, holder.thuLayout, holder.friLayout, holder.satLayout}) {
				day.setVisibility(View.INVISIBLE);
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < week.size(); ++i) {
				String date = week.get(i).getTimeStr();
				try {
					if (i == 0) {  //设置周时间范围
						// Only the first record sets the date range, taken as the week that
						// contains it. If RayUtils returns the yyyy-MM-dd form, substring(5) drops
						// the year and dash and the replace turns "MM-dd" into "MM/dd".
						holder.startDayView.setText(RayUtils.getWeekStartDay(date).substring(5).replace("-", "/"));
						holder.endDayView.setText(RayUtils.getWeekEndDay(date).substring(5).replace("-", "/"));
					}
					Calendar cal = Calendar.getInstance();
					cal.setTime(df.parse(date));
					// Calendar numbers the days Sunday = 1 through Saturday = 7, which is why case
					// 1 is the Sunday cell.
					switch (cal.get(Calendar.DAY_OF_WEEK)) {
						case 1:  //周日
							holder.sunLayout.setVisibility(View.VISIBLE);
							holder.sunLayout.setBackgroundColor(color);
							break;
						case 2:  //周一
							holder.monLayout.setVisibility(View.VISIBLE);
							holder.monLayout.setBackgroundColor(color);
							break;
						case 3:
							holder.tueLayout.setVisibility(View.VISIBLE);
							holder.tueLayout.setBackgroundColor(color);
							break;
						case 4:
							holder.wedLayout.setVisibility(View.VISIBLE);
							holder.wedLayout.setBackgroundColor(color);
							break;
						case 5:
							holder.thuLayout.setVisibility(View.VISIBLE);
							holder.thuLayout.setBackgroundColor(color);
							break;
						case 6:
							holder.friLayout.setVisibility(View.VISIBLE);
							holder.friLayout.setBackgroundColor(color);
							break;
						case 7:
							holder.satLayout.setVisibility(View.VISIBLE);
							holder.satLayout.setBackgroundColor(color);
							break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}


		/**
		 * Looks up the week label, the range texts, the semicircle image and the seven day cells
		 * once when the row is created.
		 */
		class TotalViewHolder extends RecyclerView.ViewHolder {

			TextView startDayView, endDayView, weekView;
			ImageView semiCircleView;
			RelativeLayout monLayout, tueLayout, wedLayout, thuLayout, friLayout, satLayout, sunLayout;

			public TotalViewHolder(View itemView) {
				super(itemView);
				startDayView = (TextView) itemView.findViewById(R.id.start_day_tv);
				endDayView = (TextView) itemView.findViewById(R.id.end_day_tv);
				weekView = (TextView) itemView.findViewById(R.id.week_tv);
				semiCircleView = (ImageView) itemView.findViewById(R.id.semi_circle_iv);
				monLayout = (RelativeLayout) itemView.findViewById(R.id.mon_ryt);
				tueLayout = (RelativeLayout) itemView.findViewById(R.id.tue_ryt);
				wedLayout = (RelativeLayout) itemView.findViewById(R.id.wed_ryt);
				thuLayout = (RelativeLayout) itemView.findViewById(R.id.thu_ryt);
				friLayout = (RelativeLayout) itemView.findViewById(R.id.fri_ryt);
				satLayout = (RelativeLayout) itemView.findViewById(R.id.sat_ryt);
				sunLayout = (RelativeLayout) itemView.findViewById(R.id.sun_ryt);
			}
		}
	}


	/**
	 * Owns the list of community images; onMessage fills it through getImages, and each cell opens
	 * that dynamic's detail page when tapped.
	 */
	class ImageAdapter extends RecyclerView.Adapter {
		private List<DynamicModel> images;
		Context context;

		public ImageAdapter(Context context) {
			this.context = context;
			images = new ArrayList<>();
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return onCreateImageViewHolder(parent, viewType);
		}

		public List<DynamicModel> getImages() {
			return images;
		}


	@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindImageViewHolder((ViewHolder) holder, position);
		}

		public ViewHolder onCreateImageViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
		}

		public void bindImageViewHolder(ViewHolder holder, int position) {
			// Final so the click listener below can capture it and pass its dynamic id.
			final DynamicModel model = images.get(position);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A new BitmapUtils is made on each bind; it loads the image from the full URL into
			// the cell.
			BitmapUtils bitmapUtils = new BitmapUtils(context);

			bitmapUtils.display(holder.imageView, RayUtils.toFullUrl(model.getPath()));

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("id", model.getDynamicId());
					context.startActivity(intent);
				}
			});

		}


		class ViewHolder extends RecyclerView.ViewHolder {
			ImageView imageView;

			public ViewHolder(View itemView) {
				super(itemView);
				imageView = (ImageView) itemView.findViewById(R.id.iv);

				/* 测量屏幕的宽 */
				readScreenWidth();
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				// Four cells share the screen width minus 32 dp: at 1080 px and density 3, 32 dp
				// is 96 px, so each cell is (1080 - 96) / 4 = 246 px wide.
				lp.width = (screenWidth - dipToPx(getApplicationContext(),32))/4;
				imageView.setLayoutParams(lp);
			}
		}

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 32 dp at density 1.5 is 48.0 +
	 * 0.5, which gives 48.
	 */
	public int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The inverse of dipToPx with the same rounding: 100 px at density 3 is 33.33 + 0.5, which
	 * gives 33.
	 */
	public int pxToDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Reads the default display's width in pixels into screenWidth; each image ViewHolder calls it
	 * when it is created.
	 */
	private void readScreenWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

	}
}
