/*
 * Sets up process-wide state when the app starts: it keeps itself as a static instance, saves the
 * installed version name into CommonPreferenceUtils, and initializes the shared ImageLoader with a
 * custom downloader and placeholder images chosen by the state field. The private post helper
 * sends form fields as a UTF-8 multipart POST through the shared SingletonHttpClient and returns
 * the reply body as text.
 */
package com.mitador.commonlib.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mitador.commonlib.R;
import com.mitador.commonlib.network.SingletonHttpClient;
import com.mitador.commonlib.utils.AliImageDownloader;
import com.mitador.commonlib.utils.CommonPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static BaseApplication application = null;
	
	/** 用于区分不同项目 */
	private static int KELAKE = 1;
	private static int HAIMA = 2;
	/**
	 * Picks the placeholder set in onCreate; with HAIMA, the nopic drawable is shown while
	 * loading, for empty URIs and on failure.
	 */
	private static int state = HAIMA;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		
		// A missing package only logs the stack trace, so no version is stored.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			CommonPreferenceUtils.getInstance().setAppVersion(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		DisplayImageOptions options = null;
		if (state == KELAKE) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img)
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		} else if (state == HAIMA) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nopic)
			.showImageForEmptyUri(R.drawable.nopic)
			.showImageOnFail(R.drawable.nopic)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		}

		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files, and only
		// one decoded size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileCount(100)
		.defaultDisplayImageOptions(options)
		.imageDownloader(new AliImageDownloader(this))
		.build();
		ImageLoader.getInstance().init(config);
	}

	public static BaseApplication getInstance() {
		return application;
	}
	
	@SuppressWarnings("deprecation")
	private String post(String url, List<NameValuePair> datas) throws HttpHostConnectException, IOException {
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = SingletonHttpClient.getInstance().getHttpClient();
		
		String result = "";
		// With null data the POST is sent with no body; otherwise each pair becomes a UTF-8 text
		// part.
		if (datas != null) {
			MultipartEntity reqEntity = new MultipartEntity();
			for (int i = 0; i < datas.size(); i++) {
				NameValuePair nvp = datas.get(i);
				String name = nvp.getName();
				reqEntity.addPart(name, new StringBody(nvp.getValue(),Charset.forName(HTTP.UTF_8)));
			}
			httpPost.setEntity(reqEntity);
		}
		
		// 执行一个Http请求
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// 状态行
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// A non-200 reply and an empty body both leave result as the empty string.
			byte[] resultbyte = EntityUtils.toByteArray(httpResponse.getEntity());
			if (resultbyte != null && resultbyte.length > 0) {
				result = new String(resultbyte, HTTP.UTF_8);
			}
		}

		return result;
	}
}
