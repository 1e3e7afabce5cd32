/*
 * Shows a pull-to-refresh list of used invitation codes, with prices in grey, and opens a detail
 * dialog for a tapped row. The first load starts when the view is created. A pull-down reloads
 * from scratch, and a fetch-more passes the last row's id to get older entries. Every reply
 * returns through handleResponse. The shared loadType field is written just before a request and
 * read when its reply comes back, which decides both whether dataList is replaced or extended and
 * which PullDownView completion call runs.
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
import com.mitador.haimacar.invitation.task.UsedInvitationListByHistory;
import com.mitador.haimacar.invitation.task.UsedInvitationListByRefresh;
import com.mitador.haimacar.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已使用邀请码
 *
 */
public class UsedInvitationFragment extends Fragment implements ResponseUiHandler, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener
{
	private ListView listview;
	private InnerAdapter adapter;
	private PullDownView pulldownView;

	private static final int LOAD_INIT = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Mode of the latest request started; replies read it on arrival rather than carrying their
	 * own, so overlapping requests are all handled under the newest mode.
	 */
	private int loadType = LOAD_INIT;
	/**
	 * Displayed rows in order, read directly by InnerAdapter; after any change the adapter must be
	 * notified before the list redraws.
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

		// Kicks off the first fetch once the views are wired, so the reply can fill the adapter
		// already attached to the list.
		init();
		return view;
	}

	private void init()
	{
		loadType = LOAD_INIT;
		UsedInvitationListByRefresh usedInvitation = new UsedInvitationListByRefresh(this);
		usedInvitation.Do();
	}

	@Override
	public void onRefresh()
	{
		loadType = LOAD_REFRESH;
		UsedInvitationListByRefresh usedInvitation = new UsedInvitationListByRefresh(this);
		usedInvitation.Do();
	}

	@Override
	public void onMore()
	{
		loadType = LOAD_MORE;
		// Paging is keyed on the id of the last displayed row; an empty list sends the empty
		// string as that key.
		String id = "";
		if (dataList.size() > 0)
		{
			id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1), "id");
		}

		UsedInvitationListByHistory usedInvitation = new UsedInvitationListByHistory(this, id);
		usedInvitation.Do();
	}

	/**
	 * Maps each dataList entry onto an adapter_invitation row and uses the position as the item
	 * id.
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
			// A recycled row already carries its ViewHolder as its tag, so lookups run only when a
			// row is first inflated; because of the reuse, every text and colour is reassigned on
			// each call.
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
			// Grey prices mark these codes as used; the colour is set on every bind so that a
			// recycled row never keeps a different colour.
			holder.tv_price.setTextColor(Color.LTGRAY);
			holder.tv_price_yuan.setTextColor(Color.LTGRAY);

			holder.tv_price.setText(JsonUtils.getStringIfHas(jsonObject, "money"));
			holder.tv_title.setText(JsonUtils.getStringIfHas(jsonObject, "title"));
			String startTime = JsonUtils.getStringIfHas(jsonObject, "startTime");
			String endTime = JsonUtils.getStringIfHas(jsonObject, "endTime");
			// An end time is used only if it is non-empty and not the literal "null"; with start
			// "s" and end "e" the row reads getTime("s") + "-" + getTime("e").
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
			// "remark" is expected to be a JSON array of strings, one per dialog line; a
			// JSONException is only logged, and no dialog opens.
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
		// On success, content holds the body string; on failure, it holds a message for the toast,
		// and either way the loading state for the current mode is closed.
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
				// A body that does not parse still closes the indicator.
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
		// With a null body nothing in the list changes, yet the caller still ends the loading
		// state.
		if (newData != null)
		{
			JSONArray jsonArray = new JSONArray(newData);
			JSONObject jsonObject = null;
			switch (loadType)
			{
			// Initial and refresh loads replace the list, while more extends it: 20 rows held and
			// 8 returned gives 28 after a fetch-more.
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
	 * Picks the PullDownView completion call that matches the mode the reply was handled under.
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

	/**
	 * Opens a dialog with one list row per remark string, laid out through adapter_textview14, and
	 * a close icon that dismisses it.
	 */
	private void showDialog(String msg) throws JSONException
	{
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitationfragment_details, null);
		final AlertDialog builder = new AlertDialog.Builder(getActivity()).create();

		ListView listview = (ListView) layout.findViewById(R.id.listview);
		ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);

		listview.setDivider(getResources().getDrawable(R.color.translucent));
		listview.setSelector(R.color.translucent);

		List<String> details = new ArrayList<String>();
		// Parsing comes before showing, so a remark that is not a JSON array throws here and no
		// dialog opens; an empty array gives an empty list.
		JSONArray array_details = new JSONArray(msg);
		for (int i = 0; i < array_details.length(); i++)
		{
			details.add(array_details.getString(i));
		}
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.adapter_textview14, details));
		// Shown only once the remark has parsed; show() comes before the content view because
		// the dialog window takes a content view only once shown.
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
