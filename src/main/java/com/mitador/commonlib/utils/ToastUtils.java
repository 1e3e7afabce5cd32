/*
 * Shows a short toast with the given text, doing nothing when the context is null.
 */
package com.mitador.commonlib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context,CharSequence str){
        if(context != null)
            Toast.makeText(context,str,Toast.LENGTH_SHORT).show();
    }

}
