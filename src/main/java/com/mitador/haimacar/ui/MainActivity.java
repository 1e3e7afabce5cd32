/*
 * Main screen built on a sliding menu, with the navigator fragment in the left panel behind the
 * content and RepairFragment in the content panel. Intents delivered to the running activity can
 * open login for a result or show a non-cancelable upgrade dialog, depending on their action.
 * Pressing back once shows a hint, and pressing it again within two seconds finishes the activity.
 * The menu is closed whenever the activity stops.
 */
package com.mitador.haimacar.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * This tag is the one under which initNaviFragment adds the navigator fragment to the left
	 * panel.
	 */
	private static final String TAG_RIGHT_FRAGMENT = "RIGHT_FRAGMENT";

	private MainNavigatorFragment mnFragment;

	/**
	 * exitTime starts at 0, so the first back press always shows the hint instead of exiting.
	 */
	private long exitTime;// 系统退出时间

	/** 登录请求 */
	private static final int REQUEST_LOGIN = 0x8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// set the Behind View
		setBehindContentView(R.layout.fragment_panel_left);
		// set the Behind View Fragment
		initNaviFragment();
		// replaceContentFragment skips this step when a fragment tagged with the same class name
		// is already present.
		replaceContentFragment(new RepairFragment());

		customizeSlideingMenuStyle();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		String actionString = intent.getAction();
		Log.e("tag", "onNewIntent");
		// Calling equalsIgnoreCase on the literal avoids a NullPointerException when the intent
		// has no action.
		if ("need_login".equalsIgnoreCase(actionString)) {
			// 跳转到登录界面
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, REQUEST_LOGIN);

		} else if ("force_upgrade".equalsIgnoreCase(actionString)) {

			handleForceUpgrade();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		menutoggle();
	}

	private void initNaviFragment() {
		mnFragment = new MainNavigatorFragment();
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.fragment_left_panel, mnFragment,
				MainActivity.TAG_RIGHT_FRAGMENT);
		// commitAllowingStateLoss lets the commit go through even after instance state was saved,
		// at the cost of the change not being restored with that state.
		trans.commitAllowingStateLoss();
	}

	private void replaceContentFragment(Fragment fragment) {
		FragmentManager fManager = getSupportFragmentManager();
		// Fragments are looked up by their class's simple name, so asking for a second fragment of
		// the same class leaves the current one in place.
		Fragment existedF = fManager.findFragmentByTag(fragment.getClass()
				.getSimpleName());

		if (existedF == null) {
			FragmentTransaction trans = fManager.beginTransaction();
			trans.replace(R.id.fragment_content_panel, fragment, fragment
					.getClass().getSimpleName());
			trans.commitAllowingStateLoss();
		}
	}

	/**
	 * 定制侧滑菜单的样式
	 */
	private void customizeSlideingMenuStyle() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// On a 1080-pixel-wide screen, the behind offset is 1080 / 3 = 360 pixels.
		sm.setBehindOffset(displayMetrics.widthPixels / 3);
		sm.setShadowWidthRes(R.dimen.actionbar_shadow_width);
		sm.setShadowDrawable(R.drawable.actionbar_shadow);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
	}

	/**
	 * 处理升级
	 */
	private void handleForceUpgrade() {
		new AlertDialog.Builder(this)
				.setTitle(
						"升级到"
								+ CommonPreferenceUtils.getInstance()
										.getUpgradeAppVersion())
				.setMessage(
						CommonPreferenceUtils.getInstance().getUpgradeInfo())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// The force flag is cleared before the download page is opened.
					public void onClick(DialogInterface dialog, int which) {
						// 设置为非强制升级
						CommonPreferenceUtils.getInstance().setForceUpgrade(
								false);
						Uri uri = Uri.parse(CommonPreferenceUtils.getInstance()
								.getUpgradeUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						MainActivity.this.startActivity(it);
					}
				}).setCancelable(false).show();
	}

	/** 再点一次退出系统 */
	@Override
	public void onBackPressed() {
		// Example: with exitTime at 0, a press at t=10000 shows the hint and sets exitTime to
		// 10000. A press at 11500 (difference 1500) finishes, while a press at 12500 would show
		// the hint again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.show(MainActivity.this, "再按一次退出");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	public void menutoggle() {

		// toggle() is only called while the menu is showing, so this method closes the menu but
		// never opens it.
		if (this.isMenuShowing()) {
			toggle();
		}
	}

}
