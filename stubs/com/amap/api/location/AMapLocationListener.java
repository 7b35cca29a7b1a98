// Stand-in for the AMap location SDK's listener (a device, not rebuilt): not the SDK.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
