/*
 * Holds the dialog, fragment and password field for a delete dialog. When the dialog shows, it
 * attaches DeleteRecordsClickListener to the positive button and CancelClickListener to the
 * negative one, and both read these fields.
 */
package app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class DeleteDialogShowListener implements DialogInterface.OnShowListener{
    final AlertDialog dialog;
    final CustomerOrdersFragment fragment;
    final EditText passwordText;
    DeleteDialogShowListener(CustomerOrdersFragment fragment, AlertDialog dialog, EditText passwordText)
    {
        this.fragment = fragment;
        this.dialog = dialog;
        this.passwordText = passwordText;
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // getButton is only usable once the dialog has been shown, so the wiring happens here.
        Button btnDeleteRecords = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnCancel  = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnDeleteRecords.setOnClickListener(new DeleteRecordsClickListener(this));
        btnCancel.setOnClickListener(new CancelClickListener(this));
    }
}
