/*
 * Opens the manual screen from the side menu and checks two things: the bundled manual PDF reaches
 * the viewer byte for byte, and the header shows the manual title. The viewer is polled until it
 * recycles itself, then its cached copy is compared with the asset.
 */
package app.billing;

import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.github.barteksc.pdfviewer.PDFView;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {

    @Test
    public void manualScreenHandsTheManualAssetToPdfView() throws Exception {
        MainActivity main = TestSupport.startMain();
        PDFView pdfView = open(main, R.id.tv_sidemenu_manual).getView().findViewById(R.id.pdfView);

        // the renderer is native and absent here (NOTES 13): PDFView copies the asset it was handed, then stops at rendering
        for (int i = 0; i < 300 && !pdfView.isRecycled(); i++) {
            Thread.sleep(10);
            // Sleeping lets the viewer's background work advance, and idle runs what it posted to
            // the main looper; the loop gives up after 300 rounds of about 10 ms.
            TestSupport.idle();
        }
        byte[] manual;
        try (InputStream in = main.getAssets().open("Retail_Manual.pdf")) {
            manual = in.readAllBytes();
        }
        // The viewer's copy is in the cache directory under the asset name plus "-pdfview.pdf";
        // equal bytes show the whole asset was copied.
        assertArrayEquals(manual, Files.readAllBytes(new File(main.getCacheDir(), "Retail_Manual.pdf-pdfview.pdf").toPath()));
        assertEquals(main.getString(R.string.app_manual), ((TextView) main.findViewById(R.id.tv_header)).getText().toString());
    }
}
