/*
 * Shows the snapshot screen and keeps it matched to the Bluetooth interface the user picks from
 * the bonded devices. onCreate wires the select and disconnect buttons, requests permissions and
 * starts a timer whose onTick compares the link's live state with mShownState. On a change, onTick
 * posts refreshInterface to the UI thread, because the tick runs on the timer's own thread.
 * refreshInterface is the one place that sets mShownState and tells the screen what to show.
 * mWelsaNo and mShownState are volatile because that thread reads them while UI handlers replace
 * them.
 */
package com.ixvivik.kd;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.kd.util.PermissionUtil;
import com.main.kdtesla.R;
import com.renritro.common.KdTimer;
import com.welsano.SMBLBluetoothDevice.ConnectState;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

/**
 * The start: shows the snapshot screen and keeps it in step with the chosen interface.
 */
public class MainActivity extends FragmentActivity {

    // 2 while the experiment is shared; the snapshot screen then shows the sharing message
    public int main_master_slave_check = 0;

    /**
     * The fragment found in onCreate; a fragment that does not implement SnapshotView fails the
     * cast there.
     */
    private ExperimentFragment.SnapshotView mSnapshotView;
    volatile WELSANO mWelsaNo;
    /**
     * The state last pushed to the screen; onTick compares the live state against it to decide
     * whether a refresh is due.
     */
    private volatile ConnectState mShownState;
    private KdTimer mInterfaceStateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSnapshotView = (ExperimentFragment.SnapshotView) getSupportFragmentManager().findFragmentById(R.id.fragment_snapshot);

        findViewById(R.id.button_select_interface).setOnClickListener(v -> showBondedDevices());
        findViewById(R.id.button_interface_disconnect).setOnClickListener(v -> {
            // closeDevice drops every slot and clears the received queue; nulling mWelsaNo
            // afterwards makes getInterfaceState report NONE.
            mWelsaNo.mInterface.InterfaceDevice.closeDevice();
            mWelsaNo = null;
            refreshInterface();
        });
        refreshInterface();
        PermissionUtil.checkPermissions(this);

        // Watches the interface while the screen is shown
        mInterfaceStateTimer = new KdTimer(200, "InterfaceStateTimer") {
            @Override
            public void onTick(long period) {
                // Only a change triggers a refresh, so a steady state costs one state read per
                // tick.
                if (getInterfaceState() != mShownState) {
                    runOnUiThread(MainActivity.this::refreshInterface);
                }
            }
        };
        mInterfaceStateTimer.__start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInterfaceStateTimer.__resume();
    }

    @Override
    protected void onPause() {
        mInterfaceStateTimer.__pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the timer here is what ends its thread when the activity goes away, as
        // RunningApp relies on.
        mInterfaceStateTimer.__destory();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the start-up request is checked: the first denied result shows the dialog once and
        // stops. An empty grantResults shows nothing.
        if (requestCode == PermissionUtil.PERMISSION_CODE_APP_INIT) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.RequestPermissionDialog(this);
                    return;
                }
            }
        }
    }

    private ConnectState getInterfaceState() {
        // Reads the field once into a local, so a concurrent null assignment between the check and
        // the call cannot reach getState.
        WELSANO welsaNo = mWelsaNo;
        return (welsaNo == null) ? ConnectState.NONE : welsaNo.mInterface.InterfaceDevice.getState();
    }

    private void refreshInterface() {
        mShownState = getInterfaceState();
        // Connected means four empty channels; anything else passes a null array and false, and
        // CONNECTING additionally shows the progress bar.
        if (mShownState == ConnectState.CONNECTED) {
            // No sensor is identified here, so every channel stays empty
            mSnapshotView.onChangeSensor(new ScSensorInfo[4], true, false, mWelsaNo);
        } else {
            mSnapshotView.onChangeSensor(null, false, false, mWelsaNo);
            if (mShownState == ConnectState.CONNECTING) {
                mSnapshotView.setProgressBarVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the bonded devices by name; the chosen one becomes the interface and is connected.
     */
    private void showBondedDevices() {
        // names is built from this same array in the same order, so the dialog's which index picks
        // the matching device.
        final BluetoothDevice[] devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            names[i] = devices[i].getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_interface)
                .setItems(names, (dialog, which) -> {
                    // WELSANO makes a WirelessDevice for an LE device and a SmartLinker otherwise.
                    // Refreshing straight after connect shows the state connect left, for example
                    // CONNECTING, without waiting for a tick.
                    mWelsaNo = new WELSANO(this, devices[which]);
                    mWelsaNo.mInterface.InterfaceDevice.connect();
                    refreshInterface();
                })
                .show();
    }
}
