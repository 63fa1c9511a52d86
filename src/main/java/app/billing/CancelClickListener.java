/*
 * Closes the dialog held by a DeleteDialogShowListener when clicked; that listener attaches it to
 * the dialog's negative button when the dialog shows.
 */
package app.billing;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
    private final DeleteDialogShowListener dialogListener;

    CancelClickListener(DeleteDialogShowListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
