/*
 * Shows a created order and lets the user pay it through one of two channels. Order data is read
 * from the JSON string passed as "result". The WeChat path asks the server through WX_pay, builds
 * a PayReq from the reply and sends it through IWXAPI. sendWiXinPayReq marks WixinOrderResultComm
 * as chosen, and onResume reads that flag when the user comes back. The zhifubao path runs
 * ZhifubaoPayUtil.check, whose answer arrives in mHandler. ZhifubaoOrder then fetches the pay
 * string, and the payment outcome also arrives in mHandler. onActivityResult maps
 * OrderSuccessActivity's result codes to this screen's own result and closes, sending the outcome
 * back to PayActivity.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.mitador.haimacar.util.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 * 
 */
public class PayModeActivity extends Activity implements ResponseUiHandler, View.OnClickListener {

    /**
     * 支付宝支付
     */
    private Button btn_zhifubao;
    /**
     * 微信支付
     */
    private Button btn_order_wixinzhifu;

    /**
     * Read from the "result" JSON. It is sent with WX_pay and ZhifubaoOrder, stored in
     * WixinOrderResultComm and set as the intent action for OrderSuccessActivity.
     */
    private String orderId;

    private TextView tv_car_order_num;
    private TextView tv_car_order_price;
    private TextView tv_car_invitation_price;
    private TextView tv_car_pay_price;
    private RelativeLayout rl_invitation;

