/*
 * Shows one order's shop evaluation screen, either to enter a new evaluation or to display an
 * existing one read-only. onCreate reads orderId, serverPackagesId and state from the intent and
 * starts an Evaluation request. Replies come back through handleResponse, which tells the two
 * requests apart by class name. The state flag picks the display-only setup or the editable one.
 * Commit validates the three ratings and the text, then sends EvaluateByCreator using the serverId
 * and shopId saved from the first reply. Those two values are therefore set only after the
 * Evaluation reply has been parsed.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitador.commonlib.network.ResponseCode;
import com.mitador.commonlib.network.ResponseUiHandler;
import com.mitador.commonlib.utils.JsonUtils;
import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;
import com.mitador.haimacar.order.task.EvaluateByCreator;
import com.mitador.haimacar.order.task.Evaluation;
import com.mitador.haimacar.order.task.OrderDetailsEvaluateInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 */
public class EvaluationActivity extends Activity implements View.OnClickListener, ResponseUiHandler {

	// 提交按钮
	private Button btn_commit;
	// 商铺信息
	private RelativeLayout rl_shop;
	private ImageView iv_picture;
	private TextView tv_title;
	private TextView tv_techCount;
	private TextView tv_attiCount;
	private TextView tv_envCount;
	private TextView tv_location;
	// 评价信息
	private LinearLayout ll_evaluate;
	private TextView tv_serveType;
	private RatingBar rb_tech;
	private RatingBar rb_atti;
	private RatingBar rb_envir;
	private EditText et_evaluate;
	private RelativeLayout rl_commit;
	// 传递过来的参数
	private String orderId;
	private String serverPackagesId;
	/**
	 * True shows the saved evaluation read-only; false (also the default when the extra is
	 * missing) allows a new evaluation.
	 */
	private boolean state;
	// 接口返回的服务与商铺编号
	private String serverId;
	private String shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		findViewById(R.id.btn_back).setOnClickListener(this);
		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_techCount = (TextView) findViewById(R.id.tv_techCount);
		tv_attiCount = (TextView) findViewById(R.id.tv_attiCount);
		tv_envCount = (TextView) findViewById(R.id.tv_envCount);
		tv_location = (TextView) findViewById(R.id.tv_location);
		ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
		tv_serveType = (TextView) findViewById(R.id.tv_serveType);
		rb_tech = (RatingBar) findViewById(R.id.rb_tech);
		rb_atti = (RatingBar) findViewById(R.id.rb_atti);
		rb_envir = (RatingBar) findViewById(R.id.rb_envir);
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		rl_commit = (RelativeLayout) findViewById(R.id.rl_commit);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);

		// 获取传递过来的参数
		orderId = getIntent().getStringExtra("orderId");
		serverPackagesId = getIntent().getStringExtra("serverPackagesId");
		state = getIntent().getBooleanExtra("state", false);

		// handleResponse picks up this request's reply by matching Evaluation's class name.
		Evaluation evaluation = new Evaluation(
				EvaluationActivity.this, orderId, serverPackagesId);
		evaluation.DoAndShowProgress(EvaluationActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so an EVALUATE_FINISH result from any child
		// screen closes this one.
		switch (resultCode) {
		case MyConstant.EVALUATE_FINISH:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleResponse(String token, int code, Object result) {
		// Tokens are compared case-insensitively with the request class names; any other token is
		// ignored.
		if (token.equalsIgnoreCase(Evaluation.class.getName())) {

			if (code == ResponseCode.OK) {
				try {
					if (state) {
						// A JSON parse failure is only printed, so the sections keep their layout
						// visibility and text.
						initEvaluste((String) result);
					} else {
						initReadyToEvaluste((String) result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On failure the result is treated as message text and shown as a toast.
				ToastUtils.show(EvaluationActivity.this, (CharSequence) result);
			}

		} else if (token.equalsIgnoreCase(EvaluateByCreator.class.getName())) {
			if (code == ResponseCode.OK) {
				// Records in the static OrderDetailsEvaluateInfo that this package now has an
				// evaluation.
				OrderDetailsEvaluateInfo.setId(serverPackagesId);
				OrderDetailsEvaluateInfo.setEvaluation(true);
				Intent in = new Intent(EvaluationActivity.this, EvaluationResultActivity.class);
				startActivityForResult(in, 0);
				finish();
			} else {
				ToastUtils.show(EvaluationActivity.this, (CharSequence) result);
			}
		}
	}

	private void initReadyToEvaluste(String result) throws JSONException {
		rl_shop.setVisibility(View.VISIBLE);
		ll_evaluate.setVisibility(View.VISIBLE);
		rl_commit.setVisibility(View.VISIBLE);
		// A whole-star step keeps ratings integral, so the int cast on commit drops nothing (3.0
		// becomes 3).
		rb_tech.setStepSize(1);
		rb_atti.setStepSize(1);
		rb_envir.setStepSize(1);

		JSONObject jsonObject = new JSONObject(result);
		init(jsonObject);
	}

	private void initEvaluste(String result) throws JSONException {
		rl_shop.setVisibility(View.VISIBLE);
		ll_evaluate.setVisibility(View.VISIBLE);
		// Hiding the commit panel is what keeps a displayed evaluation from being resubmitted.
		rl_commit.setVisibility(View.GONE);

		JSONObject jsonObject = new JSONObject(result);
		init(jsonObject);

		double attitude = JsonUtils.getDoubleIfHas(jsonObject, "attitudeGrade");
		double tech = JsonUtils
				.getDoubleIfHas(jsonObject, "techniqueGrade");
		double env = JsonUtils.getDoubleIfHas(jsonObject,
				"environmentGrade");
		// Indicator mode makes the bars display-only, so the grades set below cannot be changed by
		// touch.
		rb_tech.setIsIndicator(true);
		rb_atti.setIsIndicator(true);
		rb_envir.setIsIndicator(true);

		rb_tech.setRating((float)tech);
		rb_atti.setRating((float)attitude);
		rb_envir.setRating((float)env);

		et_evaluate.setText(JsonUtils.getStringIfHas(jsonObject, "content"));
		// Removing the cursor and focus makes the text field read-only while it still shows the
		// saved content.
		et_evaluate.setCursorVisible(false);
		et_evaluate.setFocusable(false);
		et_evaluate.setFocusableInTouchMode(false);
	}

	/**
	 * Shared by both modes: it stores serverId and shopId and fills the shop and package views.
	 */
	private void init(JSONObject jsonObject) {
		serverId = JsonUtils.getStringIfHas(jsonObject, "serverId");
		shopId = JsonUtils.getStringIfHas(jsonObject, "shopId");
		
		String headIcon = JsonUtils.getStringIfHas(jsonObject,"headIcon");
		ImageLoader.getInstance().displayImage(headIcon, iv_picture);
		tv_title.setText(JsonUtils.getStringIfHas(jsonObject, "shopName"));
		tv_techCount.setText(JsonUtils.getStringIfHas(jsonObject,"shopTechnology"));
		tv_attiCount.setText(JsonUtils.getStringIfHas(jsonObject,
				"shopAttitude"));
		tv_envCount.setText(JsonUtils.getStringIfHas(jsonObject,
				"shopEnvironment"));
		tv_location.setText(JsonUtils.getStringIfHas(jsonObject, "address"));
		tv_serveType.setText(JsonUtils.getStringIfHas(jsonObject,
				"serverPackagesName"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit:
			// An untouched bar reads 0, which the checks below treat as not rated.
			int attitude = (int) rb_atti.getRating();
			int tech = (int) rb_tech.getRating();
			int env = (int) rb_envir.getRating();

			// Checks run in the order technique, attitude, environment; the first zero shows its
			// toast and stops the submit.
			if (tech == 0) {
				ToastUtils.show(EvaluationActivity.this, "请评价商铺技术");
				break;
			}
			if (attitude == 0) {
				ToastUtils.show(EvaluationActivity.this, "请评价商铺态度");
				break;
			}
			if (env == 0) {
				ToastUtils.show(EvaluationActivity.this, "请评价商铺环境");
				break;
			}

			// Trimming means only inner characters count: "  great job " becomes "great job",
			// which has 9 characters and passes.
			String content = et_evaluate.getText().toString().trim();

			// Inclusive range: 5 characters is rejected, while 6 and 140 are accepted.
			if (content.length() < 6 || content.length() > 140) {
				ToastUtils.show(EvaluationActivity.this, "请输入6~140个字的评价内容");
				break;
			}
			
			// serverId and shopId come from the Evaluation reply, not from the intent.
			EvaluateByCreator eB = new EvaluateByCreator(EvaluationActivity.this, serverId, shopId, attitude, tech, env, content);
			eB.DoAndShowProgress(EvaluationActivity.this);
			
			break;
		}
	}
}
