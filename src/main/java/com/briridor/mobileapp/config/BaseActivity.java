/*
 * Base activity for the app's screens. onCreate keeps self-references, builds a non-cancelable
 * "Loading..." progress dialog and restores mAuthorization and mCustomerId from saved state;
 * onSaveInstanceState writes them back under the same keys. Subclasses must call setContentView
 * before initToolbar, because the toolbar is looked up in the inflated layout. The other methods
 * are helpers for snackbars, the soft keyboard, email checks and URL encoding, plus the last known
 * coordinates, which are kept as strings in the private preferences file named by
 * Constants.MY_PREFS_NAME.
 */
package com.briridor.mobileapp.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.briridor.mobileapp.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public class BaseActivity extends AppCompatActivity {

    /**
     * Bundle keys under which onSaveInstanceState keeps mAuthorization and mCustomerId for onCreate.
     */
    private static final String EXTRA_AUTHORIZATION =
            "com.braintreepayments.demo.EXTRA_AUTHORIZATION";
    private static final String EXTRA_CUSTOMER_ID =
            "com.braintreepayments.demo.EXTRA_CUSTOMER_ID";

    @Nullable
    protected String mAuthorization;
    @Nullable
    protected String mCustomerId;
    public Toolbar toolbar;
    public TextView tvToolbarTitle;

    AppCompatActivity activity;
    Context context;

    private ProgressDialog pDialog;

    public LocationManager mLocationManager = null;
    public String provider = null;

    //Emojy Encoding
    public static String encodeEmoji(String message) {
        // URL-encodes with UTF-8, so a space becomes "+" and an emoji becomes its percent-escaped
        // bytes; for example "hi 😀" gives "hi+%F0%9F%98%80". If the charset were unsupported, the
        // message is returned unchanged.
        try {
            return URLEncoder.encode(message,
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return message;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the platform email pattern runs, and the whole
        // text must match, not just part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        context = this;

        // savedInstanceState is null on a first launch, so both fields stay null; after recreation
        // they take whatever onSaveInstanceState stored, which may itself be null.
        if (savedInstanceState != null) {
            mAuthorization = savedInstanceState.getString(EXTRA_AUTHORIZATION);
            mCustomerId = savedInstanceState.getString(EXTRA_CUSTOMER_ID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_AUTHORIZATION, mAuthorization);
        outState.putString(EXTRA_CUSTOMER_ID, mCustomerId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }

    public void initToolbar(String title) {

        // Needs a layout already set that holds R.id.toolbar, and the toolbar must contain
        // R.id.tvToolbarTitle. requireNonNull throws NullPointerException if no support action bar
        // results. The built-in title is hidden and blanked so that only tvToolbarTitle shows the
        // text.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray));

        tvToolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(title);
    }

    public void showSnackbar(View view, String message) {
        // Hides the soft keyboard for the view's window, then shows a long snackbar anchored to
        // the same view.
        hideKeyBoard(view);
        Snackbar mSnackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        mSnackBar.show();
    }

    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow that initToolbar enables; it closes this activity, and the
        // item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public String getLastLatitude() {
        SharedPreferences prefs = getSharedPreferences(Constants.MY_PREFS_NAME, MODE_PRIVATE);
        // Returns the stored string, or the fixed default when nothing is stored. Callers parse it
        // with Double.parseDouble, so stored values must be numeric text.
        return prefs.getString("last_latitude", "20.5937");
    }

    public void setLastLatitude(String lastLatitude) {
        SharedPreferences.Editor editor = getSharedPreferences(Constants.MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("last_latitude", lastLatitude);
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // following getLastLatitude sees the new value.
        editor.apply();
    }

    public String getLastLongitude() {
        SharedPreferences prefs = getSharedPreferences(Constants.MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getString("last_longitude", "78.9629");
    }

    public void setLastLongitude(String lastLongitude) {
        SharedPreferences.Editor editor = getSharedPreferences(Constants.MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("last_longitude", lastLongitude);
        editor.apply();
    }

}
