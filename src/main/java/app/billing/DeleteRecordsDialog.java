/*
 * Holds what a record delete needs and, once the dialog is shown, attaches confirm and cancel
 * handlers to its buttons; both handlers read these fields.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class DeleteRecordsDialog implements DialogInterface.OnShowListener {
    final BillingListFragment billingFragment;
    final AlertDialog dialog;
    final EditText text;
    /**
     * action selects the delete mode read by ConfirmDeleteListener, and position is the index into
     * the fragment's filtered list used for single-bill deletes.
     */
    final int action, position;

    DeleteRecordsDialog(BillingListFragment fragment, AlertDialog alertDialog, EditText editText, int action, int position) {
        billingFragment = fragment;
        dialog = alertDialog;
        text = editText;
        this.action = action;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final Button btnYes = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button btnNo= this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Attaching handlers after show stops the dialog from closing on its own, so password
        // errors can stay visible.
        btnYes.setOnClickListener(new ConfirmDeleteListener(this));
        btnNo.setOnClickListener(new CancelDeleteListener(this));
    }
}
