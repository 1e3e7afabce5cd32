/*
 * Lets the user choose which of an order's service items to book before moving on to a shop list.
 * On create it sends one of two requests for the order's items, picked by the "icCoupon" extra,
 * and handleResponse turns the JSON array reply into `list`, with every item starting as chosen.
 * State shared with other screens lives in AppointCommand: the order id, an appointment date, a
 * running count of chosen items, and an id list that is filled only when Next is tapped. Next is
 * enabled only when that date is non-empty and the count is above zero, rechecked in onResume and
 * on every row bind. An APPOINTSUCCRESS_FINISH result from the next screen is passed up and closes
 * this one.
 */
package com.mitador.haimacar.shop.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.shop.task.AppointCouponPrepare;
import com.mitador.haimacar.shop.task.AppointPrepare;
import com.mitador.haimacar.shop.util.AppointCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointActivity extends Activity implements View.OnClickListener, ResponseUiHandler {

	private ScrollView scrollView;
	private TextView tv_appointTime;
	private RelativeLayout rl_header;
	private ListView listView;
	private Button btn_next;
	private InnearAdapter adapter;
	/**
	 * Rows behind the adapter, replaced on each successful response; their chosen flags are read
	 * when Next is tapped.
	 */
	private List<PrepareAppointItem> list = new ArrayList<>();
	/**
	 * Height of the header after its first layout pass, set by initChooseAdapter; every row is
	 * given this height, and it is 0 until that pass runs.
	 */
	private int item_height = 0;
	// 是否使用套餐进入
	private boolean isCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint);
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		listView = (ListView) findViewById(R.id.listView);
		tv_appointTime = (TextView) findViewById(R.id.tv_appointTime);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ll_appointTimeChoose).setOnClickListener(this);

		initChooseAdapter();

		listView.setDivider(getResources().getDrawable(R.color.translucent));
		listView.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		listView.setAdapter(adapter);
		AppointCommand.init();

		// The order id arrives as the Intent's action string, not as an extra.
		String orderId = getIntent().getAction();
		// The extra key is spelled "icCoupon", and the same key forwards the flag to
		// ShopAppointListActivity in onClick.
		isCoupon = getIntent().getBooleanExtra("icCoupon", false);
		if (isCoupon) {
			String orderCouponPackagesPartsId = getIntent().getStringExtra("orderCouponPackagesPartsId");
			AppointCouponPrepare prepare = new AppointCouponPrepare(this, orderId, orderCouponPackagesPartsId);
			prepare.DoAndShowProgress(this);
		} else {
			AppointPrepare prepare = new AppointPrepare(this, orderId);
			prepare.DoAndShowProgress(this);
		}
		// The request above gets orderId directly, so storing it here after the request starts
		// does not change what is sent.
		AppointCommand.setOrderId(orderId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again whenever this screen returns to the front, so a date stored in AppointCommand
		// while another screen was on top shows here and the Next button state follows it.
		if (!TextUtils.isEmpty(AppointCommand.getAppointmentDate())) {
			tv_appointTime.setText(AppointCommand.getAppointmentDate());
			if (AppointCommand.getIds_size() > 0) {
				btn_next.setBackgroundResource(R.drawable.btn_blue_bg);
				btn_next.setClickable(true);
			} else {
				btn_next.setBackgroundResource(R.drawable.grey);
				btn_next.setClickable(false);
			}
		} else {
			btn_next.setBackgroundResource(R.drawable.grey);
			btn_next.setClickable(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same result code as btn_back, and the key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(MyConstant.INVITATION_ORDERSUCCRESS_FINISH);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			setResult(MyConstant.INVITATION_ORDERSUCCRESS_FINISH);
			finish();
			break;
		case R.id.btn_next:
			// The id list is rebuilt from scratch on each tap: for three rows with only the second
			// unchosen, ids becomes [id0, id2].
			AppointCommand.getIds().clear();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChose()) {
					AppointCommand.getIds().add(list.get(i).getId());
				}
			}

			Intent intent = new Intent(AppointActivity.this, ShopAppointListActivity.class);
			intent.putExtra("icCoupon", isCoupon);
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_appointTimeChoose:
			Intent in = new Intent(AppointActivity.this, AppointTimeChooseActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code is passed upward; any other result leaves this screen open.
		if (resultCode == MyConstant.APPOINTSUCCRESS_FINISH) {
			setResult(MyConstant.APPOINTSUCCRESS_FINISH);
			finish();
		}
	}

	@Override
	public void handleResponse(final String token, final int code, final Object result) {
		// The token is the class name of the request, so both request types share one parsing path
		// and the result is expected as a JSON array string.
		if (token.equalsIgnoreCase(AppointPrepare.class.getName()) || token.equalsIgnoreCase(AppointCouponPrepare.class.getName())) {
			if (code == ResponseCode.OK) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray((String) result);
					list.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						PrepareAppointItem item = new PrepareAppointItem(jsonArray.getJSONObject(i));
						list.add(item);
					}
					// Each new item starts chosen, so the count starts at the list size; the row
					// toggles then move it up or down by one.
					AppointCommand.setIds_size(list.size());
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On failure the result is shown as the message text.
				ToastUtils.show(this, (CharSequence) result);
			}
		}
	}

	/**
	 * Measures the header once: the listener removes itself on its first call, so item_height is
	 * read after one layout pass and never again.
	 */
	private void initChooseAdapter() {
		ViewTreeObserver observer = rl_header.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rl_header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				item_height = rl_header.getHeight();
			}
		});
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
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(AppointActivity.this).inflate(R.layout.adapter_appoint, null);
				// A row gets a fixed height equal to the header's, instead of the height from its
				// own layout.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
				view.setLayoutParams(param);
				holder = new ViewHolder();
				holder.iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
				holder.iv_chose = (ImageView) view.findViewById(R.id.iv_chose);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PrepareAppointItem item = list.get(position);
			holder.iv_bg.setTag(item);

			// Background depends on where the row sits: a single row uses its own shape, otherwise
			// row 0 is the top piece, the last row the bottom piece and the rest plain; for three
			// rows, 0 → evaluate_top, 1 → white_bg, 2 → btn_leftdown.
			if (list.size() == 1) {
				holder.iv_bg.setBackgroundResource(R.drawable.evaluate1_top);
			} else {
				if (position == 0) {
					holder.iv_bg.setBackgroundResource(R.drawable.evaluate_top);
				} else if (position == list.size() - 1) {
					holder.iv_bg.setBackgroundResource(R.drawable.btn_leftdown);
				} else {
					holder.iv_bg.setBackgroundResource(R.drawable.white_bg);
				}
			}
			holder.tv_name.setText(item.getName());
			if (item.isChose()) {
				holder.iv_chose.setImageResource(R.drawable.btn_chosen);
			} else {
				holder.iv_chose.setImageResource(R.drawable.btn_normal);
			}
			// The listener is set on every bind because it captures this call's position; a tap
			// flips the row's flag, moves the shared count by one, and redraws so the icon and the
			// Next button refresh.
			holder.iv_chose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).isChose()) {
						list.get(position).setChose(false);
						int num = AppointCommand.getIds_size();
						AppointCommand.setIds_size(--num);
					} else {
						list.get(position).setChose(true);
						int num = AppointCommand.getIds_size();
						AppointCommand.setIds_size(++num);
					}
					adapter.notifyDataSetChanged();
				}
			});
			// With no date set, the button is left alone here and keeps the state onResume gave
			// it.
			if (!TextUtils.isEmpty(AppointCommand.getAppointmentDate())) {
				if (AppointCommand.getIds_size() > 0) {
					btn_next.setBackgroundResource(R.drawable.btn_blue_bg);
					btn_next.setClickable(true);
				} else {
					btn_next.setBackgroundResource(R.drawable.grey);
					btn_next.setClickable(false);
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView iv_bg;
			ImageView iv_chose;
			TextView tv_name;
		}
	}

	class PrepareAppointItem {
		private String id;
		private String name;
		private boolean isChose;

		public PrepareAppointItem(JSONObject object) {
			id = JsonUtils.getStringIfHas(object, "id");
			name = JsonUtils.getStringIfHas(object, "name");
			// Every item parsed from a response starts chosen.
			isChose = true;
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

		public String getName() {
			return name;
		}
	}
}
