package sa.evlevio.thobiapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.util.Arrays;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Second page of CaptureActivity: a Camera2 preview of the back camera under the current pose's
 * guideline and silhouette overlays, and a button that takes one JPEG still. The bytes go to the
 * host with the azimuth, pitch and roll (degrees) read from the sensors when the button was
 * pressed, computed in the same remapped frame as GaugeFragment (upright phone: pitch ~0, roll
 * ~90).
 * <p>
 * The host calls onPause and onResume directly around the preview page, and the pager calls them
 * too, so both are idempotent. Camera callbacks run on a background HandlerThread; the host
 * listener is always called on the main thread. Without the CAMERA permission or a camera the
 * preview stays black and the button only logs.
 */
public class Camera2Fragment extends Fragment implements SensorEventListener {

    private static final String TAG = "Camera2Fragment";

    // UI Widgets. The overlays start GONE; the host shows the current step's pair.
    public ImageView guidelinesFrontSpreadImageView, silhouetteFrontSpreadImageView;
    public ImageView guidelinesFrontImageView, silhouetteFrontImageView;
    public ImageView guidelinesSideImageView, silhouetteSideImageView;
    private TextureView textureView;

    // Activity interaction listener
    public OnFragmentInteractionListener fragmentInteractionListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Guards the camera objects, which the background callbacks and the main thread both touch.
     */
    private final Object cameraLock = new Object();
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Size previewSize;
    private int jpegOrientation;
    /**
     * Bumped by every open and close, so callbacks of an older open close what they receive.
     */
    private int openGeneration;
    /**
     * True from onResume to onPause.
     */
    private volatile boolean cameraActive;
    /**
     * True from a shot until its JPEG reaches the host or the capture fails.
     */
    private volatile boolean capturing;

    private SensorManager sensorManager;
    private final float[] rotationMatrix = new float[9], remappedMatrix = new float[9], orientation = new float[3];
    private float[] gravity, geomagnetic;
    /**
     * Latest azimuth, pitch and roll in degrees, and the copy taken when the button was pressed.
     */
    private volatile double[] angles = new double[3], shotAngles;

    public Camera2Fragment() {}

    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment Camera2Fragment.
     */
    public static Camera2Fragment newInstance() {
        Camera2Fragment fragment = new Camera2Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Keeps the host as the listener; it must implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            fragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Starts the background thread that receives the camera callbacks for the fragment's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundThread = new HandlerThread("Camera2Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Inflates fragment_camera2, binds the overlays and wires the capture button. The front and
     * side steps open straight on this page, so their overlays are shown here from the host's
     * TakingFrontImage and TakingSideImage extras; front spread is shown by the host after the
     * gauge.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera2, container, false);
        textureView = view.findViewById(R.id.camera_texture_view);
        guidelinesFrontSpreadImageView = view.findViewById(R.id.guidelines_front_spread_image_view);
        silhouetteFrontSpreadImageView = view.findViewById(R.id.silhouette_front_spread_image_view);
        guidelinesFrontImageView = view.findViewById(R.id.guidelines_front_image_view);
        silhouetteFrontImageView = view.findViewById(R.id.silhouette_front_image_view);
        guidelinesSideImageView = view.findViewById(R.id.guidelines_side_image_view);
        silhouetteSideImageView = view.findViewById(R.id.silhouette_side_image_view);
        EvlevioButton takePhotoButton = view.findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(v -> takePicture());

