/*
 * Shows the checkout screen for a car order and sends the pay request. It reads car data, prices
 * and service packages from the static PayInfo holder into header views and a list. The user picks
 * a voucher through InvitationChooseDialog, and that choice comes back through the static
 * InvitationChooseComm. onResume reads the choice each time the screen returns to the front,
 * recomputes the amount to pay and writes it and the voucher id back into PayInfo before Pay runs.
 * Server replies reach handleResponse, keyed by task class name. A successful Pay opens
 * PayModeActivity for a result, and its ORDER_FINISH code closes this screen as well.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.Pay;
import com.mitador.haimacar.order.task.PayServerPackageDetails;
import com.mitador.haimacar.order.ui.util.PayInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackageInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackagesDetailsInfo;
import com.mitador.haimacar.ui.InvitationChooseDialog;
import com.mitador.haimacar.ui.util.InvitationChooseComm;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付
 *
 */
public class PayActivity extends Activity implements ResponseUiHandler, View.OnClickListener {

    /**
     * Starts empty, so the list shows no rows until init swaps in PayInfo's package list.
     */
    private List<PayServerPackageInfo> dataList = new ArrayList<PayServerPackageInfo>();
    private ListView listView;
    private InnearAdapter adapter;

    private ImageView iv_car_image;
    private TextView tv_car_name;
    private TextView tv_car_length;
    private TextView tv_car_order_price;
    private TextView tv_invitation;
    private TextView tv_price;
    /**
     * orderPrice is the full total from PayInfo; payPrice is what is left after the voucher and is
     * recomputed in onResume.
     */
    private BigDecimal orderPrice;
    private BigDecimal payPrice;

