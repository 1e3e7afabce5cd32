/*
 * Confirms that an evaluation was submitted. Leaving through the on-screen back button or the back
 * key sets the result EVALUATE_FINISH, which EvaluationActivity's onActivityResult uses to close
 * itself.
 */
package com.mitador.haimacar.order.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mitador.haimacar.R;
import com.mitador.haimacar.app.MyConstant;

public class EvaluationResultActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluationresult);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				EvaluationResultActivity.this.setResult(MyConstant.EVALUATE_FINISH);
				EvaluationResultActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before finishing so the caller receives EVALUATE_FINISH.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			EvaluationResultActivity.this.setResult(MyConstant.EVALUATE_FINISH);
			EvaluationResultActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
