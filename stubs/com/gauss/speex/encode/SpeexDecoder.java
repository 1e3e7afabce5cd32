// Stand-in for the Speex library's SpeexDecoder. The speaker is a device, so decode plays nothing: it only
// fails, as the real decoder does, when the voice file is missing.
package com.gauss.speex.encode;

import java.io.File;
import java.io.FileNotFoundException;

public class SpeexDecoder {
	private final File srcPath;

	public SpeexDecoder(File srcPath) {
		this.srcPath = srcPath;
	}

	public void decode() throws Exception {
		if (!srcPath.isFile())
			throw new FileNotFoundException(srcPath.getPath());
	}
}
