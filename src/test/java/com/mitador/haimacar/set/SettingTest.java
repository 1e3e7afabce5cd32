/*
 * Covers the settings screen reached from the main screen's side menu: the version and upgrade
 * prompt, a forced upgrade, cache clearing, the about screen and logging out. Tests that change
 * the server's version fields do so while holding the store's lock and put "1.0" back in a finally
 * block, so a failure cannot leave later tests seeing a newer version. Two tests create
 * HaimaClientService and keep it in a field; the service is expected to start MainActivity with an
 * action, which serviceOpensMain reads from the application and delivers to a fresh MainActivity
 * as a new intent.
 */
package com.mitador.haimacar.set;

import static com.mitador.haimacar.login.LoginTest.logIn;
import static com.mitador.haimacar.login.LoginTest.newUser;
import static com.mitador.haimacar.login.LoginTest.next;
import static com.mitador.haimacar.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.service.HaimaClientService;
import com.mitador.haimacar.set.ui.AboutActivity;
import com.mitador.haimacar.set.ui.SettingActivity;
import com.mitador.haimacar.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class SettingTest extends AppTest {
	/** Held: the preferences keep their listeners weakly. */
	private HaimaClientService service;

	private static SettingActivity fromSideMenu() {
		// server() is called for its effect before the screen is built; its return value is not
		// used.
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_set).performClick();
		SettingActivity set = next(main, SettingActivity.class);
		// Waits until the version label no longer reads "最新版本"; the assertions after each call
		// read the label's new text as the server's answer.
		await(() -> !text(set, R.id.tv_version).equals("最新版本"));
		return set;
	}

	/** The intent the service sent to MainActivity, delivered as onNewIntent. */
	private static MainActivity serviceOpensMain(String action) {
		// Read from the application's shadow rather than an activity's, since the service, not a
		// screen, starts MainActivity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(action, started.getAction());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Delivered through newIntent to an already set-up MainActivity, matching the singleTask
		// launch mode the logout test asserts.
		main.newIntent(started);
		return main.get();
	}

	@Test
	public void settingsShowTheVersionAndOfferANewerOne() {
		SettingActivity set = fromSideMenu();
		// Version 1.0 equals the server's latest, so the upgrade row is not clickable.
		assertEquals("(1.0)", text(set, R.id.tv_version_num));
		assertEquals("已经是最新版本", text(set, R.id.tv_version));
		assertFalse(set.findViewById(R.id.ll_check_upgrade).isClickable());

		Store st = server().store();
		// The latest version is raised to 1.1 only while a new settings screen loads, then
		// restored in finally even if loading throws.
		synchronized (st) {
			st.latestVersion = "1.1";
		}
		try {
			set = fromSideMenu();
		} finally {
			synchronized (st) {
				st.latestVersion = "1.0";
			}
		}
		assertEquals("可升级到新版本", text(set, R.id.tv_version));
		set.findViewById(R.id.ll_check_upgrade).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级到1.1", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download link is built from the stub server's host, so it follows whatever host the
		// test server got.
		assertEquals(server().host() + "/app/download/customer.apk", view.getDataString());
	}

	@Test
	public void anOutdatedAppIsForcedToUpgradeThroughTheMainScreen() {
		// A static field, so it keeps its value from earlier tests in the same JVM unless reset
		// here before the service is created.
		HaimaClientService.forceCount = 0;
		service = Robolectric.buildService(HaimaClientService.class).create().get();
		Store st = server().store();
		synchronized (st) {
			// A minimum version of 1.1 makes the installed 1.0 too old, so logging in should end
			// with the force-upgrade preference set.
			st.minimumVersion = "1.1";
			st.latestVersion = "1.1";
		}
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.et_login_phoneNumber, newUser().mobile);
			type(login, R.id.et_login_password, "abc123");
			login.findViewById(R.id.btn_login).performClick();
			await(() -> CommonPreferenceUtils.getInstance().getForceUpgrade());
		} finally {
			synchronized (st) {
				st.minimumVersion = "1.0";
				st.latestVersion = "1.0";
			}
		}
		// Despite the valid password, no user id is left stored after the forced upgrade.
		assertEquals("", CommonPreferenceUtils.getInstance().getUserId());
		MainActivity main = serviceOpensMain("force_upgrade");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级到1.1", shadowOf(prompt).getTitle().toString());
		// The forced prompt cannot be dismissed, only confirmed.
		assertFalse(shadowOf(prompt).isCancelable());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming clears the force-upgrade flag before the download view is started.
		assertFalse(CommonPreferenceUtils.getInstance().getForceUpgrade());
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server().host() + "/app/download/customer.apk", view.getDataString());
	}

	@Test
	public void clearCacheTellsTheSizeFreed() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.tmp");
		// 3072 zero bytes is exactly 3.00 KB; the pattern below accepts 3.00 to 3.09 KB.
		Files.write(cached.toPath(), new byte[3072]);
		SettingActivity set = fromSideMenu();
		await(() -> text(set, R.id.tv_cache_size).matches("3\\.0\\dKB"));
		set.findViewById(R.id.ll_clear_cache).performClick();
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("已清理3\\.0\\dKB缓存"));
		// After clearing, the size is shown in whole bytes, with no KB unit.
		assertTrue(text(set, R.id.tv_cache_size).matches("\\d+B"));
		assertFalse(cached.exists());
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		SettingActivity set = fromSideMenu();
		set.findViewById(R.id.ll_about).performClick();
		AboutActivity about = next(set, AboutActivity.class);
		assertEquals("爱车保养", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void logOutDropsTheSessionAndOpensTheLoginScreen() throws Exception {
		HaimaClientService.loginCount = 0;
		service = Robolectric.buildService(HaimaClientService.class).create().get();
		// Before anyone logs in, the logout row is hidden.
		assertEquals(View.GONE, fromSideMenu().findViewById(R.id.rl_logout).getVisibility());
		String mobile = login();
		// The token is kept so the test can check afterwards that the server dropped that session.
		String token = CommonPreferenceUtils.getInstance().getAccessToken();
		SettingActivity set = fromSideMenu();
		assertEquals(View.VISIBLE, set.findViewById(R.id.rl_logout).getVisibility());
		set.findViewById(R.id.btn_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The logout confirmation only starts the work; the test waits for the stored user id to
		// become empty.
		await(() -> CommonPreferenceUtils.getInstance().getUserId().isEmpty());

		// The user-id change is recorded with reason 2.
		assertEquals(2, CommonPreferenceUtils.getInstance().getUserIdChangeReason());
		assertEquals("", CommonPreferenceUtils.getInstance().getAccessToken());
		assertFalse(server().store().sessions.containsKey(token));
		assertFalse(set.isFinishing());
		ComponentName mainScreen = new ComponentName(set, MainActivity.class);
		// The manifest declares MainActivity singleTask, which is why the service's intent reaches
		// the existing screen as a new intent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, set.getPackageManager().getActivityInfo(mainScreen, 0).launchMode);
		MainActivity main = serviceOpensMain("need_login");
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logging in again with the same mobile and password "abc123" creates a session the server
		// knows.
		logIn(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), mobile, "abc123");
		assertTrue(server().store().sessions.containsKey(CommonPreferenceUtils.getInstance().getAccessToken()));
	}
}
