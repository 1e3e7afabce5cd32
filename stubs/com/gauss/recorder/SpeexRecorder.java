// Stand-in for the Speex library's SpeexRecorder. The microphone is a device, so this records no sound: run on
// its own thread, it waits for setRecording(true), then until setRecording(false), writes an empty voice
// file at the given path and posts message 0 (completed) to the handler.
package com.gauss.recorder;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

public class SpeexRecorder implements Runnable {
	private final String fileName;
	private final Handler handler;
	private boolean started;
	private boolean recording;

	public SpeexRecorder(String fileName, Handler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	public String getFileName() {
		return fileName;
	}

	public synchronized void setRecording(boolean recording) {
		this.recording = recording;
		started |= recording;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				while (!started || recording)
					wait();
			}
			new FileOutputStream(fileName).close();
		} catch (InterruptedException e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
}
