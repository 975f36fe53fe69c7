/*
 * Pages through a set of items that all use one layout. A ViewPager fills the whole layout, and
 * its adapter asks the subclass for the count and item views and for binding each position.
 * Optional previous and next buttons float over its left and right edges, with animations a
 * subclass may supply. Views that leave the pager are kept through a soft reference and rebound
 * instead of being inflated again.
 */
package com.velmelix.uiframework.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.velmelix.R;
import com.velmelix.util.DisplayUtils;

import java.lang.ref.SoftReference;

/**
 * 分页布局
 */
public abstract class ViewPager4SameItem extends RelativeLayout {
	protected ScrollLockViewPager viewPager;
	protected View prevButton, nextButton;
	Animation prevAnimation, nextAnimation;
	
	/**
	 * 设置ViewPager是否可以滑动
	 */
	protected void setPagingEnabled(boolean scrollEnabled) {
		this.viewPager.setScrollEnabled(scrollEnabled);
	}

	public ViewPager4SameItem(Context context) {
		super(context);
		initViews();
	}

	public ViewPager4SameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ViewPager4SameItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		viewPager = new ScrollLockViewPager(getContext());
		viewPager.setAdapter(new ItemPagerAdapter());
		// Keeps one page on each side alive, so at most three item views are attached at once.
		viewPager.setOffscreenPageLimit(1);

		addView(viewPager, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (hasNavButtons()) {
			prevButton = new View(getContext());
			// The previous button is narrower than it is tall. With the default size of 25 it is
			// about 22.7 dp wide and 25 dp high, while the next button is 25 dp square.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					DisplayUtils.dpToPx(getNavButtonSize() / 1.1f),
					DisplayUtils.dpToPx(getNavButtonSize()));
			lp.setMargins(DisplayUtils.dpToPx(20), 0, 0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			prevButton
					.setBackgroundResource(R.drawable.pager_prev);
			addView(prevButton, lp);

			nextButton = new View(getContext());
			lp = new RelativeLayout.LayoutParams(
					DisplayUtils.dpToPx(getNavButtonSize()),
					DisplayUtils.dpToPx(getNavButtonSize()));
			lp.setMargins(0, 0, DisplayUtils.dpToPx(20), 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			nextButton
					.setBackgroundResource(R.drawable.pager_next);
			addView(nextButton, lp);

			prevButton.setOnClickListener(new PrevButtonClickListener(this));
			// Animations start right away when the subclass returns one; null leaves the button
			// static.
			prevAnimation = createPrevAnimation();
			if (prevAnimation != null)
				prevButton.startAnimation(prevAnimation);
			
			nextButton.setOnClickListener(new NextButtonClickListener(this));
			nextAnimation = createNextAnimation();
			if (nextAnimation != null)
				nextButton.startAnimation(nextAnimation);
		}

		viewPager.setOnPageChangeListener(new PagerPageChangeListener(this));
	}
	
	/**
	 * 返回前一页按钮的动画
	 */
	protected Animation createPrevAnimation() {
		return null;
	}
	
	/**
	 * 返回后一页按钮的动画
	 */
	protected Animation createNextAnimation() {
		return null;
	}

	/**
	 * 页面已经选中的事件
	 */
	public static interface OnPageSelectedListener {
		 void onPageSelected(int position);
	}
	
	OnPageSelectedListener pageSelectedListener;
	/**
	 * 设置页面选中的事件
	 */
	public void setOnPageSelectedListener(OnPageSelectedListener l) {
		pageSelectedListener = l;
	}

	/**
	 * item的数量
	 */
	public abstract int getItemCount();
	/**
	 * 创建item的view，这个view将在后面被重用
	 */
	public abstract View createItemView();
	/**
	 * 绑定item的View
	 */
	public abstract void bindItem(View v, int position);

	private final class ItemPagerAdapter extends PagerAdapter {
		/**
		 * Holds only the last destroyed view; the soft reference lets memory pressure reclaim it,
		 * and instantiateItem then creates a new one.
		 */
		private SoftReference<View> recycledView;
		private int lastCount = 0;

		public ItemPagerAdapter() {
			super();
		}

		@Override
		public void notifyDataSetChanged() {
			// The current count is stored before notifying, so the next calls to getItemPosition
			// report POSITION_NONE, making the pager destroy and rebuild the pages it holds. A
			// count left over after those calls carries over to later calls.
			lastCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View ret = null;
			if (recycledView != null) {
				ret = recycledView.get();
			}
			if (ret != null) {
				bindItem(ret, position);
				((ViewGroup) container).addView(ret);
				// Cleared once reused, so the same view is not handed out again while it is
				// attached.
				recycledView.clear();
			} else {
				ret = createItemView();
				bindItem(ret, position);
				((ViewPager) container).addView(ret);
			}
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return ret;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Each destroy replaces the earlier reference, so only one view is kept for reuse.
			recycledView = new SoftReference<View>((View) object);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			if (lastCount > 0) {
				lastCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	private class ScrollLockViewPager extends ViewPager {
		private boolean scrollEnabled = true;
		
		/**
		 * 是否允许滑动 
		 */
		public void setScrollEnabled(boolean enabled) {
			this.scrollEnabled = enabled;
		}

		@Override
		public void scrollTo(int x, int y) {
			// While disabled, scroll offsets passed through scrollTo are dropped, so the pager
			// stays on its current page.
			if (scrollEnabled) {
				super.scrollTo(x, y);
			}
		}

		public ScrollLockViewPager(Context context) {
			super(context);
		}
	}
	
	/**
	 * 获取ViewPager对象
	 */
	public ViewPager getViewPager() {
		return this.viewPager;
	}

	/**
	 * 获取当前位置
	 */
	public int getCurrentPosition() {
		return this.viewPager.getCurrentItem();
	}

	/**
	 * 是否有导航按钮（即前一页或后一页）
	 */
	public boolean hasNavButtons() {
		// Subclasses return false to skip creating the buttons and their listeners.
		return true;
	}

	/**
	 * 刷新Items
	 */
	public void refreshItems() {
		this.viewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * 设置当前位置
	 */
	public void setCurrentPosition(int position) {
		setCurrentPosition(position, true);
	}

	/**
	 * 设置当前位置
	 */
	public void setCurrentPosition(int position, boolean smoothScroll) {
		this.viewPager.setCurrentItem(position, smoothScroll);
		
		if(hasNavButtons()) {
			// The previous button hides on the first page and the next button on the last, using
			// the adapter's current count.
			if(position == 0) {
				this.prevButton.setVisibility(View.GONE);
			}
			
			if(position == this.viewPager.getAdapter().getCount() - 1) {
				this.nextButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Button size in dp, which subclasses can override; initViews converts it to pixels.
	 */
	public float getNavButtonSize() {
		return 25;
	}
}
