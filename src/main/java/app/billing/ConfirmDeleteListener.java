/*
 * Positive-button handler for the record delete dialog: it checks the typed password against the
 * current user, then deletes one bill or every bill from the billing, sold-item and payment stores
 * and mirrors that in the fragment's lists and adapter. The fragment, dialog, action and position
 * all come from the DeleteRecordsDialog it was built with. A missing or wrong password returns
 * early with an error on the field and leaves the dialog open for another try; the other paths end
 * by dismissing it.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppSettings;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteRecordsDialog deleteDialog;

    ConfirmDeleteListener(DeleteRecordsDialog dialog){
        deleteDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            String password = deleteDialog.text.getText().toString();

            // Empty input is refused before any database lookup, so the user sees a prompt rather
            // than a wrong-password error.
            if (TextUtils.isEmpty(password)) {
                deleteDialog.text.setError(deleteDialog.billingFragment.getString(R.string.plz_enter_password));
                return;
            }

            // The password is checked for the user name held by the AppSettings singleton; a
            // mismatch marks the field instead of closing the dialog.
            if (!MainActivity.getAppDataHelper(deleteDialog.billingFragment.getActivity()).checkPassword(AppSettings.getInstance().getUserName(), password)) {
                deleteDialog.text.setError(deleteDialog.billingFragment.getString(R.string.password_wrong));
                return;
            }

            // action 0 deletes the bill at the given position, action 2 deletes all bills
            if (deleteDialog.action == 0) {
                // All three stores are cleared for the same bill id, read from filteredBills at
                // the dialog's position, so the bill's sold items and payments go with it; these
                // reads come before the adapter removal below, while the position still points at
                // the chosen bill.
                MainActivity.getBillingDao(deleteDialog.billingFragment.getActivity()).deleteBill(deleteDialog.billingFragment.filteredBills.get(deleteDialog.position).getBillId());
                MainActivity.getSoldItemsDao(deleteDialog.billingFragment.getActivity()).deleteByBillId(deleteDialog.billingFragment.filteredBills.get(deleteDialog.position).getBillId());
                MainActivity.getPaymentDao(deleteDialog.billingFragment.getActivity()).deletePaymentsByBillId(deleteDialog.billingFragment.filteredBills.get(deleteDialog.position).getBillId());
                deleteDialog.billingFragment.removeBillByNumber(deleteDialog.billingFragment.billAdapter.getBill(deleteDialog.position).getBillId());
                deleteDialog.billingFragment.billAdapter.removeItem(deleteDialog.position);
            }

            else if (deleteDialog.action == 2) {
                MainActivity.getBillingDao(deleteDialog.billingFragment.getActivity()).deleteAllBills();
                MainActivity.getSoldItemsDao(deleteDialog.billingFragment.getActivity()).deleteAll();
                MainActivity.getPaymentDao(deleteDialog.billingFragment.getActivity()).deleteAllPayments();
                // Both in-memory lists are emptied and the adapter is handed the now-empty
                // filtered list, so the screen matches the wiped stores.
                deleteDialog.billingFragment.allBills.clear();
                deleteDialog.billingFragment.filteredBills.clear();
                deleteDialog.billingFragment.billAdapter.setBills(deleteDialog.billingFragment.filteredBills);
            }

            // Runs after either branch, and also for an action value neither branch handles, so
            // the empty placeholder follows the current size of the filtered list.
            if (deleteDialog.billingFragment.filteredBills.size() > 0) {
                deleteDialog.billingFragment.emptyView.setVisibility(View.GONE);
            }
            else {
                deleteDialog.billingFragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            // Any exception is only printed, and control falls through to the dismissal below.
            e.printStackTrace();
        }
        deleteDialog.dialog.dismiss();
    }
}
