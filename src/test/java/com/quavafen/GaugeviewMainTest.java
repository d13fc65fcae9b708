/*
 * Drives the gauge screen inside a Robolectric activity. A pressure sensor placed on channel B of
 * the snapshot fragment opens the gauge fragment. The test then checks the gauge's range buttons,
 * needle angle and value text against readings sent per channel. openGauge must run before any
 * view lookup, because the gauge fragment exists only after its pending transaction has been
 * executed.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvivik.kd.RunningApp;
import com.ixvivik.kd.SnapshotLargeFragment;
import com.main.kdtesla.R;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaugeviewMainTest extends RunningApp {

    /** Shows a pressure sensor of the given range on channel B and opens its gauge. */
    private GaugeviewMain openGauge(double min, double max) {
        ScSensorInfo.SensorRange range = new ScSensorInfo.SensorRange();
        range.min = min;
        range.max = max;
        range.digit = 1;
        range.description = "0 ~ 500 kPa";
        range.unitInfo.display_text = "kPa";
        ScSensorInfo.SensorUnit unit = new ScSensorInfo.SensorUnit();
        unit.Ranges.add(range);
        ScSensorInfo sensor = new ScSensorInfo();
        sensor.uid_code = SENSOR_ID_CODE.MBL_PRESSURE_034;
        sensor.BasicInfo.name = "Pressure";
        sensor.BasicInfo.UnitList.add(unit);
        sensor.CalibrationInfo.isGaugeView = 1;

        SnapshotLargeFragment snapshot = (SnapshotLargeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_snapshot);
        // The array's four slots are the channels, and index 1 is B. That matches the gauge_b
        // button clicked next and the channel index UpdateSensorvalue must use below.
        snapshot.onChangeSensor(new ScSensorInfo[]{null, sensor, null, null}, true, false, null);
        activity.findViewById(R.id.snapshot_btn_gauge_b).performClick();
        // Runs the fragment transaction now, so the tag lookup below finds the gauge instead of
        // null.
        activity.getFragmentManager().executePendingTransactions();
        return (GaugeviewMain) activity.getFragmentManager().findFragmentByTag("GaugeviewMain");
    }

    @Test
    public void gaugeShowsTheReadingInTheChosenRange() {
        GaugeviewMain gauge = openGauge(0, 500);
        RadioGroup ranges = gauge.getView().findViewById(R.id.radiobtngruop_gauge_range);
        GaugeView dial = gauge.getView().findViewById(R.id.gauge_view1);
        // A 0 to 500 range gives two buttons: the full range, and one whose ends are a tenth of
        // it.
        assertEquals(2, ranges.getChildCount());
        assertEquals("0 ~ 50 kPa", ((RadioButton) ranges.getChildAt(1)).getText().toString());

        // Start angle 60: the scale runs 240 degrees from 150 on the canvas
        gauge.UpdateSensorvalue(1, new double[]{25});
        // 25 of 500 is 0.05 of the scale, so 150 + 0.05 × 240 = 162 degrees; the text has one
        // decimal, following digit 1.
        assertEquals(150f + 0.05f * 240f, dial.getNeedleAngle(), 0.01f);
        assertEquals("25.0", dial.getValueText());
        ranges.getChildAt(1).performClick();
        // On the 0 ~ 50 range the same 25 is half the scale: 150 + 120 = 270 degrees.
        assertEquals(270f, dial.getNeedleAngle(), 0.01f);
        gauge.UpdateSensorvalue(0, new double[]{80});
        // A reading on channel A leaves channel B's gauge text as it was.
        assertEquals("25.0", dial.getValueText());
        gauge.UpdateSensorvalue(1, new double[]{80});
        // 80 is past the 50 limit (1.6 of the scale), yet the needle stops at the scale's end, 150
        // + 240 = 390.
        assertEquals(390f, dial.getNeedleAngle(), 0.01f);

        gauge.getView().findViewById(R.id.button_gaugeview_exit).performClick();
        // Lets the main looper run the work the exit button posted, so the fragment is removed
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("GaugeviewMain"));
    }

    @Test
    public void rangeAboveZeroShrinksBothEnds() {
        RadioGroup ranges = openGauge(100, 500).getView().findViewById(R.id.radiobtngruop_gauge_range);
        // Both ends are divided by ten, so 100 to 500 becomes 10 to 50.
        assertEquals("10 ~ 50 kPa", ((RadioButton) ranges.getChildAt(1)).getText().toString());
    }
}
