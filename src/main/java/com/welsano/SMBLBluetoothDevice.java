package com.welsano;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.welsano.enums.InterfaceType;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link to one interface device: up to four connections (slots 0..3), each with its own state,
 * and the queue of the bytes that they received.
 */
public abstract class SMBLBluetoothDevice
{
	// The serial port profile
	protected static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected static final UUID MY_UUID_INSECURE = MY_UUID_SECURE;

	public enum ConnectState
	{
		NONE,
		CONNECTING,
		CONNECTED
	}

	protected final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	protected final String mDeviceAddress;
	protected final ConnectState[] mState = {ConnectState.NONE, ConnectState.NONE, ConnectState.NONE, ConnectState.NONE};
	protected int connectcount = 0;

	private final LinkedBlockingQueue<byte[]> mReceivedQueue = new LinkedBlockingQueue<>();

	public SMBLBluetoothDevice(Context context, SMBLInterface smblInterface, String deviceAddress, int btDeviceType, String part)
	{
		mDeviceAddress = deviceAddress;
	}

	public abstract int connect();

	public abstract void setDisconnect();

	public abstract int writeBytes(byte[] lpBuffer, int offset, I2C_IoTimeEventDesc timeDesc);

	public abstract InterfaceType getDeviceType();

	protected abstract int write(byte[] lpBuffer, int offset, int numBytes, int port);

	public abstract int getAckTimeoutMS();

	public abstract int getSleepTimeoutMS();

	/**
	 * A plain link passes commands through without reading them, so it never knows of a measurement.
	 */
	public boolean isMeasuring()
	{
		return false;
	}

	protected synchronized void setState(ConnectState state, int index)
	{
		mState[index] = state;
	}

	/**
	 * CONNECTED when any slot is, else CONNECTING when any slot is, else NONE.
	 */
	public synchronized ConnectState getState()
	{
		ConnectState state = ConnectState.NONE;
		for (ConnectState slot : mState)
		{
			if (slot.ordinal() > state.ordinal())
				state = slot;
		}
		return state;
	}

	/**
	 * Drops every connection; a later connect() tries again.
	 */
	public void disconnect()
	{
		setDisconnect();
		connectcount = 0;
	}

	public void closeDevice()
	{
		disconnect();
		mReceivedQueue.clear();
	}

	/**
	 * Queues a copy of the first bytes entries of buffer: the caller reuses the buffer.
	 */
	protected void addMsgSmartLinkerQueue(byte[] buffer, int bytes)
	{
		mReceivedQueue.add(Arrays.copyOf(buffer, bytes));
	}

	/**
	 * The next received chunk, waiting up to getAckTimeoutMS() for one, or null.
	 */
	public byte[] readBytes()
	{
		try
		{
			return mReceivedQueue.poll(getAckTimeoutMS(), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			return null;
		}
	}
}
