// Part of the stand-in for the app's server: the logged-in user's profile, head icon, password and mobile number.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

final class ProfileRoutes {
	static final String CHANGE_MOBILE = "changeMobile";

	static void register(StubServer s) {
		s.route("/user/personalInfo.do", ProfileRoutes::personalInfo);
		s.route("/user/getReferralCodeDetail.do", ProfileRoutes::referralDetail);
		s.route("/user/changeNickName.do", ProfileRoutes::changeNickName);
		s.route("/user/changeUserHeadIcon.do", ProfileRoutes::changeHeadIcon);
		s.route("/user/changePassword.do", ProfileRoutes::changePassword);
		s.route("/user/sendChangeMobileNumberIdentifyingCode.do", ProfileRoutes::sendChangeMobileCode);
		s.route("/user/changeMobileNumber.do", ProfileRoutes::changeMobile);
	}

	private static Object personalInfo(Request req) throws Fail {
		Store.User u = req.user();
		return Json.obj("headIcon", u.headIcon, "nickName", u.nickName, "mobileNumber", u.mobile, "referralCode", u.referralCode);
	}

	/** One row per user who registered with this user's referral code. */
	private static Object referralDetail(Request req) throws Fail {
		Store.User u = req.user();
		JSONArray rows = new JSONArray();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (Store.User o : req.store().users.values())
			if (o.referredBy.equals(u.referralCode))
				rows.put(o.mobile.substring(0, 3) + "****" + o.mobile.substring(7) + "  " + day.format(new Date(o.registeredAt)) + " 注册");
		if (rows.length() == 0) rows.put("还没有好友使用您的邀请码");
		return rows;
	}

	private static Object changeNickName(Request req) throws Fail {
		Store.User u = req.user();
		String name = req.field("nickName").trim();
		if (name.length() < 2 || name.length() > 16) throw new Fail("昵称长度必须为2~16位之间");
		u.nickName = name;
		return null;
	}

	private static Object changeHeadIcon(Request req) throws Fail {
		Store.User u = req.user();
		byte[] image = req.file("image");
		if (image == null || image.length == 0) throw new Fail("请选择头像图片");
		boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		u.headIcon = req.server().fileUrl(req.store().putFile(png ? "image/png" : "image/jpeg", image));
		return Json.obj("headIcon", u.headIcon);
	}

	private static Object changePassword(Request req) throws Fail {
		Store.User u = req.user();
		String old = req.field("password"), password = req.field("newPassword");
		if (old.isEmpty() || password.isEmpty() || req.field("confirmNewPassword").isEmpty()) throw new Fail("输入框不能为空");
		if (!u.checkPassword(old)) throw new Fail("原密码错误");
		if (!password.equals(req.field("confirmNewPassword"))) throw new Fail("新密码与确认密码必须一致");
		AccountRoutes.checkPasswordLength(password);
		u.setPassword(password);
		return null;
	}

	private static String newMobile(Request req, Store.User u) throws Fail {
		String mobile = AccountRoutes.mobile(req);
		if (mobile.equals(u.mobile)) throw new Fail("新手机号不能与原手机号相同");
		if (req.store().userByMobile(mobile) != null) throw new Fail("该手机号已注册");
		return mobile;
	}

	private static Object sendChangeMobileCode(Request req) throws Fail {
		req.store().sendCode(CHANGE_MOBILE, newMobile(req, req.user()));
		return null;
	}

	private static Object changeMobile(Request req) throws Fail {
		Store.User u = req.user();
		String mobile = newMobile(req, u);
		if (!u.checkPassword(req.field("password"))) throw new Fail("密码错误");
		req.store().checkCode(CHANGE_MOBILE, mobile, req.field("identifyingCode"));
		u.mobile = mobile;
		return null;
	}
}
