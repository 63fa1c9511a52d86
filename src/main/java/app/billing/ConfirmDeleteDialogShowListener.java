/*
 * Holds the state of a password-confirmed delete dialog. When the dialog shows, it replaces the
 * positive and negative button handlers with ConfirmDeleteClickListener and
 * CancelDialogClickListener, which read these fields.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class ConfirmDeleteDialogShowListener implements DialogInterface.OnShowListener{
    final AlertDialog dialog;
    final CustomerOrdersFragment fragment;
    final EditText passwordText;
    /**
     * actionType takes one of these values; position is used only for DELETE_SINGLE.
     */
    static final int DELETE_ALL = 2;
    static final int DELETE_SINGLE = 0;
    final int actionType;
    final int position;

    ConfirmDeleteDialogShowListener(CustomerOrdersFragment fragment, AlertDialog dialog, EditText passwordText, int actionType,int position)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.passwordText = passwordText;
        this.actionType = actionType;
        this.position = position;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // Buttons are wired in onShow because AlertDialog creates them only once shown; setting a
        // click listener directly on the button also stops a click from closing the dialog on its
        // own.
        Button btnConfirm = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnCancel  = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnConfirm.setOnClickListener(new ConfirmDeleteClickListener(this));
        btnCancel.setOnClickListener(new CancelDialogClickListener(this));
    }
}
