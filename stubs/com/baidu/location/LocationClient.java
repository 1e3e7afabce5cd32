// Stand-in for the Baidu location SDK's LocationClient: after start() it delivers one fix to the registered
// listeners on the main thread, as the SDK calls back. The fix is the device's position, read from
// location.properties on the classpath (stubs/location.properties: latitude, longitude, city in bd09ll).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		final BDLocation location = readFix(option.isNeedAddress);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private static BDLocation readFix(boolean withAddress) {
		Properties p = new Properties();
		try (InputStream in = LocationClient.class.getResourceAsStream("/location.properties")) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("location.properties missing from the classpath", e);
		}
		// Coordinates come as stored, whatever coorType asks; the SDK converts them to the
		// requested type.
		return new BDLocation(Double.parseDouble(p.getProperty("latitude")),
				Double.parseDouble(p.getProperty("longitude")), withAddress ? p.getProperty("city") : null);
	}
}
