/*
 * Drives a classic RFCOMM Bluetooth link for one device whose BluetoothType picks the write path:
 * straight to the socket, or through a filter for sensor-box commands. connect starts a
 * ConnectThread in a free slot of four. When its socket connects, connect_step_2 replaces it with
 * a ConnectedThread, which feeds incoming bytes to addMsgSmartLinkerQueue and carries writes.
 * setDisconnect cancels both threads in every slot and resets each slot to NONE. The two thread
 * arrays and the inherited mState array are shared across these threads and keyed by the same slot
 * index.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class SmartLinker extends SMBLBluetoothDevice 
{
	private static final String TAG = "SmartLinker";
	
	/**
	 * Parallel per-slot arrays: index i of each belongs to one connection, and that same index is
	 * the port passed to write and setState.
	 */
	protected ConnectThread[] mConnectThread = new ConnectThread[4];
	protected ConnectedThread[] mConnectedThread = new ConnectedThread[4];
	
	private boolean sb_IsMeasureRunning = false;
	/**
	 * Time in ms of the last stop command actually sent; Long.MAX_VALUE means none has been sent
	 * yet, so the first stop is never suppressed.
	 */
	private long mSensorBoxCommandGap = Long.MAX_VALUE;
	
	private BluetoothType mSMBLDeviceType = BluetoothType.SMARTLINKER;
	
	public SmartLinker(Context context, SMBLInterface smblInterface, String deviceAddress, int btDeviceType, String part) 
	{
		super(context, smblInterface, deviceAddress, btDeviceType, part);
		
		// The int is used as an ordinal of BluetoothType, so it must lie within values() or this
		// throws ArrayIndexOutOfBoundsException.
		mSMBLDeviceType = BluetoothType.values()[btDeviceType];
	}

	@Override
	public int connect() 
	{
		if (getState() == ConnectState.CONNECTING)
		{
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		}
		else if (getState() == ConnectState.CONNECTED)
		{
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		
		// Only a call made while connectcount is below one launches an attempt, and the increment
		// blocks later calls; NOT_CONNECT is still returned because the socket connects
		// asynchronously in ConnectThread.
		if(connectcount < 1)
		{
			connect_step_1(mAdapter.getRemoteDevice(mDeviceAddress), false);
			connectcount ++;
		}		
		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	@Override
	public void setDisconnect ()
	{
		Log.e(TAG,"setDisconnect  ");
		// Threads are cancelled and nulled before the states reset, so a ConnectedThread whose
		// read then fails sees isClosed and does not call disconnect again.
		for (int i = 0; i < 4; i++)
		{
			if (mConnectThread[i] != null) {mConnectThread[i].cancel(); mConnectThread[i] = null;}
			if (mConnectedThread[i] != null) {mConnectedThread[i].cancel(); mConnectedThread[i] = null;}
		}
		
		for (int i = 0; i < 4; i++)
			setState(ConnectState.NONE, i);
	}
	
	@Override
	public void closeDevice()
	{
		super.closeDevice();
	}

	@Override
	public int writeBytes(byte[] lpBuffer, int offset, I2C_IoTimeEventDesc timeDesc) 
	{
		switch (mSMBLDeviceType)
		{
		case SMARTLINKER:
			// The offset argument is passed as the byte count here, and the write starts at buffer
			// index 0 on port 0.
			return write(lpBuffer, 0, offset, 0);
		case SENSORBOX:
		case SMARTCART:
		case KD_WEATHER:
			return interpretToSensorBox(lpBuffer, offset);
		default:
			throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}
	}

	@Override
	public InterfaceType getDeviceType() 
	{
		switch (mSMBLDeviceType)
		{
		case SMARTLINKER:
			return InterfaceType.SMARTLINKER;
		case SENSORBOX:
			return InterfaceType.SMARTSENSORBOX;
		case SMARTCART:
			return InterfaceType.SMARTCART;
		case KD_WEATHER:
			return InterfaceType.KD_WEATHER;
		default:
			throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}
	}

	@Override
	public boolean isMeasuring() 
	{
		// Sensor-box types report measuring from the start and stop commands they sent; a plain
		// link defers to the inherited state.
		switch (mSMBLDeviceType)
		{
		case SENSORBOX:
		case SMARTCART:
		case KD_WEATHER:
			return sb_IsMeasureRunning;
		default:
			return super.isMeasuring();
		}
	}

	private int interpretToSensorBox(byte[] procedures, int length) 
	{
		// Expects one parsed message in the buffer; a null parse is logged and reported as zero
		// bytes written.
		final SMBLMessage msg = SMBLMessage.parsePacket(procedures, length);
		if (null == msg)  
		{
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}
		
		//측정을 시작하는 패킷을 보냈으면, 측정이 돌고 있음을 확인할 수 있게 플래그를 올린다.
		switch(msg.getCommand())
		{
		case 0x1000000A: // 측정 시작
			sb_IsMeasureRunning = true;
			break;
		case 0x1000000E: // 측정 중지
			sb_IsMeasureRunning = false;
			// Example: a stop sent at t=5000 ms is stored as the reference; another at t=5800
			// gives 800 <= 1000, so it is dropped and returns 0 while the flag still goes false;
			// one at t=6200 gives 1200 and is sent, becoming the new reference.
			if (mSensorBoxCommandGap != Long.MAX_VALUE && 1000 >= ( Calendar.getInstance().getTimeInMillis() - mSensorBoxCommandGap ))
			{
				Log.d(TAG, "1000 ms 간격보다 작으면, write message를 무시한다(보내지 않는다).");
				return 0;
			}
			else
			{
				mSensorBoxCommandGap = Calendar.getInstance().getTimeInMillis();
				Log.d(TAG, "1000 ms 간격보다 크면 보낸다.");
			}
			break;
		}
		
		// Start, stop and every other command go out unchanged on port 0.
		return write(procedures, 0, length, 0);
	}
	
	public int write_error_count = 0;

	@Override
	protected synchronized int write(byte[] lpBuffer, int offset, int numBytes, int port) 
	{
		// -1 stands both for a slot that is not connected and for a stream write that threw.
		int result = -1;
		if (mState[port] == ConnectState.CONNECTED && mConnectedThread[port] != null)
			result = mConnectedThread[port].write(lpBuffer, offset, numBytes);
		else
			Log.e(TAG, "write error mState = " + mState);
		
		// Failures are counted across calls: the eleventh consecutive -1 resets the counter and
		// disconnects, and any success puts the count back to zero.
		if (result == -1)
		{
			write_error_count ++;
			if (write_error_count > 10)
			{
				write_error_count = 0;
				super.disconnect();
			}
		}
		else
		{
			write_error_count = 0;
		}
		return result;
	}
	
	private synchronized int connect_step_1(BluetoothDevice device, boolean secure) 
	{
		Log.d(TAG, "connect to: " + device);
		int _index = -1;
		// Takes the lowest slot that has no ConnectedThread; with all four occupied it throws.
		for(int i=0;i<mConnectedThread.length;i++) {if(mConnectedThread[i] == null){_index = i;break;}}
		if (_index < 0)
			throw new IllegalArgumentException("뭐지? 위에서 다 체크했기때문에 0이 나올 수가 없는데..");

		// A pending attempt in the chosen slot has its socket closed before a new ConnectThread
		// replaces it.
		if (mState[_index] == ConnectState.CONNECTING) 
		{
			if (mConnectThread[_index] != null) {mConnectThread[_index].cancel(); mConnectThread[_index] = null;}
		}

		if (mConnectedThread[_index] != null) {mConnectedThread[_index].cancel(); mConnectedThread[_index] = null;}
		mConnectThread[_index] = new ConnectThread(device, secure, _index);
		mConnectThread[_index].start();
		setState(ConnectState.CONNECTING, _index);
		return _index;
	}
	
	private synchronized void connect_step_2(BluetoothSocket socket, BluetoothDevice device, final String socketType, int index) 
	{
		Log.d(TAG, "connected, Socket Type:" + socketType);
		// Replaces whatever occupies the slot, and marks it CONNECTED only after the reader thread
		// has started.
		if (mConnectThread[index] != null) {mConnectThread[index].cancel(); mConnectThread[index] = null;}
		if (mConnectedThread[index] != null) {mConnectedThread[index].cancel(); mConnectedThread[index] = null;}
        
		mConnectedThread[index] = new ConnectedThread(socket, socketType, device.getAddress(), index);
		mConnectedThread[index].start();
		setState(ConnectState.CONNECTED, index);
	}
	
	@Override
	public int getAckTimeoutMS() 
	{
		return 400;
	}

	@Override
	public int getSleepTimeoutMS() 
	{
		return 150;
	}

	private class ConnectThread extends Thread 
	{
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private final int mIndex;
		private String mSocketType;

		/**
		 * The socket is created up front; if creation throws, mmSocket stays null and run later
		 * drops the slot back to NONE.
		 */
		public ConnectThread(BluetoothDevice device, boolean secure, int index) 
		{
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";
			mIndex = index;
			try 
			{
				if (secure) 
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				else 
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "Socket Type: " + mSocketType + "create() failed" , e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() 
		{
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket=" + mmSocket );
			setName("SMBLBluetoothDevice@ConnectThread");
			// Discovery is cancelled before connecting because an active scan slows an RFCOMM
			// connect.
			mAdapter.cancelDiscovery();

			try 
			{
				Log.d(TAG, "mmSocket.connect() start");
				// Blocks until the socket connects or fails; cancel() from another thread closes
				// the socket and makes this throw.
				mmSocket.connect();
			}
			catch (IOException e) 
			{
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				try 
				{
					mmSocket.close();
					SmartLinker.this.setState(ConnectState.NONE, mIndex);
				}
				catch (IOException e2) 
				{
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				return;
			} catch (Exception e) {
				// mmSocket is null when its creation failed.
				SmartLinker.this.setState(ConnectState.NONE, mIndex);
				return ;
			}

			synchronized (this)
			{
				// The thread clears its own slot before the handover, so connect_step_2 does not
				// cancel it and close the socket being passed on.
				mConnectThread[mIndex] = null;
			}
			// Start the connected thread
			connect_step_2(mmSocket, mmDevice, mSocketType, mIndex);
		}

		public void cancel() 
		{
			try 
			{
				if (mmSocket != null)
					mmSocket.close();
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
			}
		}
	}
	
	private class ConnectedThread extends Thread 
	{
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * Loop flag for run, cleared by cancel; isClosed tells a local close apart from a link
		 * that dropped.
		 */
		private boolean isthreadrun = false;
		public final int mIndex;
		public final String mAddress;
		private boolean isClosed = false;

		public ConnectedThread(BluetoothSocket socket, String socketType, String address, int index) 
		{
			Log.d(TAG, "create ConnectedThread: " + socketType);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			mIndex = index;
			mAddress = address;

			try 
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			isthreadrun = true;
		}

		@Override
		public void run() 
		{
			Log.i(TAG, "BEGIN mConnectedThread");
			setName("SMBLBluetoothDevice@ConnectedThread");
			// One buffer is reused for every read, and a read returning zero or less passes
			// nothing on and loops again.
			byte[] buffer = new byte[8192];
			int bytes;

			while (isthreadrun)
			{
				try 
				{
					if ((bytes = mmInStream.read(buffer)) > 0)
						addMsgSmartLinkerQueue(buffer, bytes);
				} 
				catch (IOException e) 
				{
					Log.e(TAG, "disconnected", e);
					// A link that dropped, and not one that cancel() closed, frees every slot.
					if (!isClosed)
						SmartLinker.this.disconnect();
					break;
				}
			}
		}

		/**
		 * Returns the count written, or -1 on IOException, which SmartLinker.write counts toward
		 * its disconnect limit.
		 */
		public synchronized int write(byte[] buffer, int sta, int bytes)
		{
			try 
			{
				mmOutStream.write(buffer, sta, bytes);
				return bytes;
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "Exception during write", e);
			}
			return -1;			
		}
		
		public void cancel() 
		{
			try 
			{
				// The body runs once: isClosed is set first, so the read loop, woken by the closed
				// stream, skips disconnect.
				if (!isClosed)
				{
					Log.d("kbm", "Bluetooth Device # ConnectedThread@cancel");
					isClosed = true;
					mmInStream.close();
					mmOutStream.close();
					mmSocket.close();
					isthreadrun = false;
				}
			} 
			catch (IOException e) 
			{
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}
}
