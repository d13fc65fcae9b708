package com.welsano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The tests' Bluetooth host, made of Robolectric's shadows: bonded devices and the sensors' GATT
 * service.
 */
public final class Host {

    /** A device bonded to the enabled adapter, and the only one. */
    public static BluetoothDevice bond(String address, String name, int type) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        return device;
    }

    /** The device's GATT, once it serves a wireless sensor's custom service and has connected. */
    public static BluetoothGatt discovered(BluetoothDevice device) {
        return discovered(device, kdService());
    }

    /** The device's GATT, once it serves the given service and has connected. */
    public static BluetoothGatt discovered(BluetoothDevice device, BluetoothGattService service) {
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    public static BluetoothGattCharacteristic readCharacteristic(BluetoothGatt gatt) {
        return gatt.getService(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_GATT)).getCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_READ_CHAR));
    }

    /** The custom service of a wireless sensor, with its notifying read and its write characteristic. */
    private static BluetoothGattService kdService() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_GATT), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_READ_CHAR),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_WRITE_CHAR),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** Waits up to 3 s for what other threads do, running the work that they post to the main looper. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
