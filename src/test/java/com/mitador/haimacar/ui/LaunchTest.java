/*
 * Checks the first-launch path. The button on the guide pager's last page starts the main screen,
 * finishes the guide and clears the first-launch flag. A second guide then goes straight to main,
 * and the main screen built from the guide's intent shows and stores 天津 as the city.
 */
package com.mitador.haimacar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void guideOnFirstLaunchOnlyThenMainScreenWithLocatedCity() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
		// Jumps to page index 3 without animation; the button is then looked up in the pager's
		// last child view.
		pager.setCurrentItem(3, false);
		shadowOf(guide.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_experience).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertFalse(PreferenceUtils.getInstance().isFrist_PREF());

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Idling runs the posted work that sets the city before it is read.
		shadowOf(main.getMainLooper()).idle();
		assertEquals("天津", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("天津", PreferenceUtils.getInstance().getCity());
	}
}
