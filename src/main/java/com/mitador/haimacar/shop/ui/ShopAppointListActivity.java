/*
 * Lists shops for the booking date taken from AppointCommand, sorted around the user's position,
 * and lets the user book one of them. At start a location request runs behind a progress dialog.
 * The first fix stores latitude, longitude and city and sends the first list request. After that,
 * pull-to-refresh replaces the rows, and scrolling to the end fetches the next page and appends
 * it. Task replies are matched by the task's class name in handleResponse. A confirmed booking
 * opens the success screen, and when that screen returns the finish code, the same code is passed
 * back and this screen closes.
 */
package com.mitador.haimacar.shop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.ui.utils.CustomProgressDialog;
import com.mitador.commonlib.ui.utils.PullDownView;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.shop.task.ShopAppointListByHistory;
import com.mitador.haimacar.shop.task.ShopAppointListByRefresh;
import com.mitador.haimacar.shop.task.ShopAppointNormalOrder;
import com.mitador.haimacar.shop.util.AppointCommand;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back button, row taps, pull gestures and task replies itself, so each task is built
 * with this activity and its reply is routed by token in handleResponse.
 */
public class ShopAppointListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseUiHandler, PullDownView.OnPullDownListener {

    /**
     * Values of loadType: they decide both how handleData merges rows and which completion call
     * handlePulldownView makes on the PullDownView.
     */
    private static final int LOAD_INIT = 0;

    private static final int LOAD_REFRESH = 1;

    private static final int LOAD_MORE = 2;

    private PullDownView pulldownView;

    private ListView listview;

    private InnearAdapter adapter;

    /**
     * Starts at LOAD_INIT, so the reply to the location callback's request replaces the list and
     * ends with notifyDidLoad, unless a pull has set another value first.
     */
    private int loadType = LOAD_INIT;

    /**
     * Shared by the adapter, by onMore for its paging cursor and by onItemClick. Rows are the
     * server's JSON objects in display order.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();

    private TextView tv_time;

    private LocationClient mLocationClient;

    /**
     * Null until the location callback runs; onRefresh and onMore check lat alone, because lon and
     * lat are always set together.
     */
    private String lat;

    private String lon;

    private String city;

    /**
     * Read once in onCreate and sent with every list request. The booking dialog reads the date
     * from AppointCommand again instead.
     */
    private String appointmentDate;

    /**
     * Non-null only between startLocationService and the first fix or onDestroy; both of those
     * dismiss it and set it back to null.
     */
    private CustomProgressDialog dialog;

