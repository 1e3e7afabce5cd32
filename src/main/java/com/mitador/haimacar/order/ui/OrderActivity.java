/*
 * Shows an order payment screen built from the order JSON in the "result" intent extra, listing
 * its service packages and offering two payment paths, or a cancel row when a voucher covers the
 * whole price. onCreate binds views and prepares the WeChat request and the Zhifubao helper, then
 * init fills the header and the list that InnearAdapter renders. The Zhifubao path runs check, an
 * SDK_CHECK_FLAG message, a ZhifubaoOrder request, handleResponse, pay, then an SDK_PAY_FLAG
 * message. The WeChat path runs a WX_pay request, handleResponse and sendWiXinPayReq, and onResume
 * reads the outcome back from WixinOrderResultComm. OrderSuccessActivity or AppointActivity
 * results are mapped by onActivityResult to this screen's own result code before it finishes.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.WX_pay;
import com.mitador.haimacar.order.task.ZhifubaoOrder;
import com.mitador.haimacar.order.weixinzhifu.util.WixinOrderResultComm;
import com.mitador.haimacar.order.zhifubao.util.PayResult;
import com.mitador.haimacar.order.zhifubao.util.ZhifubaoPayUtil;
import com.mitador.haimacar.shop.ui.AppointActivity;
import com.mitador.haimacar.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements ResponseUiHandler,
	View.OnClickListener {

    private TextView tv_car_order_num;
    private ImageView iv_car_image;
    private TextView tv_car_name;
    private TextView tv_car_length;
    private TextView tv_car_order_price;
    private Button btn_zhifubao;
    private ListView listview;

    /**
     * Service package rows parsed from "serverPackages"; the adapter reads this list directly, so
     * every change must be followed by notifyDataSetChanged.
     */
    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    private InnearAdapter adapter;
    /**
     * Read in init, sent with both payment requests and set as the action of every intent this
     * screen starts.
     */
    private String orderId;
    private ZhifubaoPayUtil zhifubaoUtil;
    private ImageView iv_car_order_price_bg1;
    private ImageView iv_car_order_price_bg2;
    private TextView tv_car_order_couponPrice;
    private TextView tv_car_order_realityPrice;
    private LinearLayout ll_invitation;
    private RelativeLayout rl_cancel;
    /**
     * True only when a voucher exists and payPrice is exactly "0"; it makes the back button and
     * back key report a finish code to the caller.
     */
    private boolean isInvitation = false;
    private Button btn_order_wixinzhifu;
    /**
     * From the "isCoupon" extra, false when absent; it picks between coupon and order result codes
     * and is forwarded to OrderSuccessActivity.
     */
    private boolean isCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_order);
	tv_car_order_num = (TextView) findViewById(R.id.tv_car_order_num);
	iv_car_image = (ImageView) findViewById(R.id.iv_car_image);
	tv_car_name = (TextView) findViewById(R.id.tv_car_name);
	tv_car_length = (TextView) findViewById(R.id.tv_car_length);
	tv_car_order_price = (TextView) findViewById(R.id.tv_car_order_price);
	btn_zhifubao = (Button) findViewById(R.id.btn_order_zhifubao);
	btn_order_wixinzhifu = (Button) findViewById(R.id.btn_order_wixinzhifu);
	listview = (ListView) findViewById(R.id.listView);
	iv_car_order_price_bg1 = (ImageView) findViewById(R.id.iv_car_order_price_bg1);
	iv_car_order_price_bg2 = (ImageView) findViewById(R.id.iv_car_order_price_bg2);
	rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
	ll_invitation = (LinearLayout) findViewById(R.id.ll_invitation);
	tv_car_order_couponPrice = (TextView) findViewById(R.id.tv_car_order_couponPrice);
	tv_car_order_realityPrice = (TextView) findViewById(R.id.tv_car_order_realityPrice);

	// Both payment buttons get the same height, derived from the screen width in initHeight.
	initHeight(btn_zhifubao);
	initHeight(btn_order_wixinzhifu);

	findViewById(R.id.btn_back).setOnClickListener(this);
	findViewById(R.id.btn_cancel).setOnClickListener(this);
	btn_zhifubao.setOnClickListener(this);
	btn_order_wixinzhifu.setOnClickListener(this);
	listview.setDivider(getResources().getDrawable(R.color.translucent));
	listview.setDividerHeight(1);
	listview.setSelector(R.color.translucent);
	adapter = new InnearAdapter();
	listview.setAdapter(adapter);
	// req must exist before genWiXinPayReq fills its fields; WixinOrderResultComm is initialised
	// here, before onResume first checks isChoose().
	req = new PayReq();
	msgApi.registerApp("YOUR_WECHAT_APP_ID");
	WixinOrderResultComm.init();
	// mHandler receives this helper's check and pay outcomes as SDK_CHECK_FLAG and SDK_PAY_FLAG
	// messages.
	zhifubaoUtil = new ZhifubaoPayUtil(this, mHandler);
	isCoupon = getIntent().getBooleanExtra("isCoupon", false);
	// A malformed order or "serverPackages" string throws JSONException part way through init,
	// leaving the views filled only up to that point.
	try {
	    init();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Height is (screen width − 20) / 7 pixels, e.g. 720 → 100; the cast needs the button's parent
     * to be a LinearLayout, or it throws ClassCastException.
     */
    private void initHeight(Button btn) {
	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	int width = wm.getDefaultDisplay().getWidth();
	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) btn.getLayoutParams(); // 取控件当前的布局参数
	linearParams.height = (width - 20) / 7;
	btn.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

    }

    private void init() throws JSONException {
	String result = getIntent().getStringExtra("result");

	JSONObject jsonObject = new JSONObject(result);
	orderId = JsonUtils.getStringIfHas(jsonObject, "orderId");
	String orderNum = JsonUtils.getStringIfHas(jsonObject, "orderNum");
	tv_car_order_num.setText(Utils.appendSeprator(orderNum, " ", 4));
	String image = JsonUtils.getStringIfHas(jsonObject, "carBrandImg");
	ImageLoader.getInstance().displayImage(image, iv_car_image);

	// Kept for the "title" extra that every OrderSuccessActivity intent carries.
	sharedTitle = JsonUtils.getStringIfHas(jsonObject, "carModelName");
	tv_car_name.setText(JsonUtils.getStringIfHas(jsonObject, "carModelName"));
	String displacement = JsonUtils.getStringIfHas(jsonObject, "displacement");
	String fuelTypeName = JsonUtils
		.getStringIfHas(jsonObject, "fuelTypeName");
	String gearBoxTypeName = JsonUtils.getStringIfHas(jsonObject,
		"gearBoxTypeName");
	// Example with displacement "1.6L": fuel and gearbox both empty gives "1.6L"; gearbox "AT" and
	// fuel "Petrol" gives "1.6L(AT-Petrol)"; gearbox "AT" only gives "1.6L(AT)".
	if (TextUtils.isEmpty(fuelTypeName) && TextUtils.isEmpty(gearBoxTypeName)) {
	    tv_car_length.setText(displacement);
	} else if (!TextUtils.isEmpty(fuelTypeName)) {
	    tv_car_length.setText(displacement + "(" + gearBoxTypeName + "-"
		    + fuelTypeName + ")");
	} else {
	    tv_car_length.setText(displacement + "(" + gearBoxTypeName + ")");
	}
	String couponCount = JsonUtils.getStringIfHas(jsonObject, "couponCount");
	String voucherPrice = JsonUtils.getStringIfHas(jsonObject, "voucherPrice");
	// The literal text "null" counts as no voucher; with a voucher, the invitation row shows the
	// voucher and the remaining price over the second background.
	if (!TextUtils.isEmpty(voucherPrice) && !voucherPrice.equals("null")) {

	    ll_invitation.setVisibility(View.VISIBLE);
	    iv_car_order_price_bg1.setVisibility(View.GONE);
	    iv_car_order_price_bg2.setVisibility(View.VISIBLE);
	    tv_car_order_couponPrice.setText("￥" + voucherPrice);
	    String payPrice = JsonUtils.getStringIfHas(jsonObject, "payPrice");
	    tv_car_order_realityPrice.setText("￥"
		    + payPrice);
	    // Only the exact text "0" hides both payment buttons, shows the cancel row and sets
	    // isInvitation; any other text keeps payment available.
	    if (payPrice.equals("0")) {
		btn_zhifubao.setVisibility(View.GONE);
		btn_order_wixinzhifu.setVisibility(View.GONE);
		rl_cancel.setVisibility(View.VISIBLE);
		isInvitation = true;
	    } else {
		btn_zhifubao.setVisibility(View.VISIBLE);
		btn_order_wixinzhifu.setVisibility(View.VISIBLE);
		rl_cancel.setVisibility(View.GONE);
	    }
	    // The full order price is shown with the coupon count, e.g. orderPrice "200" and
	    // couponCount "2" give "￥200(2)".
	    if (!TextUtils.isEmpty(couponCount) && !couponCount.equals("null")) {
		tv_car_order_price.setText("￥"
			+ JsonUtils.getStringIfHas(jsonObject, "orderPrice") + "(" + couponCount + ")");
	    } else {
		tv_car_order_price.setText("￥"
			+ JsonUtils.getStringIfHas(jsonObject, "orderPrice"));
	    }

	} else {
	    ll_invitation.setVisibility(View.GONE);
	    iv_car_order_price_bg1.setVisibility(View.VISIBLE);
	    iv_car_order_price_bg2.setVisibility(View.GONE);
	    btn_zhifubao.setVisibility(View.VISIBLE);
	    btn_order_wixinzhifu.setVisibility(View.VISIBLE);
	    rl_cancel.setVisibility(View.GONE);
	    // Without a voucher, the payable price is shown as the order price. As in the voucher
	    // branch, a couponCount of "null" is treated as empty.
	    if (!TextUtils.isEmpty(couponCount) && !couponCount.equals("null")) {
		tv_car_order_price.setText("￥"
			+ JsonUtils.getStringIfHas(jsonObject, "payPrice") + "(" + couponCount + ")");
	    } else {
		tv_car_order_price.setText("￥"
			+ JsonUtils.getStringIfHas(jsonObject, "payPrice"));
	    }

	}
	// The packages arrive as a JSON array string; each element becomes one list row.
	String serverPackages = JsonUtils.getStringIfHas(jsonObject,
		"serverPackages");
	// Clearing first keeps rows from doubling if init runs again.
	dataList.clear();
	JSONArray array_serverPackages = new JSONArray(serverPackages);
	for (int i = 0; i < array_serverPackages.length(); i++) {
	    dataList.add(array_serverPackages.getJSONObject(i));
	}

	adapter.notifyDataSetChanged();
    }

    /**
     * A WeChat payment returns here rather than to a callback, so the choose flag set in
     * sendWiXinPayReq decides whether to open the result screen with the stored success flag.
     */
    protected void onResume() {
	super.onResume();
	if (WixinOrderResultComm.isChoose()) {
	    Intent intent = new Intent(OrderActivity.this,
		    OrderSuccessActivity.class);
	    intent.putExtra("isSuccess", WixinOrderResultComm.isSuccess());
	    // The flags are already copied into the intent when WixinOrderResultComm.init() runs.
	    WixinOrderResultComm.init();
	    intent.setAction(orderId);
	    intent.putExtra("isCoupon", isCoupon);
	    intent.putExtra("title", sharedTitle);
	    startActivityForResult(intent, 0);
	}
    }
    
    /**
     * On the back key, an invitation order reports its finish code first; the screen finishes on
     * every back press, and super still receives the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (isInvitation) {
    			if(isCoupon){
    				setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
    			}else{
    				setResult(MyConstant.ORDER_FINISH);
    			}
    			
    		}
    		finish();
		}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Filled by genWiXinPayReq and sent by sendWiXinPayReq; one instance is reused for every
     * WeChat attempt.
     */
    PayReq req;
    /**
     * Created at field initialisation with this activity as context, so it exists before onCreate
     * registers it.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_back:
	    if (isInvitation) {
    			if(isCoupon){
    				setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
    			}else{
    				setResult(MyConstant.ORDER_FINISH);
    			}
			
		}
	    finish();
	    break;
	// In the coupon flow cancel returns COUPON_ORDERSUCCRESS straight away; otherwise
	// AppointActivity opens for this order, and its APPOINTSUCCRESS_FINISH result is handled in
	// onActivityResult.
	case R.id.btn_cancel:
		if (isCoupon) {
			setResult(MyConstant.COUPON_ORDERSUCCRESS);
			finish();
		}else{
			Intent intent = new Intent(this, AppointActivity.class);
		    intent.setAction(orderId);
		    intent.putExtra("icCoupon", false);
		    startActivityForResult(intent, 0);
		}
	    
	    break;
	case R.id.btn_order_zhifubao:
	    // No order request is sent yet; the check result comes back as an SDK_CHECK_FLAG message.
	    zhifubaoUtil.check();
	    break;
	case R.id.btn_order_wixinzhifu:
	    // The server reply reaches handleResponse under WX_pay's class name as token.
	    WX_pay pay = new WX_pay(this, orderId);
	    pay.DoAndShowProgress(this);
	    break;
	default:
	    break;
	}

    }

    /* 支付宝支付结果 */
    public Handler mHandler = new Handler() {
	// Status "9000" opens the result screen as success, "8000" only shows a pending toast and
	// stays here, and any other status opens it as failure.
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case ZhifubaoPayUtil.SDK_PAY_FLAG: {
		PayResult payResult = new PayResult((String) msg.obj);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
		    Intent intent = new Intent(OrderActivity.this,
			    OrderSuccessActivity.class);
		    intent.putExtra("isSuccess", true);
		    intent.setAction(orderId);
		    intent.putExtra("isCoupon", isCoupon);
		    intent.putExtra("title", sharedTitle);
		    startActivityForResult(intent, 0);

		} else {
		    // “8000”代表支付结果还在等待确认
		    if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(OrderActivity.this, "支付结果确认中",
				Toast.LENGTH_SHORT).show();

		    } else {
			// 其他值就判断为支付失败
			Intent intent = new Intent(OrderActivity.this,
				OrderSuccessActivity.class);
			intent.putExtra("isSuccess", false);
			intent.setAction(orderId);
			intent.putExtra("title", sharedTitle);
			intent.putExtra("isCoupon", isCoupon);
			startActivityForResult(intent, 0);
		    }
		}
		break;
	    }
	    case ZhifubaoPayUtil.SDK_CHECK_FLAG: {
		// The check outcome arrives as a Boolean; true sends the ZhifubaoOrder request, false
		// shows a not-installed toast.
		boolean isCheck = (Boolean) msg.obj;
		if(isCheck){
		    ZhifubaoOrder order = new ZhifubaoOrder(OrderActivity.this, orderId);
		    order.DoAndShowProgress(OrderActivity.this);
		}else{
		    Toast.makeText(OrderActivity.this, "支付宝客户端未安装", Toast.LENGTH_SHORT).show();
		}
		break;
	    }
	    default:
		break;
	    }
	}

    };
    private String sharedTitle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == MyConstant.INVITATION_ORDERSUCCRESS_FINISH){
		if(isCoupon){
			setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
		}else{
			setResult(MyConstant.ORDER_FINISH);
		}

	    finish();
	}else if(resultCode == MyConstant.APPOINTSUCCRESS_FINISH){
		if(isCoupon){
			setResult(MyConstant.COUPON_ORDERSUCCRESS);
		}else{
			setResult(MyConstant.ORDER_FINISH);
		}
		finish();
	}else if(resultCode == MyConstant.ORDERSUCCRESS_FINISH){
		setResult(MyConstant.ORDER_FINISH);
		finish();
	}else if (resultCode == MyConstant.COUPON_ORDERSUCCRESS) {
		setResult(MyConstant.COUPON_ORDERSUCCRESS);
		finish();
	}else if (resultCode == MyConstant.COUPON_ORDERSUCCRESS_FINISH) {
		setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
		finish();
	}
    }

    @Override
    public void handleResponse(String token, int code, Object result) {
	if (token.equalsIgnoreCase(ZhifubaoOrder.class.getName())) {
	    if (code == ResponseCode.OK) {
		try {
		    JSONObject jsonObject = new JSONObject((String) result);
		    // The server's "params" string is handed unchanged to the Zhifubao helper, whose
		    // outcome returns as SDK_PAY_FLAG.
		    String pay = JsonUtils.getStringIfHas(jsonObject, "params");
		    zhifubaoUtil.pay(pay);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    } else {
		ToastUtils.show(this, (CharSequence) result);
	    }

	}else if (token.equalsIgnoreCase(WX_pay.class.getName())) {
	    if (code == ResponseCode.OK) {
			try {
				sendWiXinPayReq((String) result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
		} else {
		    ToastUtils.show(this, (CharSequence) result);
		}

	}
    }
    /**
     * The choose flag and order id are stored before sending, so onResume knows on return that a
     * WeChat payment was started; req must be filled before sendReq.
     */
    private void sendWiXinPayReq(String result) throws JSONException {
	WixinOrderResultComm.setChoose(true);
	WixinOrderResultComm.setOrderId(orderId);
	genWiXinPayReq(result);

	msgApi.registerApp("YOUR_WECHAT_APP_ID");
	msgApi.sendReq(req);
    }
    /**
     * The server fields partnerid, prepayid, package, noncestr, timestamp and sign are copied into
     * the shared req as they are; a missing key yields whatever getStringIfHas returns.
     */
    private void genWiXinPayReq(String result) throws JSONException {
	JSONObject obj = new JSONObject(result);
	String MCH_ID = JsonUtils.getStringIfHas(obj, "partnerid");
	String prepay_id = JsonUtils.getStringIfHas(obj, "prepayid");
	String packageValue = JsonUtils.getStringIfHas(obj, "package");
	String nonceStr = JsonUtils.getStringIfHas(obj, "noncestr");
	String timeStamp = JsonUtils.getStringIfHas(obj, "timestamp");
	String sign = JsonUtils.getStringIfHas(obj, "sign");
	req.appId = "YOUR_WECHAT_APP_ID";
	req.partnerId = MCH_ID;
	req.prepayId = prepay_id;
	req.packageValue = packageValue;
	req.nonceStr = nonceStr;
	req.timeStamp = timeStamp;
	req.sign = sign;

    }
    /**
     * One row per dataList entry, with the position used as the item id.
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
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    // New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
	    // reuse the tag, so every field must be reset below.
	    if (convertView == null) {
		convertView = LayoutInflater.from(OrderActivity.this).inflate(R.layout.adapter_couponpackagesdetails, null);
		holder = new ViewHolder();

		holder.tv_serve_name = (TextView) convertView
			.findViewById(R.id.tv_serve_name);
		holder.tv_serve_num = (TextView) convertView
			.findViewById(R.id.tv_serve_num);
		holder.iv_serve_bg = (ImageView) convertView
			.findViewById(R.id.iv_serve_bg);
		holder.iv_details = (ImageView) convertView
			.findViewById(R.id.iv_details);
		holder.ll_help = (LinearLayout) convertView
			.findViewById(R.id.ll_help);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    final JSONObject jsonObject = dataList.get(position);
	    // The row's JSON is stored as a tag on the background view, and the details icon is hidden
	    // on every row.
	    holder.iv_serve_bg.setTag(jsonObject);
	    holder.iv_details.setVisibility(View.GONE);
	    holder.tv_serve_name.setText(JsonUtils.getStringIfHas(jsonObject,
		    "serverPackagesName"));
	    // The count gets the suffix "次", e.g. "3" becomes "3次".
	    holder.tv_serve_num.setText(JsonUtils.getStringIfHas(jsonObject,
		    "count")
		    + "次");

	    // Backgrounds follow list shape, e.g. three rows get evaluate_top, white_bg,
	    // evaluate_bottom, and a single row gets bg_shape1.
	    if (dataList.size() == 1) {
		holder.iv_serve_bg.setBackgroundResource(R.drawable.bg_shape1);
	    } else if (position == 0) {
		holder.iv_serve_bg
			.setBackgroundResource(R.drawable.evaluate_top);
	    } else if (position == dataList.size() - 1) {
		holder.iv_serve_bg
			.setBackgroundResource(R.drawable.evaluate_bottom);
	    } else {
		holder.iv_serve_bg.setBackgroundResource(R.drawable.white_bg);
	    }
	    return convertView;
	}

	/**
	 * Holds the row's looked-up views so recycled rows skip findViewById.
	 */
	class ViewHolder {
	    TextView tv_serve_name;
	    TextView tv_serve_num;
	    ImageView iv_serve_bg;
	    ImageView iv_details;
	    LinearLayout ll_help;
	}

    }

}
