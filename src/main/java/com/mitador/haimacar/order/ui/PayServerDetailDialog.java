package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.order.ui.util.PayServerPackageInfo;
import com.mitador.haimacar.order.ui.util.PayServerPackagesDetailsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务礼包详情dialog：显示 PayServerPackagesDetailsInfo.setPayInfo 设置的礼包及其配件
 */
public class PayServerDetailDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_payserverdetail);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PayServerPackageInfo info = PayServerPackagesDetailsInfo.getPayInfo();
		((TextView) findViewById(R.id.tv_title)).setText(info.getServerPackagesName());
		((TextView) findViewById(R.id.tv_price)).setText("￥" + info.getPrice());
		LinearLayout ll_parts = (LinearLayout) findViewById(R.id.ll_parts);
		for (PayServerPackagesDetailsInfo part : info.getServerPackageslist()) {
			addPart(this, ll_parts, part.getImage(), part.getTitle(), part.getQuantity(), part.getPrice());
		}
	}

	/**
	 * 添加一行配件（图片、名称、数量、价格）
	 */
	static void addPart(Activity context, LinearLayout layout, String image, String title, String quantity, String price) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_serverdetail_item, layout, false);
		ImageLoader.getInstance().displayImage(image, (ImageView) view.findViewById(R.id.iv_image));
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_count)).setText("×" + quantity);
		((TextView) view.findViewById(R.id.tv_price)).setText("￥" + price);
		layout.addView(view);
	}
}
