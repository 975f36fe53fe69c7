/*
 * Shows a horizontally scrolling list in which each item is one week of records, copied once from
 * the hosting TaskDetailActivity's week list when the view is created. Each week row is tinted
 * with one of five colors in rotation and labelled with its week number and date range. Each row
 * shows a cell for every weekday that has a record, and tapping a cell opens DynamicDetailActivity
 * for that record. A tap on the year title is handed to the host through OnViewClickListener, and
 * onAttach requires the host to implement it. Page start and end are reported to MobclickAgent
 * from onResume and onPause.
 */
package com.velmelix.qcz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.qcz.model.DynamicModel;
import com.velmelix.qcz.util.RayUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskTotalFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TaskTotalFragment";

    private RelativeLayout titleYearLayout;

    /**
     * Shows one week per item. The adapter reads its data from weekList below rather than holding
     * its own copy.
     */
    private RecyclerView totalRecyclerView;
    private int taskId;
    private String dateStr;

    private ShowTaskTotalAdapter adapter;
    /**
     * Outer list is one entry per week and inner list is that week's records. The adapter reads it
     * directly, so any change to it needs a notify call on the adapter.
     */
    private List<List<DynamicModel>> weekList = new ArrayList<>();

    /**
     * Set in onAttach from the host activity; onClick relies on it being non-null.
     */
    private OnViewClickListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_total, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and list are looked up through the hosting activity rather than the inflated
        // fragment view, so their ids must be present in the activity's view hierarchy.
        titleYearLayout = (RelativeLayout) getActivity().findViewById(R.id.title_year_ryt);
        totalRecyclerView = (RecyclerView) getActivity().findViewById(R.id.show_total_rv);

        // getArguments() must have been supplied when the fragment was created, or these calls
        // throw a NullPointerException.
        taskId = getArguments().getInt("id");
        dateStr = getArguments().getString("datestr");
        setListeners();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays weeks side by side, one item per week.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        totalRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ShowTaskTotalAdapter(getActivity());
        totalRecyclerView.setAdapter(adapter);

        // The host must be a TaskDetailActivity or this cast throws. The weeks are copied once
        // here, so later changes to the activity's list do not reach this fragment.
        weekList.addAll(((TaskDetailActivity) getActivity()).getWeekList());
        adapter.notifyDataSetChanged();
    }

    private void setListeners() {
        titleYearLayout.setOnClickListener(this);
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired under the same page name. Both calls must use the same
        // string for the analytics session to match up.
        MobclickAgent.onPageStart("进入任务统计页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("进入任务统计页面");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_year_ryt:
                // Handing the tap to the host lets the activity decide what a year-title click
                // does, rather than the fragment.
                listener.onTitleYearClick();
                break;
        }
    }

    /**
     * Binds one week per item. The color index comes from the item position, and the visible day
     * cells come from the weekday of each record's date.
     */
    class ShowTaskTotalAdapter extends RecyclerView.Adapter<ShowTaskTotalAdapter.ShowTotalViewHolder> {
        Context context;

        public ShowTaskTotalAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ShowTaskTotalAdapter.ShowTotalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShowTotalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_task_total, parent, false));
        }

        @Override
        public void onBindViewHolder(ShowTaskTotalAdapter.ShowTotalViewHolder holder, int position) {
            // The inner list may be empty. In that case every day cell stays hidden, and the date
            // range texts are not set on this pass.
            final List<DynamicModel> dynamicModelList = weekList.get(position);
            int color;
            Drawable drawable;
            // The color cycles every five weeks. For example, position 7 gives 7 % 5 = 2, which
            // selects week_color_3 and ic_semi_circle_3.
            int pos = position % 5;
            // The switch has no default branch, so these starting values give color and drawable a
            // definite value. They match case 0.
            color = getResources().getColor(R.color.week_color_1);
            drawable = getResources().getDrawable(R.drawable.ic_semi_circle_1);
            switch (pos) {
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
            // The label number is one-based, so position 0 is labelled week 1.
            holder.weekTv.setText("第" + (position + 1) + "周");
            holder.weekTv.setTextColor(color);
            holder.semiCircleIv.setImageDrawable(drawable);

            // Every day starts hidden, so a recycled holder shows none of the days (nor takes the
            // clicks) of a week it showed before.
            for (View day : new View[]{holder.sunRyt, holder.monRyt, holder.tueRyt, holder.wedRyt, holder.thuRyt, holder.friRyt, holder.satRyt}) {
                day.setVisibility(View.INVISIBLE);
            }
            // A new formatter is built on each bind, using the device's default locale and time
            // zone. It expects dates in year-month-day form with dashes.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < dynamicModelList.size(); i++) {
                final DynamicModel dynamicModel = dynamicModelList.get(i);
                String dateString = dynamicModel.getTimeStr();
                try {
                    // Only the first record sets the range, so every record in the inner list is
                    // assumed to fall in the same week. substring(5) drops the leading four-digit
                    // year and its dash, and replace turns the remaining dash into a slash, so a
                    // value in yyyy-MM-dd form is shown as MM/dd.
                    if (i == 0) {
                        holder.startDayTv.setText(RayUtils.getWeekStartDay(dateString).substring(5).replace("-", "/"));
                        holder.endDayTv.setText(RayUtils.getWeekEndDay(dateString).substring(5).replace("-", "/"));
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(simpleDateFormat.parse(dateString));
                    // DAY_OF_WEEK picks which of the seven cells to show. If two records fall on
                    // the same weekday, the later one in the list sets the cell's listener, so a
                    // tap opens only that record.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    switch (dayOfWeek) {
                        case Calendar.MONDAY:
                            holder.monRyt.setVisibility(View.VISIBLE);
                            holder.monRyt.setBackgroundColor(color);
                            holder.monRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The context is the activity passed in at construction, so
                                    // startActivity needs no new-task flag. DynamicDetailActivity
                                    // receives the record id under the key "id".
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.TUESDAY:
                            holder.tueRyt.setVisibility(View.VISIBLE);
                            holder.tueRyt.setBackgroundColor(color);
                            holder.tueRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.WEDNESDAY:
                            holder.wedRyt.setVisibility(View.VISIBLE);
                            holder.wedRyt.setBackgroundColor(color);
                            holder.wedRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.THURSDAY:
                            holder.thuRyt.setVisibility(View.VISIBLE);
                            holder.thuRyt.setBackgroundColor(color);
                            holder.thuRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.FRIDAY:
                            holder.friRyt.setVisibility(View.VISIBLE);
                            holder.friRyt.setBackgroundColor(color);
                            holder.friRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.SATURDAY:
                            holder.satRyt.setVisibility(View.VISIBLE);
                            holder.satRyt.setBackgroundColor(color);
                            holder.satRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                        case Calendar.SUNDAY:
                            holder.sunRyt.setVisibility(View.VISIBLE);
                            holder.sunRyt.setBackgroundColor(color);
                            holder.sunRyt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                                    intent.putExtra("id", dynamicModel.getDynamicId());
                                    context.startActivity(intent);
                                }
                            });
                            break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // There is one item per week in weekList, so the count is zero until onViewCreated has
            // copied the weeks.
            return weekList.size();
        }

        /**
         * Caches the views of one week row. The seven day cells are hidden again on every bind
         * before the row's records are applied.
         */
        class ShowTotalViewHolder extends RecyclerView.ViewHolder {
            TextView startDayTv;
            TextView endDayTv;
            TextView weekTv;
            ImageView semiCircleIv;
            RelativeLayout monRyt;
            RelativeLayout tueRyt;
            RelativeLayout wedRyt;
            RelativeLayout thuRyt;
            RelativeLayout friRyt;
            RelativeLayout satRyt;
            RelativeLayout sunRyt;

            public ShowTotalViewHolder(View itemView) {
                super(itemView);
                startDayTv = (TextView) itemView.findViewById(R.id.start_day_tv);
                endDayTv = (TextView) itemView.findViewById(R.id.end_day_tv);
                weekTv = (TextView) itemView.findViewById(R.id.week_tv);
                semiCircleIv = (ImageView) itemView.findViewById(R.id.semi_circle_iv);
                monRyt = (RelativeLayout) itemView.findViewById(R.id.mon_ryt);
                tueRyt = (RelativeLayout) itemView.findViewById(R.id.tue_ryt);
                wedRyt = (RelativeLayout) itemView.findViewById(R.id.wed_ryt);
                thuRyt = (RelativeLayout) itemView.findViewById(R.id.thu_ryt);
                friRyt = (RelativeLayout) itemView.findViewById(R.id.fri_ryt);
                satRyt = (RelativeLayout) itemView.findViewById(R.id.sat_ryt);
                sunRyt = (RelativeLayout) itemView.findViewById(R.id.sun_ryt);
            }
        }
    }

    interface OnViewClickListener {
        void onTitleYearClick();
    }

    /**
     * The host activity must implement OnViewClickListener. Otherwise the cast fails here, and it
     * is rethrown with the activity's toString in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnViewClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
    }
}
