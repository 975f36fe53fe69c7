/*
 * Two-page pager in which each page shows a star button, filled when that page's checked flag is
 * set. It starts on page 1. setPage0Checked and setPage1Checked store a flag and call refreshItems
 * so that bindItem redraws the stars. initViews switches to a locked mode with the previous button
 * gone and paging turned off.
 */
package com.velmelix.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.velmelix.R;
import com.velmelix.uiframework.widget.ViewPager4SameItem;

/**
 * 录入
 */
public class CheckInPager extends ViewPager4SameItem {
    /**
     * Holds the button of whichever page was bound last, not of a fixed page.
     */
    private ImageButton starButton;
    private boolean page1Checked;
    private boolean page0Checked;
    private boolean hidden;//是否隐藏
    OnCheckChangeListener listener;
    public CheckInPager(Context context) {
        super(context);
        init();
    }

    public CheckInPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckInPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPage1Checked(boolean checked) {
        this.page1Checked = checked;
        refreshItems();
    }

    public void setPage0Checked(boolean checked) {
        this.page0Checked = checked;
        refreshItems();
    }

    private void init() {
        hidden = false;
        setCurrentPosition(1);
    }

    /**
     * Moves 30px left and back every 500ms without end, giving a repeating nudge as the animation
     * for the previous side.
     */
    @Override protected Animation createPrevAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, -30, 0, 0);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    public void initViews() {
        hidden = true;
        prevButton.setVisibility(GONE);
        setPagingEnabled(false);
    }

    @Override public View createItemView() {
        return View.inflate(getContext(), R.layout.vpi_checkin, null);
    }

    @Override public int getItemCount() {
        return 2;
    }

    @Override public void bindItem(View vi, final int position) {
        starButton = (ImageButton) vi.findViewById(R.id.check_in_star);

        // Position alone picks which flag applies; any position other than 0 or 1 shows the empty
        // star.
        boolean checked = (position == 0 && page0Checked) || (position == 1 && page1Checked);
        starButton.setImageResource(checked ? R.drawable.ic_check_in_star : R.drawable.ic_check_in_star_no);
        // A new listener is set on each bind, given this pager, a 1.20 scale factor and the page
        // position.
        starButton.setOnTouchListener(new ScaleTouchListener(this,1.20F, position));
    }

    public boolean isFirstPage() {
        return getCurrentPosition() == 0;
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean checkedOrNot);
    }
}
