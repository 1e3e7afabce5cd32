/*
 * Shows one part's details in a full-width dialog window. The part is found by the id extra in the
 * shared list from ServerPartsListChangeInfo rather than being passed through the intent. The
 * lookup runs before any layout is set, so when the part is missing the screen closes before a
 * layout is set or any field is filled.
 */
package com.mitador.haimacar.ui.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.details.util.RepairDetailsItemInfo;
import com.mitador.haimacar.ui.details.util.ServerPartsListChangeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 配件详情：从 ServerPartsListActivity 正在显示的配件列表中按 id 取出配件显示
 */
public class ServerPartsDetailsDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		RepairDetailsItemInfo info = null;
		// Linear scan: the first part whose id equals the extra wins, and a null extra matches
		// nothing.
		for (RepairDetailsItemInfo item : ServerPartsListChangeInfo.getServerPartsList()) {
			if (item.getServerPartsId().equals(id)) {
				info = item;
				break;
			}
		}
		// 列表已被清空时没有可显示的配件
		if (info == null) {
			finish();
			return;
		}
		setContentView(R.layout.dialog_serverpartsdetails);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
		// The image URL goes to the shared ImageLoader. The text rows below show the stored
		// strings, and each price gets ￥ in front of the BigDecimal's string form, so 35.50 shows
		// as ￥35.50.
		ImageLoader.getInstance().displayImage(info.getImage(), (ImageView) findViewById(R.id.iv_image));
		((TextView) findViewById(R.id.tv_title)).setText(info.getTitle());
		((TextView) findViewById(R.id.tv_category)).setText(info.getCategory());
		((TextView) findViewById(R.id.tv_count)).setText(info.getQuantity());
		((TextView) findViewById(R.id.tv_price)).setText("￥" + info.getServerPartsPrice());
		((TextView) findViewById(R.id.tv_workHoursPrice)).setText("￥" + info.getWorkHoursPrice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
