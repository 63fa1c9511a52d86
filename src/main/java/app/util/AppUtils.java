/*
 * Collects static helpers the app shares: tax and unit arithmetic, number and date formatting,
 * Gson conversion, toasts and alert dialogs, keyboard and input tweaks, stream copying for
 * database backup and restore, CSV reading, and bitmap saving and loading. Several public methods
 * are aliases that call another one. The dialogs share one pattern: buildDialog shows a dialog
 * whose buttons have no handlers, then onButton sets each handler so a button can keep the dialog
 * open and pass the dialog and its EditText to the listener through view tags. formatRounded reads
 * AppSettings each time it runs.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrelix.developer.biller.App;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.google.gson.Gson;
import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.billing.db.DatabaseHelper;

public class AppUtils {

    // positions of the units array: Gm, Kg, Pcs, Ml, Ltr; a unit's size in its kind's smallest unit
    private static final int[] UNIT_KINDS = {0, 0, 1, 2, 2};
    private static final double[] UNIT_SIZES = {1, 1000, 1, 1, 1000};

    // GST held in an amount that includes it, or GST due on an amount that excludes it
    public static double calculateTax(boolean included, double amount, double rate) {
        // When tax is included, the base is amount*100/(100+rate) and the tax is the rest: 118 at
        // 18% gives 118 - 100 = 18. When it is excluded, 100 at 18% gives 18. A rate of 0 gives 0
        // either way.
        return included ? amount - amount * 100 / (100 + rate) : amount * rate / 100;
    }

    // a quantity in one unit of the units array given in another of the same kind (Kg <-> Gm, Ltr <-> Ml)
    public static double convertUnit(int fromUnit, int toUnit, double qty) {
        // Units of different kinds, such as Kg to Pcs, return the quantity unchanged instead of
        // failing. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        if (UNIT_KINDS[fromUnit] != UNIT_KINDS[toUnit]) return qty;
        // Scales up to the smallest unit, then down to the target: 2.5 Kg to Gm is 2.5*1000/1 =
        // 2500, and 750 Gm to Kg is 750*1/1000 = 0.75.
        return qty * UNIT_SIZES[fromUnit] / UNIT_SIZES[toUnit];
    }

    // rounding_types: 0 none, 1 nearest whole, 2 up, 3 down
    public static String formatRounded(double value) {
        // Cutting to two decimals first keeps a floating-point tail from moving ceil or floor a
        // whole unit: 12.004 becomes 12.0, so ceil gives 12 rather than 13. Math.round sends
        // halves toward positive infinity, negatives included.
        double v = Math.round(value * 100) / 100.0;
        // Index 0, and any index without a case, keeps the two-decimal value. The result still
        // prints with two decimals, so rounding 12.30 up gives 13.00.
        switch (AppSettings.getInstance().getRoundingIndex()) {
            case 1: v = Math.round(v); break;
            case 2: v = Math.ceil(v); break;
            case 3: v = Math.floor(v); break;
        }
        return formatAmount(v);
    }

    private static String format(String pattern, double value) {
        // US symbols make the decimal separator a point whatever the device locale. HALF_UP
        // replaces DecimalFormat's default HALF_EVEN, so 0.125 at two decimals gives 0.13, not
        // 0.12. A new DecimalFormat is built per call, so no instance of that non-thread-safe
        // class is shared between threads.
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    public static String formatAmount(double value) {
        // Always exactly two decimals: 5 gives 5.00 and 3.456 gives 3.46.
        return format("0.00", value);
    }

    public static String formatPrice(double value) {
        return formatAmount(value);
    }

    // two decimals, a third kept when there is one (grams of a kilo)
    public static String formatDecimal(double value) {
        // 1.5 gives 1.50, 0.125 keeps its third digit, and 0.1234 is cut to 0.123.
        return format("0.00#", value);
    }

    public static String formatNumber(double value) {
        // Trailing zeros and a bare point are dropped: 2.0 gives 2 and 1.25 gives 1.25.
        return format("0.###", value);
    }

    public static String formatValue(double value) {
        return formatNumber(value);
    }

    // zero-padded: intDigits before the point, fracDigits after (3,3: 1.25 -> 001.250)
    public static String formatFixed(int intDigits, int fracDigits, double value) {
        // The width is both digit counts plus one for the point, and a minus sign takes one
        // integer place: -1.25 with 3,3 gives -01.250. A value too wide for the pattern is printed
        // in full, not cut.
        return String.format(Locale.US, "%0" + (intDigits + fracDigits + 1) + "." + fracDigits + "f", value);
    }

    public static String formatPadded(int width, long value) {
        // Width 5 and 42 give 00042; longer numbers are printed in full.
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Both patterns use the device's default locale, so month and day names are parsed and
            // written in that language.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that does not match fromPattern comes back unchanged, so the caller gets the
            // original text instead of an exception.
            return date;
        }
    }

    public static String convertDate(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    public static String toJson(Object object) {
        // A plain Gson writes every non-transient field. @Expose marks such as those on CartData
        // take effect only with a Gson built to exclude unexposed fields, so all fields are
        // written here.
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Gson returns null for a null input and throws JsonSyntaxException for text that does not
        // fit the class.
        return new Gson().fromJson(json, cls);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showSuccessMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.OK), null).show();
    }

    public static void showAlert(Context context, String title, String message) {
        showMessageDialog(context, title, message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showMessageDialog(context, title, message);
    }

    // a button that tags the clicked view with the dialog and its EditText, then calls the listener
    private static void onButton(final AlertDialog dialog, int which, final EditText edit, final boolean dismiss, final View.OnClickListener listener) {
        // Setting the listener after the dialog is shown replaces AlertDialog's own handler, which
        // would dismiss the dialog on every click; this is what lets a button leave the dialog
        // open. The listener reads the dialog and the field back with v.getTag and the same two
        // ids. When dismiss is set, the dialog closes before the listener runs.
        dialog.getButton(which).setOnClickListener(v -> {
            v.setTag(R.id.custom_alert_edt_dialog, dialog);
            v.setTag(R.id.custom_alert_edt, edit);
            if (dismiss) dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
    }

    private static AlertDialog buildDialog(Context context, String title, String message, View view,
                                           String positive, String negative, String neutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view)
                .setPositiveButton(positive, null).setNegativeButton(negative, null);
        // An empty message is left off so there is no blank message area above the view; a null
        // neutral label adds no third button.
        if (message != null && !message.isEmpty()) builder.setMessage(message);
        if (neutral != null) builder.setNeutralButton(neutral, null);
        AlertDialog dialog = builder.create();
        // Shown before returning because the buttons that onButton fetches exist only after the
        // dialog has been created.
        dialog.show();
        return dialog;
    }

    private static EditText editText(Context context, String hint, String text, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setText(text);
        edit.setInputType(inputType);
        return edit;
    }

    public static void showConfirmDialog(Context context, String title, String message, String positive, View.OnClickListener positiveListener,
                                         String negative, View.OnClickListener negativeListener) {
        // Has no view. Both buttons dismiss before calling their listener, and a null listener
        // only dismisses.
        AlertDialog dialog = buildDialog(context, title, message, null, positive, negative, null);
        onButton(dialog, AlertDialog.BUTTON_POSITIVE, null, true, positiveListener);
        onButton(dialog, AlertDialog.BUTTON_NEGATIVE, null, true, negativeListener);
    }

    // the positive listener reads the EditText from the view's tags and dismisses the dialog itself
    public static void showPlainEditTextDialog(Context context, String title, String message, String positive, View.OnClickListener positiveListener,
                                               String negative, View.OnClickListener negativeListener, String hint, String text) {
        EditText edit = editText(context, hint, text, InputType.TYPE_CLASS_TEXT);
        AlertDialog dialog = buildDialog(context, title, message, edit, positive, negative, null);
        onButton(dialog, AlertDialog.BUTTON_POSITIVE, edit, false, positiveListener);
        onButton(dialog, AlertDialog.BUTTON_NEGATIVE, edit, true, negativeListener);
    }

    public static void showThreeButtonEditTextDialog(Context context, String title, String message, String positive, View.OnClickListener positiveListener,
                                                     String negative, View.OnClickListener negativeListener, String neutral,
                                                     View.OnClickListener neutralListener, String hint, String text) {
        EditText edit = editText(context, hint, text, InputType.TYPE_CLASS_TEXT);
        AlertDialog dialog = buildDialog(context, title, message, edit, positive, negative, neutral);
        onButton(dialog, AlertDialog.BUTTON_POSITIVE, edit, false, positiveListener);
        onButton(dialog, AlertDialog.BUTTON_NEGATIVE, edit, true, negativeListener);
        // Positive and neutral both leave the dialog open, so those listeners close it when done;
        // negative always closes it.
        onButton(dialog, AlertDialog.BUTTON_NEUTRAL, edit, false, neutralListener);
    }

    // the positive listener runs only after the logged-in user's password is entered
    public static void showPasswordDialog(final Context context, String title, String message, String positive, final View.OnClickListener positiveListener,
                                          String negative, View.OnClickListener negativeListener) {
        final EditText edit = editText(context, context.getString(R.string.password), "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog dialog = buildDialog(context, title, message, edit, positive, negative, null);
        // A wrong password puts an error on the field and keeps the dialog open for another try; a
        // match dismisses it before the positive listener runs.
        onButton(dialog, AlertDialog.BUTTON_POSITIVE, edit, false, v -> {
            // The password is checked against the user name that AppSettings keeps under the email
            // key.
            if (!MainActivity.getAppDataHelper(context).checkPassword(AppSettings.getInstance().getUserName(), edit.getText().toString())) {
                edit.setError(context.getString(R.string.password_wrong));
                return;
            }
            dialog.dismiss();
            positiveListener.onClick(v);
        });
        onButton(dialog, AlertDialog.BUTTON_NEGATIVE, edit, true, negativeListener);
    }

    public static void showSpinnerError(Spinner spinner, String message) {
        // Expects a current selection whose item view is a TextView; the error shows on that view
        // and focus moves there so it is seen.
        TextView selected = (TextView) spinner.getSelectedView();
        selected.setError(message);
        selected.requestFocus();
    }

    public static void setSpinnerError(Spinner spinner, String message) {
        showSpinnerError(spinner, message);
    }

    public static void showTooltip(Context context, View anchor, String text) {
        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(Color.DKGRAY);
        tip.setPadding(16, 8, 16, 8);
        // Focusable, so with outside touches allowed a tap outside closes the popup; it opens
        // below the anchor. The padding is in pixels, not dp.
        PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFromView(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window token that the input method
        // manager needs.
        hideKeyboard(focused != null ? focused : activity.getWindow().getDecorView(), activity);
    }

    public static void moveCursorToEnd(EditText edit) {
        edit.setSelection(edit.getText().length());
    }

    public static void setMaxLength(EditText edit, int length) {
        // Replaces every filter already on the field, not only an earlier length limit.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public static boolean isValidEmail(String email) {
        // Null is rejected before matching; Android's email pattern decides the rest.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isTablet(Context context) {
        // Read from resources, so the value follows whichever qualified bool resource the device
        // configuration selects.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    // "R.drawable.name" -> the bundled drawable's id
    public static int getDrawableResId(Context context, String name) {
        // Only the text after the last dot is looked up, so R.drawable.logo and logo both resolve
        // to logo; a name with no matching drawable gives 0.
        return context.getResources().getIdentifier(name.substring(name.lastIndexOf('.') + 1), "drawable", context.getPackageName());
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed when copying ends or fails, including streams the caller opened,
        // so nothing more can be written to them afterwards. read returns -1 at the end, which
        // stops the loop.
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = i.read(buffer)) > 0; ) o.write(buffer, 0, n);
        }
    }

    // backup: the database file written to the document the user picked
    public static void copyFileToUri(Context context, String path, Uri uri) {
        // A failure is reported with a toast, not thrown, so the caller cannot tell whether the
        // copy worked.
        try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            copy(in, out);
            showToast(context, context.getString(R.string.file_success));
        } catch (IOException e) {
            e.printStackTrace();
            showToast(context, context.getString(R.string.something_went_wrong));
        }
    }

    // restore: the picked backup replaces the app's database file
    public static void restoreDatabase(Context context, Uri uri) {
        try {
            // Closed first so no open connection keeps using the old file while it is overwritten
            // in place.
            DatabaseHelper.getInstance(context).close();
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(context.getDatabasePath(DatabaseHelper.DATABASE_NAME))) {
                copy(in, out);
            }
            showToast(context, context.getString(R.string.import_success));
        } catch (IOException e) {
            e.printStackTrace();
            showToast(context, context.getString(R.string.something_went_wrong));
        }
    }

    public static List<String[]> readCsvFile(Context context, Uri uri) throws Exception {
        // readAll holds every row in memory, one String[] per line; open and parse errors reach
        // the caller.
        try (CSVReader reader = new CSVReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)))) {
            return reader.readAll();
        }
    }

    public static File getImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        // mkdirs returns false when the folder already exists, and its result is not checked.
        dir.mkdirs();
        return dir;
    }

    public static File createImageFile() throws IOException {
        // createTempFile adds a random part after the millisecond prefix, so two calls in the same
        // millisecond get different files. It uses the application context, not a caller's.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", getImageDir(App.getAppContext()));
    }

    public static File createTempImageFile(Context context) throws IOException {
        // Placed in the cache dir, which the system may clear.
        return File.createTempFile("TMP_", ".jpg", context.getCacheDir());
    }

    public static String saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90, overwriting any file at the path; the path is returned as given.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    // saved under a new name in the given folder
    public static String saveBitmap(Bitmap bitmap, String dir) throws IOException {
        // The file name is only the current milliseconds, without the random part that
        // createImageFile gets.
        return saveBitmapToFile(bitmap, new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
    }

    public static String saveImage(Context context, Bitmap bitmap) throws IOException {
        return saveBitmap(bitmap, getImageDir(context).getAbsolutePath());
    }

    public static Bitmap loadBitmapFromPath(String path) {
        // decodeFile returns null when the path is missing or is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path) {
        return loadBitmapFromPath(path);
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        }
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        return loadBitmapFromUri(context, uri);
    }

    // the file path behind a gallery uri, or the uri's own path
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A null cursor is allowed in try-with-resources and is just not closed. No row, or a null
        // DATA value, falls through to the uri's own path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        }
        return uri.getPath();
    }

    public static String getPath(Context context, Uri uri) {
        return getRealPathFromUri(context, uri);
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the file so that galleries list it; with no MIME type or
        // callback given, the scan reports nothing back.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
