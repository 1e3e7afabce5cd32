/*
 * Drives the registration screen under Robolectric against the stub server. One test goes from the
 * login screen's register link through SMS code, password and invitation code to a logged-in new
 * user, checked in both the server's store and the preferences. The other walks through each field
 * check and each server refusal in turn, ending with no user created. newMobile gives each call a
 * number no earlier call in the same JVM returned. type and newUser come from LoginTest; toast,
 * await and server come from the AppTest base.
 */
package com.mitador.haimacar.register;

import static com.mitador.haimacar.login.LoginTest.newUser;
import static com.mitador.haimacar.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.register.ui.RegisterActivity;
import com.mitador.haimacar.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

public class RegisterTest extends AppTest {
	/**
	 * Static, so both tests draw from one counter and never get the same mobile while the class is
	 * loaded.
	 */
	private static int numbers;

	private static String newMobile() {
		// Pre-increment makes the first call return "13822220001"; %04d pads the suffix to four
		// digits, so numbers stay 11 digits up to the 9999th call.
		return String.format("1382222%04d", ++numbers);
	}

	@Test
	public void registerWithTheSmsCodeAndAnInvitationLogsTheNewUserIn() {
		Store.User inviter = newUser();
		String mobile = newMobile();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		// The register link starts RegisterActivity for a result, so the same captured intent
		// builds the screen and later carries the result back to the login screen.
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, forResult.intent).setup().get();
		type(reg, R.id.register_phoneNumber, mobile);
		toast(reg, R.id.btn_get_code, "短信已发送");
		// After a successful send the button is disabled and its label counts down in seconds.
		assertFalse(reg.findViewById(R.id.btn_get_code).isClickable());
		assertTrue(((TextView) reg.findViewById(R.id.tv_get_code)).getText().toString().matches("\\d+秒后重新获取"));

		// The code is read from the server's store, and the SMS text sent to that mobile must
		// contain it.
		String code = server().store().lastCode(mobile);
		assertTrue(server().store().lastSms.get(mobile).contains(code));
		type(reg, R.id.register_password, "pass-1234");
		type(reg, R.id.register_code, code);
		type(reg, R.id.register_inviteCode, inviter.referralCode);
		assertTrue(reg.findViewById(R.id.btn_complete).isClickable());
		reg.findViewById(R.id.btn_complete).performClick();
		await(reg::isFinishing);
		// The register screen finishes with result code 103, and handing that result to the login
		// screen makes it finish too.
		assertEquals(103, shadowOf(reg).getResultCode());
		shadowOf(login).receiveResult(forResult.intent, 103, null);
		assertTrue(login.isFinishing());

		Store.User u = server().store().userByMobile(mobile);
		assertEquals(inviter.referralCode, u.referredBy);
		assertTrue(u.checkPassword("pass-1234"));
		// The stored session holds the server's numeric user id as a string, the mobile as user
		// name and the server's nickname.
		assertEquals(String.valueOf(u.id), CommonPreferenceUtils.getInstance().getUserId());
		assertEquals(mobile, PreferenceUtils.getInstance().getUserName());
		assertEquals(u.nickName, PreferenceUtils.getInstance().getUserNickname());
	}

	@Test
	public void registrationChecksItsFieldsAndTheServerRefusesATakenNumberOrAWrongCode() {
		// Built without an intent, so no caller waits for its result.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each click should be stopped by the first failing check, in this order: empty mobile,
		// malformed mobile, a mobile newUser has already registered.
		toast(reg, R.id.btn_get_code, "手机号不能为空");
		type(reg, R.id.register_phoneNumber, "1234567");
		toast(reg, R.id.btn_get_code, "请输入正确手机号");
		type(reg, R.id.register_phoneNumber, newUser().mobile);
		toast(reg, R.id.btn_get_code, "该手机号已注册");
		// After a refusal the button stays clickable, so no countdown has started.
		assertTrue(reg.findViewById(R.id.btn_get_code).isClickable());

		String mobile = newMobile();
		type(reg, R.id.register_phoneNumber, mobile);
		toast(reg, R.id.btn_get_code, "短信已发送");
		// Each click of the complete button reports only the first field rule that still fails, so
		// each step fixes one field and uncovers the next rule.
		toast(reg, R.id.btn_complete, "手机号或密码不能为空");
		type(reg, R.id.register_password, "密码123456");
		toast(reg, R.id.btn_complete, "密码只能由数字、英文、符号组成");
		type(reg, R.id.register_password, "12345");
		toast(reg, R.id.btn_complete, "密码长度需要在6~20之间");
		type(reg, R.id.register_password, "123456");
		toast(reg, R.id.btn_complete, "验证码不能为空");
		type(reg, R.id.register_code, "1234");
		toast(reg, R.id.btn_complete, "请输入6位验证码");
		// Picks a six-digit code that can never equal the one sent: "111111" if the server sent
		// "000000", otherwise "000000".
		type(reg, R.id.register_code, server().store().lastCode(mobile).equals("000000") ? "111111" : "000000");
		type(reg, R.id.register_inviteCode, "1234abcd");
		toast(reg, R.id.btn_complete, "邀请码格式不正确");
		type(reg, R.id.register_inviteCode, "1234567");
		// The button is not clickable with a 7-character invitation code, yet a performed click
		// still reports the length rule.
		assertFalse(reg.findViewById(R.id.btn_complete).isClickable());
		toast(reg, R.id.btn_complete, "请输入8位邀请码");
		// An empty invitation code passes the local checks, so the request reaches the server,
		// which refuses the wrong code.
		type(reg, R.id.register_inviteCode, "");
		toast(reg, R.id.btn_complete, "验证码错误");

		// The refused request created no user and left the screen open.
		assertEquals(null, server().store().userByMobile(mobile));
		assertFalse(reg.isFinishing());
	}
}
