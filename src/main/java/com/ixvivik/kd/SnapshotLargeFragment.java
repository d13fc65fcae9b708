/*
 * Shows up to four sensor channels (A to D) side by side, each held by a SnapshotLargeView that
 * bundles the channel's title and name text, its layout, four unit rows (a value text plus a
 * measure checkbox) and per-channel action buttons. onCreateView inflates the layout and builds
 * one holder per channel from the parallel id arrays, indexed by channel. The owner then drives
 * the screen through the SnapshotView methods. onChangeSensor rebuilds which channels, buttons and
 * message panels are visible from the sensor array, interface state and device info.
 * updateSnapshotValue spreads a newline-separated reading over a channel's unit rows. onCreateView
 * must run first because every other method dereferences the views it stores.
 */
package com.ixvivik.kd;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.quavafen.GaugeviewMain;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.InterfaceType;

public class SnapshotLargeFragment extends Fragment implements ExperimentFragment.SnapshotView {
    /**
     * Parallel id tables: index 0 to 3 is channel A to D. Each table needs at least four entries
     * because onCreateView reads it with every index of mSnapshotLargeViews.
     */
    private static final int[] textViewTitleIds = {R.id.textView_A_title, R.id.textView_B_title, R.id.textView_C_title, R.id.textView_D_title};
    private static final int[] textViewNameIds = {R.id.textView_A_name, R.id.textView_B_name, R.id.textView_C_name, R.id.textView_D_name};
    private static final int[] linearLayoutIds = {R.id.layout_channel_A, R.id.layout_channel_B, R.id.layout_channel_C, R.id.layout_channel_D};

    private static final int[] calibrationButtonIds = {R.id.snapshot_btn_calibration_a, R.id.snapshot_btn_calibration_b, R.id.snapshot_btn_calibration_c, R.id.snapshot_btn_calibration_d};
    private static final int[] zeroSetButtonIds = {R.id.snapshot_btn_zeroset_a, R.id.snapshot_btn_zeroset_b, R.id.snapshot_btn_zeroset_c, R.id.snapshot_btn_zeroset_d};
    private static final int[] manualButtonIds = {R.id.snapshot_btn_manual_a, R.id.snapshot_btn_manual_b, R.id.snapshot_btn_manual_c, R.id.snapshot_btn_manual_d};
    private static final int[] sensorSetButtonIds = {R.id.snapshot_btn_setting_a, R.id.snapshot_btn_setting_b, R.id.snapshot_btn_setting_c, R.id.snapshot_btn_setting_d};
    private static final int[] gageViewButtonIds = {R.id.snapshot_btn_gauge_a, R.id.snapshot_btn_gauge_b, R.id.snapshot_btn_gauge_c, R.id.snapshot_btn_gauge_d};
    private static final int[] changeSensorCBIds = {R.id.cb_change_sensor_A, R.id.cb_change_sensor_B, R.id.cb_change_sensor_C, R.id.cb_change_sensor_D};

    private static final int[] btnSensorIndividualDisconnectIds = {R.id.btn_disconnect_A, R.id.btn_disconnect_B, R.id.btn_disconnect_C, R.id.btn_disconnect_D}; //센서 개별 disconnect 자바 뷰 셋팅

    private static final int[] btnDevelopModeIds = {R.id.snapshot_btn_develop_a, R.id.snapshot_btn_develop_b, R.id.snapshot_btn_develop_c, R.id.snapshot_btn_develop_d};
//버튼 개별 셋팅
    private static final int[][] unitViewIds = {         //채널a 1으로 시작 unit이 4개임
            {R.id.view_channel_A_unit1, R.id.view_channel_A_unit2, R.id.view_channel_A_unit3, R.id.view_channel_A_unit4},
            {R.id.view_channel_B_unit1, R.id.view_channel_B_unit2, R.id.view_channel_B_unit3, R.id.view_channel_B_unit4},
            {R.id.view_channel_C_unit1, R.id.view_channel_C_unit2, R.id.view_channel_C_unit3, R.id.view_channel_C_unit4},
            {R.id.view_channel_D_unit1, R.id.view_channel_D_unit2, R.id.view_channel_D_unit3, R.id.view_channel_D_unit4},
    };

