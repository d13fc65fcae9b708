package com.welsano;

/**
 * The interface box that the app talks to, reached through its device link.
 */
public class SMBLInterface
{
	public SMBLBluetoothDevice InterfaceDevice;
}
