/*
 * Positive-button handler for the date-range delete dialog: it turns the fragment's from and to
 * fields into database timestamps, checks the password, looks up the bill ids in that range and
 * removes those bills together with their sold items and payments. Results are reported by toast,
 * and after a deletion the fragment's filtered list is emptied and its date pickers are set up
 * again. Password problems return early with the dialog still open; success, no match and
 * exceptions all end by dismissing it.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

import app.util.AppSettings;
import app.util.AppUtils;

class ConfirmRangeDeleteListener implements View.OnClickListener {
    final DateRangeDeleteDialog rangeDialog;

    ConfirmRangeDeleteListener(DateRangeDeleteDialog dialog){
        rangeDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // Each field holds a dd/MM/yyyy date; the start_time resource is appended for the
            // lower bound and end_time for the upper, and the result is rewritten as yyyy-MM-dd
            // HH:mm:ss, whose text order matches time order. This runs before the password check,
            // so a failure here goes straight to the catch.
            String fromDate = AppUtils.convertDateFormat(rangeDialog.billingFragment.deleteFromEdit.getText().toString()
                    + " " + rangeDialog.billingFragment.getString(R.string.start_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String toDate = AppUtils.convertDateFormat(rangeDialog.billingFragment.deleteToEdit.getText().toString()
                    + " " + rangeDialog.billingFragment.getString(R.string.end_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String password = rangeDialog.text.getText().toString();

            if (TextUtils.isEmpty(password)) {
                rangeDialog.text.setError(rangeDialog.billingFragment.getString(R.string.plz_enter_password));
                return;
            }

            if (!MainActivity.getAppDataHelper(rangeDialog.billingFragment.getActivity()).checkPassword(AppSettings.getInstance().getUserName(), password)) {
                rangeDialog.text.setError(rangeDialog.billingFragment.getString(R.string.password_wrong));
                return;
            }

            // One id list drives all three deletions below, keeping bills, sold items and payments
            // in step.
            ArrayList<Integer> ids = MainActivity.getBillingDao(rangeDialog.billingFragment.getActivity()).getBillIdsBetweenDates(fromDate, toDate);

            if (ids.size() > 0) {
                MainActivity.getBillingDao(rangeDialog.billingFragment.getActivity()).deleteBills(ids);
                MainActivity.getSoldItemsDao(rangeDialog.billingFragment.getActivity()).deleteByBillIds(ids);
                MainActivity.getPaymentDao(rangeDialog.billingFragment.getActivity()).deletePayments(ids);
                AppUtils.showToast(rangeDialog.billingFragment.getActivity(), rangeDialog.billingFragment.getString(R.string.delete_success));
                rangeDialog.billingFragment.filteredBills.clear();
                rangeDialog.billingFragment.billAdapter.setBills(rangeDialog.billingFragment.filteredBills);
                rangeDialog.billingFragment.setupDatePickers();
            }
            else {
                // An empty range deletes nothing and only shows the not-found toast.
                AppUtils.showToast(rangeDialog.billingFragment.getActivity(), rangeDialog.billingFragment.getString(R.string.record_not_found));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // A failure is shown to the user as a toast before the dialog closes.
            AppUtils.showToast(rangeDialog.billingFragment.getActivity(), rangeDialog.billingFragment.getString(R.string.something_went_wrong));
        }
        rangeDialog.dialog.dismiss();
    }
}
