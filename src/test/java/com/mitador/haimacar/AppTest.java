package com.mitador.haimacar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.util.PreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the tests: the server stand-in, started once per test JVM, a wait for replies that
 * arrive on the main looper, and fresh preference singletons for each test's new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static StubServer server;

	/** Starts the stand-in on a free port and points the app at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		HttpAsyncTask.host = server.host();
		return server;
	}

	private static int users;

	/**
	 * A new user (137 0000 NNNN: other tests take other numbers) on the stand-in, logged in on the phone as the login screen leaves it (user id,
	 * token, user name and password stored). Returns the phone number; the password is "abc123".
	 */
	public static String login() {
		StubServer s = server();
		String mobile = String.format("1370000%04d", ++users);
		String token;
		Store.User user;
		synchronized (s.store()) {
			user = s.store().addUser(mobile, "abc123");
			token = s.store().login(user);
		}
		CommonPreferenceUtils.getInstance().setAccessToken(token);
		CommonPreferenceUtils.getInstance().setUserId(String.valueOf(user.id), 1);
		PreferenceUtils.getInstance().setUserName(mobile);
		PreferenceUtils.getInstance().setPassword("abc123");
		PreferenceUtils.getInstance().setUserNickname(user.nickName);
		return mobile;
	}

	/** Runs the main looper until the condition holds; the requests run on their own threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and waits for the toast (replies arrive on the main looper). */
	public static void toast(Activity a, int id, String expected) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen started and checks it is of that class. */
	public static Intent started(Activity a, Class<?> c) {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The singletons keep the preferences of the Application they were made with. */
	@After
	public void forgetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { CommonPreferenceUtils.class, PreferenceUtils.class }) {
			Field f = c.getDeclaredField("mPreferenceUtils");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
