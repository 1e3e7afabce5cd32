/*
 * Shows maintenance packages for the user's chosen car and mileage, lets the user select packages
 * and swap parts, and passes the order to the pay screen. onCreate resets the static holders
 * PayInfo, CarMessageInfo and ServerPartsListChangeInfo. initLayout then loads the saved car list
 * from PreferenceUtils and picks the current car. Each new mileage from the wheel starts a
 * ChooseDetailsTsak query; handleResponse parses the result into chooselist, grouped by type,
 * which InnearAdapter renders. setOrderPriceText writes the running total into PayInfo, and
 * setPayOrder fills in the rest of PayInfo before PayActivity starts. Parts swaps and newly added
 * cars come back through the static holders, read in onResume.
 */
package com.mitador.haimacar.ui.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.mycars.ui.CarEditMessageActivity;
import com.mitador.haimacar.mycars.ui.MyCarListActivity;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.mycars.util.CarMessageInfo;
import com.mitador.haimacar.order.ui.PayActivity;
import com.mitador.haimacar.order.ui.util.PayInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackageInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackagesDetailsInfo;
import com.mitador.haimacar.ui.details.task.ChooseDetailsTsak;
import com.mitador.haimacar.ui.details.task.SelectAvailableServerParts;
import com.mitador.haimacar.ui.details.util.CarLengthWheel;
import com.mitador.haimacar.ui.details.util.ChooseDetailsInfo;
import com.mitador.haimacar.ui.details.util.RepairDetailsAdapterItem;
import com.mitador.haimacar.ui.details.util.RepairDetailsItemInfo;
import com.mitador.haimacar.ui.details.util.RepairDetailsItemListener;
import com.mitador.haimacar.ui.details.util.ServerPartsListChangeInfo;
import com.mitador.haimacar.ui.details.util.ServerPartsListItem;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives network results through handleResponse, clicks through onClick, and mileage changes
 * from the wheel through onValueChange.
 */
