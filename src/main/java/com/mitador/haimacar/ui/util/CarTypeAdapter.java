/*
 * Adapts a mixed list of CarTypeCommand rows to a ListView. A row without carcontent is a letter
 * header, and every other row is a brand. Header rows are disabled for clicks, and
 * getPositionForSection finds a header by its letter so the list can jump to it. getView reuses
 * one inflated layout for both kinds of row by toggling which half is visible.
 */
package com.mitador.haimacar.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitador.haimacar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 品牌列表：索引字母行和品牌行（图标+名称）。品牌行高度取标题栏高度（为 0 时用布局高度）
 */
public class CarTypeAdapter extends BaseAdapter {
	private Context context;
	private List<CarTypeCommand> list;
	/**
	 * Pixel height for brand rows; a value of zero or less keeps the height from the layout file.
	 */
	private int itemHeight;

	public CarTypeAdapter(Context context, List<CarTypeCommand> list, int itemHeight) {
		this.context = context;
		this.list = list;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//索引字母行不可点击
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers return false here, so ListView ignores clicks on them and a click listener only
		// sees brand rows.
		return list.get(position).getCarcontent() != null;
	}

	/**
	 * 索引字母在列表中的位置，没有时返回 -1
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < list.size(); i++) {
			// Only header rows are compared, so a brand named with the same single letter is never
			// returned. For example, "B" in [A header, brand, B header] gives 2.
			if (list.get(i).getCarcontent() == null && list.get(i).getName().equals(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cartype, null);
			holder = new ViewHolder();
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.ll_brand = (LinearLayout) convertView.findViewById(R.id.ll_brand);
			holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The height is applied only when the view is first inflated; recycled views keep the
			// height they already have.
			if (itemHeight > 0) {
				holder.ll_brand.getLayoutParams().height = itemHeight;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarTypeCommand comm = list.get(position);
		// Both visibilities are set on every bind because a recycled view may last have shown the
		// other kind of row.
		if (comm.getCarcontent() == null) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.ll_brand.setVisibility(View.GONE);
			holder.tv_letter.setText(comm.getName());
		} else {
			holder.tv_letter.setVisibility(View.GONE);
			holder.ll_brand.setVisibility(View.VISIBLE);
			holder.tv_name.setText(comm.getName());
			ImageLoader.getInstance().displayImage(comm.getCarcontent().getBrandImg(), holder.iv_brand);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_letter, tv_name;
		LinearLayout ll_brand;
		ImageView iv_brand;
	}
}
