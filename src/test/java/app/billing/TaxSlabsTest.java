/*
 * Exercises the tax slab list opened from the side menu: adding, editing and deleting slabs
 * through a one-field dialog, and refusing a rate that already exists. Results are checked both on
 * the list rows and in the slabs AuxDataHelper stores.
 */
package app.billing;

import static app.billing.CatalogueScreens.dialog;
import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.rows;
import static app.billing.CatalogueScreens.tap;
import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import db.AuxDataHelper;

@RunWith(RobolectricTestRunner.class)
public class TaxSlabsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * The list view captured once in setUp; later checks read it again, so the list must refresh
     * in place after each dialog.
     */
    private View screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_tax).getView();
    }

    /**
     * The text field inside the most recent dialog, used for both the add dialog and the edit
     * dialog.
     */
    private EditText input() {
        return shadowOf(dialog()).getView().findViewById(R.id.edt_item);
    }

    /**
     * Fills the dialog's field and presses its positive button, the shared step for an add, an
     * edit and a refused duplicate.
     */
    private void answer(String tax) {
        input().setText(tax);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private View row(int position) {
        return CatalogueScreens.row(screen, R.id.recycler_view, position);
    }

    @Test
    public void addEditAndDeleteATaxSlab() {
        tap(screen.findViewById(R.id.fab_add));
        answer("5");
        assertEquals(1, new AuxDataHelper(context).getAllVats().size());
        assertEquals(5, new AuxDataHelper(context).getAllVats().get(0).getTax(), 0);
        // The row shows the rate with two decimals and a percent sign, so 5 becomes 5.00%.
        assertEquals("5.00%", text(row(0), R.id.tv_category_name));

        row(0).findViewById(R.id.iv_edit).performClick();
        idle();
        // The edit dialog is pre-filled with the stored value in plain double form, 5.0, not with
        // the list's 5.00%.
        assertEquals("5.0", input().getText().toString());
        answer("12");
        assertEquals(12, new AuxDataHelper(context).getAllVats().get(0).getTax(), 0);
        assertEquals("12.00%", text(row(0), R.id.tv_category_name));

        row(0).findViewById(R.id.iv_delete).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new AuxDataHelper(context).getAllVats().size());
        assertEquals(0, rows(screen, R.id.recycler_view));
    }

    @Test
    public void aDuplicateSlabIsRefusedOnAddAndEdit() {
        tap(screen.findViewById(R.id.fab_add));
        answer("5");
        tap(screen.findViewById(R.id.fab_add));
        answer("18");
        tap(screen.findViewById(R.id.fab_add));
        answer("5");
        // A duplicate sets an error on the field and leaves the dialog open, so the negative
        // button is needed to close it.
        assertEquals(main.getString(R.string.vat_exists), input().getError().toString());
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_NEGATIVE);

        // Row 1 holds the 18% slab because slabs are listed in the order they were added; changing
        // it to 5 clashes with row 0.
        row(1).findViewById(R.id.iv_edit).performClick(); // 18
        idle();
        answer("5");
        assertEquals(main.getString(R.string.vat_exists), input().getError().toString());
        // After the refused edit both slabs remain, and the second is still 18.
        assertEquals(2, new AuxDataHelper(context).getAllVats().size());
        assertEquals(18, new AuxDataHelper(context).getAllVats().get(1).getTax(), 0);
    }
}
