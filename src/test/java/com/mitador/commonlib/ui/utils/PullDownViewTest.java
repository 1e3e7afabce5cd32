/*
 * Drives a PullDownView inside a Robolectric activity with hand-made touch events and footer
 * clicks. Two counter fields record each listener callback. The test checks that only a long
 * enough pull refreshes, and that the footer starts one load at a time until notifyDidMore is
 * called.
 */
package com.mitador.commonlib.ui.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitador.haimacar.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PullDownViewTest extends AppTest {
	/**
	 * The listener bumps these counters. JUnit makes a fresh instance for each test method, so
	 * they start at zero.
	 */
	int refreshes, mores;

	/**
	 * Sends one MotionEvent at x 50, with the same down time and event time, through
	 * dispatchTouchEvent, as the window would.
	 */
	private void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	@Test
	public void pullAtTopRefreshesAndFooterLoadsMoreOnceUntilDone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullDownView view = new PullDownView(activity, null);
		activity.setContentView(view);
		ListView list = view.getListView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				refreshes++;
			}

			public void onMore() {
				mores++;
			}
		});
		// The view is measured and laid out by hand at 480x800 so the list has its children and a
		// height before any touch is dispatched.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);

		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 60);
		// The pull comes back to 20 before release, so the net drag is only 10 pixels.
		touch(view, MotionEvent.ACTION_MOVE, 20);
		touch(view, MotionEvent.ACTION_UP, 20);
		assertEquals("a short pull does not refresh", 0, refreshes);

		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 60);
		touch(view, MotionEvent.ACTION_MOVE, 500);
		touch(view, MotionEvent.ACTION_UP, 500);
		assertEquals(1, refreshes);

		// The footer is taken as the list's last laid-out child, after the two rows "a" and "b".
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		footer.performClick();
		assertEquals("no second load while one runs", 1, mores);
		view.notifyDidMore();
		footer.performClick();
		assertEquals(2, mores);
	}
}
