/*
 * Lets the user pick a location on a map and posts it to the server for the user id passed in the
 * "userId" extra. onCreate binds the views, gets the fused location client and asks for the map
 * asynchronously. onResume either requests location permission or calls checkGPS. onMapReady
 * centres the camera on the last fix and stores it; each time the camera stops, the centre point
 * is reverse-geocoded into the address fields and shown. The select button posts the coordinates
 * with the id and, on a success reply, returns RESULT_OK and finishes.
 */
package com.briridor.mobileapp.ui.address_picker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.briridor.mobileapp.R;
import com.briridor.mobileapp.config.BaseActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressPickerActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    /**
     * Used for the last known fix in onMapReady and in checkGPS; checkGPS replaces it with a fresh
     * instance.
     */
    FusedLocationProviderClient mFusedLocationProviderClient;

    @BindView(R.id.tvCurrentAddress)
    TextView tvCurrentAddress;

    @BindView(R.id.pbAddress)
    ProgressBar pbAddress;

    private Location mLastKnownLocation;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    int requestLocationPermissionCode = 1004;

    private Dialog showCheckerDialog;

    String userId = "";

    /**
     * Zoom level for camera moves; checkGPS also uses one less, which is 12.
     */
    private int cameraZoom = 13;

    /**
     * Filled by the camera-idle geocoder. latitude and longitude stay empty until the first
     * successful lookup, and they are the values saveAddress sends.
     */
    String address = "", state = "", country = "", countryCode = "", latitude = "", longitude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and before ButterKnife binds in initViews,
        // because both look up views in it.
        setContentView(R.layout.activity_address_picker);
        initToolbar("Select Address");
        // userId comes from the "userId" extra and is null if the extra is absent.
        getIntents();

        Log.e("userId", userId);

        initViews();


        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later and asynchronously, so mMap may still be null when onResume and
        // checkGPS first run.
        mapFragment.getMapAsync(this);
    }

    private void getIntents() {
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the permission prompt or the location settings
        // screen repeats the permission and GPS checks.
        if (checkingLocationPermissionIsEnabledOrNot()) {
            checkGPS();
        } else {
            requestLocationPermission();
        }
    }

    @OnClick(R.id.btnSelectAddress)
    public void onSelectAddressClicked() {
        // Text equal to the R.string.address resource is treated as no geocoded address yet, so
        // nothing is sent.
        if (tvCurrentAddress.getText().toString().equals(getString(R.string.address))) {
            showSnackbar(tvCurrentAddress, "Please select address on map");
            return;
        }

        if (userId.length() <= 0) {
            showSnackbar(tvCurrentAddress, "Not able to pick address. Please try again");
        } else {
            saveAddress(latitude, longitude);
        }
    }

    /**
     * Posts lat, long and qid as form fields, with the progress bar visible until a reply or error
     * arrives. A reply whose "success" string is "1" returns RESULT_OK with "isUpdated" set to
     * true and finishes. Any other value, or a reply that is not JSON or lacks "success", only
     * hides the bar. A network error hides the bar and shows a toast.
     */
    private void saveAddress(final String latitude, final String longitude) {
        pbAddress.setVisibility(View.VISIBLE);
        Log.e("api", "api");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/app/update_vendor_location_api.php",
                response -> {
                    try {
                        Log.e("responseLogin", response);
                        JSONObject jo = new JSONObject(response);
                        String result = jo.getString("success");
                        if (result.equals("1")) {
                            Intent intent = new Intent();
                            intent.putExtra("isUpdated", true);
                            Log.e("in", "" + intent.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    pbAddress.setVisibility(View.GONE);
                },
                volleyError -> {
                    pbAddress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }) {
            // Volley calls this when it builds the request body, so the parameter values and
            // userId are read at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("lat", latitude);
                params.put("long", longitude);
                params.put("qid", userId);
                Log.e("params", "" + params.toString());
                return params;
            }
        };
        // A new request queue is created for each save.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        // Each attempt may take up to 40000 ms, with the default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void initViews() {
        ButterKnife.bind(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored here so that onRequestPermissionsResult and checkGPS can use the map once it
        // exists; until then they skip it.
        mMap = googleMap;
        // This call needs location permission, or it throws a SecurityException. Until it is
        // granted, onRequestPermissionsResult turns the layer on.
        if (checkingLocationPermissionIsEnabledOrNot()) {
            mMap.setMyLocationEnabled(true);
        }

        // A non-null last fix centres the camera at cameraZoom and is stored through
        // setLastLatitude and setLastLongitude. A null fix is only logged, and checkGPS then falls
        // back to the stored coordinates.
        mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    // GPS location success

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    Log.e("success", "" + String.format(Locale.US, "%s -- %s", latitude, longitude));

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), cameraZoom));

                    // Uses seven decimal places with US symbols so the separator is always '.',
                    // which Double.parseDouble accepts. For example, 12.34567891 becomes
                    // "12.3456789", and 0.5 becomes ".5000000" because the integer digits are
                    // optional.
                    DecimalFormat df = new DecimalFormat("##.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                    String lastLatitude = df.format(location.getLatitude());
                    String lastLongitude = df.format(location.getLongitude());

                    setLastLatitude(lastLatitude);
                    setLastLongitude(lastLongitude);

                } else {
                    // failed to get GPS location

                    Log.e("faildLocation", "faildLocation");
                }

            }
        });

        // Fires whenever camera movement ends, including after the moveCamera calls in this class,
        // so the address follows the map centre.
        mMap.setOnCameraIdleListener(() -> {
            Log.e("CameraIdle", "CameraIdle");
            // Cleaning all the markers.
            if (mMap != null) {
                // Removes every marker, shape and overlay from the map.
                mMap.clear();
            }

            // Reverse-geocode the point at the centre of the camera.
            if (mMap != null) {

                CameraPosition centerCameraPosition = mMap.getCameraPosition();
                LatLng target = centerCameraPosition.target;

                Log.e("latitude", "" + target.latitude + " ");
                List<Address> addresses = new ArrayList<Address>();
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                Log.e("Geocoder.isPresent()", Geocoder.isPresent() + " ");
                // If no geocoder backend is present, nothing is updated, so the placeholder
                // address stays and selection is refused. getFromLocation is a blocking lookup,
                // and here it runs inside the camera listener on the main thread.
                if (Geocoder.isPresent()) {
                    try {
                        // Asks for at most one match. A null or empty list or an IOException leaves
                        // the previous address and coordinates unchanged.
                        addresses = geocoder.getFromLocation(target.latitude, target.longitude, 1);
                        Log.e("addresses", addresses + " ");
                        if (addresses != null && addresses.size() > 0) {
                            address = addresses.get(0).getAddressLine(0);
                            state = addresses.get(0).getAdminArea();
                            country = addresses.get(0).getCountryName();
                            countryCode = addresses.get(0).getCountryCode();
                            DecimalFormat df = new DecimalFormat("##.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                            // The address text and both coordinates are set together, so the
                            // button sends the point whose address is shown.
                            tvCurrentAddress.setText(address);
                            latitude = df.format(target.latitude);
                            longitude = df.format(target.longitude);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //is permission allowed or not
    private boolean checkingLocationPermissionIsEnabledOrNot() {
        // Only fine location counts here; a grant of coarse location alone reports false.
        return ContextCompat.checkSelfPermission(AddressPickerActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //requesting location permission
    private void requestLocationPermission() {
        // Below Android M, permissions are granted at install, so nothing is requested on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, requestLocationPermissionCode);
        }
    }

    //After permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored. A denial does nothing here, and the next onResume asks
        // again.
        if (requestCode == requestLocationPermissionCode) {

            boolean location = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (location) {
                // If the map is not ready yet, onMapReady enables the layer itself once it sees
                // the permission.
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
                checkGPS();
            }
        }
    }

    /**
     * If GPS is off, shows a non-cancelable dialog whose only action opens the location settings.
     * Otherwise, when there is no last fix and the map is ready, centres it on the stored coordinates.
     */
    private void checkGPS() {
        Log.e("checkGPS", "checkGPS");
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // A missing location service throws here; the catch leaves gps_enabled false, which
            // leads to the dialog.
            Objects.requireNonNull(lm);
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("gps_enabled", "gps_enabled = " + gps_enabled);

        if (!gps_enabled) {
            Log.e("inside", "inside= ");

            showCheckerDialog = new Dialog(this);
            showCheckerDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            showCheckerDialog.setContentView(R.layout.dialog_enable_location);
            // Not cancelable, so only tvEnableLocation closes it, and that opens the system
            // location settings; onResume runs on return and checks again.
            showCheckerDialog.setCancelable(false);

            TextView tvEnableLocation = showCheckerDialog.findViewById(R.id.tvEnableLocation);
            tvEnableLocation.setOnClickListener(v -> {
                showCheckerDialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            });
            showCheckerDialog.show();
        } else {

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(AddressPickerActivity.this);
            mFusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Only the no-fix case is handled here, once the map is ready. A real fix is
                    // applied by onMapReady.
                    if (location == null && mMap != null) {
                        // Parses the stored strings, or the defaults when nothing has been saved
                        // yet.
                        double lat = Double.parseDouble(getLastLatitude());
                        double lng = Double.parseDouble(getLastLongitude());
                        LatLng localLatLong = new LatLng(lat, lng);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(localLatLong, cameraZoom));

                        // On M and above, if neither fine nor coarse location is granted, it stops
                        // after the first move. Otherwise it moves again to the same point one
                        // level further out, at zoom 12.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(localLatLong, cameraZoom - 1));
                    }
                }
            });
        }
    }

    /**
     * Sets mLocationManager, which locateCurrentPosition relies on. Returns true and sets provider
     * to GPS when GPS is enabled; otherwise it returns true only if provider was set earlier.
     */
    private boolean isProviderAvailable() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
            return true;
        }

        return (provider != null);
    }

    private void locateCurrentPosition() {
        // Needs mLocationManager from isProviderAvailable, and does nothing unless coarse location
        // is granted.
        if (getPackageManager().checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {

            LocationListener locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    try {
                        // Each update stores the fix in the same seven-decimal form as onMapReady;
                        // any formatting or storage error is logged and the update skipped.
                        DecimalFormat df = new DecimalFormat("##.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                        String latitude = df.format(location.getLatitude());
                        String longitude = df.format(location.getLongitude());

                        setLastLatitude(latitude);
                        setLastLongitude(longitude);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Network-provider updates arrive at most every 10000 ms and only after a move of at
            // least 3 metres.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 3, locationListener);

        }
    }

}
