/*
 * Shows the disabled-voucher list in a pull-down list with grey prices, and opens a dialog of a
 * row's remark lines when it is tapped. Each load first sets loadType, then starts a task with
 * this fragment as its handler. The reply comes back through handleResponse: handleData parses the
 * body as a JSON array and either replaces or extends dataList depending on loadType, and
 * handlePulldownView ends the matching indicator. dataList is the adapter's only backing store and
 * changes only in handleData, which calls notifyDataSetChanged after each change.
 */
package com.mitador.haimacar.invitation.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.invitation.task.ExceedInvitationByHistory;
import com.mitador.haimacar.invitation.task.ExceedInvitationByRefresh;
import com.mitador.haimacar.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceedInvitationFragment extends Fragment implements ResponseUiHandler, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

	private final static int LOAD_INIT = 0;
	private final static int LOAD_REFRESH = 1;
	private final static int LOAD_MORE = 2;
	/**
	 * Set just before each task starts and read when its reply arrives, to choose between
	 * replacing and appending and to pick which indicator to end.
	 */
	private int loadType = LOAD_INIT;
	private InnerAdapter adapter;
	/**
	 * Holds one JSON object per row in server order; the last row's "id" is the cursor for the
	 * next page.
	 */
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
	private PullDownView pulldownView; 
	private ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invitation, null);
		pulldownView = (PullDownView) view.findViewById(R.id.listview); 
		pulldownView.setOnPullDownListener(this);
		listview = pulldownView.getListView();
		listview.setSelector(getActivity().getResources().getDrawable(R.color.translucent));
		adapter = new InnerAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		pulldownView.enableAutoFetchMore(true, 0);
		// Runs last so that adapter and pulldownView, which the reply handling uses, are already
		// set.
		init();
		return view;
	}
	
	/**
	 * Sends the same request as a refresh; only the mode differs, so the reply ends the load
	 * indicator instead of the refresh one.
	 */
	private void init(){
		loadType = LOAD_INIT;
		ExceedInvitationByRefresh exceedInvitation = new ExceedInvitationByRefresh(this);
		exceedInvitation.Do();
	}

	@Override
	public void onRefresh() {
		loadType = LOAD_REFRESH;
		ExceedInvitationByRefresh exceedInvitation = new ExceedInvitationByRefresh(this);
		exceedInvitation.Do();
	}

	@Override
	public void onMore() {
		loadType = LOAD_MORE;
		String id = "";
		// With no rows yet the cursor is the empty string; otherwise it is the last row's "id", so
		// with ten rows the tenth row's id is sent and the new page is appended after it.
		if (dataList.size()>0) id = JsonUtils.getStringIfHas(dataList.get(dataList.size()-1),"id");
		ExceedInvitationByHistory exceedInvitation = new ExceedInvitationByHistory(this,id);
		exceedInvitation.Do();
	}
	
	/**
	 * Reads dataList directly, so it shows a change only after notifyDataSetChanged; each item id
	 * is just its position.
	 */
	private class InnerAdapter extends BaseAdapter {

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
			ViewHolder viewHolder;
			// Row views are recycled: a row is inflated and its four text views cached in a
			// ViewHolder tag only when no view is passed in.
			if (convertView == null){
				convertView = LayoutInflater.from(ExceedInvitationFragment.this.getActivity()).inflate(R.layout.adapter_invitation, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_price_yuan = (TextView) convertView.findViewById(R.id.tv_price_yuan);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_useTime = (TextView) convertView.findViewById(R.id.tv_useTime);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = dataList.get(position);
			// Prices in this list are always drawn light grey; for tv_price_yuan only the colour
			// is set here.
			viewHolder.tv_price.setTextColor(Color.LTGRAY);
			viewHolder.tv_price_yuan.setTextColor(Color.LTGRAY);
			viewHolder.tv_price.setText(JsonUtils.getStringIfHas(jsonObject,"money"));
			viewHolder.tv_title.setText(JsonUtils.getStringIfHas(jsonObject,"title"));
			String startTime = JsonUtils.getStringIfHas(jsonObject,"startTime");
			String endTime = JsonUtils.getStringIfHas(jsonObject,"endTime");
			// An empty end time or the text "null" shows only the start time, or nothing if that
			// is empty too; otherwise start and end are each formatted and joined by "-".
			if (TextUtils.isEmpty(endTime) || endTime.equals("null")){
				if (TextUtils.isEmpty(startTime)) viewHolder.tv_useTime.setText("");
				else viewHolder.tv_useTime.setText(Utils.getTime(startTime));
			}else{
				viewHolder.tv_useTime.setText(Utils.getTime(startTime)+"-"+Utils.getTime(endTime));
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_price;
			TextView tv_price_yuan;
			TextView tv_title;
			TextView tv_useTime;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's "remark" must be text holding a JSON array; if it fails to parse, showDialog
		// throws before any dialog appears and the error is only printed.
		JSONObject object = dataList.get(position);
		try {
			showDialog(JsonUtils.getStringIfHas(object,"remark"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// On OK the body is cast to a String; any other code shows result as toast text. Every
		// path ends the indicator for the current loadType.
		if (code == ResponseCode.OK){
			try {
				handleData((String)result);
				handlePulldownView();
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad body still ends the pull-down indicator.
				handlePulldownView();
			}
		}else {
			ToastUtils.show(getActivity(), (CharSequence)result);
			handlePulldownView();
		}
	}
	
	private void handleData(String newData) throws JSONException{
		if (newData!=null){
			// Parsing comes before any clear, so a body that is not a JSON array leaves the old
			// rows in place.
			JSONArray jsonArray = new JSONArray(newData);
			// Init and refresh replace the list, while more appends to it: 10 rows plus a page of
			// 5 gives 15.
			switch (loadType) {
				case LOAD_INIT:
					dataList.clear();
					for (int i = 0; i < jsonArray.length(); i++) dataList.add(jsonArray.getJSONObject(i));
					break;
				case LOAD_REFRESH:
					dataList.clear();
					for (int i = 0; i < jsonArray.length(); i++) dataList.add(jsonArray.getJSONObject(i));
					break;
				case LOAD_MORE:
					for (int i = 0; i < jsonArray.length(); i++) dataList.add(jsonArray.getJSONObject(i));
					break;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void handlePulldownView(){
		// Ends the indicator that matches the mode the request was started in.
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

	/**
	 * Each element of the remark array becomes one line in the dialog's list, and tapping
	 * iv_cancel dismisses the dialog.
	 */
	private void showDialog(String msg) throws JSONException{
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitationfragment_details, null);
		final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
		ListView listview = (ListView) layout.findViewById(R.id.listview);
		ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setSelector(R.color.translucent);
		List<String> details = new ArrayList<String>();
		JSONArray array_details = new JSONArray(msg);
		for (int i = 0; i < array_details.length(); i++) details.add(array_details.getString(i));
		ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.adapter_textview14, details);
		listview.setAdapter(arrayAdapter);
		// Shown once the remark has parsed, before its content is set, because the window must
		// exist first.
		builder.show();
		builder.getWindow().setContentView(layout);
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
}
