/*
 * Declares the contract MainActivity uses to drive its snapshot screen: the activity finds the
 * fragment, casts it to SnapshotView and pushes sensor arrays, connection flags, values and the
 * interface through these calls.
 */
package com.ixvivik.kd;

import android.view.GestureDetector;

import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

public class ExperimentFragment {

    /**
     * A screen that shows the interface, its sensors and their values.
     */
    public interface SnapshotView {
        void setGestureListener(GestureDetector.SimpleOnGestureListener listener);

        void setProgressBarVisibility(int visibility);

        void updateSnapshotValue(int sensorIndex, String value);

        void onChangeSensor(ScSensorInfo[] mConnectedScSensorInfo, boolean isInterfaceConnected, boolean isSl2, WELSANO mWelsaNo);
    }
}
