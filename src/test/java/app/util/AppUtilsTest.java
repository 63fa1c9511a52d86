package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void unitsConvertWithinTheirKindOnly() {
        // Units are given by index, and a conversion between different kinds returns the amount
        // unchanged.
        assertEquals(1250.0, AppUtils.convertUnit(1, 0, 1.25), 1e-9);   // Kg -> Gm
        assertEquals(0.25, AppUtils.convertUnit(0, 1, 250), 1e-9);      // Gm -> Kg
        assertEquals(0.5, AppUtils.convertUnit(3, 4, 500), 1e-9);       // Ml -> Ltr
        assertEquals(3.0, AppUtils.convertUnit(2, 1, 3), 1e-9);         // Pcs stay as they are
    }

    @Test
    public void amountsAreRoundedByTheRoundingSetting() {
        // These are the results for 12.4 under rounding indices 0 to 3 in turn.
        String[] expected = {"12.40", "12.00", "13.00", "12.00"};
        for (int type = 0; type < expected.length; type++) {
            // AppSettings is a single instance, so the last index set here carries over.
            AppSettings.getInstance().setRoundingIndex(type);
            assertEquals(expected[type], AppUtils.formatRounded(12.4));
        }
        // a sum a hair off a whole number is rounded to paise first
        AppSettings.getInstance().setRoundingIndex(3);
        // The sum lies just below 1, and rounding it to two places first makes the result 1.00.
        assertEquals("1.00", AppUtils.formatRounded(0.1 + 0.2 + 0.7 - 1e-12));
    }
}