    /**
     * Sent as the "title" and "price" extras when a package-details response opens
     * PayServerDetailDialog.
     */
    private String detailsTitle = "";
    private String itemPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.rl_invitation).setOnClickListener(this);

        iv_car_image = (ImageView) findViewById(R.id.iv_car_image);
        tv_car_name = (TextView) findViewById(R.id.tv_car_name);
        tv_car_length = (TextView) findViewById(R.id.tv_car_length);
        tv_car_order_price = (TextView) findViewById(R.id.tv_car_order_price);

        tv_invitation = (TextView) findViewById(R.id.tv_invitation);
        tv_price = (TextView) findViewById(R.id.tv_price);
        listView = (ListView) findViewById(R.id.listView);

        // The translucent selector keeps tapped rows from being highlighted; the 1-pixel divider
        // uses the same translucent colour.
        listView.setDivider(getResources().getDrawable(R.color.translucent));
        listView.setDividerHeight(1);
        listView.setSelector(R.color.translucent);

        adapter = new InnearAdapter();
        listView.setAdapter(adapter);

        // Runs before init and before the first onResume, which tests InvitationChooseComm's id to
        // decide whether a voucher applies.
        InvitationChooseComm.init();

        init();
    }

    private void init() {
        // 车图片
        ImageLoader.getInstance().displayImage(PayInfo.getCarImage(), iv_car_image);
        // 车名称
        tv_car_name.setText(PayInfo.getCarName());
        // 排量
        tv_car_length.setText(PayInfo.getDisplacement());

        // 订单金额
        orderPrice = PayInfo.getOrderPrice();
        // String concatenation uses BigDecimal's toString, so a price held as 120.50 shows as
        // ￥120.50 with its scale kept.
        tv_car_order_price.setText("￥" + orderPrice);

        payPrice = PayInfo.getPayPrice();
        // 服务包
        if (PayInfo.getServerPackagesIdlist().size() > 0) {
            // An empty package list leaves the initial empty dataList in place.
            dataList = PayInfo.getServerPackagesIdlist();
        }

        // The adapter was attached before dataList was reassigned, and getCount reads the field on
        // each call, so this refresh makes the new rows appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and again after InvitationChooseDialog closes, so the
        // voucher state is re-read every time.
        if (!TextUtils.isEmpty(InvitationChooseComm.getId())) {
            // 卡券
            tv_invitation.setText(InvitationChooseComm.getTitle());
            // Example: an order of 100 with a voucher worth 30 gives 70, while a voucher worth 120
            // gives -20.
            payPrice = orderPrice.subtract(InvitationChooseComm.getMoney());

            // 实付款
            if (payPrice.floatValue() > 0) {
                // Only a positive difference is shown and stored; the -20 case takes the else
                // branch and stores 0, so PayInfo never holds a negative amount.
                tv_price.setText("￥" + payPrice);
                PayInfo.setPayPrice(payPrice);
            } else {
                tv_price.setText("￥0");
                PayInfo.setPayPrice(new BigDecimal(0));
            }

            // Keeps the voucher id in PayInfo next to the reduced price, so both are in place when
            // the Pay request is built.
            PayInfo.setVouhcerId(InvitationChooseComm.getId());
        } else {
            // 卡券
            tv_invitation.setText("使用卡券");
            // 实付款
            tv_price.setText("￥" + orderPrice);

            // Clears the voucher id and its reduced price so the pay request carries none when no voucher is chosen.
            PayInfo.setVouhcerId("");
            PayInfo.setPayPrice(orderPrice);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_invitation:
                Intent in = new Intent(PayActivity.this, InvitationChooseDialog.class);
                // Passes the full, undiscounted total as a string such as "100.00", not the
                // reduced payPrice.
                in.putExtra("orderPrice", String.valueOf(orderPrice));
                startActivity(in);
                break;
            case R.id.btn_pay:
                // The activity is both the task's context and its response handler; the reply
                // comes back to handleResponse under Pay's class name.
                Pay pay = new Pay(this);
                pay.DoAndShowProgress(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes ORDER_FINISH from PayModeActivity up to the screen that opened this one and
        // closes, so the whole pay flow unwinds together.
        if (resultCode == MyConstant.ORDER_FINISH) {
            setResult(MyConstant.ORDER_FINISH);
            finish();
        }
    }

    /**
     * Tokens are compared case-insensitively with task class names. On failure, result is expected
     * to be a message and is cast to CharSequence for the toast.
     */
    @Override
    public void handleResponse(String token, int code, Object result) {
        // 服务包详情
        if (token.equalsIgnoreCase(PayServerPackageDetails.class.getName())) {
            if (code == ResponseCode.OK) {
                Intent intent = new Intent(PayActivity.this, PayServerDetailDialog.class);
                intent.putExtra("result", (String) result);
                intent.putExtra("title", detailsTitle);
                intent.putExtra("price", itemPrice);
                startActivity(intent);
            } else {
                ToastUtils.show(this, (CharSequence) result);
            }
        }
        // 支付申请
        else if (token.equalsIgnoreCase(Pay.class.getName())) {
            if (code == ResponseCode.OK) {
                // PayInfo is reset before PayModeActivity opens; that screen takes everything it
                // shows from the "result" JSON string, not from PayInfo.
                PayInfo.init();
                Intent intent = new Intent(PayActivity.this, PayModeActivity.class);
                intent.putExtra("result", (String) result);
                // Request code 0 is never checked; onActivityResult acts only on resultCode.
                startActivityForResult(intent, 0);
            } else {
                ToastUtils.show(this, (CharSequence) result);
            }
        }
    }
    

    /**
     * Reads the outer dataList field directly, so reassigning that field and calling
     * notifyDataSetChanged is enough to refresh it.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when there is no recycled view, then caches its child views
                // in a ViewHolder kept in the row's tag.
                convertView = LayoutInflater.from(PayActivity.this).inflate(R.layout.adapter_pay, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.iv_serve_bg = (ImageView) convertView.findViewById(R.id.iv_serve_bg);
                holder.iv_details = (ImageView) convertView.findViewById(R.id.iv_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PayServerPackageInfo info = dataList.get(position);
            // Tags the background view with the package it currently shows; recycled rows get the
            // new package on every bind.
            holder.iv_serve_bg.setTag(info);

            // 服务名称
            holder.tv_name.setText(info.getServerPackagesName());

            // 价格
            holder.tv_price.setText("￥" + info.getPrice());
            
            // Chooses row shapes so the list looks like one card. A single row gets bg_shape1.
            // With three rows, positions 0, 1 and 2 get top, white and bottom; with two, top and
            // bottom.
            if (dataList.size() == 1) {
                holder.iv_serve_bg.setBackgroundResource(R.drawable.bg_shape1);
            } else {
                if (position == 0) {
                    holder.iv_serve_bg.setBackgroundResource(R.drawable.evaluate_top);
                } else if (position == (dataList.size() - 1)) {
                    holder.iv_serve_bg.setBackgroundResource(R.drawable.evaluate_bottom);
                } else {
                    holder.iv_serve_bg.setBackgroundResource(R.drawable.white_bg);
                }
            }

            // The listener is set again on every bind and captures the final info, so a recycled
            // row opens the package it now shows. The package reaches the dialog through static
            // PayServerPackagesDetailsInfo, not through extras.
            holder.iv_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayActivity.this, PayServerDetailDialog.class);
                    PayServerPackagesDetailsInfo.setPayInfo(info);
                    
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_price;
            ImageView iv_serve_bg;
            ImageView iv_details;
        }

        /**
         * Reassigned on every getView call; each row's own holder is the one stored in its tag.
         */
        ViewHolder holder;
    }
}
