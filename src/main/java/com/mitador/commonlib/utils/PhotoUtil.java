package com.mitador.commonlib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mitador.commonlib.app.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前压缩图片：长边缩到不超过MAX_SIZE，存成JPEG放在缓存目录。
 */
public class PhotoUtil {
	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	/** uri为content://或file://，返回压缩后文件的路径 */
	public static String compressImage(Uri uri) throws FileNotFoundException, IOException {
		Context context = BaseApplication.getInstance();
		ContentResolver resolver = context.getContentResolver();

		// 先只读尺寸，算出采样率
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = resolver.openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new FileNotFoundException("不是图片：" + uri);
		}

		File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
