/*
 * Drives the repair home screen, where the user picks a car model, first-on-road date and mileage,
 * then requests matching services. Car choices live in the static CarInfo holder, which other
 * screens (CarTypeActivity, CarRunLengthDialog) fill in; onResume copies those values into the
 * labels. initCreen checks that every field is set before it runs a ChooseServer task. That task's
 * reply comes back through handleResponse, which opens ChooseServerActivity with the result. A
 * WebView loads a page from the server host and sends links to two shopping domains to an external
 * viewer.
 */
package com.mitador.haimacar.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.couponpackages.ui.CouponPackagesListActivity;
import com.mitador.haimacar.shop.ui.ShopListActivity;
import com.mitador.haimacar.ui.details.RepairDetailsActivity;
import com.mitador.haimacar.ui.task.ChooseServer;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.CarInfoComm;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements ResponseUiHandler so that ChooseServer, constructed with this fragment, can deliver
 * its result to handleResponse.
 */
public class RepairFragment extends Fragment implements View.OnClickListener,
		ResponseUiHandler {

	private TextView tv_time, tv_car_name, tv_car_length, tv_appear_time, tv_length;
	private ImageView iv_car_creen, iv_car_image, iv_coupon, iv_red, iv_favourable, iv_baoyang;
	private RelativeLayout rl_car_creen, rl_car_type_init, rl_car_type_more;
	private WebView webView_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_repair, null);
		view.findViewById(R.id.tv_shop).setOnClickListener(this);
		view.findViewById(R.id.btn_person).setOnClickListener(this);
		view.findViewById(R.id.ll_car_time_more).setOnClickListener(this);
		view.findViewById(R.id.rl_car_length_more).setOnClickListener(this);
		rl_car_creen = (RelativeLayout) view.findViewById(R.id.rl_car_creen);
		iv_car_creen = (ImageView) view.findViewById(R.id.iv_car_creen);
		rl_car_type_init = (RelativeLayout) view
				.findViewById(R.id.rl_car_type_init);
		rl_car_type_more = (RelativeLayout) view
				.findViewById(R.id.rl_car_type_more);
		tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
		tv_car_length = (TextView) view.findViewById(R.id.tv_car_length);
		tv_appear_time = (TextView) view.findViewById(R.id.tv_appear_time);
		iv_car_image = (ImageView) view.findViewById(R.id.iv_car_image);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_length = (TextView) view.findViewById(R.id.tv_length);
		iv_coupon = (ImageView) view.findViewById(R.id.iv_coupon);
		iv_red = (ImageView) view.findViewById(R.id.iv_red);
		iv_favourable = (ImageView) view.findViewById(R.id.iv_favourable);
		iv_baoyang = (ImageView) view.findViewById(R.id.iv_baoyang);
		webView_content = (WebView) view.findViewById(R.id.webView_content);
		rl_car_creen.setOnClickListener(this);
		rl_car_type_init.setOnClickListener(this);
		rl_car_type_more.setOnClickListener(this);
		iv_coupon.setOnClickListener(this);
		iv_red.setOnClickListener(this);
		iv_favourable.setOnClickListener(this);
		iv_baoyang.setOnClickListener(this);
		// init runs before the WebView setup and needs the image views above to be bound, because
		// initWidth resizes them.
		init();
		webView_content.getSettings().setDefaultTextEncodingName("utf-8");
		// Clearing the cache, including disk files, makes the page below load fresh each time the
		// view is created.
		webView_content.clearCache(true);
		WebSettings webSettings = webView_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView_content.setInitialScale(100);
		webView_content.requestFocus();
		// The URL is relative to HttpAsyncTask.host, so the page comes from whatever server the
		// network layer is set to.
		webView_content.loadUrl(HttpAsyncTask.host
				+ "/share/mainPage/watermark.html");
		WebViewClient mWebviewclient = new WebViewClient() {
			// Cancelling the handler stops the load whenever the certificate has any error, so the
			// page is not shown over such a connection.
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing either shopping domain are opened with ACTION_VIEW outside this
				// WebView, and returning true stops the WebView from loading them itself. Other
				// links go to the default handling.
				if (url.contains("taobao.com") || url.contains("tmall.com")) {
					Log.e("tag", "url1=" + url);
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				} else {
					Log.e("tag", "url2=" + url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};
		webView_content.setWebViewClient(mWebviewclient);
		return view;
	}

	private void init() {
		initWidth();
		// CarInfo is set up here, before tv_time reads the stored date. A previously chosen car,
		// which has an image, gets its date restored on the label.
		CarInfo.init();
		PreferenceUtils.getInstance().getChooseServer();
		if (!TextUtils.isEmpty(CarInfo.getCarImage())) {
			tv_time.setText(CarInfo.getCarTime());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no car id in CarInfo, choices are reloaded, either through CarInfoComm when it
		// holds a car id or from preferences otherwise.
		if (TextUtils.isEmpty(CarInfo.getCarId())) {
			if (!TextUtils.isEmpty(CarInfoComm.getCarId())) {
				CarInfoComm.getChooseServer();
			} else {
				PreferenceUtils.getInstance().getChooseServer();
			}
		}
		// The layout switches from the empty prompt to the filled car card only when an image
		// exists. No branch switches it back.
		if (!TextUtils.isEmpty(CarInfo.getCarImage())) {
			rl_car_type_init.setVisibility(View.GONE);
			rl_car_type_more.setVisibility(View.VISIBLE);
			ImageLoader.getInstance()
					.displayImage(CarInfo.getCarImage(), iv_car_image);
		}
		if (!TextUtils.isEmpty(CarInfo.getCarName())) {
			tv_car_name.setText(CarInfo.getCarName());
		} else {
			tv_car_name.setText("");
		}
		if (!TextUtils.isEmpty(CarInfo.getCarLength())) {
			tv_car_length.setText(CarInfo.getCarLength());
		} else {
			tv_car_length.setText("");
		}
		if (!TextUtils.isEmpty(CarInfo.getCarAppearTime())) {
			tv_appear_time.setText(CarInfo.getCarAppearTime());
		} else {
			tv_appear_time.setText("");
		}
		// The mileage gets a unit suffix when set. Otherwise the label shows a prompt to enter it.
		if (!TextUtils.isEmpty(CarInfo.getCarRunLength())) {
			tv_length.setText(CarInfo.getCarRunLength() + "公里");
		} else {
			tv_length.setText("行驶公里路");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_shop:
			intent = new Intent(getActivity(), ShopListActivity.class);
			startActivity(intent);
			break;
		// Casts the host activity, so this fragment must be hosted by MainActivity, or the tap
		// throws ClassCastException.
		case R.id.btn_person:
			((MainActivity) getActivity()).showMenu();
			break;
		case R.id.rl_car_type_init:
		case R.id.rl_car_type_more:
			intent = new Intent(getActivity(), CarTypeActivity.class);
			// The "repair" extra tells CarTypeActivity which flow started it.
			intent.putExtra("type", "repair");
			startActivity(intent);
			break;
		case R.id.ll_car_time_more:
			carRunTimeDialog();
			break;
		case R.id.rl_car_length_more:
			intent = new Intent(getActivity(), CarRunLengthDialog.class);
			startActivity(intent);
			break;
		case R.id.rl_car_creen:
			initCreen();
			break;
		case R.id.iv_coupon:
		case R.id.iv_favourable:
			intent = new Intent(getActivity(), CouponPackagesListActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_baoyang:
			intent = new Intent(getActivity(), RepairDetailsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// Replies are matched by the ChooseServer class name used as the token. Other tokens are
		// ignored. On OK, the result is taken as a String and passed on. On failure, it is shown
		// as a toast.
		if (token.equalsIgnoreCase(ChooseServer.class.getName())) {
			if (code == ResponseCode.OK) {
				Intent intent = new Intent(getActivity(),
						ChooseServerActivity.class);
				intent.putExtra("result", (String) result);
				startActivity(intent);
			} else {
				ToastUtils.show(getActivity(), (CharSequence) result);
			}
		}
	}

	/**
	 * Checks the fields in a fixed order (image, name, length, date, date not in the future,
	 * mileage) and toasts the first one that is missing. The request is sent only when every check
	 * passes.
	 */
	private void initCreen() {
		if (!TextUtils.isEmpty(CarInfo.getCarImage())) {
			if (!TextUtils.isEmpty(CarInfo.getCarName())) {
				if (!TextUtils.isEmpty(CarInfo.getCarLength())) {
					if (!TextUtils.isEmpty(CarInfo.getCarTime())) {
						// chooseTime is local midnight of the picked day, so any day up to and
						// including today passes, and a later day fails. If the text could not be
						// parsed, chooseTime keeps its previous value, which starts at 0.
						if (System.currentTimeMillis() >= chooseTime) {
							if (!TextUtils.isEmpty(CarInfo.getCarRunLength())) {
								// The current choices are saved before the request is sent, so
								// onResume and init can restore them later.
								PreferenceUtils.getInstance()
										.setChooseServer();
								ChooseServer choose = new ChooseServer(this,
										CarInfo.getCarId(),
										CarInfo.getCarTime(),
										CarInfo.getCarRunLength());
								// Starts the task with a progress indicator attached to the
								// activity. The outcome arrives in handleResponse.
								choose.DoAndShowProgress(getActivity());
							} else {
								ToastUtils.show(getActivity(), "请选择行驶公里路");
							}
						} else {
							ToastUtils.show(getActivity(), "上路时间选择不正确");
						}
					} else {
						ToastUtils.show(getActivity(), "请选择上路时间");
					}
				} else {
					ToastUtils.show(getActivity(), "请选择排量");
				}
			} else {
				ToastUtils.show(getActivity(), "请选择车系");
			}
		} else {
			ToastUtils.show(getActivity(), "请选择车型");
		}
	}

	/**
	 * Set only by the date picker and read only by initCreen. It is epoch milliseconds of the
	 * chosen day.
	 */
	private long chooseTime;

	/**
	 * The picker opens on today's date. The chosen date is written to CarInfo and the label before
	 * chooseTime is computed from it.
	 */
	private void carRunTimeDialog() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				// DatePicker months start at 0, hence the +1. The parts are not zero-padded, so
				// month 0 and day 5 become "1" and "5".
				CarInfo.setCarTime(year + "-" + (month + 1) + "-"
						+ dayOfMonth);
				tv_time.setText(CarInfo.getCarTime());
				// Parsing with "yyyy-MM-dd" still accepts the unpadded text built above, because
				// numeric fields parse without a fixed width.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d = sdf.parse(CarInfo.getCarTime());
					chooseTime = d.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				DatePickerDialog.THEME_HOLO_LIGHT, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * All sizes come from screen width using integer division, which truncates before each
	 * multiply. The coupon and red images overlap by a negative margin, and the favourable image
	 * shares their height.
	 */
	private void initWidth() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		/** ========android版本自适应布局====================== **/
		int width_iv = (width / 17 * 9) + 10;
		// Continuing the example: 577 / 19 = 30, times 8 is 240 pixels of height.
		int height_iv = width_iv / 19 * 8;
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) iv_coupon
				.getLayoutParams();
		// For a 1080-pixel width, -(63) + 5 = -58. That pulls the coupon image 58 pixels right,
		// toward iv_red, whose left margin gets the same value.
		linearParams.rightMargin = -(width / 17) + 5;
		linearParams.height = height_iv;
		iv_coupon.setLayoutParams(linearParams);
		android.widget.LinearLayout.LayoutParams linearParams_red = (android.widget.LinearLayout.LayoutParams) iv_red
				.getLayoutParams();
		linearParams_red.leftMargin = -(width / 17) + 5;
		linearParams_red.height = height_iv;
		iv_red.setLayoutParams(linearParams_red);
		android.widget.LinearLayout.LayoutParams linearParams_fav = (android.widget.LinearLayout.LayoutParams) iv_favourable
				.getLayoutParams();
		linearParams_fav.height = height_iv + 0;
		iv_favourable.setLayoutParams(linearParams_fav);
		android.widget.LinearLayout.LayoutParams linearParams_baoyang = (android.widget.LinearLayout.LayoutParams) iv_baoyang
				.getLayoutParams();
		// Floating-point 70:15 ratio. For a 1080-pixel width, 1080 / 70.0 * 15.0 = 231.4, which
		// truncates to 231.
		linearParams_baoyang.height = (int) (width / 70.0 * 15.0);
		iv_baoyang.setLayoutParams(linearParams_baoyang);
		/** ========android版本自适应布局====================== **/
	}
}
