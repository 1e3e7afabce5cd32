/*
 * Shows a pull-to-refresh list of coupon packages as image rows built from JSON arrays. onCreate
 * wires the PullDownView and adapter and starts the first request. onRefresh and onMore set
 * loadType and then start a request. When a response reaches handleResponse, that same loadType
 * decides whether the array replaces or extends dataList, and which completion call goes to the
 * PullDownView. Tapping a row opens the details screen for a result, and a successful order
 * switches to the user's own coupon list.
 */
package com.mitador.haimacar.couponpackages.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.couponpackages.task.CouponPackagesListByHistory;
import com.mitador.haimacar.couponpackages.task.CouponPackagesListByRefresh;
import com.mitador.haimacar.mycouponpackages.ui.MyCouponPackagesListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券包界面
 * 
 */

public class CouponPackagesListActivity extends Activity implements
		ResponseUiHandler, View.OnClickListener,
		AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
	private InnearAdapter adapter;

	/**
	 * Rows in display order, each the JSON object of one package; the adapter reads img from it
	 * and onMore reads couponPackagesId from the last one.
	 */
	private List<JSONObject> dataList = new ArrayList<JSONObject>();

	private ListView listview;

	private PullDownView pulldownView;

	/**
	 * Row height in pixels, filled by the one-shot global-layout callback registered in
	 * initChooseAdapter before the view is laid out, then applied to each newly inflated row.
	 */
	private int item_height;

	/**
	 * Pending request kind, assigned before each request is started and read back in handleData
	 * and handlePulldownView when the response arrives.
	 */
	private int loadType = LOAD_INIT;

	private static final int LOAD_INIT = 0; // 初始加载

	private static final int LOAD_REFRESH = 1; // 刷新加载

	private static final int LOAD_MORE = 2; // 加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponpackageslist);
		findViewById(R.id.btn_back).setOnClickListener(this);

		pulldownView = (PullDownView) findViewById(R.id.listView);
		pulldownView.setOnPullDownListener(this);

		listview = pulldownView.getListView();
		listview.setSelector(R.color.translucent);
		listview.setDividerHeight(0);
		listview.setDivider(getResources().getDrawable(R.color.translucent));

		initChooseAdapter();
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		pulldownView.enableAutoFetchMore(true, 0);
		pulldownView.notifyDidLoad();

		// loadType is still LOAD_INIT here, so this response replaces the list and ends with
		// notifyDidLoad.
		CouponPackagesListByRefresh coupon = new CouponPackagesListByRefresh(
				this);
		coupon.Do();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(CouponPackagesListActivity.this).inflate(
								R.layout.adapter_couponpackageslist, null);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, item_height);
				convertView.setLayoutParams(param);

				holder = new ViewHolder();
				holder.iv_img = (ImageView) convertView
						.findViewById(R.id.iv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String image = JsonUtils.getStringIfHas(dataList.get(position),
					"img");

			holder.iv_img.setTag(image);
			ImageLoader.getInstance().displayImage(image, holder.iv_img);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_img;
		}

	}

	/**
	 * Only the back button is registered with this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		loadType = LOAD_REFRESH;

		CouponPackagesListByRefresh coupon = new CouponPackagesListByRefresh(
				this);
		coupon.Do();
	}

	@Override
	public void onMore() {
		loadType = LOAD_MORE;

		// With an empty list the id stays empty; otherwise it is the couponPackagesId of the last
		// row, e.g. after rows A, B, C the history request starts from C's id.
		String id = "";

		if (dataList.size() > 0) {
			id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1),
					"couponPackagesId");
		}

		CouponPackagesListByHistory coupon = new CouponPackagesListByHistory(
				this, id);
		coupon.Do();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child reporting COUPON_ORDERSUCCRESS replaces this screen with the user's coupon
		// package list; other result codes leave it open.
		if (resultCode == MyConstant.COUPON_ORDERSUCCRESS) {
			Intent intent = new Intent(this, MyCouponPackagesListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jsonObject = dataList.get(position);

		Intent in = new Intent(this, CouponPackagesDetailsActivity.class);
		// The package id travels as the Intent action and the title as an extra; starting for a
		// result lets onActivityResult react to a completed order.
		in.setAction(JsonUtils.getStringIfHas(jsonObject, "couponPackagesId"));
		in.putExtra("title", JsonUtils.getStringIfHas(jsonObject, "title"));
		startActivityForResult(in, 0);

	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// Every branch ends with handlePulldownView, so the pull-down is told the load finished
		// even on a parse failure; on error the result is shown as toast text.
		if (code == ResponseCode.OK) {
			try {
				handleData((String) result);
				handlePulldownView();
			} catch (JSONException e) {
				e.printStackTrace();
				handlePulldownView();
			}
		} else {
			ToastUtils.show(this, (CharSequence) result);
			handlePulldownView();
		}
	}

	private void initChooseAdapter() {
		ViewTreeObserver observer = pulldownView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				pulldownView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);

				// Keeps a 35:9 width-to-height ratio, e.g. width 1080 gives 1080 / 35.0 * 9 =
				// 277.7, truncated to 277; the listener removes itself first so this runs once.
				item_height = (int) (pulldownView.getWidth() / 35.0 * 9);

			}
		});
	}

	private void handleData(String newData) throws JSONException {
		if (newData != null) {
			// Parsing happens before any clear, so text that is not a JSON array throws here with
			// dataList unchanged; LOAD_INIT and LOAD_REFRESH both replace the list, LOAD_MORE
			// appends, and a null payload skips everything.
			JSONArray jsonArray = new JSONArray(newData);
			switch (loadType) {
			case LOAD_INIT:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_REFRESH:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			case LOAD_MORE:
				for (int i = 0; i < jsonArray.length(); i++) {
					dataList.add(jsonArray.getJSONObject(i));
				}
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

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
		default:
			break;
		}
	}

}
