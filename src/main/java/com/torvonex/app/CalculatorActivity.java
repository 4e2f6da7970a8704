/*
 * Estimates streaming royalties as a low-to-high dollar range for a chosen region and platform.
 * onCreate fills two spinners from the label arrays and wires the buttons. Pressing calculate, or
 * any editor action in the stream field, runs calculateRoyalties. It parses the count, picks one
 * rate from each rate table by the two selected positions, and writes the range and per-thousand
 * rates into two text views. Invalid input instead flags the field and shows a toast.
 */
package com.torvonex.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

public final class CalculatorActivity extends Activity {
    /**
     * Spinner labels whose positions are the column indices into both rate tables, so reordering
     * them means reordering the entries in every table row.
     */
    private static final String[] REGIONS = {
            "United States",
            "Europe",
            "Asia"
    };

    /**
     * Labels whose positions are the row indices of both rate tables; the 13 entries match the 13
     * rows in each table.
     */
    private static final String[] PLATFORMS = {
            "All platforms (blended)",
            "Spotify",
            "Apple Music",
            "Amazon Music",
            "YouTube Music",
            "Deezer",
            "TIDAL",
            "SoundCloud",
            "Anghami",
            "Boomplay",
            "JioSaavn",
            "Tencent / QQ Music",
            "NetEase Cloud Music"
    };

    // Per-stream rates in USD, indexed as [platform][region].
    private static final double[][] LOW_RATES = {
            {0.0035, 0.0028, 0.0008},
            {0.0030, 0.0025, 0.0008},
            {0.0070, 0.0060, 0.0020},
            {0.0040, 0.0032, 0.0010},
            {0.0008, 0.0006, 0.0002},
            {0.0040, 0.0035, 0.0008},
            {0.0080, 0.0070, 0.0020},
            {0.0025, 0.0020, 0.0005},
            {0.0010, 0.0008, 0.0004},
            {0.0002, 0.0002, 0.0001},
            {0.0003, 0.00025, 0.00015},
            {0.0005, 0.00045, 0.00025},
            {0.0004, 0.00035, 0.0002}
    };

    /**
     * Upper per-stream bounds in USD, laid out exactly like the low table; every cell here is at
     * least its low counterpart, so the displayed range always runs low to high.
     */
    private static final double[][] HIGH_RATES = {
            {0.0050, 0.0043, 0.0025},
            {0.0050, 0.0042, 0.0025},
            {0.0100, 0.0090, 0.0060},
            {0.0080, 0.0060, 0.0040},
            {0.0020, 0.0016, 0.0010},
            {0.0070, 0.0060, 0.0030},
            {0.0130, 0.0110, 0.0060},
            {0.0040, 0.0035, 0.0020},
            {0.0030, 0.0025, 0.0015},
            {0.0010, 0.0008, 0.0005},
            {0.0010, 0.0008, 0.0006},
            {0.0020, 0.0018, 0.0012},
            {0.0018, 0.0015, 0.0010}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.activity_calculator);

        ImageButton backButton = findViewById(R.id.calculatorBackButton);
        Button calculateButton = findViewById(R.id.calculateButton);
        Spinner regionSpinner = findViewById(R.id.regionSpinner);
        Spinner platformSpinner = findViewById(R.id.platformSpinner);
        EditText streamsInput = findViewById(R.id.streamsInput);
        TextView royaltyResult = findViewById(R.id.royaltyResult);
        TextView rateResult = findViewById(R.id.rateResult);

        // A spinner with a non-empty adapter starts at position 0, so a calculation made without
        // touching them uses the first region and the blended row.
        configureSpinner(regionSpinner, REGIONS);
        configureSpinner(platformSpinner, PLATFORMS);

        backButton.setOnClickListener(view -> finish());
        // The views are captured by the lambda and passed in on each click rather than stored in
        // fields.
        calculateButton.setOnClickListener(view -> calculateRoyalties(
                regionSpinner,
                platformSpinner,
                streamsInput,
                royaltyResult,
                rateResult
        ));

        // Any editor action, such as the keyboard's done or enter key, reuses the button's click
        // path; returning true consumes the event so the default action does not also run.
        streamsInput.setOnEditorActionListener((view, actionId, event) -> {
            calculateButton.performClick();
            return true;
        });
    }

    /**
     * The closed spinner and its open list use separate item layouts, and values appear in array
     * order so selected positions match the table indices.
     */
    private void configureSpinner(Spinner spinner, String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void calculateRoyalties(
            Spinner regionSpinner,
            Spinner platformSpinner,
            EditText streamsInput,
            TextView royaltyResult,
            TextView rateResult
    ) {
        // Grouping commas are stripped before parsing, so "1,000,000" becomes 1000000; a blank
        // field becomes the empty string and fails to parse below.
        String rawStreams = streamsInput.getText().toString().replace(",", "").trim();
        double streams;

        try {
            streams = Double.parseDouble(rawStreams);
        } catch (NumberFormatException error) {
            showInvalidStreams(streamsInput);
            return;
        }

        // Zero and negative counts are rejected the same way as text that does not parse.
        if (streams <= 0) {
            showInvalidStreams(streamsInput);
            return;
        }

        int regionIndex = regionSpinner.getSelectedItemPosition();
        int platformIndex = platformSpinner.getSelectedItemPosition();
        // Rows are chosen by platform, columns by region. Example: 1000000 streams with region
        // position 0 and platform position 1 gives rates 0.0030 and 0.0050, so the estimates are
        // 3000 and 5000.
        double lowRate = LOW_RATES[platformIndex][regionIndex];
        double highRate = HIGH_RATES[platformIndex][regionIndex];
        double lowEstimate = streams * lowRate;
        double highEstimate = streams * highRate;

        // US currency formatting fixed at two decimals renders that example as $3,000.00 –
        // $5,000.00.
        NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);
        currency.setMinimumFractionDigits(2);
        currency.setMaximumFractionDigits(2);

        royaltyResult.setText(String.format(
                Locale.US,
                "%s – %s",
                currency.format(lowEstimate),
                currency.format(highEstimate)
        ));
        // Rates are scaled to a per-1,000-stream figure; in the example that shows $3.00–$5.00.
        rateResult.setText(String.format(
                Locale.US,
                "%s • %s • approx. %s–%s per 1,000 streams",
                PLATFORMS[platformIndex],
                REGIONS[regionIndex],
                currency.format(lowRate * 1000),
                currency.format(highRate * 1000)
        ));
        // Clears any error left on the field by an earlier invalid attempt.
        streamsInput.setError(null);
        hideKeyboard(streamsInput);
    }

    /**
     * Earlier results stay on screen; only the field error, the focus move and a short toast
     * signal the problem.
     */
    private void showInvalidStreams(EditText streamsInput) {
        streamsInput.setError(getString(R.string.invalid_stream_count));
        streamsInput.requestFocus();
        Toast.makeText(this, R.string.invalid_stream_count, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(EditText field) {
        // Hiding uses the field's window token; a null manager is skipped instead of failing.
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
}
