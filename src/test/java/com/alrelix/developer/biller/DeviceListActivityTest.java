package com.alrelix.developer.biller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void pickedBondedDeviceIsReturnedToTheCaller() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice scale = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scale).setName("Scale");
        shadowOf(adapter).setBondedDevices(Collections.singleton(scale));

        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.paired_devices);
        shadowOf(list).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("00:11:22:33:44:55", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("Scale", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_NAME));
    }
}
