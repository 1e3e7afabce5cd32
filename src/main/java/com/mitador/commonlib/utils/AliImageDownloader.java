package com.mitador.commonlib.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器：http(s)地址从网络读取，其他地址（文件、content、assets、drawable）按基类处理。
 */
public class AliImageDownloader extends BaseImageDownloader {

	public AliImageDownloader(Context context) {
		super(context);
	}
}
