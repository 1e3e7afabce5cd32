/*
 * Builds one part row from a ServerPartsListItem, shows its image, title, quantity and price, and
 * appends it to the given LinearLayout. All the work happens in the constructor and the instance
 * holds no state. A tap on the row reports the caller's position and the item's category to the
 * listener.
 */
package com.mitador.haimacar.ui.details.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RepairDetailsAdapterItem {
	public RepairDetailsAdapterItem(final Context context, LinearLayout ll_item, final RepairDetailsItemListener listener, final ServerPartsListItem info, final int position, boolean isLastItem) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.repairdetails_adapte_item, null);
		RelativeLayout rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
		ImageView image = (ImageView) view.findViewById(R.id.iv_image);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView count = (TextView) view.findViewById(R.id.tv_count);
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		ImageView iv_line = (ImageView) view.findViewById(R.id.iv_line);
		
		ImageLoader.getInstance().displayImage(info.getImage(), image);
		title.setText(info.getTitle());
		// getQuantity returns a String, so this is the text overload; an int here would be read as
		// a string resource id.
		count.setText(info.getQuantity());
		// The BigDecimal's text follows a yuan sign, so a price of 30.00 shows as ￥30.00.
		price.setText("￥" + info.getServerPartsPrice());
		// the last item of the list has no divider line
		if (isLastItem) {
			iv_line.setVisibility(View.GONE);
		} else {
			iv_line.setVisibility(View.VISIBLE);
		}
		
		rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onclick(position, info.getCategory());
			}
		});
		
		ll_item.addView(view);
	}
}
