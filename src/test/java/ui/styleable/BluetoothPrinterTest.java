package ui.styleable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    private final List<Message> messages = new ArrayList<>();
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private BluetoothPrinter printer;

    @Before
    public void setUp() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric hands out one shadow socket for every RFCOMM connection
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        printer = new BluetoothPrinter(RuntimeEnvironment.getApplication(), handler);
    }

    private Message await(int what, int arg1) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages)
                if (m.what == what && (arg1 < 0 || m.arg1 == arg1))
                    return m;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void deviceOnSlot1ReceivesTheBytesWrittenToIt() throws Exception {
        printer.connect(device, 1);
        assertNotNull(await(4, -1));
        assertFalse(printer.isConnected(0));

        byte[] label = {0x1B, 0x40, 'h', 'i', 0x0A};
        printer.write(label, 1);
        printer.write(label, 0);

        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] received = new byte[sink.available()];
        sink.read(received);
        assertArrayEquals(label, received);
    }

    @Test
    public void scaleBytesOnSlot0ReachTheHandlerAsMessage2() throws Exception {
        printer.connect(device, 0);
        assertNotNull(await(4, -1));

        OutputStream scale = shadowOf(socket).getInputStreamFeeder();
        scale.write("  12.345 kg\r\n".getBytes());
        scale.flush();

        Message read = await(2, -1);
        assertEquals("  12.345 kg\r\n", new String((byte[]) read.obj, 0, read.arg1));
    }

    @Test
    public void droppedConnectionReachesTheHandlerAsAStateMessage() throws Exception {
        printer.connect(device, 0);
        assertNotNull(await(4, -1));

        shadowOf(socket).getInputStreamFeeder().close();

        assertNotNull(await(5, -1));
        assertNotNull(await(1, BluetoothPrinter.STATE_READY));
        assertFalse(printer.isConnected(0));
    }
}
