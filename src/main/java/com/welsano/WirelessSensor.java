/*
 * Wraps a BLE GATT connection to one sensor, tagged with an index, using a write characteristic
 * for commands and a read characteristic for replies. connect opens the GATT. The callback then
 * discovers services, looks up the custom service and its two characteristics, enables
 * notifications and reports the index to OnConnectionListener. Notifications go to
 * DataReceivedListener, while readBytes makes a blocking read that onCharacteristicRead wakes
 * through this object's monitor. close turns notifications off, waits briefly and disconnects, and
 * the callback then closes the GATT and reports the disconnect.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.UUID;

public class WirelessSensor 
{
	private static final String TAG = "WirelessSensorDevice";
	
	public static final String UUID_KD_CUSTOM_GATT = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
	public static final String UUID_KD_CUSTOM_READ_CHAR = "49535343-1E4D-4BD9-BA61-23C647249616";
	public static final String UUID_KD_CUSTOM_WRITE_CHAR = "49535343-8841-43F4-A8D4-ECBE34729BB3";
	private static final String UUID_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Upper bound on how long readBytes waits; on timeout it returns whatever mReadBuffer holds,
	 * which is null if no reply came.
	 */
	private static final int MAX_READ_WAIT_MS = 3000;
	
	// 블루투스 하드웨어 정보
	private final BluetoothDevice mDevice;
	
	// 안드로이드에서 주는 main 정보
	private final Context mContext;
	
	// Gatt 잡을 수 있도록 하는 핸들러
	private BluetoothGatt mDeviceGatt;
	
	// 서비스 객체
	private BluetoothGattService mKdGattService;
	
	// Read 캐릭터 객체 
	private BluetoothGattCharacteristic mReadCharacter;
	
	// Write 캐릭터 객체
	private BluetoothGattCharacteristic mWriteCharacter;
	
	/**
	 * True while notifications are on; readBytes refuses polled reads in that state.
	 */
	private boolean mNotificationEnable;
	
	/**
	 * Set by onCharacteristicRead under this object's lock; readBytes resets it to null before
	 * each request.
	 */
	private byte[] mReadBuffer;
	
	private int mSensorIndex;
	
	// 리스너
	public interface DataReceivedListener
	{
		void onWirelessDataReceived(int s, byte[] data, int numBytes);
	}	
	
	public interface OnConnectionListener
	{
		void onWirelessReceivedGatt(int s);
		void onWirelessDisconnect(int s);
	}
	
	protected DataReceivedListener mListener;
	private OnConnectionListener mConnectionListener;
	
	
	/**
	 * Time of the latest notification, refreshed by onCharacteristicChanged.
	 */
	long millis = Calendar.getInstance().getTimeInMillis();
	private BluetoothGattCallback mGattCallback;
	
	public WirelessSensor(BluetoothDevice device, Context context, byte index)
	{
		mDevice = device;
		mContext = context;
		mSensorIndex = index;
		
		mGattCallback = new BluetoothGattCallback(){
			
			@Override
			
			public void onConnectionStateChange(BluetoothGatt gatt, int status,	int newState)
			{
				// Discovery runs on mDeviceGatt, so connect must already have stored it; the
				// services are handled in onServicesDiscovered.
				if (newState == BluetoothProfile.STATE_CONNECTED)
				{
					// 접속되었을 때
					mDeviceGatt.discoverServices();
					Log.i(TAG, "Connected to GATT server.");
				}
				else if (newState == BluetoothProfile.STATE_DISCONNECTED)
				{
					// 접속이 끊겼을 때
					
					Log.i(TAG, "Disconnected from GATT server.");
					// setOnConnectionListener has to be called before connect, since this branch
					// and onServicesDiscovered call the listener without a null check.
					mKdGattService = null;
					mReadCharacter = null;
					mWriteCharacter = null;
					if (mDeviceGatt != null)
					{
						mDeviceGatt.close();
					}
					mConnectionListener.onWirelessDisconnect(mSensorIndex);
				}
			}
			
			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
			{
				Log.d(TAG, "onReadRemoteRssi received: " + status);
			}
			
			@Override
			// New services discovered
			public void onServicesDiscovered(BluetoothGatt gatt, int status)
			{
				Log.d(TAG, "onServicesDiscovered received: " + status);
				// A missing service leaves both characteristics null; the listener is still told
				// the GATT arrived, and isOpen then reports false.
				mKdGattService = mDeviceGatt.getService(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_GATT));
				
				if (mKdGattService != null)
				{
					mReadCharacter = mKdGattService.getCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_READ_CHAR));
					mWriteCharacter = mKdGattService.getCharacteristic(UUID.fromString(WirelessSensor.UUID_KD_CUSTOM_WRITE_CHAR));
				}
				// Notifications are enabled before the listener hears about the GATT, so data can
				// flow once onWirelessReceivedGatt runs; without the read characteristic isOpen stays false.
				if (mReadCharacter != null)
					setNotification(true);
				
				mConnectionListener.onWirelessReceivedGatt(mSensorIndex);
			}
			
			@Override
			// Received unsolicited characteristic
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
			{
				final byte[] aPacketData = characteristic.getValue();
				
				millis = Calendar.getInstance().getTimeInMillis();
				// setNotification(false) clears mListener while the remote may still be sending.
				if (mListener != null)
					mListener.onWirelessDataReceived(mSensorIndex, aPacketData, aPacketData.length);
			}		
			
			@Override
			// Result of readCharacteristic: wakes the waiting readBytes
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
			{
				// Stores the value and wakes readBytes while holding the same monitor it waits on.
				synchronized (WirelessSensor.this)
				{
					mReadBuffer = characteristic.getValue();
					WirelessSensor.this.notifyAll();
				}
			}
		};		
	}
	
	public String getAddress()
	{
		return mDevice.getAddress();
	}
	
	public String getDevicename()
	{
		return mDevice.getName();
	}
	
	/**
	 * Calls the hidden removeBond method by reflection; any failure is only logged.
	 */
	public static void unpairDevice(BluetoothDevice device)
	{
	    try
	    {
	        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
	        m.invoke(device, (Object[]) null);
	    }
	    catch (Exception e) 
	    {
	    	Log.e(TAG, e.getMessage());
	    } 
	}
	
	/**
	 * 무선 센서와 관련된 컨텍스트를 통해 받는 이벤트를 전송하는 리스너를 등록한다.
	 */
	public void setOnConnectionListener(OnConnectionListener listener)  
	{
		mConnectionListener = listener;
	}
	
	public void setDataReceiveListener(DataReceivedListener listener)
	{
		mListener = listener;
	}
	
	public int connect()
	{
		// LE_DEVICE = 0x02 (Bluetooth SMART 기기일 경우) (Single Mode일 경우만)
		// DUAL_DEVICE = 0x03 (BR/EDR, LE 기기일 경우) (Dual Mode일 경우만)
		final int type = mDevice.getType();
		
		switch (type)
		{
		// Single-mode LE devices use the default transport and dual-mode ones force LE; any other
		// type opens no GATT, yet 0 is still returned.
		case BluetoothDevice.DEVICE_TYPE_LE:
			{
				mDeviceGatt = mDevice.connectGatt(mContext, false, mGattCallback);
			}
			break;
		case BluetoothDevice.DEVICE_TYPE_DUAL:
			{
				mDeviceGatt = mDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
			}
			break;
		}
		
		Log.d(TAG, "Trying to create a new connection.");			
		return 0;
	}
	
	public boolean isOpen() 
	{
		// True only once discovery has found the service and both characteristics and the GATT is
		// held.
		if (mDeviceGatt == null || mKdGattService == null || mReadCharacter == null || mWriteCharacter == null)
			return false;
		return true;
	}
	
	public synchronized int writeBytes(byte[] buffer) 
	{
		int ret = 0;
		if (isOpen())
		{
			// Returns buffer.length once the write is queued, or 0 if the link is not open or
			// either step fails.
			if (mWriteCharacter.setValue(buffer))
			{
				if (mDeviceGatt.writeCharacteristic(mWriteCharacter))
				{
					ret = buffer.length;
				}
			}
		}
		return ret;
	}
	
	public int writeBytes(byte[] data , int sta , int numBytes )
	{
		int ret = 0;
		// Whole-array writes skip the copy; otherwise numBytes bytes from sta are copied, so sta=2
		// and numBytes=3 sends data[2..4].
		if (sta == 0 && data.length == numBytes)
			ret = writeBytes(data);
		else
		{
			final byte[] nData = new byte[numBytes];
			System.arraycopy(data, sta, nData, 0, numBytes);
			ret =  writeBytes(nData);
		}			
		
		return ret;
	}
	
	public void readCharacteristic() 
	{
		mDeviceGatt.readCharacteristic(mReadCharacter);
	}
	
	public synchronized byte[] readBytes() 
	{
		// With notifications on, replies arrive through DataReceivedListener, so no polled read is
		// made.
		if (true == mNotificationEnable)
			return null;
		
		mReadBuffer = null;
		if (true == mDeviceGatt.readCharacteristic(mReadCharacter))
		{
			try 
			{
				// wait releases this lock, so onCharacteristicRead can take it, set mReadBuffer
				// and notify.
				wait(MAX_READ_WAIT_MS);
			} 
			catch (InterruptedException e) 
			{
				return null;
			}
			return mReadBuffer;
		}
		return null;
	}
	
	/**
	 * Sets the local flag and the stack's notification routing, then writes the client config
	 * descriptor so the remote starts or stops sending; if the descriptor is missing, only the
	 * local part happens.
	 */
	public synchronized void setNotification(boolean set)
	{
		mNotificationEnable = set;
		mDeviceGatt.setCharacteristicNotification(mReadCharacter, set);
		BluetoothGattDescriptor descriptor = mReadCharacter.getDescriptor(UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor == null)
			return;
		if (set)
		{
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}
		else
		{
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// Turning notifications off also drops the data listener, so setDataReceiveListener
			// must be called again after re-enabling them.
			mListener = null;
		}
		mDeviceGatt.writeDescriptor(descriptor);
		Log.d(TAG, "mDeviceGatt.writeDescriptor(descriptor)");
	}
	
	public void close() 
	{
		if (mDeviceGatt != null)
		{
			try
			{
				if (true == isOpen())
					setNotification(false);
				synchronized (this)
				{
					// Allows up to 100 ms for the descriptor write before disconnecting.
					wait(100);
				}
				mDeviceGatt.disconnect();
			}
			catch (InterruptedException e)
			{
				
			}
		}
		// Clearing the characteristics makes isOpen false at once, before the disconnect callback
		// arrives.
		mKdGattService = null;
		mReadCharacter = null;
		mWriteCharacter = null;
	}
	
}
