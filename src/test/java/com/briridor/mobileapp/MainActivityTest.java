package com.briridor.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briridor.mobileapp.stubs.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, with the Play Store stand-in handing over the referrer. */
    static MainActivity start(String referrer) {
        PlayStore.install(referrer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void installReferrerDecidesTheHomeUrl() {
        assertEquals("https://market.example/innerRedirectionFile.php?fcm=ABC123",
                shadowOf(start("ABC123").mWebView).getLastLoadedUrl());
        assertEquals("https://market.example/innerRedirectionFile.php",
                shadowOf(start("utm_source=google-play&utm_medium=organic").mWebView).getLastLoadedUrl());
    }
}
