package com.mitador.commonlib.ui.utils;

import android.app.Dialog;
import android.content.Context;

import com.mitador.commonlib.R;

/**
 * 请求网络时显示的转圈等待框。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
