/*
 * Hosts torvonex.com pages in a full-screen WebView, using the URL and title from the launching
 * intent and falling back to the home page for any other address. Links that leave torvonex.com go
 * to other apps through handleUrl, and every download goes out through openExternal. When the
 * start page is on the portal host, the activity also offers a mobile/desktop toggle. The choice
 * is stored in shared preferences and in the page's localStorage, and it switches the user agent
 * and viewport settings. An injected script reads that choice and reports desktop widths to the
 * page on release routes or desktop-required screens. File inputs open a system picker, and its
 * result comes back through onActivityResult.
 */
package com.torvonex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import java.util.Collections;
import java.util.Locale;

public final class WebActivity extends Activity {
    public static final String EXTRA_URL = "com.torvonex.app.URL";
    public static final String EXTRA_TITLE = "com.torvonex.app.TITLE";
    /**
     * Start page used whenever the intent URL is missing or fails isTorvoNexUrl.
     */
    private static final String DEFAULT_URL = "https://torvonex.com/";
    private static final String PORTAL_ORIGIN = "https://portal.torvonex.com";
    private static final String PREFS_NAME = "torvonex_portal_preferences";
    /**
     * Key under PREFS_NAME that remembers the portal toggle across launches; it is read only when
     * the start URL is on the portal host.
     */
    private static final String PREF_DESKTOP_MODE = "desktop_mode";
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/140.0.0.0 Safari/537.36";
    /**
     * Request code that onActivityResult matches to tell picker results from other activity
     * results.
     */
    private static final int FILE_CHOOSER_REQUEST = 0x1006;
    /**
     * Installs only once per page, because a window flag guards it and it runs both at document
     * start and again from onPageFinished. Once bypass is on, innerWidth, outerWidth, screen.width
     * and screen.availWidth all read as 1280, and width media queries are checked against 1280.
     * For example, "(min-width: 600px) and (max-width: 900px)" first gives true, then true && 1280
     * <= 900, which is false. Bypass turns on when localStorage holds desktop mode, when the route
     * looks like creating or uploading a release or music (such as /music/upload), or when body
     * text mentions desktop together with required, desktop version or computer.
     */
    private static final String PORTAL_MOBILE_RELEASE_BYPASS =
            "(function(){"
                    + "if(window.__torvoNexMobileReleaseBypass)return;"
                    + "window.__torvoNexMobileReleaseBypass=true;"
                    + "var bypass=false,desktopWidth=1280;"
                    + "var naturalInnerWidth=window.innerWidth,naturalOuterWidth=window.outerWidth;"
                    + "var naturalScreenWidth=screen.width,naturalAvailWidth=screen.availWidth;"
                    + "function mobileWidth(fallback){"
                    + "return(document.documentElement&&document.documentElement.clientWidth)||fallback;"
                    + "}"
                    + "function responsiveValue(target,name,mobileValue){"
                    + "try{"
                    + "Object.defineProperty(target,name,{configurable:true,get:function(){"
                    + "return bypass?desktopWidth:mobileValue();"
                    + "}});"
                    + "}catch(e){}"
                    + "}"
                    + "responsiveValue(window,'innerWidth',function(){return mobileWidth(naturalInnerWidth);});"
                    + "responsiveValue(window,'outerWidth',function(){return naturalOuterWidth;});"
                    + "responsiveValue(screen,'width',function(){return naturalScreenWidth;});"
                    + "responsiveValue(screen,'availWidth',function(){return naturalAvailWidth;});"
                    + "var originalMatchMedia=window.matchMedia?window.matchMedia.bind(window):null;"
                    + "if(originalMatchMedia){"
                    + "window.matchMedia=function(query){"
                    + "var result=originalMatchMedia(query);"
                    + "if(!bypass||!/(min|max)-width/i.test(query))return result;"
                    + "var matches=result.matches;"
                    + "var min=query.match(/min-width\\s*:\\s*(\\d+)px/i);"
                    + "var max=query.match(/max-width\\s*:\\s*(\\d+)px/i);"
                    + "if(min)matches=desktopWidth>=parseInt(min[1],10);"
                    + "if(max)matches=matches&&desktopWidth<=parseInt(max[1],10);"
                    + "try{"
                    + "Object.defineProperty(result,'matches',{configurable:true,get:function(){return matches;}});"
                    + "}catch(e){}"
                    + "return result;"
                    + "};"
                    + "}"
                    + "function releaseRoute(){"
                    + "var route=location.pathname+location.search+location.hash;"
                    + "return/((create|new|add|upload)[-_/]?(release|music)|(release|music)[-_/]?(create|new|add|upload))/i.test(route);"
                    + "}"
                    + "function desktopGate(){"
                    + "if(!document.body)return false;"
                    + "var text=(document.body.innerText||'').toLowerCase();"
                    + "return text.indexOf('desktop')>=0&&(text.indexOf('required')>=0||text.indexOf('desktop version')>=0||text.indexOf('computer')>=0);"
                    + "}"
                    + "function addMobileStyles(){"
                    + "if(document.getElementById('torvonex-mobile-release-style'))return;"
                    + "var style=document.createElement('style');"
                    + "style.id='torvonex-mobile-release-style';"
                    + "style.textContent='html.torvonex-release-bypass,html.torvonex-release-bypass body{"
                    + "min-width:0!important;max-width:100%!important;width:100%!important}"
                    + "html.torvonex-release-bypass body{overflow-x:auto!important}"
                    + "html.torvonex-release-bypass form,html.torvonex-release-bypass fieldset,"
                    + "html.torvonex-release-bypass img,html.torvonex-release-bypass video,"
                    + "html.torvonex-release-bypass canvas{max-width:100%!important}"
                    + "html.torvonex-release-bypass input,html.torvonex-release-bypass select,"
                    + "html.torvonex-release-bypass textarea{max-width:100%!important;box-sizing:border-box!important}';"
                    + "(document.head||document.documentElement).appendChild(style);"
                    + "}"
                    + "function setBypass(next){"
                    + "if(bypass===next)return;"
                    + "bypass=next;"
                    + "if(document.documentElement)document.documentElement.classList.toggle('torvonex-release-bypass',bypass);"
                    + "if(bypass)addMobileStyles();"
                    + "try{window.dispatchEvent(new Event('resize'));}catch(e){}"
                    + "}"
                    + "function manualDesktop(){"
                    + "try{return localStorage.getItem('torvonex_app_mode')==='desktop';}catch(e){return false;}"
                    + "}"
                    + "function refresh(){setBypass(manualDesktop()||releaseRoute()||desktopGate());}"
                    + "var refreshQueued=false;"
                    + "function queueRefresh(){"
                    + "if(refreshQueued)return;"
                    + "refreshQueued=true;"
                    + "requestAnimationFrame(function(){refreshQueued=false;refresh();});"
                    + "}"
                    + "['pushState','replaceState'].forEach(function(name){"
                    + "var original=history[name];"
                    + "history[name]=function(){var value=original.apply(this,arguments);queueRefresh();return value;};"
                    + "});"
                    + "window.addEventListener('popstate',queueRefresh);"
                    + "window.addEventListener('hashchange',queueRefresh);"
                    + "refresh();"
                    + "function observe(){"
                    + "refresh();"
                    + "new MutationObserver(queueRefresh).observe(document.body,{"
                    + "childList:true,subtree:true,characterData:true});"
                    + "}"
                    + "if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',observe,{once:true});"
                    + "else observe();"
                    + "setTimeout(refresh,100);"
                    + "setTimeout(refresh,500);"
                    + "setTimeout(refresh,1500);"
                    + "})();";

    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton mobileModeButton;
    private ImageButton desktopModeButton;
    /**
     * Pending callback of the page's file input, or null when no picker is open; at most one is
     * held at a time.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * The WebView's default user agent, captured before any desktop override so that mobile mode
     * can restore it.
     */
    private String mobileUserAgent;
    /**
     * Fixed in onCreate from the start URL; later navigation to another host does not change it,
     * so the toggle and script setup stay as first chosen.
     */
    private boolean portalSession;
    /**
     * Can be true only in a portal session; everywhere else it stays false.
     */
    private boolean desktopMode;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.activity_web);

        ImageButton backButton = findViewById(R.id.backButton);
        mobileModeButton = findViewById(R.id.mobileModeButton);
        desktopModeButton = findViewById(R.id.desktopModeButton);
        TextView titleView = findViewById(R.id.pageTitle);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        String requestedUrl = getIntent().getStringExtra(EXTRA_URL);
        String requestedTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Anything that is not https on torvonex.com or a subdomain falls back to the home page.
        String safeUrl = isTorvoNexUrl(requestedUrl) ? requestedUrl : DEFAULT_URL;
        portalSession = isPortalUrl(safeUrl);
        // The saved preference is read only for the portal, so other pages always start in mobile
        // layout.
        desktopMode = portalSession && getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getBoolean(PREF_DESKTOP_MODE, false);
        // Falls back to the app name when the launcher passed no title.
        titleView.setText(requestedTitle == null ? getString(R.string.app_name) : requestedTitle);

        backButton.setOnClickListener(view -> navigateBack());
        // From API 33 the back gesture goes through this dispatcher, and onKeyDown skips the back
        // key on those versions so it is not handled twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::navigateBack);
        }

        // The mode buttons must be wired before configureWebView, which reads portalSession and
        // desktopMode when setting up the user agent.
        configureModeButtons();
        configureWebView();
        // A fresh launch loads the checked URL; after recreation restoreState brings back the
        // saved history and page instead, so the intent URL is not loaded again.
        if (savedInstanceState == null) {
            webView.loadUrl(safeUrl);
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "RequiresFeature"})
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Mobile layout is the default here; applyPortalModeSettings turns overview mode and wide
        // viewport on only for desktop mode.
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (portalSession) {
            // Must run before applyPortalModeSettings, which may replace the user agent with the
            // desktop string.
            mobileUserAgent = settings.getUserAgentString();
            applyPortalModeSettings();
            // On WebViews without document-start scripts, the portal still gets the script later
            // from onPageFinished.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                // Limited to the portal origin, so other torvonex.com hosts never get the script
                // at document start.
                WebViewCompat.addDocumentStartJavaScript(
                        webView,
                        PORTAL_MOBILE_RELEASE_BYPASS,
                        Collections.singleton(PORTAL_ORIGIN));
            }
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, through the WebView argument.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        webView.setWebViewClient(new TorvoNexWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only when progress reaches 100; onPageStarted shows it again for
                // the next load.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView view,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // An earlier chooser still waiting gets null so the page's earlier request
                // finishes before the new callback replaces it.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = filePathCallback;
                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                    return true;
                } catch (ActivityNotFoundException exception) {
                    fileCallback = null;
                    Toast.makeText(WebActivity.this, R.string.no_file_picker,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        });
        // Downloads are not saved in the app; the URL goes to whatever activity handles
        // ACTION_VIEW.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                openExternal(Uri.parse(url)));
    }

    private void configureModeButtons() {
        // Outside the portal both toggle buttons are hidden and get no listeners.
        if (!portalSession) {
            mobileModeButton.setVisibility(View.GONE);
            desktopModeButton.setVisibility(View.GONE);
            return;
        }
        mobileModeButton.setVisibility(View.VISIBLE);
        desktopModeButton.setVisibility(View.VISIBLE);
        mobileModeButton.setOnClickListener(view -> selectPortalMode(false));
        desktopModeButton.setOnClickListener(view -> selectPortalMode(true));
        updateModeButtons();
    }

    private void selectPortalMode(boolean enableDesktopMode) {
        if (!portalSession) {
            return;
        }
        desktopMode = enableDesktopMode;
        // Saved with apply, which writes in the background, so the choice survives the next launch
        // without blocking the click.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean(PREF_DESKTOP_MODE, desktopMode)
                .apply();
        applyPortalModeSettings();
        updateModeButtons();
        String mode = desktopMode ? "desktop" : "mobile";
        // The reload runs in the evaluation callback, so it happens only after the page's
        // localStorage holds the new mode; the script's manualDesktop check then reads it on the
        // reloaded page.
        webView.evaluateJavascript(
                "localStorage.setItem('torvonex_app_mode','" + mode + "');",
                value -> webView.reload());
    }

    private void applyPortalModeSettings() {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(desktopMode ? DESKTOP_USER_AGENT : mobileUserAgent);
        // Desktop mode uses a wide viewport with overview mode and a 30 percent initial scale, so
        // a 1280-pixel-wide layout fits the screen; in mobile mode a scale of 0 leaves the
        // WebView's default.
        settings.setLoadWithOverviewMode(desktopMode);
        settings.setUseWideViewPort(desktopMode);
        webView.setInitialScale(desktopMode ? 30 : 0);
    }

    private void updateModeButtons() {
        int active = getColorCompat(R.color.sv_acid);
        int inactive = getColorCompat(R.color.sv_muted);
        // The active mode's button gets the accent color and the other the muted color; the
        // selected flags follow the same choice.
        mobileModeButton.setColorFilter(desktopMode ? inactive : active);
        desktopModeButton.setColorFilter(desktopMode ? active : inactive);
        mobileModeButton.setSelected(!desktopMode);
        desktopModeButton.setSelected(desktopMode);
    }

    @SuppressWarnings("deprecation")
    private int getColorCompat(int resource) {
        // Context.getColor exists from API 23; older devices use the deprecated Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(resource);
        }
        return getResources().getColor(resource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or results arriving after the callback was already
        // cleared, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST || fileCallback == null) {
            return;
        }
        // parseResult yields null for a cancelled pick, which tells the page nothing was chosen.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        fileCallback.onReceiveValue(result);
        // Cleared so a later chooser does not deliver to this finished request.
        fileCallback = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // WebView history goes into the same bundle that onCreate passes to restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key only below API 33; newer versions use the dispatcher
        // callback registered in onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void navigateBack() {
        // Steps back through page history first and closes the activity only when there is nothing
        // left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private boolean isTorvoNexUrl(String value) {
        if (value == null) {
            return false;
        }
        Uri uri = Uri.parse(value);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        // Lowercased with the root locale so mixed-case hosts compare the same on every device
        // locale.
        host = host.toLowerCase(Locale.ROOT);
        // The leading dot rejects look-alike hosts: "a.torvonex.com" passes, "nottorvonex.com"
        // does not.
        return host.equals("torvonex.com") || host.endsWith(".torvonex.com");
    }

    private boolean isPortalUrl(String value) {
        if (value == null) {
            return false;
        }
        String host = Uri.parse(value).getHost();
        // Only the exact portal host counts; other subdomains such as www do not start a portal
        // session.
        return host != null && host.equalsIgnoreCase("portal.torvonex.com");
    }

    private void openExternal(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException exception) {
            // With no app able to view the URI, a toast is shown and nothing else happens.
            Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns false only for torvonex.com pages, which stay in the WebView. Web, mail and phone
     * links go to other apps. Every other scheme is swallowed without opening anything.
     */
    private boolean handleUrl(String value) {
        if (isTorvoNexUrl(value)) {
            return false;
        }
        Uri uri = Uri.parse(value);
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)
                || "mailto".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme)) {
            openExternal(uri);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clients are detached before destroy so that late callbacks do not reach this finishing
        // activity.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        super.onDestroy();
    }

    private final class TorvoNexWebViewClient extends WebViewClient {
        /**
         * Older callback used before API 24; both versions pass through handleUrl so the link
         * rules stay the same.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished portal page, and re-sending the mode keeps localStorage in
            // step with the toggle. On WebViews that lack document-start support, the appended
            // script is the only install.
            if (portalSession && isPortalUrl(url)) {
                String mode = desktopMode ? "desktop" : "mobile";
                view.evaluateJavascript(
                        "localStorage.setItem('torvonex_app_mode','" + mode + "');"
                                + PORTAL_MOBILE_RELEASE_BYPASS,
                        null);
            }
            // Writes cookies to persistent storage after each page so the session survives the app
            // being killed.
            CookieManager.getInstance().flush();
        }

        @Override
        public void onReceivedHttpError(
                WebView view,
                WebResourceRequest request,
                WebResourceResponse errorResponse) {
            // Subresource errors such as a missing image are ignored; only main-frame failures
            // show a toast.
            if (request.isForMainFrame()) {
                Toast.makeText(WebActivity.this, R.string.page_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
