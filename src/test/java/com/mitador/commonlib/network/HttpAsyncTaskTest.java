/*
 * Runs HttpAsyncTask end to end against a local StubServer. Probe posts one field to a route and
 * records what onHttpResults receives. Routes registered before the tests echo the field and the
 * auth headers, throw a business error, return HTTP 503, return an empty body, or give a reply the
 * tests expect as SESSION_INVALID. Each test checks the reported code and message, and some also
 * check the login state stored in CommonPreferenceUtils.
 */
package com.mitador.commonlib.network;

import static org.junit.Assert.assertEquals;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.AppTest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.Fail;
import stubserver.Reply;
import stubserver.StubServer;

public class HttpAsyncTaskTest extends AppTest {

	/** A task of the test's own: posts one field to a path and keeps what comes back. */
	static class Probe extends HttpAsyncTask {
		final String path;
		Integer code;
		String msg;

		Probe(String path) {
			this.path = path;
		}

		@Override
		public String getParams(List<NameValuePair> params) {
			// The non-ASCII value checks that the field survives encoding and comes back unchanged
			// from the echo route.
			params.add(new BasicNameValuePair("word", "你好"));
			return path;
		}

		@Override
		public void onHttpResults(int responseCode, String msg, long queryTimestamp) {
			this.code = responseCode;
			this.msg = msg;
		}

		Probe run() {
			Do();
			// Do starts the request. await is given a condition that becomes true once
			// onHttpResults stores a code, so assertions run only after the callback.
			await(() -> code != null);
			return this;
		}
	}

	@BeforeClass
	public static void routes() {
		StubServer s = server();
		// Setup stops if the routes already exist on the server returned by server(), so running
		// it again does not register them twice.
		if (s.routes().containsKey("/test/echo.do")) {
			return;
		}
		s.route("/test/echo.do", r -> new JSONObject().put("word", r.field("word")).put("user", r.header("HM-userId"))
				.put("token", r.header("HM-accessToken")));
		s.route("/test/refuse.do", r -> {
			throw new Fail("手机号已注册");
		});
		// The tests expect whatever this route returns to reach the task as SESSION_INVALID.
		s.route("/test/stale.do", r -> r.user());
		s.route("/test/broken.do", r -> Reply.status(503, "down"));
		s.route("/test/empty.do", r -> Reply.bytes("text/plain", new byte[0]));
	}

	@Test
	public void okReplyDeliversItsDataWithoutHeadersWhenLoggedOut() throws Exception {
		server();
		CommonPreferenceUtils.getInstance().setUserId("7", 1);
		Probe p = new Probe("/test/echo.do").run();
		assertEquals(ResponseCode.OK, (int) p.code);
		JSONObject data = new JSONObject(p.msg);
		assertEquals("你好", data.getString("word"));
		// Only a user id is set here, with no token, and the echoed user header is expected to be
		// empty.
		assertEquals("", data.getString("user"));
	}

	@Test
	public void authHeadersGoWhenUserIdAndTokenAreSetAndNotAfterAClear() throws Exception {
		server();
		CommonPreferenceUtils.getInstance().setUserId("7", 1);
		CommonPreferenceUtils.getInstance().setAccessToken("tok");
		JSONObject data = new JSONObject(new Probe("/test/echo.do").run().msg);
		assertEquals("7", data.getString("user"));
		assertEquals("tok", data.getString("token"));

		// After clear, the same request is expected to carry neither header.
		CommonPreferenceUtils.getInstance().clear();
		data = new JSONObject(new Probe("/test/echo.do").run().msg);
		assertEquals("", data.getString("user"));
		assertEquals("", data.getString("token"));
	}

	@Test
	public void errorReplyArrivesAsErrorWithItsMessage() {
		server();
		Probe p = new Probe("/test/refuse.do").run();
		assertEquals(ResponseCode.ERROR, (int) p.code);
		assertEquals("手机号已注册", p.msg);
	}

	@Test
	public void sessionInvalidClearsTheStoredUser() {
		server();
		CommonPreferenceUtils.getInstance().setUserId("7", 1);
		CommonPreferenceUtils.getInstance().setAccessToken("stale");
		Probe p = new Probe("/test/stale.do").run();
		assertEquals(ResponseCode.SESSION_INVALID, (int) p.code);
		assertEquals("", CommonPreferenceUtils.getInstance().getUserId());
		assertEquals(CommonPreferenceUtils.USER_ID_CHANGE_REASON_SESSION_INVALID,
				CommonPreferenceUtils.getInstance().getUserIdChangeReason());
	}

	@Test
	public void non200StatusOrEmptyBodyArrivesAsError() {
		server();
		for (String path : new String[] { "/test/broken.do", "/test/empty.do" }) {
			Probe p = new Probe(path).run();
			assertEquals(ResponseCode.ERROR, (int) p.code);
			// A 503 and an empty body both arrive as ERROR with the same generic network message
			// rather than any server text.
			assertEquals("网络出现问题，请检查网络。", p.msg);
		}
	}
}
