/*
 * Opens a full-width dialog-style screen that takes its title from the intent and loads a
 * package's detail page from the server into a WebView. The cancel icon closes it. The page URL is
 * HttpAsyncTask.host, then URL_DETAIL, then the URL-encoded serverPackagesId extra.
 */
package com.mitador.haimacar.ui.details;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mitador.commonlib.network.HttpAsyncTask;
import com.mitador.haimacar.R;

/**
 * 套餐详情：标题为套餐名，内容为服务器上该套餐的详情页
 */
public class DetailWebViewDialog extends Activity implements View.OnClickListener {
	public static final String URL_DETAIL = "/appointment/serverPackagesDetail.html?serverPackagesId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_detailwebview);
		// This is set after setContentView, so the window spans the screen width but is only as
		// tall as its content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 页面内的链接也在本窗口打开
		webView.setWebViewClient(new WebViewClient());
		String serverPackagesId = getIntent().getStringExtra("serverPackagesId");
		// A missing id becomes an empty query value rather than the text null, and Uri.encode
		// escapes spaces or & so they stay inside the parameter.
		webView.loadUrl(HttpAsyncTask.host + URL_DETAIL + Uri.encode(serverPackagesId == null ? "" : serverPackagesId));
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
