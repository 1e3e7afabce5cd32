/*
 * Shows one car record for adding or editing, with the mode taken from CarMessageInfo's type,
 * which the list screen sets before starting this activity. Brand, config and city pickers report
 * back through onActivityResult by result code, and their picks are held in CarMessageCommand. On
 * confirm, canSave checks the form, getCarMember merges the picks and field text into carMember,
 * and the result goes back through CarMessageInfo with the save flag set. Delete only sets the
 * type to TYPE_DETELE and finishes. The list screen reads these static values in its onResume.
 */
package com.mitador.haimacar.mycars.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.mycars.util.CarMessageCommand;
import com.mitador.haimacar.mycars.util.CarMessageInfo;
import com.mitador.haimacar.mycars.util.EdittextUtil;
import com.mitador.haimacar.ui.CarLengthActivity;
import com.mitador.haimacar.ui.CarTypeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CarEditMessageActivity extends Activity implements OnClickListener,OnFocusChangeListener{
	private ImageView iv_car_image;
	private LinearLayout ll_carBrand_msg,ll_carConfig_msg;
	private TextView tv_carBrand,tv_displacement,tv_time,tv_city,tv_noCarBrand,tv_noCarConfig,tv_noTime,tv_delete;
	private TextView tv_sure;
	private EditText ed_carNum,ed_engineNum;
	/**
	 * In add mode this stays a fresh CarMember; in edit mode initData replaces it with the stored
	 * car, so getCarMember keeps any stored values that were not re-picked.
	 */
	private CarMember carMember = new CarMember();
	/**
	 * Milliseconds at local midnight of the picked purchase date; 0 until a date is picked, which
	 * lets canSave's future-date check pass for a stored date that was not re-picked.
	 */
	private long chooseTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_careditmessage);
		tv_delete = (TextView) this.findViewById(R.id.tv_delete);
		tv_noCarBrand = (TextView) this.findViewById(R.id.tv_noCarBrand);
		ll_carBrand_msg = (LinearLayout) this.findViewById(R.id.ll_carBrand_msg);
		iv_car_image = (ImageView) this.findViewById(R.id.iv_car_image);
		tv_carBrand = (TextView) this.findViewById(R.id.tv_carBrand);
		tv_noCarConfig = (TextView) this.findViewById(R.id.tv_noCarConfig);
		ll_carConfig_msg = (LinearLayout) this.findViewById(R.id.ll_carConfig_msg);
		tv_displacement = (TextView) this.findViewById(R.id.tv_displacement);
		tv_noTime = (TextView) this.findViewById(R.id.tv_noTime);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_city = (TextView) this.findViewById(R.id.tv_city);
		ed_carNum = (EditText) this.findViewById(R.id.ed_carNum);
		ed_engineNum = (EditText) this.findViewById(R.id.ed_engineNum);
		tv_sure = (TextView) this.findViewById(R.id.tv_sure);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.ll_carBrand).setOnClickListener(this);
		this.findViewById(R.id.ll_carConfig).setOnClickListener(this);
		this.findViewById(R.id.ll_time).setOnClickListener(this);
		this.findViewById(R.id.iv_city).setOnClickListener(this);
		this.findViewById(R.id.iv_details).setOnClickListener(this);
		this.findViewById(R.id.rl_sure).setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		ed_carNum.setOnFocusChangeListener(this);
		ed_engineNum.setOnFocusChangeListener(this);
		// Runs before the mode branch; getCarMember later treats an empty brand id, config id or
		// city in CarMessageCommand as nothing picked in this session.
		CarMessageCommand.init();
		// Any other type, such as TYPE_DETELE, matches neither branch and leaves the layout's own
		// visibility and text.
		if(CarMessageInfo.getType() == CarMessageInfo.TYPE_EDIT){
			initEdit();
			initData();
		}else if(CarMessageInfo.getType() == CarMessageInfo.TYPE_ADD){
			initAdd();
		}
	}
	private void initData(){
		carMember = CarMessageInfo.getCarMember();
		ImageLoader.getInstance().displayImage(carMember.getCarImage(), iv_car_image);
		tv_carBrand.setText(carMember.getCarName());
		tv_displacement.setText(carMember.getDisplacement());
		tv_time.setText(carMember.getTime());
		tv_city.setText(carMember.getCity());
		// An empty plate shows the hint at 14sp; a stored plate shows its text at 17sp, the same
		// rule onFocusChange applies to an unfocused field.
		if(TextUtils.isEmpty(carMember.getCarNum())){
			ed_carNum.setHint("请填写车牌号");
			ed_carNum.setTextSize(14);
		}else{
			ed_carNum.setHint("");
			ed_carNum.setTextSize(17);
			ed_carNum.setText(carMember.getCarNum());
		}
		if(TextUtils.isEmpty(carMember.getEngineNum())){
			ed_engineNum.setHint("请填写发动机型号");
			ed_engineNum.setTextSize(14);
		}else{
			ed_engineNum.setHint("");
			ed_engineNum.setTextSize(17);
			ed_engineNum.setText(carMember.getEngineNum());
		}
		
	}
	/**
	 * Shows the "nothing chosen" placeholders in place of brand, config and time, and hides delete
	 * because there is no stored car to remove.
	 */
	private void initAdd(){
		tv_delete.setVisibility(View.GONE);
		tv_noCarBrand.setVisibility(View.VISIBLE);
		ll_carBrand_msg.setVisibility(View.GONE);
		tv_noCarConfig.setVisibility(View.VISIBLE);
		ll_carConfig_msg.setVisibility(View.GONE);
		tv_noTime.setVisibility(View.VISIBLE);
		tv_time.setVisibility(View.GONE);
		ed_carNum.setTextSize(14);
		ed_engineNum.setTextSize(14);
		tv_sure.setText("确定添加");
	}
	private void initEdit(){
		tv_delete.setVisibility(View.VISIBLE);
		tv_noCarBrand.setVisibility(View.GONE);
		ll_carBrand_msg.setVisibility(View.VISIBLE);
		tv_noCarConfig.setVisibility(View.GONE);
		ll_carConfig_msg.setVisibility(View.VISIBLE);
		tv_noTime.setVisibility(View.GONE);
		tv_time.setVisibility(View.VISIBLE);
		tv_sure.setText("确定修改");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every picker is started with request code 0, so the result code alone tells which one
		// returned. A new brand resets the config: the placeholder shows again, the displacement
		// text is cleared, and canSave then fails until a config for this brand is picked.
		if(resultCode == MyConstant.CAR_EDIT_TYPE_MESSAGE_SUCCESS){
			tv_noCarBrand.setVisibility(View.GONE);
			ll_carBrand_msg.setVisibility(View.VISIBLE);
			tv_noCarConfig.setVisibility(View.VISIBLE);
			ll_carConfig_msg.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(CarMessageCommand.getCarImage(), iv_car_image);
			tv_carBrand.setText(CarMessageCommand.getCarName());
			CarMessageCommand.initCarDisplacement();
			tv_displacement.setText("");
		}else if(resultCode == MyConstant.CAR_EDIT_LENGTH_MESSAGE_SUCCESS){
			tv_noCarConfig.setVisibility(View.GONE);
			ll_carConfig_msg.setVisibility(View.VISIBLE);
			tv_displacement.setText(CarMessageCommand.getDisplacement());
		}else if(resultCode == MyConstant.CAR_EDIT_CITY_MESSAGE_SUCCESS){
			tv_city.setText(CarMessageCommand.getCity().getCity());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Nothing is removed here; MyCarListActivity sees this type in onResume and removes the
		// car at the position it stored.
		case R.id.tv_delete:
			CarMessageInfo.setType(CarMessageInfo.TYPE_DETELE);
			finish();
			break;
		case R.id.ll_carBrand:
			Intent intent = new Intent(this,CarTypeActivity.class);
			intent.putExtra("type", "car_edit");
			startActivityForResult(intent, 0);
			break;
		// The existing comment covers the lookup. With no model id from either source, a toast
		// asks for the brand first and no picker opens.
		case R.id.ll_carConfig:
			// The config picker is keyed by the model id of the brand picked in this session, or
			// else by the stored car's model id in edit mode.
			String modelId = CarMessageCommand.getCarModelId();
			if(TextUtils.isEmpty(modelId)){
				modelId = carMember.getCarModelId();
			}
			if(TextUtils.isEmpty(modelId)){
				ToastUtils.show(this, "请先选择车牌车系");
			}else{
				Intent in = new Intent(this, CarLengthActivity.class);
				// The model id travels as the intent action, not as an extra.
				in.setAction(modelId);
				in.putExtra("type", "car_edit");
				startActivityForResult(in, 0);
			}
			break;
		case R.id.ll_time:
			timeDialog();
			break;
		case R.id.iv_city:
			Intent in1 = new Intent(this, CarCityActivity.class);
			startActivityForResult(in1, 0);
			break;
		case R.id.iv_details:
			Intent in = new Intent(this, EngineDetailDialog.class);
			startActivity(in);
			break;
		case R.id.rl_sure:
			// On a failed check canSave has already shown a toast and the screen stays open; on
			// success the save flag tells the list screen to apply carMember.
			if(canSave()){
				CarMessageInfo.setCarMember(getCarMember());
				CarMessageInfo.setSave(true);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// On ACTION_DOWN, if EdittextUtil reports that the keyboard should close, both fields lose
		// focus and the keyboard is hidden. A touch inside either field then moves focus to that
		// field alone. Clearing focus fires onFocusChange, which restores hint and size. The event
		// still goes to super in every case, so views receive it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (EdittextUtil.isShouldHideInput(view, ev)) {
				ed_carNum.clearFocus();
				ed_engineNum.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			if(EdittextUtil.isTouchInside(ed_carNum, ev)){
				ed_carNum.requestFocus();
				ed_engineNum.clearFocus();
			}
			if(EdittextUtil.isTouchInside(ed_engineNum, ev)){
				ed_carNum.clearFocus();
				ed_engineNum.requestFocus();
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			// Other touch actions take the activity dispatch as they are: the window, then
			// onTouchEvent if no view consumed them.
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The arguments are ignored. Both fields are recomputed from their own focus and text, so
		// one handler serves both: focused shows hint at 14sp, unfocused and blank shows hint at
		// 14sp, unfocused with text drops the hint at 17sp.
		if(ed_carNum.hasFocus()){
			ed_carNum.setHint("请填写车牌号");
			ed_carNum.setTextSize(14);
		}else{
			if(TextUtils.isEmpty(ed_carNum.getText().toString().trim())){
				ed_carNum.setHint("请填写车牌号");
				ed_carNum.setTextSize(14);
			}else{
				ed_carNum.setHint("");
				ed_carNum.setTextSize(17);
			}
		}
		if(ed_engineNum.hasFocus()){
			ed_engineNum.setHint("请填写发动机型号");
			ed_engineNum.setTextSize(14);
		}else{
			if(TextUtils.isEmpty(ed_engineNum.getText().toString().trim())){
				ed_engineNum.setHint("请填写发动机型号");
				ed_engineNum.setTextSize(14);
			}else{
				ed_engineNum.setHint("");
				ed_engineNum.setTextSize(17);
			}
		}
	}
	/**
	 * Each group is overwritten only when its picker returned a value this session. Otherwise
	 * carMember keeps what it held: stored values in edit mode, empty ones in add mode.
	 */
	private CarMember getCarMember(){
		if(!TextUtils.isEmpty(CarMessageCommand.getBrandId())){
			carMember.setBrandId(CarMessageCommand.getBrandId());
			carMember.setCarImage(CarMessageCommand.getCarImage());
			carMember.setCarName(CarMessageCommand.getCarName());
			carMember.setCarModelId(CarMessageCommand.getCarModelId());
		}
		if(!TextUtils.isEmpty(CarMessageCommand.getCarConfigId())){
			carMember.setCarConfigId(CarMessageCommand.getCarConfigId());
			carMember.setDisplacement(CarMessageCommand.getDisplacement());
		}
		if(!TextUtils.isEmpty(CarMessageCommand.getCity().getCity())){
			carMember.setCity(CarMessageCommand.getCity().getCity());
			carMember.setCityName(CarMessageCommand.getCity().getCityName());
		}else if(TextUtils.isEmpty(carMember.getCity())){
			// When no city was picked, a car without a stored city gets this default.
			carMember.setCity("津");
			carMember.setCityName("天津");
		}
		// Time, plate and engine number are always read from the views, so clearing a field clears
		// the saved value.
		carMember.setTime(tv_time.getText().toString().trim());
		carMember.setCarNum(ed_carNum.getText().toString().trim());
		carMember.setEngineNum(ed_engineNum.getText().toString().trim());
		return carMember;
	}
	/**
	 * The dialog opens on today's date.
	 */
	private void timeDialog(){
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv_noTime.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
				// monthOfYear is zero-based, so index 2 with day 7 gives text ending in "-3-7",
				// unpadded. SimpleDateFormat still parses this with "MM" and "dd", and chooseTime
				// becomes that day's local midnight.
				String time = (new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth)).toString();
				tv_time.setText(time);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date d = sdf.parse(time);
					chooseTime = d.getTime();
				} catch (ParseException e) {
					// If parsing fails, chooseTime keeps its previous value.
					e.printStackTrace();
				}
			}
		};
		DatePickerDialog dialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	};
	/**
	 * Checks run in order: brand, then config, then date. Only the first failure shows a toast. A
	 * date is rejected only if it is later than now; because chooseTime is midnight, today's date
	 * passes.
	 */
	private boolean canSave(){
		boolean result = true;
		if(!TextUtils.isEmpty(tv_carBrand.getText().toString().trim())){
			if(!TextUtils.isEmpty(tv_displacement.getText().toString().trim())){
				if(!TextUtils.isEmpty(tv_time.getText().toString().trim()) && System.currentTimeMillis() < chooseTime){
					ToastUtils.show(this, "购买时间选择不正确");
					result = false;
				}
			}else{
				ToastUtils.show(this, "请选择车型信息");
				result = false;
			}
		}else{
			ToastUtils.show(this, "请选择车牌车系");
			result = false;
		}
		return result;
	}
}
