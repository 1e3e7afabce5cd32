/*
 * Covers the profile screen and its editors under Robolectric against the stub server: the user's
 * details and referrals, the head icon, the nickname, the phone number and the password. Tests log
 * in, open the screen, fill fields with LoginTest.type and check each rejected input by the toast
 * a click raises. They then check that the change reached the server's Store, the local
 * preferences and the screen. A static counter keeps every generated phone number new within one
 * run.
 */
package com.mitador.haimacar.profile;

import static com.mitador.haimacar.login.LoginTest.logIn;
import static com.mitador.haimacar.login.LoginTest.next;
import static com.mitador.haimacar.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mitador.haimacar.AppTest;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.profile.ui.EditNicknameActivity;
import com.mitador.haimacar.profile.ui.EditUserTelActivity;
import com.mitador.haimacar.profile.ui.ModifyPasswordActivity;
import com.mitador.haimacar.profile.ui.SelfProfileActivity;
import com.mitador.haimacar.ui.MainActivity;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.Crop;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ProfileTest extends AppTest {
	/**
	 * The counter is static so the suffix keeps rising across tests. 1383333%04d gives
	 * 13833330001, then 13833330002, and so on.
	 */
	private static int numbers;
	/**
	 * Set by openProfile; back() resumes this controller.
	 */
	private ActivityController<SelfProfileActivity> profile;
	private Store.User user;

	/** A user logged in (AppTest.login) whose profile screen, opened from the side menu, has loaded. */
	private SelfProfileActivity openProfile() {
		String mobile = login();
		user = server().store().userByMobile(mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The head image in the main screen's menu opens the profile screen.
		main.findViewById(R.id.iv_head).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(SelfProfileActivity.class.getName(), i.getComponent().getClassName());
		profile = Robolectric.buildActivity(SelfProfileActivity.class, i).setup();
		// The phone number appearing marks the profile's data as loaded.
		await(() -> text(profile.get(), R.id.tv_userTel).equals(mobile));
		return profile.get();
	}

	/** Back on the profile screen after an editor closed. */
	private SelfProfileActivity back() {
		// The screen shows an edit made in another screen only after this pause and resume.
		profile.pause().resume();
		return profile.get();
	}

	private static byte[] png(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank square PNG of size×size pixels. Its width lets servedWidth tell which image the
		// server holds.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Width of the image the stand-in serves at url. */
	private static int servedWidth(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return ImageIO.read(in).getWidth();
		}
	}

	@Test
	public void profileShowsTheUserAndTheInvitationDetails() {
		SelfProfileActivity p = openProfile();
		assertEquals(user.nickName, text(p, R.id.tv_userNikeName));
		assertEquals(user.referralCode, text(p, R.id.tv_inviteCode));
		Store st = server().store();
		synchronized (st) {
			// A new user is added, referred by this user's code. The invitation dialog should then
			// list one row with the middle digits masked and a registration date.
			st.addUser(String.format("1383333%04d", ++numbers), "abc123").referredBy = user.referralCode;
		}
		p.findViewById(R.id.ll_invitation).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(((String) rows.getAdapter().getItem(0)).matches("138\\*\\*\\*\\*\\d{4}  \\d{4}-\\d\\d-\\d\\d 注册"));
		dialog.findViewById(R.id.iv_cancel).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void headIconIsPickedCroppedUploadedAndShown() throws Exception {
		SelfProfileActivity p = openProfile();
		ImageView icon = (ImageView) p.findViewById(R.id.head_icon);
		p.findViewById(R.id.ll_headIcon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picked = new File(p.getCacheDir(), "gallery.png");
		// The gallery pick is answered with a 300-px file, and the app must then start a crop of
		// that same file.
		Files.write(picked.toPath(), png(300));
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop's output path, chosen by the app, gets a 200-px image. A served width of 200
		// proves the cropped image was uploaded, not the picked one.
		Files.write(new File(output.getPath()).toPath(), png(200));
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		assertEquals("头像上传中...", ShadowToast.getTextOfLatestToast());
		await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		String url = server().store().userByMobile(user.mobile).headIcon;
		assertTrue(url.startsWith("http://127.0.0.1:"));
		assertEquals(url, PreferenceUtils.getInstance().getUserIcon());
		assertEquals(200, servedWidth(url));
		// The head view must show the bitmap ImageLoader cached for the uploaded URL.
		await(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) icon.getDrawable()).getBitmap()));

		p.findViewById(R.id.ll_headIcon).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] shot = png(120);
		// The camera result carries no data. The app's EXTRA_OUTPUT uri is made to serve a 120-px
		// image instead.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(shot));
		// Clearing toasts stops the await below from matching the first upload's success toast.
		ShadowToast.reset();
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(120, servedWidth(server().store().userByMobile(user.mobile).headIcon));
	}

	@Test
	public void nicknameIsCheckedAndChanged() {
		SelfProfileActivity p = openProfile();
		p.findViewById(R.id.ll_userNikeName).performClick();
		EditNicknameActivity edit = next(p, EditNicknameActivity.class);
		assertEquals(user.nickName, text(edit, R.id.editText1));
		// Blank, one character and an inner space are each refused with their own toast. A mix of
		// Chinese, Latin letters, digits, underscore and hyphen is accepted.
		type(edit, R.id.editText1, "  ");
		toast(edit, R.id.tv_save, "请输入昵称");
		type(edit, R.id.editText1, "车");
		toast(edit, R.id.tv_save, "昵称长度必须为2~16位之间");
		type(edit, R.id.editText1, "老王 的车");
		toast(edit, R.id.tv_save, "昵称由中英文、数字、下划线或减号组成");
		type(edit, R.id.editText1, "老王_Car-1");
		edit.findViewById(R.id.tv_save).performClick();
		await(edit::isFinishing);

		assertEquals("老王_Car-1", server().store().userByMobile(user.mobile).nickName);
		assertEquals("老王_Car-1", PreferenceUtils.getInstance().getUserNickname());
		assertEquals("老王_Car-1", text(back(), R.id.tv_userNikeName));
	}

	@Test
	public void phoneNumberChangesWithTheSmsCodeAndLogsIn() {
		SelfProfileActivity p = openProfile();
		p.findViewById(R.id.ll_userTel).performClick();
		EditUserTelActivity edit = next(p, EditUserTelActivity.class);
		toast(edit, R.id.btn_get_code, "手机号不能为空");
		type(edit, R.id.et_phoneNumber, "12345678901");
		// An 11-digit number can still be refused as not a valid mobile.
		toast(edit, R.id.btn_get_code, "请输入正确手机号");
		String mobile = String.format("1383333%04d", ++numbers);
		type(edit, R.id.et_phoneNumber, mobile);
		toast(edit, R.id.btn_get_code, "短信已发送");
		assertTrue(text(edit, R.id.tv_get_code).matches("\\d+秒后重新获取"));

		toast(edit, R.id.tv_save, "请输入手机号或密码");
		type(edit, R.id.et_password, "abc");
		toast(edit, R.id.tv_save, "请输入6~20位密码");
		type(edit, R.id.et_password, "abc 123");
		toast(edit, R.id.tv_save, "密码只能由数字、英文、符号组成");
		type(edit, R.id.et_password, "abc123");
		toast(edit, R.id.tv_save, "请输入验证码");
		type(edit, R.id.et_code, "123");
		toast(edit, R.id.tv_save, "请输入6位验证码");
		String code = server().store().lastCode(mobile);
		// Any six digits other than the sent code count as wrong: 111111 if the code is 000000,
		// otherwise 000000.
		type(edit, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		toast(edit, R.id.tv_save, "验证码错误");
		// With the right code but a wrong password the change is refused, so the current password
		// is required.
		type(edit, R.id.et_password, "abc1234");
		type(edit, R.id.et_code, code);
		toast(edit, R.id.tv_save, "密码错误");
		type(edit, R.id.et_password, "abc123");
		edit.findViewById(R.id.tv_save).performClick();
		await(edit::isFinishing);
		assertEquals(mobile, text(back(), R.id.tv_userTel));

		// Logging in with the new number and the old password shows that the account moved.
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, "abc123");
	}

	@Test
	public void anExpiredCodeIsRefused() {
		user = server().store().userByMobile(login());
		EditUserTelActivity edit = Robolectric.buildActivity(EditUserTelActivity.class).setup().get();
		String mobile = String.format("1383333%04d", ++numbers);
		type(edit, R.id.et_phoneNumber, mobile);
		Store st = server().store();
		synchronized (st) {
			// A lifetime of -1 makes the next code expire at once. The finally block restores five
			// minutes (5*60*1000 ms) even if sending fails, so later tests get the usual lifetime.
			st.codeLifetimeMillis = -1;
		}
		try {
			toast(edit, R.id.btn_get_code, "短信已发送");
		} finally {
			synchronized (st) {
				st.codeLifetimeMillis = 5 * 60 * 1000;
			}
		}
		type(edit, R.id.et_password, "abc123");
		type(edit, R.id.et_code, st.lastCode(mobile));
		toast(edit, R.id.tv_save, "验证码已过期，请重新获取");
		// The refused change leaves the stored user's mobile as it was.
		assertEquals(user.mobile, st.users.get(user.id).mobile);
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() {
		SelfProfileActivity p = openProfile();
		p.findViewById(R.id.ll_userPwd).performClick();
		ModifyPasswordActivity edit = next(p, ModifyPasswordActivity.class);
		toast(edit, R.id.tv_save, "输入框不能为空");
		type(edit, R.id.et_old_password, "abc123");
		type(edit, R.id.et_new_password, "new-pass1");
		type(edit, R.id.et_confirm_password, "new-pass2");
		toast(edit, R.id.tv_save, "新密码与确认密码必须一致");
		type(edit, R.id.et_new_password, "新密码123");
		type(edit, R.id.et_confirm_password, "新密码123");
		toast(edit, R.id.tv_save, "密码只能由数字、英文、符号组成");
		type(edit, R.id.et_new_password, "np1");
		type(edit, R.id.et_confirm_password, "np1");
		toast(edit, R.id.tv_save, "密码长度为6~20位");
		// The new password is valid here, so the only error left is the wrong old one.
		type(edit, R.id.et_old_password, "abc999");
		type(edit, R.id.et_new_password, "new-pass1");
		type(edit, R.id.et_confirm_password, "new-pass1");
		toast(edit, R.id.tv_save, "原密码错误");
		type(edit, R.id.et_old_password, "abc123");
		toast(edit, R.id.tv_save, "修改成功");
		assertTrue(edit.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After the change, the old password is refused and only the new one logs in.
		type(login, R.id.et_login_password, "abc123");
		toast(login, R.id.btn_login, "密码错误");
		logIn(login, user.mobile, "new-pass1");
	}
}
