/*
 * Hosts a single WebView that shows the remote site and turns selected page links into native
 * actions. At startup it asks the install-referrer service for the referrer string, and only that
 * callback makes the first loadWebView call. When the referrer lacks a utm_source marker, the code
 * is appended to the entry URL. loadWebView installs the WebViewClient that routes intercepted
 * links to other apps, the share sheet, the QR scanner, the address picker or a map. Those
 * launches come back through onActivityResult or onRequestPermissionsResult, which read the shared
 * fields uploadMessage, mUploadMessage and userId and may load a follow-up page into the same
 * WebView.
 */
package com.briridor.mobileapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.briridor.mobileapp.config.Constants;
import com.briridor.mobileapp.ui.address_picker.AddressPickerActivity;
import com.briridor.mobileapp.ui.scanner.QrScannerActivity;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;

/**
 * Fields carry state between callbacks: a file-chooser callback waits here until its picker
 * returns, userId survives a permission prompt, and isError links onReceivedError to the
 * visibility decision in onPageFinished.
 */
public class MainActivity extends AppCompatActivity {

    public static final String MY_PREFS_NAME = "best_bazar_pref";
    /**
     * Prefix that marks a referral-share link; the URL handlers strip it from the clicked URL and
     * treat whatever remains as the referrer code.
     */
    String shareUrl = "https://market.example/app/sharer.php/";
    /**
     * Entry page, loaded at startup and by the retry button; when a referrer code is used it is
     * appended to this URL as the fcm query value.
     */
    String mainUrl = "https://market.example/innerRedirectionFile.php";
    WebView mWebView;
    /**
     * Pending multi-file callback from onShowFileChooser. It must be answered once: in
     * onActivityResult, or with null when a newer chooser replaces it. It is set back to null
     * after that.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code that ties the chooser intent from onShowFileChooser to the branch of
     * onActivityResult that parses its result.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Single-Uri callback set by the openFileChooser variants and answered in the
     * FILECHOOSER_RESULTCODE branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request codes matched in onRequestPermissionsResult to decide whether to resume the QR scan
     * or the location flow.
     */
    public static final int requestCameraPermissionCode = 7;
    public static final int requestLocationPermissionCode = 8;
    InstallReferrerClient referrerClient;
    ProgressBar pbHome;
    Button btnNoInternet;
    /**
     * Set by onReceivedError and read in onPageFinished to keep the WebView hidden behind the
     * retry button; only onCreate and the retry button clear it.
     */
    boolean isError;

