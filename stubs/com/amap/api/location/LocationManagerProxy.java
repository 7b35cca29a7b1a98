// Stand-in for the AMap location SDK's LocationManagerProxy (a device, not rebuilt): not the SDK.
// Each request hands the listener, on the main thread, the last known position of Android's own
// LocationManager (gps, then network, then passive), or an AMapLocation with a non-zero error code
// when there is none. An interval below 0 means one fix; otherwise a fix every interval ms until removed.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Every fix is the device's last known position, never a fresh one: unlike the AMap SDK, which
	 * locates the device itself, this asks for no new fix and ignores minDistance.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				synchronized (LocationManagerProxy.this) {
					if (requests.get(listener) != this) {
						return;
					}
					if (minTime < 0) {
						requests.remove(listener);
					} else {
						handler.postDelayed(this, minTime);
					}
				}
				listener.onLocationChanged(lastKnown(provider));
			}
		};
		synchronized (this) {
			removeUpdates(listener);
			requests.put(listener, fix);
		}
		handler.post(fix);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	/** The device decides which of its providers answer; nothing to switch here. */
	public void setGpsEnable(boolean enable) {
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		Runnable fix = requests.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public synchronized void destroy() {
		for (Runnable fix : requests.values()) {
			handler.removeCallbacks(fix);
		}
		requests.clear();
	}

	/** The old SDK's spelling of destroy(). */
	public void destory() {
		destroy();
	}

	private AMapLocation lastKnown(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean denied = false;
		for (String name : PROVIDERS) {
			try {
				Location fix = manager.getLastKnownLocation(name);
				if (fix != null) {
					return new AMapLocation(fix);
				}
			} catch (SecurityException e) {
				denied = true;
			} catch (IllegalArgumentException e) {
				// this device has no such provider
			}
		}
		return new AMapLocation(provider, denied ? AMapLocException.ERROR_PERMISSION
				: AMapLocException.ERROR_NO_FIX);
	}
}
