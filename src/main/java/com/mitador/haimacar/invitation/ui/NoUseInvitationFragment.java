/*
 * Shows a pull-to-refresh list of unused invitation codes and opens a detail dialog when a row is
 * tapped. Creating the view starts the first load. Pulling down reloads the list, and asking for
 * more requests the rows after the id of the last row held. Every reply comes back through
 * handleResponse. The loadType field is set just before each request and read when the reply
 * arrives, so handleData knows whether to replace or append and handlePulldownView knows which
 * loading state to close. Rows are kept in dataList, which the inner adapter reads directly.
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
import com.mitador.haimacar.invitation.task.NoUseInvitationListByHistory;
import com.mitador.haimacar.invitation.task.NoUseInvitationListByRefresh;
import com.mitador.haimacar.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未使用邀请码
 *
 */
public class NoUseInvitationFragment extends Fragment implements ResponseUiHandler, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener
{

	private ListView listview;
	private InnerAdapter adapter;
	private PullDownView pulldownView;

	private static final int LOAD_INIT = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Holds the mode of the most recently started request; a reply is handled by the value held
	 * when it arrives, so starting a new request changes how a still-pending reply is treated.
	 */
	private int loadType = LOAD_INIT;
	/**
	 * Rows as JSON objects in display order; the adapter indexes straight into this list, so each
	 * change to it needs notifyDataSetChanged before the list redraws.
	 */
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_invitation, null);

		pulldownView = (PullDownView) view.findViewById(R.id.listview);
		pulldownView.setOnPullDownListener(this);

		listview = pulldownView.getListView();
		listview.setSelector(getActivity().getResources().getDrawable(R.color.translucent));
		adapter = new InnerAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(this);
		pulldownView.enableAutoFetchMore(true, 0);

		// Starts the first load as soon as the view exists; its reply clears and fills dataList
		// and ends with notifyDidLoad.
		init();
		return view;
	}

	private void init()
	{
		loadType = LOAD_INIT;
		NoUseInvitationListByRefresh nouseInvitation = new NoUseInvitationListByRefresh(this);
		nouseInvitation.Do();
	}

	@Override
	public void onRefresh()
	{
		loadType = LOAD_REFRESH;
		NoUseInvitationListByRefresh nouseInvitation = new NoUseInvitationListByRefresh(this);
		nouseInvitation.Do();
	}

	@Override
	public void onMore()
	{
		loadType = LOAD_MORE;
		// The id of the last row held serves as the cursor for the next page; with no rows yet,
		// the empty string is sent instead.
		String id = "";
		if (dataList.size() > 0)
		{
			id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1), "id");
		}

		NoUseInvitationListByHistory nouseInvitation = new NoUseInvitationListByHistory(this, id);
		nouseInvitation.Do();
	}

	/**
	 * Binds each entry of dataList to an adapter_invitation row; an item's id is simply its
	 * position.
	 */
	private class InnerAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return dataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent)
		{

			ViewHolder holder = null;
			// Rows are recycled: a new view looks up its TextViews once and keeps them as its tag,
			// a reused view reads them back, so every field below is set on each bind or a
			// previous row's value would remain.
			if (converView == null)
			{
				converView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_invitation, null);
				holder = new ViewHolder();
				holder.tv_price = (TextView) converView.findViewById(R.id.tv_price);
				holder.tv_price_yuan = (TextView) converView.findViewById(R.id.tv_price_yuan);
				holder.tv_title = (TextView) converView.findViewById(R.id.tv_title);
				holder.tv_useTime = (TextView) converView.findViewById(R.id.tv_useTime);
				converView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) converView.getTag();
			}

			JSONObject jsonObject = dataList.get(position);
			// 未使用的颜色为红色
			holder.tv_price.setTextColor(Color.parseColor("#E93C35"));
			holder.tv_price_yuan.setTextColor(Color.parseColor("#E93C35"));


			holder.tv_price.setText(JsonUtils.getStringIfHas(jsonObject, "money"));
			holder.tv_title.setText(JsonUtils.getStringIfHas(jsonObject, "title"));
			String startTime = JsonUtils.getStringIfHas(jsonObject, "startTime");
			String endTime = JsonUtils.getStringIfHas(jsonObject, "endTime");
			// An end time counts only when it is non-empty and not the text "null"; for example
			// start "a" with end "null" shows only getTime("a"), while both set shows the two
			// joined by "-".
			if (!TextUtils.isEmpty(endTime) && !endTime.equals("null"))
			{// 有开始和截止时间
				holder.tv_useTime.setText(Utils.getTime(startTime) + "-" + Utils.getTime(endTime));
			}
			else
			{
				if (TextUtils.isEmpty(startTime))
				{// 不用时间，无效
					holder.tv_useTime.setText("");
				}
				else
				{// 有开始时间无结束时间不显示-
					holder.tv_useTime.setText(Utils.getTime(startTime));
				}
			}

			return converView;
		}

		class ViewHolder
		{
			TextView tv_price;
			TextView tv_useTime;
			TextView tv_title;
			TextView tv_price_yuan;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		JSONObject object = dataList.get(position);
		try
		{

			// "remark" is expected to hold a JSON array of strings, one per dialog line; a remark
			// that does not parse throws JSONException, which is only logged, and no dialog
			// opens.
			showDialog(JsonUtils.getStringIfHas(object, "remark"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void handleResponse(String token, int responseCode, Object content)
	{
		// On success, content is the response body as a string; otherwise it is a message shown as
		// a toast, and both paths end by closing the loading state for the current loadType.
		if (responseCode == ResponseCode.OK)
		{
			try
			{
				handleData((String) content);
				handlePulldownView();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A body that does not parse still closes the pull-down indicator.
				handlePulldownView();
			}
		}
		else
		{
			ToastUtils.show(getActivity(), (CharSequence) content);
			handlePulldownView();

		}
	}

	private void handleData(String newData) throws JSONException
	{
		// A null body leaves the list as it is, but handleResponse still closes the loading state
		// afterwards.
		if (newData != null)
		{
			JSONArray jsonArray = new JSONArray(newData);
			JSONObject jsonObject = null;
			switch (loadType)
			{
			// First load and refresh both clear and refill the list, while more appends to it, so
			// 10 rows plus a page of 5 gives 15.
			case LOAD_INIT:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					jsonObject = jsonArray.getJSONObject(i);
					dataList.add(jsonObject);
				}
				break;
			case LOAD_MORE:
				for (int i = 0; i < jsonArray.length(); i++)
				{
					jsonObject = jsonArray.getJSONObject(i);
					dataList.add(jsonObject);
				}
				break;
			case LOAD_REFRESH:
				dataList.clear();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					jsonObject = jsonArray.getJSONObject(i);
					dataList.add(jsonObject);
				}
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ends the loading state matching the mode of the request just answered, using the
	 * PullDownView call for that mode.
	 */
	private void handlePulldownView()
	{
		switch (loadType)
		{
		case LOAD_INIT:
			pulldownView.notifyDidLoad();
			break;
		case LOAD_MORE:
			pulldownView.notifyDidMore();
			break;
		case LOAD_REFRESH:
			pulldownView.notifyDidRefresh();
			break;
		default:
			break;
		}
	}

	private void showDialog(String msg) throws JSONException
	{
		// Builds a dialog that lists the remark lines, one row each through adapter_textview14,
		// with a close icon that dismisses it.
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitationfragment_details, null);
		final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();

		ListView listview = (ListView) layout.findViewById(R.id.listview);
		ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);

		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setSelector(R.color.translucent);

		List<String> details = new ArrayList<String>();
		// The remark is parsed before the dialog is shown, so a value that is not a JSON array
		// throws here and nothing appears; an empty array opens a dialog with an empty list.
		JSONArray array_details = new JSONArray(msg);
		for (int i = 0; i < array_details.length(); i++)
		{
			details.add(array_details.getString(i));
		}
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.adapter_textview14, details));
		// Shown only once the remark has parsed. The dialog is shown before its content view is
		// set, as the window is ready only after show().
		builder.show();
		builder.getWindow().setContentView(layout);

		iv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});
	}
}