    /**
     * Wires the views and WebView settings, then starts the install-referrer connection; the first
     * page load happens inside that listener, so nothing is shown until it reports back.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests hardware acceleration for the window; the WebView also gets a hardware layer a
        // few lines below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main);

        pbHome = findViewById(R.id.pbHome);
        mWebView = findViewById(R.id.webView);
        btnNoInternet = findViewById(R.id.btnNoInternet);

        // JavaScript and DOM storage are turned on for the remote pages, zoom is turned off, and
        // file and content access let the WebView read local file and content URIs.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // Chrome client that hands file inputs from the page to a system picker and keeps the
        // callback in a field until onActivityResult answers it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                // The callback waits in mUploadMessage; onActivityResult answers it with the
                // picked Uri, or null, under FILECHOOSER_RESULTCODE.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Only images are offered, whatever acceptType asks for.
                i.setType("image/*");
                MainActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser that is still waiting is answered with null first, so the page's
                // earlier file input is released before the new callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // createIntent builds a picker intent from the page's accepted types and its
                    // multiple-selection setting.
                    intent = fileChooserParams.createIntent();
                }
                try {
                    // Returning true below tells the WebView that this client will answer the
                    // callback later, which onActivityResult does under REQUEST_SELECT_FILE.
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no picker available the stored callback is dropped and false is
                    // returned, telling the WebView this client will not answer it.
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            // Three-argument variant with the same flow as the others: it stores a single-Uri
            // callback and opens an image picker under FILECHOOSER_RESULTCODE. The capture hint is
            // not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MainActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        // Retry shows the spinner, hides the button and clears isError before reloading the entry
        // page, so onPageFinished can reveal the WebView again.
        btnNoInternet.setOnClickListener(view -> {
            pbHome.setVisibility(View.VISIBLE);
            btnNoInternet.setVisibility(View.GONE);
            isError = false;
            loadWebView(mainUrl);
        });

        isError = false;
        // Local client used by the listener; every path of the OK case ends its connection.
        final InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = mReferrerClient.getInstallReferrer();
                            Log.e("response", "" + response.toString());

                            // A referrer containing utm_source loads the plain entry page. Any
                            // other referrer string is sent as the fcm value: referrer ABC12 loads
                            // mainUrl followed by ?fcm=ABC12.
                            if (response.getInstallReferrer().contains("utm_source")) {
                                loadWebView(mainUrl);
                                mReferrerClient.endConnection();
                            } else {
                                Log.e("edtPRferelCode", "" + response.getInstallReferrer());
                                String code = "" + response.getInstallReferrer();
                                mReferrerClient.endConnection();

                                loadWebView(mainUrl + "?fcm=" + code);
                            }
                        } catch (Exception e) {
                            // Any failure while reading the referrer still ends the connection and
                            // falls back to the plain entry page.
                            e.printStackTrace();
                            mReferrerClient.endConnection();
                            Log.e("Exception", "Exception");
                            loadWebView(mainUrl);
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        loadWebView(mainUrl);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        loadWebView(mainUrl);
                        break;
                }
            }

            // No reconnect is attempted when the service disconnects.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Hides the WebView, starts loading url and installs a new WebViewClient on every call. The
     * page stays hidden until onPageFinished, and is shown then only if no error was recorded.
     */
    private void loadWebView(String url) {
        Log.e("loadUrlIs", url);
        mWebView.setVisibility(View.GONE);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("onPageStarted", "onPageStarted");
                super.onPageStarted(view, url, favicon);
                // A new load hides the retry button; isError itself is not cleared here.
                btnNoInternet.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished", "onPageFinished");
                // The spinner is hidden on every finish. The page's visibility then follows
                // isError, which onReceivedError may have set during this load.
                pbHome.setVisibility(View.GONE);

                if (isError)
                    mWebView.setVisibility(View.GONE);
                else
                    mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("onReceivedError", "onReceivedError");
                // This overload is called for failed subresources as well as the main page, so any
                // such failure hides the page and shows the retry button.
                isError = true;
                pbHome.setVisibility(View.GONE);
                btnNoInternet.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);

