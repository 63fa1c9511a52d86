package app.billing;

import android.text.TextUtils;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;

class DeleteRecordsClickListener implements View.OnClickListener{
    private final DeleteDialogShowListener dialogListener;

    DeleteRecordsClickListener(DeleteDialogShowListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        try {
            String startDate = AppUtils.convertDateFormat(dialogListener.fragment.startDateText.getText().toString() + " " + dialogListener.fragment.R(R.string.start_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String endDate = AppUtils.convertDateFormat(dialogListener.fragment.endDateText.getText().toString() + " " + dialogListener.fragment.R(R.string.end_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            String password = dialogListener.passwordText.getText().toString();
            // On a missing or wrong password the dialog stays open
            if (TextUtils.isEmpty(password)) {
                dialogListener.passwordText.setError(dialogListener.fragment.R(R.string.plz_enter_password));
                return;
            }
            else if (!MainActivity.getPasswordValidator(dialogListener.fragment.k()).isValid(AppSettings.getInstance().getPassword(), password)) {
                dialogListener.passwordText.setError(dialogListener.fragment.R(R.string.password_wrong));
                return;
            }
            else {
                ArrayList<Integer> deletedCustomerIds = MainActivity.getOrderTable(dialogListener.fragment.k()).getIdsBetween(startDate, endDate, dialogListener.fragment.selectedCustomer.getId());
                if (deletedCustomerIds.size() > 0) {
                    MainActivity.getOrderTable(dialogListener.fragment.k()).deleteByIds(deletedCustomerIds);
                    MainActivity.getOrderItemTable(dialogListener.fragment.k()).deleteByIds(deletedCustomerIds);
                    MainActivity.getOrderHistoryTable(dialogListener.fragment.k()).deleteByIds(deletedCustomerIds);
                    AppUtils.showToast(dialogListener.fragment.k(), dialogListener.fragment.R(R.string.delete_success));
                    dialogListener.fragment.orders.clear();
                    dialogListener.fragment.ordersAdapter.setItems(dialogListener.fragment.orders);
                    dialogListener.fragment.reloadOrders();
                } else
                    AppUtils.showToast(dialogListener.fragment.k(), dialogListener.fragment.R(R.string.record_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(dialogListener.fragment.k(), dialogListener.fragment.R(R.string.something_went_wrong));
        }
        dialogListener.dialog.dismiss();
    }
}
