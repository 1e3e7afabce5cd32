/*
 * Shows a full-screen list of items taken from ServerPartsListChangeInfo.getServerPartsList() and
 * lets the user pick one of them. InnearAdapter reads the activity's dataList on every call. The
 * selected flag is kept on each RepairDetailsItemInfo itself, so tapping a choose icon clears
 * every flag, sets one, and redraws the list. The details icon starts ServerPartsDetailsDialog
 * with the row's server-parts id, and the back button finishes the activity.
 */
package com.mitador.haimacar.ui.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.details.util.RepairDetailsItemInfo;
import com.mitador.haimacar.ui.details.util.ServerPartsListChangeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServerPartsListActivity extends Activity implements OnClickListener {
	
	private List<RepairDetailsItemInfo> dataList = new ArrayList<>();
	private ListView listview;
	private InnearAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serverpartslist);
		Window win = getWindow();
		// Removing the decor padding and setting both layout dimensions to MATCH_PARENT makes the
		// window cover the whole screen, whatever size its theme gives by default.
		win.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		
		listview.setSelector(R.color.translucent);
		listview.setDividerHeight(0);
		listview.setDivider(getResources().getDrawable(R.color.translucent));
		
		// Replaces the initial empty list. The adapter reads this field on each call, so whatever
		// list is assigned here is what the rows show.
		dataList = ServerPartsListChangeInfo.getServerPartsList();
		
		adapter = new InnearAdapter();
		listview.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Binds each RepairDetailsItemInfo in dataList to one row of R.layout.adapter_serverpartslist,
	 * and row positions double as item ids.
	 */
	class InnearAdapter extends BaseAdapter{

		class ViewHolder {
			private TextView tv_title;
			private TextView tv_count;
			private TextView tv_price;
			private ImageView iv_choose;

			private ImageView iv_image;
			private ImageView iv_details;
		}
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

			// A null convertView means no row can be recycled, so one is inflated and its child
			// views are cached in a ViewHolder tag. Recycled rows reuse that holder and skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ServerPartsListActivity.this).inflate(
						R.layout.adapter_serverpartslist, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.iv_details = (ImageView) convertView.findViewById(R.id.iv_details);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final  RepairDetailsItemInfo info = dataList.get(position);
			holder.iv_image.setTag(info);
			
			holder.tv_title.setText(info.getTitle());
			holder.tv_count.setText(info.getQuantity());
			BigDecimal price = info.getServerPartsPrice();
			// The price is shown as a fixed prefix character followed by the BigDecimal's string
			// form, so a price of 12.50 displays its digits as "12.50".
			holder.tv_price.setText("\uffe5" + price);
			
			ImageLoader.getInstance().displayImage(info.getImage(), holder.iv_image);
			if(info.isSelected()){
				holder.iv_choose.setImageResource(R.drawable.btn_orange_chosen);
			}else{
				holder.iv_choose.setImageResource(R.drawable.btn_orange_nochosen);
			}
			// The listener is replaced on each bind, so a recycled row always acts on the item it
			// currently shows. Clearing every flag before setting this one keeps at most one item
			// selected, and notifyDataSetChanged rebinds the visible rows so their icons match.
			holder.iv_choose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					for(int i=0; i<dataList.size(); i++){
						dataList.get(i).setSelected(false);
					}
					info.setSelected(true);
					adapter.notifyDataSetChanged();
				}
			});
			final String id = info.getServerPartsId();
			holder.iv_details.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the id captured above under the "id" extra key.
					final Intent intent = new Intent(ServerPartsListActivity.this, ServerPartsDetailsDialog.class);
					intent.putExtra("id", id);
					startActivity(intent);				
				}
			});
			
			return convertView;
		}
		
	}
}
