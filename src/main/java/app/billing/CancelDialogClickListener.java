/*
 * Closes the dialog held by a ConfirmDeleteDialogShowListener when clicked; that listener attaches
 * it to the confirm dialog's negative button when it shows.
 */
package app.billing;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener{
    private final ConfirmDeleteDialogShowListener dialogListener;

    CancelDialogClickListener(ConfirmDeleteDialogShowListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
