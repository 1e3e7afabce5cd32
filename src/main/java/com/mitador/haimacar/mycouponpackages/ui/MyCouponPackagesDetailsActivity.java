/*
 * Shows the details of one coupon package part. The header comes from the launching intent's "obj"
 * JSON, "title" and "payPrice" extras. Validity, usable time, booking mode, included services and
 * "other" notes come from a MyCouponPackagesDetails task, whose result arrives in handleResponse.
 * The intent action carries the package part id, which is used for that fetch and passed on to
 * booking. handleResponse refills dataList and otherList, which two inner adapters render, and a
 * successful booking result clears both lists and runs the task again.
 */
package com.mitador.haimacar.mycouponpackages.ui;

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
import com.mitador.haimacar.mycouponpackages.task.MyCouponPackagesDetails;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.shop.ui.ShopAppointDetailsActivity;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponPackagesDetailsActivity extends Activity implements
		View.OnClickListener ,ResponseUiHandler,AdapterView.OnItemClickListener {

	private TextView textView_title,tv_car_order_num,tv_car_name,tv_car_length,tv_car_appear_time,tv_car_order_price,tv_termOfValidity,tv_usableTime,tv_orderMode,tv_shop,tv_other;
	/**
	 * orderId comes from the "obj" extra and is later sent as the action of the booking intent;
	 * orderCouponPackagesPartsId is this activity's own intent action.
	 */
	private String orderId,orderCouponPackagesPartsId;
	private ImageView iv_car_image,iv_usable,iv_usable_arrow;
	private RelativeLayout rl_usable,rl_usable_content;
	/**
	 * Whether the collapsible rl_usable_content panel is expanded; onClick flips it and
	 * onActivityResult resets it to collapsed.
	 */
	private boolean isUsable = false;
	private ListView listview,list_other;
	/**
	 * Service entries from the last response; InnearAdapter and onItemClick both index it by list
	 * position, so it must only change before a notifyDataSetChanged call.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	private List<String> otherList = new ArrayList<String>();
	private InnearAdapter adapter;
	private OtherAdapter adapter_other;
	/**
	 * The task currently running; it is replaced on every reload so that onKeyDown stops the right
	 * progress dialog.
	 */
	private MyCouponPackagesDetails details;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycouponpackagesdetails);
		textView_title = (TextView)findViewById(R.id.textView_title);
		
		tv_car_order_num = (TextView)findViewById(R.id.tv_car_order_num); 
		iv_car_image = (ImageView)findViewById(R.id.iv_car_image);
		tv_car_name = (TextView)findViewById(R.id.tv_car_name); 
		tv_car_length = (TextView)findViewById(R.id.tv_car_length); 
		tv_car_appear_time = (TextView)findViewById(R.id.tv_car_appear_time); 
		tv_car_order_price = (TextView)findViewById(R.id.tv_car_order_price);     
		rl_usable = (RelativeLayout)findViewById(R.id.rl_usable);  
		rl_usable_content = (RelativeLayout)findViewById(R.id.rl_usable_content);  
		iv_usable = (ImageView)findViewById(R.id.iv_usable); 
		iv_usable_arrow = (ImageView)findViewById(R.id.iv_usable_arrow);   
		tv_termOfValidity = (TextView)findViewById(R.id.tv_termOfValidity); 
		tv_usableTime = (TextView)findViewById(R.id.tv_usableTime); 
		tv_orderMode = (TextView)findViewById(R.id.tv_orderMode); 
		list_other = (ListView)findViewById(R.id.list_other); 
		listview = (ListView)findViewById(R.id.listView);
		tv_shop = (TextView)findViewById(R.id.tv_shop);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_shop.setOnClickListener(this);
		rl_usable.setOnClickListener(this);
		
		String title = getIntent().getStringExtra("title");
		String payPrice =getIntent().getStringExtra("payPrice");
		
		textView_title.setText(title);
		// The price is shown with a yuan sign in front, so a "payPrice" of "199" displays as
		// "￥199".
		tv_car_order_price.setText("￥"+payPrice);
		
		// init writes into the views found above, so it must run after those findViewById calls.
		init();
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		list_other.setDivider(getResources().getDrawable(R.color.translucent));
		list_other.setSelector(R.color.translucent);
		
		adapter_other = new OtherAdapter();
		list_other.setAdapter(adapter_other);
		
		// The part id travels as the intent action, not as an extra.
		orderCouponPackagesPartsId = getIntent().getAction();
		details = new MyCouponPackagesDetails(this, orderCouponPackagesPartsId);
		// This activity is passed as the response handler, so the task's result comes back through
		// handleResponse.
		details.DoAndShowProgress(this);
		
		
	}

	/**
	 * Fills the header from the "obj" JSON extra; a JSONException is only printed, and every view
	 * not yet set keeps its layout default.
	 */
	private void init() {
		
		try {
			String obj = getIntent().getStringExtra("obj");
			JSONObject jsonObject = new JSONObject(obj);
			
			orderId = JsonUtils.getStringIfHas(jsonObject, "orderId"); //订单ID
			String orderNum = JsonUtils.getStringIfHas(jsonObject, "orderNum");//订单编号
			String carBrandImg = JsonUtils.getStringIfHas(jsonObject, "carBrandImg"); //车标
			String carModelName = JsonUtils.getStringIfHas(jsonObject, "carModelName"); //车型
			String displacement = JsonUtils.getStringIfHas(jsonObject, "displacement"); //排量
			String fuelTypeName = JsonUtils.getStringIfHas(jsonObject, "fuelTypeName"); //燃料类型
			String gearBoxTypeName = JsonUtils.getStringIfHas(jsonObject, "gearBoxTypeName");//变速箱
			String appearStartTime = JsonUtils.getStringIfHas(jsonObject,"appearStartTime");//可用开始时间
			String appearEndTime = JsonUtils.getStringIfHas(jsonObject, "appearEndTime");//可用结束时间
			int state = JsonUtils.getIntIfHas(jsonObject, "state");//是否可用
			
			ImageLoader.getInstance().displayImage(carBrandImg, iv_car_image);
			tv_car_order_num.setText(Utils.appendSeprator(orderNum, " ", 4));
			tv_car_name.setText(carModelName);
			
			// Builds the car line from displacement, gearbox and fuel, e.g. "1.6L" with "AT" and
			// "Petrol" gives "1.6L(AT-Petrol)", with only "Petrol" gives "1.6L(Petrol)", with only
			// "AT" gives "1.6L(AT)", and with neither gives "1.6L".
			if(TextUtils.isEmpty(fuelTypeName)&&TextUtils.isEmpty(gearBoxTypeName)){
				
				
				tv_car_length.setText(displacement);
				
			}else if(!TextUtils.isEmpty(fuelTypeName)) {
					
				tv_car_length.setText(displacement+"("+(TextUtils.isEmpty(gearBoxTypeName)?"":gearBoxTypeName+"-")+fuelTypeName+")");
			
			}else{
				
				tv_car_length.setText(displacement+"("+gearBoxTypeName+")");
				
			}
			// Shows "start-end" when an end time exists, otherwise the start time alone.
			if(!TextUtils.isEmpty(appearEndTime)){
				
				tv_car_appear_time.setText(appearStartTime+"-"+appearEndTime);
				
			}else{
				
				tv_car_appear_time.setText(appearStartTime);
				
			}
			
			// A state of 1 shows the booking entry; handleResponse can still hide it once every
			// service has an appointment.
			if (state == 1) {
				tv_shop.setVisibility(View.VISIBLE);
				tv_shop.setClickable(true);
			} else {
				tv_shop.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders dataList rows: service name, service number and a status button.
	 */
	class InnearAdapter extends BaseAdapter{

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
			ViewHolder holder = null;
			// A new row view gets a ViewHolder stored as its tag; a recycled view reuses the
			// holder instead of looking its children up again.
			if (convertView == null) {

				convertView = LayoutInflater.from(
						MyCouponPackagesDetailsActivity.this).inflate(
						R.layout.adapter_mycouponpackagesdetails, null);

				holder = new ViewHolder();
				holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_item_order_name);
				holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_item_order_num);
				
				holder.btn_order_status = (Button) convertView.findViewById(R.id.btn_item_order_status);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			JSONObject jsonObject = dataList.get(position);
			holder.btn_order_status.setTag(jsonObject);
			holder.tv_order_name.setText(JsonUtils.getStringIfHas(jsonObject, "serverPackagesName"));
			holder.tv_order_num.setText("服务号："+JsonUtils.getStringIfHas(jsonObject, "serverNum"));
			
			// Status rule: a complete service shows "已使用" on grey; otherwise one with an
			// appointment id shows "已预约" on red, and one without has the button hidden. Each
			// branch sets visibility and text colour so that a recycled row never keeps the
			// previous row's state.
			boolean complete = JsonUtils.getBooleanIfHas(jsonObject, "complete");
			String appointmentId = JsonUtils.getStringIfHas(jsonObject, "appointmentId");
			if(complete){
				
				holder.btn_order_status.setText("已使用");
				holder.btn_order_status.setVisibility(View.VISIBLE);
				holder.btn_order_status.setBackgroundColor(MyCouponPackagesDetailsActivity.this.getResources().getColor(R.color.grey_5d));
				holder.tv_order_num.setTextColor(MyCouponPackagesDetailsActivity.this.getResources().getColor(R.color.black_cc));
				
			}else{
				
				if(TextUtils.isEmpty(appointmentId)){
					
					holder.btn_order_status.setVisibility(View.GONE);
					
				}else{
					
					holder.btn_order_status.setText("已预约");
					holder.btn_order_status.setVisibility(View.VISIBLE);
					holder.btn_order_status.setBackgroundColor(MyCouponPackagesDetailsActivity.this.getResources().getColor(R.color.red_appoint_bg));
					
				}
				
				holder.tv_order_num.setTextColor(MyCouponPackagesDetailsActivity.this.getResources().getColor(R.color.black_33));
			}
			
			return convertView;

		}
		
		
		
class ViewHolder {
			
			Button btn_order_status;
			TextView tv_order_name;
			TextView tv_order_num;
			
		}
		
	}
	
	
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key first stops the current task's progress dialog, then falls through to the
		 // default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 
			 details.stopProgressDialog();
			 
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode, and only APPOINTSUCCRESS_FINISH
		// triggers a reload.
		switch (resultCode) {
		case MyConstant.APPOINTSUCCRESS_FINISH:
			// Resets the panel to the same collapsed state as onClick's collapse branch, and
			// empties both lists so old rows are not shown while the new request runs.
			rl_usable.setVisibility(View.VISIBLE);
			rl_usable_content.setVisibility(View.GONE);
			isUsable = false;
			iv_usable.setBackgroundResource(R.drawable.bg_details);
			iv_usable_arrow.setImageResource(R.drawable.arrow_down);
			dataList.clear();
			otherList.clear();
			
			adapter.notifyDataSetChanged();
			adapter_other.notifyDataSetChanged();
			
			// Kept in the field, so a back press during this reload stops this request's progress
			// dialog.
			details = new MyCouponPackagesDetails(MyCouponPackagesDetailsActivity.this, orderCouponPackagesPartsId);
			details.DoAndShowProgress(this);
			
			break;
		}
	}

	@Override
	public void handleResponse(String taskTag, int code, Object result) {
		// A non-OK code treats result as message text for a toast; an OK code treats it as a JSON
		// string, and an empty string changes nothing.
		if(code == ResponseCode.OK){
			
			if (!TextUtils.isEmpty((String)result)){
				
				try {
					
					JSONObject jsonObject = new JSONObject((String)result);
					
					String other = JsonUtils.getStringIfHas(jsonObject, "other"); //其他
					String termOfValidity = JsonUtils.getStringIfHas(jsonObject, "termOfValidity"); //有效期
					String usableTime = JsonUtils.getStringIfHas(jsonObject, "usableTime"); //可用时间
					String orderMode = JsonUtils.getStringIfHas(jsonObject, "orderMode"); //预约方式
					// The service list is read as a string and parsed into a JSONArray further
					// down.
					String serverPackages = JsonUtils.getStringIfHas(jsonObject, "couponPackagesPartsDetailsList"); //包含服务
					
					tv_termOfValidity.setText(termOfValidity);
					tv_usableTime.setText(usableTime);
					tv_orderMode.setText(orderMode);
					
					// Starts true and turns false at the first service without an appointment id,
					// e.g. ids "a", "" and "c" give false; an empty service array leaves it true.
					boolean isAllAppoint = true;
					
					// Both lists are cleared before parsing, so a JSONException thrown part-way
					// leaves them partly filled, and a failure on the services array also skips
					// the "other" list entirely.
					dataList.clear();
					otherList.clear();
				
					JSONArray array_serverPackages = new JSONArray(serverPackages);
					
					for(int i=0;i<array_serverPackages.length();i++){
						
						dataList.add(array_serverPackages.getJSONObject(i));
						
						String appointmentId = JsonUtils.getStringIfHas(array_serverPackages.getJSONObject(i), "appointmentId");
						
						if(TextUtils.isEmpty(appointmentId)){
							isAllAppoint = false;
						}
					}
					
					adapter.notifyDataSetChanged();
					
					//判断服务包内的服务家是否全部预约
					if(isAllAppoint){
						tv_shop.setVisibility(View.GONE);
					}
					
					// "other" is expected to be a JSON array of strings, one list row each.
					JSONArray array_other = new JSONArray(other);
					
					for(int i=0;i<array_other.length();i++){
						
						otherList.add(array_other.getString(i));
						
					}
					
					adapter_other.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			
		}else{
			
			ToastUtils.show(this, (CharSequence)result);
		}
		
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			
			finish();
			break;	
		case R.id.tv_shop:
			
			//去预约
			Intent intent = new Intent(MyCouponPackagesDetailsActivity.this,AppointActivity.class);
			// The booking screen receives orderId as its action, the part id and an "icCoupon"
			// flag as extras, and request code 0; its result is handled in onActivityResult.
			intent.setAction(orderId);
			intent.putExtra("orderCouponPackagesPartsId", orderCouponPackagesPartsId);
			intent.putExtra("icCoupon", true);
			startActivityForResult(intent, 0);
			
			break;
		case R.id.rl_usable:
			
			// Toggles the panel, swapping the header background and the arrow between down and up
			// to match.
			if(isUsable){
				
				isUsable = false;
				rl_usable_content.setVisibility(View.GONE);
				iv_usable.setBackgroundResource(R.drawable.bg_details);
				iv_usable_arrow.setImageResource(R.drawable.arrow_down);
				
				
			}else{
				
				isUsable = true;
				rl_usable_content.setVisibility(View.VISIBLE);
				iv_usable.setBackgroundResource(R.drawable.evaluate_top);
				iv_usable_arrow.setImageResource(R.drawable.arrow_up);
				
			}			
			break;
		}
	}
	
	
/**
 * Renders one text row per otherList string, using the same holder reuse as InnearAdapter with its
 * own ViewHolder class.
 */
class OtherAdapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(
						MyCouponPackagesDetailsActivity.this).inflate(
						R.layout.adapter_mycoupondetails_other, null);

				holder = new ViewHolder();
				holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_item_other);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_order_name.setText(otherList.get(position));
			return convertView;

		}
		
		
		
		class ViewHolder {
			
			TextView tv_order_name;
			
		}
		
	}

	/**
	 * The position indexes dataList directly. Only a service that is not complete and has an
	 * appointment id opens its appointment details, with the id as the intent action; tapping any
	 * other row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsonObject = dataList.get(position);
		
		boolean complete = JsonUtils.getBooleanIfHas(jsonObject, "complete");
		String appointmentId = JsonUtils.getStringIfHas(jsonObject, "appointmentId"); //预约ID
		
		
		if(!complete){
			
			if(!TextUtils.isEmpty(appointmentId)){
				//预约详情
				Intent intent = new Intent(MyCouponPackagesDetailsActivity.this,ShopAppointDetailsActivity.class);
				intent.setAction(appointmentId);
				intent.putExtra("icCoupon", true);
				startActivity(intent);
			}
		}
	}
}
