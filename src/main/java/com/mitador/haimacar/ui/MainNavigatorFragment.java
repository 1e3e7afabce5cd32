/*
 * Builds the side navigation panel: it shows the user's avatar and nickname when logged in, shows
 * the current city, and routes each tapped row to its screen. Being logged in means
 * CommonPreferenceUtils holds a non-empty user id; onResume and onClick both test this the same
 * way. Rows that need an account open LoginActivity when it is missing. When no city is saved,
 * onResume starts a location request, and MyLocationListener writes the result back to the label.
 * onPause stops that request.
 */
package com.mitador.haimacar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitador.commonlib.ui.utils.CustomProgressDialog;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.invitation.ui.MyInvitationActivity;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.mycars.ui.MyCarListActivity;
import com.mitador.haimacar.mycouponpackages.ui.MyCouponPackagesListActivity;
import com.mitador.haimacar.order.ui.OrderListActivity;
import com.mitador.haimacar.profile.ui.SelfProfileActivity;
import com.mitador.haimacar.set.ui.SettingActivity;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainNavigatorFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance and outlives the fragment. onClick increments it
	 * on each address tap, and nothing in this class resets it.
	 */
	public static int addressClickCount = 0;
	/**
	 * Holds the client from the latest startLocationService call, so both onPause and the listener
	 * stop that one. It stays null until a location is first requested.
	 */
	private LocationClient mLocationClient;
	private LinearLayout ll_address, ll_my_order, ll_couponPackages, ll_red,
			ll_set, ll_carku;
	private RelativeLayout rl_head;
	private TextView tv_name, tv_login, tv_address;
	private ImageView iv_logo, iv_head;
	private CustomProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_navigator, null);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
		ll_my_order = (LinearLayout) view.findViewById(R.id.ll_my_order);
		ll_couponPackages = (LinearLayout) view
				.findViewById(R.id.ll_couponPackages);
		ll_red = (LinearLayout) view.findViewById(R.id.ll_red);
		ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
		ll_carku = (LinearLayout) view.findViewById(R.id.ll_carku);
		rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
		ll_my_order.setOnClickListener(this);
		ll_couponPackages.setOnClickListener(this);
		ll_red.setOnClickListener(this);
		ll_carku.setOnClickListener(this);
		ll_set.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		rl_head.setOnClickListener(this);
		// initLayout reads iv_logo's layout params, so it must run after iv_logo is bound above.
		initLayout();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否登陆
		if (!TextUtils.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
			String headImg = PreferenceUtils.getInstance().getUserIcon();
			if (TextUtils.isEmpty(headImg)) {
				iv_head.setImageResource(R.drawable.nopic_male);
			} else {
				ImageLoader.getInstance().displayImage(headImg, iv_head);
			}
			// When logged in, rl_head (the tap-to-login header) is hidden and the avatar is shown.
			// Logged out, the reverse happens and the nickname is cleared.
			rl_head.setVisibility(View.GONE);
			iv_head.setVisibility(View.VISIBLE);
			tv_name.setText(PreferenceUtils.getInstance().getUserNickname());
		} else {
			rl_head.setVisibility(View.VISIBLE);
			iv_head.setVisibility(View.GONE);
			tv_name.setText("");
		}
		// The saved city takes priority. A location request starts only while none is stored, so
		// once a fix is saved the panel stops locating.
		String city = PreferenceUtils.getInstance().getCity();
		if (!TextUtils.isEmpty(city)) {
			tv_address.setText(city);
		} else {
			startLocationService(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A fix still pending is given up; onResume locates again while no city is saved.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Order list, coupon packages, car list and profile check login first and send the user to
	 * LoginActivity instead. Invitation and settings open without the check.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_my_order:
			if (!TextUtils
					.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
				intent = new Intent(getActivity(), OrderListActivity.class);
				getActivity().startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_couponPackages:// 使用优惠券
			if (!TextUtils
					.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
				intent = new Intent(getActivity(),
						MyCouponPackagesListActivity.class);
				getActivity().startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_red:
			intent = new Intent(getActivity(), MyInvitationActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_carku:
			if (!TextUtils
					.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
				intent = new Intent(getActivity(), MyCarListActivity.class);
				getActivity().startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_set:
			intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_address:
			// Only the first tap ever opens LocationDialog; later taps only raise the counter. For
			// example, the value goes 1 (dialog opens), then 2 and 3 (nothing happens).
			addressClickCount++;
			if (addressClickCount == 1) {
				intent = new Intent(getActivity(), LocationDialog.class);
				getActivity().startActivity(intent);
			}
			break;
		// Both the header and the avatar lead to the same place, though onResume shows only one of
		// them at a time.
		case R.id.rl_head:
		case R.id.iv_head:
			if (!TextUtils
					.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
				intent = new Intent(getActivity(), SelfProfileActivity.class);
				getActivity().startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a new client and listener, replacing the field. The client asks for a
	 * high-accuracy fix with GPS on and "bd09ll" coordinates. It also requests address data,
	 * without which location.getCity() would have no city to return.
	 */
	public void startLocationService(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Handles one fix per request: the client is stopped on the first callback, so it does not
	 * keep updating.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String city = location.getCity();
			mLocationClient.stop();
			if (!TextUtils.isEmpty(city)) {
				tv_address.setText(city);
				// Only a non-empty city is saved. The fallback label below is shown but not
				// stored, so the next onResume tries to locate again.
				PreferenceUtils.getInstance().setCity(city);
			} else {
				tv_address.setText("北京");
			}
		}
	}

	/**
	 * Sizes the logo height from screen width at a 25:7 ratio. For a 1080-pixel-wide screen, 1080
	 * / 25.0 * 7.0 = 302.4, which truncates to 302 pixels.
	 */
	private void initLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		/** ========android版本自适应布局====================== **/
		android.widget.LinearLayout.LayoutParams linearParams_logo = (android.widget.LinearLayout.LayoutParams) iv_logo
				.getLayoutParams();
		linearParams_logo.height = (int) (width / 25.0 * 7.0);
		iv_logo.setLayoutParams(linearParams_logo);
		/** ========android版本自适应布局====================== **/
	}
}
