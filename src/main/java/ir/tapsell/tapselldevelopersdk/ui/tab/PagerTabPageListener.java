package ir.tapsell.tapselldevelopersdk.ui.tab;

import android.support.v4.view.ViewPager;

/**
 * The listener for updating the tab attributes when scrolling the pages.
 */
class PagerTabPageListener implements ViewPager.OnPageChangeListener {

	final PagerSlidingTabStrip strip;

	PagerTabPageListener(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Update the current position and offset
		strip.currentPosition = position;
		strip.currentPositionOffset = positionOffset;

		// Update the scroll position
		strip.scrollToChild(position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));

		// Redraw Tabs
		strip.invalidate();

		// If a OnPageChangeListener has been assigned by the user, notify it
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When scrolling stops, snap to the selected tab with zero offset so no partial offset
		// remains.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			strip.scrollToChild(strip.pager.getCurrentItem(), 0);
		}

		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageSelected(position);
		}
	}
}
