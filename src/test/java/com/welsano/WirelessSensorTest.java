/*
 * Tests WirelessSensor over a Robolectric GATT. setUp bonds an LE device and connects it through
 * WirelessDevice. Each test then uses Host.discovered to serve a service and complete the
 * connection before writing or reading, except the first, which checks the state before discovery.
 */
package com.welsano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WirelessSensorTest {

    private BluetoothDevice device;
    private WirelessSensor sensor;

    @Before
    public void setUp() {
        device = Host.bond("AA:BB:CC:DD:EE:01", "Sensor-01", BluetoothDevice.DEVICE_TYPE_LE);
        WirelessDevice wireless = new WirelessDevice(RuntimeEnvironment.getApplication(), new SMBLInterface(), device);
        wireless.connect();
        // The device's first wireless connection is the sensor under test.
        sensor = wireless.getWirelessConnections()[0];
    }

    @Test
    public void notOpenAndWritesNothingBeforeServicesAreDiscovered() {
        assertFalse(sensor.isOpen());
        assertEquals(0, sensor.writeBytes(new byte[]{1, 2}));
    }

    @Test
    public void aDeviceWithoutTheCustomServiceStaysClosed() {
        // A service whose UUID is not the custom one leaves the sensor closed, even after the
        // connection completes.
        Host.discovered(device, new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        assertFalse(sensor.isOpen());
    }

    @Test
    public void writesTheAskedPartOfTheBuffer() {
        BluetoothGatt gatt = Host.discovered(device);
        // Offset 2 and length 5 select bytes 2 to 6 of the eight, and the count of 5 is returned.
        assertEquals(5, sensor.writeBytes(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}, 2, 5));
        assertArrayEquals(new byte[]{2, 3, 4, 5, 6}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void readWithNotificationsOffGivesTheValueThatTheReadBrought() {
        BluetoothGatt gatt = Host.discovered(device);
        // With notifications off, the data comes from reading the characteristic, so the value set
        // here is what readBytes returns.
        sensor.setNotification(false);
        Host.readCharacteristic(gatt).setValue(new byte[]{4, 2});
        assertArrayEquals(new byte[]{4, 2}, sensor.readBytes());
    }
}
