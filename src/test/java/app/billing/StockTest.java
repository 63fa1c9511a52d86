/*
 * Drives the stock screens of MainActivity the way a user would, then checks both the widgets and
 * the rows StockDao reads back. Each test starts from a logged-in main screen with one category
 * and one product inserted. It then opens the stock list from the side menu and goes through the
 * add form, a row's edit and delete icons, or the toolbar's bulk update. The shown fragment is
 * looked up again after each navigation, since saving replaces the form with the list.
 */
package app.billing;

import static app.billing.CatalogueScreens.dialogMessage;
import static app.billing.CatalogueScreens.error;
import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.row;
import static app.billing.CatalogueScreens.rows;
import static app.billing.CatalogueScreens.tap;
import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.billing.db.CategoryDao;
import app.billing.db.ProductDao;
import app.billing.db.StockDao;
import app.billing2.Product;
import app.billing2.Product2;

@RunWith(RobolectricTestRunner.class)
public class StockTest {
    /**
     * The Robolectric application, used as the context for every DAO so the tests read the same
     * database the screens write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        // These rows are inserted after startMain, so the stock screens opened later from the side
        // menu find them; they are the only category and product.
        new CategoryDao(context).insert(1, "Fruit");
        Product apple = new Product();
        apple.setProductId(1);
        apple.setCategoryId(1);
        apple.setCategoryName("Fruit");
        apple.setProductName("Apple");
        new ProductDao(context).insertProduct(apple);
    }

    /**
     * The fragment currently in the main container; it must be fetched afresh after each click
     * that navigates, because the previous fragment is replaced.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /**
     * Idling after setSelection lets the work the selection posts to the main looper run before
     * the form is read or saved.
     */
    private void select(View form, int id, int position) {
        ((Spinner) form.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Opens the stock list from the side menu and taps its add button, returning the view of the
     * form that is shown next.
     */
    private View openForm() {
        tap(open(main, R.id.tv_sidemenu_stocks).getView().findViewById(R.id.fab_add));
        return shown().getView();
    }

    @Test
    public void addEditAndDeleteAStockEntry() {
        View form = openForm();
        assertTrue(shown() instanceof StockEditFragment);
        // Position 1, not 0, is selected in each spinner; the assertions below expect it to pick
        // the inserted category and product and the Kg unit.
        select(form, R.id.sp_category, 1);
        select(form, R.id.sp_product, 1);
        select(form, R.id.sp_unit, 1);
        type(form, R.id.edt_stock, "25");
        type(form, R.id.edt_stock_price, "500");
        click(form, R.id.btn_save);

        // A valid save returns to the list, and the entry is stored with its remaining stock equal
        // to the entered stock, here 25 and 25.
        assertTrue(shown() instanceof StockFragment);
        Product2 entry = new StockDao(context).getAll().get(0);
        assertEquals(1, new StockDao(context).getAll().size());
        assertEquals("Apple", entry.getProductName());
        assertEquals(25, entry.getStock(), 0);
        assertEquals(25, entry.getStockRemaining(), 0);
        assertEquals(500, entry.getStockPrice(), 0);
        assertEquals("Kg", entry.getUnitName());
        View list = shown().getView();
        // Quantities are shown with two decimals and the unit name, so 25 becomes 25.00 Kg.
        assertEquals("25.00 Kg", text(row(list, R.id.recycler_view, 0), R.id.tv_stock));

        // The row's edit icon reopens the form filled from the entry, with the stock field again
        // formatted as 25.00.
        row(list, R.id.recycler_view, 0).findViewById(R.id.iv_edit).performClick();
        idle();
        form = shown().getView();
        assertEquals("25.00", text(form, R.id.edt_stock));
        type(form, R.id.edt_stock, "30");
        click(form, R.id.btn_save);
        // Editing updates the same entry in place: there is still one row, its stock is now 30 and
        // its product is unchanged.
        entry = new StockDao(context).getAll().get(0);
        assertEquals(1, new StockDao(context).getAll().size());
        assertEquals(30, entry.getStock(), 0);
        assertEquals("Apple", entry.getProductName());

        list = shown().getView();
        // list was read before the delete, so the zero-row check below shows that the displayed
        // list refreshes without navigating.
        row(list, R.id.recycler_view, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        // Deletion waits for the positive button of the confirmation dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new StockDao(context).getAll().size());
        assertEquals(0, rows(list, R.id.recycler_view));
    }

    @Test
    public void noProductOrAnEmptyOrZeroStockIsRefused() {
        View form = openForm();
        select(form, R.id.sp_category, 1);
        // Saving with a category but no product sets errors on both the product spinner's selected
        // item and the empty stock field.
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_select_product), error(((Spinner) form.findViewById(R.id.sp_product)).getSelectedView(), R.id.tv_item));
        assertEquals(main.getString(R.string.plz_enter_stock), error(form, R.id.edt_stock));

        select(form, R.id.sp_product, 1);
        // A stock of 0 is refused with the same message as an empty one, nothing is stored, and
        // the form stays shown.
        type(form, R.id.edt_stock, "0");
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_stock), error(form, R.id.edt_stock));
        assertEquals(0, new StockDao(context).getAll().size());
        assertTrue(shown() instanceof StockEditFragment);
    }

    @Test
    public void stocksAreUpdatedInBulkFromTheToolbar() {
        // The entry is inserted directly with StockDao, so the list opened next has one row to
        // update.
        Product2 entry = new Product2();
        entry.setStockId(1);
        entry.setProductId(1);
        entry.setProductName("Apple");
        entry.setStock(5);
        new StockDao(context).insert(entry);
        open(main, R.id.tv_sidemenu_stocks);
        // The bulk update is reached from the toolbar and shown as a PendingCartFragment with an
        // editable stock field in each row.
        click(main.findViewById(R.id.toolbar), R.id.tv_update_stocks);
        assertTrue(shown() instanceof PendingCartFragment);
        View stocks = shown().getView();

        // Saving before a quantity is typed in the row is refused with a dialog rather than a
        // field error.
        click(main.findViewById(R.id.toolbar), R.id.iv_save);
        assertEquals(main.getString(R.string.plz_enter_stock), dialogMessage());

        // Once the row holds 40, the toolbar save stores it over the inserted 5 and confirms with
        // a toast.
        type(row(stocks, R.id.recycler_view, 0), R.id.edt_stock, "40");
        click(main.findViewById(R.id.toolbar), R.id.iv_save);
        assertEquals(main.getString(R.string.stock_updated_success), ShadowToast.getTextOfLatestToast());
        assertEquals(40, new StockDao(context).getAll().get(0).getStock(), 0);
    }
}
