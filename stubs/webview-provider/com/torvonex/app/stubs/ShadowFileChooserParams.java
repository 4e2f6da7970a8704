/*
 * Stand-in for the WebView provider's file-chooser result, which Robolectric, the host here, does
 * not have: a Robolectric shadow of WebChromeClient.FileChooserParams.parseResult, registered for
 * every run in src/test/resources/robolectric.properties. As a provider does, a cancelled or empty
 * result gives null and a picked file gives an array holding its Uri.
 */
package com.torvonex.app.stubs;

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
        return new Uri[] {data.getData()};
    }
}
