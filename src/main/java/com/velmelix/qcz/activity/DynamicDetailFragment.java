/*
 * Shows one dynamic item in detail: the author's avatar, nickname and age, the main image, type
 * label, text, like and comment counts, a horizontal strip of likers' avatars and up to ten
 * comments. onViewCreated reads the "model", "zanFlag" and "commentFlag" arguments. It then runs
 * initViews, which looks up the views and attaches both adapters, followed by bindData, which
 * fills them. updateDynamic refreshes the same views later through bindData, so it depends on
 * initViews having run. Tapping the line layout opens the author's task line, and tapping the main
 * image opens it full screen.
 */
package com.velmelix.qcz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.adapter.CommentAdapter;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageView iconView;
	private TextView nicknameView;
	private TextView ageView;
	private ImageView mainImage;
	private TextView typeNameView;
	private TextView talkView;
	private TextView zanNumView;
	private TextView commentNumView;
	private ImageView zanIcon;
	private ImageView commentIcon;
	private TextView ndaysView;
	private RelativeLayout lineLayout;

	private RecyclerView recyclerView;
	private TextView noDataView;
	private ListView listView;

	private CommentAdapter commentAdapter;
	private ImageAdapter imageAdapter;

	/**
	 * The item and the two highlight flags come from the arguments and are replaced by
	 * updateDynamic. bindData and onClick read them.
	 */
	private DynamicModel dynamicModel;
	private boolean zanFlag;
	private boolean commentFlag;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dynamic_detail, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start is paired with the page end in onPause under the same page name, so the
		// analytics record covers the time the fragment is resumed.
		MobclickAgent.onPageStart("进入动态详情页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进入动态详情页面");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle bundle = getArguments();
		// Assumes the fragment was created with an arguments bundle. getBoolean yields false for a
		// flag that is absent, which shows the plain icon.
		dynamicModel = (DynamicModel) bundle.getSerializable("model");
		zanFlag = bundle.getBoolean("zanFlag");
		commentFlag = bundle.getBoolean("commentFlag");

		// initViews must come first because bindData writes into the views and adapters it
		// creates.
		initViews();
		bindData();
	}

	private void initViews() {
		// The ids are resolved through the hosting activity's view hierarchy rather than this
		// fragment's view, so they must be unique within that activity.
		iconView = (ImageView) getActivity().findViewById(R.id.icon_iv);
		nicknameView = (TextView) getActivity().findViewById(R.id.nickname_tv);
		ageView = (TextView) getActivity().findViewById(R.id.age_tv);
		mainImage = (ImageView) getActivity().findViewById(R.id.main_iv);
		typeNameView = (TextView) getActivity().findViewById(R.id.type_name_tv);
		talkView = (TextView) getActivity().findViewById(R.id.talk_tv);
		zanNumView = (TextView) getActivity()
				.findViewById(R.id.zan_num_tv);
		commentNumView = (TextView) getActivity()
				.findViewById(R.id.comment_num_tv);
		zanIcon = (ImageView) getActivity().findViewById(R.id.zan_num_iv);
		commentIcon = (ImageView) getActivity().findViewById(R.id.comment_num_iv);
		ndaysView = (TextView) getActivity().findViewById(R.id.ndays_tv);
		lineLayout = (RelativeLayout) getActivity().findViewById(R.id.line_ryt);

		recyclerView = (RecyclerView) getActivity().findViewById(
				R.id.recyclerview);

		noDataView = (TextView) getActivity().findViewById(R.id.no_data_tv);

		// initialize listview
		listView = (ListView) getActivity().findViewById(R.id.listview);
		commentAdapter = new CommentAdapter(getActivity());
		listView.setAdapter(commentAdapter);

		// Passing false leaves the list's ancestors free to intercept touch events.
		listView.requestDisallowInterceptTouchEvent(false);

		// The horizontal layout manager makes the likers' avatars scroll sideways in a single row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager
				.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		imageAdapter = new ImageAdapter(getActivity());
		recyclerView.setAdapter(imageAdapter);

		lineLayout.setOnClickListener(this);
		mainImage.setOnClickListener(this);
	}

	/**
	 * Replaces the shown item and flags in place and rebinds. It is only usable after
	 * onViewCreated, because bindData needs the views and adapters that initViews sets up.
	 */
	public void updateDynamic(DynamicModel dynamicModel, boolean zanFlag,
			boolean commentFlag) {
		this.dynamicModel = dynamicModel;
		this.zanFlag = zanFlag;
		this.commentFlag = commentFlag;

		bindData();
	}

	/**
	 * Each list is cleared before it is refilled, so calling this again replaces the previous
	 * content instead of appending to it.
	 */
	private void bindData() {
		User user = dynamicModel.getUser();
		ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), iconView,
				null, false, true);
		nicknameView.setText(user.getNickname());
		ageView.setText(user.getAge() + "岁");
		int width = RayUtils.getScreenWidth(getActivity());
		int height = RayUtils.getScreenHeight(getActivity());
		// The main image is clipped to the full screen width and a quarter of the screen height,
		// so a 1080x1920 screen gives a 1080x480 clip.
		CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(width, height / 4);
		ImageLoader.displayImage(
				RayUtils.toFullUrl(dynamicModel.getPath()), mainImage,
				clipRect, false, false);
		typeNameView.setText("#" + dynamicModel.getTypeName()
				+ "#");
		String talk = dynamicModel.getTalk();
		// A null or empty text falls back to a fixed default sentence.
		if (TextUtils.isEmpty(talk)) {
			talkView.setText("每天都有进步");
		} else {
			talkView.setText(talk);
		}
		// Appending "" turns the count into a String. Passing the int directly would select
		// setText's resource-id overload.
		zanNumView.setText(dynamicModel.getZanNum() + "");
		commentNumView.setText(dynamicModel.getCommentNum() + "");
		ndaysView.setText(dynamicModel.getNdays() + "天");

		// Each flag picks the selected icon with the primary colour, or the plain icon with the
		// normal text colour.
		if (zanFlag) {
			zanIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_zan_select));
			zanNumView.setTextColor(getResources().getColor(
					R.color.colorPrimary));
		} else {
			zanIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_zan));
			zanNumView.setTextColor(getResources().getColor(
					R.color.text_color));
		}
		if (commentFlag) {
			commentIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_pinglun_select));
			commentNumView.setTextColor(getResources().getColor(
					R.color.colorPrimary));
		} else {
			commentIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_pinglun));
			commentNumView.setTextColor(getResources().getColor(
					R.color.text_color));
		}

		// set images
		imageAdapter.getImages().clear();
		// The likers list of the item feeds the avatar strip.
		imageAdapter.getImages().addAll(dynamicModel.getZans());
		imageAdapter.notifyDataSetChanged();

		// set the comments, at most the first 10
		List<CommentModel> comments = dynamicModel.getComments();
		commentAdapter.getComments().clear();
		// With 15 comments, subList(0, 10) adds items 0 to 9. With 10 or fewer, every comment is
		// added.
		if (comments.size() <= 10) {
			commentAdapter.getComments().addAll(comments);
		} else {
			commentAdapter.getComments().addAll(
					comments.subList(0, 10));
		}
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * No messages are handled by this fragment.
	 */
	@Override
	public void onMessage(Message message) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_ryt:
			// The task line screen receives the author and the day count of this item.
			Intent intent = new Intent(getActivity(), UserTaskLineActivity.class);
			intent.putExtra("user", dynamicModel.getUser());
			intent.putExtra("ndays", dynamicModel.getNdays());
			getActivity().startActivity(intent);
			break;
		case R.id.main_iv:
			intent = new Intent(getActivity(), ShowImageActivity.class);
			// The path is passed as stored. ShowImageActivity receives it without the toFullUrl
			// conversion used for display here.
			intent.putExtra("path", dynamicModel.getPath());
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Backs the avatar strip. bindData owns the images list and swaps its contents, and each row
	 * shows one liker's avatar.
	 */
	class ImageAdapter extends
			RecyclerView.Adapter {
		private Context context;
		private List<ZanModel> images;

		public ImageAdapter(Context context) {
			this.context = context;
			images = new ArrayList<ZanModel>();
		}

		public List<ZanModel> getImages() {
			return images;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			// The cast holds because onCreateViewHolder only ever returns this ViewHolder type,
			// through createHolder.
			bindItem((ViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		public ViewHolder createHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_image_view, parent, false);
			return new ViewHolder(view);
		}

		public void bindItem(ViewHolder holder, int position) {
			// Positions index straight into images, whose size getItemCount reports.
			ZanModel zan = images.get(position);
			ImageLoader.displayImage(
					RayUtils.toFullUrl(zan.getUser().getIconimg()),
					holder.imageView, null, false, true);
		}

		class ViewHolder extends
				RecyclerView.ViewHolder {
			ImageView imageView;

			public ViewHolder(View itemView) {
				super(itemView);
				imageView = (ImageView) itemView.findViewById(R.id.iv);
			}
		}
	}
}
