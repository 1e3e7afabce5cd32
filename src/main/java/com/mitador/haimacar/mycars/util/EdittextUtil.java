package com.mitador.haimacar.mycars.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 根据触摸位置判断是否收起软键盘
 */
public class EdittextUtil {

	/**
	 * 获得焦点的是输入框且触摸点在它外面时返回 true（应收起键盘）
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			return !isTouchInside((EditText) v, event);
		}
		return false;
	}

	/**
	 * 触摸点在该输入框内时返回 true
	 */
	public static boolean isTouchInside(EditText v, MotionEvent event) {
		int[] location = { 0, 0 };
		v.getLocationInWindow(location);
		int left = location[0], top = location[1];
		return event.getX() > left && event.getX() < left + v.getWidth()
				&& event.getY() > top && event.getY() < top + v.getHeight();
	}
}
