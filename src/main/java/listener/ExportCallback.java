/*
 * Receives an export's Uri through onUriReceived, or onCancel when it is cancelled.
 */
package listener;

import android.net.Uri;

public interface ExportCallback {
    void onUriReceived(Uri uri);

    void onCancel();
}
