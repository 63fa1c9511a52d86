/*
 * Covers pending carts: holding the open cart, reopening a held one, activating one from a
 * filtered list while another is open, and deleting one with its items. Products and carts are
 * written through the Shop helpers before MainActivity starts. Results are checked through
 * PendingCartDao and CartDao. As these tests read it, cart status 1 marks the active cart and 0 a
 * held one, and getActiveCart gives null when no cart is active.
 */
package app.billing;

import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.billing.db.CartDao;
import app.billing.db.PendingCartDao;
import app.billing2.Cart;
import app.billing2.Product;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PendingCartTest {
    /**
     * The application context shared by the DAOs and Shop helpers in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cartHeldAsPendingIsReopenedIntoTheCart() throws Exception {
        TestSupport.logIn();
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        // The open cart gets a quantity of 2 of the product before the activity starts, so the
        // cart screen finds it.
        Cart held = Shop.fillCart(app, soap, 2.0);
        MainActivity main = TestSupport.startMain();

        click(open(main, R.id.tv_sidemenu_cart).getView(), R.id.btn_make_pending);
        // Confirming the hold dialog saves the cart as pending; afterwards no cart is active.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.cart_saved_success), ShadowToast.getTextOfLatestToast());
        assertNull(new PendingCartDao(app).getActiveCart());

        // Child 0 is the first laid-out row, the only cart in this test.
        View row = ((RecyclerView) open(main, R.id.tv_sidemenu_pending_cart).getView().findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(held.getCustomerName(), text(row, R.id.tv_customer_name));
        assertEquals(main.getString(R.string.pending), text(row, R.id.tv_cart_status));
        // Tapping the status text asks whether to reopen the cart, and the positive button
        // confirms.
        row.findViewById(R.id.tv_cart_status).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        // The reopened cart is the same one, keeping its id.
        assertEquals(held.getCartId(), new PendingCartDao(app).getActiveCart().getCartId());
        View home = main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
        // After reopening, the home screen is shown with a cart count of one line item.
        assertEquals("1", text(home, R.id.tv_cart_count));
        View cart = open(main, R.id.tv_sidemenu_cart).getView();
        // The total is shown as the currency symbol, a two-decimal amount and "/-".
        assertEquals(AppSettings.getInstance().getCurrencySymbol() + "118.00/-", text(cart, R.id.tv_total));
    }

    @Test
    public void cartActivatedWhileTheSearchHidesTheOpenOneIsTheOnlyActiveCart() throws Exception {
        TestSupport.logIn();
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        Cart held = Shop.fillCart(app, soap, 1.0);
        // Status 0 holds this cart; fillCart below then makes a second, open one.
        held.setCartStatus(0);
        new PendingCartDao(app).updatePendingCart(held);
        Shop.fillCart(app, soap, 3.0); // the open cart
        MainActivity main = TestSupport.startMain();

        View list = open(main, R.id.tv_sidemenu_pending_cart).getView();
        // Searching by the held cart's customer name leaves it as the only row, so row 0 is the
        // held cart and not the open one.
        type(list, R.id.edt_search, held.getCustomerName());
        assertEquals(1, CatalogueScreens.rows(list, R.id.recycler_view));
        CatalogueScreens.row(list, R.id.recycler_view, 0).findViewById(R.id.tv_cart_status).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        // Activating the held cart must clear the open one: the held cart ends at 1 and every
        // other cart at 0, so exactly one is active.
        for (Cart cart : new PendingCartDao(app).getPendingCarts())
            assertEquals(cart.getCustomerName(), cart.getCartId() == held.getCartId() ? 1 : 0, cart.getCartStatus());
    }

    @Test
    public void deletingAPendingCartRemovesItAndItsItems() throws Exception {
        TestSupport.logIn();
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        Cart first = Shop.fillCart(app, soap, 1.0);
        first.setCartStatus(0); // held, as the cart screen holds it
        new PendingCartDao(app).updatePendingCart(first);
        Cart second = Shop.fillCart(app, soap, 3.0);
        MainActivity main = TestSupport.startMain();

        RecyclerView rows = open(main, R.id.tv_sidemenu_pending_cart).getView().findViewById(R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        // Row 0 is the held first cart, as the later checks on what is left show.
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        ArrayList<Cart> left = new PendingCartDao(app).getPendingCarts();
        assertEquals(1, left.size());
        assertEquals(second.getCartId(), left.get(0).getCartId());
        // Deleting the cart also removes its items, while the other cart keeps its single item.
        assertEquals(0, new CartDao(app).getByCartId(first.getCartId()).size());
        assertEquals(1, new CartDao(app).getByCartId(second.getCartId()).size());
        // The adapter drops the row in place, and the pending-cart screen stays shown.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof PendingCartFragment2);
    }
}
