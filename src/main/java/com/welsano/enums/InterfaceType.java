package com.welsano.enums;

/**
 * What an interface device reports itself as.
 */
public enum InterfaceType
{
	SMARTLINKER,
	SMARTSENSORBOX,
	SMARTCART,
	KD_WEATHER,
	WIRELESSSENSOR
}