    /**
     * Null until onCreateView runs; onChangeSensor treats null as "views not built yet" and
     * returns.
     */
    private View mView;
    /**
     * One holder per channel, filled in onCreateView; this length of 4 bounds every channel loop
     * in the class.
     */
    private SnapshotLargeView[] mSnapshotLargeViews = new SnapshotLargeView[4];

    //인터페이스 아무것도 연결안되었을때.
    private LinearLayout mLinearLayoutDeviceDisconnect, mLinearLayoutDevice, mLinearLayoutSL2InnerPanel;
    private Button mdevicedisconnectbutton;
    private TextView mdeviceinfoTextView;
    private TextView mdeviceinfoTextView2;

    private ProgressBar mProgressBar;

    private Button mBtnAddWirelessSensor;
    /**
     * Built on the first setGestureListener call and never replaced afterwards.
     */
    private GestureDetector mGestureDetector;

    //센서 아무것도 연결 안되었을때
    private FrameLayout mLinearLayoutLargeMsg;
    private TextView mLargeTextView;
    private ImageView mLargeImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.snapshotlargefragment, container,
                false);

        // For channel i, row i of unitViewIds gives the four unit row layouts; the holder then
        // finds each row's text and checkbox inside that row.
        for (int i = 0; i < mSnapshotLargeViews.length; i++) {
            LinearLayout[] linearLayouts = new LinearLayout[unitViewIds[i].length];
            for (int j = 0; j < linearLayouts.length; j++) {
                linearLayouts[j] = mView.findViewById(unitViewIds[i][j]);
            }
            //뷰셋팅
            mSnapshotLargeViews[i] = new SnapshotLargeView(mView.findViewById(textViewTitleIds[i]), mView.findViewById(textViewNameIds[i]), linearLayouts,
                    mView.findViewById(linearLayoutIds[i]),
                    mView.findViewById(changeSensorCBIds[i]),
                    mView.findViewById(manualButtonIds[i]),
                    mView.findViewById(calibrationButtonIds[i]),
                    mView.findViewById(zeroSetButtonIds[i]),
                    mView.findViewById(sensorSetButtonIds[i]),
                    mView.findViewById(gageViewButtonIds[i]),
                    mView.findViewById(btnSensorIndividualDisconnectIds[i]),
                    mView.findViewById(btnDevelopModeIds[i]));
        }

        mLinearLayoutDevice = mView.findViewById(R.id.layout_snapshot_device);
        mLinearLayoutSL2InnerPanel = mView.findViewById(R.id.layout_snapshot_sl2_inner);

        mLinearLayoutDeviceDisconnect = mView.findViewById(R.id.layout_device_disconnect);
        mdeviceinfoTextView = mView.findViewById(R.id.layout_device_info_text);
        mdeviceinfoTextView2 = mView.findViewById(R.id.layout_device_info_text2);
        mdevicedisconnectbutton = mView.findViewById(R.id.button_interface_disconnect);

        mBtnAddWirelessSensor = mView.findViewById(R.id.button_add_wireless_sensor_large_snapshot);

        //연결 센서 없을때
        mLinearLayoutLargeMsg = mView.findViewById(R.id.layout_snapshot_lmsg);
        mLargeTextView = mView.findViewById(R.id.textView_snapshot_large_msg);
        mLargeImageView = mView.findViewById(R.id.imageView_snapshot_large_msg);
        mProgressBar = mView.findViewById(R.id.progressbar_snapshot_large);
        return mView;
    }

    /**
     * Returns a grid indexed [channel][unit] holding the measure checkbox states; for example,
     * result[1][2] true means channel B's third unit checkbox is checked.
     */
    public boolean[][] getVisibledMeasureByUnit() {
        boolean[][] resultArray = new boolean[mSnapshotLargeViews.length][];
        for (int i = 0; i < resultArray.length; i++) {
            resultArray[i] = mSnapshotLargeViews[i].getVisibledMeasureByUnit();
        }
        return resultArray;
    }

    /**
     * Sets the enabled state of each channel's sensor-change checkbox in channel order. A
     * NullPointerException, such as one from a holder missing before onCreateView, is logged, and
     * the channels after it are left unchanged.
     */
    public void setCheckBoxEnabled(boolean enabled) {

        try {
            for (SnapshotLargeView slv : mSnapshotLargeViews) {
                slv.mSensorChangeCheckBox.setEnabled(enabled);
            }
        } catch (NullPointerException e) {
            Log.e("SnapshotLargeFragment", "NullPointerException");
        }


    }

    /**
     * One flag drives two widgets differently. When false, the per-channel disconnect buttons
     * become GONE and give up their space, while the add-wireless button becomes INVISIBLE and
     * keeps its space.
     */
    public void setAddSensorButtonEnabled(boolean enabled) {
        for (int i = 0; i < mSnapshotLargeViews.length; i++){
            mSnapshotLargeViews[i].mSensorIndividualDisconnectButton.setVisibility((enabled) ? View.VISIBLE : View.GONE);
        }
        mBtnAddWirelessSensor.setVisibility((enabled) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        // Only the first call installs a listener; a second call logs an error and keeps the first
        // one. Every touch on the root view goes to the detector, and its return value decides
        // whether the touch is consumed.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getActivity(), listener);
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGestureDetector.onTouchEvent(event);
                }
            });
        } else {
            Log.e("Critical", "setGestureListener 가 두번 호출 되었다! 버그일 가능성이 높다!");
        }
    }



    @Override
    public void setProgressBarVisibility(int visibility) {
        // VISIBLE shows the bar and hides it again after about one second. INVISIBLE and GONE both
        // hide it at once with GONE. Any other value throws IllegalArgumentException.
        switch (visibility) {
            case View.VISIBLE:
                mProgressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The wait runs on a background thread so the UI thread is not
                            // blocked. The hide is posted back through the activity because views
                            // may only change on the UI thread. Any exception, including a missing
                            // activity, is swallowed.
                            Thread.sleep(1 * 1000);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });

                        } catch (Exception e) {

                        }
                    }
                }).start();
                break;
            case View.INVISIBLE:
            case View.GONE:
                mProgressBar.setVisibility(View.GONE);
                break;
            default:
                throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
        }
    }

    @Override
    public void updateSnapshotValue(int sensorIndex, String value) {
        // Indices outside 0 to 3 are ignored. Trimming drops leading and trailing newlines so they
        // do not create empty rows; for example, "1.2 N\n3.4 m\n" fills two rows and leaves rows
        // three and four invisible.
        if (sensorIndex >= 0 && sensorIndex < mSnapshotLargeViews.length) {
            mSnapshotLargeViews[sensorIndex].setUnitText(value.trim());
        }
    }

    @Override
    public void onChangeSensor(ScSensorInfo[] mConnectedScSensorInfo, boolean isInterfaceConnected, boolean isSl2, WELSANO mWelsaNo) {
        // Guards against being called before onCreateView has built the holders.
        if (mView == null) { // 아직 화면이 보여지지 않았는데, 그 화면을 초기화하려는 시도가 있었다면
            Log.e("kbm", "아직 View 가 만들어지지 않았는데, 이 함수부터 호출되었다!");
            return;
        }

        // Every unit checkbox is reset to checked before the per-sensor switch below unchecks some
        // of them, so a previous sensor's choices do not carry over.
        for (SnapshotLargeView snapshotLargeView : mSnapshotLargeViews) {
            snapshotLargeView.clearCheckBoxs();
        }
        // With an interface connected, an SL2 device shows the inner panel and any other device
        // shows the disconnect panel. With no interface, both panels are hidden.
        if(isInterfaceConnected) {
            mLinearLayoutSL2InnerPanel.setVisibility(isSl2?View.VISIBLE:View.GONE);
            mLinearLayoutDeviceDisconnect.setVisibility(isSl2?View.GONE:View.VISIBLE);
        } else {
            mLinearLayoutSL2InnerPanel.setVisibility(View.GONE);
            mLinearLayoutDeviceDisconnect.setVisibility(View.GONE);
        }


        // A USB interface hides the disconnect button. The same device text goes to both info
        // views; mInterfacesimpleinfo must be non-null here.
        if( mWelsaNo != null){
            String deviceinfo=mWelsaNo.mInterfacesimpleinfo;
            if(deviceinfo.contains("USB"))
                mdevicedisconnectbutton.setVisibility(View.GONE);
            else
                mdevicedisconnectbutton.setVisibility(View.VISIBLE);
            mdeviceinfoTextView.setText(deviceinfo);
            mdeviceinfoTextView2.setText(deviceinfo);
        }


        boolean isSensorConnected = false;
        // A null array hides every channel and leaves isSensorConnected false. A non-null array
        // needs at least four entries because it is indexed 0 to 3.
        if (mConnectedScSensorInfo == null) {
            for (int i = 0; i < mSnapshotLargeViews.length; i++) {
                mSnapshotLargeViews[i].mLinearLayout.setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < mSnapshotLargeViews.length; i++) {
                LinearLayout linearLayout = mSnapshotLargeViews[i].mLinearLayout;
                TextView textTitleView = mSnapshotLargeViews[i].mTextTitleView;
                TextView textNameView = mSnapshotLargeViews[i].mTextNameView;
                //buttons View
                ImageButton manualButton = mSnapshotLargeViews[i].mManualButton;
                ImageButton calibrationButton = mSnapshotLargeViews[i].mCalibrationButton;
                ImageButton ZeroSetButton = mSnapshotLargeViews[i].mZeroSetButton;
                ImageButton SensorSetButton = mSnapshotLargeViews[i].mSensorSetButton;
                ImageButton GageViewButton=mSnapshotLargeViews[i].mGageViewButton;
                ImageButton developModeButton=mSnapshotLargeViews[i].mDevelopModeButton;

                //센서가 연결되어 있지 않으면 layout을 감춘다
                if (mConnectedScSensorInfo[i] == null) {
                    linearLayout.setVisibility(View.GONE);
                    continue;
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }

                // For a wireless interface, the wireless connection at the same index supplies a
                // device name. If that name contains a hyphen, the piece after the first hyphen is
                // appended to the title and the name text is cleared. For example, full name
                // "Force" and device name "AB-12" give the title "Force-12". This path needs at
                // least i+1 wireless connections.
                String sensorname = mConnectedScSensorInfo[i].BasicInfo.fullname;
                //wireless 면 마스터 슬레이브 이름 하나 삭제
                if(mWelsaNo != null){
                    if(mWelsaNo.mInterface.InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR){
                        WirelessDevice wirelessDevice =(WirelessDevice)mWelsaNo.mInterface.InterfaceDevice;
                        String mwirelessstring= wirelessDevice.getWirelessConnections()[i].getDevicename();
                        String[] name_all=mwirelessstring.split("-");
                        if(name_all.length > 1) {
                            textNameView.setText("");
                            sensorname=sensorname+"-"+name_all[1];
                        }

                    }

                }


                textTitleView.setText(sensorname);
                // The manual button shows only when manual_file is non-null and does not contain
                // the text "null".
                if (mConnectedScSensorInfo[i].BasicInfo.manual_file != null && !mConnectedScSensorInfo[i].BasicInfo.manual_file.contains("null"))
                    manualButton.setVisibility(View.VISIBLE);
                else
                    manualButton.setVisibility(View.GONE);

                //calibration
                if (mConnectedScSensorInfo[i].CalibrationInfo.isUserCalibration > 0) {
                    calibrationButton.setVisibility(View.VISIBLE);
                } else {
                    calibrationButton.setVisibility(View.GONE);
                }

                //zeroset
                if (mConnectedScSensorInfo[i].CalibrationInfo.isZeroSet > 0) {
                    ZeroSetButton.setVisibility(View.VISIBLE);
                } else {
                    ZeroSetButton.setVisibility(View.GONE);
                }

                //sensorset
                if (mConnectedScSensorInfo[i].CalibrationInfo.isSetting > 0) {
                    SensorSetButton.setVisibility(View.VISIBLE);
                } else {
                    //특수펑션 설정
                    if (mConnectedScSensorInfo[i].CalibrationInfo.isSpecialFucntion > 0) {
                        SensorSetButton.setVisibility(View.VISIBLE);
                    } else {
                        SensorSetButton.setVisibility(View.GONE);
                    }
                }
                // The sensor info and channel index are copied into finals so that this channel's
                // listener opens a GaugeviewMain dialog for its own sensor. The listener is only
                // assigned while the button is shown.
                if (mConnectedScSensorInfo[i].CalibrationInfo.isGaugeView > 0) {
                    GageViewButton.setVisibility(View.VISIBLE);
                    final ScSensorInfo sensorInfo = mConnectedScSensorInfo[i];
                    final int channel = i;
                    GageViewButton.setOnClickListener(v -> new GaugeviewMain(sensorInfo, channel).show(getActivity().getFragmentManager(), "GaugeviewMain"));
                } else {
                    GageViewButton.setVisibility(View.GONE);
                }

                // This method only ever makes the develop button visible, when the developer flag
                // is on and the interface is wireless. In every other case its visibility is left
                // as it was.
                if( mWelsaNo != null) {
                    if (AppGlobalVar.isCheckDeveloper &&(mWelsaNo.mInterface.InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR))
                        developModeButton.setVisibility(View.VISIBLE);
                }
                // The sensor-change checkbox starts hidden. Only the two pressure codes show it,
                // and its checked state tells them apart: 032 is unchecked and 099 is checked.
                mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);
                switch (mConnectedScSensorInfo[i].uid_code) {
                    case MBL_PRESSURE_032:
                        mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);// 센서 변환 check box 존재함
                        mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(false);
                        break;
                    case MBL_PRESSURE_099:
                        mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);// 센서 변환 check box 존재함
                        mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(true);
                        break;
                    // These wireless types leave only units one and four checked.
                    // WIRELESS_FORCE_105 leaves only unit one. Both cases rely on clearCheckBoxs
                    // having checked every unit first.
                    case WIRELESS_MAGNETIC_FIELD_108:
                    case  WIRELESS_MAGNETIC_FIELD_108_50:
                    case WIRELESS_MOTION_106:
                        mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
                        mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
                        break;
                    case  WIRELESS_FORCE_105:
                        mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
                        mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
                        mSnapshotLargeViews[i].mUnitViews[3].mEnabledMeasureCheckBox.setChecked(false);
                        break;
                    default:
                        mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);
                        break;
                }
                // Reached only for a non-null slot, so the flag means at least one channel is
                // shown.
                isSensorConnected = true;
            }
        }
        //센서 셜명 이미지 셋팅

        MainActivity mainactivity = (MainActivity) getActivity();
        // A master-slave value of 2 takes priority over everything else: it shows the sharing text
        // and the double-click image and hides the device layout. The message panel's visibility
        // is not changed on this path.
        if (mainactivity != null && mainactivity.main_master_slave_check == 2) {
            mLargeTextView.setText(getText(R.string.experiment_Sharing));
            mLinearLayoutDevice.setVisibility(View.GONE);
            mLargeImageView.setImageResource(R.drawable.doubleclick);

        }else if (isInterfaceConnected) {
            mLinearLayoutDevice.setVisibility(View.GONE);
            mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);
            if (isSensorConnected) {
                mLargeImageView.setImageResource(R.drawable.doubleclick);
                mLargeTextView.setText(getText(R.string.message_change_doubleclick));
            } else {
                mLargeImageView.setImageResource(R.drawable.sensor_connect);
                mLargeTextView.setText(getText(R.string.message_connect_sensor));

            }

        } else {
            // With no interface, the device layout and a prompt to connect an interface are shown.
            mLinearLayoutDevice.setVisibility(View.VISIBLE);
            mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);
            mLargeImageView.setImageResource(R.drawable.interface_connect);
            mLargeTextView.setText(getText(R.string.message_connect_interface));
        }
    }



    /**
     * Holds one channel's widgets so the fragment can address channel i as a unit; the fields are
     * final and are set once from onCreateView.
     */
    class SnapshotLargeView {
        private final TextView mTextTitleView;
        private final TextView mTextNameView;
        private final UnitView[] mUnitViews;
        private final LinearLayout mLinearLayout;
        private final CheckBox mSensorChangeCheckBox;

        //매뉴얼, 캘리브레이션, 특별함수등
        private final ImageButton mCalibrationButton;
        private final ImageButton mManualButton;
        private final ImageButton mZeroSetButton;
        private final ImageButton mSensorSetButton;
        private final ImageButton mGageViewButton;
        private final ImageButton mSensorIndividualDisconnectButton;
        private final ImageButton mDevelopModeButton;

        //하나의 인식된 센서 view 셋팅
        SnapshotLargeView(TextView textTitleView, TextView textNameView, LinearLayout[] linearLayoutUnits,
                          LinearLayout linearLayout, CheckBox checkBoxSensorChange, ImageButton manualButton, ImageButton calibrationButton,
                          ImageButton zeroSetButton, ImageButton sensorSetButton, ImageButton gageviewButton, ImageButton SensorIndividualDisconnectButton,
                          ImageButton developModeButton) {
            this.mTextTitleView = textTitleView;
            this.mTextNameView = textNameView;
            // Each unit row layout must contain views with the shared ids unit_text_view and
            // unit_enabled_checkbox, because they are looked up inside that row.
            mUnitViews = new UnitView[linearLayoutUnits.length];
            for (int i = 0; i < linearLayoutUnits.length; i++) {
                mUnitViews[i] = new UnitView(linearLayoutUnits[i], linearLayoutUnits[i].findViewById(R.id.unit_text_view), linearLayoutUnits[i].findViewById(R.id.unit_enabled_checkbox));
            }
            this.mLinearLayout = linearLayout;
            this.mSensorChangeCheckBox = checkBoxSensorChange;
            this.mCalibrationButton = calibrationButton;
            this.mManualButton = manualButton;
            this.mZeroSetButton = zeroSetButton;
            this.mSensorSetButton = sensorSetButton;
            this.mGageViewButton = gageviewButton;
            this.mSensorIndividualDisconnectButton = SensorIndividualDisconnectButton;// 센서 개별 disconnect
            this.mDevelopModeButton=developModeButton;
        }

        /**
         * Line k of the value goes to unit row k. Rows with no line become INVISIBLE and keep
         * their space, and lines beyond the fourth are dropped; for example, "5 V" shows row one
         * and hides rows two to four.
         */
        public void setUnitText(String value) {
            String[] splitValue = value.split("\n");
            for (int i = 0; i < mUnitViews.length; i++) {
                if (i < splitValue.length) {
                    mUnitViews[i].mView.setVisibility(View.VISIBLE);
                    mUnitViews[i].mUnitTextView.setText(splitValue[i]);
                } else {
                    mUnitViews[i].mView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Returns the checkbox states by unit index, in the same order as the unit rows.
         */
        public boolean[] getVisibledMeasureByUnit() {
            boolean[] resultArray = new boolean[mUnitViews.length];
            for (int i = 0; i < resultArray.length; i++) {
                resultArray[i] = mUnitViews[i].mEnabledMeasureCheckBox.isChecked();
            }
            return resultArray;
        }

        /**
         * Checks every unit; onChangeSensor calls this before applying per-sensor unchecks.
         */
        public void clearCheckBoxs() {
            for (UnitView view : mUnitViews) {
                view.mEnabledMeasureCheckBox.setChecked(true);
            }
        }

        /**
         * One unit row: the row layout whose visibility setUnitText toggles, the value text and
         * the measure checkbox.
         */
        class UnitView {
            private final View mView;
            private final TextView mUnitTextView;
            private final CheckBox mEnabledMeasureCheckBox;

            UnitView(View view, TextView unitTextView, CheckBox enabledMeasureCheckBox) {
                this.mView = view;
                this.mUnitTextView = unitTextView;
                this.mEnabledMeasureCheckBox = enabledMeasureCheckBox;
            }
        }
    }
}
