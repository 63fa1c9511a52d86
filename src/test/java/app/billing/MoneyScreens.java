package app.billing;

import static com.alrelix.developer.biller.TestSupport.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The date pickers and the "generate PDF" save that the list, bill and report screens share. */
final class MoneyScreens {

    private MoneyScreens() {
    }

    /** Taps a date field and sets the day in the picker it opens. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves under the offered name in the open "generate PDF" dialog, answers the file picker with a new file and returns its text. */
    static String savePdf(MainActivity main, String namePrefix) throws Exception {
        CatalogueScreens.press(AlertDialog.BUTTON_POSITIVE);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE), picker.getStringExtra(Intent.EXTRA_TITLE).matches(namePrefix + "_\\d{8}_\\d{6}\\.pdf"));
        File pdf = File.createTempFile("saved", ".pdf");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        return text.toString();
    }
}
