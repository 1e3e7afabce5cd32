/*
 * Shows one coupon package and lets the user order a quantity of it for a chosen car. onCreate
 * starts a CouponPackagesDetails request, and handleResponse routes each network reply by its
 * token: package details go to initData, an order reply goes to dialog, and a per-service reply
 * goes to showDialog. onResume reads the car choice from the static getters of
 * CouponPackagesOrderComm each time the screen returns. Those getters decide the order button's
 * look, which car row is shown and its texts. The order button sends a CouponOrder, and its
 * success dialog opens OrderActivity for a result that can close this screen.
 */
package com.mitador.haimacar.couponpackages.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.couponpackages.task.CouponOrder;
import com.mitador.haimacar.couponpackages.task.CouponPackagesDetails;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderCommInfo;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.ui.CarTypeActivity;
import com.mitador.haimacar.ui.task.ServerDetails;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the network callback and the click listener, so one handleResponse and one onClick
 * serve every request and every clickable view here.
 */
public class CouponPackagesDetailsActivity extends Activity
		implements ResponseUiHandler, View.OnClickListener {
	private Button btn_order;
	private ListView list_server,list_other;
	private ScrollView scrollView;
	private RelativeLayout ll_bottom;
	private TextView textView_title,tv_order_price,tv_termOfValidity,tv_usableTime,tv_orderMode;
	/**
	 * couponPackagesId is read from the launching intent's action, not from an extra, and is
	 * reused later for the order request.
	 */
	private String title,couponPackagesId;
	/**
	 * Each of these two lists backs one list view: dataList feeds InnearAdapter and otherList
	 * feeds OtherAdapter. initData clears and refills both.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	private List<String> otherList = new ArrayList<String>();
	private InnearAdapter adapter;
	private OtherAdapter adapter_other;
	/**
	 * Total for num units, changed in steps of price by the plus and minus buttons rather than
	 * recomputed. It stays null until a details reply carries currentPrice.
	 */
	private BigDecimal orderPrice;
	private BigDecimal price;
	private LinearLayout rl_chooseCarType;
	private RelativeLayout rl_chooseCarContent;
	private ImageView iv_sub,iv_add,iv_car_image;
	private TextView tv_num,tv_car_name,tv_car_length;
	/**
	 * Quantity to order, kept between 1 and 99 by the plus and minus handlers.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponpackagesdetails);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		btn_order = (Button) findViewById(R.id.btn_order);
		textView_title = (TextView) findViewById(R.id.textView_title);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		list_server = (ListView) findViewById(R.id.list_server);
		tv_termOfValidity = (TextView) findViewById(R.id.tv_termOfValidity);
		tv_usableTime = (TextView) findViewById(R.id.tv_usableTime);
		tv_orderMode = (TextView)findViewById(R.id.tv_orderMode);
		list_other = (ListView) findViewById(R.id.list_other);
		rl_chooseCarType = (LinearLayout) findViewById(R.id.rl_chooseCarType);
		rl_chooseCarContent = (RelativeLayout) findViewById(R.id.rl_chooseCarContent);
		iv_sub = (ImageView) findViewById(R.id.iv_sub);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_length = (TextView) findViewById(R.id.tv_car_length);
		iv_car_image = (ImageView) findViewById(R.id.iv_car_image);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_order.setOnClickListener(this);
		rl_chooseCarType.setOnClickListener(this);
		rl_chooseCarContent.setOnClickListener(this);
		iv_sub.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		title = getIntent().getStringExtra("title");
		textView_title.setText(title);

		list_server.setDivider(getResources().getDrawable(R.color.translucent));
		list_server.setDividerHeight(1);
		list_server.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		list_server.setAdapter(adapter);

		list_other.setDivider(getResources().getDrawable(R.color.translucent));
		list_other.setSelector(R.color.translucent);
		adapter_other = new OtherAdapter();
		list_other.setAdapter(adapter_other);

		// Runs before the details request and before onResume, which reads the
		// CouponPackagesOrderComm getters.
		init();

		couponPackagesId = getIntent().getAction();
		CouponPackagesDetails details = new CouponPackagesDetails(this,couponPackagesId);
		// The reply is expected back in handleResponse under the CouponPackagesDetails class-name
		// token.
		details.DoAndShowProgress(this);
	}

	private void init() {
		CouponPackagesOrderComm.init();
	}

	/**
	 * Runs on first start and again after returning from the car picker or the login screen, so
	 * the car row and order button always reflect the current CouponPackagesOrderComm values.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The fallback loading runs only when the current selection lacks either id, so a complete
		// selection is never overwritten here.
		if (TextUtils.isEmpty(CouponPackagesOrderComm.getBrandId())
				|| TextUtils.isEmpty(CouponPackagesOrderComm.getCarConfigId())) {
			/*
			 * 如果已经手动选择车型，则获取手动选择的车型信息，如果没有，则获取偏好设置车型信息
			 */
			if (!TextUtils.isEmpty(CouponPackagesOrderCommInfo
					.getBrandId())
					&& !TextUtils.isEmpty(CouponPackagesOrderCommInfo
							.getCarConfigId())) {
				CouponPackagesOrderCommInfo.getCouponServer();
			} else {
				PreferenceUtils.getInstance().getCouponServer();
			}

		}
		// Both ids are needed for the blue button and a visible total. Otherwise the button turns
		// grey but stays clickable, so onClick's toasts can tell the user which choice is missing.
		if (!TextUtils.isEmpty(CouponPackagesOrderComm.getBrandId())	
				&& !TextUtils.isEmpty(CouponPackagesOrderComm.getCarConfigId())) {
			btn_order.setBackgroundResource(R.drawable.btn_blue_bg);
			btn_order.setClickable(true);
			tv_order_price.setVisibility(View.VISIBLE);
		} else {
			btn_order.setBackgroundResource(R.drawable.grey);
			btn_order.setClickable(true);
			tv_order_price.setVisibility(View.GONE);
		}

		// A car image decides the layout: with one, the filled car row replaces the empty chooser
		// row. Both rows open the same picker.
		if (!TextUtils.isEmpty(CouponPackagesOrderComm.getCarImage())) {
			rl_chooseCarType.setVisibility(View.GONE);
			rl_chooseCarContent.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					CouponPackagesOrderComm.getCarImage(), iv_car_image);
		} else {
			rl_chooseCarType.setVisibility(View.VISIBLE);
			rl_chooseCarContent.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(CouponPackagesOrderComm.getCarName())) {
			tv_car_name.setText(CouponPackagesOrderComm.getCarName());
		} else {
			tv_car_name.setText("");
		}
		if (!TextUtils.isEmpty(CouponPackagesOrderComm.getDisplacement())) {
			tv_car_length
					.setText(CouponPackagesOrderComm.getDisplacement());
		} else {
			tv_car_length.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_order:
			// A missing user id sends the user to login before any car check is made.
			if(!TextUtils.isEmpty(CommonPreferenceUtils.getInstance().getUserId())){
				// Brand is checked before config, so with neither chosen only the brand toast
				// appears.
				if (TextUtils.isEmpty(CouponPackagesOrderComm.getBrandId())) {
					ToastUtils.show(this, "请选择车型");
					break;
				}
				if (TextUtils.isEmpty(CouponPackagesOrderComm.getCarConfigId())) {
					ToastUtils.show(this, "请选择排量");
					break;
				}
				PreferenceUtils.getInstance().setCouponServer();
				// The total is sent as text, e.g. num 3 at a unit price of 30.00 gives "90.00",
				// since BigDecimal keeps the scale of the reply's price.
				CouponOrder order = new CouponOrder(this,couponPackagesId,CouponPackagesOrderComm.getBrandId(),
						CouponPackagesOrderComm.getCarConfigId(),
						num ,String.valueOf(orderPrice));
				order.DoAndShowProgress(this);
			}else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_chooseCarType:
		case R.id.rl_chooseCarContent:
			// The extra "type" = "coupon" is passed to CarTypeActivity with every launch from
			// either car row.
			Intent intent = new Intent(this,CarTypeActivity.class);
			intent.putExtra("type", "coupon");
			startActivity(intent);
			break;
		case R.id.iv_sub:
			// At num 1 nothing changes. From num 3 with price 30.00 and orderPrice 90.00, one
			// press gives num 2 and orderPrice 60.00.
			if(num<=1){
				num = 1;
			}else{
				num--;
				if(orderPrice != null){
					orderPrice =orderPrice.subtract(price);
				}
			}
			tv_num.setText(String.valueOf(num));
			tv_order_price.setText("总金额："+orderPrice+"元");
			break;
		case R.id.iv_add:
			// At 99 a press only rewrites the same texts. Below that, num rises by one and one
			// unit price is added to the total.
			if(num>=99){
				num = 99;
			}else{
				num++;
				if(orderPrice != null){
					orderPrice =orderPrice.add(price);
				}
			}
			tv_num.setText(String.valueOf(num));
			tv_order_price.setText("总金额："+orderPrice+"元");
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child returning these codes closes this screen.
		// Only COUPON_ORDERSUCCRESS is passed up to this screen's own caller.
		if (resultCode == MyConstant.ORDER_FINISH) {
			finish();
		} else if (resultCode == MyConstant.COUPON_ORDERSUCCRESS) {
			setResult(MyConstant.COUPON_ORDERSUCCRESS);
			finish();
		}else if (resultCode == MyConstant.COUPON_ORDERSUCCRESS_FINISH) {
			finish();
		}
	}
	@Override
	public void handleResponse(String token, int code, Object result) {
		// Tokens are compared to class names ignoring case, and unmatched tokens are ignored. On a
		// non-OK code the result object is shown as toast text for all three requests.
		if (token.equalsIgnoreCase(CouponPackagesDetails.class.getName())) {
			if (code == ResponseCode.OK) {
				// A JSONException is only printed, so the screen keeps whatever initData had set
				// before the failing step.
				try {
					initData((String)result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(this, (CharSequence) result);
			}
		}else if (token.equalsIgnoreCase(CouponOrder.class.getName())) {
			if (code == ResponseCode.OK) {
				dialog((String)result);
			} else {
				ToastUtils.show(this, (CharSequence) result);
			}
		}else if (token.equalsIgnoreCase(ServerDetails.class.getName())) {
			if (code == ResponseCode.OK) {
				try {
					showDialog((String)result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}

	/**
	 * The scroll area and bottom bar are made visible only after the reply parses as a JSON
	 * object. The unit price, the texts, and then the two lists are filled in that order.
	 */
	private void initData(String result) throws JSONException {
		JSONObject object = new JSONObject(result);
		scrollView.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		String other = JsonUtils.getStringIfHas(object, "other");
		String termOfValidity = JsonUtils.getStringIfHas(object, "termOfValidity");
		String usableTime = JsonUtils.getStringIfHas(object, "usableTime");
		String orderMode = JsonUtils.getStringIfHas(object, "orderMode");
		String serverPackages = JsonUtils.getStringIfHas(object, "serverPackagesList");
		String currentPrice = JsonUtils.getStringIfHas(object, "currentPrice");
		// Both price and orderPrice restart at one unit price. An empty currentPrice leaves their
		// previous values in place.
		if(!TextUtils.isEmpty(currentPrice)){
			price = new BigDecimal(currentPrice);
			orderPrice = new BigDecimal(currentPrice);
		}
		tv_termOfValidity.setText(termOfValidity);
		tv_usableTime.setText(usableTime);
		tv_orderMode.setText(orderMode);
		tv_order_price.setText("总金额："+orderPrice+"元");

		// Clearing first means a repeated details reply replaces the rows instead of appending to
		// them.
		dataList.clear();
		otherList.clear();
		JSONArray array_serverPackages = new JSONArray(serverPackages);
		for (int i = 0; i < array_serverPackages.length(); i++) {
			dataList.add(array_serverPackages.getJSONObject(i));
		}
		adapter.notifyDataSetChanged();
		JSONArray array_other = new JSONArray(other);
		for (int i = 0; i < array_other.length(); i++) {
			otherList.add(array_other.getString(i));
		}
		adapter_other.notifyDataSetChanged();
	}

	/**
	 * The raw order reply is handed to OrderActivity as "result" with "isCoupon" true. The result
	 * comes back through onActivityResult.
	 */
	private void dialog(final String result){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请您尽快支付");
		builder.setTitle("下单成功");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CouponPackagesDetailsActivity.this, OrderActivity.class);
				intent.putExtra("isCoupon", true);
				intent.putExtra("result", result);
				startActivityForResult(intent, 0);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Builds the per-service popup from detailsList and alertList. The dialog is shown once both
	 * lists are read, so a reply that does not parse opens no empty popup; it is shown before
	 * setContentView on its window, because the window content is set only after show.
	 */
	private void showDialog(String result) throws JSONException{
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_repair, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		ListView list_details = (ListView) layout.findViewById(R.id.listView1);
		ListView list_warn = (ListView) layout.findViewById(R.id.listView2);
		ImageView   iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);
		List<String> otherList_details = new ArrayList<String>();
		List<String> otherList_warn = new ArrayList<String>();
		list_details.setDivider(getResources().getDrawable(R.color.translucent));
		list_details.setSelector(R.color.translucent);
		list_warn.setDivider(getResources().getDrawable(R.color.translucent));
		list_warn.setSelector(R.color.translucent);
		JSONObject obj = new JSONObject(result);
		String details = JsonUtils.getStringIfHas(obj, "detailsList");
		String warn = JsonUtils.getStringIfHas(obj, "alertList");
		JSONArray array_other_details = new JSONArray(details);
		for (int i = 0; i < array_other_details.length(); i++) {
			otherList_details.add(array_other_details.getString(i));
		}
		ArrayAdapter detailsAdapter = new ArrayAdapter(this, R.layout.adapter_textview14,otherList_details);
		list_details.setAdapter(detailsAdapter);
		
		JSONArray array_other_warn = new JSONArray(warn);
		for (int i = 0; i < array_other_warn.length(); i++) {
			otherList_warn.add(array_other_warn.getString(i));
		}
		ArrayAdapter warnAdapter = new ArrayAdapter(this, R.layout.adapter_textview14,otherList_warn);
		list_warn.setAdapter(warnAdapter);
		builder.show();
		builder.getWindow().setContentView(layout);
		
		// The close icon dismisses only this popup, and each popup gets its own listener.
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
			}
		});
	}

	/**
	 * Renders otherList as one text row per string, reusing recycled rows through the ViewHolder
	 * kept in the view tag.
	 */
	class OtherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return otherList.size();
		}

		@Override
		public Object getItem(int position) {
			return otherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is created only when a new row is inflated. Recycled rows reuse the holder
		 * from their tag, and the text is rebound for each position.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(CouponPackagesDetailsActivity.this).inflate(
						R.layout.adapter_mycoupondetails_other, null);
				holder = new ViewHolder();
				holder.tv_order_name = (TextView) view
						.findViewById(R.id.tv_item_other);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_order_name.setText(otherList.get(position));
			return view;
		}

		class ViewHolder {
			TextView tv_order_name;
		}
	}

	/**
	 * Renders each service package object from dataList with its name, its count followed by "次",
	 * a position-based background and a help area that loads that service's details.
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(CouponPackagesDetailsActivity.this).inflate(
						R.layout.adapter_couponpackagesdetails, null);
				holder = new ViewHolder();
				holder.tv_serve_name = (TextView) view
						.findViewById(R.id.tv_serve_name);
				holder.tv_serve_num = (TextView) view
						.findViewById(R.id.tv_serve_num);
				holder.iv_serve_bg = (ImageView) view
						.findViewById(R.id.iv_serve_bg);
				holder.ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			JSONObject jsonObject = dataList.get(position);
			// Each row's JSON object is stored on the background view's tag, replacing the object
			// of any recycled row.
			holder.iv_serve_bg.setTag(jsonObject);
			holder.tv_serve_name.setText(JsonUtils.getStringIfHas(jsonObject, "serverPackagesName"));
			holder.tv_serve_num.setText(JsonUtils.getStringIfHas(jsonObject, "count")+"次");
			// 列表背景图片
			if (dataList.size() == 1) {
				holder.iv_serve_bg.setBackgroundResource(R.drawable.bg_shape1);
			} else {
				// With three rows, position 0 gets the top shape, 1 the white middle and 2 the
				// bottom shape. A single row takes bg_shape1 instead, as handled above.
				if (position == 0) {
					holder.iv_serve_bg
							.setBackgroundResource(R.drawable.evaluate_top);
				} else if (position == (dataList.size() - 1)) {
					holder.iv_serve_bg
							.setBackgroundResource(R.drawable.evaluate_bottom);
				} else {
					holder.iv_serve_bg.setBackgroundResource(R.drawable.white_bg);
				}
			}
			JsonUtils.getStringIfHas(jsonObject, "details");
			// The id is captured per row, so each help click requests that row's service. Its
			// reply reaches showDialog through the ServerDetails token.
			final String serverPackagesId = JsonUtils.getStringIfHas(jsonObject, "serverPackagesId");
			holder.ll_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ServerDetails details = new ServerDetails(CouponPackagesDetailsActivity.this, serverPackagesId);
					details.DoAndShowProgress(CouponPackagesDetailsActivity.this);
				}
			});
			return view;
		}

		class ViewHolder {
			TextView tv_serve_name, tv_serve_num;
			ImageView iv_serve_bg;
			LinearLayout ll_help;
		}
	}

}
