/*
 * Negative-button click handler for the record delete dialog; it dismisses the dialog and deletes
 * nothing.
 */
package app.billing;

import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
    final DeleteRecordsDialog deleteDialog;

    CancelDeleteListener(DeleteRecordsDialog dialog){
        deleteDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        deleteDialog.dialog.dismiss();
    }
}
