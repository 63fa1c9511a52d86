/*
 * Handles the confirm click of a delete-records dialog by reading a date range from the fragment
 * and a password from the dialog, both reached through the given DeleteDialogShowListener. After
 * checking the password for the current user, it deletes the selected customer's bills in that
 * range along with their sold items and payments. Data access goes through static accessors on
 * MainActivity. Any exception is printed and reported with a toast.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;

class DeleteRecordsClickListener implements View.OnClickListener{
    /**
     * Holds the fragment, password field and dialog; every piece of state this listener reads or
     * changes lives there.
     */
    private final DeleteDialogShowListener dialogListener;

    DeleteRecordsClickListener(DeleteDialogShowListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        try {
            // Each date field is parsed as dd/MM/yyyy with a time resource string appended, then
            // reformatted for the query; a parse failure jumps to the catch, which also dismisses
            // the dialog.
            String startDate = AppUtils.convertDateFormat(dialogListener.fragment.deleteFromEdit.getText().toString() + " " + dialogListener.fragment.getString(R.string.start_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String endDate = AppUtils.convertDateFormat(dialogListener.fragment.deleteToEdit.getText().toString() + " " + dialogListener.fragment.getString(R.string.end_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String password = dialogListener.passwordText.getText().toString();
            // On a missing or wrong password the dialog stays open
            if (TextUtils.isEmpty(password)) {
                dialogListener.passwordText.setError(dialogListener.fragment.getString(R.string.plz_enter_password));
                return;
            }
            else if (!MainActivity.getAppDataHelper(dialogListener.fragment.getActivity()).checkPassword(AppSettings.getInstance().getUserName(), password)) {
                dialogListener.passwordText.setError(dialogListener.fragment.getString(R.string.password_wrong));
                return;
            }
            else {
                // The customer id is passed as a string; an empty list means no bills fell in the
                // range.
                ArrayList<Integer> billIds = MainActivity.getBillingDao(dialogListener.fragment.getActivity()).getBillIdsByCustomerIdBetweenDates(startDate, endDate, String.valueOf(dialogListener.fragment.selectedCustomer.getCustomerId()));
                if (billIds.size() > 0) {
                    // One id list drives deletion from bills, sold items and payments, so all
                    // three are removed for the same bills.
                    MainActivity.getBillingDao(dialogListener.fragment.getActivity()).deleteBills(billIds);
                    MainActivity.getSoldItemsDao(dialogListener.fragment.getActivity()).deleteByBillIds(billIds);
                    MainActivity.getPaymentDao(dialogListener.fragment.getActivity()).deletePayments(billIds);
                    AppUtils.showToast(dialogListener.fragment.getActivity(), dialogListener.fragment.getString(R.string.delete_success));
                    // The whole displayed list is emptied, not only the deleted bills, before
                    // setupViews rebuilds the screen.
                    dialogListener.fragment.bills.clear();
                    dialogListener.fragment.billAdapter.setBills(dialogListener.fragment.bills);
                    dialogListener.fragment.setupViews();
                } else
                    AppUtils.showToast(dialogListener.fragment.getActivity(), dialogListener.fragment.getString(R.string.record_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(dialogListener.fragment.getActivity(), dialogListener.fragment.getString(R.string.something_went_wrong));
        }
        // Reached after a deletion, an empty result or an exception; only the two password
        // failures return before it.
        dialogListener.dialog.dismiss();
    }
}
