// Part of the stand-in for the app's server: login, registration, password reset, logout, app version.
package stubserver;

import java.util.regex.Pattern;

import org.json.JSONObject;

final class AccountRoutes {
	static final String REGISTER = "register";
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	static void register(StubServer s) {
		s.route("/user/login.do", AccountRoutes::login);
		s.route("/user/sendRegisterIdentifyingCode.do", AccountRoutes::sendRegisterCode);
		s.route("/user/register.do", AccountRoutes::register);
		s.route("/user/forgetPasswordForUser.do", AccountRoutes::forgetPassword);
		s.route("/user/logout.do", AccountRoutes::logout);
		s.route("/app/versionUpdateForAndroidCustomer.do", AccountRoutes::versionInfo);
	}

	static String mobile(Request req) throws Fail {
		String mobile = req.field("mobileNumber").trim();
		if (mobile.isEmpty()) throw new Fail("请输入手机号");
		if (!MOBILE.matcher(mobile).matches()) throw new Fail("请输入正确的手机号");
		return mobile;
	}

	static void checkPasswordLength(String password) throws Fail {
		if (password.length() < 6 || password.length() > 20) throw new Fail("密码长度需要在6~20之间");
	}

	private static Object login(Request req) throws Fail {
		checkAppVersion(req);
		String mobile = mobile(req);
		Store.User u = req.store().userByMobile(mobile);
		if (u == null) throw new Fail("该手机号尚未注册");
		if (!u.checkPassword(req.field("password"))) throw new Fail("密码错误");
		return session(req, u);
	}

	private static Object sendRegisterCode(Request req) throws Fail {
		String mobile = mobile(req);
		if (req.store().userByMobile(mobile) != null) throw new Fail("该手机号已注册");
		req.store().sendCode(REGISTER, mobile);
		return null;
	}

	private static Object register(Request req) throws Fail {
		checkAppVersion(req);
		Store st = req.store();
		String mobile = mobile(req), password = req.field("password"), referral = req.field("referralCode");
		checkPasswordLength(password);
		if (st.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
		if (!referral.isEmpty() && st.userByReferralCode(referral) == null) throw new Fail("邀请码不存在");
		st.checkCode(REGISTER, mobile, req.field("identifyingCode"));
		Store.User u = st.addUser(mobile, password);
		u.referredBy = referral;
		st.area(Vouchers.class).giveNewUser(st, u);
		return session(req, u);
	}

	private static Object forgetPassword(Request req) throws Fail {
		String mobile = mobile(req);
		Store.User u = req.store().userByMobile(mobile);
		if (u == null) throw new Fail("该手机号尚未注册");
		String password = req.store().randomPassword();
		u.setPassword(password);
		req.store().sms(mobile, "您的新密码为 " + password + "，请登录后及时修改。");
		return null;
	}

	private static Object logout(Request req) throws Fail {
		req.user();
		req.store().sessions.remove(req.header("HM-accessToken"));
		return null;
	}

	private static JSONObject session(Request req, Store.User u) {
		return Json.obj("userId", String.valueOf(u.id), "accessToken", req.store().login(u), "nickName", u.nickName, "headIcon", u.headIcon);
	}

	private static JSONObject versionInfo(Request req) {
		Store st = req.store();
		String url = st.versionUrl.startsWith("/") ? req.server().host() + st.versionUrl : st.versionUrl;
		return Json.obj("version", st.latestVersion, "url", url, "details", st.versionDetails);
	}

	/** An app older than the minimum version must upgrade before it may log in. */
	private static void checkAppVersion(Request req) throws Fail {
		if (compareVersions(req.field("appVersion"), req.store().minimumVersion) < 0)
			throw new Fail(Fail.UPGRADE, "当前版本过低，请升级到最新版本", versionInfo(req));
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
