/*
 * Shows a dialog with a live gauge for one sensor channel and radio buttons to switch the gauge
 * scale. onCreateView reads the sensor's first unit and its selected range, builds two scales (the
 * full range and a tenth of it), starts the gauge on the full one and adds one button per scale.
 * UpdateSensorvalue receives readings from outside and passes the first value to the gauge, but
 * only for the channel given at construction and only once the view exists.
 */
package com.quavafen;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.main.kdtesla.R;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

import java.util.ArrayList;
import java.util.List;

public class GaugeviewMain extends DialogFragment {

    private ScSensorInfo sensorinfo;
    public  int connectchannel;
    private GaugeView mGaugeView;

    /**
     * One selectable gauge scale: the bounds passed to ChangeRange and the label of its radio
     * button.
     */
    class GaugeRange {
        public float min;
        public float max;
        public String dispstring;
    }
    private List<GaugeRange> granges;


    public GaugeviewMain(ScSensorInfo sI, int channel) {
        this.sensorinfo = sI;
        this.connectchannel = channel;
        granges = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("kbm", "GaugeviewMain onDestroy");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.gaugeviewmain, container, false);

        mGaugeView = v.findViewById(R.id.gauge_view1);

        //현재 선택되어 있는 딘위 가져오기
        int rangeIndex = sensorinfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        // Only the first unit is used; its selected range supplies the decimal digits, unit text,
        // bounds and label used below.
        int digit = sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).digit;

        float StartAngle;

        // These two pressure sensor codes get start angle 60, and every other sensor gets 120.
        if(sensorinfo.uid_code == SENSOR_ID_CODE.MBL_PRESSURE_034
            || sensorinfo.uid_code == SENSOR_ID_CODE.MBL_PRESSURE_032)
        {
            StartAngle = 60f;
        }
        else
        {
            StartAngle = 120f;
        }
        mGaugeView.SetSensorname(sensorinfo.BasicInfo.name, sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).unitInfo.display_text, digit);


        GaugeRange range = new GaugeRange();
        range.min = (float)sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).min;
        range.max = (float)sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).max;
        range.dispstring = sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).description;

        GaugeRange range1 = new GaugeRange();

        // The second scale is a tenth of the first. A min of 0 stays 0, so 0..100 gives 0..10;
        // otherwise both ends shrink, so -100..100 gives -10..10. The label casts to int, so 0..5
        // yields "0 ~ 0 " plus the unit text.
        if(range.min == 0.0f)
        {
            range1.min  = range.min ;
            range1.max  = range.max * 0.1f;
        }
        else {
            range1.min = range.min  * 0.1f;
            range1.max = range.max * 0.1f;
        }
        range1.dispstring = String.format("%d ~ %d ", (int)range1.min, (int)range1.max);
        range1.dispstring += sensorinfo.BasicInfo.UnitList.get(0).Ranges.get(rangeIndex).unitInfo.display_text;
        granges.add(range);
        granges.add(range1);

        // The gauge starts on the full range, which is the button with id 0 checked below.
        mGaugeView.ChangeRange(false, granges.get(0).min, granges.get(0).max);
        mGaugeView.SetGaugeStartangle(StartAngle);


        View button = v.findViewById(R.id.button_gaugeview_exit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        RadioGroup radioGroup = v.findViewById(R.id.radiobtngruop_gauge_range);
        for(int i = 0; i < granges.size(); i++)
        {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setTextSize(24f);
            radioButton.setText(granges.get(i).dispstring);
            // Each button's id is its index in granges, so the listener uses the checked id
            // directly as a list index.
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }

        radioGroup.check(0);
        /**
         * Checked Change Listener 달기
         */
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e("kbm", "onCheckedChanged =" + checkedId);
                mGaugeView.ChangeRange(true, granges.get(checkedId).min, granges.get(checkedId).max);
            }
        });


        return v;
    }



    /**
     * Receives readings for any channel; another channel's data, a null array, or a call before
     * onCreateView is ignored, and only element 0 is shown.
     */
    public void UpdateSensorvalue(int channel, double[] sensorvalue)
    {
        if (channel == connectchannel)
        {
            if (sensorvalue != null && mGaugeView != null)
            {
                mGaugeView.setTargetValue((float)sensorvalue[0]);
            }
        }
    }

}
