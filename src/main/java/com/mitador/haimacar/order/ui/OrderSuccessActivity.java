/*
 * Shows whether an order's payment succeeded and offers the next step: after success, booking or
 * closing; after failure, a retry through Alipay; in either case, sharing a voucher. The order id
 * comes in as the intent action and the success and coupon flags come as extras, and initLayout
 * redraws the screen from isPaySuccess and isCoupon. A retry runs as a chain: zhifubaoUtil.check
 * posts its answer to mHandler, which requests payment parameters through ZhifubaoOrder.
 * handleResponse passes those parameters to zhifubaoUtil.pay, and the pay result returns to
 * mHandler, which sets isPaySuccess and redraws. The result code set on exit tells the caller
 * whether this was a coupon order.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.GetShareVoucherURL4Webchat;
import com.mitador.haimacar.order.task.ZhifubaoOrder;
import com.mitador.haimacar.order.zhifubao.util.PayResult;
import com.mitador.haimacar.order.zhifubao.util.ZhifubaoPayUtil;
import com.mitador.haimacar.shop.ui.AppointActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessActivity extends Activity implements ResponseUiHandler,
        OnClickListener {

    private ImageView iv_zhifu, btn_share;
    private TextView tv_zhifu_text1;
    private TextView tv_shop, tv_title;
    private String orderId;
    /**
     * Starts from the "isSuccess" extra and becomes true only after the SDK reports a successful
     * payment; it decides what btn_shop does.
     */
    private boolean isPaySuccess;
    private String sharedTitle;
    /**
     * Taken from the "isCoupon" extra; it chooses the screen text and which result code is
     * returned on exit.
     */
    private boolean isCoupon;
    /**
     * Created in onCreate with mHandler, which receives both its installed-client check and its
     * pay result.
     */
    private ZhifubaoPayUtil zhifubaoUtil;

    /**
     * Created on the activity's thread, so its messages are handled there and may update views
     * directly.
     */
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // pay result
                case ZhifubaoPayUtil.SDK_PAY_FLAG:
                    // The SDK result string is wrapped in PayResult, and only the status code
                    // decides success.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderSuccessActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        isPaySuccess = true;
                        // Redraws the screen into its success form, so btn_shop now leads to
                        // booking or closing instead of paying.
                        initLayout();
                    } else {
                        Toast.makeText(OrderSuccessActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Alipay client installed check
                case ZhifubaoPayUtil.SDK_CHECK_FLAG:
                    // The check message carries a Boolean. Only when the client is present is the
                    // server asked for payment parameters for orderId.
                    boolean isCheck = (Boolean) msg.obj;
                    if(isCheck){
                        ZhifubaoOrder order = new ZhifubaoOrder(OrderSuccessActivity.this, orderId);
                        order.DoAndShowProgress(OrderSuccessActivity.this);
                    }else{
                        Toast.makeText(OrderSuccessActivity.this, "支付宝客户端未安装", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersuccess);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_shop).setOnClickListener(this);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_zhifu_text1 = (TextView) findViewById(R.id.tv_zhifu_text1);
        iv_zhifu = (ImageView) findViewById(R.id.iv_zhifu);
        // The order id arrives as the intent action rather than as an extra.
        orderId = getIntent().getAction();
        isPaySuccess = getIntent().getBooleanExtra("isSuccess", false);
        sharedTitle = getIntent().getStringExtra("title");
        isCoupon = getIntent().getBooleanExtra("isCoupon", false);
        initLayout();
        zhifubaoUtil = new ZhifubaoPayUtil(this, mHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key returns the same result code, chosen by isCoupon, as the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCoupon) {
                setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
            } else {
                setResult(MyConstant.ORDERSUCCRESS_FINISH);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When booking reports completion, this screen closes too and tells its caller, and a
        // coupon gets a different code than on the back path.
        if (resultCode == MyConstant.APPOINTSUCCRESS_FINISH) {
            if (isCoupon) {
                setResult(MyConstant.COUPON_ORDERSUCCRESS);
            } else {
                setResult(MyConstant.ORDERSUCCRESS_FINISH);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (isCoupon) {
                    setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
                } else {
                    setResult(MyConstant.ORDERSUCCRESS_FINISH);
                }
                finish();
                break;

            case R.id.btn_share:
                GetShareVoucherURL4Webchat getUrl = new GetShareVoucherURL4Webchat(this, orderId);
                getUrl.DoAndShowProgress(OrderSuccessActivity.this);
                break;

            case R.id.btn_shop:
                // After success, a coupon closes with 111 and a normal order goes on to booking.
                // Before success the button pays again through Alipay, starting with the client
                // check (message 2 to mHandler).
                if (isPaySuccess) {
                    if(isCoupon){
                        setResult(MyConstant.COUPON_ORDERSUCCRESS);
                        finish();
                    }else{
                        Intent intent = new Intent(this, AppointActivity.class);
                        intent.setAction(orderId);
                        intent.putExtra("icCoupon", false);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    zhifubaoUtil.check();
                }
                break;
        }
    }

    @Override
    public void handleResponse(String name, int code, Object response) {
        if(name.equalsIgnoreCase(ZhifubaoOrder.class.getName())){
            if (code == ResponseCode.OK) {
                try {
                    JSONObject object = new JSONObject((String) response);
                    // The reply's "params" field is handed to the Alipay SDK as is, and the
                    // outcome comes back to mHandler.
                    String params = JsonUtils.getStringIfHas(object, "params");
                    zhifubaoUtil.pay(params);// 支付宝支付
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, (CharSequence) response);
            }
        } else if (name.equalsIgnoreCase(GetShareVoucherURL4Webchat.class
                .getName())) {
            if (code == ResponseCode.OK) {
                try {
                    getSharedDialog((String) response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, (CharSequence) response);
            }
        }
    }

    /**
     * Sets every view for both outcomes because it runs again after a retry succeeds and must
     * overwrite the failure layout; the coupon flag changes only the success text.
     */
    private void initLayout() {

        if (isPaySuccess) {
            if (isCoupon) {
                tv_zhifu_text1.setText(getResources().getString(R.string.order_success_text1));
                btn_share.setVisibility(View.VISIBLE);
            } else {
                tv_zhifu_text1.setText(getResources().getString(R.string.order_success_text2));
                btn_share.setVisibility(View.VISIBLE);
            }
            iv_zhifu.setImageResource(R.drawable.iv_success);
            tv_title.setText(getResources().getString(R.string.order_success_title));
            tv_shop.setText("去预约");
        } else {
            iv_zhifu.setImageResource(R.drawable.iv_fail);
            tv_title.setText(getResources().getString(R.string.order_fail_title));
            tv_zhifu_text1.setText(getResources().getString(R.string.order_fail_text1));
            tv_shop.setText("去付款");
            btn_share.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the reply the same way as the order list: url, title and description are passed to
     * ShardDialog as extras.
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

}
