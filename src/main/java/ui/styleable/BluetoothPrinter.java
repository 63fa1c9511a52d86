/*
 * Keeps up to two Bluetooth serial connections, one per slot. Each is opened on its own
 * ConnectThread and then served by a ConnectedThread that reads incoming bytes and writes outgoing
 * ones. connect, connected, connectionLost and stop change the two slot arrays under the object's
 * lock, and each thread checks that it is still the one stored for its slot before it may change
 * them. A single state field is shared by both slots, so it reports the last transition of either,
 * and each change is also posted to the handler.
 */
package ui.styleable;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth SPP connections to the printers and the weighing scale, one per slot (0 primary, 1 secondary).
 * Messages to the handler: 1 state change (arg1 the state, obj the device when connected),
 * 2 bytes read (arg1 the count, obj the bytes), 4 a device connected, 5 connection failed or lost.
 */
public class BluetoothPrinter {

    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_CONNECTED = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private final ConnectThread[] connectThreads = new ConnectThread[2];
    private final ConnectedThread[] connections = new ConnectedThread[2];
    private int state = STATE_NONE;

    public BluetoothPrinter(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state, BluetoothDevice device) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1, device).sendToTarget();
    }

    public synchronized void start() {
        setState(STATE_READY, null);
    }

    public synchronized void connect(BluetoothDevice device, int slot) {
        // Any attempt or live link already in the slot is closed first; the old thread's failure
        // then matches nothing in connectionLost, so it sends no message.
        if (connectThreads[slot] != null) {
            connectThreads[slot].cancel();
        }
        if (connections[slot] != null) {
            connections[slot].cancel();
            connections[slot] = null;
        }
        connectThreads[slot] = new ConnectThread(device, slot);
        connectThreads[slot].start();
        setState(STATE_CONNECTING, device);
    }

    /**
     * Runs with the lock held by the ConnectThread. If getting the socket's streams throws, the
     * IOException reaches that thread's catch while it is still stored in the slot, so the slot is
     * cleared and a lost message is sent.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, int slot) throws IOException {
        ConnectedThread connection = new ConnectedThread(socket, device, slot);
        connectThreads[slot] = null;
        connections[slot] = connection;
        connection.start();
        handler.obtainMessage(MESSAGE_DEVICE_CONNECTED).sendToTarget();
        setState(STATE_CONNECTED, device);
    }

    /**
     * The identity check makes stale threads harmless. For example, after connect is called twice
     * on slot 0, the first thread's failure matches neither entry and returns without touching the
     * slot or the handler.
     */
    private synchronized void connectionLost(int slot, Object thread) {
        if (connectThreads[slot] == thread) {
            connectThreads[slot] = null;
        } else if (connections[slot] == thread) {
            connections[slot] = null;
        } else {
            return;
        }
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        setState(STATE_READY, null);
    }

    public synchronized void stop() {
        for (int slot = 0; slot < 2; slot++) {
            // Cancelling closes the sockets, which makes each thread's blocking call fail; their
            // connectionLost calls then match nothing, because the slots are already null.
            if (connectThreads[slot] != null) {
                connectThreads[slot].cancel();
                connectThreads[slot] = null;
            }
            if (connections[slot] != null) {
                connections[slot].cancel();
                connections[slot] = null;
            }
        }
        setState(STATE_NONE, null);
    }

    public synchronized boolean isConnected(int slot) {
        return connections[slot] != null;
    }

    public boolean isConnectedTo(int slot) {
        return isConnected(slot);
    }

    public boolean isPrinterAvailable(int slot) {
        return isConnected(slot);
    }

    public boolean isPrinterEnabled(int slot) {
        return isConnected(slot);
    }

    public synchronized List<String> getConnectedAddresses() {
        List<String> addresses = new ArrayList<>();
        // Addresses come in slot order, with empty slots skipped.
        for (ConnectedThread connection : connections) {
            if (connection != null) {
                addresses.add(connection.device.getAddress());
            }
        }
        return addresses;
    }

    public void write(byte[] out, int slot) {
        ConnectedThread connection;
        // Only the lookup is locked; the write runs outside the lock, so a slow stream does not
        // hold up connect or stop.
        synchronized (this) {
            connection = connections[slot];
        }
        if (connection != null) {
            connection.write(out);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final int slot;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device, int slot) {
            this.device = device;
            this.slot = slot;
        }

        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the device answers or cancel closes the socket.
                socket.connect();
                synchronized (BluetoothPrinter.this) {
                    // connect or stop replaced or cleared this attempt while it was blocked, so
                    // the new socket is closed instead of being installed.
                    if (connectThreads[slot] != this) {
                        socket.close();
                        return;
                    }
                    connected(socket, device, slot);
                }
            } catch (IOException e) {
                // socket may still be null here if creating it failed, which cancel allows for.
                cancel();
                connectionLost(slot, this);
            }
        }

        void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;
        private final int slot;
        private final InputStream inStream;
        private final OutputStream outStream;

        ConnectedThread(BluetoothSocket socket, BluetoothDevice device, int slot) throws IOException {
            this.socket = socket;
            this.device = device;
            this.slot = slot;
            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                int bytes;
                while ((bytes = inStream.read(buffer)) != -1) {
                    // The buffer is reused by the next read, so each message carries its own copy
                    // of just the bytes read.
                    handler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when the stream ends or fails; the slot is cleared only if this thread is
            // still the one stored there.
            cancel();
            connectionLost(slot, this);
        }

        void write(byte[] out) {
            try {
                outStream.write(out);
            } catch (IOException e) {
                e.printStackTrace();
                // Closing the socket after a failed write also ends this thread's read loop.
                cancel();
                connectionLost(slot, this);
            }
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
