/*
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment). It keeps the camera position; a camera
 * move sets it and then tells the camera-idle listener on the main thread, as a map does when
 * movement stops. It draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    /** Shows the device's location on the map; the stand-in draws nothing. */
    public void setMyLocationEnabled(boolean enabled) {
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
