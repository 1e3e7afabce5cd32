/*
 * Android screen that shows one order: a header of car, time and price details built from a JSON
 * string passed in the launching Intent, and a list of service packages loaded by a network
 * request. onCreate binds the views and calls init() to fill the header. It then starts an
 * OrderDetails request for the order id carried in the Intent action. handleResponse routes each
 * reply by its token: an OrderDetails reply is parsed into dataList by initData, and an
 * OrderServerPartsDetails reply opens the parts screen using the title and price stashed by a
 * row's detail icon. dataList is shared by the adapter, the row click handler and onResume;
 * onActivityResult clears it and reloads after a successful appointment.
 */
package com.mitador.haimacar.order.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.OrderDetails;
import com.mitador.haimacar.order.task.OrderDetailsEvaluateInfo;
import com.mitador.haimacar.order.task.OrderServerPartsDetails;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.shop.ui.ShopAppointDetailsActivity;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *订单详情界面
 */
@SuppressLint("ResourceAsColor")
public class OrderDetailsActivity extends Activity implements View.OnClickListener, ResponseUiHandler,AdapterView.OnItemClickListener {
	
	private ImageView iv_car_image;
	
	private TextView tv_car_name, tv_car_order_num, tv_car_length,
			tv_car_appear_time, tv_car_order_price, tv_goodorderTime,
			tv_preorderTime, tv_car_order_invitationPrice, tv_car_order_payPrice;
	private TextView tv_shop;
	/**
	 * Backing list for the adapter, so adapter positions equal list indexes. initData only appends
	 * to it, so it must be cleared before any reload.
	 */
	private List<ServerItem> dataList = new ArrayList<>();
	
	/**
	 * Written by a row's detail icon just before the parts request starts, and read when that
	 * reply arrives. If two icons are tapped before a reply comes back, the last tap's values are
	 * used.
	 */
	private String title,serverPartsPrice;
	
