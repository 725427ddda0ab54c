/*
 * Stand-in for the WebView provider's reading of a file chooser's result: the Robolectric host has no
 * WebView provider, so WebChromeClient.FileChooserParams.parseResult throws there. A picked file comes
 * back as its Uri; a cancelled or empty result as null.
 */
package com.briridor.mobileapp.stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
