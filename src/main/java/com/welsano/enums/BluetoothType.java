package com.welsano.enums;

/**
 * The kinds of Bluetooth interface box. SmartLinker reads its btDeviceType argument as an ordinal of
 * this enum, so the order stays as it is.
 */
public enum BluetoothType
{
	SMARTLINKER,
	SENSORBOX,
	SMARTCART,
	KD_WEATHER
}
