/*
 * A landing screen whose four buttons lead onward: three open web pages in WebActivity through
 * openPage, and one starts the royalty calculator directly. Each page request carries an address
 * and a title as intent extras.
 */
package com.torvonex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public final class MainActivity extends Activity {
    private static final String APPLY_URL = "https://torvonex.com/apply-now/";
    private static final String PORTAL_URL = "https://portal.torvonex.com/";
    private static final String ARTIST_BLUEPRINT_URL = "https://torvonex.com/artist-blueprint";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.activity_main);

        Button applyButton = findViewById(R.id.applyButton);
        Button signInButton = findViewById(R.id.signInButton);
        Button calculatorButton = findViewById(R.id.calculatorButton);
        Button artistBlueprintButton = findViewById(R.id.artistBlueprintButton);

        // Titles are resolved from string resources at the moment the button is tapped.
        applyButton.setOnClickListener(view -> openPage(APPLY_URL, getString(R.string.apply_now)));
        signInButton.setOnClickListener(view -> openPage(PORTAL_URL, getString(R.string.sign_in)));
        calculatorButton.setOnClickListener(view -> startActivity(new Intent(this, CalculatorActivity.class)));
        artistBlueprintButton.setOnClickListener(view -> openPage(
                ARTIST_BLUEPRINT_URL,
                getString(R.string.artist_blueprint_title)
        ));
    }

    /**
     * Both values go in as string extras under package-prefixed keys, and the explicit intent
     * starts WebActivity with them.
     */
    private void openPage(String url, String title) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.torvonex.app.URL", url);
        intent.putExtra("com.torvonex.app.TITLE", title);
        startActivity(intent);
    }

    /**
     * No listener in onCreate points here; a public void method taking a single View is the form a
     * layout onClick attribute calls. Its title is a literal, not a resource.
     */
    public void openCollaborationHub(View view) {
        openPage("https://torvonex.com/collaboration-hub/", "Collaboration Hub");
    }
}
