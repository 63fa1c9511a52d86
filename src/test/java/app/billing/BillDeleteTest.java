/*
 * Checks the three ways the bill list deletes bills: one row's delete icon, the option menu's
 * delete-all, and delete by date range, each guarded by a password dialog. setUp saves three
 * bills, two of them with a payment. It then opens the list searched from 1 January to 28 February
 * 2025, so all three show. Results are read back through the DAOs over the whole of 2025, so a
 * deleted bill's sold items and payments are checked as well as the bill.
 */
package app.billing;

import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.billing.db.BillingDao;
import app.billing.db.PaymentDao;
import app.billing.db.SoldItemsDao;
import app.billing2.Bill;
import app.billing2.Payment;

@RunWith(RobolectricTestRunner.class)
public class BillDeleteTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int january10, january15, february1;
    private MainActivity main;
    private View list;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn();
        // The third argument prints as Cash for 0 and Credit for 1 in the list printout. Each item
        // gives its name, then rate, quantity and GST percent.
        january10 = Bills.add(app, "2025-01-10 09:00:00", 0, Bills.item(1, "Ladoo", 200, 1.5, 0));
        january15 = Bills.add(app, "2025-01-15 18:30:00", 1, Bills.item(2, "Barfi", 400, 0.5, 5));
        february1 = Bills.add(app, "2025-02-01 10:00:00", 1, Bills.item(3, "Peda", 100, 1, 12));
        Bills.pay(app, january15, 100, "2025-01-16");
        Bills.pay(app, february1, 50, "2025-02-02");
        main = TestSupport.startMain();
        list = open(main, R.id.tv_sidemenu_bill_list).getView();
        MoneyScreens.pickDate(list.findViewById(R.id.edt_from), 2025, 1, 1);
        MoneyScreens.pickDate(list.findViewById(R.id.edt_to), 2025, 2, 28);
        click(list, R.id.btn_search);
    }

    /**
     * Bill ids of every 2025 bill, in the order getBillsBetweenDates returns them; the assertions
     * compare whole lists, so that order matters.
     */
    private List<Integer> billsLeft() {
        List<Integer> ids = new ArrayList<>();
        for (Bill bill : new BillingDao(app).getBillsBetweenDates("2025-01-01 00:00:00", "2025-12-31 23:59:59"))
            ids.add(bill.getBillId());
        return ids;
    }

    /**
     * One entry per payment, so a bill paid twice would appear twice.
     */
    private List<Integer> paidBills() {
        List<Integer> ids = new ArrayList<>();
        for (Payment payment : new PaymentDao(app).getPayments("2025-01-01 00:00:00", "2025-12-31 23:59:59"))
            ids.add(payment.getBillId());
        return ids;
    }

    private static int itemsOf(Application app, int billId) {
        return new SoldItemsDao(app).getItemsByBillId(billId).size();
    }

    /** Types the password into the delete dialog's field and presses DELETE; returns the field. */
    private static EditText delete(AlertDialog dialog, int passwordId, String password) {
        EditText field = dialog.findViewById(passwordId);
        field.setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The returned field lets the caller read the error it was given.
        return field;
    }

    /** The toolbar's delete text opens the option menu; the user picks one of its items. */
    private void menu(int itemId) {
        click(main.findViewById(R.id.toolbar), R.id.tv_delete);
        // The popup is the latest one Robolectric recorded, and its listener is called directly
        // with the chosen item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestSupport.idle();
    }

    @Test
    public void oneBillGoesWithItsItemsAndPaymentsAfterTheRightPassword() {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Row 1 of the three is the 15 January bill, as the assertions after the right password
        // show.
        rows.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        EditText password = delete(dialog, R.id.edt_item, "wrong1");
        assertEquals(main.getString(R.string.password_wrong), String.valueOf(password.getError()));
        // A wrong password keeps the dialog open, so the same dialog is reused for the second try.
        assertTrue(dialog.isShowing());
        assertEquals(List.of(january10, january15, february1), billsLeft());

        delete(dialog, R.id.edt_item, "secret1");
        assertEquals(List.of(january10, february1), billsLeft());
        assertEquals(0, itemsOf(app, january15));
        // The other bills keep their sold items, and only the deleted bill's payment is gone.
        assertEquals(1, itemsOf(app, january10));
        assertEquals(List.of(february1), paidBills());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void allBillsGoFromTheOptionMenuAfterThePassword() {
        menu(R.id.delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty password gets its own message and deletes nothing.
        EditText password = delete(dialog, R.id.edt_item, "");
        assertEquals(main.getString(R.string.plz_enter_password), String.valueOf(password.getError()));
        assertEquals(3, billsLeft().size());

        delete(dialog, R.id.edt_item, "secret1");
        assertEquals(List.of(), billsLeft());
        assertEquals(0, itemsOf(app, january10) + itemsOf(app, february1));
        assertEquals(List.of(), paidBills());
        // With no bills left, the list shows its empty-state text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_record_not_found).getVisibility());
    }

    @Test
    public void billsOfADateRangeGoFromTheOptionMenuAfterThePassword() {
        menu(R.id.delete_specific);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The range from 12 to 31 January covers only the 15 January bill; the 10 January and 1
        // February bills fall outside it.
        MoneyScreens.pickDate(dialog.getWindow().getDecorView().findViewById(R.id.edt_from), 2025, 1, 12);
        MoneyScreens.pickDate(dialog.getWindow().getDecorView().findViewById(R.id.edt_to), 2025, 1, 31);
        // This dialog's password field has a different id from the one in the single-bill and
        // delete-all dialogs.
        EditText password = delete(dialog, R.id.edt_password, "wrong1");
        assertEquals(main.getString(R.string.password_wrong), String.valueOf(password.getError()));
        assertEquals(3, billsLeft().size());

        delete(dialog, R.id.edt_password, "secret1");
        assertEquals(List.of(january10, february1), billsLeft());
        assertEquals(0, itemsOf(app, january15));
        assertEquals(List.of(february1), paidBills());
    }
}
