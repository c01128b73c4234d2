// Stand-in for Google Maps' GoogleMap: camera state and listeners with nothing drawn, because Google Play services can't be had here.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMap {
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private boolean myLocationEnabled;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Moves the camera at once (no frames to animate), telling the move listener, then calls onFinish. */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveTo(update.target, update.zoom);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Removes markers and overlays; this map holds none. */
    public final void clear() {
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Nothing is drawn, so there are no info windows to adapt. */
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /** Nothing is drawn, so the map type changes nothing. */
    public final void setMapType(int type) {
    }

    /** Like the real map, throws SecurityException when enabling without a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** Test hook, not in the real API: the user drags the map so its centre lands on target. */
    public void simulateUserDrag(LatLng target) {
        moveTo(target, cameraPosition.zoom);
    }

    /**
     * Test hook, not in the real API: the user taps the my-location button. Returns false without
     * calling the listener when the button is not shown (my-location layer or button disabled);
     * otherwise returns the listener's answer.
     */
    public boolean simulateMyLocationButtonClick() {
        if (!myLocationEnabled || !uiSettings.isMyLocationButtonEnabled()) {
            return false;
        }
        return onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick();
    }

    private void moveTo(LatLng target, float zoom) {
        cameraPosition = new CameraPosition(target, zoom);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
