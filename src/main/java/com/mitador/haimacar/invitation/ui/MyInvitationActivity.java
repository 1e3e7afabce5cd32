/*
 * Hosts three invitation tabs that share one fragment container, showing the NoUse tab's fragment
 * first. A tab tap sets its label to 0xffe93c35 and the other two to 0xff333333, then passes a new
 * fragment of that tab's class to switchFragment.
 */
package com.mitador.haimacar.invitation.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.mitador.haimacar.R;

/**
 * 我的邀请函
 */
public class MyInvitationActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tv_nouse,tv_exceed,tv_used;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		tv_nouse = (TextView)findViewById(R.id.tv_nouse);
		tv_exceed = (TextView)findViewById(R.id.tv_exceed);
		tv_used = (TextView)findViewById(R.id.tv_used);
		tv_nouse.setOnClickListener(this);
		tv_exceed.setOnClickListener(this);
		tv_used.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		switchFragment(new NoUseInvitationFragment());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// The back button closes the activity; a tap on any other view matches no case and is
			// ignored.
			case R.id.btn_back: finish(); break;
			case R.id.tv_nouse:
				tv_nouse.setTextColor(0xffe93c35);
				tv_exceed.setTextColor(0xff333333);
				tv_used.setTextColor(0xff333333);
				switchFragment(new NoUseInvitationFragment());
				break;
			case R.id.tv_exceed:
				tv_nouse.setTextColor(0xff333333);
				tv_exceed.setTextColor(0xffe93c35);
				tv_used.setTextColor(0xff333333);
				switchFragment(new ExceedInvitationFragment());
				break;
			case R.id.tv_used:
				tv_nouse.setTextColor(0xff333333);
				tv_exceed.setTextColor(0xff333333);
				tv_used.setTextColor(0xffe93c35);
				switchFragment(new UsedInvitationFragment());
				break;
		}
	}

	/**
	 * Tags each fragment with its class's simple name. Because replace removes the fragment that
	 * was in the container, only the showing tab's tag can be found, so tapping the current tab
	 * discards the new instance and keeps the list already shown.
	 */
	public void switchFragment(Fragment fragment){
		FragmentManager manager = getSupportFragmentManager();
		Fragment f = manager.findFragmentByTag(fragment.getClass().getSimpleName());
		if (f == null) manager.beginTransaction().replace(R.id.fragment_invitation, fragment, fragment.getClass().getSimpleName()).commit();
	}

}
