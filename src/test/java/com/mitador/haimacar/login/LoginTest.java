/*
 * Drives the login flows against StubServer: logging in from the side menu, the form's checks and
 * server refusals, a password reset sent as a recorded SMS, and a dropped session that leads back
 * to login. newUser makes users in the store under its lock. next builds the screen an activity
 * started, type fills fields, and logIn submits and waits for the login screen to finish. After a
 * login, the tests compare the stored user id, token and nickname with the store.
 */
package com.mitador.haimacar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.ForgetPasswordActivity;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.profile.ui.SelfProfileActivity;
import com.mitador.haimacar.service.HaimaClientService;
import com.mitador.haimacar.ui.MainActivity;
import com.mitador.haimacar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class LoginTest extends AppTest {
	/** Held: the preferences keep their listeners weakly. */
	private HaimaClientService service;
	/**
	 * Static, so users stay distinct across tests in the JVM. With %04d, 7 gives 13811110007.
	 */
	private static int numbers;

	/** A registered user of the stand-in (1381111NNNN) with password abc123. */
	public static Store.User newUser() {
		Store st = server().store();
		synchronized (st) {
			return st.addUser(String.format("1381111%04d", ++numbers), "abc123");
		}
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the next started intent, checks its class and builds that screen through setup,
		// so the caller gets it resumed.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen; returns once it has closed. */
	public static void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.et_login_phoneNumber, mobile);
		type(login, R.id.et_login_password, password);
		login.findViewById(R.id.btn_login).performClick();
		// The reply arrives on the main looper, so await idles it until the screen finishes.
		await(login::isFinishing);
	}

	@Test
	public void logInFromTheSideMenuShowsTheUser() {
		Store.User u = newUser();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Nobody is logged in yet, so the name is empty.
		assertEquals("", ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());
		main.get().findViewById(R.id.rl_head).performClick();
		LoginActivity login = next(main.get(), LoginActivity.class);
		logIn(login, u.mobile, "abc123");

		assertEquals(String.valueOf(u.id), CommonPreferenceUtils.getInstance().getUserId());
		// The token stored on the phone must be a live session for this user in the store.
		assertEquals(Long.valueOf(u.id), server().store().sessions.get(CommonPreferenceUtils.getInstance().getAccessToken()));
		assertEquals(u.nickName, PreferenceUtils.getInstance().getUserNickname());
		// the password is kept for the login form of this run only, never in the preferences file
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceUtils.PREFERENCE_NAME, 0).getAll().containsValue("abc123"));
		// Pause and resume make the main screen reread the login, and the idle runs what that
		// posted.
		main.pause().resume();
		shadowOf(main.get().getMainLooper()).idle();
		assertEquals(u.nickName, ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());
		// Once logged in, the head row is hidden and tapping iv_head opens the profile.
		assertEquals(View.GONE, main.get().findViewById(R.id.rl_head).getVisibility());
		main.get().findViewById(R.id.iv_head).performClick();
		assertEquals(SelfProfileActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksNumberAndPasswordThenTheServerRefusesAWrongOne() {
		Store.User u = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.btn_login);
		// Each toast step clicks and waits for that exact message. The checks run in order: empty
		// number, malformed number, empty password, length, characters, then the server's answer.
		toast(login, R.id.btn_login, "请填写手机号");
		type(login, R.id.et_login_phoneNumber, "1238888");
		toast(login, R.id.btn_login, "请输入正确手机号");
		type(login, R.id.et_login_phoneNumber, u.mobile);
		toast(login, R.id.btn_login, "请填写登录密码");
		type(login, R.id.et_login_password, "abc");
		// The button is not clickable with a three-character password, yet performClick still runs
		// its listener, so the length toast appears.
		assertFalse(button.isClickable());
		toast(login, R.id.btn_login, "密码长度需要在6~20之间");
		// Eight characters, but the non-ASCII ones fail the character check.
		type(login, R.id.et_login_password, "密码abc123");
		toast(login, R.id.btn_login, "密码只能由数字、英文、符号组成");
		// abc124 passes the local checks, so the server's wrong-password answer is shown. An
		// unregistered number then gets its own refusal.
		type(login, R.id.et_login_password, "abc124");
		assertTrue(button.isClickable());
		toast(login, R.id.btn_login, "密码错误");
		type(login, R.id.et_login_phoneNumber, "13911119999");
		toast(login, R.id.btn_login, "该手机号尚未注册");
		assertFalse(login.isFinishing());
		// No failed attempt stores a user id.
		assertEquals("", CommonPreferenceUtils.getInstance().getUserId());
	}

	@Test
	public void forgottenPasswordIsSentBySmsAndLogsIn() {
		Store.User u = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		toast(forget, R.id.tv_save, "请输入手机号");
		type(forget, R.id.editText1, "2345");
		toast(forget, R.id.tv_save, "请输入正确手机号码");
		type(forget, R.id.editText1, u.mobile);
		toast(forget, R.id.tv_save, "您的密码将以短信的形式发送到手机");
		assertTrue(forget.isFinishing());

		// The store keeps the last SMS per number, and the regex captures the password that
		// follows in it. replaceAll returns the text unchanged when nothing matches, so
		// assertNotEquals proves the pattern matched.
		String sms = server().store().lastSms.get(u.mobile);
		String password = sms.replaceAll(".*新密码为 (\\S+)，.*", "$1");
		assertNotEquals(sms, password);
		// The first login screen is reused after the forget screen has finished.
		logIn(login, u.mobile, password);
		assertEquals(String.valueOf(u.id), CommonPreferenceUtils.getInstance().getUserId());
	}

	@Test
	public void aStaleSessionOpensTheLoginScreen() {
		// loginCount is static, so it is zeroed here and the check at the end sees only this test.
		HaimaClientService.loginCount = 0;
		// Created before login() so it is already listening when the preferences change.
		service = Robolectric.buildService(HaimaClientService.class).create().get();
		String mobile = login();
		// Removing the token from the store's sessions makes the next request with it fail as a
		// stale session.
		server().store().sessions.remove(CommonPreferenceUtils.getInstance().getAccessToken());

		Robolectric.buildActivity(SelfProfileActivity.class).setup().get();
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", CommonPreferenceUtils.getInstance().getUserId());
		assertEquals(3, CommonPreferenceUtils.getInstance().getUserIdChangeReason());
		// The application, not an activity, starts the main screen with the need_login action.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("need_login", started.getAction());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Delivering that intent to a running main screen makes it start the login screen for a
		// result.
		main.newIntent(started);
		Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login form comes prefilled with the stored number and this run's password.
		assertEquals(mobile, ((EditText) screen.findViewById(R.id.et_login_phoneNumber)).getText().toString());
		assertEquals("abc123", ((EditText) screen.findViewById(R.id.et_login_password)).getText().toString());
		logIn(screen, mobile, "abc123");
		// Logging in by hand leaves the service's loginCount at zero.
		assertEquals(0, HaimaClientService.loginCount);
	}
}
