/*
 * Drives MainActivity under Robolectric through its WebView callbacks and checks what it loads,
 * shows, starts or toasts. The other test classes reuse start and tap. start brings the activity
 * up with a given install referrer and runs the main looper. tap hands a URL to the WebViewClient
 * as a tapped link and returns whether the activity claimed it. Links that the activity claims are
 * checked through the intents it starts, which the shadow activity hands back in order.
 */
package com.briridor.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briridor.mobileapp.config.BaseActivity;
import com.briridor.mobileapp.stubs.PlayStore;
import com.briridor.mobileapp.stubs.ShadowFileChooserParams;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class MainActivityTest {

    /**
     * This is the home page the activity loads first. The install referrer can add a query to it,
     * and a retry after an error reloads it without that query.
     */
    static final String HOME = "https://market.example/innerRedirectionFile.php";

    /** Starts MainActivity as the launcher does, with the Play Store stand-in handing over the referrer. */
    static MainActivity start(String referrer) {
        PlayStore.install(referrer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work that was posted during setup, so the first load has happened before
        // a test reads the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A link tapped in the page: the WebView asks MainActivity's WebViewClient whether it takes it. */
    static boolean tap(MainActivity activity, String url) {
        // A main-frame GET with a user gesture and no redirect, like a real tap. It goes through
        // the request-based overload that WebView uses from API 24. The API 22 test below covers
        // the URL-string overload.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // True means MainActivity handled the link itself, typically by starting an intent,
        // instead of letting the WebView load it.
        return shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, request);
    }

    @Test
    public void installReferrerDecidesTheHomeUrl() {
        // This activity is built without installing a referrer, so the home URL gets no query. A
        // plain code such as ABC123 becomes ?fcm=ABC123, while the organic store referrer adds
        // nothing.
        MainActivity withoutPlayStore = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, shadowOf(withoutPlayStore.mWebView).getLastLoadedUrl());
        assertEquals(HOME + "?fcm=ABC123", shadowOf(start("ABC123").mWebView).getLastLoadedUrl());
        assertEquals(HOME, shadowOf(start("utm_source=google-play&utm_medium=organic").mWebView).getLastLoadedUrl());
    }

    @Test
    public void pageStatesAndRetry() {
        MainActivity activity = start("ABC123");
        WebView webView = activity.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Page start shows the spinner and hides the WebView, and page finish reverses both.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, activity.pbHome.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, activity.pbHome.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The error only flags the page: nothing visible changes until the next onPageFinished,
        // which then shows the retry button and the no-connection toast in place of the WebView.
        // The request and error are passed as null, so the error handler has to cope with both
        // being null.
        client.onReceivedError(webView, null, null);
        client.onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, activity.btnNoInternet.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("Your Internet Connection May not be active. Please Try again", ShadowToast.getTextOfLatestToast());

        // Retry shows the spinner again and reloads the bare HOME, without the ?fcm query that the
        // first load carried.
        activity.btnNoInternet.performClick();
        assertEquals(View.VISIBLE, activity.pbHome.getVisibility());
        assertEquals(View.GONE, activity.btnNoInternet.getVisibility());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInHistoryThenFinishes() {
        MainActivity activity = start("ABC123");
        // With two history entries, the first back returns true and moves to the first entry. With
        // nothing left to go back to, the next back finishes the activity.
        shadowOf(activity.mWebView).pushEntryToHistory(HOME + "?fcm=ABC123");
        shadowOf(activity.mWebView).pushEntryToHistory("https://market.example/app/offers.php");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(HOME + "?fcm=ABC123", activity.mWebView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileUploadHandsThePickedFileToThePage() {
        MainActivity activity = start("ABC123");
        WebChromeClient chrome = shadowOf(activity.mWebView).getWebChromeClient();
        // A one-element array lets the lambda store what the page receives. A later null then
        // proves the callback ran with null, not that it never ran.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = value -> received[0] = value;
        // A single-file, image-only request, as a page's file input would make.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        ShadowActivity shadowActivity = shadowOf(activity);

        // A shown chooser returns true and starts an activity for REQUEST_SELECT_FILE. An OK
        // result with data hands the page a one-element array holding that URI.
        assertTrue(chrome.onShowFileChooser(activity.mWebView, page, params));
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SELECT_FILE, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // A second request works after the first was answered. A cancel with no data still calls
        // the page back, this time with null.
        assertTrue(chrome.onShowFileChooser(activity.mWebView, page, params));
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);

        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The chooser then returns false and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.mWebView, page, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each pair is a tapped link and the package expected to handle it. Store pages carry the
     * package as their id parameter, with or without &hl=en. The short chat, invite and video
     * links map to the app that owns the host. A package can appear more than once, and install
     * then adds only one activity for it.
     */
    static final String[][] PARTNER_LINKS = {
            {"https://play.google.com/store/apps/details?id=com.whatsapp", "com.whatsapp"},
            {"https://play.google.com/store/apps/details?id=com.facebook.katana&hl=en", "com.facebook.katana"},
            {"https://play.google.com/store/apps/details?id=com.instagram.android&hl=en", "com.instagram.android"},
            {"https://play.google.com/store/apps/details?id=com.phonepe.app&hl=en", "com.phonepe.app"},
            {"https://play.google.com/store/apps/details?id=net.one97.paytm&hl=en", "net.one97.paytm"},
            {"https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.paisa.user&hl=en", "com.google.android.apps.nbu.paisa.user"},
            {"https://play.google.com/store/apps/details?id=com.snapchat.android&hl=en", "com.snapchat.android"},
            {"https://wa.me/919999999999", "com.whatsapp"},
            {"https://chat.whatsapp.com/AbCdEf", "com.whatsapp"},
            {"https://www.youtube.com/watch?v=abc", "com.google.android.youtube"},
            {"https://youtu.be/abc", "com.google.android.youtube"},
    };

    /** Registers an activity of the package that answers the intent filter, as an installed app does. */
    static void install(String packageName, IntentFilter filter) {
        // Adds the component package + ".Main" only if it is absent, but adds the filter on every
        // call, so matching intents resolve to that package.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void partnerLinksOpenTheInstalledApp() {
        MainActivity activity = start("ABC123");
        for (String[] link : PARTNER_LINKS) {
            // Each app is registered only with a launcher filter. It counts as installed and
            // launchable but answers no web link.
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            install(link[1], launcher);
        }
        for (String[] link : PARTNER_LINKS) {
            assertTrue(link[0], tap(activity, link[0]));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // Store links are expected to open the app itself, so the started intent names its
            // package. Other links are expected to pass the link on as the intent's data.
            if (link[0].startsWith("https://play.google.com/")) {
                assertEquals(link[0], link[1], opened.getComponent().getPackageName());
            } else {
                assertEquals(Uri.parse(link[0]), opened.getData());
            }
        }
    }

    @Test
    public void partnerLinksWithoutTheAppOpenTheLinkWhereSomethingResolvesIt() {
        MainActivity activity = start("ABC123");
        // Only a generic https viewer is installed and none of the listed packages. Every link,
        // store pages included, is therefore expected to open as a plain VIEW of the link itself.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addDataScheme("https");
        install("org.example.browser", browser);
        for (String[] link : PARTNER_LINKS) {
            assertTrue(link[0], tap(activity, link[0]));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[0], Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(link[0]), opened.getData());
        }
    }

    @Test
    public void referralLinkSharesTheCodeAndThePlayStoreLink() {
        MainActivity activity = start("ABC123");
        // The referral code is the path segment after sharer.php/. The share chooser's wrapped
        // text intent must carry that code and end with the app's store link, which uses the same
        // code as its referrer.
        assertTrue(tap(activity, "https://market.example/app/sharer.php/XYZ789"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Use my referrer code :\n\nXYZ789\n"));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=com.briridor.mobileapp&referrer=XYZ789"));
    }

    @Test
    public void android5_1TakesLinksThroughTheUrlCallback() {
        MainActivity activity = start("ABC123");
        int sdk = Build.VERSION.SDK_INT;
        // Simulates API 22, where WebView calls the URL-string overload. SDK_INT is a static
        // field, so it is restored in finally to keep later tests in the same JVM unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertTrue(shadowOf(activity.mWebView).getWebViewClient()
                    .shouldOverrideUrlLoading(activity.mWebView, "https://market.example/app/sharer.php/XYZ789"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void coordinatesLinkOpensTheMapOnlyWithBothNumbers() {
        MainActivity activity = start("ABC123");
        // The query holds two numbers, each after a ssss marker. When both are present the link
        // gives a geo URI with a labelled query: 12.9716 and 77.5946 give
        // geo:0,0?q=12.9716,77.5946 (name).
        assertTrue(tap(activity, "https://market.example/app/map_cordinates.php?ssss12.9716ssss77.5946"));
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("geo:0,0?q=12.9716,77.5946 (name)"), geo.getData());

        // With the second number missing, the link is still claimed, so the WebView does not load
        // it, but no map is opened.
        assertTrue(tap(activity, "https://market.example/app/map_cordinates.php?ssss12.9716"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emojiEncodingAndEmailCheck() {
        // Spaces become + and the emoji's surrogate pair becomes its four UTF-8 bytes,
        // percent-encoded as in form URL encoding. The email check returns false for null and
        // empty input instead of throwing.
        assertEquals("Hi+there+%F0%9F%98%80", BaseActivity.encodeEmoji("Hi there \uD83D\uDE00"));
        assertTrue(BaseActivity.isValidEmail("shop@market.example"));
        assertFalse(BaseActivity.isValidEmail("shop@"));
        assertFalse(BaseActivity.isValidEmail(""));
        assertFalse(BaseActivity.isValidEmail(null));
    }
}