    /**
     * Read from the "icCoupon" extra, false when it is absent, and passed unchanged to the booking
     * request.
     */
    private boolean isCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopappointlist);
        findViewById(R.id.btn_back).setOnClickListener(this);
        tv_time = (TextView) findViewById(R.id.tv_time);
        pulldownView = (PullDownView) findViewById(R.id.listView);
        pulldownView.setOnPullDownListener(this);
        listview = pulldownView.getListView();
        listview.setSelector(R.color.translucent);
        adapter = new InnearAdapter();
        appointmentDate = AppointCommand.getAppointmentDate();
        tv_time.setText(appointmentDate);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        // 是否允许预加载
        pulldownView.enableAutoFetchMore(true, 0);
        // The list is still empty at this point; rows arrive only from the request sent by the
        // location callback.
        pulldownView.notifyDidLoad();
        isCoupon = getIntent().getBooleanExtra("icCoupon", false);
        // Runs last so that the views, adapter and appointmentDate are ready before the callback
        // sends a request whose reply uses them.
        startLocationService(this);
    }

    @Override
    protected void onDestroy() {
        // A fix still to come would send the list request for a closed screen.
        mLocationClient.stop();
        // Dismissing here stops the progress dialog from outliving the activity when no fix came
        // before it closed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Setting the same result lets the screen that opened this
        // one see that the booking finished.
        if (resultCode == MyConstant.APPOINTSUCCRESS_FINISH) {
            setResult(MyConstant.APPOINTSUCCRESS_FINISH);
            finish();
        }
    }

    @Override
    public void handleResponse(String token, int code, Object result) {
        // The token is the replying task's class name, compared without case; tokens of other
        // classes are ignored.
        if (token.equalsIgnoreCase(ShopAppointListByRefresh.class.getName()) || token.equalsIgnoreCase(ShopAppointListByHistory.class.getName())) {
            // The replying task sets loadType first, since a request of the other kind may have
            // changed it meanwhile: a history page appends, a refresh (or the first load) replaces.
            if (token.equalsIgnoreCase(ShopAppointListByHistory.class.getName()))
                loadType = LOAD_MORE;
            else if (loadType == LOAD_MORE)
                loadType = LOAD_REFRESH;
            // Every branch ends in handlePulldownView, so the pull gesture is completed on
            // success, on a parse error and on a failed request alike. A failed reply's result is
            // shown as the toast text.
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
        } else if (token.equalsIgnoreCase(ShopAppointNormalOrder.class.getName())){
            if(code == ResponseCode.OK) {
                Intent intent = new Intent(this, ShopAppointSuccessActivity.class);
                startActivityForResult(intent, 0);
            } else {
                ToastUtils.show(this, (CharSequence) result);
            }
        }

    }

    @Override
    public void onRefresh() {
        // Set before the null check so that even the early return completes the gesture with
        // notifyDidRefresh.
        loadType = LOAD_REFRESH;
        // Before the first fix there is no position to send (a null field fails the request), so
        // the pull just ends; the fix's own request fills the list.
        if (lat == null) {
            handlePulldownView();
            return;
        }
        ShopAppointListByRefresh shop = new ShopAppointListByRefresh(this, lon, lat, city, appointmentDate);
        shop.Do();
    }

    @Override
    public void onMore() {
        loadType = LOAD_MORE;
        // As in onRefresh, nothing is sent before the first fix.
        if (lat == null) {
            handlePulldownView();
            return;
        }
        // Paging cursor: the shopId of the last row, or an empty string when the list is empty.
        // For example, with rows whose shopIds are 7, 12 and 31, "31" is sent and the reply is
        // appended after that row.
        String id = "";
        if (dataList.size() > 0) {
            id = JsonUtils.getStringIfHas(dataList.get(dataList.size() - 1), "shopId");
        }
        ShopAppointListByHistory shop = new ShopAppointListByHistory(this, id, lon, lat, city, appointmentDate);
        shop.Do();
    }

    /**
     * lat and lon are only filled in by the location callback, and rows come only from requests
     * sent after it, so they are parsed here as doubles for the detail screen. The shop id
     * travels as the intent action, and the full row goes along as JSON text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jsonObject = dataList.get(position);
        Intent in = new Intent(this, ShopDetailsActivity.class);
        in.setAction(JsonUtils.getStringIfHas(jsonObject, "shopId"));
        in.putExtra("lat", Double.parseDouble(lat));
        in.putExtra("lon", Double.parseDouble(lon));
        in.putExtra("obj", jsonObject.toString());
        startActivity(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Parses the body as a JSON array of shop objects; a null body leaves the list and adapter
     * untouched. The request kind is read from loadType, which handleResponse sets from the
     * replying task.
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
     * Maps the current loadType to the matching completion call. Each list reply, whatever its
     * outcome, passes through here, so the view always gets its completion call.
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
     * Reads dataList directly with no copy, so each change to the list needs notifyDataSetChanged,
     * which handleData calls.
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the child views are looked up
            // only when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(ShopAppointListActivity.this).inflate(R.layout.adapter_shopappoint, null);
                holder = new ViewHolder();
                holder.item_img = (ImageView) view.findViewById(R.id.iv_item_picture);
                holder.title = (TextView) view.findViewById(R.id.tv_item_title);
                holder.tv_distence = (TextView) view.findViewById(R.id.tv_distence);
                holder.tv_item_techCount = (TextView) view.findViewById(R.id.tv_item_techCount);
                holder.tv_item_attiCount = (TextView) view.findViewById(R.id.tv_item_attiCount);
                holder.tv_item_envCount = (TextView) view.findViewById(R.id.tv_item_envCount);
                holder.tv_location = (TextView) view.findViewById(R.id.tv_location);
                holder.tv_prepreAppoint_personNum = (TextView) view.findViewById(R.id.tv_prepreAppoint_personNum);
                holder.rl_prepreAppoint = (RelativeLayout) view.findViewById(R.id.rl_prepreAppoint);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            JSONObject jsonObject = dataList.get(position);
            holder.item_img.setTag(jsonObject);
            String image = JsonUtils.getStringIfHas(jsonObject, "shopHeadIcon");
            ImageLoader.getInstance().displayImage(image, holder.item_img);
            holder.title.setText(JsonUtils.getStringIfHas(jsonObject, "shopName"));
            holder.tv_distence.setText(JsonUtils.getStringIfHas(jsonObject, "distance"));
            holder.tv_item_techCount.setText(JsonUtils.getStringIfHas(jsonObject, "shopTechnology"));
            holder.tv_item_attiCount.setText(JsonUtils.getStringIfHas(jsonObject, "shopAttitude"));
            holder.tv_item_envCount.setText(JsonUtils.getStringIfHas(jsonObject, "shopEnvironment"));
            holder.tv_location.setText(JsonUtils.getStringIfHas(jsonObject, "address"));

            // A missing or empty "number" is shown as a count of zero.
            String personNum = JsonUtils.getStringIfHas(jsonObject, "number");
            if (TextUtils.isEmpty(personNum)) {
                holder.tv_prepreAppoint_personNum.setText("已有0人预约");
            } else {
                holder.tv_prepreAppoint_personNum.setText("已有" + personNum + "人预约");
            }
            // Captured per binding, and the listener is replaced each time, so a recycled row
            // books the shop it currently shows.
            final String shopId = JsonUtils.getStringIfHas(jsonObject, "shopId");
            holder.rl_prepreAppoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointCommand.setShopId(shopId);
                    dialog();
                }
            });
            return view;
        }

        /**
         * The tapped row has already stored its shopId in AppointCommand. "Yes" sends the booking
         * with the order id, shop id, date and ids from AppointCommand plus isCoupon, and its
         * reply is handled in handleResponse; "No" only closes the dialog.
         */
        private void dialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShopAppointListActivity.this);
            builder.setMessage("您是否确定预约？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShopAppointNormalOrder shop = new ShopAppointNormalOrder(ShopAppointListActivity.this, AppointCommand.getOrderId(), AppointCommand.getShopId(), AppointCommand.getAppointmentDate(), AppointCommand.getIds(), isCoupon);
                    shop.DoAndShowProgress(ShopAppointListActivity.this);
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        class ViewHolder {
            ImageView item_img;
            TextView title;
            TextView tv_distence;
            TextView tv_item_techCount;
            TextView tv_item_attiCount;
            TextView tv_item_envCount;
            TextView tv_location;
            TextView tv_prepreAppoint_personNum;
            RelativeLayout rl_prepreAppoint;
        }
    }

    /**
     * Stops the client on the first fix, so only one automatic list request is sent per
     * startLocationService call. loadType is left as it is, so the reply replaces the rows.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            city = location.getCity();
            mLocationClient.stop();
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Stored as text, for example 31.2 becomes "31.2". The list tasks take strings, and
            // onItemClick parses them back to doubles.
            lon = String.valueOf(longitude);
            lat = String.valueOf(latitude);
            ShopAppointListByRefresh shop = new ShopAppointListByRefresh(ShopAppointListActivity.this, lon, lat, city, appointmentDate);
            shop.Do();
        }
    }

    /**
     * Called once from onCreate. The listener is registered before start so the first fix is not
     * missed, and the progress dialog stays up until that fix arrives.
     */
    public void startLocationService(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setOpenGps(true); // 打开GPS
        option.setCoorType("bd09ll"); //设置返回经纬度坐标类型
        // Asks for address data, which is where the city read in the callback comes from.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        dialog = CustomProgressDialog.createDialog(this);
        dialog.show();
    }
}
