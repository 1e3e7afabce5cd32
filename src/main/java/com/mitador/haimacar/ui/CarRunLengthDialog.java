/*
 * Asks for the car's mileage in an EditText, with the soft keyboard forced visible. The button
 * stores the entry in CarInfo and finishes, or shows a toast when the field is empty.
 */
package com.mitador.haimacar.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.mitador.commonlib.utils.ToastUtils;
import com.mitador.haimacar.R;
import com.mitador.haimacar.ui.util.CarInfo;

public class CarRunLengthDialog extends Activity implements View.OnClickListener{
	
	private EditText et_runNum;
	private int count; //输入框公里长度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.activity_carrunlength_dialog);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		et_runNum = (EditText) findViewById(R.id.et_runNum);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){

		case R.id.btn_cancel:
			
			String num = et_runNum.getText().toString().trim();
			
			if (!TextUtils.isEmpty(num)) {

				// parseInt throws NumberFormatException for text that is not an integer within int
				// range; nothing here catches it.
				count = Integer.parseInt(num);
				if (count > 0) {
					// Appends three zeros as text, so input 12 is stored as "12000"; zero or a
					// negative number stores an empty string instead.
					CarInfo.setCarRunLength(count + "000");
					finish();
				}else {
					CarInfo.setCarRunLength("");
					finish();
				}
			}else {
				ToastUtils.show(this, "请输入行驶公里路");
			}

			break;
		}	
	}
}
