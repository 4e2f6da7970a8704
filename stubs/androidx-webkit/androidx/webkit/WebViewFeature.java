/*
 * Stand-in for androidx.webkit's WebViewFeature, which no registry here serves: the members the
 * app calls, written from its callers. There is no WebView provider behind it, so every feature is
 * reported unsupported and callers take their own fallback paths.
 */
package androidx.webkit;

public final class WebViewFeature {
    public static final String DOCUMENT_START_SCRIPT = "DOCUMENT_START_SCRIPT";

    private WebViewFeature() {
    }

    public static boolean isFeatureSupported(String feature) {
        return false;
    }
}
