// Stand-in for the AMap map SDK's AMap controller (a renderer, not rebuilt): not the SDK.
// It draws nothing; it keeps what the app puts on the map (markers, lines, texts, camera,
// my-location layer, listeners) so that it can be read back, and runs the app's LocationSource.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Text> texts = new ArrayList<Text>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f, 0f);
	private LatLngBounds cameraBounds;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	private boolean loaded;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public Text addText(TextOptions options) {
		Text text = new Text(options);
		texts.add(text);
		return text;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public List<Text> getTexts() {
		return new ArrayList<Text>(texts);
	}

	/** Called by Marker.remove(). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** Called by Marker.showInfoWindow(): the adapter's window, else its contents (null: the default window). */
	public void showInfoWindow(Marker marker) {
		infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (infoWindow == null && infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoContents(marker);
		}
	}

	public View getInfoWindow() {
		return infoWindow;
	}

	/**
	 * A bounds update keeps the current zoom and only centres on the bounds, while the SDK zooms
	 * so that the bounds fill the view.
	 */
	public void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom,
				camera.bearing);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The bounds the last camera move framed, or null when it moved to a point. */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	/** Info windows are never tapped on a map that is not drawn. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning the layer on activates the LocationSource; the fixes it hands back become the my-location dot. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			startLocation();
		} else {
			stopLocation();
		}
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Follow mode and dot rotation: drawing only. */
	public void setMyLocationType(int type) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	/** The last fix the LocationSource handed to the map, or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	public boolean isLoaded() {
		return loaded;
	}

	void startLocation() {
		if (myLocationEnabled && locationSource != null && !locationActive) {
			locationActive = true;
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		}
	}

	void stopLocation() {
		if (locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	/** The map has been shown: fires the loaded callback once. */
	void onLoaded() {
		if (!loaded) {
			loaded = true;
			if (onMapLoadedListener != null) {
				onMapLoadedListener.onMapLoaded();
			}
		}
	}
}
