/*
 * Shows the car's service packages in a grid, keeps a running total of the chosen ones, applies a
 * voucher picked in another screen and places the order. onCreate fills the car details from
 * CarInfo, then waits for the header's first layout to size the grid cells before parsing the
 * "result" intent extra into ServeType rows. Ticking a row adjusts orderPrice step by step and
 * re-checks the voucher held in InvitationChooseComm, and onResume re-reads that voucher after the
 * picker closes. The order button sends an Order or OrderInvitation task, whose reply comes back
 * through handleResponse and leads to OrderActivity.
 */
package com.mitador.haimacar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.login.ui.LoginActivity;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.ui.task.Order;
import com.mitador.haimacar.ui.task.OrderInvitation;
import com.mitador.haimacar.ui.task.ServerDetails;
import com.mitador.haimacar.ui.util.CarInfo;
import com.mitador.haimacar.ui.util.InvitationChooseComm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseServerActivity extends Activity implements View.OnClickListener, ResponseUiHandler {
	private GridView gridview;
	private Button btn_order;
	private RelativeLayout rl_invitation;
	private LinearLayout ll_order_price;
	private TextView tv_name, tv_length, tv_time, tv_runlength, tv_invitation, tv_order_price, tv_order_sumPrice;
	/**
	 * Rows behind the grid, filled by initlist and read by the adapter, the click handlers and the
	 * order button.
	 */
	private List<ServeType> list = new ArrayList<ServeType>();
	private InnearAdapter adapter;
	private RelativeLayout rl_header;
	/**
	 * Amount to pay after the voucher: orderPrice minus the voucher money. It can go negative;
	 * display and request both clamp it to 0.
	 */
	private BigDecimal payPrice = new BigDecimal(0);
	/**
	 * Sum of the prices of all chosen rows, required ones included; kept in step by initlist and
	 * the tick handler.
	 */
	private BigDecimal orderPrice = new BigDecimal(0);

	/**
	 * Cell height in pixels, set from the header height before the adapter exists, so every cell
	 * view gets this value.
	 */
	private int item_height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chooseserver);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		rl_header = (RelativeLayout) this.findViewById(R.id.rl_header);
		rl_invitation = (RelativeLayout) this.findViewById(R.id.rl_invitation);
		ll_order_price = (LinearLayout) this.findViewById(R.id.ll_order_price);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_length = (TextView) this.findViewById(R.id.tv_length);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_runlength = (TextView) this.findViewById(R.id.tv_runlength);
		tv_invitation = (TextView) this.findViewById(R.id.tv_invitation);
		btn_order = (Button) this.findViewById(R.id.btn_order);
		tv_order_price = (TextView) this.findViewById(R.id.tv_order_price);
		tv_order_sumPrice=(TextView)this.findViewById(R.id.tv_order_sumPrice);
		gridview = (GridView) this.findViewById(R.id.gridView);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		tv_name.setText(CarInfo.getCarName());
		tv_length.setText("(" + CarInfo.getCarLength() + ")");
		tv_time.setText(CarInfo.getCarTime());
		tv_runlength.setText(CarInfo.getCarRunLength() + "km");
		initText();
		initChooseAdapter();
		InvitationChooseComm.init();
		btn_order.setOnClickListener(this);
		// setOnClickListener makes the button clickable again, so this must come after it; the
		// button stays dead until a positive total exists.
		btn_order.setClickable(false);
		rl_invitation.setOnClickListener(this);
	}

	/**
	 * Clears the rows and refreshes the grid before parsing, then rebuilds orderPrice from
	 * scratch. Example: rows priced 120 (required), 80 (selected) and 50 (unselected) give 200. A
	 * reply that isn't a JSON array throws before any row is added.
	 */
	private void initlist(String result) throws JSONException {
		rl_invitation.setVisibility(View.VISIBLE);
		list.clear();
		adapter.notifyDataSetChanged();
		JSONArray array = new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
			ServeType obj = new ServeType(array.getJSONObject(i));
			list.add(obj);
		}
		adapter.notifyDataSetChanged();
		orderPrice = new BigDecimal(0);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChose()) {
				orderPrice = orderPrice.add(list.get(i).getPrice());
			}
		}


		// A total of zero means nothing payable was chosen, so ordering and the voucher picker are
		// switched off and a toast asks the user to choose.
		if (orderPrice.floatValue() > 0) {
			btn_order.setClickable(true);
			rl_invitation.setClickable(true);
			btn_order.setBackgroundResource(R.drawable.btn_blue_bg);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_order_price.setText(orderPrice + "元");
		} else {
			btn_order.setClickable(false);
			rl_invitation.setClickable(false);
			btn_order.setBackgroundResource(R.drawable.grey);
			ll_order_price.setVisibility(View.GONE);
			ToastUtils.show(ChooseServerActivity.this, "请选择服务项目");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after the voucher picker closes, and also on first start, when orderPrice is still
		// 0. With a voucher, the struck-through full total is shown and the pay price is total
		// minus voucher money, e.g. 200 - 50 = 150, while 200 - 250 shows "0元".
		if (!TextUtils.isEmpty(InvitationChooseComm.getId())) {
			tv_order_sumPrice.setVisibility(View.VISIBLE);
			tv_order_sumPrice.setText(orderPrice + "元");
			tv_invitation.setText(InvitationChooseComm.getTitle());
			payPrice = orderPrice.subtract(InvitationChooseComm.getMoney());
			if (payPrice.floatValue() > 0) {
				tv_order_price.setText(payPrice + "元");
			} else {
				tv_order_price.setText("0元");
			}
		}
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// Replies are told apart by the task's class name, compared ignoring case. On failure the
		// result is cast to text and shown as a toast.
		if (token.equalsIgnoreCase(ServerDetails.class.getName())) {
			if (code == ResponseCode.OK) {
				try {
					showDialog((String) result);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				ToastUtils.show(ChooseServerActivity.this, (CharSequence) result);
			}
		} else if (token.equalsIgnoreCase(Order.class.getName())|| token.equalsIgnoreCase(OrderInvitation.class.getName())) {
			if (code == ResponseCode.OK) {
				dialog((String) result);
			} else {
				ToastUtils.show(ChooseServerActivity.this, (CharSequence) result);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// OrderActivity is started with request code 0 from the success dialog; when it reports
		// ORDER_FINISH this screen closes too.
		if (resultCode == MyConstant.ORDER_FINISH) {
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_order:
			// Without a stored user id the order isn't sent and the login screen opens instead.
			if (!TextUtils.isEmpty(CommonPreferenceUtils.getInstance().getUserId())) {
				List<String> serverPackagesIds = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isChose()) {
						serverPackagesIds.add(list.get(i).getId());
					}
				}
				// With no voucher id, the plain order carries the full total. Otherwise the
				// voucher order carries the clamped pay price ("0" when negative), the full total
				// and the voucher's getId value.
				if(TextUtils.isEmpty(InvitationChooseComm.getVoucherId())){
					Order order = new Order(this, CarInfo.getCarId(), serverPackagesIds, String.valueOf(orderPrice));
					order.DoAndShowProgress(this);
				}else{
                    String price=null;
                    if(payPrice.floatValue()<0){
                    	price="0";
                    }else{
                    	price=String.valueOf(payPrice);
                    }
					OrderInvitation order = new OrderInvitation(this,CarInfo.getCarId(),serverPackagesIds,price,String.valueOf(orderPrice),InvitationChooseComm.getId());
					order.DoAndShowProgress(this);
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_invitation:
			intent = new Intent(this, InvitationChooseDialog.class);
			// The current total goes along as the "orderPrice" string extra; the picker's choice
			// is read back in onResume.
			intent.putExtra("orderPrice", String.valueOf(orderPrice));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the package detail popup from a JSON object whose "detailsList" and "alertList"
	 * fields each hold a JSON array of strings, one list row per string. The dialog is shown first
	 * and its window content is then replaced by the inflated layout.
	 */
	private void showDialog(String result) throws JSONException {
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_repair, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(layout);
		ListView list_details = (ListView) layout.findViewById(R.id.listView1);
		ListView list_warn = (ListView) layout.findViewById(R.id.listView2);
		ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);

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
		list_details.setAdapter(new ArrayAdapter(this, R.layout.adapter_textview14, otherList_details));
		JSONArray array_other_warn = new JSONArray(warn);
		for (int i = 0; i < array_other_warn.length(); i++) {
			otherList_warn.add(array_other_warn.getString(i));
		}
		list_warn.setAdapter(new ArrayAdapter(this, R.layout.adapter_textview14, otherList_warn));
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Order-success dialog; confirming passes the server reply through as the "result" extra and
	 * starts OrderActivity for a result, so onActivityResult can close this screen.
	 */
	private void dialog(final String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请您尽快支付");
		builder.setTitle("下单成功");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ChooseServerActivity.this, OrderActivity.class);
				intent.putExtra("result", result);
				startActivityForResult(intent, 0);
			}
		});
		builder.create().show();
	}
	private void initText(){
		// The full total is drawn struck through, since it only appears next to the discounted
		// price.
		tv_order_sumPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}
	/**
	 * With a voucher id set, drops back to the default label and hides the struck total when the
	 * total no longer exceeds the voucher's monetary limitation. Example: total 100 and limitation
	 * 100 give 0, which counts as not exceeding.
	 */
	private void initInvitation(){
		if (!TextUtils.isEmpty(InvitationChooseComm.getVoucherId())) {
			BigDecimal price = new BigDecimal(0);
			price = orderPrice.subtract(InvitationChooseComm.getMonetaryLimitation());
			if (price.floatValue() <= 0) {
				tv_invitation.setText("使用卡券");
				tv_order_sumPrice.setVisibility(View.GONE);
			}
		}
	}
	@SuppressLint("ResourceAsColor")
	class InnearAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {

				view = LayoutInflater.from(ChooseServerActivity.this).inflate(R.layout.adapter_fragment_repair, null);

				// Cell height comes from item_height, which is why the adapter is only created
				// after the header has been measured.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
				view.setLayoutParams(param);

				holder = new ViewHolder();
				holder.iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
				holder.iv_chose = (ImageView) view.findViewById(R.id.iv_chose);
				holder.tv_help = (TextView) view.findViewById(R.id.tv_help);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Object tag = list.get(position);
			holder.iv_bg.setTag(tag);
			// Corner backgrounds: cells 0 and 1 get the top corners. From three rows up, an even
			// count gives the second-last cell the bottom-left corner and the last a plain one; an
			// odd count gives the last cell the bottom-left corner. Example: 5 rows give 0 leftup,
			// 1 rightup, 2 and 3 white, 4 leftdown.
			if (position == 0) {
				holder.iv_bg.setBackgroundResource(R.drawable.btn_leftup);
			} else if (position == 1) {
				holder.iv_bg.setBackgroundResource(R.drawable.btn_rightup);
			}

			if (list.size() >= 3) {
				if (list.size() % 2 == 0) {
					if (position == list.size() - 2) {
						holder.iv_bg.setBackgroundResource(R.drawable.btn_leftdown);
					} else if (position == list.size() - 1) {
						holder.iv_bg.setBackgroundResource(R.drawable.white_bg);
					} else if (position == 0 || position == 1) {

					} else {
						holder.iv_bg.setBackgroundResource(R.drawable.white_bg);
					}
				} else {
					if (position == list.size() - 1) {
						holder.iv_bg.setBackgroundResource(R.drawable.btn_leftdown);
					} else if (position == 0 || position == 1) {

					} else {
						holder.iv_bg.setBackgroundResource(R.drawable.white_bg);
					}
				}
			}

			holder.tv_help.setText(list.get(position).getType());
			String price = String.valueOf(list.get(position).getPrice());
			// Only the exact text "0" hides the price; a value parsed as "0.00" prints that way
			// and stays visible.
			if (TextUtils.isEmpty(price) || price.equals("0")) {
				holder.tv_price.setVisibility(View.GONE);
			} else {
				holder.tv_price.setText("￥" + price);
				holder.tv_price.setVisibility(View.VISIBLE);
			}

			// Required rows always show the ticked image, whatever their selected flag.
			if (list.get(position).isRequired()) {
				holder.iv_chose.setImageResource(R.drawable.btn_chosen);
			} else {
				if (list.get(position).isChose()) {
					holder.iv_chose.setImageResource(R.drawable.btn_chosen);
				} else {
					holder.iv_chose.setImageResource(R.drawable.btn_normal);
				}
			}
			// Listeners are rebound on every getView, so each captures the position the cell shows
			// now.
			holder.iv_chose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Required and zero-price rows can't be toggled; others add or subtract their
					// price from orderPrice instead of re-summing the list.
					if (!list.get(position).isRequired()&&list.get(position).getPrice().floatValue()>0) {
						if (list.get(position).isChose()) {
							list.get(position).setChose(false);
							orderPrice = orderPrice.subtract(list.get(position).getPrice());
						} else {
							list.get(position).setChose(true);
							orderPrice = orderPrice.add(list.get(position).getPrice());
						}
						adapter.notifyDataSetChanged();
					}
					if (orderPrice.floatValue() > 0) {
						btn_order.setClickable(true);
						rl_invitation.setClickable(true);
						btn_order.setBackgroundResource(R.drawable.btn_blue_bg);
						ll_order_price.setVisibility(View.VISIBLE);
						// With a voucher chosen, the total must still exceed its monetary
						// limitation. Example: limitation 100, total dropping from 150 to 90 gives
						// -10, so init is called and the label and prices reset; otherwise
						// payPrice is recomputed and clamped to 0 for display.
						if (!TextUtils.isEmpty(InvitationChooseComm.getId())) {
							BigDecimal price = new BigDecimal(0);
							price = orderPrice.subtract(InvitationChooseComm.getMonetaryLimitation());
							if (price.floatValue() <= 0) {
								InvitationChooseComm.init();
								tv_invitation.setText("使用卡券");
								tv_order_sumPrice.setVisibility(View.GONE);
								tv_order_price.setText(String.valueOf(orderPrice) + "元");
							} else {
								tv_order_sumPrice.setVisibility(View.VISIBLE);
								tv_order_sumPrice.setText(String.valueOf(orderPrice) + "元");
								payPrice = orderPrice.subtract(InvitationChooseComm.getMoney());
								if (payPrice.floatValue() > 0) {
									tv_order_price.setText(String.valueOf(payPrice) + "元");
								} else {
									tv_order_price.setText("0元");
								}
							}
						} else {
							InvitationChooseComm.init();
							tv_invitation.setText("使用卡券");
							tv_order_sumPrice.setVisibility(View.GONE);
							tv_order_price.setText(String.valueOf(orderPrice) + "元");
						}
					} else {
						// A zero total turns ordering and the voucher picker off again, the same
						// as in initlist.
						InvitationChooseComm.init();
						tv_invitation.setText("使用卡券");
						btn_order.setClickable(false);
						rl_invitation.setClickable(false);
						btn_order.setBackgroundResource(R.drawable.grey);
						ll_order_price.setVisibility(View.GONE);
						ToastUtils.show(ChooseServerActivity.this, "请选择服务项目");
					}
				}
			});
			holder.tv_help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the name asks the server for the package details; the reply arrives
					// in handleResponse and opens showDialog.
					if (!TextUtils.isEmpty(list.get(position).getId())) {
						ServerDetails server = new ServerDetails(ChooseServerActivity.this, list.get(position).getId());
						server.DoAndShowProgress(ChooseServerActivity.this);
					}
				}
			});

			return view;

		}

		class ViewHolder {
			ImageView iv_bg;
			TextView tv_help;
			TextView tv_price;
			ImageView iv_chose;

		}

	}

	/**
	 * Waits for the header's first layout so its height is known. The listener removes itself so
	 * this runs once, e.g. a 90 px header gives 100 px cells. Until this runs, adapter is null and
	 * list is empty.
	 */
	private void initChooseAdapter() {
		ViewTreeObserver vto = rl_header.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rl_header.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				item_height = rl_header.getHeight() + 10;

				adapter = new InnearAdapter();
				gridview.setAdapter(adapter);
				// The package list arrives as a JSON array string in the "result" extra; a parse
				// error is only printed, leaving the grid empty.
				String result = getIntent().getStringExtra("result");
				try {
					initlist(result);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One service package row. An empty "serverPrice" becomes 0, and a non-numeric one makes the
	 * BigDecimal constructor throw NumberFormatException.
	 */
	class ServeType {
		private String type;
		private BigDecimal price;
		private String id;
		private boolean isChose;
		private boolean isRequired;

		public ServeType(JSONObject object) {
			type = JsonUtils.getStringIfHas(object, "serverPackagesName");
			id = JsonUtils.getStringIfHas(object, "serverPackagesId");
			String serverPrice = JsonUtils.getStringIfHas(object, "serverPrice");
			if (TextUtils.isEmpty(serverPrice)) {
				price = new BigDecimal(0);
			} else {
				price = new BigDecimal(serverPrice);
			}
			isChose = JsonUtils.getBooleanIfHas(object, "selected");
			isRequired = JsonUtils.getBooleanIfHas(object, "required");
			// A required item is shown as chosen and can't be unticked, so it counts as chosen.
			if (isRequired) {
				isChose = true;
			}
		}

		/**
		 * Builds a row with just a name: price 0, no id, neither chosen nor required.
		 */
		public ServeType(String type) {
			this.type = type;
			price = new BigDecimal(0);
		}
		public boolean isRequired() {
			return isRequired;
		}
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}

		public boolean isChose() {
			return isChose;
		}

		public void setChose(boolean isChose) {
			this.isChose = isChose;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}
}
