/*
 * Stand-in for Google Maps' SupportMapFragment: the served play-services-maps needs the Google Play
 * services app, which the host here lacks. Its view is a plain placeholder, and its GoogleMap keeps only
 * the camera position.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(200, 230, 201));
        return placeholder;
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(requireContext().getApplicationContext());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
