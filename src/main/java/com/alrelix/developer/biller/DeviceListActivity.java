/*
 * Fills a list from the adapter's bonded devices and keeps a parallel device list whose index
 * matches each row. It finishes with the tapped device's address and name as extras.
 */
package com.alrelix.developer.biller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;
import java.util.List;

import ui.styleable.BaseActivity;

/**
 * Lists the bonded Bluetooth devices and returns the one picked to the caller.
 */
public class DeviceListActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set before anything else, so pressing Back or leaving without a tap returns
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; the list then shows only
        // the placeholder row.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                // Each row shows the name and address on two lines. Its index equals the device's
                // index in devices, which the click handler relies on.
                adapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        if (devices.isEmpty()) {
            adapter.add(getString(R.string.none_paired));
        }

        ListView listView = findViewById(R.id.paired_devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no bonded devices, the placeholder row sits at position 0 while devices is
                // empty, so this check ignores taps on it.
                if (position >= devices.size())
                    return;
                BluetoothDevice device = devices.get(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
