/*
 * Shows the user's coupon package orders in a pull-down list. The first page loads in onCreate, a
 * pull-to-refresh replaces the list, and reaching the end appends older entries. Every network
 * task reports back through handleResponse, keyed by the task's class name. The loadType field
 * records which kind of load is pending, so handleData knows whether to clear or append dataList
 * and handlePulldownView knows which completion notice to send. Tapping the status button of an
 * unpaid row stores its orderId in payId, fetches the order detail and opens the order screen;
 * when that screen returns, the order state is fetched again and written into the matching row.
 */
package com.mitador.haimacar.mycouponpackages.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.mycouponpackages.task.MyCouponPackagesListforHistory;
import com.mitador.haimacar.mycouponpackages.task.MyCouponPackagesListforRefresh;
import com.mitador.haimacar.mycouponpackages.ui.util.MyCouponPackagesOrderAdapterItem;
import com.mitador.haimacar.mycouponpackages.ui.util.MyCouponPackagesOrderListener;
import com.mitador.haimacar.order.task.GetMyOrderDetailFromList;
import com.mitador.haimacar.order.task.GetOrderState;
import com.mitador.haimacar.order.task.GetShareVoucherURL4Webchat;
import com.mitador.haimacar.order.ui.OrderActivity;
import com.mitador.haimacar.order.ui.ShardDialog;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponPackagesListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseUiHandler, PullDownView.OnPullDownListener {

    /**
     * Kinds of list load. loadType starts at LOAD_INIT, so the response to the request sent from
     * onCreate clears and fills the list.
     */
    private static final int LOAD_INIT = 0;
    private static final int LOAD_REFRESH = 1;
    private static final int LOAD_MORE = 2;
    private int loadType = LOAD_INIT;
    /**
     * Rows kept as raw JSON objects in server order; the adapter, the paging cursor in onMore and
     * the state update in handleResponse all read this same list.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    private InnearAdapter adapter;
    private ListView listview;
    /**
     * orderId of the unpaid row whose payment flow was started from its status button; reset to
     * empty once the state response matches that row or fails.
     */
    private String payId;
    private PullDownView pulldownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycouponpackageslist);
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
        pulldownView.notifyDidLoad();
        payId = "";

        // First page request; its result comes back to handleResponse under this task's class name
        // while loadType is still LOAD_INIT.
        MyCouponPackagesListforRefresh myCoupon = new MyCouponPackagesListforRefresh(this);
        myCoupon.Do();
    }

    @Override
    public void handleResponse(String token, int code, Object result) {
        // Refresh and history responses share one path and differ only through loadType.
        // handlePulldownView runs on success, on bad JSON and on error, so the pull view's loading
        // state always ends.
        if (token.equalsIgnoreCase(MyCouponPackagesListforRefresh.class.getName()) || token.equalsIgnoreCase(MyCouponPackagesListforHistory.class.getName())) {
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
        } else if (token.equalsIgnoreCase(GetMyOrderDetailFromList.class.getName())) {
            // The raw detail text is handed to OrderActivity with the isCoupon flag; request code
            // 0, and the outcome is handled in onActivityResult.
            if (code == ResponseCode.OK) {
                Intent intent = new Intent(this, OrderActivity.class);
                intent.putExtra("result", (String) result);
                intent.putExtra("isCoupon", true);
                startActivityForResult(intent, 0);
            } else {
                ToastUtils.show(this, (CharSequence) result);
                handlePulldownView();
            }
        } else if (token.equalsIgnoreCase(GetOrderState.class.getName())) {// 获取订单支付状态回调
            if (code == ResponseCode.OK) {
                try {
                    JSONObject obj = new JSONObject((String) result);
                    // The fetched state is written into the row whose orderId equals payId and
                    // payId is reset, then the adapter redraws. For example, a returned state of 1
                    // turns that row's button into the paid label and shows its share icon.
                    int state = JsonUtils.getIntIfHas(obj, "state");
                    for (int i = 0; i < dataList.size(); i++) {
                        JSONObject jsonObject = dataList.get(i);
                        String orderId = JsonUtils.getStringIfHas(jsonObject, "orderId");
                        if (orderId.equals(payId)) {
                            jsonObject.put("state", state);
                            payId = "";
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handlePulldownView();
                }
            } else {
                ToastUtils.show(this, (CharSequence) result);
                payId = "";
            }
        } else if (token.equalsIgnoreCase(GetShareVoucherURL4Webchat.class.getName())) {
            // The share-link response is parsed by getSharedDialog, which opens the share screen.
            if (code == ResponseCode.OK) {
                try {
                    getSharedDialog((String) result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, (CharSequence) result);
                handlePulldownView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both groups of result codes send the same state query for payId, which was set when the
        // unpaid button was tapped; any other result code sends nothing and leaves payId as it is.
        if (resultCode == MyConstant.ORDER_FINISH) {
            GetOrderState getState = new GetOrderState(this, payId);
            getState.DoAndShowProgress(this);
        } else if (resultCode == MyConstant.COUPON_ORDERSUCCRESS || resultCode == MyConstant.COUPON_ORDERSUCCRESS_FINISH) {
            GetOrderState getState = new GetOrderState(this, payId);
            getState.DoAndShowProgress(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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
    public void onRefresh() {
        // Setting LOAD_REFRESH before the request makes handleData clear the list and
        // handlePulldownView send the refresh-done notice.
        loadType = LOAD_REFRESH;
        MyCouponPackagesListforRefresh myCoupon = new MyCouponPackagesListforRefresh(this);
        myCoupon.Do();
    }

    @Override
    public void onMore() {
        // The paging key is the orderId of the last row, or empty when the list has no rows. With
        // 10 rows, the 10th row's orderId is sent, and the rows that come back are appended after
        // it.
        loadType = LOAD_MORE;
        String id = "";
        if (dataList.size() > 0) {
            id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1), "orderId");
        }
        MyCouponPackagesListforHistory myCoupon = new MyCouponPackagesListforHistory(this, id);
        myCoupon.Do();
    }

    /**
     * Reads dataList directly, so every change to that list must be followed by
     * notifyDataSetChanged; it also receives taps from the coupon item views built in getView,
     * through MyCouponPackagesOrderListener.
     */
    class InnearAdapter extends BaseAdapter implements MyCouponPackagesOrderListener {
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
            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is given; its child views are
            // looked up once and kept in a ViewHolder tag.
            if (view == null) {
                view = LayoutInflater.from(MyCouponPackagesListActivity.this).inflate(R.layout.adapter_mycouponpackageslist, null);
                holder = new ViewHolder();
                holder.iv_car_img = (ImageView) view.findViewById(R.id.iv_car_img);
                holder.tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
                holder.tv_car_length = (TextView) view.findViewById(R.id.tv_car_length);
                holder.tv_car_appear_time = (TextView) view.findViewById(R.id.tv_car_appear_time);
                holder.iv_car_share = (ImageView) view.findViewById(R.id.iv_car_share);
                holder.tv_car_ordernum = (TextView) view.findViewById(R.id.tv_car_ordernum);
                holder.tv_order_price = (TextView) view.findViewById(R.id.tv_order_price);
                holder.btn_order_status = (Button) view.findViewById(R.id.btn_order_status);
                holder.ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            JSONObject jsonObject = dataList.get(position);
            // couponList is read as text here and parsed into a JSONArray further down to build
            // the row's coupon items.
            String order = JsonUtils.getStringIfHas(jsonObject, "couponList");
            holder.iv_car_img.setTag(jsonObject);
            holder.ll_order.setTag(jsonObject);
            holder.ll_order.setTag(order);
            String image = JsonUtils.getStringIfHas(jsonObject, "carBrandImg");
            ImageLoader.getInstance().displayImage(image, holder.iv_car_img);
            holder.tv_car_name.setText(JsonUtils.getStringIfHas(jsonObject, "carModelName"));
            String displacement = JsonUtils.getStringIfHas(jsonObject, "displacement");
            String fuelTypeName = JsonUtils.getStringIfHas(jsonObject, "fuelTypeName");
            String gearBoxTypeName = JsonUtils.getStringIfHas(jsonObject, "gearBoxTypeName");
            String orderNum = JsonUtils.getStringIfHas(jsonObject, "orderNum");
            holder.tv_car_ordernum.setText(Utils.appendSeprator(orderNum, " ", 4));
            holder.tv_order_price.setText(JsonUtils.getStringIfHas(jsonObject, "payPrice") + "元");
            String appearStartTime = JsonUtils.getStringIfHas(jsonObject, "appearStartTime");
            String appearEndTime = JsonUtils.getStringIfHas(jsonObject, "appearEndTime");
            // Builds the engine line from displacement, gearbox and fuel. With "1.6L", "AT" and
            // "Petrol" it shows "1.6L(AT-Petrol)"; with no gearbox it shows "1.6L(Petrol)"; with
            // no fuel it shows "1.6L(AT)"; with neither it shows just "1.6L".
            if (TextUtils.isEmpty(fuelTypeName) && TextUtils.isEmpty(gearBoxTypeName)) {
                holder.tv_car_length.setText(displacement);//排放量
            } else {
                if (!TextUtils.isEmpty(fuelTypeName)) {
                    holder.tv_car_length.setText(displacement + "(" + (TextUtils.isEmpty(gearBoxTypeName) ? "" : gearBoxTypeName + "-") + fuelTypeName + ")");//排放量
                } else {
                    holder.tv_car_length.setText(displacement + "(" + gearBoxTypeName + ")");
                }
            }
            // With an end time the two times are joined by "-"; otherwise only the start time is
            // shown.
            if (!TextUtils.isEmpty(appearEndTime)) {
                holder.tv_car_appear_time.setText(appearStartTime + "-" + appearEndTime);//大牌接机时间
            } else {
                holder.tv_car_appear_time.setText(appearStartTime);//大牌接机时间
            }
            // State 0 is unpaid, 1 paid, 2 payment timed out, 3 completed, 4 closed by the user
            // and 5 service timed out. The share icon appears only for states 1 and 3, and any
            // other value hides both the button and the icon.
            final int state = JsonUtils.getIntIfHas(jsonObject, "state");//支付状态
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

            // A recycled row may still hold another order's coupon items, so the container is
            // emptied before one item is built for each couponList entry. Each item gets the
            // container, the row position and this adapter as its click listener. If couponList is
            // not a JSON array, the container stays empty.
            holder.ll_order.removeAllViews();
            try {
                JSONArray jsonArray = new JSONArray(order);
                for (int i = 0; i < jsonArray.length(); i++) {
                    new MyCouponPackagesOrderAdapterItem(MyCouponPackagesListActivity.this, this, holder.ll_order, jsonArray.getJSONObject(i), position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String id = JsonUtils.getStringIfHas(jsonObject, "orderId");
            // A new listener is set on every bind, so a recycled view never keeps the previous
            // row's orderId.
            holder.iv_car_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GetShareVoucherURL4Webchat getUrl = new GetShareVoucherURL4Webchat(MyCouponPackagesListActivity.this, id);
                    getUrl.DoAndShowProgress(MyCouponPackagesListActivity.this);
                }
            });
            final String num = JsonUtils.getStringIfHas(jsonObject, "orderNum");
            final String orderId = JsonUtils.getStringIfHas(jsonObject, "orderId");
            // state is captured when the row is bound, so after the state update redraws the list,
            // the new listener sees the new value. Only state 0 starts the payment flow,
            // remembering orderId in payId for the later state query.
            holder.btn_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == 0) {
                        payId = orderId;
                        GetMyOrderDetailFromList getlist = new GetMyOrderDetailFromList(MyCouponPackagesListActivity.this, num);
                        getlist.DoAndShowProgress(MyCouponPackagesListActivity.this);
                    }
                }
            });
            return view;
        }

        @Override
        public void onClick(int position, String id, String title, String price) {
            JSONObject jsonObject = dataList.get(position);
            Intent in = new Intent(MyCouponPackagesListActivity.this, MyCouponPackagesDetailsActivity.class);
            in.setAction(id);
            in.putExtra("title", title);
            in.putExtra("obj", jsonObject.toString());
            in.putExtra("payPrice", price);
            startActivity(in);
        }

        class ViewHolder {
            ImageView iv_car_img;//车图片
            TextView tv_car_name;//车名称
            TextView tv_car_length;//车排放量
            TextView tv_car_appear_time;//大牌接机时间
            ImageView iv_car_share;//分享

            TextView tv_car_ordernum;//订单编号
            TextView tv_order_price;//订单价格
            Button btn_order_status;//支付状态
            LinearLayout ll_order;//附加项
        }
    }

    /**
     * A null response leaves the list and the adapter untouched. Text that is not a JSON array
     * throws before dataList is touched, and handleResponse catches it. Initial load and refresh
     * replace the rows; LOAD_MORE appends them to the end.
     */
    private void handleData(String newData) throws JSONException {
        if (newData != null) {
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
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the pull view the completion notice that matches the pending load, so its loading
     * indicator is dismissed.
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

    /**
     * Reads url, title and description from the share response and passes them as extras to the
     * ShardDialog activity; a response that is not a JSON object throws before anything opens.
     */
    private void getSharedDialog(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        String url = JsonUtils.getStringIfHas(object, "url");
        String title = JsonUtils.getStringIfHas(object, "title");
        String description = JsonUtils.getStringIfHas(object, "description");
        Intent intent = new Intent(MyCouponPackagesListActivity.this, ShardDialog.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startActivity(intent);

    }
}
