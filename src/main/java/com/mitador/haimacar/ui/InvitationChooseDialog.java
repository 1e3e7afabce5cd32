/*
 * Lets the user pick a voucher for an order, showing the choices as a pull-to-refresh list in an
 * activity styled as a dialog. The first load runs on create, and a refresh reloads from the
 * start. A load-more request passes the id of the last row as a cursor. Each request records its
 * kind in loadType, and handleResponse uses that to replace or extend list and to tell the pull
 * view which load finished. Tapping a row copies its fields into the static InvitationChooseComm
 * holder and marks that row. Tapping the same row again clears both the holder and the mark.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.task.InvitationChooseListHistory;
import com.mitador.haimacar.ui.task.InvitationChooseListRefresh;
import com.mitador.haimacar.ui.util.InvitationChooseComm;
import com.mitador.haimacar.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券 列表dialog
 * 
 */
public class InvitationChooseDialog extends Activity implements ResponseUiHandler,
		PullDownView.OnPullDownListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int LOAD_INIT = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * loadType holds the kind of the most recent request, and the response handler reads it, so it
	 * always describes whichever request was issued last.
	 */
	private int loadType = LOAD_INIT;
	private PullDownView pulldownView;
	private ListView listview;
	private InnearAdapter adapter;
	/**
	 * list holds the raw JSON rows in display order, and the adapter reads them directly by
	 * position.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * selectedPosition is an index into list, or -1 when no row is selected.
	 */
	private int selectedPosition = -1;
	private BigDecimal orderPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_invitationchoose);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		pulldownView = (PullDownView) findViewById(R.id.listview);
		pulldownView.setOnPullDownListener(this);
		listview = pulldownView.getListView();
		listview.setDivider(getResources().getDrawable(R.color.black_cc));
		listview.setDividerHeight(1);
		listview.setSelector(R.color.translucent);
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		pulldownView.enableAutoFetchMore(true, 0);
		String price = getIntent().getStringExtra("orderPrice");
		// The caller must pass orderPrice as a decimal string, because the BigDecimal constructor
		// throws on null or non-numeric text. For example, "59.00" parses but "" does not.
		orderPrice = new BigDecimal(price);
		init();
	}

	private void init() {
		loadType = LOAD_INIT;
		InvitationChooseListRefresh invitationChoose = new InvitationChooseListRefresh(
				this, String.valueOf(orderPrice));
		invitationChoose.Do();
	}

	@Override
	public void onRefresh() {
		loadType = LOAD_REFRESH;
		InvitationChooseListRefresh invitationChoose = new InvitationChooseListRefresh(
				this, String.valueOf(orderPrice));
		invitationChoose.Do();
	}

	@Override
	public void onMore() {
		loadType = LOAD_MORE;
		// When the list is empty, the history request is sent with an empty id. Otherwise the last
		// row's id marks where the next page starts.
		String id = "";
		if (list.size() > 0) {
			id = JsonUtils.getStringIfHas(list.get(list.size() - 1), "id");
		}
		InvitationChooseListHistory invitationChoose = new InvitationChooseListHistory(
				this, id, String.valueOf(orderPrice));
		invitationChoose.Do();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the already-selected row acts as a toggle. It calls InvitationChooseComm.init()
		// instead of the setters below and hides the check button.
		if (selectedPosition == position) {
			selectedPosition = -1;
			InvitationChooseComm.init();
			adapter.notifyDataSetChanged();
		} else {
			JSONObject jsonObject = list.get(position);
			InvitationChooseComm.setVoucherId(JsonUtils.getStringIfHas(
					jsonObject, "voucherId"));
			InvitationChooseComm.setTitle(JsonUtils.getStringIfHas(jsonObject,
					"title"));
			InvitationChooseComm.setStartTime(JsonUtils.getStringIfHas(
					jsonObject, "startTime"));
			InvitationChooseComm.setEndTime(JsonUtils.getStringIfHas(
					jsonObject, "endTime"));
			InvitationChooseComm.setId(JsonUtils.getStringIfHas(jsonObject,
					"id"));
			String money = JsonUtils.getStringIfHas(jsonObject, "money");
			// A missing or empty amount is stored as zero, so the holder always has a number. For
			// example, "" becomes 0 and "20" becomes 20. monetaryLimitation below follows the same
			// rule.
			if (TextUtils.isEmpty(money)) {
				InvitationChooseComm.setMoney(new BigDecimal(0));
			} else {
				InvitationChooseComm.setMoney(new BigDecimal(money));
			}
			String monetaryLimitation = JsonUtils.getStringIfHas(jsonObject,
					"monetaryLimitation");
			if (TextUtils.isEmpty(monetaryLimitation)) {
				InvitationChooseComm.setMonetaryLimitation(new BigDecimal(0));
			} else {
				InvitationChooseComm.setMonetaryLimitation(new BigDecimal(
						monetaryLimitation));
			}

			// selectedPosition is -1 for none; getView shows the check button only on that row.
			selectedPosition = position;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// On success the result is the JSON array text. Otherwise it is a message shown as a
		// toast. Both branches tell the pull view that the load ended.
		if (code == ResponseCode.OK) {
			try {
				String data = (String) result;
				handleData(data);
				handlePulldownView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.show(this, (CharSequence) result);
			handlePulldownView();
		}
	}

	private void handleData(String newData) throws JSONException {
		// When newData is null, list and the selection are left unchanged.
		if (newData != null) {
			JSONArray jsonArray = new JSONArray(newData);
			switch (loadType) {
			case LOAD_INIT:
				list.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_REFRESH:
				list.clear();
				// A refresh replaces every row, so the old index no longer points at the chosen
				// voucher and the selection is reset.
				selectedPosition = -1;
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_MORE:
				// Load-more only appends rows, so existing positions and the current selection
				// stay valid.
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.getJSONObject(i));
				}
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This maps the kind of request that just finished to the matching PullDownView callback.
	 */
	private void handlePulldownView() {
		switch (loadType) {
		case LOAD_INIT:
			pulldownView.notifyDidLoad();
			break;
		case LOAD_REFRESH:
			pulldownView.notifyDidRefresh();
			break;
		case LOAD_MORE:
			pulldownView.notifyDidMore();
			break;
		}
	}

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
			// The row id is simply its position in list.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (view == null) {
				view = LayoutInflater.from(InvitationChooseDialog.this)
						.inflate(R.layout.adapter_dialog_invitationchoose, null);
				holder = new ViewHolder();
				holder.tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				holder.tv_useTime = (TextView) view
						.findViewById(R.id.tv_useTime);
				holder.btn_chose = (Button) view.findViewById(R.id.btn_chose);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			JSONObject jsonObject = list.get(position);
			holder.tv_content.setText(JsonUtils.getStringIfHas(jsonObject,
					"title"));
			String startTime = JsonUtils
					.getStringIfHas(jsonObject, "startTime");
			String endTime = JsonUtils.getStringIfHas(jsonObject, "endTime");
			// An empty endTime, or the literal text "null", shows only the start time. When both
			// times exist, the row shows "start-end", with each part formatted by Utils.getTime.
			if (TextUtils.isEmpty(endTime) || endTime.equals("null")) {
				if (TextUtils.isEmpty(startTime)) {
					holder.tv_useTime.setText("");
				} else {
					holder.tv_useTime.setText(Utils.getTime(startTime));
				}
			} else {
				holder.tv_useTime.setText(new StringBuilder(
						String.valueOf(Utils.getTime(startTime))).append("-")
						.append(Utils.getTime(endTime)).toString());
			}
			// Visibility is set in both branches because recycled rows may still show another
			// row's check button.
			if (selectedPosition == position) {
				holder.btn_chose.setVisibility(View.VISIBLE);
			} else {
				holder.btn_chose.setVisibility(View.GONE);
			}
			return view;
		}

		class ViewHolder {
			TextView tv_content;
			TextView tv_useTime;
			Button btn_chose;
		}
	}
}
