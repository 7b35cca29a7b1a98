// Stand-in for the AMap location SDK's AMapLocation (a device, not rebuilt): not the SDK.
// A fix copied from Android's own Location, or an empty one that carries a non-zero error code.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	public AMapLocation(Location fix) {
		super(fix);
		exception = new AMapLocException(0);
	}

	public AMapLocation(String provider, int errorCode) {
		super(provider);
		exception = new AMapLocException(errorCode);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
