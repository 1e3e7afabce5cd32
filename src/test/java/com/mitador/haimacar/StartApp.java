/*
 * Launches the activity the manifest marks as launcher and follows it to the main screen and its
 * side menu. start finds the launcher through the package manager and builds it with an explicit
 * launch intent. If that screen starts another one at once, the guide is skipped and that intent
 * is used directly. Otherwise the guide pager is paged to its end and its button is tapped. show
 * and collect are the reporting steps. show idles the looper first, so posted work is drawn too.
 */
package com.mitador.haimacar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server stand-in, launches the app from the manifest's
 * launcher as a phone would, follows the guide to the main screen and its side menu, and prints
 * each screen's texts and saves it as a PNG under target/. Kept out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Calling server() starts the test server and sets HttpAsyncTask.host before any screen is
		// built.
		System.out.println("server stand-in: " + server().host());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first resolved activity is taken as the launcher. Its class is set on the intent so
		// the built activity receives the intent a home screen would send.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		// A launcher screen that forwards at once has already queued its next screen. A null here
		// means it stayed on the guide pager.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			show(screen, "1-guide");
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage);
			// Jumps to the last page without animation. The idle lets the pager create that page,
			// so its button can be looked up in the pager's last child.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(screen.getMainLooper()).idle();
			pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_experience).performClick();
			next = shadowOf(screen).getNextStartedActivity();
		}
		// The main screen is built from the intent the previous screen started. The cast is needed
		// for showMenu.
		SlidingFragmentActivity main = (SlidingFragmentActivity) Robolectric
				.buildActivity(com.mitador.haimacar.ui.MainActivity.class, next).setup().get();
		show(main, "2-main");
		main.showMenu();
		show(main, "3-menu");
	}

	private static void show(Activity activity, String name) throws IOException {
		shadowOf(activity.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// 720x1280 pixels is 360x640dp at xhdpi's factor of 2, matching the Config qualifiers.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The folder comes from the buildDir system property and falls back to target, relative to
		// the working directory.
		File file = new File(System.getProperty("buildDir", "target"), "screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first and skips any view that is not shown, so hidden pages and a
	 * closed menu add no text. isShown also checks ancestors. Every TextView with text, including
	 * Buttons and EditTexts, appends " [text]".
	 */
	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
