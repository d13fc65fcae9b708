/*
 * Drives SnapshotLargeFragment, the SnapshotView inside MainActivity, directly with made-up sensor
 * arrays. It checks channel layouts, per-sensor buttons, change-sensor boxes, measured units,
 * titles, value lines and the sharing message. The tests call onChangeSensor or
 * updateSnapshotValue themselves instead of going through a Bluetooth link, so what the screen
 * shows depends only on the arguments and the activity's fields.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.main.kdtesla.R;
import com.welsano.Host;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotLargeFragmentTest extends RunningApp {
    private SnapshotLargeFragment fragment;

    @Before
    public void setUp() {
        // The same fragment id MainActivity casts to SnapshotView.
        fragment = (SnapshotLargeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_snapshot);
    }

    /**
     * A minimal sensor: only the code and full name are set. The unit list is empty and every
     * calibration flag stays 0, so no button of its own should show.
     */
    private static ScSensorInfo sensor(SENSOR_ID_CODE code) {
        ScSensorInfo sensor = new ScSensorInfo();
        sensor.uid_code = code;
        sensor.BasicInfo.fullname = "Temp";
        return sensor;
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void channelsAndButtonsFollowTheSensors() {
        ScSensorInfo a = sensor(SENSOR_ID_CODE.MBL_PRESSURE_032);
        // A real file name shows the manual button. C's literal "null" keeps C's manual button
        // hidden, as shownC[0] expects.
        a.BasicInfo.manual_file = "pressure.pdf";
        a.CalibrationInfo.isUserCalibration = 1;
        a.CalibrationInfo.isGaugeView = 1;
        ScSensorInfo c = sensor(SENSOR_ID_CODE.MBL_PRESSURE_099);
        c.BasicInfo.manual_file = "null";
        c.CalibrationInfo.isZeroSet = 1;
        c.CalibrationInfo.isSpecialFucntion = 1;
        ScSensorInfo d = sensor(SENSOR_ID_CODE.MBL_PRESSURE_034);
        d.CalibrationInfo.isSetting = 1;
        // Slot B is null, so channel B is expected GONE. With sensors present, the message
        // switches to the double-click hint.
        fragment.onChangeSensor(new ScSensorInfo[]{a, null, c, d}, true, false, null);

        assertEquals(View.VISIBLE, visibility(R.id.layout_channel_A));
        assertEquals(View.GONE, visibility(R.id.layout_channel_B));
        assertEquals("Double-click to change the view", text(R.id.textView_snapshot_large_msg));

        int[] buttonsA = {R.id.snapshot_btn_manual_a, R.id.snapshot_btn_calibration_a, R.id.snapshot_btn_zeroset_a, R.id.snapshot_btn_setting_a, R.id.snapshot_btn_gauge_a};
        int[] buttonsC = {R.id.snapshot_btn_manual_c, R.id.snapshot_btn_calibration_c, R.id.snapshot_btn_zeroset_c, R.id.snapshot_btn_setting_c, R.id.snapshot_btn_gauge_c};
        // Each flag above 0 shows its button. A shows manual, calibration and gauge. C shows
        // zero-set and setting, though only isZeroSet and isSpecialFucntion are set on it.
        int[] shownA = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        int[] shownC = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < buttonsA.length; i++) {
            assertEquals(shownA[i], visibility(buttonsA[i]));
            assertEquals(shownC[i], visibility(buttonsC[i]));
        }
        assertEquals(View.VISIBLE, visibility(R.id.snapshot_btn_setting_d));

        CheckBox changeA = activity.findViewById(R.id.cb_change_sensor_A);
        CheckBox changeC = activity.findViewById(R.id.cb_change_sensor_C);
        // The change-sensor box is expected visible on A and C, checked only on C, and hidden on
        // D.
        assertTrue(changeA.getVisibility() == View.VISIBLE && !changeA.isChecked());
        assertTrue(changeC.getVisibility() == View.VISIBLE && changeC.isChecked());
        assertEquals(View.GONE, visibility(R.id.cb_change_sensor_D));
    }

    @Test
    public void wirelessForceIsMeasuredOnUnitZeroOnly() {
        fragment.onChangeSensor(new ScSensorInfo[]{sensor(SENSOR_ID_CODE.WIRELESS_FORCE_105), null, null, null}, true, false, null);
        // One row per channel, one column per unit. A force sensor on A measures only unit 0, and
        // the empty channel B's row stays all true.
        boolean[][] measured = fragment.getVisibledMeasureByUnit();
        assertArrayEquals(new boolean[]{true, false, false, false}, measured[0]);
        assertArrayEquals(new boolean[]{true, true, true, true}, measured[1]);
    }

    @Test
    public void wirelessInterfaceAddsTheDeviceNumberToTheTitle() {
        BluetoothDevice device = Host.bond("AA:BB:CC:DD:EE:01", "Sensor-01", BluetoothDevice.DEVICE_TYPE_LE);
        // With an interface made for the LE device Sensor-01, the title becomes the full name
        // followed by -01, and the device info shows the device name.
        fragment.onChangeSensor(new ScSensorInfo[]{sensor(SENSOR_ID_CODE.WIRELESS_MOTION_106), null, null, null}, true, false, new WELSANO(activity, device));
        assertEquals("Temp-01", text(R.id.textView_A_title));
        assertTrue(text(R.id.layout_device_info_text).contains("Sensor-01"));
    }

    @Test
    public void valueLinesFillTheUnitsInOrder() {
        // Each newline-ended line fills the next unit view in order. Units left without a line are
        // INVISIBLE rather than GONE, keeping their space.
        fragment.updateSnapshotValue(0, "1.2\n3.4\n");
        View unit1 = activity.findViewById(R.id.view_channel_A_unit1);
        View unit2 = activity.findViewById(R.id.view_channel_A_unit2);
        assertEquals("1.2", ((TextView) unit1.findViewById(R.id.unit_text_view)).getText().toString());
        assertEquals("3.4", ((TextView) unit2.findViewById(R.id.unit_text_view)).getText().toString());
        assertEquals(View.VISIBLE, unit2.getVisibility());
        assertEquals(View.INVISIBLE, visibility(R.id.view_channel_A_unit3));
        assertEquals(View.INVISIBLE, visibility(R.id.view_channel_A_unit4));
    }

    @Test
    public void sharingShowsTheSharingMessage() {
        // Value 2 marks the experiment as shared. The screen then shows the sharing message and
        // hides the device layout even with no sensors.
        activity.main_master_slave_check = 2;
        fragment.onChangeSensor(null, false, false, null);
        assertEquals("The experiment is being shared", text(R.id.textView_snapshot_large_msg));
        assertFalse(activity.findViewById(R.id.layout_snapshot_device).isShown());
    }
}
