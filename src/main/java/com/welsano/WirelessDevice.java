package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

/**
 * An interface made of BLE sensors, one WirelessSensor in each used slot; the device that it was
 * made for is in slot 0. It hears each sensor's connection and data.
 */
public class WirelessDevice extends SMBLBluetoothDevice implements WirelessSensor.OnConnectionListener, WirelessSensor.DataReceivedListener
{
	private final WirelessSensor[] mWirelessConnections = new WirelessSensor[4];

	public WirelessDevice(Context context, SMBLInterface smblInterface, BluetoothDevice device)
	{
		super(context, smblInterface, device.getAddress(), device.getType(), device.getName());
		mWirelessConnections[0] = new WirelessSensor(device, context, (byte) 0);
	}

	public WirelessSensor[] getWirelessConnections()
	{
		return mWirelessConnections;
	}

	/**
	 * Starts a GATT connection for each sensor whose slot is NONE.
	 */
	@Override
	public int connect()
	{
		for (int s = 0; s < mWirelessConnections.length; s++)
		{
			if (mWirelessConnections[s] != null && mState[s] == ConnectState.NONE)
			{
				mWirelessConnections[s].setOnConnectionListener(this);
				mWirelessConnections[s].setDataReceiveListener(this);
				setState(ConnectState.CONNECTING, s);
				mWirelessConnections[s].connect();
			}
		}
		return (getState() == ConnectState.CONNECTED) ? SMBL_DEVICE_STATE.DEVICE_CONNECTED._state : SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
	}

	@Override
	public void setDisconnect()
	{
		for (int s = 0; s < mWirelessConnections.length; s++)
		{
			if (mWirelessConnections[s] != null)
			{
				mWirelessConnections[s].close();
				setState(ConnectState.NONE, s);
			}
		}
	}

	@Override
	public void onWirelessReceivedGatt(int s)
	{
		setState(ConnectState.CONNECTED, s);
	}

	@Override
	public void onWirelessDisconnect(int s)
	{
		setState(ConnectState.NONE, s);
	}

	@Override
	public void onWirelessDataReceived(int s, byte[] data, int numBytes)
	{
		addMsgSmartLinkerQueue(data, numBytes);
	}

	/**
	 * The first count bytes go to the sensor of slot 0.
	 */
	@Override
	public int writeBytes(byte[] lpBuffer, int count, I2C_IoTimeEventDesc timeDesc)
	{
		return write(lpBuffer, 0, count, 0);
	}

	@Override
	protected int write(byte[] lpBuffer, int offset, int numBytes, int port)
	{
		return mWirelessConnections[port].writeBytes(lpBuffer, offset, numBytes);
	}

	@Override
	public InterfaceType getDeviceType()
	{
		return InterfaceType.WIRELESSSENSOR;
	}

	// A BLE answer comes in a later connection event, later than on RFCOMM
	@Override
	public int getAckTimeoutMS()
	{
		return 1000;
	}

	@Override
	public int getSleepTimeoutMS()
	{
		return 150;
	}
}
