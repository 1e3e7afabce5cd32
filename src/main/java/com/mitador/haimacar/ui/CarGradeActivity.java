/*
 * Lists the car models for one brand. onCreate reads the "type" extra and takes the brand ID from
 * the intent action, then starts a CarModel request; handleResponse feeds the returned JSON array
 * into dataList for the adapter. The type ("repair", "coupon" or "car_edit") picks which shared
 * holder supplies the car image and receives the chosen model. For car_edit a tap ends the screen
 * with a result code. Otherwise it opens CarLengthActivity with the model ID, and when that
 * returns CAR_LENGTH_SUCCESS it finishes with CAR_NAME_SUCCESS.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.mycars.util.CarMessageCommand;
import com.mitador.haimacar.mycars.util.CarMessageCommandInfo;
import com.mitador.haimacar.ui.task.CarModel;
import com.mitador.haimacar.ui.util.CarInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择型号界面

public class CarGradeActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ResponseUiHandler{

	private InnearAdapter adapter;
	private ListView listview;
	private ImageView iv_car;

	private String type;
	
	/**
	 * Parsed model objects in response order; list positions index straight into it.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cargrade);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		iv_car = (ImageView) findViewById(R.id.iv_car);
		
		listview = (ListView) findViewById(R.id.listView);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setDividerHeight(1);
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		// Callers must supply this extra: onClick, initData and onItemClick call type.equals(...),
		// which throws if it is null.
		type = getIntent().getStringExtra("type");
		
		// The brand ID travels as the intent's action string, which CarTypeActivity sets with
		// setAction.
		String brandId = getIntent().getAction();
		CarModel carModel = new CarModel(this,brandId);
		// The reply arrives in handleResponse, which only acts on tokens equal to CarModel's class
		// name.
		carModel.DoAndShowProgress(this);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){

		case R.id.btn_back:
			// Only the car_edit flow calls CarMessageCommandInfo.initCarBrand() before leaving;
			// repair and coupon leave their holders untouched here.
			if (type.equals("car_edit")) {
				CarMessageCommandInfo.initCarBrand();
			}
			finish();
			break;

		}
	}
	
	@Override
	public void handleResponse(String token, int code, Object result) {

		if (token.equalsIgnoreCase(CarModel.class.getName())) {
			if(code==ResponseCode.OK){
				initData((String)result);
			}else{
				// On failure, result is cast to CharSequence and shown as the toast text.
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CarLengthActivity returns CAR_LENGTH_SUCCESS for repair and coupon picks; reporting
		// CAR_NAME_SUCCESS makes CarTypeActivity finish too, so the whole chain closes.
		if (resultCode == MyConstant.CAR_LENGTH_SUCCESS) {
			this.setResult(MyConstant.CAR_NAME_SUCCESS);
			this.finish();
		}
	}
	
	private void initData(String result){

		// The image comes from the holder CarTypeActivity filled for the same type; an unknown
		// type shows no image, but the list still loads.
		if(type.equals("repair")){
			ImageLoader.getInstance().displayImage(CarInfo.getCarImage(), iv_car);
		}else if(type.equals("coupon")){
			ImageLoader.getInstance().displayImage(CouponPackagesOrderComm.getCarImage(), iv_car);
		}else if(type.equals("car_edit")){
			ImageLoader.getInstance().displayImage(CarMessageCommandInfo.getCarImage(), iv_car);
		}
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Elements are appended in array order; dataList is never cleared here.
				dataList.add(jsonArray.getJSONObject(i));
			}
		adapter.notifyDataSetChanged();

		} catch (JSONException e) {			
			// A parse error is only logged: rows read before the bad element stay in dataList, but
			// the adapter is not notified.
			e.printStackTrace();
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		JSONObject js = dataList.get(position);
		
		if(type.equals("repair")){

			CarInfo.setCarName(JsonUtils.getStringIfHas(js, "carModelName"));
		}else if(type.equals("coupon")){
			
			CouponPackagesOrderComm.setCarName(JsonUtils.getStringIfHas(js, "carModelName"));
		}else if(type.equals("car_edit")){
			CarMessageCommandInfo.setCarName(JsonUtils.getStringIfHas(js, "carModelName"));
			CarMessageCommandInfo.setCarModelId(JsonUtils.getStringIfHas(js, "carModelId"));
		}
		
		// car_edit stops at model level with CAR_EDIT_TYPE_MESSAGE_SUCCESS, which CarTypeActivity
		// passes to its own caller; other types go on to pick a configuration.
		if (type.equals("car_edit")) {		
			CarMessageCommand.initCarBrand();
			this.setResult(MyConstant.CAR_EDIT_TYPE_MESSAGE_SUCCESS);
			this.finish();
		}else {
			Intent in = new Intent(this,CarLengthActivity.class);
			// The chosen carModelId goes as the action, and type is forwarded so the next screen
			// reads the same holder.
			in.setAction(JsonUtils.getStringIfHas(js, "carModelId"));
			in.putExtra("type", type);
			startActivityForResult(in, 0);
		}
	}
	
	class ViewHolder {
		TextView tv_car_typename;
	}
	
	class InnearAdapter extends BaseAdapter {

		@Override
		public int getCount(){
			return dataList.size();
		}

		@Override
		public Object getItem(int position){
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			
			final ViewHolder holder;
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// TextView cached in their tag.
			if(convertView==null){
								
				convertView = LayoutInflater.from(CarGradeActivity.this).inflate(R.layout.adapter_cargrade, null);
				holder = new ViewHolder();

				holder.tv_car_typename = (TextView) convertView.findViewById(R.id.tv_car_typename);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject js = dataList.get(position);
			holder.tv_car_typename.setText(JsonUtils.getStringIfHas(js, "carModelName"));
			
			return convertView;
		}

	}

}