	/**
	 * The current order request. It is replaced on reload, and onKeyDown uses it to stop its
	 * progress dialog.
	 */
	private OrderDetails order;
	private InnearAdapter adapter;
	private String orderId;
	private ListView listview;
	private RelativeLayout rl_invitationPrice, rl_payPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);

		this.findViewById(R.id.btn_back).setOnClickListener(this);

		rl_invitationPrice = (RelativeLayout) findViewById(R.id.rl_invitationPrice);
		rl_payPrice = (RelativeLayout) findViewById(R.id.rl_payPrice);

		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_shop.setOnClickListener(this);

		iv_car_image = (ImageView) findViewById(R.id.iv_car_image);

		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_length = (TextView) findViewById(R.id.tv_car_length);
		tv_car_appear_time = (TextView) findViewById(R.id.tv_car_appear_time);
		tv_car_order_num = (TextView) findViewById(R.id.tv_car_order_num);
		tv_car_order_price = (TextView) findViewById(R.id.tv_car_order_price);
		tv_car_order_invitationPrice = (TextView) findViewById(R.id.tv_car_order_invitationPrice);
		tv_car_order_payPrice = (TextView) findViewById(R.id.tv_car_order_payPrice);
		
		tv_goodorderTime = (TextView) findViewById(R.id.tv_goodorderTime);
		tv_preorderTime = (TextView) findViewById(R.id.tv_preorderTime);

		listview = (ListView) findViewById(R.id.listView);

		listview.setDividerHeight(10);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		// The header is filled from the Intent extra before the request starts, so it shows at
		// once without waiting for the network.
		init();

		// The order id travels in the Intent action, not in an extra. The same convention is used
		// when opening AppointActivity.
		orderId = getIntent().getAction();
		order = new OrderDetails(this, orderId);
		// This activity is passed as the response handler, so the list data comes back through
		// handleResponse with the OrderDetails class name as its token.
		order.DoAndShowProgress(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**从评价界面返回**/
		if (OrderDetailsEvaluateInfo.isEvaluation()){
			for (int i = 0; i < dataList.size(); i++) {
				if (OrderDetailsEvaluateInfo.getId().equals(dataList.get(i).getServerPackagesId())){
					dataList.get(i).setComplete(true);
					dataList.get(i).setEvaluateState(true);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		OrderDetailsEvaluateInfo.clear();
	}
	
	/**
	 * 重写按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the order request's progress dialog, then still returns super's result so the
		// normal back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			order.stopProgressDialog();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code triggers a reload, and the request code is ignored. The list is
		// cleared first because initData appends, so reloading without clearing would duplicate
		// every row.
		if (resultCode == MyConstant.APPOINTSUCCRESS_FINISH) {
			dataList.clear();
			adapter.notifyDataSetChanged();
			order = new OrderDetails(this, orderId);
			order.DoAndShowProgress(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_shop:
			// Opened for a result so that a successful appointment comes back through
			// onActivityResult and reloads the list.
			Intent intent = new Intent(OrderDetailsActivity.this, AppointActivity.class);
			intent.setAction(orderId);
			intent.putExtra("icCoupon", false);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 *列表子项点击事件 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Incomplete rows with an appointment id open that appointment's details, and incomplete
		// rows without one do nothing. Complete rows open EvaluationActivity with the current
		// evaluation state.
		ServerItem item = dataList.get(position);
		String serverPackagesId = item.getServerPackagesId();
		boolean complete = item.isComplete();
		boolean evaluateState = item.isEvaluateState();
		String appointmentId = item.getAppointmentId();
		
		if (!complete) {
			if (!TextUtils.isEmpty(appointmentId)) {
				Intent intent = new Intent(OrderDetailsActivity.this, ShopAppointDetailsActivity.class);
				intent.setAction(appointmentId);
				intent.putExtra("icCoupon", false);
				startActivity(intent);
			}
			return;
		} else {
			Intent in = new Intent(this, EvaluationActivity.class);
			in.putExtra("orderId", orderId);
			in.putExtra("serverPackagesId", serverPackagesId);// 服务项主键
			in.putExtra("state", evaluateState);// 评价状态
			startActivity(in);
		}
	}
	
	private void init() {
		try {
			// Any exception here, such as unparsable JSON, stops filling at that point and is
			// swallowed, leaving the remaining header views at their layout defaults.
			String result = getIntent().getStringExtra("obj");
			JSONObject jsonObject = new JSONObject(result);

			String image = JsonUtils.getStringIfHas(jsonObject, "carBrandImg");
			ImageLoader.getInstance().displayImage(image, iv_car_image);// 车辆品牌图片

			tv_car_name.setText(JsonUtils.getStringIfHas(jsonObject, "carModelName"));// 设置车名
			String orderNum = JsonUtils.getStringIfHas(jsonObject, "orderNum");

			tv_car_order_num.setText(Utils.appendSeprator(orderNum, " ", 4));

			String createTime = JsonUtils.getStringIfHas(jsonObject,"createTime");
			tv_goodorderTime.setText(Utils.getTime(createTime));

			String serverExpiredTime = JsonUtils.getStringIfHas(jsonObject,"serverExpiredTime");
			
			tv_preorderTime.setText(Utils.getTime(serverExpiredTime));

			// State 1 shows the appointment link; any other value hides it. initData may later
			// hide it again once the list is known.
			int state = JsonUtils.getIntIfHas(jsonObject, "state");

			if (state == 1) {
				tv_shop.setVisibility(View.VISIBLE);
				tv_shop.setClickable(true);
			} else {
				tv_shop.setVisibility(View.GONE);
			}

			String displacement = JsonUtils.getStringIfHas(jsonObject, "displacement");

			String fuelTypeName = JsonUtils.getStringIfHas(jsonObject, "fuelTypeName");

			String gearBoxTypeName = JsonUtils.getStringIfHas(jsonObject, "gearBoxTypeName");

			String appearStartTime = JsonUtils.getStringIfHas(jsonObject, "appearStartTime");

			String appearEndTime = JsonUtils.getStringIfHas(jsonObject, "appearEndTime");

			// 设置车况信息
			if (TextUtils.isEmpty(fuelTypeName)
					&& TextUtils.isEmpty(gearBoxTypeName)) {

				// Car info text. With displacement "1.6L", gearbox "自动" and fuel "汽油" it becomes
				// "1.6L(自动-汽油)". With only the gearbox it becomes "1.6L(自动)", and with neither it
				// is just "1.6L".
				tv_car_length.setText(displacement);

			} else if (!TextUtils.isEmpty(fuelTypeName)) {

				tv_car_length.setText(displacement + "(" + gearBoxTypeName
						+ "-" + fuelTypeName + ")");

			} else {

				tv_car_length.setText(displacement + "(" + gearBoxTypeName
						+ ")");
			}
			// 设置来车时间
			if (!TextUtils.isEmpty(appearEndTime)) {
				// Arrival window. Start "09:00" and end "11:00" give "09:00-11:00"; an empty end
				// shows the start alone.
				tv_car_appear_time.setText(appearStartTime + "-"
						+ appearEndTime);
			} else {
				tv_car_appear_time.setText(appearStartTime);
			}

			// 条目bottom布局信息
			String voucherPrice = JsonUtils.getStringIfHas(jsonObject, "voucherPrice");

			/** 如果特惠价为空 */ 
			if (TextUtils.isEmpty(voucherPrice) || voucherPrice.equals("null") || voucherPrice.equals("0")) {
				// A voucher that is empty, the literal "null" or "0" counts as absent: the coupon
				// and paid rows are hidden and the total shows payPrice. Otherwise, with voucher
				// "20", orderPrice "100" and payPrice "80", the rows show ￥20 coupon, ￥80 paid and
				// ￥100 total.
				rl_invitationPrice.setVisibility(View.GONE);
				rl_payPrice.setVisibility(View.GONE);
				tv_car_order_price.setText("￥"
						+ JsonUtils.getStringIfHas(jsonObject, "payPrice"));// 订单金额
			} else {
				rl_invitationPrice.setVisibility(View.VISIBLE);
				rl_payPrice.setVisibility(View.VISIBLE);

				tv_car_order_invitationPrice.setText("￥" + voucherPrice);// 优惠券额度
				tv_car_order_payPrice.setText("￥"
						+ JsonUtils.getStringIfHas(jsonObject, "payPrice"));// 实际支付金额
				tv_car_order_price.setText("￥"
						+ JsonUtils.getStringIfHas(jsonObject, "orderPrice"));// 订单金额
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化服务包信息
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void initData(String result) throws JSONException {
		// Each array element becomes one row. If every row already has an appointment id, there is
		// nothing left to book, so the shop link is hidden. An empty array leaves isAllAppoint
		// true and hides the link as well. A parse error partway through leaves the rows added
		// before it in the list.
		JSONArray jsonArray = new JSONArray(result);
		boolean isAllAppoint = true;
		for (int i = 0; i < jsonArray.length(); i++) {
			ServerItem item = new ServerItem(jsonArray.getJSONObject(i));
			dataList.add(item);
			if (TextUtils.isEmpty(item.getAppointmentId())) {
				isAllAppoint = false;
			}
		}
		
		if (isAllAppoint) {
			tv_shop.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// Tokens are matched case-insensitively against request class names, and replies with
		// other tokens are ignored. On failure the result is expected to be a displayable message.
		// For the order request, a JSON error is only printed.
		if (token.equalsIgnoreCase(OrderDetails.class.getName()))
		{
			if (code == ResponseCode.OK) 
			{
				try {
					initData((String) result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else 
			{
				ToastUtils.show(this, (CharSequence)result);
			}
		} else if (token.equalsIgnoreCase(OrderServerPartsDetails.class.getName())) 
		{
			if (code == ResponseCode.OK) 
			{
				// title and serverPartsPrice come from the row whose detail icon started this
				// request.
				Intent intent = new Intent(OrderDetailsActivity.this,OrderServerDetailsActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("serverPrice",serverPartsPrice);
				intent.putExtra("result", (String)result);
				startActivity(intent);
			} 
			else
			{
				ToastUtils.show(this, (CharSequence)result);
			}
		}
	}

	/**
	 * 适配器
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
			// Ids are just positions, and they become the id argument of onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The layout is inflated without a parent. Recycled views keep their ViewHolder in
				// the tag, so the find calls run once per view.
				convertView = LayoutInflater.from(OrderDetailsActivity.this).inflate(R.layout.adapter_orderdetails, null);
				holder = new ViewHolder();
				holder.tv_car_serveType = (TextView) convertView.findViewById(R.id.tv_car_serveType);
				holder.tv_car_serveNum = (TextView) convertView.findViewById(R.id.tv_car_serveNum);
				holder.btn_order_status = (Button) convertView.findViewById(R.id.btn_item_order_status);
				holder.iv_details = (ImageView) convertView.findViewById(R.id.iv_details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ServerItem item = dataList.get(position);
			holder.tv_car_serveType.setTag(item);
			holder.tv_car_serveType.setText(item.getServerPackagesName());
			holder.tv_car_serveNum.setText("服务号："+item.getServerNum());
			boolean complete = item.isComplete();
			boolean evaluateState = item.isEvaluateState();
			String appointmentId = item.getAppointmentId();
			
			// Status button cases: complete and evaluated shows 已评价 on orange; complete and not
			// evaluated shows 去评价 on grey; incomplete with an appointment shows 已预约 on red;
			// incomplete without one hides the button. Every branch sets visibility and text
			// colour because a recycled view may carry another row's state.
			if(complete){
				
				if (evaluateState) {
					holder.btn_order_status.setText("已评价");
					holder.btn_order_status.setVisibility(View.VISIBLE);
					holder.btn_order_status.setBackgroundColor(getResources().getColor(R.color.orange_evalute_bg));
					holder.tv_car_serveNum.setTextColor(getResources().getColor(R.color.black_cc));
				} else {
					holder.btn_order_status.setText("去评价");
					holder.btn_order_status.setVisibility(View.VISIBLE);
					holder.btn_order_status.setBackgroundColor(getResources().getColor(R.color.grey_bb));
					holder.tv_car_serveNum.setTextColor(getResources().getColor(R.color.black_cc));
				}
			} else {
				if (TextUtils.isEmpty(appointmentId)) {
					holder.tv_car_serveNum.setTextColor(getResources().getColor(R.color.black_33));
					holder.btn_order_status.setVisibility(View.GONE);
				} else {
					holder.tv_car_serveNum.setTextColor(getResources().getColor(R.color.black_33));
					holder.btn_order_status.setText("已预约");
					holder.btn_order_status.setVisibility(View.VISIBLE);
					holder.btn_order_status.setBackgroundColor(getResources().getColor(R.color.red_appoint_bg));
				}
			}
			
			// A new listener is attached on every bind so it captures this position's item.
			// Tapping the icon stores the package name and price, then starts the parts request,
			// whose reply arrives in handleResponse.
			holder.iv_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					title=item.getServerPackagesName();//套餐名称
					serverPartsPrice=item.getPackagesPrice();//套餐金额
					OrderServerPartsDetails details = new OrderServerPartsDetails(OrderDetailsActivity.this,orderId,item.getServerPackagesId());
					details.DoAndShowProgress(OrderDetailsActivity.this);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_car_serveType, tv_car_serveNum;
			Button btn_order_status;
			private ImageView iv_details;
		}
	}
	
	/**
	 * One service package row parsed from the order reply. complete and evaluateState are mutable
	 * so onResume can update a row in place after an evaluation.
	 */
	class ServerItem{
		private String serverPackagesId;//服务包id
		private String serverPackagesName;//服务包名称
		private String packagesPrice;//套餐金额
		private String serverNum;//服务号
		private boolean complete ;
		private boolean evaluateState ;
		private String appointmentId;//预约单id
		
		public ServerItem( JSONObject jsonObject){
			serverPackagesId 	= JsonUtils.getStringIfHas(jsonObject, "serverPackagesId");
			serverPackagesName	= JsonUtils.getStringIfHas(jsonObject, "serverPackagesName");
			// The price is read from the "serverPrice" key. It is later forwarded under the extra
			// name "serverPrice".
			packagesPrice		= JsonUtils.getStringIfHas(jsonObject, "serverPrice");
			serverNum			= JsonUtils.getStringIfHas(jsonObject, "serverNum");
			complete			= JsonUtils.getBooleanIfHas(jsonObject, "complete");
			evaluateState		= JsonUtils.getBooleanIfHas(jsonObject, "evaluateState");
			appointmentId		= JsonUtils.getStringIfHas(jsonObject, "appointmentId");
		}
		public boolean isComplete() {
			return complete;
		}
		public void setComplete(boolean complete) {
			this.complete = complete;
		}
		public boolean isEvaluateState() {
			return evaluateState;
		}
		public void setEvaluateState(boolean evaluateState) {
			this.evaluateState = evaluateState;
		}
		public String getServerPackagesId() {
			return serverPackagesId;
		}
		public String getServerPackagesName() {
			return serverPackagesName;
		}
		public String getPackagesPrice() {
			return packagesPrice;
		}
		public String getServerNum() {
			return serverNum;
		}
		public String getAppointmentId() {
			return appointmentId;
		}
	}
}