        Intent intent = requireActivity().getIntent();
        int front = intent.getBooleanExtra("TakingFrontImage", false) ? View.VISIBLE : View.GONE;
        int side = intent.getBooleanExtra("TakingSideImage", false) ? View.VISIBLE : View.GONE;
        guidelinesFrontImageView.setVisibility(front);
        silhouetteFrontImageView.setVisibility(front);
        guidelinesSideImageView.setVisibility(side);
        silhouetteSideImageView.setVisibility(side);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (cameraActive) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
        });
        return view;
    }

    /**
     * Starts the sensors and opens the camera, or waits for the preview surface. Public because
     * the host calls it directly on retake; a second call while running does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraActive || backgroundHandler == null) {
            return;
        }
        cameraActive = true;
        Log.i(TAG, "resuming the camera");
        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            for (Sensor sensor : new Sensor[] {sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)}) {
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
        if (textureView != null && textureView.isAvailable()) {
            openCamera();
        }
    }

    /**
     * Closes the session, camera and reader and stops the sensors. Public because the host calls
     * it directly while the preview page is shown; a second call does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!cameraActive) {
            return;
        }
        cameraActive = false;
        capturing = false;
        Log.i(TAG, "pausing the camera");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        synchronized (cameraLock) {
            closeCameraLocked();
        }
    }

    /**
     * Closes the session, camera and reader, and makes callbacks of any pending open close what
     * they receive. The caller holds cameraLock.
     */
    private void closeCameraLocked() {
        openGeneration++;
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Stops the background thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * Drops the listener when the fragment leaves the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListener = null;
    }

    /**
     * Opens the first back-facing camera (else the first camera) with a JPEG reader at its
     * largest size. A missing permission, a missing camera or a camera error is only logged.
     */
    private void openCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "CAMERA permission not granted; no preview");
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager == null ? new String[0] : manager.getCameraIdList();
            if (ids.length == 0) {
                Log.w(TAG, "No camera on this device");
                return;
            }
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size jpegSize = chooseSize(map == null ? null : map.getOutputSizes(ImageFormat.JPEG), null);
            previewSize = chooseSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), jpegSize);

            // JPEG rotation for the current display rotation; a front camera mirrors the sense.
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            int displayDegrees = 90 * requireActivity().getWindowManager().getDefaultDisplay().getRotation();
            int sensorDegrees = sensorOrientation == null ? 90 : sensorOrientation;
            jpegOrientation = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT
                    ? (sensorDegrees + displayDegrees) % 360 : (sensorDegrees - displayDegrees + 360) % 360;

            // Camera buffers are landscape; in portrait the view takes the swapped ratio.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textureView.getLayoutParams();
            params.dimensionRatio = displayDegrees % 180 == 0
                    ? previewSize.getHeight() + ":" + previewSize.getWidth()
                    : previewSize.getWidth() + ":" + previewSize.getHeight();
            textureView.setLayoutParams(params);

            final int generation;
            synchronized (cameraLock) {
                // A new preview surface reopens the camera, so drop what an earlier open holds.
                closeCameraLocked();
                generation = openGeneration;
                imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(this::onImageAvailable, backgroundHandler);
            }
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    synchronized (cameraLock) {
                        if (generation != openGeneration) {
                            camera.close();
                            return;
                        }
                        cameraDevice = camera;
                    }
                    startPreview(camera, generation);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    synchronized (cameraLock) {
                        if (cameraDevice == camera) {
                            cameraDevice = null;
                            captureSession = null;
                        }
                    }
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "Camera error " + error);
                    onDisconnected(camera);
                }
            }, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
        }
    }

    /**
     * Picks the largest size, preferring the aspect ratio of {@code aspect} and at most 1920x1080
     * when {@code aspect} is given (preview). Without choices it falls back to {@code aspect}, or
     * 1280x960.
     */
    private static Size chooseSize(Size[] choices, Size aspect) {
        Size best = aspect != null ? aspect : new Size(1280, 960);
        long bestScore = -1;
        for (Size size : choices == null ? new Size[0] : choices) {
            long score = (long) size.getWidth() * size.getHeight();
            if (aspect != null) {
                if (size.getWidth() > 1920 || size.getHeight() > 1080) {
                    continue;
                }
                if ((long) size.getWidth() * aspect.getHeight() == (long) size.getHeight() * aspect.getWidth()) {
                    score += 1L << 40;
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    /**
     * Background thread: creates the session for the preview surface and the JPEG reader and
     * starts the repeating preview request.
     */
    private void startPreview(CameraDevice camera, int generation) {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            ImageReader reader;
            synchronized (cameraLock) {
                reader = generation == openGeneration ? imageReader : null;
            }
            if (texture == null || reader == null) {
                return;
            }
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            camera.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    synchronized (cameraLock) {
                        if (generation != openGeneration) {
                            session.close();
                            return;
                        }
                        captureSession = session;
                        try {
                            session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                        } catch (CameraAccessException | RuntimeException e) {
                            Log.e(TAG, "Cannot start the preview", e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "Camera session configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "Cannot create the camera session", e);
        }
    }

    /**
     * Capture button: records the current angles and requests one JPEG still into the reader.
     */
    private void takePicture() {
        synchronized (cameraLock) {
            if (capturing || cameraDevice == null || captureSession == null || imageReader == null) {
                Log.w(TAG, "Camera not ready; no photo taken");
                return;
            }
            try {
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(imageReader.getSurface());
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
                shotAngles = angles.clone();
                capturing = true;
                captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                        Log.e(TAG, "Capture failed: " + failure.getReason());
                        capturing = false;
                    }
                }, backgroundHandler);
            } catch (CameraAccessException | RuntimeException e) {
                Log.e(TAG, "Cannot take the photo", e);
                capturing = false;
            }
        }
    }

    /**
     * Background thread: copies the JPEG out of the reader's image and hands it on.
     */
    private void onImageAvailable(ImageReader reader) {
        try (Image image = reader.acquireLatestImage()) {
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                onJpegTaken(bytes);
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "Reader closed before the JPEG was read", e);
        }
    }

    /**
     * The single hand-off of a taken JPEG: posts the bytes with the angles of the shot (or the
     * current ones when no shot was requested) to the host on the main thread. The ImageReader
     * path ends here; a run without camera frames can call it with the bytes a camera would give.
     */
    public void onJpegTaken(byte[] bytes) {
        double[] shot = shotAngles != null ? shotAngles : angles.clone();
        shotAngles = null;
        mainHandler.post(() -> {
            capturing = false;
            if (fragmentInteractionListener != null) {
                fragmentInteractionListener.onCamera2FragmentInteraction(bytes, shot[0], shot[1], shot[2]);
            }
        });
    }

    /**
     * Updates azimuth, pitch and roll in degrees from accelerometer plus magnetometer, remapped as
     * in GaugeFragment (device Y as world X).
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        if (gravity == null || geomagnetic == null
                || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);
        angles = new double[] {Math.toDegrees(orientation[0]), Math.toDegrees(orientation[1]), Math.toDegrees(orientation[2])};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * This interface must be implemented by activities that contain this fragment. It receives
     * the JPEG bytes and the azimuth, pitch and roll in degrees at the moment of the shot.
     */
    public interface OnFragmentInteractionListener {
        void onCamera2FragmentInteraction(byte[] imageBytes, double angle, double pitch, double roll);
    }
}
