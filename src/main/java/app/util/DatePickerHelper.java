package app.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

// a spinner DatePicker showing day, month and year (type 1), month and year (2) or the year only (3)
public class DatePickerHelper {

    public static void setMode(DatePicker datePicker, int type) {
        if (type >= 2) hide(datePicker, "day");
        if (type >= 3) hide(datePicker, "month");
    }

    private static void hide(DatePicker datePicker, String field) {
        View view = datePicker.findViewById(Resources.getSystem().getIdentifier(field, "id", "android"));
        if (view != null) view.setVisibility(View.GONE);
    }
}
