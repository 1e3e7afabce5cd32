/*
 * Lists the user's saved cars from PreferenceUtils, with one car marked as chosen. Whenever the
 * list holds cars, an empty CarMember is kept at the end as the "add car" row. Add and edit are
 * handed to CarEditMessageActivity through static CarMessageInfo fields. onResume applies the
 * outcome and then calls CarMessageInfo.init. Each change to the list or to the chosen car writes
 * the whole list back to PreferenceUtils.
 */
package com.mitador.haimacar.mycars.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.mycars.util.CarMessageInfo;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCarListActivity extends Activity implements OnClickListener,OnItemClickListener{
	private ListView listview;
	private InnearAdapter adapter;
	/**
	 * Holds the cars followed by the placeholder row when any car exists; it is empty when there
	 * are none.
	 */
	private List<CarMember> dataList;
	private LinearLayout ll_addCar;
	/**
	 * Intent extra; the value "repairdetails" makes tapping a row's check close this screen with
	 * MYCARLIST_FINISH.
	 */
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycarlist);
		
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.btn_addCar).setOnClickListener(this);
		ll_addCar = (LinearLayout) this.findViewById(R.id.ll_addCar);
		listview = (ListView) this.findViewById(R.id.listView);
		listview.setSelector(R.color.translucent);
		listview.setDividerHeight(0);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		type = getIntent().getStringExtra("type");
		dataList = PreferenceUtils.getInstance().getMyCarList();
		// Called before the first onResume, which reads CarMessageInfo's type, save flag and
		// position.
		CarMessageInfo.init();
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		initData();
		initLayout();
	}
	private void initData(){
		// an empty trailing entry is shown as the "add car" row
		if(dataList.size()>0){
			dataList.add(new CarMember());
		}
		// Adding the placeholder only to a non-empty list keeps a list with no cars empty, so
		// initLayout shows the separate add panel instead.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A saved new car goes to index 0 and becomes the chosen one. If it is now the only entry,
		// the list had no cars and no placeholder, so the placeholder is added, giving [new,
		// placeholder]. Otherwise every other entry is unchosen.
		if(CarMessageInfo.getType() == CarMessageInfo.TYPE_ADD){
			if(CarMessageInfo.isSave()){
				dataList.add(0, CarMessageInfo.getCarMember());
				dataList.get(0).setChoose(true);
				if(dataList.size() == 1){
					dataList.add(new CarMember());
				}else{
					for(int i=0;i<dataList.size();i++){
						if(i!=0){
							dataList.get(i).setChoose(false);
						}
					}
				}
				adapter.notifyDataSetChanged();
				initLayout();
				PreferenceUtils.getInstance().setMyCarList(dataList);
			}
		}else if(CarMessageInfo.getType() == CarMessageInfo.TYPE_DETELE){
			dataList.remove(CarMessageInfo.getPosition());
			if(dataList.size() != 1){
				boolean isChoose = false;
				for(int i=0;i<dataList.size();i++){
					if(dataList.get(i).isChoose()){
						isChoose = true;
					}
				}
				if(!isChoose){
					dataList.get(0).setChoose(true);
				}
			}else{
				dataList.clear();
				initLayout();
			}
			adapter.notifyDataSetChanged();
			PreferenceUtils.getInstance().setMyCarList(dataList);
		}else if(CarMessageInfo.getType() == CarMessageInfo.TYPE_EDIT){
			// The edited car replaces the entry at the position recorded when its edit button was
			// tapped.
			if(CarMessageInfo.isSave()){
				dataList.remove(CarMessageInfo.getPosition());
				dataList.add(CarMessageInfo.getPosition(), CarMessageInfo.getCarMember());
				adapter.notifyDataSetChanged();
				PreferenceUtils.getInstance().setMyCarList(dataList);
			}
		}
		CarMessageInfo.init();
	}
	/**
	 * Rows act only through their own buttons and check icon.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result code as the back button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(MyConstant.MYCARLIST_FINISH);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.setResult(MyConstant.MYCARLIST_FINISH);
			finish();
			break;
		case R.id.btn_addCar:
			CarMessageInfo.setType(CarMessageInfo.TYPE_ADD);
			Intent intent = new Intent(this,CarEditMessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(MyCarListActivity.this).inflate(R.layout.adapter_mycarlist, null);
				holder = new ViewHolder();
				holder.rl_car = (RelativeLayout) convertView.findViewById(R.id.rl_car);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_displacement = (TextView) convertView.findViewById(R.id.tv_displacement);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.btn_car_edit = (Button) convertView.findViewById(R.id.btn_car_edit);
				holder.btn_car_delete = (Button) convertView.findViewById(R.id.btn_car_delete);
				holder.iv_car_image = (ImageView) convertView.findViewById(R.id.iv_car_image);
				holder.rl_addCar = (RelativeLayout) convertView.findViewById(R.id.rl_addCar);
				holder.iv_addCar = (ImageView) convertView.findViewById(R.id.iv_addCar);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final CarMember carMember = dataList.get(position);
			// An empty brand id marks the placeholder, which shows the add-car layout in place of
			// the car details.
			if(TextUtils.isEmpty(carMember.getBrandId())){
				holder.rl_addCar.setVisibility(View.VISIBLE);
				holder.rl_car.setVisibility(View.GONE);
			}else{
				holder.rl_addCar.setVisibility(View.GONE);
				holder.rl_car.setVisibility(View.VISIBLE);
				String image = carMember.getCarImage();
				holder.iv_car_image.setTag(image);
				ImageLoader.getInstance().displayImage(image, holder.iv_car_image);
				holder.tv_name.setText(carMember.getCarName());
				holder.tv_displacement.setText(carMember.getDisplacement());
				holder.tv_time.setText(carMember.getTime());
			}
			if(carMember.isChoose()){
				holder.iv_check.setImageResource(R.drawable.btn_red_check_chosen);
			}else{
				holder.iv_check.setImageResource(R.drawable.btn_red_check_nochosen);
			}
			// Tapping an unchosen car makes it the only chosen one and saves the list. In
			// "repairdetails" mode the screen then finishes, even if this car was already chosen.
			holder.iv_check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!carMember.isChoose()){
						for(int i=0;i<dataList.size();i++){
							dataList.get(i).setChoose(false);
						}
						carMember.setChoose(true);
						adapter.notifyDataSetChanged();
						PreferenceUtils.getInstance().setMyCarList(dataList);
					}
					if(!TextUtils.isEmpty(type) && type.equals("repairdetails")){
						MyCarListActivity.this.setResult(MyConstant.MYCARLIST_FINISH);
						finish();
					}
				}
			});
			holder.btn_car_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is stored so that onResume can replace or remove the same
					// entry.
					CarMessageInfo.setType(CarMessageInfo.TYPE_EDIT);
					CarMessageInfo.setCarMember(carMember);
					CarMessageInfo.setPosition(position);
					Intent intent = new Intent(MyCarListActivity.this,CarEditMessageActivity.class);
					startActivity(intent);
				}
			});
			holder.btn_car_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This removes the car by object rather than by position, then applies the
					// same rule as onResume: re-pick the first entry if none is chosen, or clear
					// the list when only the placeholder is left.
					dataList.remove(carMember);
					if(dataList.size() != 1){
						boolean isChoose = false;
						for(int i=0;i<dataList.size();i++){
							if(dataList.get(i).isChoose()){
								isChoose = true;
							}
						}
						if(!isChoose){
							dataList.get(0).setChoose(true);
						}
					}else{
						dataList.clear();
						initLayout();
					}
					adapter.notifyDataSetChanged();
					PreferenceUtils.getInstance().setMyCarList(dataList);
				}
			});
			holder.iv_addCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CarMessageInfo.setType(CarMessageInfo.TYPE_ADD);
					Intent intent = new Intent(MyCarListActivity.this,CarEditMessageActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView tv_name,tv_grade,tv_time,tv_displacement;
			ImageView iv_check,iv_car_image,iv_addCar;
			RelativeLayout rl_car;
			Button btn_car_edit,btn_car_delete;
			RelativeLayout rl_addCar;
		}
	}
	/**
	 * Switches between the list and the separate add-car panel depending on whether dataList has
	 * any entry.
	 */
	private void initLayout(){
		if(dataList.size()>0){
			listview.setVisibility(View.VISIBLE);
			ll_addCar.setVisibility(View.GONE);
		}else{
			listview.setVisibility(View.GONE);
			ll_addCar.setVisibility(View.VISIBLE);
		}
	}
}
