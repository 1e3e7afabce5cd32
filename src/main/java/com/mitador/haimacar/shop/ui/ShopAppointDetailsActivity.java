/*
 * Shows the details of one shop appointment and can open Baidu Map navigation to the shop. Calls
 * run in a fixed order: onCreate hides the content and starts Baidu location behind a progress
 * dialog, and the first location callback stores lat/lon, stops the client, closes the dialog and
 * only then sends ShopAppointDetails with the id from the Intent action, the coordinates and the
 * "icCoupon" flag. handleResponse fills the header views, keeps the reply in jsonObject, and loads
 * its serverPartsDTOs array into dataList for the list. startNavi routes from the stored device
 * position to the shop's lat/lon, and offers to fetch the Baidu Map app when navigation throws.
 */
package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.CustomProgressDialog;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.shop.task.ShopAppointDetails;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAppointDetailsActivity extends Activity implements View.OnClickListener, ResponseUiHandler {

	private ScrollView scrollView;
	private TextView tv_prepareNum;
	private ImageView iv_item_picture;
	private TextView tv_item_title;
	private TextView tv_item_techCount, tv_item_attiCount, tv_item_envCount, tv_location, tv_distence;
	private TextView tv_prepreAppointTime;
	private ListView listView;
	private InnearAdapter adapter;
	/**
	 * Each entry is one service part object; rows show its serverPartsName and serverNum fields.
	 */
	private List<JSONObject> dataList = new ArrayList<>();
	/**
	 * Device position from the location callback, in bd09ll coordinates; both stay 0 until that
	 * callback runs.
	 */
	private double lat, lon;
	/**
	 * Progress dialog shown while waiting for a location; set to null once dismissed so the
	 * callback, back key and onDestroy each skip it after the first dismissal.
	 */
	private CustomProgressDialog dialog;
	/**
	 * Null until the first location arrives; kept so the back key can stop its progress display.
	 */
	private ShopAppointDetails shop;
	private LocationClient mLocationClient;
	/**
	 * Latest successful details reply; startNavi reads the shop's lat and lon from it and it is
	 * null before any reply.
	 */
	private JSONObject jsonObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopappointdetails);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_prepareNum = (TextView) findViewById(R.id.tv_prepareNum);
		iv_item_picture = (ImageView) findViewById(R.id.iv_item_picture);
		tv_item_title = (TextView) findViewById(R.id.tv_item_title);
		tv_item_techCount = (TextView) findViewById(R.id.tv_item_techCount);
		tv_item_attiCount = (TextView) findViewById(R.id.tv_item_attiCount);
		tv_item_envCount = (TextView) findViewById(R.id.tv_item_envCount);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_distence = (TextView) findViewById(R.id.tv_distence);

		tv_prepreAppointTime = (TextView) findViewById(R.id.tv_prepreAppointTime);

		listView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_daohang).setOnClickListener(this);
		listView.setDivider(getResources().getDrawable(R.color.translucent));
		listView.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		listView.setAdapter(adapter);

		// Hidden until a successful details reply makes it visible.
		scrollView.setVisibility(View.GONE);

		// start location service
		startLocationService(this);
	}

	@Override
	protected void onDestroy() {
		// A fix still to come would send the details request and show its dialog on a closed
		// screen.
		mLocationClient.stop();
		// Closes the location dialog if no location arrived before the screen is destroyed.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		if (token.equalsIgnoreCase(ShopAppointDetails.class.getName())) {
			if (code == ResponseCode.OK) {
				try {
					// Made visible before parsing, so it stays shown even if parsing later throws.
					scrollView.setVisibility(View.VISIBLE);
					jsonObject = new JSONObject((String) result);
					String prepareNum = JsonUtils.getStringIfHas(jsonObject, "appointmentNo");
					tv_prepareNum.setText(Utils.appendSeprator(prepareNum, " ", 4));

					String shopName = JsonUtils.getStringIfHas(jsonObject, "shopName");
					tv_item_title.setText(shopName);

					String shopTechnology = JsonUtils.getStringIfHas(jsonObject, "shopTechnology");
					tv_item_techCount.setText(shopTechnology);

					String shopAttitude = JsonUtils.getStringIfHas(jsonObject, "shopAttitude");
					tv_item_attiCount.setText(shopAttitude);

					String shopEnvironment = JsonUtils.getStringIfHas(jsonObject, "shopEnvironment");
					tv_item_envCount.setText(shopEnvironment);

					String address = JsonUtils.getStringIfHas(jsonObject, "address");
					tv_location.setText(address);

					String distance = JsonUtils.getStringIfHas(jsonObject, "distance");
					tv_distence.setText(distance);
					
					String appointmentDate = JsonUtils.getStringIfHas(jsonObject, "appointmentDate");
					tv_prepreAppointTime.setText(Utils.getTime(appointmentDate));

					String image = JsonUtils.getStringIfHas(jsonObject, "shopHeadIcon");
					ImageLoader.getInstance().displayImage(image, iv_item_picture);

					// The nested array is read as text and parsed again; dataList is cleared only
					// after that parse succeeds, so a bad array leaves the earlier rows in place.
					String serverPartsDTOs = JsonUtils.getStringIfHas(jsonObject, "serverPartsDTOs");

					JSONArray array = new JSONArray(serverPartsDTOs);
					dataList.clear();
					for (int i = 0; i < array.length(); i++) {
						dataList.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On failure the result is shown as the message text.
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_daohang:
			startNavi();
			break;
		default:
			break;
		}
	}

	class InnearAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(ShopAppointDetailsActivity.this).inflate(R.layout.adapter_shopappointdetails, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) view.findViewById(R.id.tv_item_name);
				holder.tv_num = (TextView) view.findViewById(R.id.tv_item_num);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			JSONObject jsonObject = dataList.get(position);
			holder.tv_name.setText(JsonUtils.getStringIfHas(jsonObject, "serverPartsName"));
			holder.tv_num.setText(JsonUtils.getStringIfHas(jsonObject, "serverNum"));
			return view;
		}

		class ViewHolder {
			TextView tv_num, tv_name;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes both the location dialog and the request's progress on back, so neither is
			// left showing as the screen closes; super then handles the key as usual.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (shop != null) {
				shop.stopProgressDialog();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * start baidu navi
	 */
	public void startNavi() {
		// The end point comes from the details reply and the start point from the device fix, so
		// tapping before a reply arrives reads from a null jsonObject.
		double endLat = JsonUtils.getDoubleIfHas(jsonObject, "lat");
		double endLon = JsonUtils.getDoubleIfHas(jsonObject, "lon");
		LatLng start = new LatLng(lat, lon);
		LatLng end = new LatLng(endLat, endLon);
		// 构建 导航参数
		NaviPara para = new NaviPara();
		para.startPoint = start;
		para.startName = "从这里开始";
		para.endPoint = end;
		para.endName = "到这里结束";
		// When BaiduMapNavigation throws BaiduMapAppNotSupportNaviException, a dialog offers to
		// fetch the Baidu Map app through getLatestBaiduMapApp; the negative button only closes
		// it.
		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(ShopAppointDetailsActivity.this);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}

	/**
	 * 开启定位服务
	 */
	public void startLocationService(Context context) {
		// Configures one client for high accuracy with GPS, bd09ll coordinates and address lookup,
		// and registers the listener that sends the details request.
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式  
		option.setOpenGps(true);//开起GPS  
		option.setCoorType("bd09ll");//设置坐标类型  
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		// Shown right after start so the user waits on the location; MyLocationListener dismisses
		// it.
		dialog = CustomProgressDialog.createDialog(ShopAppointDetailsActivity.this);
		dialog.show();
	}

	/**
	 * 实现实位回调监听   
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location  
			lon = location.getLongitude();
			lat = location.getLatitude();
			//如果不需要一直更新就执行stop方法
			mLocationClient.stop();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The details request is built only here, once a position exists; the id comes from
			// the Intent action and the coordinates are sent as strings, longitude first.
			String id = getIntent().getAction();
			boolean isCoupon = getIntent().getBooleanExtra("icCoupon", false);
			
			shop = new ShopAppointDetails(ShopAppointDetailsActivity.this, id, String.valueOf(lon), String.valueOf(lat), isCoupon);
			shop.DoAndShowProgress(ShopAppointDetailsActivity.this);
		}
	}
}
