/*
 * Month calendar pager in which the page position counts months forward from baseCalendar, and
 * days found in dateList are drawn as marked ranges. initViews sizes the pager to the months from
 * baseCalendar up to today and selects the last page. createItemView builds a fixed grid of six
 * week rows, each followed by a divider. bindItem caches the grid cells in the view's tag and
 * fills 42 consecutive days starting at the page's first day. Text colours depend on whether a day
 * is today, lies in the page's month or is marked, and getDayBackground picks a shape that joins
 * neighbouring marked days.
 */
package com.velmelix.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.R;
import com.velmelix.util.CalendarUtils;
import com.velmelix.util.DisplayUtils;
import com.velmelix.uiframework.widget.ViewPager4SameItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 日历 ViewPager
 */
public class CalendarViewPager extends ViewPager4SameItem {

    /**
     * 基准月，对应第一页
     */
    private Calendar baseCalendar = null;

    /**
     * Raw list read by isMarkedDate; every element is cast to Calendar, so an element of any other
     * type throws ClassCastException.
     */
    private List dateList;

    /**
     * 总共的月的数量
     */
    private int monthCount = 0;

    public CalendarViewPager(Context context) {
        super(context);

        initViews();
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CalendarViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    @Override
    public boolean hasNavButtons() {
        return false;
    }

    private void initViews() {
        // 初始化月份和页面数量
        if (baseCalendar != null) {
            // The page count is the monthsBetween result plus one. With baseCalendar null the
            // count is 0, and position -1 is requested below.
            monthCount = CalendarUtils.monthsBetween(baseCalendar, CalendarUtils.today()) + 1;
        } else {
            monthCount = 0;
        }

        dateList = new ArrayList();

        // 刷新一次，设置好页数
        refreshItems();
        setCurrentPosition(monthCount - 1);
    }

    @Override
    public View createItemView() {
        // 获取日历的布局
        LinearLayout res = (LinearLayout) inflateLayout(R.layout.lvi_hi_month, null);
        // Children alternate between week row and divider, so row i sits at index i*2; bindItem
        // depends on this order.
        for (int i = 0; i < 6; i++) {
            // 每周的布局
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            for (int j = 0; j < 7; j++) {
                //每天的布局
                LinearLayout innerLl = new LinearLayout(getContext());
                innerLl.setGravity(Gravity.CENTER_HORIZONTAL);
                innerLl.setOrientation(LinearLayout.VERTICAL);

                // 添加日期
                TextView tv = new TextView(getContext());
                tv.setTextSize(18);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                LinearLayout.LayoutParams llP =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtils.dpToPx(25));
                llP.setMargins(0, DisplayUtils.dpToPx(4), 0, 0);
                innerLl.addView(tv, llP);

                // 添加点
                View view = new View(getContext());
                view.setBackgroundResource(R.drawable.black_dot);
                view.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams viewP =
                        new LinearLayout.LayoutParams(
                                DisplayUtils.dpToPx(4),
                                DisplayUtils.dpToPx(4));
                viewP.setMargins(0, DisplayUtils.dpToPx(1), 0, 0);
                innerLl.addView(view, viewP);

                // Seven cells at one eighth of the screen width each leave spare width in every
                // row.
                ll.addView(innerLl,
                        new LinearLayout.LayoutParams(
                                DisplayUtils.getScreenWidth() / 8,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            res.addView(ll,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // 加线条
            View line = new View(getContext());
            line.setBackgroundColor(getResources().getColor(R.color.text_line_color));
            LinearLayout.LayoutParams lineP =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1);
            lineP.setMargins(0, DisplayUtils.dpToPx(2), 0, DisplayUtils.dpToPx(2));
            res.addView(line, lineP);
        }

        return res;
    }

    @Override
    public int getItemCount() {
        return monthCount;
    }

    @Override
    public void bindItem(View vi, int position) {
        // After the first bind the tag holds the 6x7 cell lists, so recycled pages skip the child
        // lookups.
        List<List<LinearLayout>> days = (List<List<LinearLayout>>) vi.getTag();
        LinearLayout layout = (LinearLayout) vi;
        if (days == null) {
            days = new ArrayList<List<LinearLayout>>();
            for (int i = 0; i < 6; i++) {
                List<LinearLayout> inner = new ArrayList<LinearLayout>();
                LinearLayout middle = (LinearLayout) layout.getChildAt(i * 2);
                for (int j = 0; j < 7; j++) {
                    LinearLayout day = (LinearLayout) middle.getChildAt(j);
                    inner.add(day);
                }
                days.add(inner);
            }
            vi.setTag(days);
        }

        // 获取当前月第一天
        Calendar calendar = getMonthCalendar(position, true);

        // 绑定数据到对应组件
        for (int i = 0; i < days.size(); i++) {
            List<LinearLayout> weekDays = days.get(i);
            // Counts the hidden cells in this row; 7 means the whole row lies outside the page's
            // month.
            int hiddenCount = 0;
            for (int j = 0; j < weekDays.size(); j++) {
                LinearLayout dayLayout = weekDays.get(j);
                TextView day = (TextView) dayLayout.getChildAt(0);

                // Each date TextView carries a clone of its own date, because calendar itself
                // moves on after this cell.
                day.setTag(calendar.clone());
                day.setText(String.valueOf(calendar.get(Calendar.DATE)));

                // The dot marks the base day only, not today.
                if(CalendarUtils.isSameDay(calendar, baseCalendar)){//当前日期有点
                    dayLayout.getChildAt(1).setVisibility(View.VISIBLE);
                }else { //其余日期无点
                    dayLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                }

                boolean marked = isMarkedDate(calendar);
                try {
                    // Today takes precedence over month membership. The month tests compare the
                    // MONTH field alone. Days outside the page's month are hidden and counted
                    // toward the row's divider.
                    if (CalendarUtils.isSameDay(calendar, Calendar.getInstance()) && !marked) {
                        day.setTextColor(getResources().getColor(R.color.theme_color));
                        dayLayout.setVisibility(View.VISIBLE);
                    }else if (CalendarUtils.isSameDay(calendar, Calendar.getInstance()) && marked) {
                        day.setTextColor(getResources().getColor(R.color.theme_bg));
                        dayLayout.setVisibility(View.VISIBLE);
                    } else if (calendar.get(Calendar.MONTH) == getMonthCalendar(position, false).get(Calendar.MONTH)
                            && !marked) {
                        day.setTextColor(getResources().getColor(R.color.text_color_half));
                        dayLayout.setVisibility(View.VISIBLE);
                    } else if (calendar.get(Calendar.MONTH) == getMonthCalendar(position, false).get(Calendar.MONTH)
                            && marked) {
                        day.setTextColor(getResources().getColor(R.color.text_color_for_theme_bg));
                        dayLayout.setVisibility(View.VISIBLE);
                    } else {
                        day.setTextColor(getResources().getColor(R.color.text_color_half));
                        dayLayout.setVisibility(View.INVISIBLE);
                        hiddenCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 修改背景颜色
                int resId = getDayBackground(calendar);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) day.getLayoutParams();
                // An isolated mark gets a fixed 25dp width, while connected shapes fill the cell
                // so that neighbouring backgrounds meet.
                if (resId == R.drawable.shape_cal_text_1) {
                    params.width = DisplayUtils.dpToPx(25);
                } else {
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
                day.setLayoutParams(params);
                day.setBackgroundResource(resId);

                // 日期累加
                calendar.add(Calendar.DATE, 1);
            }

            // 整行日期都被隐藏时，隐藏最后一条分隔线
            View line = layout.getChildAt(layout.getChildCount() - 1);
            // The view fetched above is always the grid's last divider, so each row overwrites its
            // visibility and the sixth row's hiddenCount decides it.
            if (hiddenCount >= 7) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A neighbour counts only if it is marked, lies in the same month and the link does not cross
     * from Saturday to Sunday, so ranges break at week rows and month edges. Example: with Tuesday
     * 10 to Thursday 12 marked, day 10 is the left edge (2), 11 the middle (4) and 12 the right
     * edge (3). A lone marked day gets shape 1.
     */
    private int getDayBackground(Calendar c) {
        // 判断前一天
        boolean prevMarked = false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(c.getTimeInMillis());
        cal.add(Calendar.DATE, -1);
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
                && cal.get(Calendar.DAY_OF_MONTH) != cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            prevMarked = isMarkedDate(cal);
        }

        // 判断自己
        cal.add(Calendar.DATE, 1);
        boolean myselfMarked = isMarkedDate(cal);

        // 判断后一天
        cal.add(Calendar.DATE, 1);
        boolean nextMarked = false;
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                && cal.get(Calendar.DAY_OF_MONTH) != cal.getActualMinimum(Calendar.DAY_OF_MONTH)) {
            nextMarked = isMarkedDate(cal);
        }

        if (!myselfMarked) {
            return R.drawable.shape_cal_text_0; // 自己没标记，标记形式为0型
        } else if (prevMarked && nextMarked) {
            return R.drawable.shape_cal_text_4; // 左右都标记，为中间型
        } else if (prevMarked) {
            return R.drawable.shape_cal_text_3; // 左边标记，为右边界型
        } else if (nextMarked) {
            return R.drawable.shape_cal_text_2; // 右边标记，为左边界型
        } else {
            return R.drawable.shape_cal_text_1; // 左右都没标记，为独立型
        }
    }

    /**
     * Inflates the layout without attaching it; with a null root no parent layout params are
     * applied.
     */
    private View inflateLayout(int resid, ViewGroup root) {
        LayoutInflater li = LayoutInflater.from(getContext());
        return li.inflate(resid, root);
    }

    /**
     * 获取第几个月的 Calendar 对应
     */
    public Calendar getMonthCalendar(int position, boolean startedFromDayOne) {
        // Copies baseCalendar's time so that the field itself is never moved. baseCalendar must be
        // set, otherwise getTimeInMillis throws NullPointerException. Example: position 2 adds two
        // months, and startedFromDayOne then moves to that month's first day.
        Calendar res = Calendar.getInstance();
        res.setTimeInMillis(baseCalendar.getTimeInMillis());
        res.add(Calendar.MONTH, position);
        if (startedFromDayOne) {
            res = CalendarUtils.firstDayOfMonth(res);
        }
        return res;
    }

    /**
     * 获取当前viewpager 位置
     */
    @Override
    public int getCurrentPosition(){
        // Delegates to the inner pager returned by getViewPager.
        return getViewPager().getCurrentItem();
    }

    /**
     * Linear scan using isSameDay. bindItem calls this up to four times per cell: once directly
     * and three times through getDayBackground.
     */
    boolean isMarkedDate(Calendar c) {
        Iterator iterator = dateList.iterator();
        while (iterator.hasNext()) {
            Calendar m = (Calendar) iterator.next();
            if (CalendarUtils.isSameDay(m, c)) {
                return true;
            }
        }
        return false;
    }
}
