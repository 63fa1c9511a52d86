/*
 * Copies the bundled database asset as on first start, then reads it through CustomerDao,
 * expecting exactly one customer, with id 1 named "Common".
 */
package util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.db.CustomerDao;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCopierTest {

    @Test
    public void theShippedDatabaseHoldsTheCommonCustomerAfterTheFirstStartCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The copy runs before any CustomerDao reads, so the reads below see the copied file.
        new DatabaseCopier(context.getAssets().open("Retail_Barcode.db")).copy();

        assertEquals("Common", new CustomerDao(context).getById(1).getName());
        assertEquals(1, new CustomerDao(context).getAll().size());
    }
}
