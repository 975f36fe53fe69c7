/*
 * Shows one dynamic post and lets the viewer like it, comment on it and follow its author.
 * onCreate reads the post id from the intent and the viewer id from the "sp_user" preferences, and
 * loadDetail sends a DynamicDetailEvent through HttpClient. Each reply comes back to onMessage,
 * which dispatches on its requestCode and fills the header, the image, the like row and the
 * comment list. The detail reply also stores the author, the day count, the image path and the fun
 * id in fields that the click handlers later pass to other screens. Like and follow taps update
 * the views first and then send a request; onClick reads the current like and follow state back
 * from text colors. CommentAdapter and ImageAdapter own the lists that onMessage clears and
 * refills.
 */
package com.velmelix.qcz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelix.R;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;
import com.velmelix.qcz.model.httpevent.AddAttentionEvent;
import com.velmelix.qcz.model.httpevent.CheckAttentionEvent;
import com.velmelix.qcz.model.httpevent.DynamicDetailEvent;
import com.velmelix.qcz.model.httpevent.HttpEvent;
import com.velmelix.qcz.model.httpevent.ZanEvent;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DynamicDetailActivity";
    /**
     * Request code used when starting CommentActivity, both from the comment button and from a
     * tapped comment row; onActivityResult reloads the whole detail whenever this code comes back.
     */
    private static final int REQUEST_CODE_COMMENT = 100;
    /**
     * Post id from the "id" extra, or -1 when the extra is missing; it is sent with the detail
     * request and each like request, and is passed to CommentActivity under "myfunId".
     */
    int dynamicId;

    /**
     * Every ViewInject field is null until ViewUtils.inject runs in onCreate, so no view may be
     * touched before that call.
     */
    @ViewInject(R.id.back_iv)
    private ImageView backIv;
    @ViewInject(R.id.zan_ryt)
    private RelativeLayout zanLayout;
    @ViewInject(R.id.comment_ryt)
    private RelativeLayout commentLayout;
    /**
     * The liker avatar row and the like-count row are always shown or hidden together, depending
     * on whether the like count is zero.
     */
    @ViewInject(R.id.zan_list_ryt)
    private RelativeLayout zanListLayout;
    @ViewInject(R.id.zan_num_ryt)
    private RelativeLayout zanNumLayout;
    @ViewInject(R.id.zan_iv)
    private ImageView zanIv;
    @ViewInject(R.id.zan_tv)
    private TextView zanTv;
    @ViewInject(R.id.comment_iv)
    private ImageView commentIv;
    @ViewInject(R.id.comment_tv)
    private TextView commentTv;//评论
    @ViewInject(R.id.icon_iv)
    private ImageView iconIv;
    @ViewInject(R.id.nickname_tv)
    private TextView nicknameTv;
    @ViewInject(R.id.age_tv)
    private TextView ageTv;

    @ViewInject(R.id.main_iv)
    private ImageView mainIv;
    @ViewInject(R.id.type_name_tv)
    private TextView typeNameTv;
    @ViewInject(R.id.talk_tv)
    private TextView talkTv;
    /**
     * This label's text also acts as the like counter: onClick parses it and writes it back, so it
     * must always hold a plain integer.
     */
    @ViewInject(R.id.zan_num_tv)
    private TextView zanNumTv;
    @ViewInject(R.id.comment_num_tv)
    private TextView commentNumTv;
    @ViewInject(R.id.ndays_tv)
    private TextView ndaysTv;
    @ViewInject(R.id.line_ryt)
    private RelativeLayout lineLayout;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.zan_num_iv)
    private ImageView zanNumIv;
    @ViewInject(R.id.comment_num_iv)
    private ImageView commentNumIv;

    @ViewInject(R.id.attention_ryt)
    private RelativeLayout attentionLayout;
    @ViewInject(R.id.attention_iv)
    private ImageView attentionIv;
    /**
     * The text color of this label holds the follow state: text_color means not followed, and
     * colorPrimary means followed.
     */
    @ViewInject(R.id.attention_tv)
    private TextView attentionTv;

    /**
     * Shown by loadDetail and dismissed only when the detail reply arrives; each reload replaces
     * the reference.
     */
    private ProgressDialog progressDialog;

    private CommentAdapter commentAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Read from preferences, -1 when absent; compared with authorId to decide whether to ask about
     * follow status.
     */
    private int userId;// 用户id
    private int authorId;//作者id
    /**
     * Set from the detail reply; after that, like taps count on zanNumTv's text, not on this
     * field.
     */
    private int zanCount = 0;//点赞数
    private User author;//作者的用户对象
    /**
     * ndays, imagePath and funId stay at 0 or null until the detail reply fills them; onClick
     * passes them on as they are at tap time.
     */
    private int ndays;//坚持天数
    private String imagePath;
    private int funId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before inject, because inject looks the annotated views up in it.
        setContentView(R.layout.activity_dynamic_detail);
        ViewUtils.inject(this);
        MobclickAgent.onEvent(DynamicDetailActivity.this, "进入任务详情页");
        dynamicId = getIntent().getIntExtra("id", -1);

        SharedPreferences sharedPreferences = getSharedPreferences("sp_user", MODE_PRIVATE);
        userId = sharedPreferences.getInt("id", -1);
        RayUtils.logInfo(TAG, "id:" + dynamicId);
        // Listeners and adapters are set up before the request is sent, so onMessage finds both
        // adapters non-null when the reply arrives.
        bindListeners();
        initAdapters();
        loadDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(DynamicDetailActivity.this, "退出任务详情页");
    }

    private void initAdapters() {
        commentAdapter = new CommentAdapter(this);
        listView.setAdapter(commentAdapter);
        // Passing false leaves the list's parents free to intercept its touch events.
        listView.requestDisallowInterceptTouchEvent(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A horizontal layout puts the liker avatars in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(this);
        recyclerView.setAdapter(imageAdapter);

    }

    private void loadDetail() {


        // Indeterminate dialog with an empty title; the REQ_DYNAMIC_DETAIL_EVENT branch of
        // onMessage dismisses it.
        progressDialog = ProgressDialog.show(this, "", "加载中...", true);
        DynamicDetailEvent event = new DynamicDetailEvent(dynamicId + "", userId);

        new HttpClient(this, getHandler(), event).send();

    }

    /**
     * The reply comes back as REQ_CHECK_ATTENTION_EVENT; this is called only from the detail
     * branch, and only when the viewer is not the author.
     */
    private void checkAttention(int authorId) {
        CheckAttentionEvent checkAttentionEvent = new CheckAttentionEvent(userId, authorId);
        new HttpClient(DynamicDetailActivity.this, getHandler(), checkAttentionEvent).send();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same page name so that the analytics calls pair up.
        MobclickAgent.onPageStart("进入动态详情页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入动态详情页面");
        MobclickAgent.onPause(this);
    }

    /**
     * Every listener is this activity, and onClick tells the sources apart by view id;
     * zanListLayout and zanNumLayout get no listener here.
     */
    private void bindListeners() {
        backIv.setOnClickListener(this);
        iconIv.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);

        mainIv.setOnClickListener(this);

        attentionLayout.setOnClickListener(this);

    }

    /**
     * Every msg.obj is cast to HttpEvent and handled by requestCode; codes without a case, such as
     * the follow request's reply, are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        HttpEvent event = (HttpEvent) msg.obj;
        switch (event.requestCode) {

            // The like reply replaces the liker list with the server's list and sets the counter
            // to that list's size, which overwrites the count onClick set a moment before.
            case HttpEvent.REQ_ZAN_EVENT:

                ZanEvent zanEvent = (ZanEvent) event;

                // Clearing and refilling keeps the same list instance that the adapter reads from.
                imageAdapter.getZans().clear();
                imageAdapter.getZans().addAll(zanEvent.zans);
                imageAdapter.notifyDataSetChanged();

                zanNumTv.setText(zanEvent.zans.size() + "");//配图上方的点赞数量

                break;

            case HttpEvent.REQ_DYNAMIC_DETAIL_EVENT:
                // The null check is there because this branch dismisses a dialog that only
                // loadDetail creates.
                if (progressDialog != null)
                    progressDialog.dismiss();
                DynamicDetailEvent dynamicDetailEvent = (DynamicDetailEvent) event;
                DynamicModel dynamic = dynamicDetailEvent.dynamic;

                // These fields are read later by onClick when it opens the user, timeline and
                // image screens.
                authorId = dynamic.getUserId();
                author = dynamic.getUser();
                ndays = dynamic.getNdays();
                imagePath = dynamic.getPath();
                funId = dynamic.getMyFunId();
                boolean zaned = dynamicDetailEvent.zanned;

                boolean commented = dynamicDetailEvent.commented;//是否评论过

                nicknameTv.setText(dynamic.getUser().getNickname());
                typeNameTv.setText("#" + dynamic.getTypeName() + "#");
                // A null or empty talk shows a default phrase instead.
                if (TextUtils.isEmpty(dynamic.getTalk()))
                    talkTv.setText("每天都在进步");
                else
                    talkTv.setText(dynamic.getTalk());

                String iconPath = dynamic.getUser().getIconimg();
                // When the author has no icon path, no load is started and the view keeps its
                // current image.
                if (!TextUtils.isEmpty(iconPath)) {
                    ImageLoader.displayImage(RayUtils.toFullUrl(iconPath), iconIv, null, true, true);

                }
                ageTv.setText(dynamic.getUser().getAge() + "岁");//年龄

                ndaysTv.setText(dynamic.getNdays() + "");//坚持时间

                String path = dynamic.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // The clip is the full screen width by a quarter of the screen height; for
                    // example, a 1080x1920 screen gives a 1080x480 clip.
                    int width = RayUtils.getScreenWidth(this);
                    int height = RayUtils.getScreenHeight(this);

                    CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(width, height/4);
                    ImageLoader.displayImage(RayUtils.toFullUrl(path), mainIv, clipRect, true,false);

                }

                zanCount = dynamic.getZanNum();
                // With zero likes, both like rows are hidden; any positive count shows them.
                if (zanCount == 0) {
                    zanNumLayout.setVisibility(View.GONE);
                    zanListLayout.setVisibility(View.GONE);
                } else {
                    zanNumLayout.setVisibility(View.VISIBLE);
                    zanListLayout.setVisibility(View.VISIBLE);
                }

                zanNumTv.setText(zanCount + "");//配图上方的点赞数量
                commentNumTv.setText(dynamic.getCommentNum() + "");

                commentAdapter.getComments().clear();
                commentAdapter.getComments().addAll(dynamic.getComments());
                commentAdapter.notifyDataSetChanged();

                imageAdapter.getZans().clear();
                imageAdapter.getZans().addAll(dynamic.getZans());
                imageAdapter.notifyDataSetChanged();

                // Both branches must set exactly colorPrimary or text_color, because onClick
                // decides like or unlike by comparing zanTv's color with text_color.
                if (zaned) {
                    zanTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    zanNumTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                    zanNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));

                    zanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));
                } else {
                    zanTv.setTextColor(getResources().getColor(R.color.text_color));
                    zanNumTv.setTextColor(getResources().getColor(R.color.text_color));

                    zanNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));

                    zanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));

                }

                if (commented) {
                    commentTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    commentNumTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    commentIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pinglun_select));
                    commentNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pinglun_select));
                } else {

                    commentTv.setTextColor(getResources().getColor(R.color.text_color));
                    commentNumTv.setTextColor(getResources().getColor(R.color.text_color));
                    commentIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pinglun));
                    commentNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_pinglun));
                }


                // When the viewer is the author, no follow check is sent.
                if (userId != authorId) {
                    checkAttention(authorId);
                } else {
                    // bindListeners already ran and setOnClickListener makes a view clickable, so
                    // turning it off has to come after that.
                    attentionLayout.setClickable(false);
                }

                break;
            case HttpEvent.REQ_CHECK_ATTENTION_EVENT:
                CheckAttentionEvent checkAttentionEvent = (CheckAttentionEvent) event;
                // The attention state is read from the event's success field as it stands.
                boolean isAttention = checkAttentionEvent.success;
                // True shows the followed look (ic_add_y, colorPrimary), which is the state
                // onClick's follow toggle reads back.
                if (isAttention) {
                    attentionIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_y));
                    attentionTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                } else {
                    attentionIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_c));
                    attentionTv.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // author is null until the detail reply arrives, so an early tap passes a null "user"
            // extra.
            case R.id.icon_iv:
                Intent intent = new Intent(DynamicDetailActivity.this, UserHomeActivity.class);
                intent.putExtra("user", author);
                startActivity(intent);
                break;
            // The timeline screen gets the author, the day count and the fun id from the last
            // detail reply.
            case R.id.line_ryt:
                Intent lineIntent = new Intent(this, UserTaskLineActivity.class);
                lineIntent.putExtra("user", author);
                lineIntent.putExtra("ndays", ndays);
                lineIntent.putExtra("myFunId", funId);
                startActivity(lineIntent);
                break;
            case R.id.main_iv:
                Intent imageIntent = new Intent(DynamicDetailActivity.this, ShowImageActivity.class);
                imageIntent.putExtra("path", imagePath);
                startActivity(imageIntent);
                break;
            // The views flip first, then an AddAttentionEvent with the same two ids is sent for
            // both follow and unfollow; onMessage has no case for its reply.
            case R.id.attention_ryt:
                //判断是否关注，无，则关注；若有，取消关注
                if (attentionTv.getCurrentTextColor() == getResources().getColor(R.color.text_color)) {
                    RayUtils.showShortToast(DynamicDetailActivity.this, "已关注");
                    attentionIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_y));
                    attentionTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    RayUtils.showShortToast(DynamicDetailActivity.this, "已取消关注");
                    attentionIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_c));
                    attentionTv.setTextColor(getResources().getColor(R.color.text_color));
                }

                AddAttentionEvent addAttentionEvent = new AddAttentionEvent(userId, authorId);
                new HttpClient(DynamicDetailActivity.this, getHandler(), addAttentionEvent).send();

                break;
            // Optimistic toggle: the counter text is parsed and changed by one, so "3" becomes "4"
            // on like and goes back to "3" on unlike; reaching 0 hides both like rows.
            case R.id.zan_ryt:

                // 先更新界面，再发送点赞请求
                if (zanTv.getCurrentTextColor() == getResources().getColor(R.color.text_color)) {
                    zanTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    zanNumTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                    zanNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));
                    zanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan_select));

                    // parseInt needs a plain integer, which holds because zanNumTv is only ever
                    // set from an int plus "".
                    int count = Integer.parseInt(zanNumTv.getText().toString()) + 1;
                    zanNumTv.setText(count + "");

                    zanListLayout.setVisibility(View.VISIBLE);
                    zanNumLayout.setVisibility(View.VISIBLE);

                } else {
                    zanTv.setTextColor(getResources().getColor(R.color.text_color));
                    zanNumTv.setTextColor(getResources().getColor(R.color.text_color));
                    zanNumIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));

                    zanIv.setImageDrawable(getResources().getDrawable(R.drawable.ic_zan));
                    int count = Integer.parseInt(zanNumTv.getText().toString()) - 1;
                    zanNumTv.setText(count + "");
                    if (count == 0) {
                        zanListLayout.setVisibility(View.GONE);
                        zanNumLayout.setVisibility(View.GONE);

                    }
                }
                // The same ZanEvent is sent for like and unlike; its reply reaches the
                // REQ_ZAN_EVENT branch, which resets the counter from the server's liker list.
                ZanEvent zanEvent = new ZanEvent(userId, dynamicId);
                new HttpClient(this, getHandler(), zanEvent).send();
                break;
            case R.id.comment_ryt:
                Intent commentIntent = new Intent(DynamicDetailActivity.this, CommentActivity.class);
                // The "myfunId" extra carries the post id, not the funId field.
                commentIntent.putExtra("myfunId", dynamicId);
                startActivityForResult(commentIntent, REQUEST_CODE_COMMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload happens for any resultCode, so even backing out of the comment screen sends a
        // new request and shows the dialog again.
        if (requestCode == REQUEST_CODE_COMMENT)
            loadDetail();
    }

    /**
     * Holds the comment list that onMessage refills through getComments; every row is built from
     * that list by position.
     */
    class CommentAdapter extends BaseAdapter {

        private Context context;
        private List<CommentModel> comments;

        public CommentAdapter(Context context) {
            this.context = context;
            comments = new ArrayList<>();
        }

        public List<CommentModel> getComments() {
            return comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, but its child views are looked up again with findViewById
            // on every bind.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_comment, null);

            final CommentModel model = comments.get(position);

            RelativeLayout commentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_ryt);

            ImageView iconIv = (ImageView) convertView.findViewById(R.id.comment_icon_iv);
            TextView nicknameTv = (TextView) convertView.findViewById(R.id.comment_nickname_tv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.comment_date_tv);
            TextView commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
            TextView repeatTv = (TextView) convertView.findViewById(R.id.repeat_tv);
            TextView ruserTv = (TextView) convertView.findViewById(R.id.ruser_tv);
            User user = model.getReplyUser();
            // When the replied-to user has a nickname, the text becomes a clickable "回复@nickname"
            // prefix followed by the content. The text is cleared first because append would
            // otherwise add to a recycled row's old text.
            if (user != null && !TextUtils.isEmpty(user.getNickname())) {//有被回复的用户
                commentTv.setText("");
                repeatTv.setVisibility(View.GONE);
                ruserTv.setVisibility(View.GONE);

                String repeat = "回复@" + user.getNickname();
                SpannableString spannableString = new SpannableString(repeat);

                spannableString = new SpannableString(repeat);

                // The span covers the whole "回复@nickname" prefix, so tapping any part of it opens
                // that user's page.
                spannableString.setSpan(createUserSpan(user), 0, repeat.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                commentTv.append(spannableString);
                commentTv.append(model.getInfo());
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                commentTv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                commentTv.setText(model.getInfo());
            }


            User commenter = model.getUser();
            // When the comment has no user, the icon and nickname views are left untouched.
            if (commenter != null) {
                ImageLoader.displayImage(RayUtils.toFullUrl(commenter.getIconimg()), iconIv, null, true, true);
                nicknameTv.setText(commenter.getNickname());

            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(model.getCreatetime());
            // The creation time is treated as epoch milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTv.setText(format.format(calendar.getTime()));

            // A new listener is set on every bind so that it captures this position's model rather
            // than a recycled row's.
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row opens the comment screen with that row's author as reply user and the
                    // same dynamic. Request code 100 equals REQUEST_CODE_COMMENT, so returning
                    // also triggers a reload.
                    Intent intent = new Intent(DynamicDetailActivity.this, CommentActivity.class);
                    intent.putExtra("user", model.getUser());
                    intent.putExtra("myfunId", dynamicId);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
            });
            return convertView;
        }
    }

    /**
     * Shows the likers' avatars in the horizontal RecyclerView, one item per ZanModel, using the
     * list that onMessage refills through getZans.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        private Context context;
        private List<ZanModel> zans;

        public ImageAdapter(Context context) {
            this.context = context;
            zans = new ArrayList<>();
        }

        public List<ZanModel> getZans() {
            return zans;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating against the parent with attach set to false applies the item's layout
            // params without adding it twice.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_image_view, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ZanModel zan = zans.get(position);
            User user = zan.getUser();
            // Likers without a user or an icon path start no load, so their item shows whatever
            // the layout provides.
            if (user != null && !TextUtils.isEmpty(user.getIconimg())) {
                String path = user.getIconimg();
                ImageLoader.displayImage(RayUtils.toFullUrl(path), viewHolder.imageView, null, true, true);
            }
        }

        @Override
        public int getItemCount() {
            return zans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv);
            }
        }

    }

    /**
     * Builds the span for a comment's reply prefix; tapping it logs the nickname and opens that
     * user's home page with request code 1000, which onActivityResult ignores, so coming back does
     * not reload the detail.
     */
    public ClickableSpan createUserSpan(final User user) {
        return new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Log.i("weiboContent---uanme---", user.getNickname());
                Intent intent = new Intent(DynamicDetailActivity.this,
                        UserHomeActivity.class);
                intent.putExtra("user", user);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // A fixed opaque color with no underline replaces the default link styling.
                ds.setColor(Color.argb(255, 250, 177, 44));//设置@文字着色
                ds.setUnderlineText(false);// 清除下横线
            }
        };
    }

}
