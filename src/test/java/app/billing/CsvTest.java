/*
 * These tests cover CSV export and import of categories, products and stock from the settings
 * screen. An export row opens a create-document picker; the test answers it with a temporary file
 * and reads back the lines written. An import row first asks for confirmation, then opens a picker
 * that is answered with a CSV built in the test. The checks are: the header must match exactly; a
 * good import replaces the existing rows; a wrong header or any bad row leaves the old rows
 * untouched; and a product count limit is enforced.
 */
package app.billing;

import static app.billing.CatalogueScreens.dialogMessage;
import static app.billing.CatalogueScreens.press;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.billing2.Product;
import app.billing2.Product2;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
    /**
     * Exported headers are quoted and comma separated, and an import must carry exactly this
     * header, while its data rows may be unquoted.
     */
    private static final String CATEGORY_HEADER = "\"category_id\",\"user_id\",\"category_name\"";
    private static final String PRODUCT_HEADER = "\"product_id\",\"category_id\",\"user_id\",\"product_name\",\"category_name\",\"price\",\"qty\",\"unit_id\","
            + "\"unit_name\",\"image_url\",\"stock\",\"stock_price\",\"hsn\",\"cgst\",\"sgst\",\"igst\",\"is_gst_included\",\"is_igst_applicable\","
            + "\"gst_amount\",\"gst_slab\",\"barcode\"";
    private static final String STOCK_HEADER = "\"stock_id\",\"product_id\",\"category_id\",\"user_id\",\"product_name\",\"category_name\",\"unit_id\","
            + "\"unit_name\",\"image_url\",\"stock\",\"stock_price\",\"date\",\"stock_remaining\"";

    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_settings).getView();
    }

    /** Taps the row, says yes to its confirmation if it asks one, and answers the document picker with the file. */
    private Intent choose(int row, File file, boolean confirm) {
        click(screen, row);
        if (confirm) {
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // The picker is the next activity started after the tap, or after the confirmation when
        // one is asked.
        Intent picker = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Advances the main looper clock by a second, running work posted up to then, so the
        // file's result and its toast are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return picker;
    }

    /**
     * Lines are joined with a single newline and no trailing one, then written as UTF-8 to a new
     * temporary file.
     */
    private File csv(String... lines) throws Exception {
        File file = File.createTempFile("import", ".csv");
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * readAllLines drops line endings, so lines compare directly with the header constants.
     */
    private static List<String> read(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void categoriesProductsAndStockAreExportedWithTheirHeaderRow() throws Exception {
        MainActivity.getCategoryDao(main).insert(1, "Grain");
        Product product = new Product();
        product.setProductId(7);
        product.setCategoryId(1);
        product.setProductName("Rice");
        product.setCategoryName("Grain");
        product.setPrice(40);
        product.setUnitName("kg");
        product.setBarcode("000007");
        MainActivity.getProductDao(main).insertProduct(product);
        Product2 stock = new Product2();
        stock.setStockId(3);
        stock.setProductId(7);
        stock.setCategoryId(1);
        stock.setProductName("Rice");
        stock.setCategoryName("Grain");
        stock.setStock(12);
        MainActivity.getStockDao(main).insert(stock);

        File categories = File.createTempFile("out", ".csv");
        Intent picker = choose(R.id.tv_export_category, categories, false);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested file name is the category label, then an eight-digit group and a six-digit
        // group joined by underscores, ending in .csv.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches(main.getString(R.string.category) + "_\\d{8}_\\d{6}\\.csv"));
        // The user id column is filled from AppSettings, not from anything inserted here.
        assertEquals(List.of(CATEGORY_HEADER, "\"1\",\"" + AppSettings.getInstance().getUserId() + "\",\"Grain\""), read(categories));
        assertEquals(main.getString(R.string.file_success), ShadowToast.getTextOfLatestToast());

        File products = File.createTempFile("out", ".csv");
        choose(R.id.tv_export_products, products, false);
        assertEquals(PRODUCT_HEADER, read(products).get(0));
        // A product row starts with its product id and category id and ends with its barcode,
        // matching the header order.
        assertTrue(read(products).get(1).startsWith("\"7\",\"1\","));
        assertTrue(read(products).get(1).endsWith("\"000007\""));

        File stocks = File.createTempFile("out", ".csv");
        choose(R.id.tv_export_stock, stocks, false);
        assertEquals(STOCK_HEADER, read(stocks).get(0));
        assertTrue(read(stocks).get(1).startsWith("\"3\",\"7\",\"1\","));
    }

    @Test
    public void importsReplaceTheRowsAndAWrongHeaderIsRefused() throws Exception {
        MainActivity.getCategoryDao(main).insert(1, "Old");
        // The header is unquoted and names a different third column, so the import is refused and
        // the old category stays.
        choose(R.id.tv_import_category, csv("category_id,user_id,name", "5,1,Spice"), true);
        assertEquals(main.getString(R.string.import_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("Old", MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").get(0).getCategoryName());

        // Two rows replace the single old one: the count is 2 and the first by id is the first
        // imported name, so the earlier category is gone.
        choose(R.id.tv_import_category, csv(CATEGORY_HEADER, "5,1,Spice", "6,1,Dal"), true);
        assertEquals(main.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").size());
        assertEquals("Spice", MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").get(0).getCategoryName());

        // The row has 21 fields, one for each header column.
        choose(R.id.tv_import_products, csv(PRODUCT_HEADER, "9,5,1,Pepper,Spice,300,1,1,kg,,0,0,0904,2.5,2.5,0,1,0,0,5,000009"), true);
        assertEquals(main.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Pepper", MainActivity.getProductDao(main).getProductById(9).getProductName());
        // Importing a product also leaves a stock row for it, found by product id.
        assertEquals(9, MainActivity.getStockDao(main).getByProductId(9).getProductId());

        // The stock import replaces rows rather than adding to them: one stock row remains,
        // holding the imported quantity.
        choose(R.id.tv_import_stock, csv(STOCK_HEADER, "4,9,5,1,Pepper,Spice,1,kg,,25,280,01/01/2025 10:00:00,25"), true);
        assertEquals(25, MainActivity.getStockDao(main).getByProductId(9).getStock(), 0);
        assertEquals(1, MainActivity.getStockDao(main).getAll().size());
    }

    @Test
    public void aFileWithABadRowIsReportedAndLeavesTheOldRows() throws Exception {
        MainActivity.getCategoryDao(main).insert(1, "Old");
        Product rice = new Product();
        rice.setProductId(7);
        rice.setProductName("Rice");
        MainActivity.getProductDao(main).insertProduct(rice);
        Product2 stock = new Product2();
        stock.setStockId(3);
        stock.setProductId(7);
        stock.setStock(12);
        MainActivity.getStockDao(main).insert(stock);

        // A non-numeric id in the second row refuses the whole file: the first, valid row is not
        // kept either.
        choose(R.id.tv_import_category, csv(CATEGORY_HEADER, "5,1,Spice", "six,1,Dal"), true);
        assertEquals(main.getString(R.string.import_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("Old", MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").get(0).getCategoryName());
        // The products table is untouched by a failed category import.
        assertEquals("Rice", MainActivity.getProductDao(main).getProductById(7).getProductName());

        // Cleared so the next assert sees only the toast from this import.
        ShadowToast.reset();
        // The second row has only four fields; the valid first row is dropped too, and the count
        // stays at the single original product.
        choose(R.id.tv_import_products, csv(PRODUCT_HEADER, "9,5,1,Pepper,Spice,300,1,1,kg,,0,0,0904,2.5,2.5,0,1,0,0,5,000009", "10,5,1,Salt"), true);
        assertEquals(main.getString(R.string.import_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.getProductDao(main).getProductCount());
        assertEquals("Rice", MainActivity.getProductDao(main).getProductById(7).getProductName());

        ShadowToast.reset();
        // A short second row makes the stock import fail, keeping the original row and its
        // quantity of 12.
        choose(R.id.tv_import_stock, csv(STOCK_HEADER, "4,9,5,1,Pepper,Spice,1,kg,,25,280,01/01/2025 10:00:00,25", "5,9,5,1,Pepper"), true);
        assertEquals(main.getString(R.string.import_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.getStockDao(main).getAll().size());
        assertEquals(12, MainActivity.getStockDao(main).getByProductId(7).getStock(), 0);
    }

    @Test
    public void productsPastTheFreeLimitAreRefused() throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add(PRODUCT_HEADER);
        // Each row has 21 fields, with the loop index as both product id and barcode.
        for (int i = 1; i <= 19; i++)
            lines.add(i + ",1,1,Item " + i + ",Grain,10,1,1,kg,,0,0,,0,0,0,0,0,0,0," + i);
        choose(R.id.tv_import_products, csv(lines.toArray(new String[0])), true);

        // Nineteen rows bring up the limit message, formatted with 20, and none of them are
        // stored.
        assertEquals(String.format(main.getString(R.string.max_product_limit), 20),
                dialogMessage());
        assertEquals(0, MainActivity.getProductDao(main).getProductCount());
    }
}
