/*
 * Shows one shop's details with a paged list of user evaluations under it. onCreate binds the
 * views and fills the header from the "obj" JSON extra through init. It then takes the shop id
 * from the intent action and sends a ShopDetailsByRefresh task, passing this activity as its
 * ResponseUiHandler. Replies reach handleResponse, where loadType, set before each request,
 * decides whether handleData replaces or appends to dataList and which completion call
 * handlePulldownView sends. The header JSON also supplies the phone number for the call button and
 * the destination for Baidu navigation.
 */
package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.shop.task.ShopDetailsByHistory;
import com.mitador.haimacar.shop.task.ShopDetailsByRefresh;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************    店铺详情  ********************************************************************/

public class ShopDetailsActivity extends Activity implements View.OnClickListener,ResponseUiHandler,PullDownView.OnPullDownListener {
	/**
	 * Kind of request in flight. handleData treats INIT and REFRESH alike (clear, then fill), and
	 * only MORE appends; the three values differ only in the PullDownView notify they end with.
	 */
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_INIT = 0;
	private static final int LOAD_MORE = 2;

	private LinearLayout ll_shop;
	private TextView tv_title;
	private ImageView iv_picture;
	private TextView tv_techCount;
	private TextView tv_attiCount;
	private TextView tv_envCount;
	private TextView tv_shopHours;
	private TextView tv_location;
	private PullDownView pulldownView;
	private ListView listview;

	private InnearAdapter adapter;
	private String shopId;
	/**
	 * Shop JSON parsed in init; onClick and startNavi read it, so both depend on init having
	 * parsed the "obj" extra.
	 */
	private JSONObject jsonObject;
	/**
	 * Starts as INIT so the reply to the refresh sent from onCreate fills the list and ends with
	 * notifyDidLoad.
	 */
	private int loadType = LOAD_INIT;
	/**
	 * Backs InnearAdapter; its last element's userEvaluationId is the paging cursor used by
	 * onMore.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetails);

		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		tv_techCount = (TextView) findViewById(R.id.tv_techCount);
		tv_attiCount = (TextView) findViewById(R.id.tv_attiCount);
		tv_envCount = (TextView) findViewById(R.id.tv_envCount);
		tv_shopHours = (TextView) findViewById(R.id.tv_shopHours);
		tv_location = (TextView) findViewById(R.id.tv_location);
		pulldownView = (PullDownView) findViewById(R.id.listview);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_photo).setOnClickListener(this);
		findViewById(R.id.tv_navigation).setOnClickListener(this);

		pulldownView.setOnPullDownListener(this);
		listview = pulldownView.getListView();
		listview.setSelector(R.color.translucent);
		listview.setDividerHeight(0);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		pulldownView.enableAutoFetchMore(true, 0);

		// init
		init();
		// The shop id travels as the intent action, which is how ShopListActivity.onItemClick sets
		// it; init runs first so the header shows before any reply arrives.
		shopId = getIntent().getAction();
		// refresh
		ShopDetailsByRefresh details = new ShopDetailsByRefresh(this,shopId);
		details.Do();
	}

	/**
	 * Resets loadType and fills the header text and image. Any exception while reading or parsing
	 * "obj" is swallowed, so the header may stay partly filled and jsonObject may stay unset.
	 */
	private void init() {
		try {
			loadType = LOAD_INIT;
			ll_shop.setVisibility(View.VISIBLE);
			// title
			String result = getIntent().getStringExtra("obj");
			jsonObject = new JSONObject(result);
			String image = JsonUtils.getStringIfHas(jsonObject, "shopHeadIcon");
			ImageLoader.getInstance().displayImage(image, iv_picture);
			tv_title.setText(JsonUtils.getStringIfHas(jsonObject, "shopName"));
			tv_techCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopTechnology"));
			tv_attiCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopAttitude"));
			tv_envCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopEnvironment"));
			tv_shopHours.setText(JsonUtils.getStringIfHas(jsonObject,"openingHours"));
			tv_location.setText(JsonUtils.getStringIfHas(jsonObject,"address"));
		} catch (Exception e) {

		}

	}

