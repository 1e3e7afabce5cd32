/*
 * Settings screen that shows the cached-data size and the version state, and offers cache
 * clearing, an upgrade dialog, an about page, a phone call and logout. getCacheSize measures the
 * cache either by walking the cache directories or through the package manager's size callback,
 * and both routes post a PackageStats to mHandler, which renders it and reports how much a clear
 * freed. Results from the Upgrade check fired on every creation, and from Logout, return through
 * handleResponse keyed by the task's class name.
 */
package com.mitador.haimacar.set.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.mitador.commonlib.utils.DataCleanManager;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.set.task.Logout;
import com.mitador.haimacar.set.task.Upgrade;
import com.mitador.haimacar.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;

public class SettingActivity extends Activity implements View.OnClickListener,ResponseUiHandler {

	private TextView textView_cache_size,textView_version;

	private static final String ATTR_PACKAGE_STATS = "PackageStats";

	/**
	 * Last measured cache size in bytes; it stays 0 until the first measurement, which suppresses
	 * the freed-space toast for that one.
	 */
	protected long cacheSize;
	private TextView tv_version_num;
    private TextView tv_photo;
	/**
	 * Created on the main thread, so stats posted from a binder thread are applied to views on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    switch(msg.what){
		    case 1:
                PackageStats newPs = (PackageStats)msg.getData().getParcelable(ATTR_PACKAGE_STATS);
                
                long size = newPs.cacheSize + newPs.externalCacheSize;
                textView_cache_size.setText(formatFileSize(size));
                // The freed amount is the previous size minus the new one: 2048 bytes before and
                // 512 after toasts 1.50KB.
                if(cacheSize!=0)
                	ToastUtils.show(SettingActivity.this,"已清理"+formatFileSize(cacheSize-size)+"缓存");
                cacheSize = size;
		    }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ll_clear_cache).setOnClickListener(this);
		findViewById(R.id.ll_photo).setOnClickListener(this);
		findViewById(R.id.ll_check_upgrade).setOnClickListener(this);
		findViewById(R.id.ll_about).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		textView_cache_size=(TextView)findViewById(R.id.tv_cache_size);
		textView_version=(TextView)findViewById(R.id.tv_version);
		tv_version_num = (TextView)findViewById(R.id.tv_version_num);
		tv_photo = (TextView)findViewById(R.id.tv_photo);
		tv_version_num.setText("("+CommonPreferenceUtils.getInstance().getAppVersion()+")");
		// The stored upgrade version may be stale here; the Upgrade task started below refreshes
		// it, and handleResponse redraws this label.
		if(isUpgradeAvailable()){
			textView_version.setText("可升级到新版本");
			findViewById(R.id.ll_check_upgrade).setOnClickListener(this);
		}else{
			textView_version.setText("最新版本");
			// The earlier setOnClickListener made the row clickable; this turns it off when there
			// is nothing to install.
			findViewById(R.id.ll_check_upgrade).setClickable(false);
		}
		
		if(!TextUtils.isEmpty(CommonPreferenceUtils.getInstance().getUserId())){
			findViewById(R.id.rl_logout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.rl_logout).setVisibility(View.GONE);
		}
		getCacheSize();
		//再次更新版本
		Upgrade upgrade=new Upgrade(this);
		upgrade.Do();

	}
	// 使用放射获取缓存大小
	private void getCacheSize() {
		// Android 8起系统不再给出应用大小：直接统计本应用的缓存目录
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PackageStats ps = new PackageStats(getPackageName());
			ps.cacheSize = dirSize(getCacheDir());
			ps.externalCacheSize = dirSize(getExternalCacheDir());
			new PkgSizeObserver().onGetStatsCompleted(ps, true);
			return;
		}
		try {
			Method getPackageSizeInfo = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			// getPackageSizeInfo is hidden API, hence reflection; any failure is swallowed and the
			// size label is simply not updated.
			getPackageSizeInfo.invoke(getPackageManager(), getPackageName(), new PkgSizeObserver());	// 执行里面的onGetStatsCompleted方法
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sums file lengths recursively; a null directory, such as a missing external cache, or an
	 * unlistable one counts as 0.
	 */
	private static long dirSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null)
			for (File f : files)
				size += f.isDirectory() ? dirSize(f) : f.length();
		return size;
	}

	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// The callback may arrive off the main thread, so the stats go to mHandler under what
			// 1 instead of touching views here.
			Message msg = mHandler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putParcelable(ATTR_PACKAGE_STATS,pStats);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Picks GB, MB or KB by the largest unit the length reaches and cuts rather than rounds to two
	 * decimals by padding with zeros: 1536 gives 1.5, then "1.5000", then "1.50KB". Lengths under
	 * 1024 print as whole bytes.
	 */
	public static String formatFileSize(long length) {
		String result = null;
		int subIndex = 0;
		if (length >= 1073741824) {
			subIndex = String.valueOf((float) length / 1073741824).indexOf(".");
			result = ((float) length / 1073741824 + "000").substring(0, subIndex + 3) + "GB";
		} else if (length >= 1048576) {
			subIndex = String.valueOf((float) length / 1048576).indexOf(".");
			result = ((float) length / 1048576 + "000").substring(0, subIndex + 3) + "MB";
		} else if (length >= 1024) {
			subIndex = String.valueOf((float) length / 1024).indexOf(".");
			result = ((float) length / 1024 + "000").substring(0, subIndex + 3) + "KB";
		} else if (length < 1024) {
			result = Long.toString(length) + "B";
		}
		return result;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.ll_check_upgrade:
			new AlertDialog.Builder(this).setTitle("升级到"+CommonPreferenceUtils.getInstance().getUpgradeAppVersion()).setMessage(CommonPreferenceUtils.getInstance().getUpgradeInfo())
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(CommonPreferenceUtils.getInstance().getUpgradeUrl());   
					Intent it = new Intent(Intent.ACTION_VIEW, uri);   
					startActivity(it);
				}
			})
			.setNegativeButton("否", null).show();
			break;
		case R.id.ll_about:
			
			Intent intent2 = new Intent(this,AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_clear_cache:
			// Clears the image loader's caches and the app's cache and files directories, then
			// re-measures; the handler toasts the difference from the size shown before.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			DataCleanManager.cleanInternalCache(this);
			DataCleanManager.cleanExternalCache(this);
			DataCleanManager.cleanFiles(this);
			getCacheSize();
			break;
		case R.id.ll_photo:
			// ACTION_CALL places the call to the number shown in tv_photo directly instead of
			// opening the dialer.
			Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tv_photo.getText().toString()));
			startActivity(intent);
			break;
		case R.id.btn_logout:
			new AlertDialog.Builder(this).setMessage("确认退出吗?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logout logout = new Logout(SettingActivity.this);
					logout.DoAndShowProgress(SettingActivity.this);
				}
			}).setNegativeButton("否", null).show();
			break;
		}
	}
	@Override
	public void handleResponse(String token, int code, Object result) {
		if (token.equalsIgnoreCase(Logout.class.getName())) {
			if (code == ResponseCode.OK) {
				// Login state is cleared first; the user id is set last with the LOGOUT reason,
				// which HaimaClientService answers by opening MainActivity with need_login when
				// the user_id key changes.
				CommonPreferenceUtils.getInstance().setAccessToken(null);
				PreferenceUtils.getInstance().setFristOpenCarType(true);
				PreferenceUtils.getInstance().setIsLogin(false);
				CommonPreferenceUtils.getInstance().setUserId(null, CommonPreferenceUtils.USER_ID_CHANGE_REASON_LOGOUT);
			} else {
				ToastUtils.show(this, "退出失败");
			}
		}else if(token.equalsIgnoreCase(Upgrade.class.getName())){
			if (code == ResponseCode.OK) {
				if(isUpgradeAvailable()){
					textView_version.setText("可升级到新版本");
					// setOnClickListener also makes the row clickable again after an earlier
					// setClickable(false).
					findViewById(R.id.ll_check_upgrade).setOnClickListener(this);
				}else{
					textView_version.setText("已经是最新版本");
					findViewById(R.id.ll_check_upgrade).setClickable(false);
				}
			}else{
				// The error body is used as the toast text, so it must be a String here.
				ToastUtils.show(this, (String)result);
			}

		}
	}
	/**
	 * Any difference between the installed and offered versions counts, not only a newer one:
	 * 1.0.2 against 1.0.3 gives true, strings equal ignoring case give false, and a null or empty
	 * value on either side gives false.
	 */
	private boolean isUpgradeAvailable() {
		boolean res=false;
		String version=CommonPreferenceUtils.getInstance().getAppVersion();
		String upgradeVersion=CommonPreferenceUtils.getInstance().getUpgradeAppVersion();
		if(version!=null&&!version.isEmpty()&&upgradeVersion!=null&&!upgradeVersion.isEmpty()){
			if(!version.equalsIgnoreCase(upgradeVersion))
				res=true;
		}
		return res;
	}
}
