/*
 * Handles the confirm button of the password dialog that ConfirmDeleteDialogShowListener sets up.
 * It checks the entered password, then deletes one bill or every bill, along with their sold items
 * and payments, through the DAOs from MainActivity. It then brings the fragment's lists, adapter
 * and empty-list text in line, and closes the dialog.
 */
package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppSettings;

class ConfirmDeleteClickListener implements View.OnClickListener{
    private final ConfirmDeleteDialogShowListener dialogListener;

    ConfirmDeleteClickListener(ConfirmDeleteDialogShowListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        try {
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
                // For DELETE_SINGLE the bill id comes from fragment.bills at the stored position;
                // the bill, its sold items and its payments are removed by that id before the
                // fragment and adapter drop the row.
                if (dialogListener.actionType == ConfirmDeleteDialogShowListener.DELETE_SINGLE) {
                    MainActivity.getBillingDao(dialogListener.fragment.getActivity()).deleteBill(dialogListener.fragment.bills.get(dialogListener.position).getBillId());
                    MainActivity.getSoldItemsDao(dialogListener.fragment.getActivity()).deleteByBillId(dialogListener.fragment.bills.get(dialogListener.position).getBillId());
                    MainActivity.getPaymentDao(dialogListener.fragment.getActivity()).deletePaymentsByBillId(dialogListener.fragment.bills.get(dialogListener.position).getBillId());
                    dialogListener.fragment.removeBill(dialogListener.fragment.billAdapter.getBill(dialogListener.position).getBillId());
                    dialogListener.fragment.billAdapter.removeItem(dialogListener.position);
                }

                else if (dialogListener.actionType == ConfirmDeleteDialogShowListener.DELETE_ALL)
                {
                    // For DELETE_ALL the three tables are emptied first, then both in-memory
                    // lists, and the adapter is handed the now empty bills list.
                    MainActivity.getBillingDao(dialogListener.fragment.getActivity()).deleteAllBills();
                    MainActivity.getSoldItemsDao(dialogListener.fragment.getActivity()).deleteAll();
                    MainActivity.getPaymentDao(dialogListener.fragment.getActivity()).deleteAllPayments();
                    dialogListener.fragment.searchedBills.clear();
                    dialogListener.fragment.bills.clear();
                    dialogListener.fragment.billAdapter.setBills(dialogListener.fragment.bills);
                }
                // Any other actionType deletes nothing but still refreshes this text and closes
                // the dialog.
                if (dialogListener.fragment.bills.size()>0)
                    dialogListener.fragment.notFoundText.setVisibility(View.GONE);
                else
                    dialogListener.fragment.notFoundText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception, such as an out-of-range position, is only printed; the dialog is still
            // dismissed below and no message is shown.
            e.printStackTrace();
        }
        dialogListener.dialog.dismiss();
    }
}
