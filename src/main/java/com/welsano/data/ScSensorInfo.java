package com.welsano.data;

import com.welsano.enums.SENSOR_ID_CODE;

import java.util.ArrayList;
import java.util.List;

/**
 * What is known of one identified sensor: the fields that the snapshot screen and the gauge read.
 */
public class ScSensorInfo
{
	public SENSOR_ID_CODE uid_code;
	public SensorBasicInfo BasicInfo = new SensorBasicInfo();
	public SensorCalibrationInfo CalibrationInfo = new SensorCalibrationInfo();

	public static class SensorBasicInfo
	{
		public String name;
		public String fullname;
		public String manual_file;
		public List<SensorUnit> UnitList = new ArrayList<>();
	}

	public static class SensorUnit
	{
		public int uRangeSelectedIndex;
		public List<SensorRange> Ranges = new ArrayList<>();
	}

	public static class SensorRange
	{
		public int digit;
		public double min;
		public double max;
		public String description;
		public UnitInfo unitInfo = new UnitInfo();
	}

	public static class UnitInfo
	{
		public String display_text;
	}

	// Each flag shows its button on the snapshot screen when it is above 0
	public static class SensorCalibrationInfo
	{
		public int isUserCalibration;
		public int isZeroSet;
		public int isSetting;
		public int isSpecialFucntion;
		public int isGaugeView;
	}
}