	/**
	 * Every path ends in handlePulldownView, so the pull indicator closes on success, on a JSON
	 * parse error and on a failed request alike; on failure result is the message text shown in
	 * the toast.
	 */
	@Override
	public void handleResponse(String token, int code, Object result) {
		if(code==ResponseCode.OK){
			try {
				handleData((String)result);
				handlePulldownView();
			} catch (JSONException e) {
				e.printStackTrace();
				handlePulldownView();
				ToastUtils.show(this, e.getMessage());
			}
		}else{
			handlePulldownView();
			ToastUtils.show(this, (String)result);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_photo:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			String tel = JsonUtils.getStringIfHas(jsonObject, "connectionTel");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		case R.id.tv_navigation:
			startNavi();
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadType = LOAD_REFRESH;
		ShopDetailsByRefresh details = new ShopDetailsByRefresh(this, shopId);
		details.Do();
	}

	@Override
	public void onMore() {
		loadType = LOAD_MORE;
		String userEvaluationId = "";
		if (dataList.size() > 0) {
			userEvaluationId = JsonUtils.getStringIfHas(
					dataList.get(dataList.size() - 1), "userEvaluationId");
		}
		ShopDetailsByHistory details = new ShopDetailsByHistory(this, shopId,
				userEvaluationId);
		details.Do();
	}

	/**
	 * A null reply leaves the list and adapter untouched. Example: REFRESH with 5 items turns 20
	 * rows into 5, and MORE with 5 items turns 20 into 25. If getJSONObject throws part way, the
	 * rows added so far stay, notifyDataSetChanged is skipped and the exception goes to
	 * handleResponse.
	 */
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

	/**
	 * Sends PullDownView the completion call that matches the request kind, so its loading state
	 * for that gesture ends.
	 */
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

	/**
	 * Reads dataList directly, so every change to it must be followed by notifyDataSetChanged, as
	 * handleData does. Item ids are just positions.
	 */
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
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// ViewHolder stored as the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopDetailsActivity.this).inflate(R.layout.adapter_shopdetails, null);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_function = (TextView) convertView.findViewById(R.id.tv_function);
				holder.et_evaluate = (EditText) convertView.findViewById(R.id.et_evaluate);
				holder.rb_tech = (RatingBar) convertView.findViewById(R.id.rb_tech);
				holder.rb_atti = (RatingBar) convertView.findViewById(R.id.rb_atti);
				holder.rb_envir = (RatingBar) convertView.findViewById(R.id.rb_envir);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject object = dataList.get(position);
			holder.iv_icon.setTag(object);
			String image = JsonUtils.getStringIfHas(object, "userHeadIcon");
			// Rows without a head icon get the default drawable; setting it explicitly also clears
			// an image left in a recycled row.
			if (TextUtils.isEmpty(image)) {
				holder.iv_icon.setImageResource(R.drawable.nopic_male);
			} else {
				ImageLoader.getInstance().displayImage(image, holder.iv_icon);
			}
			holder.tv_name.setText(JsonUtils.getStringIfHas(object, "nickName"));
			String createTime = JsonUtils.getStringIfHas(object, "createTime");
			holder.tv_time.setText(Utils.getTime(createTime));
			holder.tv_function.setText(JsonUtils.getStringIfHas(object, "serverPackagesName"));
			holder.et_evaluate.setText(JsonUtils.getStringIfHas(object, "content"));
			// Grades are read as doubles and narrowed to float because RatingBar.setRating takes a
			// float.
			double attitude = JsonUtils.getDoubleIfHas(object, "attitudeGrade");
			double tech = JsonUtils.getDoubleIfHas(object, "techniqueGrade");
			double env = JsonUtils.getDoubleIfHas(object,	"environmentGrade");
			holder.rb_tech.setRating((float) tech);
			holder.rb_atti.setRating((float) attitude);
			holder.rb_envir.setRating((float) env);

			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name;
			TextView tv_time;
			TextView tv_function;
			EditText et_evaluate;
			RatingBar rb_tech;
			RatingBar rb_atti;
			RatingBar rb_envir;

		}
	}
	
	/**
	 * The start point comes from the "lat"/"lon" double extras (0.0 when absent), and the end
	 * point comes from the shop JSON. If the Baidu Map app cannot navigate, the dialog offers to
	 * fetch its latest version.
	 */
	public void startNavi() {
		double startLat = getIntent().getDoubleExtra("lat", 0.0);
		double startLon = getIntent().getDoubleExtra("lon", 0.0);
		double endLat = JsonUtils.getDoubleIfHas(jsonObject,"lat");
		double endLon = JsonUtils.getDoubleIfHas(jsonObject,"lon");

		LatLng start = new LatLng(startLat, startLon);
		LatLng end = new LatLng(endLat, endLon);
		
		NaviPara para = new NaviPara();
		para.startPoint = start;
		para.startName = "从这里开始";
		para.endPoint = end;
		para.endName="到这里结束";

		try {
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(ShopDetailsActivity.this);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}
}