                Toast.makeText(MainActivity.this, "Your Internet Connection May not be active. Please Try again", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("request", "" + view.getUrl());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri uri = request.getUrl();
                    Log.e("uriIS", uri.toString());
                    // Store-listing links for known packages. If the package has a launcher
                    // activity, its launch intent is started. Otherwise the https URL is parsed as
                    // an intent and started only if some activity resolves it.
                    if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.whatsapp")) {
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                            startActivity(intent);
                            return true;
                        } else {
                            try {
                                // parseUri with URI_INTENT_SCHEME on an https URL gives a VIEW
                                // intent for that same URL, so the listing opens in whatever app
                                // handles it.
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                                return true;
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en")) {
                        if (appInstalledOrNot("com.facebook.katana")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.instagram.android&hl=en")) {
                        if (appInstalledOrNot("com.instagram.android")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.phonepe.app&hl=en")) {
                        boolean isAppInstalled = appInstalledOrNot("com.phonepe.app");
                        Log.e("isAppInstalled", "" + isAppInstalled);
                        if (isAppInstalled) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.phonepe.app");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=net.one97.paytm&hl=en")) {
                        boolean isAppInstalled = appInstalledOrNot("net.one97.paytm");
                        Log.e("isAppInstalled", "" + isAppInstalled);
                        if (isAppInstalled) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("net.one97.paytm");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.paisa.user&hl=en")) {
                        if (appInstalledOrNot("com.google.android.apps.nbu.paisa.user")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.nbu.paisa.user");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.snapchat.android&hl=en")) {
                        if (appInstalledOrNot("com.snapchat.android")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.snapchat.android");
                            startActivity(intent);
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                            } catch (URISyntaxException e) {
                                Objects.requireNonNull(e.getMessage());
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().contains(shareUrl)) {
                        // Everything after shareUrl becomes the code: shareUrl followed by ABC12
                        // gives ABC12. The code goes into the message text and into the referrer
                        // parameter of the store link.
                        String code = uri.toString().replace(shareUrl, "");
                        String shareBody = "Hi," + "\n" + "Inviting you to join Market Hub" + "\n" + "an interesting app which provides you" + "\n" + " incredible offers on Recharge, Money Transfer, Shopping & many more.\n\nUse my referrer code :\n\n" + code + "\n\nDownload app from link\n" + "https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=" + code;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The share body is also used as the chooser's title.
                        startActivity(Intent.createChooser(sharingIntent, shareBody));
                        return true;
                    } else if (uri.toString().equals("https://market.example/app/scan_to_pay2.php")) {
                        // Without camera permission a request is made, and
                        // onRequestPermissionsResult starts the scanner once it is granted; the
                        // scan comes back under Constants.INTENT_QR.
                        if (checkingCameraPermissionIsEnabledOrNot()) {
                            startActivityForResult(new Intent(MainActivity.this, QrScannerActivity.class), Constants.INTENT_QR);
                        } else {
                            requestCameraPermission();
                        }
                        return true;
                    } else if (uri.toString().contains("https://market.example/app/pin_business.php?qid=")) {
                        // userId is kept in a field because the permission result arrives in a
                        // separate callback that needs it to resume checkGPS; a qid value of 42
                        // leaves userId as 42.
                        userId = uri.toString().replace("https://market.example/app/pin_business.php?qid=", "").trim();
                        if (checkingLocationPermissionIsEnabledOrNot()) {
                            checkGPS(uri.toString());
                        } else {
                            requestLocationPermission();
                        }
                        return true;
                    } else if (uri.toString().contains("https://market.example/app/map_cordinates.php?")) {
                        // Latitude and longitude are separated by "ssss" in the URL
                        String[] latLong = uri.toString().split("ssss");

                        // Splitting puts the text before the first separator at index 0, so at
                        // least three pieces are needed: a URL ending ssss12.9ssss77.6 gives lat
                        // 12.9 and longi 77.6. With fewer pieces the link is consumed and no map
                        // opens.
                        if (latLong.length > 2) {
                            String lat = latLong[1];
                            String longi = latLong[2];

                            // A geo URI with a lat,long query and a fixed label lets a maps app
                            // drop a pin at that point.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + longi + " (" + "name" + ")"));
                            startActivity(intent);
                        }
                        return true;
                    } else if (uri.toString().contains("wa.me")) {
                        // Chat and video links: with the matching app installed, a plain VIEW
                        // intent lets the system pick a handler; otherwise the URL is parsed as an
                        // intent.
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                // Adding BROWSABLE and clearing the component and selector leaves
                                // resolution to data and category alone, so the parsed URL cannot
                                // name an explicit target activity.
                                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                mIntent.setComponent(null);
                                mIntent.setSelector(null);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                                // True is returned even when nothing resolved, so the WebView does
                                // not navigate and nothing is shown.
                                return true;
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    } else if (uri.toString().contains("whatsapp.com")) {
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                mIntent.setComponent(null);
                                mIntent.setSelector(null);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                                return true;
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    } else if (uri.toString().contains("youtube.com")) {
                        if (appInstalledOrNot("com.google.android.youtube")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                mIntent.setComponent(null);
                                mIntent.setSelector(null);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                                return true;
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    } else if (uri.toString().contains("youtu.be")) {
                        if (appInstalledOrNot("com.google.android.youtube")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            try {
                                Intent mIntent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                mIntent.setComponent(null);
                                mIntent.setSelector(null);
                                if (mIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mIntent);
                                }
                                return true;
                            } catch (URISyntaxException e) {
                                Log.e("", e.getMessage());
                            }
                        }
                    }
                }
                // Unmatched URLs, and every URL below Lollipop, go to the default, which lets the
                // WebView load them itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri uri = Uri.parse(url);

                    Log.e("uriIS", uri.toString());
                    if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.whatsapp")) {
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                            startActivity(intent);
                            return true;
                        } else {
                            startPlayStore("com.whatsapp");
                        }
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en")) {
                        if (appInstalledOrNot("com.facebook.katana")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                            startActivity(intent);
                        } else {
                            startPlayStore("com.facebook.katana");
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.instagram.android&hl=en")) {
                        if (appInstalledOrNot("com.instagram.android")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            startActivity(intent);
                        } else {
                            startPlayStore("com.instagram.android");
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.phonepe.app&hl=en")) {
                        boolean isAppInstalled = appInstalledOrNot("com.phonepe.app");
                        Log.e("isAppInstalled", "" + isAppInstalled);
                        if (isAppInstalled) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.phonepe.app");
                            startActivity(intent);
                        } else {
                            startPlayStore("com.phonepe.app");
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=net.one97.paytm&hl=en")) {
                        boolean isAppInstalled = appInstalledOrNot("net.one97.paytm");
                        Log.e("isAppInstalled", "" + isAppInstalled);
                        if (isAppInstalled) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("net.one97.paytm");
                            startActivity(intent);
                        } else {
                            try {
                                startPlayStore("net.one97.paytm");
                            } catch (Exception e) {
                                Log.e("", e.getMessage());
                            }
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.paisa.user&hl=en")) {
                        if (appInstalledOrNot("com.google.android.apps.nbu.paisa.user")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.nbu.paisa.user");
                            startActivity(intent);
                        } else {
                            startPlayStore("com.google.android.apps.nbu.paisa.user");
                        }
                        return true;
                    } else if (uri.toString().equals("https://play.google.com/store/apps/details?id=com.snapchat.android&hl=en")) {
                        if (appInstalledOrNot("com.snapchat.android")) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage("com.snapchat.android");
                            startActivity(intent);
                        } else {
                            startPlayStore("com.snapchat.android");
                        }
                        return true;
                    } else if (uri.toString().contains(shareUrl)) {
                        // Same referral handling as in the newer overload: the text after shareUrl
                        // is the code.
                        String code = uri.toString().replace(shareUrl, "");
                        String shareBody = "Hi," + "\n" + "Inviting you to join Market Hub" + "\n" + "an interesting app which provides you" + "\n" + " incredible offers on Recharge, Money Transfer, Shopping & many more.\n\nUse my referrer code :\n\n" + code + "\n\nDownload app from link\n" + "https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=" + code;
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, shareBody));
                        return true;
                    } else if (uri.toString().equals("https://market.example/app/scan_to_pay2.php")) {
                        if (checkingCameraPermissionIsEnabledOrNot()) {
                            startActivityForResult(new Intent(MainActivity.this, QrScannerActivity.class), Constants.INTENT_QR);
                        } else {
                            requestCameraPermission();
                        }
                        return true;
                    } else if (uri.toString().contains("https://market.example/app/pin_business.php?qid=")) {
                        // Stored for onRequestPermissionsResult and checkGPS, as in the newer
                        // overload.
                        userId = uri.toString().replace("https://market.example/app/pin_business.php?qid=", "").trim();
                        if (checkingLocationPermissionIsEnabledOrNot()) {
                            checkGPS(uri.toString());
                        } else {
                            requestLocationPermission();
                        }
                        return true;
                    } else if (uri.toString().contains("https://market.example/app/map_cordinates.php?")) {
                        // Latitude and longitude are separated by "ssss" in the URL
                        String[] latLong = uri.toString().split("ssss");

                        if (latLong.length > 2) {
                            String lat = latLong[1];
                            String longi = latLong[2];

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + longi + " (" + "name" + ")"));
                            startActivity(intent);
                        }
                        return true;
                    } else if (uri.toString().contains("wa.me")) {
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            startPlayStore("com.whatsapp");
                        }
                    } else if (uri.toString().contains("whatsapp.com")) {
                        if (appInstalledOrNot("com.whatsapp")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            startPlayStore("com.whatsapp");
                        }
                    } else if (uri.toString().contains("youtube.com")) {
                        if (appInstalledOrNot("com.google.android.youtube")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            startPlayStore("com.google.android.youtube");
                        }
                    } else if (uri.toString().contains("youtu.be")) {
                        if (appInstalledOrNot("com.google.android.youtube")) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                            startActivity(i);
                            return true;
                        } else {
                            startPlayStore("com.google.android.youtube");
                        }
                    }
                }
                // On API 24 and later this overload always defers to the default.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Opens the store listing for packageName as a VIEW intent in a new task; com.example.app
     * gives the details page with id=com.example.app. ActivityNotFoundException is not caught
     * here.
     */
    private void startPlayStore(String packageName) {
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Second step of the location flow, run after permission. If the GPS provider is off, a dialog
     * offers only the location settings screen. If it is on, the address picker opens with userId
     * and returns under Constants.INTENT_LOCATION.
     */
    private void checkGPS(final String currentUrl) {
        Log.e("checkGPS", "checkGPS");
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Starts as false, so a missing LocationManager or a failed check counts as GPS off and
        // shows the dialog.
        boolean gps_enabled = false;

        try {
            Objects.requireNonNull(lm);
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("gps_enabled", "gps_enabled = " + gps_enabled);

        if (!gps_enabled) {
            Log.e("inside", "inside= ");
            Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            dialog.setContentView(R.layout.dialog_enable_location);
            // Not cancelable, so the dialog closes only through the tvEnableLocation tap.
            dialog.setCancelable(false);
            TextView tvEnableLocation = dialog.findViewById(R.id.tvEnableLocation);

            tvEnableLocation.setOnClickListener(view -> {
                dialog.dismiss();
                // Request code 1 has the same value as FILECHOOSER_RESULTCODE, so this result
                // reaches the file-upload branches of onActivityResult; the address picker is not
                // reopened when the user returns.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            });

            dialog.show();

        } else {
            startActivityForResult(new Intent(MainActivity.this, AddressPickerActivity.class).putExtra("userId", userId), Constants.INTENT_LOCATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history and finishes the activity only when there is none. The
        // key is consumed in every case, even when mWebView is null.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A package counts as installed when it has a launcher activity: all
     * ACTION_MAIN/CATEGORY_LAUNCHER activities are listed and their package names compared with
     * uri. An installed app without a launcher entry counts as absent.
     */
    private boolean appInstalledOrNot(String uri) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : pkgAppsList) {
            Log.e("mainacticiat", "__<>" + info.activityInfo.packageName);
            if (info.activityInfo.packageName != null && info.activityInfo.packageName.equals(uri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Business id taken from the last pin_business link; checkGPS reads it when opening the
     * address picker, and onRequestPermissionsResult reads it when resuming.
     */
    String userId = "";

    /**
     * Dispatches on the request code. QR and address-picker results may load a page; file-picker
     * results answer the waiting WebView callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("requestCode", "" + requestCode);
        if (requestCode == Constants.INTENT_QR && resultCode == RESULT_OK) {
            // The scanned text arrives in the link extra. Only non-empty http or https values are
            // loaded, so other schemes from a QR code never reach the WebView.
            String link = intent.getStringExtra("link");
            Log.e("link", link);

            if (link.length() > 0 && isWebLink(link)) {
                mWebView.clearView();
                loadWebView(link);
            }
        } else if (requestCode == Constants.INTENT_LOCATION && resultCode == RESULT_OK) {
            // The picker reports isUpdated; when it is true a confirmation page loads, and when it
            // is false or absent nothing changes.
            boolean isUpdated = intent.getBooleanExtra("isUpdated", false);
            if (isUpdated) {
                mWebView.clearView();
                loadWebView("https://market.example/app/update_vendor_location_success.php");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, any request code other than REQUEST_SELECT_FILE returns here,
            // so the FILECHOOSER_RESULTCODE branch and the failure toast run only below API 21.
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null) {
                return;
            }
            // parseResult gives the picked Uris for RESULT_OK and null otherwise. The callback is
            // then cleared so it is answered only once.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            // A cancelled or empty pick still answers the callback, with null, so the page's file
            // input is released.
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else
            Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
    }

    private static boolean isWebLink(String link) {
        String scheme = Uri.parse(link).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Below API 23 permissions are granted at install, so this check passes there;
     * requestCameraPermission acts only on API 23 and later.
     */
    public boolean checkingCameraPermissionIsEnabledOrNot() {
        return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCameraPermissionCode);
        }
    }

    /**
     * Checks fine location only; coarse location alone does not count as granted.
     */
    private boolean checkingLocationPermissionIsEnabledOrNot() {
        return ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestLocationPermissionCode);
        }
    }

    /**
     * Resumes the action that triggered the request once the first permission is granted. A
     * denial, or an empty result when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case requestCameraPermissionCode:
                boolean camera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (camera) {
                    startActivityForResult(new Intent(MainActivity.this, QrScannerActivity.class), Constants.INTENT_QR);
                }
                break;
            case requestLocationPermissionCode:
                boolean location = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (location) {
                    // The URL is rebuilt from userId, which the pin_business branch stored before
                    // asking for the permission.
                    checkGPS("https://market.example/app/pin_business.php?qid=" + userId);
                }
                break;
        }
    }
}
