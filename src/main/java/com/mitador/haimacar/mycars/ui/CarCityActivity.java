package com.mitador.haimacar.mycars.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.mycars.util.CarCityInfo;
import com.mitador.haimacar.mycars.util.CarMessageCommand;

import java.util.List;

/**
 * 选择车牌所属省份：选中后存入 CarMessageCommand，以 107 返回
 */
public class CarCityActivity extends Activity implements OnClickListener, OnItemClickListener {
	private List<CarCityInfo> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carcity);
		findViewById(R.id.btn_back).setOnClickListener(this);
		dataList = CarCityInfo.getCityList();
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new InnearAdapter());
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CarMessageCommand.setCity(dataList.get(position));
		setResult(MyConstant.CAR_EDIT_CITY_MESSAGE_SUCCESS);
		finish();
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

		//列表末尾的空项只占位
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return !TextUtils.isEmpty(dataList.get(position).getCity());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CarCityActivity.this).inflate(R.layout.adapter_carcity, null);
				holder = new ViewHolder();
				holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				holder.tv_cityName = (TextView) convertView.findViewById(R.id.tv_cityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarCityInfo info = dataList.get(position);
			holder.tv_city.setText(info.getCity());
			holder.tv_cityName.setText(info.getCityName());
			return convertView;
		}

		class ViewHolder {
			TextView tv_city, tv_cityName;
		}
	}
}