    /**
     * Chooses between COUPON_* and ORDER_FINISH result codes on back and after
     * OrderSuccessActivity returns, and is sent to that screen as "isCoupon".
     */
    private boolean isCoupon=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymode);

        btn_zhifubao = (Button) findViewById(R.id.btn_order_zhifubao);
        btn_order_wixinzhifu = (Button) findViewById(R.id.btn_order_wixinzhifu);

        tv_car_order_num = (TextView) findViewById(R.id.tv_car_order_num);
        tv_car_order_price = (TextView) findViewById(R.id.tv_car_order_price);
        tv_car_invitation_price = (TextView) findViewById(R.id.tv_car_invitation_price);
        tv_car_pay_price = (TextView) findViewById(R.id.tv_car_pay_price);
        rl_invitation = (RelativeLayout) findViewById(R.id.rl_invitation);

        // Sizes both pay buttons from the screen width before they are first laid out.
        initHeight(btn_zhifubao);
        initHeight(btn_order_wixinzhifu);

        findViewById(R.id.btn_back).setOnClickListener(this);

        btn_zhifubao.setOnClickListener(this);
        btn_order_wixinzhifu.setOnClickListener(this);

        // mHandler is set in a field initializer, so it already exists here when the util is
        // handed the handler it posts check and pay results to.
        zhifubaoUtil = new ZhifubaoPayUtil(this, mHandler);

        // One PayReq is kept for the activity's life and refilled by genWiXinPayReq on each WX_pay
        // reply.
        req = new PayReq();
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Runs before the first onResume, which tests WixinOrderResultComm.isChoose.
        WixinOrderResultComm.init();

        try {
            // If "result" is not valid JSON, the exception is only printed and the views keep
            // their layout defaults.
            init();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() throws JSONException {
        String result = getIntent().getStringExtra("result");

        JSONObject obj = new JSONObject(result);
        // 订单ID
        orderId = JsonUtils.getStringIfHas(obj, "orderId");
        String order_num = JsonUtils.getStringIfHas(obj, "orderNum");
        // 订单编号
        tv_car_order_num.setText(Utils.appendSeprator(order_num, " ", 4));
        // 订单金额
        tv_car_order_price.setText("￥" + JsonUtils.getStringIfHas(obj, "orderPrice"));
        // 卡券金额
        // 没有是NULL
        String voucherPrice = JsonUtils.getStringIfHas(obj, "voucherPrice");
        // TextUtils.isEmpty treats both null and "" as no voucher, so a missing voucherPrice shows
        // ￥0.
        if (TextUtils.isEmpty(voucherPrice)) {
            tv_car_invitation_price.setText("￥0");
        } else {
            tv_car_invitation_price.setText("￥" + voucherPrice);

        }
        // 实付款
        tv_car_pay_price.setText("￥" + JsonUtils.getStringIfHas(obj, "payPrice"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only in sendWiXinPayReq, so this branch runs when the screen returns
        // after a WeChat request was sent. isSuccess is copied into the intent before the shared
        // holder is re-initialised.
        if (WixinOrderResultComm.isChoose()) {
            Intent intent = new Intent(this, OrderSuccessActivity.class);
            intent.putExtra("isSuccess", WixinOrderResultComm.isSuccess());
            WixinOrderResultComm.init();
            // The order id travels as the intent action rather than as an extra.
            intent.setAction(orderId);
            intent.putExtra("isCoupon", isCoupon);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Tells PayActivity to close as well; only ORDER_FINISH is acted on there.
                if(isCoupon){
                    setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
                }else{                    
                    setResult(MyConstant.ORDER_FINISH);                    
                }
                finish();
                break;
            case R.id.btn_order_wixinzhifu:
                // The reply comes back to handleResponse under WX_pay's class name.
                WX_pay pay = new WX_pay(PayModeActivity.this, orderId);
                pay.DoAndShowProgress(PayModeActivity.this);
                break;
            case R.id.btn_order_zhifubao:
                // Only starts the check; the answer is posted to mHandler as SDK_CHECK_FLAG.
                zhifubaoUtil.check();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps OrderSuccessActivity's result to this screen's result and closes. Example:
        // INVITATION_ORDERSUCCRESS_FINISH with isCoupon false becomes ORDER_FINISH, which then
        // closes PayActivity too. Codes not listed here leave this screen open.
        if (resultCode == MyConstant.INVITATION_ORDERSUCCRESS_FINISH) {
            //微信支付成功
            
            
            if(isCoupon){
                setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
            }else{                    
                setResult(MyConstant.ORDER_FINISH);                    
            }
            finish();
        } else if (resultCode == MyConstant.APPOINTSUCCRESS_FINISH) {
            // 微信支付失败
            if(isCoupon){
                setResult(MyConstant.COUPON_ORDERSUCCRESS);
            }else{                    
                setResult(MyConstant.ORDER_FINISH);                    
            }
            finish();
        }
        //支付宝失败
        else if(resultCode==MyConstant.ORDERSUCCRESS_FINISH){
            // This code becomes ORDER_FINISH whatever isCoupon is, while the two coupon codes
            // below are passed through unchanged.
            setResult(MyConstant.ORDER_FINISH);
            finish();
        }else if(resultCode==MyConstant.COUPON_ORDERSUCCRESS){//来自优惠卷
            //111为优惠卷失败、112为成功
            setResult(MyConstant.COUPON_ORDERSUCCRESS);
            finish();
        }else if(resultCode==MyConstant.COUPON_ORDERSUCCRESS_FINISH){//优惠卷成功
            setResult(MyConstant.COUPON_ORDERSUCCRESS_FINISH);
            finish();
        }
    }

    @Override
    public void handleResponse(String token, int code, Object result) {
        // On a ZhifubaoOrder success, the "params" string from the reply is handed to
        // zhifubaoUtil.pay, whose result reaches mHandler as SDK_PAY_FLAG. A JSON error is only
        // printed, with no toast.
        if (token.equalsIgnoreCase(ZhifubaoOrder.class.getName())) {
            if (code == ResponseCode.OK) {
                try {
                    JSONObject obj = new JSONObject((String) result);
                    // 支付字符串
                    String pay = JsonUtils.getStringIfHas(obj, "params");
                    zhifubaoUtil.pay(pay);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(PayModeActivity.this, (CharSequence) result);
            }
        } else if (token.equalsIgnoreCase(WX_pay.class.getName())) {
            if (code == ResponseCode.OK) {
                try {
                    // Builds and sends the WeChat PayReq from the server's signed fields.
                    sendWiXinPayReq((String) result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(PayModeActivity.this, (CharSequence) result);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initHeight(Button btn) {
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Button height is (width - 20) / 7 in integer pixels. For example, 720 gives 700 / 7 =
        // 100, and 1080 gives 1060 / 7 = 151. The cast below requires each button's parent to be a
        // LinearLayout.
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        linearParams.height = (width - 20) / 7;
        btn.setLayoutParams(linearParams);
    }

    /**
     * ***************************************************** 微信支付
     * *****************************************************
     */
    PayReq req;
    /**
     * Created during construction with a null app id; the id is set later by registerApp.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(PayModeActivity.this, null);

    private void sendWiXinPayReq(String result) throws JSONException {
        // 记录回调
        WixinOrderResultComm.setChoose(true);
        // The flag and order id are stored before the request goes out, so the onResume after
        // returning from the WeChat app finds them.
        WixinOrderResultComm.setOrderId(orderId);

        // 生成订单信息
        genWiXinPayReq(result);
        // Registers the app id again just before sending, matching the req.appId set in
        // genWiXinPayReq.
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    private void genWiXinPayReq(String result) throws JSONException {
        // Copies the server's signed fields one to one into req; each JSON key maps to the
        // matching PayReq field.
        JSONObject obj = new JSONObject(result);

        // 商户ID
        String MCH_ID = JsonUtils.getStringIfHas(obj, "partnerid");
        // 预支付产生的ID
        String prepay_id = JsonUtils.getStringIfHas(obj, "prepayid");
        // package 字段
        String packageValue = JsonUtils.getStringIfHas(obj, "package");
        // 服务端随机数
        String nonceStr = JsonUtils.getStringIfHas(obj, "noncestr");
        // 服务端生成时间戳
        String timeStamp = JsonUtils.getStringIfHas(obj, "timestamp");
        // 服务端签名
        String sign = JsonUtils.getStringIfHas(obj, "sign");

        // Must be the same id passed to registerApp.
        req.appId = "YOUR_WX_APP_ID";
        // 商户ID
        req.partnerId = MCH_ID;
        // 预支付产生的ID
        req.prepayId = prepay_id;
        // package 字段
        req.packageValue = packageValue;
        // 服务端随机数
        req.nonceStr = nonceStr;
        // 服务端生成时间戳
        req.timeStamp = timeStamp;
        // 服务端签名
        req.sign = sign;
    }

    /**
     * ***************************************************** 支付宝支付
     * *****************************************************
     */
    // 支付宝辅助工具类
    private ZhifubaoPayUtil zhifubaoUtil;
    // 支付结果
    public Handler mHandler = new Handler() {

        // Runs on the main thread, so it can start activities and show toasts directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZhifubaoPayUtil.SDK_PAY_FLAG: {
                    // msg.obj is the raw result string from the pay call; PayResult parses
                    // resultStatus out of it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success and failure both open OrderSuccessActivity and differ only in
                        // the isSuccess extra. The "8000" case only shows a toast and leaves this
                        // screen open.
                        Intent intent = new Intent(PayModeActivity.this, OrderSuccessActivity.class);
                        intent.putExtra("isSuccess", true);
                        intent.setAction(orderId);
                        intent.putExtra("isCoupon", isCoupon);
                        startActivityForResult(intent, 0);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表支付结果还在等待确认
                        Toast.makeText(PayModeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值判断为支付失败
                        Intent intent = new Intent(PayModeActivity.this, OrderSuccessActivity.class);
                        intent.putExtra("isSuccess", false);
                        intent.setAction(orderId);
                        intent.putExtra("isCoupon", isCoupon);
                        startActivityForResult(intent, 0);
                    }
                    break;
                }
                case ZhifubaoPayUtil.SDK_CHECK_FLAG: {
                    // msg.obj must be a Boolean here; unboxing a null would throw.
                    boolean isCheck = (Boolean) msg.obj;
                    if (isCheck) {
                        // 生成订单并支付
                        ZhifubaoOrder order = new ZhifubaoOrder(PayModeActivity.this, orderId);
                        // The reply reaches handleResponse under ZhifubaoOrder's class name, which
                        // then starts the actual payment.
                        order.DoAndShowProgress(PayModeActivity.this);
                    } else {
                        Toast.makeText(PayModeActivity.this, "支付宝客户端未安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

}
