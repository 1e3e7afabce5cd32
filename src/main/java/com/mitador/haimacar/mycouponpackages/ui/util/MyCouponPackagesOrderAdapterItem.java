/*
 * Builds one coupon-package order row from a JSON object and appends it to the given LinearLayout;
 * the constructor does all the work, so creating an instance is the whole call. The row shows the
 * title and current price. A tap on its type area reports the position, the order coupon-package
 * part id, the title and the price to the listener.
 */
package com.mitador.haimacar.mycouponpackages.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.haimacar.R;

import org.json.JSONObject;

public class MyCouponPackagesOrderAdapterItem {

    public MyCouponPackagesOrderAdapterItem(Context context,final MyCouponPackagesOrderListener listener, LinearLayout ll_order, final JSONObject obj, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.mycouponlistorder_adapte_item, null);
        LinearLayout ll_item_order_type = (LinearLayout) view.findViewById(R.id.ll_item_order_type);
        TextView tv_item_order_name = (TextView) view.findViewById(R.id.tv_item_order_name);
        TextView tv_item_order_price = (TextView) view.findViewById(R.id.tv_item_order_price);

        final String title = JsonUtils.getStringIfHas(obj,"title");
        final String price = JsonUtils.getStringIfHas(obj,"currentPrice");
        tv_item_order_name.setText(title);
        tv_item_order_price.setText("￥"+price);

        ll_item_order_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The part id is read from obj when the row is tapped, while the title and price
                // were captured when the row was built.
                listener.onClick(position,JsonUtils.getStringIfHas(obj, "orderCouponPackagesPartsId"),title,price);
            }
        });

        ll_order.addView(view);
    }

}
