/*
 * Robolectric test that the home screen's buttons each start the right screen: the calculator by
 * class, and each web button by building the WebActivity from the intent it sent and checking the
 * loaded URL and title.
 */
package com.torvonex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensItsOwnScreen() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);

        home.findViewById(R.id.calculatorButton).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // next button's launch.
        assertEquals(CalculatorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertPage(home, home.findViewById(R.id.applyButton),
                "https://torvonex.com/apply-now/", "Apply Now");
        assertPage(home, home.findViewById(R.id.signInButton),
                "https://portal.torvonex.com/", "Sign In");
        assertPage(home, home.findViewById(R.id.artistBlueprintButton),
                "https://torvonex.com/artist-blueprint", home.getString(R.string.artist_blueprint_title));
        ArrayList<View> hub = new ArrayList<>();
        // This button is found by its visible text instead of an id, and the first matching view
        // is the one clicked.
        home.getWindow().getDecorView().findViewsWithText(hub, "Collaboration Hub", View.FIND_VIEWS_WITH_TEXT);
        assertPage(home, hub.get(0), "https://torvonex.com/collaboration-hub/", "Collaboration Hub");
    }

    private static void assertPage(MainActivity home, View button, String url, String title) {
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building the page from the very intent the click started checks that the extras the home
        // screen set are the ones WebActivity reads.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(title, ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
    }
}
