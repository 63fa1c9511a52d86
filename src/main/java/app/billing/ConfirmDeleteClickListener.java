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
                dialogListener.passwordText.setError(dialogListener.fragment.R(R.string.plz_enter_password));
                return;
            }
            else if (!MainActivity.getPasswordValidator(dialogListener.fragment.k()).isValid(AppSettings.getInstance().getPassword(), password)) {
                dialogListener.passwordText.setError(dialogListener.fragment.R(R.string.password_wrong));
                return;
            }
            else {
                if (dialogListener.actionType == ConfirmDeleteDialogShowListener.DELETE_SINGLE) {
                    MainActivity.getOrderTable(dialogListener.fragment.k()).deleteById(dialogListener.fragment.orders.get(dialogListener.position).getId());
                    MainActivity.getOrderItemTable(dialogListener.fragment.k()).deleteById(dialogListener.fragment.orders.get(dialogListener.position).getId());
                    MainActivity.getOrderHistoryTable(dialogListener.fragment.k()).deleteById(dialogListener.fragment.orders.get(dialogListener.position).getId());
                    dialogListener.fragment.onOrderDeleted(dialogListener.fragment.ordersAdapter.getItem(dialogListener.position).getId());
                    dialogListener.fragment.ordersAdapter.removeItem(dialogListener.position);
                }

                else if (dialogListener.actionType == ConfirmDeleteDialogShowListener.DELETE_ALL)
                {
                    MainActivity.getOrderTable(dialogListener.fragment.k()).deleteAll();
                    MainActivity.getOrderItemTable(dialogListener.fragment.k()).deleteAll();
                    MainActivity.getOrderHistoryTable(dialogListener.fragment.k()).deleteAll();
                    dialogListener.fragment.allOrders.clear();
                    dialogListener.fragment.orders.clear();
                    dialogListener.fragment.ordersAdapter.setItems(dialogListener.fragment.orders);
                }
                if (dialogListener.fragment.orders.size()>0)
                    dialogListener.fragment.emptyView.setVisibility(View.GONE);
                else
                    dialogListener.fragment.emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogListener.dialog.dismiss();
    }
}
