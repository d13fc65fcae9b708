/*
 * Runs MainActivity through RunningApp and checks the start-up permission flow and both kinds of
 * interface. Each connection test bonds a device through Host, picks it in the selection dialog,
 * and waits with Host.until for the snapshot message, since later refreshes come from the timer
 * tick. The LE test then drives GATT callbacks by hand to check the link's state, its received
 * queue and its writes.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.kd.util.PermissionUtil;
import com.main.kdtesla.R;
import com.welsano.Host;
import com.welsano.SMBLBluetoothDevice.ConnectState;
import com.welsano.WirelessDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RunningApp {

    /**
     * Item 0 is the device the test has just bonded, since each test bonds exactly one.
     */
    private void chooseTheBondedDevice() {
        activity.findViewById(R.id.button_select_interface).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void startAsksForPermissionsAndForAnInterface() {
        // checkPermissions in onCreate has already issued this request, so the screen starts
        // asking for an interface.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtil.PERMISSION_CODE_APP_INIT, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.BLUETOOTH_CONNECT"));
        assertEquals("Connect an interface", text(R.id.textView_snapshot_large_msg));

        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so this first answer must
        // show no dialog.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        results[0] = PackageManager.PERMISSION_DENIED;
        // Clears earlier started activities so getNextStartedActivity returns the intent the
        // dialog's positive button starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the button click, so the settings intent is
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.main.kdtesla", settings.getDataString());
    }

    @Test
    public void chosenInterfaceBoxConnectsAndDisconnects() throws Exception {
        Host.bond("00:11:22:33:44:55", "Box-7", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        chooseTheBondedDevice();
        Host.until(() -> text(R.id.textView_snapshot_large_msg).equals("Connect a sensor"));
        assertTrue(text(R.id.layout_device_info_text).contains("Box-7"));

        // The disconnect handler refreshes synchronously, so the message is checked at once
        // without waiting.
        activity.findViewById(R.id.button_interface_disconnect).performClick();
        assertEquals("Connect an interface", text(R.id.textView_snapshot_large_msg));
    }

    @Test
    public void chosenLeSensorConnectsOverGatt() throws Exception {
        BluetoothDevice device = Host.bond("AA:BB:CC:DD:EE:01", "Sensor-01", BluetoothDevice.DEVICE_TYPE_LE);
        chooseTheBondedDevice();
        WirelessDevice wireless = (WirelessDevice) activity.mWelsaNo.mInterface.InterfaceDevice;
        // After Host.discovered, the sensor has written the notification-enable descriptor and
        // onWirelessReceivedGatt has marked slot 0 CONNECTED.
        BluetoothGatt gatt = Host.discovered(device);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(wireless.getWirelessConnections()[0].isOpen());
        assertEquals(ConnectState.CONNECTED, wireless.getState());
        // The screen catches up only on a timer tick, hence the wait.
        Host.until(() -> text(R.id.textView_snapshot_large_msg).equals("Connect a sensor"));

        BluetoothGattCharacteristic read = Host.readCharacteristic(gatt);
        read.setValue(new byte[]{7, 3});
        // The change reaches onWirelessDataReceived, which queues a copy; readBytes then polls it,
        // waiting up to 1000 ms.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        assertArrayEquals(new byte[]{7, 3}, wireless.readBytes());
        // writeBytes sends to the slot 0 sensor; the test expects 2 back for two bytes, and those
        // bytes as the last GATT write.
        assertEquals(2, wireless.writeBytes(new byte[]{1, 2}, 2, null));
        assertArrayEquals(new byte[]{1, 2}, shadowOf(gatt).getLatestWrittenBytes());

        // The disconnect callback reaches onWirelessDisconnect, which sets slot 0 to NONE, the
        // only used slot.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(ConnectState.NONE, wireless.getState());
    }
}
