/*
 * Holds the fragment, alert dialog and password field for a date-range delete; once the dialog is
 * shown it replaces both buttons' click handlers with confirm and cancel listeners that read this
 * object.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class DateRangeDeleteDialog implements DialogInterface.OnShowListener {
    final BillingListFragment billingFragment;
    final AlertDialog dialog;
    final EditText text;

    DateRangeDeleteDialog(BillingListFragment fragment, AlertDialog alertDialog, EditText editText) {
        billingFragment = fragment;
        dialog = alertDialog;
        text = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final Button btnYes = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button btnNo= this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Listeners attached to the shown buttons replace the builder's default auto-dismiss,
        // which lets a bad password keep the dialog open.
        btnYes.setOnClickListener(new ConfirmRangeDeleteListener(this));
        btnNo.setOnClickListener(new CancelDialogListener(this));
    }
}
