/*
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment). It keeps the camera position; a camera
 * move sets it and then tells the camera-idle listener on the main thread, as a map does when
 * movement stops. It draws nothing. Like a map, it refuses the my-location layer without a location
 * permission.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Shows the device's location on the map; the stand-in draws nothing. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        mainHandler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Removes markers and shapes; the stand-in draws none. */
    public void clear() {
    }
}
