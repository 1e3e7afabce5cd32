/*
 * Lists nearby shops for the current position. onCreate sets up the PullDownView list and starts a
 * Baidu location request behind a progress dialog. The first location result stops the client,
 * stores lon, lat and city as strings, and sends ShopListByRefresh. Later pulls reuse those
 * values. handleResponse fixes loadType from the replying task's token, then handleData replaces
 * or appends dataList. Tapping a row opens ShopDetailsActivity with the shop id as the action, the
 * row JSON as "obj" and the coordinates as double extras.
 */
package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.CustomProgressDialog;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.shop.task.ShopListByHistory;
import com.mitador.haimacar.shop.task.ShopListByRefresh;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************    美容列表  ********************************************************************/
public class ShopListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ResponseUiHandler, PullDownView.OnPullDownListener {
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_INIT = 0;
	private static final int LOAD_MORE = 2;
	private PullDownView pulldownView;
	private ListView listview;
	private InnearAdapter adapter;
	
	/**
	 * Created in startLocationService and stopped both after the first location and in onDestroy.
	 */
	private LocationClient mLocationClient;
	/**
	 * Set to null once dismissed, so the listener and onDestroy never dismiss it twice.
	 */
	private CustomProgressDialog dialog;
	/**
	 * lon, lat and city stay null until the first location arrives; onRefresh and onMore test lat
	 * for this.
	 */
	private String lon;
	private String lat;
	private String city;

	/**
	 * INIT until the first reply, so that reply ends with notifyDidLoad.
	 */
	private int loadType = LOAD_INIT;
	private List<JSONObject> dataList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		findViewById(R.id.btn_back).setOnClickListener(this);

		pulldownView = (PullDownView) findViewById(R.id.listView);
		pulldownView.setOnPullDownListener(this);
		listview = pulldownView.getListView();
		listview.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		pulldownView.enableAutoFetchMore(true, 0);

