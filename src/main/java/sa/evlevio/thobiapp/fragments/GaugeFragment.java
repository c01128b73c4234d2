/*
 * Turns accelerometer and magnetometer readings into device orientation and reports when the
 * device is held level. onCreateView looks up the sensor service and both sensors. onResume
 * registers for both sensors and onPause removes them, so readings only arrive while the fragment
 * is resumed. Each reading keeps the latest values of its own sensor; once both sensors have
 * reported, it builds a rotation matrix, remaps its axes, and passes the angles to the gauge view.
 * The host's single callback fires when a sensor is missing and also when pitch and roll fall
 * inside the level window.
 */
package sa.evlevio.thobiapp.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import sa.evlevio.thobiapp.CaptureActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.views.GaugeRotation;

/**
 * Fragment class for the capture client
 */
public class GaugeFragment extends Fragment implements SensorEventListener {

    private static final String TAG = "GaugeFragment";

    // UI Widgets
    private GaugeRotation gaugeTiltCalibrated;
    /**
     * Reused on every reading: getOrientation writes azimuth, pitch and roll into it, in radians
     * and in that order.
     */
    float[] orientation = new float[3];
    float azimuth = 0f;
    float pitch = 0f;
    float roll = 0f;
    /**
     * Whole degrees from Math.toDegrees, cut toward zero by the int cast: 1.57 rad gives 89.95
     * degrees, stored as 89.
     */
    int azimuthAngle = 0, pitchAngle = 0, rollAngle = 0;
    private SensorManager mSensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    /**
     * Each holds the last value array seen from its sensor and stays null until that sensor first
     * reports.
     */
    float[] mGravity;
    float[] mGeomagnetic;

    /**
     * Reset to false each time the view is created.
     */
    public boolean onView;

    // Activity interaction listener variables
    public OnFragmentInteractionListener fragmentInteractionListener;

    public GaugeFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment .
     * @return A new instance of fragment GaugeFragment.
     */
    public static GaugeFragment newInstance() {
        // The argument Bundle is left empty; the fragment takes no parameters.
        GaugeFragment fragment = new GaugeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    // UI Initialization
    private void initUI(View view) {

        // Gauge widgets
        gaugeTiltCalibrated = (GaugeRotation) view.findViewById(R.id.gauge_tilt_calibrated);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that lacks the listener throws. The listener is therefore set from
        // attach until onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            fragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "called onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gauge, container, false);

        // Keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stored here because onResume and onPause both use it, and they run only after the view
        // exists.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            ((CaptureActivity) getActivity()).isGaugeSupported = false;
            fragmentInteractionListener.onGaugeFragmentInteraction();
        }

        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The flag is set on the CaptureActivity before the callback runs. This lets the host tell
        // an unsupported device apart from the level signal, which uses the same method.
        if (accelerometer == null || magnetometer == null) {
            ((CaptureActivity) getActivity()).isGaugeSupported = false;
            fragmentInteractionListener.onGaugeFragmentInteraction();
        }

        onView = false;
        // Init UI widgets
        initUI(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListener = null;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "called onPause");
        super.onPause();
        // Stops updates for both sensors at once, so no reading reaches the gauge while paused.
        mSensorManager.unregisterListener(this);
        Log.i(TAG, "Finished onPause");
    }

    @Override
    public void onResume() {
        Log.i(TAG, "called onResume");
        super.onResume();

        mSensorManager.registerListener(this,accelerometer,100000, 1000000);    // 10 Hz sampling, up to 1 s report latency
        mSensorManager.registerListener(this,magnetometer,100000, 1000000);     // 10 Hz sampling, up to 1 s report latency
        Log.i(TAG, "Finished onResume");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            mGeomagnetic = event.values;
        }

        // Orientation needs both a gravity and a magnetic reading, so nothing is computed until
        // each sensor has reported at least once.
        if (mGravity != null && mGeomagnetic != null){
            float R[] = new float[9];
            float I[] = new float[9];
            float remappedR[] = new float[9];

            // Returns false when the inputs give no usable matrix, for example in free fall; the
            // gauge and angles then keep their last values.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

            if (success){
                // Maps the device's Y axis to the new X and its negative X to the new Y. This
                // turns the frame a quarter turn about the screen normal before the angles are
                // taken.
                SensorManager.remapCoordinateSystem(R,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                        remappedR);

                SensorManager.getOrientation(remappedR,orientation);

                // The gauge receives the raw radians; the degree values below serve only the level
                // check.
                gaugeTiltCalibrated.updateRotation(orientation);

                azimuth = orientation[0];
                pitch = orientation[1];
                roll = orientation[2];

                // Worked case: pitch 0.05 rad gives 2.86, so 2, and roll 1.57 rad gives 89. Both
                // lie inside the window, so the listener is called.
                azimuthAngle =   (int)Math.toDegrees(orientation[0]);
                pitchAngle =   (int)Math.toDegrees(orientation[1]); // from 0 to +- 90
                rollAngle =   (int)Math.toDegrees(orientation[2]);

                // Device held level: notify the activity
                if(pitchAngle > -5.0 && pitchAngle < 5 && rollAngle > 85 && rollAngle < 95){
                    fragmentInteractionListener.onGaugeFragmentInteraction();
                }

            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * One callback serves both a missing-sensor report and a device-held-level report.
         */
        void onGaugeFragmentInteraction();
    }

}
