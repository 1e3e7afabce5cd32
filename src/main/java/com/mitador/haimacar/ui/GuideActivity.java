/*
 * Shows a swipeable first-launch guide, or skips straight to the main screen when a stored flag
 * says the guide has already been seen. onCreate checks the flag before any layout is set, and
 * initViews builds one page view per guide image. The inner adapter fills each page only when the
 * pager asks for it, and it shows the start button only on the last page. Both the close icon and
 * that button clear the flag and then open the main screen, so later launches skip the guide.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mitador.haimacar.R;
import com.mitador.haimacar.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	/**
	 * The order of this array is the page order, and initViews creates exactly one view per entry,
	 * so the pager's page count always equals images.length.
	 */
	private int[] images = { R.drawable.guidepage_01,
			R.drawable.guidepage_02, R.drawable.guidepage_03,
			R.drawable.guidepage_04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide shows on the first launch only; later launches go straight to the main screen.
		if (!PreferenceUtils.getInstance().isFrist_PREF()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here keeps setContentView and initViews from running in an activity that
			// is already finishing.
			return;
		}
		setContentView(R.layout.activity_guide);
		initViews();
	}

	/**
	 * Each page is inflated with no parent and is left empty here; its image and listeners are
	 * attached later in instantiateItem.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			View item = inflater.inflate(R.layout.adapter_guide_item, null);
			views.add(item);
		}
		vpAdapter = new ViewPagerAdapter();
		vp = (ViewPager) findViewById(R.id.viewpage);
		vp.setAdapter(vpAdapter);

	}

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in views, so instantiateItem
			// reuses the same object when the page comes back.
			container.removeView(views.get(position));

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as its key, so comparing identities is
			// enough.
			return view == object;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView iv_shutdown = (ImageView) view
					.findViewById(R.id.iv_shutdown);
			Button btn_experience = (Button) view
					.findViewById(R.id.btn_experience);

			// position indexes both images and views, which always have the same size.
			image.setImageResource(images[position]);
			// With four images, only position 3 shows the experience button.
			if (position == views.size() - 1) {
				btn_experience.setVisibility(View.VISIBLE);
			} else {
				btn_experience.setVisibility(View.GONE);
			}

			// addView throws if the view still has a parent, so the cached view is first detached
			// in case it is still attached to this container.
			container.removeView(views.get(position));
			container.addView(views.get(position));
			iv_shutdown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setGuided();
					goHome();

				}
			});

			btn_experience.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setGuided();
					goHome();
				}
			});

			return views.get(position);
		}

		/**
		 * finish() is called so that pressing back from the main screen does not return to the
		 * guide.
		 */
		private void goHome() {
			// 跳转到首页
			Intent intent = new Intent(GuideActivity.this, MainActivity.class);
			GuideActivity.this.startActivity(intent);
			GuideActivity.this.finish();
		}

		private void setGuided() {
			// With the flag cleared, onCreate forwards to MainActivity on every later launch.
			PreferenceUtils.getInstance().setFrist_PREF(false);

		}

	}

}
