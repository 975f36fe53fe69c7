/*
 * Welcome guide pager that reuses one layout for every page. On each bind it sets the page's image
 * and background colour, rebuilds the dot indicator and shows the try-now button only on the last
 * page. The page count comes from the static pageCount. The button listener is whatever
 * setClickListener had stored when the page was bound.
 */
package com.velmelix.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmelix.R;
import com.velmelix.util.DisplayUtils;
import com.velmelix.uiframework.widget.ViewPager4SameItem;

/**
 * 欢迎与新手指导的pager
 */
public class GuidePager extends ViewPager4SameItem {
    /**
     * Public and static, so changing it affects every instance; positions past 3 fall back to the
     * first image and a background colour of 0.
     */
    public static int pageCount = 4;

    /**
     * These fields point at the views of the most recently bound page.
     */
    private ImageView guideImage;
    private Button tryNowButton;
    private LinearLayout dotContainer;

    private View.OnClickListener clickListener;

    public GuidePager(Context context) {
        super(context);
    }

    public GuidePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public View createItemView() {

        return inflate(getContext(),R.layout.vpi_guide,null);
    }

    @Override public int getItemCount() {
        return pageCount;
    }

    @Override public void bindItem(View vi, int position) {
        guideImage = (ImageView) vi.findViewById(R.id.iv_guide);
        tryNowButton = (Button) vi.findViewById(R.id.btn_exp);
        dotContainer = (LinearLayout) vi.findViewById(R.id.ll_dots);

        // 填充底部的点
        dotContainer.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(getContext());
            // With 4 pages and position 2, the third dot is white and the other three are gray.
            if (i == position) {//表示选中状态
                dot.setBackgroundResource(R.drawable.white_dot);
            } else {
                dot.setBackgroundResource(R.drawable.gray_dot);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(4),
                    DisplayUtils.dpToPx(4));
            layoutParams.setMargins(
                    DisplayUtils.dpToPx(5),
                    0,
                    DisplayUtils.dpToPx(5),
                    0);
            dotContainer.addView(dot, layoutParams);
        }

        // 绑定事件
        if (clickListener != null) {
            tryNowButton.setOnClickListener(clickListener);
        }

        // 设置图像
        guideImage.setImageResource(getGuideImageRes(position));

        // 设置立即体验按钮
        if (position == pageCount - 1) {
            tryNowButton.setVisibility(VISIBLE);
        } else {
            tryNowButton.setVisibility(INVISIBLE);
        }

        // 设置背景颜色
        vi.setBackgroundColor(getBackgroundColor(position));
    }

    private int getGuideImageRes(int position) {
        int res = R.drawable.img_user_guide_0;

        switch (position) {
            case 0:
                res = R.drawable.img_user_guide_0;
                break;
            case 1:
                res = R.drawable.img_user_guide_1;
                break;
            case 2:
                res = R.drawable.img_user_guide_2;
                break;
            case 3:
                res = R.drawable.img_user_guide_3;
                break;
            default:
                break;
        }

        return res;
    }

    private int getBackgroundColor(int position) {
        // 0 remains for any position without a case, which as an ARGB int is fully transparent.
        int res = 0;

        switch (position) {
            case 0:
                res = Color.parseColor("#e0e6d3");
                break;
            case 1:
                res = Color.parseColor("#ece8da");
                break;
            case 2:
                res = Color.parseColor("#eaf7f0");
                break;
            case 3:
                res = Color.parseColor("#d2e8f0");
                break;
            default:
                break;
        }

        return res;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override public boolean hasNavButtons() {
        return false;
    }
}
