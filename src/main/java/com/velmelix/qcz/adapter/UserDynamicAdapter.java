/*
 * Lists one user's dynamics as compact rows. Each row has a thumbnail decoded for a 200 by 100
 * clip, the day of month and month of creation, the type name, and the like and comment counts.
 * The list starts empty and is filled by callers through getDynamics. Tapping a thumbnail opens
 * DynamicDetailActivity with that dynamic's id.
 */
package com.velmelix.qcz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.activity.DynamicDetailActivity;
import com.velmelix.qcz.imageloader.ImageLoader;
import com.velmelix.qcz.imageloader.loaderutil.CommonUtil;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.util.RayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserDynamicAdapter extends BaseAdapter {

    Context context;

    private List<DynamicModel> dynamics;

    public UserDynamicAdapter(Context context) {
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
        // Only a fresh row is inflated; each view below is set on every call, so recycled rows
        // carry nothing over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_user_dynamic,
                    null);
        }
        ImageView mainIv = (ImageView) convertView.findViewById(R.id.main_iv);
        TextView dayTv = (TextView) convertView.findViewById(R.id.day_tv);
        TextView monthTv = (TextView) convertView.findViewById(R.id.month_tv);
        TextView taskNameTv = (TextView) convertView.findViewById(R.id.task_name_tv);
        TextView zanTv = (TextView) convertView.findViewById(R.id.zan_tv);
        TextView commentTv = (TextView) convertView.findViewById(R.id.comment_tv);

        final DynamicModel dynamic = dynamics.get(position);

        // Every row uses the same fixed decode size, whatever the screen size.
        CommonUtil.ClipRect clipRect = new CommonUtil.ClipRect(200, 100);

        // With an empty path no load happens and the default image is shown.
        if (!TextUtils.isEmpty(dynamic.getPath())) {
            ImageLoader.displayImage(RayUtils.toFullUrl(dynamic.getPath()), mainIv,
                    clipRect, true, false);
        } else {
            mainIv.setImageResource(R.drawable.ic_image_default);
        }
        long createTime = dynamic.getCreatetime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createTime);
        // Calendar.DATE is the day of the month, e.g. 7 for the seventh, and uses the device's
        // default time zone.
        dayTv.setText(calendar.get(Calendar.DATE) + "");
        // Calendar.MONTH counts from 0, so one is added: January gives 0 and shows "1月". The +
        // operators group left to right, so the int sum is computed before the suffix is appended.
        monthTv.setText(calendar.get(Calendar.MONTH)+1 + "月");
        taskNameTv.setText(dynamic.getTypeName());
        // The counts are concatenated into strings, because setText with an int would look up a
        // string resource id.
        zanTv.setText(dynamic.getZanNum() + "");
        commentTv.setText(dynamic.getCommentNum() + "");

        // A new listener on each bind captures the current dynamic, so a recycled row opens the
        // right detail screen.
        mainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", dynamic.getDynamicId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
