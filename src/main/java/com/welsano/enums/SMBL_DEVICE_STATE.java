package com.welsano.enums;

/**
 * What connect() answers: the link's state when it was called.
 */
public enum SMBL_DEVICE_STATE
{
	DEVICE_NOT_CONNECT(0),
	DEVICE_CONNECTING(1),
	DEVICE_CONNECTED(2);

	public final int _state;

	SMBL_DEVICE_STATE(int state)
	{
		_state = state;
	}
}
