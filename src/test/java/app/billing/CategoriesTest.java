/*
 * Robolectric tests of the category screen in MainActivity, with a fresh screen for each test. A
 * category is added by tapping the floating add button and answering the text dialog. Renaming
 * goes through the row's edit icon and deleting through its delete icon and a confirm dialog. The
 * tests check that a rename reaches the category name stored on products, cart items and stock
 * rows, and that a delete removes those rows. They also check that a name already in use is
 * refused both when adding and when renaming.
 */
package app.billing;

import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.billing.CatalogueScreens.answer;
import static app.billing.CatalogueScreens.dialog;
import static app.billing.CatalogueScreens.dialogEdit;
import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.tap;
import static app.billing.CatalogueScreens.text;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.db.CartDao;
import app.billing.db.CategoryDao;
import app.billing.db.ProductDao;
import app.billing.db.StockDao;
import app.billing2.CartItem;
import app.billing2.Product;
import app.billing2.Product2;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_category).getView();
    }

    /**
     * The tap opens the name dialog, and answer types the name and confirms it.
     */
    private void add(String name) {
        tap(screen.findViewById(R.id.fab_add));
        answer(name);
    }

    /**
     * Lays the list out first, so rows exist to be found and tapped.
     */
    private View row(int position) {
        return CatalogueScreens.row(screen, R.id.recycler_view, position);
    }

    private String rowName(int position) {
        return text(row(position), R.id.tv_category_name);
    }

    @Test
    public void addRenameAndDeleteACategory() {
        add("Fruit");
        assertEquals("Fruit", new CategoryDao(context).getAllOrderedBy("category_name").get(0).getCategoryName());
        assertEquals("Fruit", rowName(0));
        int id = new CategoryDao(context).getAllOrderedBy("category_name").get(0).getCategoryId();
        // Seeds product 7, a cart item in cart 1 and a stock row under the new category, all still
        // named Fruit. This way the rename asserts below can only pass if the rename rewrote them.
        seedProductOf(id);

        row(0).findViewById(R.id.iv_edit).performClick();
        idle();
        answer("Fresh fruit");
        assertEquals("Fresh fruit", rowName(0));
        assertEquals("Fresh fruit", new ProductDao(context).getProductById(7).getCategoryName());
        assertEquals("Fresh fruit", new CartDao(context).getByCartId(1).get(0).getCategoryName());
        assertEquals("Fresh fruit", new StockDao(context).getByProductId(7).getCategoryName());

        // Deleting a category must also delete its products, cart items and stock, and show the
        // empty-list message.
        row(0).findViewById(R.id.iv_delete).performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new CategoryDao(context).getAllOrderedBy("category_name").size());
        assertEquals(0, new ProductDao(context).getProductCount());
        assertEquals(0, new CartDao(context).getByCartId(1).size());
        assertEquals(0, new StockDao(context).getAll().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_record_not_found).getVisibility());
    }

    @Test
    public void aDuplicateNameIsRefusedOnAddAndRename() {
        add("Fruit");
        add("Dairy");
        // A second Fruit must be refused. The error goes on the dialog's field and the dialog
        // stays open, so it is cancelled by hand.
        add("Fruit");
        assertEquals(main.getString(R.string.category_exists), dialogEdit().getError().toString());
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_NEGATIVE);

        // Rows come in name order, which puts Dairy before Fruit.
        row(0).findViewById(R.id.iv_edit).performClick(); // Dairy
        idle();
        answer("Fruit");
        assertEquals(main.getString(R.string.category_exists), dialogEdit().getError().toString());
        // The refused rename left Dairy as it was, and no third category appeared.
        assertEquals("Dairy", new CategoryDao(context).getAllOrderedBy("category_name").get(0).getCategoryName());
        assertEquals(2, new CategoryDao(context).getAllOrderedBy("category_name").size());
    }

    /**
     * The product id 7 and cart id 1 are fixed, and the rename and delete asserts look them up by
     * those values.
     */
    private void seedProductOf(int categoryId) {
        Product product = new Product();
        product.setProductId(7);
        product.setCategoryId(categoryId);
        product.setCategoryName("Fruit");
        new ProductDao(context).insertProduct(product);
        CartItem item = new CartItem();
        item.setCartId(1);
        item.setProductId(7);
        item.setCategoryId(categoryId);
        item.setCategoryName("Fruit");
        new CartDao(context).insert(item);
        Product2 stock = new Product2();
        stock.setStockId(1);
        stock.setProductId(7);
        stock.setCategoryId(categoryId);
        stock.setCategoryName("Fruit");
        new StockDao(context).insert(stock);
    }
}
