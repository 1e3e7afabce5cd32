package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享dialog：把 extras url、title、description 作为网页分享给微信好友或朋友圈
 */
public class ShardDialog extends Activity implements View.OnClickListener {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shard);
		findViewById(R.id.ll_wechat).setOnClickListener(this);
		findViewById(R.id.ll_timeline).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		api = WXAPIFactory.createWXAPI(this, MyConstant.WIXIN_APP_ID);
		api.registerApp(MyConstant.WIXIN_APP_ID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wechat:
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.ll_timeline:
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
		finish();
	}

	private void share(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getIntent().getStringExtra("url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getIntent().getStringExtra("title");
		msg.description = getIntent().getStringExtra("description");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
