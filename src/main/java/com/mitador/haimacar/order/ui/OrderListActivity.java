/*
 * Lists the user's orders in a pull-down list backed by JSON objects, and routes every network
 * reply through one callback keyed by the task's class name. The first load and each
 * pull-to-refresh replace dataList, while reaching the end of the list asks for history older than
 * the last row's orderId and appends it. loadType records which kind of load is pending, so
 * handleData and handlePulldownView act alike on the reply. Paying an unpaid order stores its id
 * in payId, fetches its details and opens the order screen. When that screen returns with the
 * finish code, the activity asks the server for the order's new state and patches the matching
 * row. Tapping a row opens its details, and the share icon fetches a voucher link shown in a share
 * dialog.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.ui.utils.PullDownView.OnPullDownListener;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.GetMyOrderDetailFromList;
import com.mitador.haimacar.order.task.GetOrderState;
import com.mitador.haimacar.order.task.GetShareVoucherURL4Webchat;
import com.mitador.haimacar.order.task.OrderListByHistory;
import com.mitador.haimacar.order.task.OrderListByRefresh;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements OnClickListener,
        OnItemClickListener, ResponseUiHandler, OnPullDownListener {

    private ListView listview;
    private PullDownView pulldownView;
    /**
     * Reads dataList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private InnearAdapter adapter;
    private static final int LOAD_INIT = 0;
    private static final int LOAD_REFRESH = 1;
    private static final int LOAD_MORE = 2;
    /**
     * Which load is in flight. It starts at LOAD_INIT so the first reply replaces the list and
     * closes the initial indicator, and onRefresh and onMore overwrite it before each request.
     */
    private int loadType = LOAD_INIT;
    /**
     * Rows in the order the server sends them; onMore reads the final element's orderId as the
     * paging cursor.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    /**
     * Id of the unpaid order being paid, carried from the row's status button through the detail
     * request and OrderActivity to the state query. It is reset to empty when a step of that chain
     * fails or when the row is updated.
     */
    private String payId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        findViewById(R.id.btn_back).setOnClickListener(this);
        pulldownView = (PullDownView) findViewById(R.id.listView);
        pulldownView.setOnPullDownListener(this);
        listview = pulldownView.getListView();
        listview.setSelector(R.color.translucent);
        listview.setDividerHeight(0);
        listview.setDivider(getResources().getDrawable(R.color.translucent));
        adapter = new InnearAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        pulldownView.enableAutoFetchMore(true, 0);
        // Tells the view the initial load is done before the first request is sent; unless a
        // refresh starts first, the reply calls notifyDidLoad again through handlePulldownView
        // because loadType is still LOAD_INIT.
        pulldownView.notifyDidLoad();
        payId = "";
        // The first page uses the refresh task, and because loadType is LOAD_INIT its reply
        // replaces dataList rather than appending.
        OrderListByRefresh order = new OrderListByRefresh(this);
        order.Do();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }

    }

    @Override
    public void handleResponse(String name, int code, Object response) {
        // Both list tasks share one path. The replying task sets loadType first, since a request
        // of the other kind may have changed it meanwhile: a history page appends, a refresh (or
        // the first load) replaces.
        if (name.equalsIgnoreCase(OrderListByRefresh.class.getName())
                || name.equalsIgnoreCase(OrderListByHistory.class.getName())) {
            if (name.equalsIgnoreCase(OrderListByHistory.class.getName()))
                loadType = LOAD_MORE;
            else if (loadType == LOAD_MORE)
                loadType = LOAD_REFRESH;
            if (code == ResponseCode.OK) {
                try {
                    // handleData fills the list before handlePulldownView runs, and both read the
                    // loadType set just above.
                    handleData((String) response);
                    handlePulldownView();
                } catch (JSONException e) {
                    // A malformed body still ends the loading indicator, so the list does not stay
                    // stuck in its loading state.
                    e.printStackTrace();
                    handlePulldownView();
                }
            } else {
                // On failure the response is the message to show, and the pull-down view is still
                // told the load ended.
                ToastUtils.show(this, (CharSequence) response);
                handlePulldownView();
            }
        } else if (name.equalsIgnoreCase(GetMyOrderDetailFromList.class
                .getName())) {
            if (code == ResponseCode.OK) {
                // The order detail JSON is forwarded unparsed as the "result" extra.
                // onActivityResult then relies on payId still holding this order's id.
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("result", (String) response);
                startActivityForResult(intent, 0);
            } else {
                ToastUtils.show(this, (CharSequence) response);
                // Clearing payId leaves no order marked as being paid.
                payId = "";
            }
        } else if (name.equalsIgnoreCase(GetOrderState.class.getName())) {
            if (code == ResponseCode.OK) {
                try {
                    JSONObject object = new JSONObject((String) response);
                    // Only the returned state is used. The row is found by comparing each orderId
                    // with payId: a reply of state 1 for payId "88" changes only the row whose
                    // orderId is "88", and that row then shows the paid label and the share icon.
                    int state = JsonUtils.getIntIfHas(object, "state");
                    for (int i = 0; i < dataList.size(); i++) {
                        JSONObject obj = dataList.get(i);
                        String orderId = JsonUtils
                                .getStringIfHas(obj, "orderId");
                        if (orderId.equals(payId)) {
                            obj.put("state", state);
                            payId = "";
                        }
                    }
                    // Redraws so the patched row's status button and share icon follow its new
                    // state.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handlePulldownView();
                }
            } else {
                ToastUtils.show(this, (CharSequence) response);
                payId = "";
            }
        } else if (name.equalsIgnoreCase(GetShareVoucherURL4Webchat.class
                .getName())) {
            if (code == ResponseCode.OK) {
                try {
                    // The voucher reply is turned into extras for the share dialog by
                    // getSharedDialog.
                    getSharedDialog((String) response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, (CharSequence) response);
                handlePulldownView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == MyConstant.ORDER_FINISH) {
            // Asks the server for the current state of the order paid from this list;
            // handleResponse matches the reply back to its row through payId.
            GetOrderState getState = new GetOrderState(this, payId);
            getState.DoAndShowProgress(this);
        }
    }

    @Override
    public void onRefresh() {
        // Set before the request so handleResponse replaces the list and calls notifyDidRefresh.
        loadType = LOAD_REFRESH;
        OrderListByRefresh order = new OrderListByRefresh(this);
        order.Do();
    }

    @Override
    public void onMore() {
        loadType = LOAD_MORE;
        // With an empty list the cursor is 0. Otherwise it is the last row's orderId: rows ending
        // with orderId 57 send "57" to the history task, whose reply is appended.
        int id = 0;
        if (dataList.size() > 0)
            id = JsonUtils.getIntIfHas(dataList.get(dataList.size() - 1),
                    "orderId");
        OrderListByHistory order = new OrderListByHistory(this, String.valueOf(id));
        order.Do();
    }

    /**
     * Binds each JSONObject in dataList to one order row. The adapter keeps no list of its own, so
     * positions are dataList indexes.
     */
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
            // rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderListActivity.this)
                        .inflate(R.layout.adapter_orderlist, null);
                holder = new ViewHolder();
                holder.iv_car_type = (ImageView) convertView
                        .findViewById(R.id.iv_car_type);
                holder.tv_car_name = (TextView) convertView
                        .findViewById(R.id.tv_car_name);
                holder.tv_car_length = (TextView) convertView
                        .findViewById(R.id.tv_car_length);
                holder.tv_car_appear_time = (TextView) convertView
                        .findViewById(R.id.tv_car_appear_time);
                holder.iv_car_share = (ImageView) convertView
                        .findViewById(R.id.iv_car_share);
                holder.tv_order_num = (TextView) convertView
                        .findViewById(R.id.tv_order_num);
                holder.tv_order_overtime = (TextView) convertView
                        .findViewById(R.id.tv_order_overtime);
                holder.btn_order_status = (Button) convertView
                        .findViewById(R.id.btn_order_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field below is rewritten on each bind because the row view may have shown
            // another order before.
            JSONObject obj = dataList.get(position);
            holder.iv_car_type.setTag(obj);
            String image = JsonUtils.getStringIfHas(obj, "carBrandImg");
            ImageLoader.getInstance().displayImage(image, holder.iv_car_type);
            holder.tv_car_name.setText(JsonUtils.getStringIfHas(obj,
                    "carModelName"));

            String displacement = JsonUtils.getStringIfHas(obj, "displacement");
            String fuel = JsonUtils.getStringIfHas(obj, "fuelTypeName");
            String gearbox = JsonUtils.getStringIfHas(obj, "gearBoxTypeName");

            String orderNum = JsonUtils.getStringIfHas(obj, "orderNum");
            holder.tv_order_num.setText(Utils.appendSeprator(orderNum, " ", 4));

            String serverExpiredTime = JsonUtils.getStringIfHas(obj,
                    "serverExpiredTime");
            holder.tv_order_overtime.setText(Utils
                    .getTime(serverExpiredTime));

            final String carAppearStartTime = JsonUtils.getStringIfHas(obj,
                    "appearStartTime");
            final String carAppearEndTime = JsonUtils.getStringIfHas(obj,
                    "appearEndTime");

            // Builds the spec line from displacement plus gearbox and fuel. "1.6L", "AT" and "Gas"
            // give "1.6L(AT-Gas)"; with fuel empty the result is "1.6L(AT)", and with both empty
            // it is just "1.6L".
            if (TextUtils.isEmpty(fuel) && TextUtils.isEmpty(gearbox)) {
                holder.tv_car_length.setText(displacement);
            } else if (!TextUtils.isEmpty(fuel)) {
                holder.tv_car_length.setText(displacement + "(" + gearbox
                        + "-" + fuel + ")");
            } else {
                holder.tv_car_length.setText(displacement + "(" + gearbox
                        + ")");
            }

            // Without an end time only the start time is shown; otherwise both are joined with a
            // dash.
            if (!TextUtils.isEmpty(carAppearEndTime)) {
                holder.tv_car_appear_time.setText(carAppearStartTime + "-"
                        + carAppearEndTime);
            } else {
                holder.tv_car_appear_time.setText(carAppearStartTime);
            }

            // 0 待支付
            // 1 支付成功
            // 2 代付款超时
            // 3 已完成
            // 4用户关闭
            // 5服务超时
            final int state = JsonUtils.getIntIfHas(obj, "state");
            // Only states 1 and 3 show the share icon. Any state outside 0 to 5 hides both the
            // status button and the icon.
            if (state == 0) {
                holder.btn_order_status.setText("未付款");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.GONE);
            } else if (state == 1) {
                holder.btn_order_status.setText("已付款");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                holder.btn_order_status.setText("付款超时");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.GONE);
            } else if (state == 3) {
                holder.btn_order_status.setText("已完成");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                holder.btn_order_status.setText("用户关闭");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.GONE);
            } else if (state == 5) {
                holder.btn_order_status.setText("服务超时");
                holder.btn_order_status.setVisibility(View.VISIBLE);
                holder.iv_car_share.setVisibility(View.GONE);
            } else {
                holder.btn_order_status.setVisibility(View.GONE);
                holder.iv_car_share.setVisibility(View.GONE);
            }

            final String id = JsonUtils.getStringIfHas(obj, "orderId");
            // Listeners are replaced on every bind, so a recycled row shares or pays for the order
            // it now shows, which the final locals capture.
            holder.iv_car_share.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GetShareVoucherURL4Webchat getUrl = new GetShareVoucherURL4Webchat(
                            OrderListActivity.this, id);
                    getUrl.DoAndShowProgress(OrderListActivity.this);
                }
            });

            final String num = JsonUtils.getStringIfHas(obj, "orderNum");
            final String orderId = JsonUtils.getStringIfHas(obj, "orderId");
            holder.btn_order_status.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only an unpaid order (state 0) reacts. payId is stored before the detail
                    // request so the later state query knows which row to update.
                    if (state == 0) {
                        payId = orderId;
                        GetMyOrderDetailFromList getlist = new GetMyOrderDetailFromList(
                                OrderListActivity.this, num);
                        getlist.DoAndShowProgress(OrderListActivity.this);
                    }
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            ImageView iv_car_type, iv_car_share;
            TextView tv_car_name;
            TextView tv_car_length, tv_car_appear_time, tv_order_num, tv_order_overtime;
            Button btn_order_status;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is used directly as a dataList index.
        JSONObject obj = dataList.get(position);
        Intent in = new Intent(this, OrderDetailsActivity.class);
        // The orderId travels as the intent action and the full row as a JSON string extra.
        in.setAction(JsonUtils.getStringIfHas(obj, "orderId"));
        in.putExtra("obj", obj.toString());
        startActivity(in);
    }

    /**
     * Reads url, title and description from the voucher reply and passes them as extras to
     * ShardDialog.
     */
    private void getSharedDialog(String result) throws JSONException {
        JSONObject object = new JSONObject(result);

        String url = JsonUtils.getStringIfHas(object, "url");
        String title = JsonUtils.getStringIfHas(object, "title");
        String description = JsonUtils.getStringIfHas(object, "description");

        Intent intent = new Intent(this, ShardDialog.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startActivity(intent);
    }

    private void handleData(String newData) throws JSONException {
        // A null body changes nothing, though the caller still ends the loading indicator.
        if (newData != null) {
            JSONArray jsonArray;
            jsonArray = new JSONArray(newData);
            switch (loadType) {
                // The first load and a refresh both replace the list, and only LOAD_MORE appends,
                // so a history page of 10 after 20 rows leaves 30.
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
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells the pull-down view which operation has finished, chosen by the same loadType that
     * handleData used.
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
}
