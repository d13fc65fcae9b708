package com.welsano.enums;

/**
 * The identification codes of the sensors that the screens treat apart.
 */
public enum SENSOR_ID_CODE
{
	MBL_PRESSURE_032,
	MBL_PRESSURE_034,
	MBL_PRESSURE_099,
	WIRELESS_FORCE_105,
	WIRELESS_MOTION_106,
	WIRELESS_MAGNETIC_FIELD_108,
	WIRELESS_MAGNETIC_FIELD_108_50
}
