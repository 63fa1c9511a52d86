/*
 * Callback for a list row: the view, its position, its item and an action code.
 */
package app.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, Object item, int action);
}
