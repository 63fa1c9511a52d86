package app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import app.util.TextEncoder;
import ui.styleable.BluetoothPrinter;

@RunWith(RobolectricTestRunner.class)
public class BarcodePrintJobTest {

    @After
    public void tearDown() {
        MainActivity.bluetoothService = null;
    }

    @Test
    public void labelEndsTheBarcodeAndPrintsThePackedAndExpiryDates() throws Exception {
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Handler handler = new Handler(Looper.getMainLooper());
        MainActivity.bluetoothService = new BluetoothPrinter(RuntimeEnvironment.getApplication(), handler);
        MainActivity.bluetoothService.connect(printer, 0);
        for (int i = 0; i < 500 && !MainActivity.bluetoothService.isConnected(0); i++)
            Thread.sleep(10);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        BillPrintHelper helper = RuntimeEnvironment.getApplication()::getString;
        new BarcodePrintJob(helper, activity, 0, handler, "0123450001250", "", new TextEncoder(31, TextEncoder.Alignment.CENTER),
                "", "", "", "01/01/2025", "08/01/2025").run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        String printed = new String(sent, StandardCharsets.ISO_8859_1);
        assertEquals("\u001Dk\u00040123450001250\u0000" + helper.getString(R.string.pkd) + ": 01/01/2025 " + helper.getString(R.string.exp) + ": 08/01/2025\n\u000E",
                printed.substring(printed.indexOf("\u001Dk")));
    }
}
