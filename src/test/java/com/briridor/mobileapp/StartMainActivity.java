/*
 * Builds on MainActivityTest.start, so the printed state is the same state the tests assert on.
 * With no -Dreferrer given, the organic store referrer is used, which leaves the home URL without
 * a query.
 */
package com.briridor.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, run by the README's start command and not by the plain test run:
 * the Play Store stand-in hands over the referrer given as -Dreferrer, MainActivity starts, and what its
 * screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.start(System.getProperty("referrer", "utm_source=google-play&utm_medium=organic"));

        System.out.println("WebView loads: " + shadowOf(activity.mWebView).getLastLoadedUrl());
        // Visibility is printed as true or false instead of as the View constant.
        System.out.println("pbHome visible: " + (activity.pbHome.getVisibility() == View.VISIBLE));
        System.out.println("webView visible: " + (activity.mWebView.getVisibility() == View.VISIBLE));
        System.out.println("btnNoInternet visible: " + (activity.btnNoInternet.getVisibility() == View.VISIBLE));
    }
}
