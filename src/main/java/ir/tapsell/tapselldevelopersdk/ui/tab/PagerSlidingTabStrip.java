/*
 * setViewPager builds one equal-width TextView tab per adapter page inside a horizontal
 * LinearLayout and gives the pager a PagerTabPageListener bound to this strip. onDraw paints a
 * thin divider along the bottom and an indicator whose ends are interpolated from the current tab
 * toward the next one. onDraw reads the package-private position fields; this class sets them only
 * when tabs are rebuilt. Tab clicks move the pager, and scrollToChild scrolls a tab to the left
 * edge.
 */
package ir.tapsell.tapselldevelopersdk.ui.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of page titles for a ViewPager. The tabs share the width equally and a bar under the
 * current tab follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int INDICATOR_COLOR = 0xFF1E88E5;
	private static final int DIVIDER_COLOR = 0x1A000000;

	/**
	 * The only direct child of the scroll view; it holds the tabs in page order.
	 */
	final LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Index of the tab the indicator starts from; onDraw clamps it into range before use.
	 */
	int currentPosition = 0;
	/**
	 * Fraction of the way toward the next tab; a value of zero or below keeps the indicator
	 * exactly under the current tab.
	 */
	float currentPositionOffset = 0f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int dividerHeight;
	private final int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the container to the strip's width when the tabs would be narrower, so the
		// weighted tabs fill it.
		setFillViewport(true);
		// A scroll view skips onDraw by default, and without this the divider and indicator would
		// never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 4*2+0.5 = 8.5 truncates to 8; at
		// 1.5, 6.5 truncates to 6.
		indicatorHeight = (int) (4 * density + 0.5f);
		// At least one pixel, so the divider stays visible at low densities: density 0.4 gives
		// 0.9, which truncates to 0 and is raised to 1.
		dividerHeight = Math.max(1, (int) (density + 0.5f));
		tabPadding = (int) (12 * density + 0.5f);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// FrameLayout params, because HorizontalScrollView lays out its child as a FrameLayout
		// does.
		addView(tabsContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the strip to the pager and builds one tab per page of its current adapter. Call it
	 * again to rebuild the tabs.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener the pager had, so page changes reach the
		// strip only through this one.
		pager.setOnPageChangeListener(new PagerTabPageListener(this));

		// Clears the tabs from an earlier call, so rebuilding does not duplicate them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives an empty strip, and onDraw then paints nothing.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A final copy, so each click listener captures its own tab's index.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share: 3 tabs in a 900 px container
			// are 300 px each.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}

		// Clamped so the index never points past the last tab: current item 5 with 3 pages gives
		// 2.
		currentPosition = count == 0 ? 0 : Math.min(pager.getCurrentItem(), count - 1);
		// Starts with no in-between offset; invalidate repaints the indicator under the new
		// current tab.
		currentPositionOffset = 0f;
		invalidate();
	}

	/**
	 * The tab views in page order.
	 */
	public List<View> getTabViews() {
		// A new list on every call, so changing it adds or removes no tabs.
		List<View> tabs = new ArrayList<View>();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabs.add(tabsContainer.getChildAt(i));
		}
		return tabs;
	}

	/**
	 * Scrolls so that the tab at position, moved by offset pixels, is at the left edge as far as
	 * the scroll range allows.
	 */
	void scrollToChild(int position, int offset) {
		// Out-of-range positions, including any position when there are no tabs, are ignored
		// rather than throwing.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// HorizontalScrollView clamps scrollTo to its scroll range, so tabs near the end stop
		// short of the left edge.
		scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// Nothing to draw without tabs, and getChildAt below would have no child to return.
		if (count == 0) {
			return;
		}
		int height = getHeight();

		paint.setColor(DIVIDER_COLOR);
		// Spans the whole container, which can be wider than the visible area when scrolled.
		canvas.drawRect(0, height - dividerHeight, tabsContainer.getWidth(), height, paint);

		// Move the indicator from the current tab toward the next one by the scroll offset.
		int position = Math.max(0, Math.min(currentPosition, count - 1));
		View current = tabsContainer.getChildAt(position);
		float left = current.getLeft();
		float right = current.getRight();
		// The last tab has no neighbour, so any offset there is ignored.
		if (currentPositionOffset > 0f && position < count - 1) {
			View next = tabsContainer.getChildAt(position + 1);
			// Example: current tab 0..300, next tab 300..600 and offset 0.5 give an indicator from
			// 150 to 450.
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(INDICATOR_COLOR);
		// Drawn after the divider, so where the two overlap the indicator covers it.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}
}