public class RepairDetailsActivity extends Activity implements
		ResponseUiHandler, View.OnClickListener,
		CarLengthWheel.OnValueChangeListener {

	private ImageView iv_repairCar, iv_repair_bg;
	private LinearLayout ll_text_addCar, ll_kilometre_left,
			ll_kilometre_right, ll_all;
	private RelativeLayout rl_repair_bg, rl_repair;
	private CarLengthWheel wheel;
	private TextView tv_car_name, tv_car_displacement, tv_car_runlength,
			tv_price;
	/**
	 * Mileage as the integer part of the wheel value, such as "5000"; it stays empty until the
	 * wheel first reports, and no package query is made while it is empty.
	 */
	private String kilometre;
	private ListView list;

	private InnearAdapter adapter;
	/**
	 * Set by initLayout; it decides whether tapping the car area opens the add-car editor or the
	 * car list.
	 */
	private boolean isAddCar = true;// 是否需要添加新的汽车

	/**
	 * The car whose data feeds the package query and PayInfo; it is null only while the stored car
	 * list is empty.
	 */
	private CarMember carMember;
	private List<CarMember> dataList = new ArrayList<CarMember>();
	/**
	 * Packages grouped by type that back the adapter; a list position is also the index stored in
	 * ServerPartsListChangeInfo.
	 */
	private List<ChooseDetailsInfo> chooselist = new ArrayList<ChooseDetailsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairdetails);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ll_repairCar).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);

		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		wheel = (CarLengthWheel) findViewById(R.id.carwheel);
		tv_car_name = (TextView) findViewById(R.id.tv_car_name);
		tv_car_displacement = (TextView) findViewById(R.id.tv_car_displacement);
		tv_car_runlength = (TextView) findViewById(R.id.tv_car_runlength);
		ll_text_addCar = (LinearLayout) findViewById(R.id.ll_text_addCar);
		tv_price = (TextView) findViewById(R.id.tv_price);

		ll_kilometre_left = (LinearLayout) findViewById(R.id.ll_kilometre_left);
		ll_kilometre_right = (LinearLayout) findViewById(R.id.ll_kilometre_right);
		iv_repairCar = (ImageView) findViewById(R.id.iv_repairCar);
		rl_repair_bg = (RelativeLayout) findViewById(R.id.rl_repair_bg);
		iv_repair_bg = (ImageView) findViewById(R.id.iv_repair_bg);
		rl_repair = (RelativeLayout) findViewById(R.id.rl_repair);
		list = (ListView) findViewById(R.id.list);
		// A translucent selector and divider with zero height hide the row highlight and the
		// separators.
		list.setSelector(R.color.translucent);
		list.setDividerHeight(0);
		list.setDivider(getResources().getDrawable(R.color.translucent));

		wheel.setValueChangeListener(this);

		// Clears state left in the static holders by an earlier visit; this runs before
		// initLayout, which may start a query.
		PayInfo.init();
		CarMessageInfo.init();
		ServerPartsListChangeInfo.init();

		adapter = new InnearAdapter();
		list.setAdapter(adapter);
		// Runs last because it needs the views and the adapter set up above.
		initLayout();

	}

	private void initLayout() {
		// 数据获取
		dataList.clear();
		dataList = PreferenceUtils.getInstance().getMyCarList();
		// With no stored cars the screen switches to add-car mode and shows the placeholder
		// background, sized by initLayoutHeigth.
		if (dataList.size() <= 0) {
			isAddCar = true;
			ll_text_addCar.setVisibility(View.VISIBLE);
			iv_repairCar.setVisibility(View.GONE);
			ll_kilometre_left.setVisibility(View.GONE);
			ll_kilometre_right.setVisibility(View.GONE);
			rl_repair_bg.setVisibility(View.VISIBLE);
			rl_repair.setVisibility(View.GONE);
			carMember = null;
			initLayoutHeigth();
		} else {
			isAddCar = false;
			ll_text_addCar.setVisibility(View.GONE);
			iv_repairCar.setVisibility(View.VISIBLE);
			ll_kilometre_left.setVisibility(View.VISIBLE);
			ll_kilometre_right.setVisibility(View.VISIBLE);
			rl_repair_bg.setVisibility(View.GONE);
			rl_repair.setVisibility(View.VISIBLE);
			initData(dataList);

			// 如果已有两个参数，查询套餐
			if (carMember != null && !TextUtils.isEmpty(kilometre)) {
				// On the first entry kilometre is still empty, so the query waits for the wheel;
				// on later reloads, such as after a car change, the query repeats for the new car.
				ChooseDetailsTsak choose = new ChooseDetailsTsak(this,
						carMember.getCarConfigId(), kilometre,
						carMember.getTime(), carMember.getCarNum(),
						carMember.getEngineNum());
				choose.DoAndShowProgress(this);
			}
		}
	}

	/**
	 * Picks the first car flagged as chosen, otherwise the first car. The list must not be empty
	 * because of get(0); initLayout calls this only when size is above zero.
	 */
	private void initData(List<CarMember> dataList) {
		carMember = null;
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isChoose()) {
				carMember = dataList.get(i);
				break;
			}
		}
		if (carMember != null) {// 如果有选中的汽车
			tv_car_name.setText(carMember.getCarName());
			tv_car_displacement.setText(carMember.getDisplacement());
			ImageLoader.getInstance().displayImage(carMember.getCarImage(),
					iv_repairCar);
		} else {// 如果没有选中的，默认选中第一项
			carMember = dataList.get(0);
			tv_car_name.setText(carMember.getCarName());
			tv_car_displacement.setText(carMember.getDisplacement());
			ImageLoader.getInstance().displayImage(carMember.getCarImage(),
					iv_repairCar);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After the add-car editor returns, a saved car is inserted at index 0 and marked chosen,
		// an empty CarMember is appended, and the list is stored. The layout reloads whether or
		// not anything was saved.
		if (CarMessageInfo.getType() == CarMessageInfo.TYPE_ADD) {
			if (CarMessageInfo.isSave()) {
				dataList.add(0, CarMessageInfo.getCarMember());
				dataList.get(0).setChoose(true);
				dataList.add(new CarMember());
				PreferenceUtils.getInstance().setMyCarList(dataList);
			}
			initLayout();
		}

		// A position of zero or more means onclick recorded a parts swap;
		// ChooseDetailsInfo.changeServerPartsList receives that package's parts list, then the
		// rows and total refresh. The position has to be valid in chooselist, which is why each
		// new package result resets it.
		if (ServerPartsListChangeInfo.getPosition() >= 0) {
			ChooseDetailsInfo.changeServerPartsList(chooselist.get(
					ServerPartsListChangeInfo.getPosition())
					.getServerPartsList());
			adapter.notifyDataSetChanged();
			setOrderPriceText();
		}

		// Resetting the type makes the add branch above run only once for each trip to the editor.
		CarMessageInfo.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 回退
			finish();
			break;
		case R.id.btn_commit:// 确定
			// setPayOrder returns true only when the total is above zero.
			if (setPayOrder()) {
				Intent intent = new Intent(this, PayActivity.class);
				// If PayActivity returns MyConstant.ORDER_FINISH, onActivityResult closes this
				// screen as well.
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.ll_repairCar:// 选择汽车
			if (isAddCar) {// 增加
				// The TYPE_ADD marker is what makes onResume reload the cars after the editor
				// closes.
				CarMessageInfo.setType(CarMessageInfo.TYPE_ADD);
				Intent intent = new Intent(this, CarEditMessageActivity.class);
				startActivity(intent);
			} else {// 选择
				Intent intent = new Intent(this, MyCarListActivity.class);
				// A MyConstant.MYCARLIST_FINISH result from the car list makes onActivityResult
				// reload the layout and query again.
				intent.putExtra("type", "repairdetails");
				startActivityForResult(intent, 0);
			}

			break;

		default:
			break;
		}

	}

	/*
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so both request code 0 launches are handled the same way.
		if (resultCode == MyConstant.ORDER_FINISH) {// 关闭界面
			finish();
		} else if (resultCode == MyConstant.MYCARLIST_FINISH) {// 重新获取数据
			initLayout();
		}
	}

	/**
	 * 网络请求结果处理
	 */
	@Override
	public void handleResponse(String token, int code, Object result) {
		// 普通套餐信息请求
		if (token.equalsIgnoreCase(ChooseDetailsTsak.class.getName())) {
			// The token is the task's class name, which routes each reply. After a JSON error
			// chooselist is already cleared, so the list shows empty and the total shows ¥0.
			if (code == ResponseCode.OK) {
				try {
					getDataList((String) result);
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					setOrderPriceText();
				}
			} else {
				// A failed package query empties the list, resets the saved parts-change position
				// and sets a ¥0 total. result must then be a CharSequence message for the toast.
				chooselist.clear();
				ServerPartsListChangeInfo.init();
				adapter.notifyDataSetChanged();
				setOrderPriceText();
				ToastUtils.show(this, (CharSequence) result);
			}
		}
		// 选择配件请求
		else if (token
				.equalsIgnoreCase(SelectAvailableServerParts.class.getName())) {
			// Parses the parts available for the category recorded by onclick, keeps them in
			// ServerPartsListChangeInfo, and opens the same parts screen used when the parts are
			// already known.
			if (code == ResponseCode.OK) {
				try {
					JSONArray array = new JSONArray((String) result);
					List<RepairDetailsItemInfo> list = new ArrayList<RepairDetailsItemInfo>();
					for (int i = 0; i < array.length(); i++) {
						list.add(new RepairDetailsItemInfo(array
								.getJSONObject(i)));
					}
					ServerPartsListChangeInfo.setServerPartsList(list);
					Intent intent = new Intent(this,
							ServerPartsListActivity.class);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}

	/**
	 * 公里数监听器
	 */
	@Override
	public void onValueChange(float value) {
		// The float is cut to an int before comparing, so 5000.7 and then 5000.2 both give "5000"
		// and the second value starts no query.
		if (TextUtils.isEmpty(kilometre)) {
			changeKilometre(String.valueOf((int) value));
		} else if (!kilometre.equals(String.valueOf((int) value))) {
			changeKilometre(String.valueOf((int) value));
		}
	}

	/**
	 * 公里数监听后逻辑方法
	 * 
	 * @param value
	 */
	private void changeKilometre(String value) {
		kilometre = value;
		// Shows the limit label, for example "≤5000km".
		tv_car_runlength.setText("≤" + kilometre + "km");
		// 如果已有两个参数，查询套餐
		if (carMember != null && !TextUtils.isEmpty(kilometre)) {
			// Each distinct mileage starts a new query with a progress indicator; its reply
			// arrives in handleResponse.
			ChooseDetailsTsak choose = new ChooseDetailsTsak(this,
					carMember.getCarConfigId(), kilometre, carMember.getTime(),
					carMember.getCarNum(), carMember.getEngineNum());
			choose.DoAndShowProgress(this);
		}
	}

	/**
	 * Builds one row per package from chooselist, and also receives clicks from the part rows
	 * inside each package.
	 */
	class InnearAdapter extends BaseAdapter implements RepairDetailsItemListener {

		@Override
		public int getCount() {
			return chooselist.size();
		}

		@Override
		public Object getItem(int position) {
			return chooselist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder, so every field below must be set again on each
			// bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(RepairDetailsActivity.this)
						.inflate(R.layout.adapter_repairdetails, null);
				holder = new ViewHolder();
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_typeName = (TextView) convertView
						.findViewById(R.id.tv_typeName);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.iv_line = (ImageView) convertView
						.findViewById(R.id.iv_line);
				holder.iv_chose = (ImageView) convertView
						.findViewById(R.id.iv_chose);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.iv_details = (ImageView) convertView
						.findViewById(R.id.iv_details);

				holder.ll_price = (LinearLayout) convertView
						.findViewById(R.id.ll_price);
				holder.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ChooseDetailsInfo info = chooselist.get(position);
			holder.tv_type.setTag(info);

			final String serverPackagesId = info.getServerPackagesId();// 套餐ID
			holder.tv_typeName.setText(info.getServerPackagesName());// 套餐名称

			ImageLoader.getInstance().displayImage(info.getIcon(),
					holder.iv_icon);// 套餐图标

			// getDataList blanks the type of all but the first package of each type, so the group
			// header and line show only once per group.
			String type = info.getType();// 套餐类型
			if (TextUtils.isEmpty(type)) {
				holder.tv_type.setVisibility(View.GONE);
				holder.iv_line.setVisibility(View.GONE);
			} else if (type.equals("01")) {
				holder.tv_type.setVisibility(View.VISIBLE);
				holder.iv_line.setVisibility(View.VISIBLE);
				holder.tv_type.setText("基础保养项");
			} else if (type.equals("02")) {
				holder.tv_type.setVisibility(View.VISIBLE);
				holder.iv_line.setVisibility(View.VISIBLE);
				holder.tv_type.setText("深度保养");
			} else if (type.equals("03")) {
				holder.tv_type.setVisibility(View.VISIBLE);
				holder.iv_line.setVisibility(View.VISIBLE);
				holder.tv_type.setText("深度养护");
			}

			// 设置选择按钮状态
			if (info.isRequired()) {// 必选项
				// Required packages always show the chosen icon, whatever their selected flag is.
				holder.iv_chose
						.setBackgroundResource(R.drawable.btn_white_chosen);
			} else {
				if (info.isSelected()) {// 已选
					holder.iv_chose
							.setBackgroundResource(R.drawable.btn_white_chosen);
				} else {
					holder.iv_chose
							.setBackgroundResource(R.drawable.btn_white_nochosen);
				}
			}

			// 套餐内容显示
			holder.ll_item.removeAllViews();
			// The part rows are rebuilt on each bind because the row may be recycled; only the
			// last part is given true as the final argument.
			for (int i = 0; i < info.getServerPartsList().size(); i++) {
				if (i == info.getServerPartsList().size() - 1) {
					new RepairDetailsAdapterItem(RepairDetailsActivity.this,
							holder.ll_item, this, info.getServerPartsList()
									.get(i), position, true);
				} else {
					new RepairDetailsAdapterItem(RepairDetailsActivity.this,
							holder.ll_item, this, info.getServerPartsList()
									.get(i), position, false);
				}
			}

			// 设置合计价格
			BigDecimal price = new BigDecimal(info.getServerPrice());
			// Only the package whose parts were swapped has its price rebuilt: the service price
			// plus each part's parts price and work-hours price, stored as totalPrice. For
			// example, 100 + (50+20) + (30+10) shows ¥210. Other rows show their stored
			// totalPrice.
			if (ServerPartsListChangeInfo.getPosition() == position) {// 如果选择了配件
				for (int i = 0; i < info.getServerPartsList().size(); i++) {
					price = price.add(info.getServerPartsList().get(i)
							.getServerPartsPrice());
					price = price.add(info.getServerPartsList().get(i)
							.getWorkHoursPrice());
				}
				holder.tv_price.setText("￥" + price);
				info.setTotalPrice(String.valueOf(price));
			} else {
				holder.tv_price.setText("￥" + info.getTotalPrice());
			}

			// 选择点击
			holder.iv_chose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Required packages cannot be deselected; a tap on a required package that is
					// not selected marks it selected.
					if (info.isSelected() && !info.isRequired()) {
						info.setSelected(false);
					} else {
						info.setSelected(true);
					}
					// Refreshes the row icons and the bottom total together.
					adapter.notifyDataSetChanged();
					setOrderPriceText();
				}
			});

			// 详情点击
			holder.iv_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent in = new Intent(RepairDetailsActivity.this,
							DetailWebViewDialog.class);
					// The details dialog receives the package name as its title, along with the
					// package id.
					in.putExtra("title", info.getServerPackagesName());
					in.putExtra("serverPackagesId", serverPackagesId);
					startActivity(in);
				}
			});

			return convertView;
		}

		class ViewHolder {
			private TextView tv_type;// 类型
			private TextView tv_typeName;// 名称
			private TextView tv_price;// 价格
			private ImageView iv_chose, iv_line, iv_icon, iv_details;// 选择、分隔线、图标、详情

			private LinearLayout ll_item, ll_price;
		}

		/**
		 * adapter内部控件部分逻辑方法
		 */
		@Override
		public void onclick(int position, String category) {
			// Records which package and category are being changed, then looks for the first group
			// of that category that already has parts. If one exists its parts are reused
			// directly; otherwise they are fetched with SelectAvailableServerParts, and
			// handleResponse opens the parts screen.
			ServerPartsListChangeInfo.setPosition(position);
			ServerPartsListChangeInfo.setCategory(category);

			boolean isSave = false;
			List<ServerPartsListItem> serverPartsList = chooselist.get(position)
					.getServerPartsList();
			for (int i = 0; i < serverPartsList.size(); i++) {
				if (serverPartsList.get(i).getCategory().equals(category)
						&& serverPartsList.get(i).getServerPartsList().size() > 0) {
					isSave = true;
					ServerPartsListChangeInfo.setServerPartsList(serverPartsList
							.get(i).getServerPartsList());
					break;
				}
			}

			if (isSave) {
				Intent intent = new Intent(RepairDetailsActivity.this,
						ServerPartsListActivity.class);
				startActivity(intent);
			} else {
				// This needs carMember, which is non-null whenever packages exist, because
				// packages are queried only for a chosen car.
				SelectAvailableServerParts parts = new SelectAvailableServerParts(
						RepairDetailsActivity.this, category,
						carMember.getCarConfigId());
				parts.DoAndShowProgress(RepairDetailsActivity.this);
			}
		}

	}

	/**
	 * 解析套餐数据
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void getDataList(String result) throws JSONException {
		chooselist.clear();
		// A new package list makes any saved parts-change position stale, so it is reset, even
		// when the array is empty or unreadable; onResume and getView would otherwise index or
		// price the wrong row.
		ServerPartsListChangeInfo.init();

		List<ChooseDetailsInfo> list = new ArrayList<ChooseDetailsInfo>();
		// Each flag records whether the first package of its type has been seen, so that later
		// packages of the same type get an empty type.
		boolean isHaveOneType = false, isHaveTwoType = false, isHaveThreeType = false;
		JSONArray jsonArray = new JSONArray(result);

		// An empty array leaves chooselist empty and the panels unchanged, and the total becomes
		// ¥0.
		if (jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new ChooseDetailsInfo(jsonArray.getJSONObject(i)));
			}
			// 按照类型重新list排序
			for (int i = 0; i < list.size(); i++) {
				// Three passes move the packages of types 01, 02 and 03 into chooselist in that
				// order, keeping server order within each type; i-- makes up for the removal. For
				// example, [02a, 01b, 03c, 01d] becomes [01b, 01d (type cleared), 02a, 03c].
				// Packages with any other type are not added.
				if (list.get(i).getType().equals("01")) {
					if (isHaveOneType) {
						list.get(i).setType("");
					} else {
						isHaveOneType = true;
					}
					chooselist.add(list.get(i));
					list.remove(i);
					i--;
				}
			}
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals("02")) {
						if (isHaveTwoType) {
							list.get(i).setType("");
						} else {
							isHaveTwoType = true;
						}
						chooselist.add(list.get(i));
						list.remove(i);
						i--;
					}
				}
			}
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals("03")) {
						if (isHaveThreeType) {
							list.get(i).setType("");
						} else {
							isHaveThreeType = true;
						}
						chooselist.add(list.get(i));
						list.remove(i);
						i--;
					}
				}
			}
			// Any non-empty result makes the package panel visible and hides the placeholder.
			rl_repair_bg.setVisibility(View.GONE);
			rl_repair.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		setOrderPriceText();
	}

	private void initLayoutHeigth() {
		// Sets the placeholder image height to 6/15 of the screen width, for example 432 px on a
		// 1080 px wide screen.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_repair_bg
				.getLayoutParams();
		linearParams.height = (int) (width / 15.0 * 6.0);
		iv_repair_bg.setLayoutParams(linearParams);
	}

	/**
	 * 设置总价格
	 */
	private void setOrderPriceText() {
		// Adds, for each selected package, its service price plus the parts price and work-hours
		// price of each of its parts. The sum becomes both the order price and the pay price in
		// PayInfo, which setPayOrder then checks.
		BigDecimal price = new BigDecimal(0);
		for (int i = 0; i < chooselist.size(); i++) {
			ChooseDetailsInfo info = chooselist.get(i);
			if (info.isSelected()) {
				price = price.add(new BigDecimal(info.getServerPrice()));

				for (int j = 0; j < info.getServerPartsList().size(); j++) {
					price = price.add(info.getServerPartsList().get(j)
							.getServerPartsPrice());
					price = price.add(info.getServerPartsList().get(j)
							.getWorkHoursPrice());
				}
			}
		}
		tv_price.setText("￥" + price);

		PayInfo.setOrderPrice(price);
		PayInfo.setPayPrice(price);
	}

	/**
	 * 保存支付信息
	 * 
	 * @return
	 */
	private boolean setPayOrder() {

		// Goes ahead only for a positive total; otherwise it shows a toast and returns false.
		if (PayInfo.getOrderPrice().floatValue() > 0) {
			PayInfo.setCarConfigId(carMember.getCarConfigId());
			PayInfo.setCarImage(carMember.getCarImage());
			PayInfo.setCarName(carMember.getCarName());
			PayInfo.setDisplacement(carMember.getDisplacement());

			List<PayServerPackageInfo> serverPackagesInfolist = new ArrayList<PayServerPackageInfo>();
			// Builds one pay entry per selected package and uses its stored totalPrice as the
			// price.
			for (int i = 0; i < chooselist.size(); i++) {
				ChooseDetailsInfo info = chooselist.get(i);

				if (info.isSelected()) {
					PayServerPackageInfo payinfo = new PayServerPackageInfo();
					payinfo.setServerPackagesId(info.getServerPackagesId());
					payinfo.setServerPackagesName(info.getServerPackagesName());
					payinfo.setPrice(info.getTotalPrice());

					List<PayServerPackagesDetailsInfo> paydetailsInfolist = new ArrayList<PayServerPackagesDetailsInfo>();
					for (int j = 0; j < info.getServerPartsList().size(); j++) {
						// Parts priced at zero are left out of the detail list, and each detail
						// records only the parts price, not the work-hours price.
						if (info.getServerPartsList().get(j)
								.getServerPartsPrice().floatValue() > 0) {
							PayServerPackagesDetailsInfo paydetailsInfo = new PayServerPackagesDetailsInfo();
							paydetailsInfo.setServerPartsId(info
									.getServerPartsList().get(j)
									.getServerPartsId());
							paydetailsInfo.setImage(info.getServerPartsList()
									.get(j).getImage());
							paydetailsInfo.setTitle(info.getServerPartsList()
									.get(j).getTitle());
							paydetailsInfo.setQuantity(info
									.getServerPartsList().get(j).getQuantity());
							paydetailsInfo.setPrice(String.valueOf(info
									.getServerPartsList().get(j)
									.getServerPartsPrice()));
							paydetailsInfolist.add(paydetailsInfo);
						}
					}
					payinfo.setServerPackageslist(paydetailsInfolist);
					serverPackagesInfolist.add(payinfo);
				}
			}
			// Stores the package list in PayInfo, which the onClick caller relies on before
			// starting PayActivity.
			PayInfo.setServerPackagesIdlist(serverPackagesInfolist);
			return true;
		} else {
			ToastUtils.show(this, "请选择服务项目");
		}
		return false;
	}
}
