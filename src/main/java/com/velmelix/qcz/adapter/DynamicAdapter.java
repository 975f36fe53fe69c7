/*
 * Binds each DynamicModel into a feed row: the author's avatar, nickname and age, a main image
 * sized to the screen width by a quarter of the screen height, the type name, the talk text, the
 * comment and like counts, the day count and a relative posted time. The logged-in user's id is
 * read from the sp_user preferences. It is compared with the dynamic's like and comment lists to
 * highlight the matching icons. Taps open the author's home, the full image, the task line or the
 * detail screen. A tap on the like area sends a ZanEvent through HttpClient, and the reply updates
 * the row in place.
 */
package com.velmelix.qcz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.activity.DynamicDetailActivity;
import com.velmelix.qcz.activity.ShowImageActivity;
import com.velmelix.qcz.activity.UserHomeActivity;
import com.velmelix.qcz.activity.UserTaskLineActivity;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.CommentModel;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.model.HttpClient;
import com.velmelix.qcz.model.User;
import com.velmelix.qcz.model.ZanModel;
import com.velmelix.qcz.model.httpevent.ZanEvent;
import com.velmelix.qcz.util.RayUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

    Context context;

    /**
     * Starts empty and is filled by callers through getDynamics; after changing it, they must call
     * notifyDataSetChanged.
     */
    private List<DynamicModel> dynamics;

    public DynamicAdapter(Context context) {
        this.context = context;
        dynamics = new ArrayList<>();
    }

    public List<DynamicModel> getDynamics() {
        return dynamics;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated. Every view is reset in both branches of each check
            // below, so a recycled row keeps nothing from its previous dynamic.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
        }
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
        TextView nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
        TextView ageTv = (TextView) convertView.findViewById(R.id.age_tv);
        ImageView mainIv = (ImageView) convertView.findViewById(R.id.main_iv);
        TextView typeNameTv = (TextView) convertView.findViewById(R.id.type_name_tv);
        TextView talkTv = (TextView) convertView.findViewById(R.id.talk_tv);
        TextView commentNumTv = (TextView) convertView.findViewById(R.id.comment_num_tv);
        final TextView zanNumTv = (TextView) convertView.findViewById(R.id.zan_num_tv);
        final ImageView commentNumIv = (ImageView) convertView.findViewById(R.id.comment_num_iv);
        LinearLayout zanLyt = (LinearLayout) convertView.findViewById(R.id.zan_lyt);
        final ImageView zanNumIv = (ImageView) convertView.findViewById(R.id.zan_num_iv);
        TextView ndaysTv = (TextView) convertView.findViewById(R.id.ndays_tv);
        TextView hourTv = (TextView) convertView.findViewById(R.id.hour_tv);
        RelativeLayout lineRyt = (RelativeLayout) convertView.findViewById(R.id.line_ryt);
        TextView detailTv = (TextView) convertView.findViewById(R.id.detail_tv);


        DynamicModel dynamic = dynamics.get(position);

        //用户是否已经点赞标识
        boolean isClickZan = false;

        User user = dynamic.getUser();

        // With an empty icon path the load is skipped and the default avatar shown.
        if (!TextUtils.isEmpty(user.getIconimg())) {
            ImageLoader.displayImage(RayUtils.toFullUrl(user.getIconimg()), iconIv, new CommonUtil.ClipRect(60, 60), true, true);
        } else {
            iconIv.setImageResource(R.drawable.ic_avatar_default);
        }
        nicknameTv.setText(user.getNickname());
        // The age gets a years suffix, e.g. 25 becomes "25岁".
        ageTv.setText(user.getAge() + "岁");
        if (!TextUtils.isEmpty(dynamic.getPath())) {
            int width = RayUtils.getScreenWidth(context);
            int height = RayUtils.getScreenHeight(context);
            // The decode target is the full screen width by a quarter of the screen height; on a
            // 1080x1920 screen that is 1080x480.
            CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(width, height / 4);
            ImageLoader.displayImage(RayUtils.toFullUrl(dynamic.getPath()), mainIv, clipRect, true, false);
        } else {
            mainIv.setImageResource(R.drawable.ic_image_default);
        }
        // The type name is wrapped in hash marks, e.g. run becomes "#run#".
        typeNameTv.setText("#" + dynamic.getTypeName() + "#");

        String talk = dynamic.getTalk();

        // An empty talk falls back to a fixed motto string.
        if (TextUtils.isEmpty(talk)) {
            talkTv.setText("每天都有进步");
        } else {
            talkTv.setText(talk);
        }
        // The counts are turned into strings by concatenation, because setText with a bare int
        // would treat it as a string resource id.
        commentNumTv.setText(dynamic.getCommentNum() + "");
        zanNumTv.setText(dynamic.getZanNum() + "");
        // The tag records which dynamic the row shows now. The like handler compares it by
        // reference to drop replies that arrive after the row was recycled.
        zanNumTv.setTag(dynamic);
        ndaysTv.setText(dynamic.getNdays() + "天");
        //创建时间(发布时间)
        long createTime = dynamic.getCreatetime();
        //当前时间
        long currentMills = System.currentTimeMillis();
        //时间差
        long timeDifference = currentMills - createTime;
        //一天的毫秒数
        long mills_day = 24 * 60 * 60 * 1000;
        // Integer division truncates. 30 hours gives days = 1 and shows "1天前". 5 hours gives days
        // = 0, then hours = 5 and "5小时前". Under an hour shows "刚刚", as does a creation time in the
        // future, where the difference is negative.
        long days = timeDifference / mills_day;
        if (days >= 1) {
            hourTv.setText(days + "天前");
        } else {
            long mills_hours = 60 * 60 * 1000;
            // Here days is 0, so the difference is under a day and the modulo leaves it unchanged.
            long hours = (timeDifference % mills_day) / mills_hours;
            if (hours >= 1) {
                hourTv.setText(hours + "小时前");
            } else {
                hourTv.setText("刚刚");
            }
        }
        //获取当前登录用户id
        SharedPreferences sp = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
        // -1 is the fallback when no id is stored; it then matches only like or comment entries
        // whose userId is also -1.
        int userId = sp.getInt("id", -1);
        //遍历点赞名单,判断当前登录用户是否点赞过该动态
        List<ZanModel> zans = dynamic.getZans();
        // The scan stops at the first entry by the current user; an empty like list leaves the
        // icon unhighlighted.
        for (int i = 0; i < zans.size(); i++) {
            ZanModel zanModel = zans.get(i);
            int _userId = zanModel.getUserId();
            if (userId == _userId) {
                //点过赞
                isClickZan = true;
                break;
            }
        }
        // Both branches set the icon and the text colour, so a recycled row never keeps the
        // highlight of a dynamic it showed before.
        if (isClickZan) {
            zanNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan_select));
            zanNumTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            //未点赞
            zanNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan));
            zanNumTv.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        //判断当前登录用户是否已经评论过本动态
        boolean isClickComment = false;
        List<CommentModel> comments = dynamic.getComments();
        // The same first-match scan as for likes, over the comment list; an empty list means not
        // commented.
        for (int i = 0; i < comments.size(); i++) {
            CommentModel comment = comments.get(i);
            int _userId = comment.getUserId();
            if (userId == _userId) {
                isClickComment = true;
                break;
            }
        }
        if (isClickComment) {
            commentNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun_select));
            commentNumTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            commentNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinglun));
            commentNumTv.setTextColor(context.getResources().getColor(R.color.text_color));
        }
        // The final copy lets the anonymous listeners capture this dynamic; each bind installs new
        // listeners that hold the current model.
        final DynamicModel model = dynamic;
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("user", model.getUser());
                context.startActivity(intent);
            }
        });
        mainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("path", model.getPath());
                context.startActivity(intent);
            }
        });
        lineRyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserTaskLineActivity.class);
                intent.putExtra("user", model.getUser());
                intent.putExtra("ndays", model.getNdays());
                context.startActivity(intent);
            }
        });
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", model.getDynamicId());
                context.startActivity(intent);
            }
        });
        // Sends a like request; the handler updates this row's views when the response arrives,
        // unless the row now shows another dynamic.
        zanLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again at tap time instead of reusing the one from binding, so it
                // reflects whoever is logged in when the tap happens.
                SharedPreferences sp = context.getSharedPreferences("sp_user", Context.MODE_PRIVATE);
                int userId = sp.getInt("id", -1);
                int dynamicId = model.getDynamicId();
                ZanEvent zanEvent = new ZanEvent(userId, dynamicId);
                // The no-argument Handler binds to the looper of the thread running getView, the
                // UI thread, so handleMessage runs there and may touch the row's views.
                new HttpClient(context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ZanEvent zan = (ZanEvent) msg.obj;
                        // The row was recycled for another dynamic while the request ran.
                        if (zanNumTv.getTag() != model) {
                            return;
                        }
                        // success holds the reply's success flag, true when this tap left the
                        // dynamic liked; the count is then taken from the response.
                        if (zan.success) {
                            zanNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan_select));
                            zanNumTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        } else {
                            //未点赞
                            zanNumIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zan));
                            zanNumTv.setTextColor(context.getResources().getColor(R.color.text_color));
                        }
                        // Once past the recycle check, the count shown comes from the reply, and
                        // the model's own zanNum and zans lists are left unchanged.
                        zanNumTv.setText(zan.zanCount + "");
                    }
                }, zanEvent).send();
            }
        });
        return convertView;
    }
}
