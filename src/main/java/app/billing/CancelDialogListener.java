/*
 * Negative-button click handler for the date-range delete dialog; it dismisses the dialog and
 * deletes nothing.
 */
package app.billing;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final DateRangeDeleteDialog rangeDialog;

    CancelDialogListener(DateRangeDeleteDialog dialog){
        rangeDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        rangeDialog.dialog.dismiss();
    }
}
