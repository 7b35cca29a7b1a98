// Stand-in for the AMap location SDK's error type (a device, not rebuilt): not the SDK. 0 means a fix.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	/** The device has no position to hand on. */
	public static final int ERROR_NO_FIX = 1;
	/** Location access is not permitted (the callers name code 23 so). */
	public static final int ERROR_PERMISSION = 23;

	private final int errorCode;

	public AMapLocException(int errorCode) {
		super(errorCode == 0 ? "success" : "location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
