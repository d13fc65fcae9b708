package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welsano.enums.BluetoothType;

/**
 * The app's interface, made for one bonded Bluetooth device: an LE device is a wireless sensor, any
 * other an interface box reached over RFCOMM.
 */
public class WELSANO
{
	public final SMBLInterface mInterface = new SMBLInterface();
	// The device's name and address, as the screen shows them
	public final String mInterfacesimpleinfo;

	public WELSANO(Context context, BluetoothDevice device)
	{
		if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
			mInterface.InterfaceDevice = new WirelessDevice(context, mInterface, device);
		else
			mInterface.InterfaceDevice = new SmartLinker(context, mInterface, device.getAddress(), BluetoothType.SMARTLINKER.ordinal(), device.getName());
		mInterfacesimpleinfo = device.getName() + "\n" + device.getAddress();
	}
}
