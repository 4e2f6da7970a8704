/*
 * Stand-in for androidx.webkit's WebViewCompat, which no registry here serves: the member the app
 * calls, written from its caller. Callers check WebViewFeature first; with no WebView provider
 * behind this stand-in the feature is never supported, so a call is refused as it would be there.
 */
package androidx.webkit;

import android.webkit.WebView;

import java.util.Set;

public final class WebViewCompat {
    private WebViewCompat() {
    }

    public static void addDocumentStartJavaScript(
            WebView webView, String script, Set<String> allowedOriginRules) {
        throw new UnsupportedOperationException(WebViewFeature.DOCUMENT_START_SCRIPT + " is not supported");
    }
}
