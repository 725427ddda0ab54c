/*
 * Follows a vendor pinning the shop's location, from the web page to the server. A tapped pin link
 * makes MainActivity ask for location permission and, once it is granted, start
 * AddressPickerActivity for result 1002. The picker geocodes the map centre and posts the chosen
 * coordinates for the vendor id from the link. It then finishes with a result that makes
 * MainActivity load the success page. Each test starts from the GPS fix and places set in
 * device(), starts a ShopServer only where the server side is checked, and waits for the picker's
 * answer with idleUntil.
 */
package com.briridor.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.briridor.mobileapp.stubs.ShadowDeviceGeocoder;
import com.briridor.mobileapp.stubs.ShopServer;
import com.briridor.mobileapp.ui.address_picker.AddressPickerActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pin business location: MainActivity's link, the picker, and the shop server's vendor location API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class PinBusinessTest {

    /**
     * The vendor id is appended after qid=, and an empty id still reaches the picker.
     */
    static final String PIN_LINK = "https://market.example/app/pin_business.php?qid=";
    static final String SUCCESS_PAGE = "https://market.example/app/update_vendor_location_success.php";

    /**
     * The Robolectric shadow of this manager lets the tests set its providers, fixes and last
     * known locations.
     */
    private final LocationManager locationManager =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    private ShopServer server;
    /**
     * The default locale is captured at construction, before any test changes it, and stopServer
     * puts it back so that a German locale does not leak into later tests.
     */
    private final Locale locale = Locale.getDefault();

    static Address place(String line, double latitude, double longitude) {
        // A single-line Locale.US address; that line is the text the picker is expected to show.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** GPS on with a fix at the shop, which the geocoder knows together with the market next to it. */
    @Before
    public void device() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The tests expect the picker to show whichever place the map centre is at or near. The
        // fix shows the first place. Panning to 12.9630,77.5770, or starting from the stored
        // 12.9634,77.5775, shows the second.
        ShadowDeviceGeocoder.setPlaces(place("1 MG Road, Bengaluru", 12.9716, 77.5946),
                place("KR Market, Bengaluru", 12.9634, 77.5775));
    }

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls every 20 ms and idles the main looper each time, so that results posted from other
     * threads are delivered. It fails once waited passes 20000, after just over 20 seconds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited > 20000) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the pin link in MainActivity with location granted, and starts the picker that it opens. */
    static AddressPickerActivity openPicker(MainActivity main, String qid) {
        // Granting the permission first skips the request, so the tap goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(MainActivityTest.tap(main, PIN_LINK + qid));
        return startPicker(main);
    }

    static AddressPickerActivity startPicker(MainActivity main) {
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // 1002 is the request code under which the picker's result comes back to MainActivity.
        assertEquals(1002, opened.requestCode);
        // The picker is built from the started intent, so it sees the extras MainActivity put in
        // it, including the vendor id.
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void select(AddressPickerActivity picker) {
        picker.findViewById(R.id.btnSelectAddress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean answered(AddressPickerActivity picker) {
        // The picker hides its progress bar once its request has come back. The tests use this to
        // wait for an answer that does not finish the screen.
        return picker.findViewById(R.id.pbAddress).getVisibility() == View.GONE;
    }

    @Test
    public void pinnedLocationIsSavedAndTheSuccessPageLoads() throws Exception {
        server = ShopServer.start("V42");
        MainActivity main = MainActivityTest.start("ABC123");
        assertTrue(MainActivityTest.tap(main, PIN_LINK + "V42"));
        // Robolectric only records the request, as a started ACTION_REQUEST_PERMISSIONS intent.
        // The test grants the permission and then calls the result callback itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        AddressPickerActivity picker = startPicker(main);
        // The fix at 12.9716,77.5946 is geocoded to the first place.
        assertEquals("1 MG Road, Bengaluru", shown(picker, R.id.tvCurrentAddress));
        select(picker);
        idleUntil(picker::isFinishing);
        // Saved as latitude,longitude with seven decimals and a decimal point, so 12.9716 becomes
        // 12.9716000.
        assertEquals("12.9716000,77.5946000", server.location("V42"));

        // Hands the picker's result back to MainActivity as the system would, after which it loads
        // the success page.
        shadowOf(main).receiveResult(new Intent(main, AddressPickerActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(SUCCESS_PAGE, shadowOf(main.mWebView).getLastLoadedUrl());
    }

    @Test
    public void panningPicksTheAddressAndCoordinatesAtTheNewCentre() throws Exception {
        server = ShopServer.start("V42");
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V42");
        SupportMapFragment map = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
        // Panning the map makes the picker geocode the new centre. The saved coordinates are that
        // centre, 12.9630,77.5770, not the nearby place's own 12.9634,77.5775.
        map.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.9630, 77.5770), 13)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KR Market, Bengaluru", shown(picker, R.id.tvCurrentAddress));

        select(picker);
        idleUntil(picker::isFinishing);
        assertEquals("12.9630000,77.5770000", server.location("V42"));
    }

    @Test
    public void commaLocaleStillSavesAndPostsDecimalPoints() throws Exception {
        // German formatting would write 12,9716000. Both the value the picker keeps and the value
        // it posts are expected to keep a decimal point whatever the default locale is.
        Locale.setDefault(Locale.GERMANY);
        server = ShopServer.start("V42");
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V42");
        assertEquals("12.9716000", picker.getLastLatitude());
        select(picker);
        idleUntil(picker::isFinishing);
        assertEquals("12.9716000,77.5946000", server.location("V42"));
    }

    @Test
    public void pickerWithoutLocationPermissionAsksForItBeforeShowingMyLocation() {
        // Started directly, without the pin link and without the permission, so the picker itself
        // has to ask for it.
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class,
                new Intent().putExtra("userId", "V42")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void authorizationAndCustomerIdSurviveRecreation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AddressPickerActivity> controller = Robolectric.buildActivity(AddressPickerActivity.class,
                new Intent().putExtra("userId", "V42")).setup();
        // The private fields are set by reflection and must survive recreate, so the picker has to
        // keep them in its saved state.
        ReflectionHelpers.setField(controller.get(), "mAuthorization", "sandbox_token");
        ReflectionHelpers.setField(controller.get(), "mCustomerId", "C7");
        AddressPickerActivity recreated = controller.recreate().get();
        assertEquals("sandbox_token", ReflectionHelpers.getField(recreated, "mAuthorization"));
        assertEquals("C7", ReflectionHelpers.getField(recreated, "mCustomerId"));
    }

    @Test
    public void withoutAFixTheMapStartsAtTheStoredCoordinates() {
        // No provider has a last known location, so the picker falls back to the coordinates
        // stored in best_bazar_pref, which here point at the second place.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("best_bazar_pref", Context.MODE_PRIVATE).edit()
                .putString("last_latitude", "12.9634").putString("last_longitude", "77.5775").commit();
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V42");
        assertEquals("KR Market, Bengaluru", shown(picker, R.id.tvCurrentAddress));
    }

    @Test
    public void selectNeedsAnAddressAndAVendor() {
        // With no places, the address line keeps its default text, and Select refuses with a
        // snackbar instead of posting.
        ShadowDeviceGeocoder.setPlaces();
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V42");
        assertEquals(picker.getString(R.string.address), shown(picker, R.id.tvCurrentAddress));
        select(picker);
        assertEquals("Please select address on map", shown(picker, com.google.android.material.R.id.snackbar_text));

        // device() puts the places back for the second half. There only the empty vendor id makes
        // Select refuse, and the screen stays open.
        device();
        AddressPickerActivity noVendor = openPicker(MainActivityTest.start("ABC123"), "");
        select(noVendor);
        assertEquals("Not able to pick address. Please try again", shown(noVendor, com.google.android.material.R.id.snackbar_text));
        assertFalse(noVendor.isFinishing());
    }

    @Test
    public void unknownVendorKeepsTheScreenOpenAndUpFinishesIt() throws Exception {
        server = ShopServer.start("V42");
        // The server knows only V42, so V99 is rejected: the picker stays open and V42's stored
        // location stays empty.
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V99");
        select(picker);
        idleUntil(() -> answered(picker));
        assertFalse(picker.isFinishing());
        assertEquals("", server.location("V42"));

        // Up is still available after a rejection, and it closes the picker.
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void networkErrorToasts() throws Exception {
        // No ShopServer is started here, so the request fails. The picker toasts the network error
        // and stays open.
        AddressPickerActivity picker = openPicker(MainActivityTest.start("ABC123"), "V42");
        select(picker);
        idleUntil(() -> answered(picker));
        assertEquals(picker.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void gpsOffShowsTheDialogThatOpensLocationSettings() {
        // With GPS off, the tap shows a dialog that cannot be cancelled. Its enable button closes
        // it and opens the system location settings for result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = MainActivityTest.start("ABC123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(MainActivityTest.tap(main, PIN_LINK + "V42"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.tvEnableLocation).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
