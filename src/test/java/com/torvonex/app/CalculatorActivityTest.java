/*
 * Robolectric tests drive the calculator screen through its views alone: each test gets a freshly
 * resumed activity from openCalculator, types a stream count, triggers the calculation by the
 * button or the keyboard's Done action, and reads back the royalty and rate text. Spinner
 * selections choose the platform and region, and the rate line echoes both choices.
 */
package com.torvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private CalculatorActivity calculator;
    private EditText streams;
    private TextView royalty;
    private TextView rate;

    @Before
    public void openCalculator() {
        // setupActivity runs create, start and resume, so listeners are wired before any click;
        // the view fields are looked up again for every test.
        calculator = Robolectric.setupActivity(CalculatorActivity.class);
        streams = calculator.findViewById(R.id.streamsInput);
        royalty = calculator.findViewById(R.id.royaltyResult);
        rate = calculator.findViewById(R.id.rateResult);
    }

    @Test
    public void streamCountGivesRangeAndPerThousandRates() {
        ((Spinner) calculator.findViewById(R.id.platformSpinner)).setSelection(1);
        // Grouping commas must be accepted: 1,000,000 streams is 1,000 thousands, so $3.00 and
        // $5.00 per thousand give $3,000.00 and $5,000.00.
        streams.setText("1,000,000");
        calculator.findViewById(R.id.calculateButton).performClick();

        assertEquals("$3,000.00 – $5,000.00", royalty.getText().toString());
        assertEquals("Spotify • United States • approx. $3.00–$5.00 per 1,000 streams",
                rate.getText().toString());
    }

    @Test
    public void regionPicksTheColumnAndKeyboardActionCalculates() {
        ((Spinner) calculator.findViewById(R.id.regionSpinner)).setSelection(2);
        // One thousand streams make the range equal the per-thousand rates of the third region
        // with the default blended platform.
        streams.setText("1000");
        // The keyboard's Done action must calculate just as the button does.
        streams.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("$0.80 – $2.50", royalty.getText().toString());
        assertEquals("All platforms (blended) • Asia • approx. $0.80–$2.50 per 1,000 streams",
                rate.getText().toString());
    }

    @Test
    public void invalidCountsFlagTheFieldAndKeepThePreviousResult() {
        streams.setText("1000");
        streams.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String previous = royalty.getText().toString();
        String message = calculator.getString(R.string.invalid_stream_count);

        for (String input : new String[] {"", "0", "abc"}) {
            // Clearing toasts and the error first makes each pass prove its own input set them;
            // the input string labels any failure.
            ShadowToast.reset();
            streams.setError(null);
            streams.setText(input);
            calculator.findViewById(R.id.calculateButton).performClick();
            assertEquals(input, message, streams.getError().toString());
            assertEquals(input, message, ShadowToast.getTextOfLatestToast());
            assertEquals(input, previous, royalty.getText().toString());
        }

        // A valid count afterwards must clear the flag left by the rejected ones.
        streams.setText("2000");
        calculator.findViewById(R.id.calculateButton).performClick();
        assertNull(streams.getError());
    }

    @Test
    public void backClosesTheScreen() {
        calculator.findViewById(R.id.calculatorBackButton).performClick();
        assertTrue(calculator.isFinishing());
    }
}
