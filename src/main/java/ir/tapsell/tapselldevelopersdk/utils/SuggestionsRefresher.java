/*
 * All timers share one static main-thread Handler, so every call cancels the previous timer and
 * schedules at most one reload.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.os.Handler;
import android.os.Looper;

import ir.tapsell.tapselldevelopersdk.FirstPage;

import java.util.Date;
import java.util.Map;

/**
 * Reloads the offer wall when the earliest pending duration offer comes due, so that it is sent as
 * done.
 */
public class SuggestionsRefresher {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void refresh(final FirstPage page) {
		// Drops any pending reload, even one scheduled for another page.
		handler.removeCallbacksAndMessages(null);
		long now = new Date().getTime();
		long next = Long.MAX_VALUE;
		for (Map.Entry<String, String> skuAndDate : TapsellPreferences.getInstance(page).getPassedDurations().entrySet()) {
			// Values are millisecond strings; a non-numeric one throws out of refresh.
			long due = Long.parseLong(skuAndDate.getValue());
			// Past dates are skipped: dues of now-5000, now+3000 and now+9000 pick now+3000, which
			// fires 3001 ms later.
			if (due >= now && due < next)
				next = due;
		}
		if (next == Long.MAX_VALUE)
			return;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!page.isFinishing())
					page.refreshIfNeeded();
			}
		}, next - now + 1);
	}
}
