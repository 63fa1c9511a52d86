package app.util;

import android.Manifest;
import android.os.Build;

// the screen on show (a fragment's class name, set by each fragment) and the permissions the app asks for
public class ScreenTracker {

    public static String currentScreen = "";

    public static String bluetoothPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;

    public static String[] requiredPermissions = {bluetoothPermission};
}
