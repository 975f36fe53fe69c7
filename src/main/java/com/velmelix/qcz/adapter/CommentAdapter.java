/*
 * Supplies list rows from an in-memory list of CommentModel items. The list starts empty and the
 * adapter never adds to it, so callers fill it through getComments. Each row shows the author's
 * avatar, nickname, creation time as a date-time string and the comment text. Tapping a row opens
 * CommentActivity with the author and that comment's myfunId.
 */
package com.velmelix.qcz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.activity.CommentActivity;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.model.CommentModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentAdapter extends BaseAdapter {


    Context context;

    /**
     * Handed out by reference through getComments; after changing it, callers must call
     * notifyDataSetChanged so getCount and getView see the new contents.
     */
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
        // The position doubles as the id, so ids do not stay with an item when items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, so only a fresh row is inflated. All
        // five views below are rebound on every call, so nothing from the previous item stays on
        // screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_comment, null);
        }
        final CommentModel model = comments.get(position);
        RelativeLayout commentLyt = (RelativeLayout) convertView.findViewById(R.id.comment_ryt);
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.comment_icon_iv);
        TextView nicknameTv = (TextView) convertView.findViewById(R.id.comment_nickname_tv);
        TextView dateTv = (TextView) convertView.findViewById(R.id.comment_date_tv);
        TextView commentTv = (TextView) convertView.findViewById(R.id.comment_tv);

        // The icon path from the comment's author is appended to a fixed base URL, so it must be a
        // relative path.
        ImageLoader.displayImage("http://www.growth-app.example/FunApp" + model.getUser().getIconimg(), iconIv, null, true, true);
        nicknameTv.setText(model.getUser().getNickname());
        Calendar calendar = Calendar.getInstance();
        // createtime is treated as milliseconds since the epoch and shown in the device's default
        // time zone.
        calendar.setTimeInMillis(model.getCreatetime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        dateTv.setText(sdf.format(calendar.getTime()));
        commentTv.setText(model.getInfo());
        // A new listener is installed on each bind and captures this position's model, so a
        // recycled row never opens the item it showed before.
        commentLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("user", model.getUser());
                intent.putExtra("myfunId", model.getMyfunId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
