package app.billing;

import static com.alrelix.developer.biller.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a finger does on the catalogue screens: floating-button taps, list rows, dialogs. */
final class CatalogueScreens {

    private CatalogueScreens() {
    }

    /** A still touch on a floating button (its DeleteTouchListener takes it as a tap). */
    static void tap(View view) {
        // The same time and point for down and up means no movement and no hold, which the
        // listener treats as a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** The list row at a position, laid out as on a phone screen. */
    static View row(View screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Under Robolectric the list has no size until it is measured and laid out, and without
        // that the view holders below are null. 480 x 1600 is phone-sized.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Null for a row outside the laid-out 1600 px, so this only suits rows near the top.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(View screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static AlertDialog dialog() {
        // Only the most recently shown dialog; an earlier one still open is not returned.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static EditText dialogEdit() {
        return (EditText) shadowOf(dialog()).getView();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Idles so work the click posts, such as redrawing the list, runs before the caller
        // checks.
        idle();
    }

    /** Types into the open text dialog and presses its positive button. */
    static void answer(String text) {
        dialogEdit().setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