		// location
		startLocationService(this);
	}

	@Override
	protected void onDestroy() {
		// A fix still to come would send the list request for a closed screen.
		mLocationClient.stop();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// The replying task sets loadType first, since a request of the other kind may have
		// changed it meanwhile: a history page appends, a refresh (or the first load) replaces.
		if (token.equalsIgnoreCase(ShopListByHistory.class.getName()))
			loadType = LOAD_MORE;
		else if (loadType == LOAD_MORE)
			loadType = LOAD_REFRESH;
		if(code==ResponseCode.OK){
			try {
				handleData((String)result);
				handlePulldownView();
			} catch (JSONException e) {
				// As in ShopDetailsActivity, a parse error still closes the pull-down indicator.
				e.printStackTrace();
				handlePulldownView();
			}
		}
		else{
			// On failure result carries the message text, shown as the toast.
			ToastUtils.show(this, (CharSequence) result);
			handlePulldownView();
		}
	}

	@Override
	public void onRefresh() {
		// Uses the last known lon/lat/city. Before the first fix there are none to send (a null
		// field fails the request), so the pull just ends; the fix's own request fills the list.
		loadType = LOAD_REFRESH;
		if (lat == null) {
			handlePulldownView();
			return;
		}
		// Sent in the order lon, lat, city, the same order the location listener uses.
		ShopListByRefresh shop = new ShopListByRefresh(this,lon,lat,city);
		shop.Do();
	}

	@Override
	public void onMore() {
		loadType = LOAD_MORE;
		// As in onRefresh, nothing is sent before the first fix.
		if (lat == null) {
			handlePulldownView();
			return;
		}
		// The paging cursor is the shopId of the last row, or "" when the list is empty. With 15
		// rows, row 14's shopId asks for the next page.
		String id = "";
		if (dataList.size() > 0) {
			id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1),"shopId");
		}
		ShopListByHistory shop = new ShopListByHistory(this,id,lon,lat,city);
		shop.Do();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		JSONObject jsonObject = dataList.get(position);
		Intent in = new Intent(this, ShopDetailsActivity.class);
		// ShopDetailsActivity reads the shop id back with getAction and uses it for its own
		// requests.
		in.setAction(JsonUtils.getStringIfHas(jsonObject, "shopId"));
		// Rows come only from requests sent after the fix, so lat and lon are set here; the
		// values are doubles in the detail screen.
		in.putExtra("lat", Double.parseDouble(lat));
		in.putExtra("lon", Double.parseDouble(lon));
		// ShopDetailsActivity.init parses this JSON to fill its header, and its call and
		// navigation buttons read it too.
		in.putExtra("obj", jsonObject.toString());
		startActivity(in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void handleData(String newData) throws JSONException {
		if (newData != null) {
			JSONArray jsonArray = new JSONArray(newData);
			switch (loadType) {
			case LOAD_INIT:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_REFRESH:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_MORE:
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void handlePulldownView() {
		switch (loadType) {
		case LOAD_INIT:
			pulldownView.notifyDidLoad();
			break;
		case LOAD_REFRESH:
			pulldownView.notifyDidRefresh();
			break;
		case LOAD_MORE:
			pulldownView.notifyDidMore();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused through the ViewHolder kept as the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopListActivity.this).inflate(R.layout.adapter_shop, null);
				holder = new ViewHolder();
				holder.item_img = (ImageView) convertView.findViewById(R.id.iv_item_picture);
				holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
				holder.tv_distence = (TextView) convertView.findViewById(R.id.tv_distence);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.tv_item_techCount = (TextView) convertView.findViewById(R.id.tv_item_techCount);
				holder.tv_item_attiCount = (TextView) convertView.findViewById(R.id.tv_item_attiCount);
				holder.tv_item_envCount = (TextView) convertView.findViewById(R.id.tv_item_envCount);
				holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject jsonObject = dataList.get(position);
			holder.item_img.setTag(jsonObject);
			String image = JsonUtils.getStringIfHas(jsonObject, "shopHeadIcon");
			ImageLoader.getInstance().displayImage(image, holder.item_img);
			holder.title.setText(JsonUtils.getStringIfHas(jsonObject, "shopName"));
			holder.tv_distence.setText(JsonUtils.getStringIfHas(jsonObject,"distance"));
			holder.tv_item_techCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopTechnology"));
			holder.tv_item_attiCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopAttitude"));
			holder.tv_item_envCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopEnvironment"));
			holder.tv_location.setText(JsonUtils.getStringIfHas(jsonObject,"address"));
            // A new listener is set on every bind, so a recycled row always dials the number of
            // the shop it now shows.
            final String tel = JsonUtils.getStringIfHas(jsonObject, "connectionTel");
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView item_img;
			TextView title;
			TextView tv_distence;
			ImageView iv_photo;
			TextView tv_item_techCount;
			TextView tv_item_attiCount;
			TextView tv_item_envCount;
			TextView tv_location;
		}
	}

	/**
	 * Works once per screen: the first result stops the client, so only one automatic list request
	 * is sent.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {// 返回的结果处理
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			city = location.getCity();

			// 结束定位
			mLocationClient.stop();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			// Stored as decimal strings, for example 39.9 becomes "39.9". The list tasks take them
			// as they are, and onItemClick parses them back to doubles.
			lon = String.valueOf(longitude);
			lat = String.valueOf(latitude);

			ShopListByRefresh shop = new ShopListByRefresh(ShopListActivity.this, lon,lat, city);
			shop.Do();
		}
	}

	/**
	 * Requests a high-accuracy location with GPS enabled. Asking for address info is what lets the
	 * listener read a city from the result. The progress dialog stays up until the first result or
	 * onDestroy.
	 */
	public void startLocationService(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置是否需要地址信息，默认为无地址
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// 开始定位
		mLocationClient.start();

		dialog = CustomProgressDialog.createDialog(this);
		dialog.show();
	}
}
