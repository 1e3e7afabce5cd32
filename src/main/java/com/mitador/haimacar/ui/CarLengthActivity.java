/*
 * Lists the configurations of one car model (displacement, gearbox, fuel type and production
 * period), the model ID coming as the intent action. A CarLength request's JSON array fills
 * dataList through handleResponse, and the header shows the name and image stored by the earlier
 * screens for the current type. Tapping a row builds a description string and stores it with
 * carConfigId in the holder chosen by type. It then sets CAR_EDIT_LENGTH_MESSAGE_SUCCESS for
 * car_edit or CAR_LENGTH_SUCCESS otherwise, and finishes.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderCommInfo;
import com.mitador.haimacar.mycars.util.CarMessageCommand;
import com.mitador.haimacar.ui.task.CarLength;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.CarInfoComm;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择车型界面
public class CarLengthActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ResponseUiHandler{

	private InnearAdapter adapter;
	private ListView listview;
	private ImageView iv_car;
	private TextView tv_car_name;
	/**
	 * Flow selector from the intent; must be non-null because it is compared with equals() in
	 * initData and onItemClick.
	 */
	private String type;
	
	private List<JSONObject> dataList = new ArrayList<JSONObject>();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carlength);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		iv_car = (ImageView) findViewById(R.id.iv_car);
		tv_car_name =(TextView) findViewById(R.id.tv_car_name);
		listview = (ListView) findViewById(R.id.listView);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setDividerHeight(1);
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		type = getIntent().getStringExtra("type");

		// The action carries the carModelId that CarGradeActivity set.
		String carModelId = getIntent().getAction();
		
		CarLength carlength = new CarLength(this,carModelId);
		carlength.DoAndShowProgress(this);		
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){

		case R.id.btn_back:
			finish();
			break;

		}
	}
	
	@Override
	public void handleResponse(String token, int code, Object result) {

		// Only replies tagged with CarLength's class name are handled; others are ignored.
		if (token.equalsIgnoreCase(CarLength.class.getName())) {
			if(code==ResponseCode.OK){
				initData((String)result);
			}else{
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}
	
	private void initData(String result){

		// Header text and image come from the holder matching type; an unrecognised type leaves
		// both views unchanged.
		if(type.equals("repair")){

			tv_car_name.setText(CarInfo.getCarName());
			
			ImageLoader.getInstance().displayImage(CarInfo.getCarImage(), iv_car);
		}else if(type.equals("coupon")){
	
			tv_car_name.setText(CouponPackagesOrderComm.getCarName());
			
			ImageLoader.getInstance().displayImage(CouponPackagesOrderComm.getCarImage(), iv_car);
		}else if(type.equals("car_edit")){

			tv_car_name.setText(CarMessageCommand.getCarName());		
			ImageLoader.getInstance().displayImage(CarMessageCommand.getCarImage(), iv_car);
		}
		
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				dataList.add(jsonArray.getJSONObject(i));
			}
			// Notified only after every element parsed; a JSONException skips it, leaving earlier
			// rows in dataList but undisplayed.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {				
			e.printStackTrace();	
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
		JSONObject js = dataList.get(position);
		
		String displacement = JsonUtils.getStringIfHas(js, "displacement");
		String fuelTypeName = JsonUtils.getStringIfHas(js, "fuelTypeName");
		String gearBoxTypeName = JsonUtils.getStringIfHas(js, "gearBoxTypeName");	
		String carConfigId = JsonUtils.getStringIfHas(js, "carConfigId");	
		String appearStartTime = JsonUtils.getStringIfHas(js, "appearStartTime");
		String appearEndTime = JsonUtils.getStringIfHas(js, "appearEndTime");	
		
		String carLength;
		
		// The stored label is displacement then gearbox with no separator, plus the fuel type in
		// brackets when present; e.g. "1.6L", "AT", "Petrol" gives "1.6LAT(Petrol)".
		if (TextUtils.isEmpty(fuelTypeName)) 
			carLength = displacement + gearBoxTypeName;
		else 
			carLength = displacement + gearBoxTypeName + "(" +fuelTypeName + ")";
		
		if (type.equals("repair")) {
			CarInfo.setCarId(carConfigId);
			CarInfo.setCarLength(carLength);	
			// With an end time, start and end are joined by a hyphen; without one, only the start
			// time is kept.
			if (!TextUtils.isEmpty(appearEndTime)) {
				CarInfo.setCarAppearTime(appearStartTime+"-"+appearEndTime);
			} else {
				CarInfo.setCarAppearTime(appearStartTime);
			}
			// repair keeps the label and period in separate CarInfo fields, then calls
			// CarInfoComm.setChooseServer().
			CarInfoComm.setChooseServer();
			} else if(type.equals("coupon"))
		    {			
				CouponPackagesOrderComm.setCarConfigId(carConfigId);
				if (!TextUtils.isEmpty(appearEndTime)) {
					// coupon and car_edit store one combined string: label, two spaces, then the
					// period, e.g. "1.6LAT  A-B" for start A and end B.
					CouponPackagesOrderComm.setDisplacement(carLength + "  " + appearStartTime + "-" + appearEndTime);
				} else {
					CouponPackagesOrderComm.setDisplacement(carLength+ "  " + appearStartTime);	
				}
				CouponPackagesOrderCommInfo.setCouponServer();
		    }else if (type.equals("car_edit")) {
				CarMessageCommand.setCarConfigId(carConfigId);
				if (!TextUtils.isEmpty(appearEndTime)) {
					CarMessageCommand.setDisplacement(carLength + "  " + appearStartTime+ "-" + appearEndTime);
				} else {
					CarMessageCommand.setDisplacement(carLength + "  "+ appearStartTime);
				}				
			}
		
			// The result code depends on type; CarGradeActivity closes itself when it sees
			// CAR_LENGTH_SUCCESS.
			if (type.equals("car_edit")) {
				this.setResult(MyConstant.CAR_EDIT_LENGTH_MESSAGE_SUCCESS);
			}else {
				this.setResult(MyConstant.CAR_LENGTH_SUCCESS);
			}
			// Finishes for every type, even one matching no branch above.
			this.finish();
		}	
	
	class ViewHolder {
		TextView tv_car_typename;
		TextView tv_car_gearBoxTypeName;
		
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
			
			ViewHolder holder;
			if(convertView==null){
								
				// Reuses the adapter_cargrade row layout, which must also contain
				// tv_car_gearBoxTypeName for the lookup below.
				convertView = LayoutInflater.from(CarLengthActivity.this).inflate(R.layout.adapter_cargrade, null);
				holder = new ViewHolder();

				holder.tv_car_typename = (TextView) convertView.findViewById(R.id.tv_car_typename);
				holder.tv_car_gearBoxTypeName = (TextView) convertView.findViewById(R.id.tv_car_gearBoxTypeName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject js = dataList.get(position);
			
			String displacement = JsonUtils.getStringIfHas(js, "displacement");
			String fuelTypeName = JsonUtils.getStringIfHas(js, "fuelTypeName");
			String gearBoxTypeName = JsonUtils.getStringIfHas(js, "gearBoxTypeName");
			String appearStartTime = JsonUtils.getStringIfHas(js, "appearStartTime");
			String appearEndTime = JsonUtils.getStringIfHas(js, "appearEndTime");
			// The row label differs from the stored one: with fuel, "1.6L(AT-Petrol)"; with
			// gearbox only, "1.6L(AT)"; with neither, just "1.6L".
			if (TextUtils.isEmpty(fuelTypeName)&&TextUtils.isEmpty(gearBoxTypeName)) {
				holder.tv_car_typename.setText(displacement);
			}else if(!TextUtils.isEmpty(fuelTypeName)){
				holder.tv_car_typename.setText(displacement+"("+gearBoxTypeName+"-"+fuelTypeName+")");
			}else {
				holder.tv_car_typename.setText(displacement+"("+gearBoxTypeName+")");
			}
			// The second line shows the production period, or only the start when no end time is
			// given.
			if (!TextUtils.isEmpty(appearEndTime)) {
				holder.tv_car_gearBoxTypeName.setText((appearStartTime+"-"+appearEndTime));
			}
			else
				holder.tv_car_gearBoxTypeName.setText(appearStartTime);
			return convertView;
		}

	}

}
