/*
 * Robolectric tests for WebActivity, the in-app browser: which addresses it loads, how back, links
 * and downloads are routed, the portal's stored desktop or mobile mode and the scripts it runs,
 * file picking, progress, errors and restored state. Each test opens a fresh activity through open
 * or pageIntent with URL and title extras, then inspects the WebView's shadow for the last loaded
 * URL, evaluated script and installed clients. Shared preferences outlive a single activity within
 * a test, which the portal test relies on when it opens later activities.
 */
package com.torvonex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PORTAL = "https://portal.torvonex.com/";

    @Test
    public void onlyHttpsTorvoNexPagesLoadAndTitleFallsBackToAppName() {
        // A mixed-case host is still accepted, and the URL is loaded exactly as given rather than
        // lowercased.
        WebActivity page = open("https://Shop.TorvoNex.com/x", "Shop");
        assertEquals("https://Shop.TorvoNex.com/x", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("Shop", ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());

        // Plain http, a host that only ends in the same letters without a dot before them, and a
        // missing URL are each refused: the domain root loads instead and, with no title extra,
        // the app name is shown.
        for (String refused : new String[] {"http://torvonex.com/", "https://nottorvonex.com/", null}) {
            page = open(refused, null);
            assertEquals(refused, "https://torvonex.com/", shadowOf(webView(page)).getLastLoadedUrl());
            assertEquals(page.getString(R.string.app_name),
                    ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
        }
    }

    @Test
    public void backWalksTheHistoryThenClosesTheScreen() {
        WebActivity page = open("https://torvonex.com/", null);
        // Two history entries let the first back press step to the earlier page while the screen
        // stays open; the second press, with no history left, finishes it.
        shadowOf(webView(page)).pushEntryToHistory("https://torvonex.com/");
        shadowOf(webView(page)).pushEntryToHistory("https://torvonex.com/next");

        page.findViewById(R.id.backButton).performClick();
        assertEquals("https://torvonex.com/", webView(page).getOriginalUrl());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.backButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void torvoNexLinksStayAndOthersGoToAnotherApp() {
        WebActivity page = open("https://torvonex.com/", null);
        WebView webView = webView(page);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // False means the WebView keeps a subdomain link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://a.torvonex.com/b", true)));
        for (String external : new String[] {"https://example.org/", "http://example.org/", "mailto:a@example.org", "tel:123"}) {
            assertTrue(external, client.shouldOverrideUrlLoading(webView, request(external, true)));
            // Each external scheme is handed to another app as a view intent carrying the exact
            // address.
            Intent intent = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(external, intent.getDataString());
        }
        // An intent-scheme link is consumed but starts nothing, so the queue of started intents
        // stays empty.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://scan#Intent;end"));
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(webView).getDownloadListener().onDownloadStart(
                "https://torvonex.com/a.pdf", "agent", "", "application/pdf", 1);
        assertEquals("https://torvonex.com/a.pdf", shadowOf(page).getNextStartedActivity().getDataString());

        // With activity checking on, a start that no installed app can handle fails, and the
        // client must answer with the no-browser toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertEquals(page.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portalModeIsChosenStoredAndReturnsOnlyInThePortal() {
        WebActivity outside = open("https://torvonex.com/", null);
        // The default agent is read before any mode is stored, so switching back to mobile can be
        // checked against it exactly.
        String ownAgent = webView(outside).getSettings().getUserAgentString();
        WebActivity portal = open(PORTAL, null);
        assertEquals(View.VISIBLE, portal.findViewById(R.id.mobileModeButton).getVisibility());

        // Choosing desktop stores the flag in the shared preference file that later activities
        // read.
        portal.findViewById(R.id.desktopModeButton).performClick();
        assertDesktop(portal, true);
        assertTrue(portal.getSharedPreferences("torvonex_portal_preferences", Context.MODE_PRIVATE)
                .getBoolean("desktop_mode", false));
        assertEquals("localStorage.setItem('torvonex_app_mode','desktop');",
                shadowOf(webView(portal)).getLastEvaluatedJavascript());
        // The page is reloaded only once the script's callback runs, so the stored mode is already
        // in local storage when the reloaded page reads it: zero reloads before the callback, one
        // after.
        assertEquals(0, shadowOf(webView(portal)).getReloadInvocations());
        shadowOf(webView(portal)).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(1, shadowOf(webView(portal)).getReloadInvocations());

        // A new portal activity restores desktop from preferences, while a page outside the portal
        // stays mobile and hides both mode buttons despite the stored flag.
        WebActivity nextPortal = open(PORTAL, null);
        assertDesktop(nextPortal, true);
        WebActivity nextOutside = open("https://torvonex.com/", null);
        assertDesktop(nextOutside, false);
        assertEquals(View.GONE, nextOutside.findViewById(R.id.mobileModeButton).getVisibility());
        assertEquals(View.GONE, nextOutside.findViewById(R.id.desktopModeButton).getVisibility());

        nextPortal.findViewById(R.id.mobileModeButton).performClick();
        assertDesktop(nextPortal, false);
        assertEquals(ownAgent, webView(nextPortal).getSettings().getUserAgentString());
    }

    @Test
    public void finishedPortalPageGetsModeAndBypassScript() {
        WebActivity portal = open(PORTAL, null);
        // Finishing a page under the portal path makes the client run the mode line followed by a
        // wrapped function that sets the bypass flag.
        shadowOf(webView(portal)).getWebViewClient().onPageFinished(webView(portal), PORTAL + "music/upload");
        String script = shadowOf(webView(portal)).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("localStorage.setItem('torvonex_app_mode','mobile');(function(){"));
        assertTrue(script.contains("window.__torvoNexMobileReleaseBypass=true;"));

        WebActivity outside = open("https://torvonex.com/", null);
        shadowOf(webView(outside)).getWebViewClient().onPageFinished(webView(outside), "https://torvonex.com/");
        // Outside the portal nothing is evaluated, so the shadow's last script stays null.
        assertNull(shadowOf(webView(outside)).getLastEvaluatedJavascript());
    }

    @Test
    public void pickedFileReachesThePageOnceAndCancelGivesNull() {
        WebActivity page = open("https://torvonex.com/", null);
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        Uri file = Uri.parse("content://files/song.mp3");

        // True tells the WebView the activity took the request; received::add records each value
        // handed back to the page.
        assertTrue(chrome.onShowFileChooser(webView(page), received::add, new PickAnyFile()));
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        // A second result for the same request is ignored, so the page's callback fires exactly
        // once with the picked Uri.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[] {file}, received.get(0));

        chrome.onShowFileChooser(webView(page), received::add, new PickAnyFile());
        picker = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled pick still answers the page, with null, as the second recorded value.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void pendingOrUnpickableRequestsAreCompleted() {
        WebActivity page = open("https://torvonex.com/", null);
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();

        chrome.onShowFileChooser(webView(page), first::add, new PickAnyFile());
        // Opening a chooser while one is pending first completes the earlier request with null, so
        // the page is never left waiting.
        chrome.onShowFileChooser(webView(page), value -> { }, new PickAnyFile());
        assertEquals(Collections.singletonList(null), first);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // When no app can pick files the chooser returns false and explains why in a toast.
        assertFalse(chrome.onShowFileChooser(webView(page), value -> { }, new PickAnyFile()));
        assertEquals(page.getString(R.string.no_file_picker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressAndErrorsShowAndSavedStateIsRestored() {
        Intent intent = pageIntent("https://torvonex.com/", null);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity page = controller.get();
        WebView webView = webView(page);
        View progress = page.findViewById(R.id.progressBar);

        // The bar shows while loading is below 100 percent and hides at 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // HTTP errors for subresources stay silent; only a main-frame error shows the page-error
        // toast.
        client.onReceivedHttpError(webView, request("https://torvonex.com/logo.png", false), null);
        assertEquals(0, ShadowToast.shownToastCount());
        client.onReceivedHttpError(webView, request("https://torvonex.com/", true), null);
        assertEquals(page.getString(R.string.page_error), ShadowToast.getTextOfLatestToast());

        // The pushed entry is the latest page, and restoring from the saved bundle loads it
        // instead of the intent's URL.
        shadowOf(webView).pushEntryToHistory("https://torvonex.com/later");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        WebActivity restored = Robolectric.buildActivity(WebActivity.class, intent).setup(saved).get();
        assertEquals("https://torvonex.com/later", shadowOf(webView(restored)).getLastLoadedUrl());
    }

    /**
     * Either extra may be null to reach the missing-URL and missing-title paths.
     */
    private static Intent pageIntent(String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, title);
    }

    private static WebActivity open(String url, String title) {
        return Robolectric.buildActivity(WebActivity.class, pageIntent(url, title)).setup().get();
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /**
     * Desktop mode changes four things together: the agent gains a Linux desktop token, wide
     * viewport and overview mode turn on, and the desktop button is selected.
     */
    private static void assertDesktop(WebActivity page, boolean desktop) {
        WebSettings settings = webView(page).getSettings();
        assertEquals(desktop, settings.getUserAgentString().contains("X11; Linux x86_64"));
        assertEquals(desktop, settings.getUseWideViewPort());
        assertEquals(desktop, settings.getLoadWithOverviewMode());
        assertEquals(desktop, page.findViewById(R.id.desktopModeButton).isSelected());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request whose only varying parts are the address and whether it is for the
        // main frame.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** What a page's file input hands the chooser. */
    private static final class PickAnyFile extends WebChromeClient.FileChooserParams {
        /**
         * The intent is a generic any-type content request, whose action the file test checks on
         * the started picker.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"*/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    }
}
