/*
 * Drives the product catalogue screens: adding through the list's floating button, editing and
 * deleting through row icons, search, a gallery picture, field checks, duplicate names, the
 * twenty-product cap and bulk rate changes. setUp starts MainActivity and stores two categories
 * before any form opens, so the category spinner offers them. Each test acts through the views and
 * checks the result both on screen and in ProductDao and StockDao. shown tells which fragment the
 * navigation landed on.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.billing.db.CategoryDao;
import app.billing.db.ProductDao;
import app.billing.db.StockDao;
import app.billing2.Product;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        // Fixed ids 1 and 2, stored after startMain but before any form is opened.
        new CategoryDao(context).insert(1, "Fruit");
        new CategoryDao(context).insert(2, "Dairy");
    }

    private Fragment shown() {
        // The fragment in the main container, used to tell which screen is shown after a save or a
        // refusal.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** The product list, then its floating button: the add-product form. */
    private View openForm() {
        // The add form is reached only through the list's floating button;
        // theFreeVersionStopsAtTwentyProducts relies on the list staying shown when the button is
        // refused.
        View list = open(main, R.id.tv_sidemenu_products).getView();
        tap(list.findViewById(R.id.fab_add));
        return shown().getView();
    }

    /**
     * setChecked runs the box's listener, which can change other fields, for example disabling
     * CGST or resetting it to "0".
     */
    private void check(View form, int id, boolean checked) {
        ((CheckBox) form.findViewById(id)).setChecked(checked);
    }

    private void select(View form, int id, int position) {
        ((Spinner) form.findViewById(id)).setSelection(position);
        // Idle lets the spinner's selection listener run before the next field is typed.
        idle();
    }

    /** Fruit, 1 Kg, rate 100, CGST+SGST 2.5+2.5 included, barcode 42. */
    private void fill(View form, String name) {
        select(form, R.id.sp_category, 2); // "select category", Dairy, Fruit
        type(form, R.id.edt_product_name, name);
        type(form, R.id.edt_qty, "1");
        // Unit position 1 is Kg and position 0 is Gm, as the edit in addEditAndDeleteAProduct
        // shows.
        select(form, R.id.sp_unit, 1);
        type(form, R.id.edt_rate, "100");
        type(form, R.id.edt_cgst, "2.5");
        type(form, R.id.edt_sgst, "2.5");
        type(form, R.id.edt_barcode, "42");
    }

    private Product only() {
        // Fails unless exactly one product exists, then returns it as the first by name.
        assertEquals(1, new ProductDao(context).getProductCount());
        return new ProductDao(context).getAllSortedBy("product_name").get(0);
    }

    @Test
    public void addEditAndDeleteAProduct() {
        View form = openForm();
        assertTrue(shown() instanceof AddProductFragment);
        fill(form, "Apple");
        // A valid save returns to the product list.
        click(form, R.id.btn_save);

        assertTrue(shown() instanceof ProductListFragment);
        Product apple = only();
        assertEquals("Fruit", apple.getCategoryName());
        assertEquals("Kg", apple.getUnitName());
        assertEquals(100, apple.getPrice(), 0);
        // The typed "42" is stored left-padded with zeros to six digits, the length at which a
        // longer barcode is refused.
        assertEquals("000042", apple.getBarcode());
        assertEquals(1, apple.getIsGstIncluded());
        // A GST of 5 percent is inside the rate, so its share is 100 - 100*100/105, about 4.76.
        assertEquals(100 - 100 * 100 / 105.0, apple.getGstAmount(), 1e-9);
        // A new product also gets a stock row, starting at zero.
        assertEquals(0, new StockDao(context).getByProductId(apple.getProductId()).getStock(), 0);
        View list = shown().getView();
        assertEquals("Apple", text(row(list, R.id.recycler_view, 0), R.id.tv_product_name));

        // edit: IGST 12% on top of a new rate, another unit and name
        row(list, R.id.recycler_view, 0).findViewById(R.id.iv_edit).performClick();
        idle();
        form = shown().getView();
        // The edit form is filled from the stored product, including the padded barcode.
        assertEquals("Apple", text(form, R.id.edt_product_name));
        assertEquals("000042", text(form, R.id.edt_barcode));
        type(form, R.id.edt_product_name, "Green apple");
        type(form, R.id.edt_rate, "120");
        select(form, R.id.sp_unit, 0);
        check(form, R.id.cb_gst_included, false);
        check(form, R.id.cb_igst_applicable, true);
        // Ticking IGST clears CGST to "0" before any save.
        assertEquals("0", text(form, R.id.edt_cgst));
        type(form, R.id.edt_igst, "12");
        click(form, R.id.btn_save);

        apple = only();
        assertEquals("Green apple", apple.getProductName());
        assertEquals("Gm", apple.getUnitName());
        assertEquals(1, apple.getIsIgstApplicable());
        assertEquals(0, apple.getCgst(), 0);
        // With IGST 12 percent added on top of 120 rather than included, the GST amount is
        // 120*0.12 = 14.4.
        assertEquals(14.4, apple.getGstAmount(), 1e-9);
        // The stock row follows the renamed product.
        assertEquals("Green apple", new StockDao(context).getByProductId(apple.getProductId()).getProductName());

        list = shown().getView();
        row(list, R.id.recycler_view, 0).findViewById(R.id.iv_delete).performClick();
        idle();
        // Confirming the delete removes the product, its stock row and its list row.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new ProductDao(context).getProductCount());
        assertEquals(0, new StockDao(context).getAll().size());
        assertEquals(0, rows(list, R.id.recycler_view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a phone, as the README's start runs them
    public void aGalleryPictureIsSavedWithTheProductAndShownInTheList() throws Exception {
        View form = openForm();
        fill(form, "Apple");
        click(form, R.id.iv_item);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // gallery
        // Item 0 of the picture dialog opens the gallery; the started intent is answered with a
        // file URI of a red test picture.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestSupport.redPicture())));
        idle();
        click(form, R.id.btn_save);

        // The saved product's image path points to a file that exists, and its list row draws it
        // red.
        assertTrue(new File(only().getImageUrl()).exists());
        ImageView picture = row(shown().getView(), R.id.recycler_view, 0).findViewById(R.id.iv_item);
        assertTrue(TestSupport.showsRed(picture));
    }

    @Test
    public void searchNarrowsTheListByName() {
        View form = openForm();
        fill(form, "Apple");
        click(form, R.id.btn_save);
        form = openForm();
        fill(form, "Mango");
        // Mango gets its own barcode, 43, in place of the 42 that fill types.
        type(form, R.id.edt_barcode, "43");
        click(form, R.id.btn_save);

        View list = shown().getView();
        assertEquals(2, rows(list, R.id.recycler_view));
        // The lowercase query "man" still matches "Mango" and drops Apple.
        type(list, R.id.edt_search, "man");
        assertEquals(1, rows(list, R.id.recycler_view));
        assertEquals("Mango", text(row(list, R.id.recycler_view, 0), R.id.tv_product_name));
    }

    @Test
    public void zeroSlabNeedsNoRatesButHsnWhenRequired() {
        // The setting makes HSN a required field for this test.
        AppSettings.getInstance().setHsnCompulsory(true);
        View form = openForm();
        fill(form, "Salt");
        check(form, R.id.cb_product_0_gst_slab, true);
        // The zero slab disables the rate fields, so empty rates are not refused.
        assertFalse(form.findViewById(R.id.edt_cgst).isEnabled());
        click(form, R.id.btn_save);
        // Without HSN the save is refused and nothing is stored.
        assertEquals(main.getString(R.string.plz_enter_hsn), error(form, R.id.edt_hsn));
        assertEquals(0, new ProductDao(context).getProductCount());

        type(form, R.id.edt_hsn, "2501");
        click(form, R.id.btn_save);
        Product salt = only();
        assertEquals("2501", salt.getHsn());
        // A zero-slab product is stored with no GST and all three rates at zero.
        assertEquals(0, salt.getGstAmount(), 0);
        assertEquals(0, salt.getCgst() + salt.getSgst() + salt.getIgst(), 0);
    }

    @Test
    public void eachEmptyFieldAndALongBarcodeIsRefused() {
        View form = openForm();
        // Saving an empty form flags every required field at once, not only the first.
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_product_name), error(form, R.id.edt_product_name));
        assertEquals(main.getString(R.string.plz_enter_rate), error(form, R.id.edt_rate));
        assertEquals(main.getString(R.string.plz_enter_qty), error(form, R.id.edt_qty));
        assertEquals(main.getString(R.string.plz_enter_cgst), error(form, R.id.edt_cgst));
        assertEquals(main.getString(R.string.plz_enter_sgst), error(form, R.id.edt_sgst));
        assertEquals(main.getString(R.string.plz_enter_barcode_number), error(form, R.id.edt_barcode));
        // The category error sits on the text view inside the spinner's selected row.
        assertEquals(main.getString(R.string.plz_select_category), error(((Spinner) form.findViewById(R.id.sp_category)).getSelectedView(), R.id.tv_item));

        fill(form, "Apple");
        type(form, R.id.edt_barcode, "1234567");
        click(form, R.id.btn_save);
        // A seven-digit barcode is refused with the six-digit limit, and the form stays open.
        assertEquals(String.format(main.getString(R.string.barcode_max_limit), 6), error(form, R.id.edt_barcode));
        assertEquals(0, new ProductDao(context).getProductCount());
        assertTrue(shown() instanceof AddProductFragment);
    }

    @Test
    public void aDuplicateNameIsRefusedOnAddAndEdit() {
        View form = openForm();
        fill(form, "Apple");
        click(form, R.id.btn_save);
        form = openForm();
        fill(form, "Apple");
        click(form, R.id.btn_save);
        // A second "Apple" is refused with a dialog and is not stored.
        assertEquals(main.getString(R.string.product_exists), dialogMessage());
        assertEquals(1, new ProductDao(context).getProductCount());

        // After the dialog is dismissed the same form is still open, so renaming to Mango saves
        // it.
        press(AlertDialog.BUTTON_POSITIVE);
        type(form, R.id.edt_product_name, "Mango");
        click(form, R.id.btn_save);
        View list = shown().getView();
        // Editing Mango, at position 1 here, to an existing name is refused too.
        row(list, R.id.recycler_view, 1).findViewById(R.id.iv_edit).performClick(); // Mango
        idle();
        form = shown().getView();
        type(form, R.id.edt_product_name, "Apple");
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.product_exists), dialogMessage());
        // The refused edit leaves the stored name as Mango.
        assertEquals("Mango", new ProductDao(context).getAllSortedBy("product_name").get(1).getProductName());
    }

    @Test
    public void theFreeVersionStopsAtTwentyProducts() {
        // Twenty bare products are inserted straight into the database, bypassing the form.
        for (int i = 1; i <= 20; i++) {
            Product product = new Product();
            product.setProductId(i);
            product.setProductName("P" + i);
            new ProductDao(context).insertProduct(product);
        }
        openForm();
        // At twenty, the floating button shows the limit dialog instead of the form, and the list
        // stays shown.
        assertEquals(String.format(main.getString(R.string.max_product_limit), 20), dialogMessage());
        assertTrue(shown() instanceof ProductListFragment);
    }

    @Test
    public void ratesAreUpdatedInBulkFromTheToolbar() {
        for (int i = 1; i <= 2; i++) {
            Product product = new Product();
            product.setProductId(i);
            product.setProductName(i == 1 ? "Apple" : "Mango");
            product.setPrice(50);
            new ProductDao(context).insertProduct(product);
        }
        open(main, R.id.tv_sidemenu_products);
        // The update-prices action in the toolbar opens the bulk rate screen.
        click(main.findViewById(R.id.toolbar), R.id.tv_update_prices);
        assertTrue(shown() instanceof PendingCartFragment3);
        View prices = shown().getView();

        click(main.findViewById(R.id.toolbar), R.id.iv_save);
        // Saving with no rate entered at all is refused.
        assertEquals(main.getString(R.string.plz_enter_rate), dialogMessage());

        // Only Mango, row 1, gets a rate; a save needs just one.
        type(row(prices, R.id.recycler_view, 1), R.id.edt_price, "80"); // Mango
        click(main.findViewById(R.id.toolbar), R.id.iv_save);
        assertEquals(main.getString(R.string.rate_updated_success), ShadowToast.getTextOfLatestToast());
        // Apple's empty rate field leaves its price at 50, while Mango's becomes 80.
        assertEquals(50, new ProductDao(context).getProductById(1).getPrice(), 0);
        assertEquals(80, new ProductDao(context).getProductById(2).getPrice(), 0);
    }
}
