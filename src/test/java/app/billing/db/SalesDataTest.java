package app.billing.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.billing2.Bill;
import app.billing2.BillItem;
import app.billing2.CartItem;
import app.billing2.Product;
import app.billing2.Product2;

@RunWith(RobolectricTestRunner.class)
public class SalesDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private CartItem cartItem(int cartId, int productId, int categoryId, double selectedQty, double amount) {
        CartItem item = new CartItem();
        item.setCartId(cartId);
        item.setProductId(productId);
        item.setCategoryId(categoryId);
        item.setCategoryName("Fruit");
        item.setProductName("Apple");
        item.setSelectedQty(selectedQty);
        item.setAmount(amount);
        return item;
    }

    private long sell(String date, double amount) {
        Bill bill = new Bill();
        bill.setBillDate(date);
        bill.setBillAmount(amount);
        bill.setCustomerId(1);
        long billId = new BillingDao(context).insertBill(bill);
        ArrayList<CartItem> items = new ArrayList<>();
        items.add(cartItem(1, 7, 1, 2, amount));
        new SoldItemsDao(context).insertBillItems((int) billId, date, items);
        return billId;
    }

    @Test
    public void billsAndSoldItemsAreReadBackByDateRange() {
        long billId = sell("2024-03-10 10:15:00", 40);
        sell("2024-03-11 09:00:00", 25);

        ArrayList<Bill> bills = new BillingDao(context).getBillsBetweenDates("2024-03-10 00:00:00", "2024-03-10 23:59:59");
        assertEquals(1, bills.size());
        assertEquals(billId, bills.get(0).getBillId());
        assertEquals(40, bills.get(0).getBillAmount(), 0);

        ArrayList<BillItem> items = new SoldItemsDao(context).getItemsBetweenDates("2024-03-10 00:00:00", "2024-03-10 23:59:59");
        assertEquals(1, items.size());
        assertEquals(1, new SoldItemsDao(context).getItemsByBillId((int) billId).size());
        assertEquals(2, items.get(0).getSelectedQty(), 0);
        assertEquals(2, new BillingDao(context).getBillsBetweenDates("2024-03-01 00:00:00", "2024-03-31 23:59:59").size());
    }

    @Test
    public void categoryRenameReachesProductsCartAndStock() {
        Product product = new Product();
        product.setProductId(7);
        product.setCategoryId(1);
        product.setCategoryName("Fruit");
        new ProductDao(context).insertProduct(product);
        new CartDao(context).insert(cartItem(1, 7, 1, 1, 10));
        Product2 stock = new Product2();
        stock.setStockId(1);
        stock.setProductId(7);
        stock.setCategoryId(1);
        stock.setCategoryName("Fruit");
        new StockDao(context).insert(stock);
        new CategoryDao(context).insert(1, "Fruit");

        // as CategoriesFragment renames a category
        new CategoryDao(context).updateName(1, "Fresh fruit");
        new ProductDao(context).updateCategoryName(1, "Fresh fruit");
        new CartDao(context).updateCategoryName(1, "Fresh fruit");
        new StockDao(context).updateCategoryName(1, "Fresh fruit");

        assertEquals("Fresh fruit", new CategoryDao(context).getAllOrderedBy("category_name").get(0).getCategoryName());
        assertEquals("Fresh fruit", new ProductDao(context).getProductById(7).getCategoryName());
        assertEquals("Fresh fruit", new CartDao(context).getByCartId(1).get(0).getCategoryName());
        assertEquals("Fresh fruit", new StockDao(context).getByProductId(7).getCategoryName());
    }

    @Test
    public void saleDeductsTheSoldQuantityFromStock() {
        Product product = new Product();
        product.setProductId(7);
        product.setStock(10);
        new ProductDao(context).insertProduct(product);
        new CartDao(context).insert(cartItem(1, 7, 1, 3, 30));

        // as CheckoutFragment.deductStock does after the bill is saved (same unit)
        for (CartItem item : new CartDao(context).getByCartId(1)) {
            Product sold = new ProductDao(context).getProductById(item.getProductId());
            sold.setStock(sold.getStock() - item.getSelectedQty());
            new ProductDao(context).updateProduct(sold);
        }

        assertEquals(7, new ProductDao(context).getProductById(7).getStock(), 0);
    }
}
