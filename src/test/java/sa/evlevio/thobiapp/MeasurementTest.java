/*
 * Drives the measurement screens end to end under Robolectric: choosing a measurement method, the
 * guided three-photo capture with its instruction videos and level gauge, the upload of the Images
 * record and photos, and the two sample-thobe flows that end in checkout. Each test starts the app
 * at home through AppHost and often prepares a BackendServer whose records and uploaded files it
 * inspects afterwards. Tests move between screens by clicking views or calling the activities'
 * click handlers, then starting the next queued intent. Photos are made in memory as JPEG bytes,
 * handed to the Camera2Fragment, and compared with the files the app writes under its private
 * image_files directory. Injected sensor events, permission answers and a small content provider
 * that serves a picked video play the parts of the hardware, the permission prompt and the
 * gallery. Tests that change backend settings or the catalogue put the old values back in a
 * finally block.
 */
package sa.evlevio.thobiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import backend.BackendServer;
import host.AppHost;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.fragments.Camera2Fragment;
import sa.evlevio.thobiapp.fragments.PreviewImagesFragment;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.views.CustomVideoView;

/** Jobs 9-14: measurement method, guided capture with the instruction videos, upload, sample thobe (with video). */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * Shared by the tests and helpers for shadow lookups, permission grants, intents and the app's
     * private directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------------ jobs

    /** Job 9: "new measurements" in the cart, then each measurement method opens its screen. */
    @Test
    public void measurementMethodOpensTheChosenScreen() {
        AppHost.startToHome();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The spinner may appear only after the cart has loaded, so the test waits up to 10
        // seconds before selecting its second entry (index 1).
        assertTrue(AppHost.waitFor(() -> cart.findViewById(R.id.subject_name_spinner) != null, 10000));
        ((android.widget.Spinner) cart.findViewById(R.id.subject_name_spinner)).setSelection(1);
        AppHost.waitFor(() -> true, 300);
        cart.findViewById(R.id.shopping_cart_next_button).performClick();
        MeasurementMethodActivity method = AppHost.startNext(MeasurementMethodActivity.class);
        method.onNextClicked(null);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only what
        // the following click starts.
        Intent images = shadowOf(app).getNextStartedActivity();
        assertEquals(PreCaptureActivity.class.getName(), images.getComponent().getClassName());
        // The default passed is true, so this passes only if the intent explicitly carries
        // CheckValidImages set to false.
        assertFalse(images.getBooleanExtra("CheckValidImages", true));
        method.findViewById(R.id.sample_thobe_radio_button_text_view).performClick();
        method.onNextClicked(null);
        AppHost.startNext(SampleThobeActivity.class);
        method.findViewById(R.id.sample_thobe_with_adjustment_image_view).performClick();
        method.onNextClicked(null);
        AppHost.startNext(SampleThobeWithAdjustmentActivity.class);
    }

    /**
     * Jobs 10, 12 and 11: home → subject data → checklist → intro and pose videos → gauge, camera, preview three
     * times → upload → capture complete → checkout.
     */
    @Test
    public void guidedCaptureUploadsThreePhotosAndGoesToCheckout() {
        MainActivity main = AppHost.startToHome();
        // The returned backend is kept so the Images record and the uploaded photos can be read
        // back at the end.
        BackendServer backend = AppHost.prepare();
        // Registers the accelerometer and magnetometer; without them the gauge shows "device not
        // supported" (see captureWithoutSensorsShowsDeviceNotSupported).
        addSensors();
        main.goToCapture(null);
        PreCaptureActivity pre = AppHost.startNext(PreCaptureActivity.class);
        // The camera permission is asked first; the pages come after the grant.
        assertEquals(Manifest.permission.CAMERA, shadowOf(pre).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with a grant result lets the activity go on to build its pages.
        AppHost.answerPermission(pre, 1, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppHost.waitFor(() -> pre.findViewById(R.id.subject_name_edit_text) != null, 5000));
        ((EditText) pre.findViewById(R.id.subject_name_edit_text)).setText("Ahmed");
        ((EditText) pre.findViewById(R.id.customer_age_edit_text)).setText("30");
        ((EditText) pre.findViewById(R.id.subject_height_edit_text)).setText("175");
        // Height "175" is in centimetres; the backend record later holds 1750 millimetres.
        pre.findViewById(R.id.subject_height_next_button).performClick();
        AppHost.waitFor(() -> true, 300);
        View next = pre.findViewById(R.id.checklist_next_button);
        // Next stays disabled until every one of the four checklist boxes has been ticked.
        assertFalse(next.isEnabled());
        for (int id : new int[] {R.id.checkBox_1, R.id.checkBox_2, R.id.checkBox_3, R.id.checkBox_4}) {
            pre.findViewById(id).performClick();
        }
        assertTrue(next.isEnabled());
        next.performClick();

        VideoActivity intro = AppHost.startNext(VideoActivity.class);
        // The intro video can be seeked forward, unlike the pose videos checked below.
        assertTrue(((CustomVideoView) intro.findViewById(R.id.video_view)).canSeekForward());
        VideoActivity firstPose = finishVideo(intro, VideoActivity.class);
        // A pose video cannot be skipped: no seeking forward.
        CustomVideoView poseVideo = firstPose.findViewById(R.id.video_view);
        assertFalse(poseVideo.canSeekForward());
        // With a 10000 ms duration, a seek to 5000 is inside the video, so a position still at 0
        // shows the seek was refused, not clamped.
        shadowOf(poseVideo).setDuration(10000);
        poseVideo.seekTo(5000);
        assertEquals(0, poseVideo.getCurrentPosition());
        CaptureActivity capture = finishVideo(firstPose, CaptureActivity.class);

        // Front spread: the gauge waits for the phone to be held level, then the camera opens.
        assertEquals(0, pager(capture).getCurrentItem());
        holdPhoneLevel(capture);
        assertEquals(1, pager(capture).getCurrentItem());
        assertEquals(View.VISIBLE, fragment(capture, Camera2Fragment.class).guidelinesFrontSpreadImageView.getVisibility());
        // The level reading is sent again while on the camera page, before the shutter is pressed.
        holdPhoneLevel(capture);
        takePhoto(capture, jpeg(40, 30));
        capture.onApproveImagesClicked(null);
        // The stored file is compared with the re-encoded bytes from savedAs, not the raw JPEG
        // handed to the camera.
        assertArrayEquals(savedAs(jpeg(40, 30)), stored("front_spread.jpg"));

        // peek leaves the intent queued, so the startNext in the loop below can still start that
        // pose video.
        double spreadRoll = shadowOf(app).peekNextStartedActivity().getDoubleExtra("FrontSpreadRollAngle", 0);
        // The level pose from holdPhoneLevel gives a roll near 90 degrees; one degree of tolerance
        // absorbs float rounding.
        assertEquals(90, spreadRoll, 1);
        // Step 0 takes the front photo and step 1 the side photo; widths 30 and 31 make the two
        // JPEGs differ so each stored file can be matched to its step.
        for (int step = 0; step < 2; step++) {
            VideoActivity pose = AppHost.startNext(VideoActivity.class);
            if (step == 0) {
                // The camera permission taken back during the pose video, granted again at the prompt.
                shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            }
            CaptureActivity camera = finishVideo(pose, CaptureActivity.class);
            if (step == 0) {
                // While the permission is denied the pager gets no adapter, so no camera page
                // exists until the grant below.
                assertNull(pager(camera).getAdapter());
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
                AppHost.answerPermission(camera, 1, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            }
            assertEquals(1, pager(camera).getCurrentItem());
            takePhoto(camera, jpeg(30 + step, 40));
            camera.onApproveImagesClicked(null);
        }
        assertArrayEquals(savedAs(jpeg(30, 40)), stored("front.jpg"));
        assertArrayEquals(savedAs(jpeg(31, 40)), stored("side.jpg"));

        UploadImagesActivity upload = AppHost.startNext(UploadImagesActivity.class);
        // The upload talks to the backend, so the test waits up to 20 seconds for Next to become
        // enabled.
        assertTrue(AppHost.waitFor(() -> upload.nextButton.isEnabled(), 20000));
        assertEquals(View.VISIBLE, upload.captureCompleteTextView.getVisibility());
        Images images = (Images) EvlevioApp.getInstance().cache.get("images");
        JsonObject record = backend.record("images", images.getId());
        assertTrue(record.get("uploaded").getAsBoolean());
        assertEquals("Ahmed", record.get("subjectName").getAsString());
        // 175 cm from the form times 10 gives 1750 mm.
        assertEquals(1750, record.get("subjectHeightMm").getAsInt());
        // The angle sent in the intent must reach the record unchanged, so the tolerance is only
        // 1e-9.
        assertEquals(spreadRoll, record.get("frontSpreadRollAngle").getAsDouble(), 1e-9);
        for (String photo : new String[] {"front_spread", "front", "side"}) {
            // Each photo is stored on the server under /uploads/customers/<customer
            // id>/images/<images id>/<name>.jpg.
            assertNotNull(photo, backend.uploadedFile("/uploads/customers/" + images.getCustomer().getId()
                    + "/images/" + images.getId() + "/" + photo + ".jpg"));
        }
        // After a finished upload the side photo is gone; a stored side photo is what marks an
        // upload as pending (see pendingUploadIsOfferedAndResumed).
        assertNull(InternalStorageFileIO.readBitmapFromFileSystem(app, "side.jpg"));
        upload.onCaptureCompleteFragmentNextClicked(null);
        assertCheckout();
    }

    /** Job 13: name and age → sample-thobe Images record → checkout. */
    @Test
    public void sampleThobeCreatesTheRecordAndGoesToCheckout() {
        AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        SampleThobeActivity sample = Robolectric.buildActivity(SampleThobeActivity.class).setup().get();
        sample.subjectNameEditText.setText("Omar");
        sample.onNextClicked(null);
        // With the age still empty, Next sets an error on the age field instead of sending the
        // record.
        assertNotNull(sample.customerAgeEditText.getError());
        sample.customerAgeEditText.setText("40");
        // Counting the records first means the new one is the entry at index before.
        int before = backend.records("images").size();
        sample.onNextClicked(null);
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        // Index before picks the record this submit created, even when earlier tests left records
        // behind.
        JsonObject record = backend.records("images").get(before);
        assertEquals("sample_thobe", record.get("measurementMethod").getAsString());
        assertEquals("Omar", record.get("subjectName").getAsString());
        assertCheckout();
    }

    /** Job 14: name, age and a picked video → Images record → video "compressed" and uploaded → checkout. */
    @Test
    public void sampleThobeWithAdjustmentUploadsThePickedVideo() throws Exception {
        AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        SampleThobeWithAdjustmentActivity sample =
                Robolectric.buildActivity(SampleThobeWithAdjustmentActivity.class).setup().get();
        sample.subjectNameEditText.setText("Saad");
        sample.customerAgeEditText.setText("35");
        sample.onNextClicked(null);
        // Next without an attached video only opens the no-video dialog.
        assertDialog(sample, "No Video Attached Dialog Tag");
        // 300 × 1024 = 307200 bytes; one byte is set to 42 so the upload comparison checks
        // content, not just length.
        byte[] video = new byte[300 * 1024];
        video[7] = 42;
        pickVideo(sample, video);
        sample.onNextClicked(null);
        assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
        // The newest record is the last one in the list.
        JsonObject record = backend.records("images").get(backend.records("images").size() - 1);
        assertEquals("sample_thobe_with_adjustments", record.get("measurementMethod").getAsString());
        // The upload path is built from the signed-in customer's id and the new record's id.
        long customerId = CustomerService.getInstance().getCustomer().getId();
        assertArrayEquals(video, backend.uploadedFile("/uploads/customers/" + customerId + "/images/"
                + record.get("id").getAsLong() + "/sample_thobe_adjustments_video.mp4"));
        assertCheckout();
    }

    // ------------------------------------------------------------------ branches

    /** A retake goes back to the camera, and approving then keeps the new photo, not the first. */
    @Test
    public void retakeReplacesThePhoto() {
        AppHost.startToHome();
        // Granted before the activity is built, so no permission prompt comes first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra("TakingFrontImage", true)).setup().get();
        takePhoto(capture, jpeg(20, 20));
        capture.onRetakeImagesClicked(null);
        // A retake sends the pager back to the camera page (index 1).
        assertEquals(1, pager(capture).getCurrentItem());
        takePhoto(capture, jpeg(50, 60));
        capture.onApproveImagesClicked(null);
        assertArrayEquals(savedAs(jpeg(50, 60)), stored("front.jpg"));
        // Also checks that the first photo, 20 × 20, did not survive the retake.
        assertFalse(java.util.Arrays.equals(savedAs(jpeg(20, 20)), stored("front.jpg")));
    }

    /** A stored side photo means an unfinished upload: PreCapture offers it and the upload resumes. */
    @Test
    public void pendingUploadIsOfferedAndResumed() {
        AppHost.startToHome();
        BackendServer backend = AppHost.prepare();
        // Id 0 is written with the pending Images JSON and all three photos, so PreCapture finds
        // an unfinished upload.
        leavePendingImages(0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreCaptureActivity pre = Robolectric.buildActivity(PreCaptureActivity.class).setup().get();
        androidx.fragment.app.DialogFragment dialog = assertDialog(pre, "Upload pending Images Confirmation Dialog Tag");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        UploadImagesActivity upload = AppHost.startNext(UploadImagesActivity.class);
        assertTrue(AppHost.waitFor(() -> upload.nextButton.isEnabled(), 20000));
        Images images = (Images) EvlevioApp.getInstance().cache.get("images");
        assertTrue(backend.record("images", images.getId()).get("uploaded").getAsBoolean());
    }

    /** An upload the server refuses shows the failure dialog and keeps the photo for a retry. */
    @Test
    public void uploadFailureShowsTheFailureDialog() {
        AppHost.startToHome();
        // This id is not created through the backend, which the test expects to refuse the upload.
        leavePendingImages(987654321L);
        UploadImagesActivity upload = Robolectric.buildActivity(UploadImagesActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> upload.getSupportFragmentManager()
                .findFragmentByTag("Failure In Uploading The Images Dialog Tag") != null, 20000));
        // After the failure Next stays disabled.
        assertFalse(upload.nextButton.isEnabled());
        // The front-spread photo is kept on disk so the upload can be tried again.
        assertNotNull(InternalStorageFileIO.readBitmapFromFileSystem(app, "front_spread.jpg"));
    }

    /** The server down when a sample-thobe record is sent: its dialog, then Next and back work again. */
    @Test
    public void sampleThobeSubmitThatFailsCanBeRetriedOrLeft() throws Exception {
        AppHost.startToHome();
        SampleThobeActivity sample = Robolectric.buildActivity(SampleThobeActivity.class).setup().get();
        SampleThobeWithAdjustmentActivity adjusted =
                Robolectric.buildActivity(SampleThobeWithAdjustmentActivity.class).setup().get();
        // The adjustment screen needs a picked video before its Next sends anything.
        pickVideo(adjusted, new byte[1024]);
        for (FragmentActivity screen : new FragmentActivity[] {sample, adjusted}) {
            ((EditText) screen.findViewById(R.id.subject_name_edit_text)).setText("Omar");
            ((EditText) screen.findViewById(R.id.age_number_picker)).setText("40");
            // The click is made while the backend cannot be reached, so the submit must fail.
            assertTrue(AppHost.whileBackendDown(() -> screen.findViewById(R.id.next_button).performClick()));
            assertDialog(screen, "Failure In Uploading The Images Dialog Tag");
            // After the failure the screen is usable again: Next visible and enabled, progress bar
            // hidden.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());
            assertTrue(screen.findViewById(R.id.next_button).isEnabled());
            assertEquals(View.GONE, screen.findViewById(R.id.posting_progress_bar).getVisibility());
            // Back still finishes the screen after a failed submit.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    /** The store closed meanwhile: after the upload the store-closed screen, and back there leaves this one too. */
    @Test
    public void sampleThobeWithAdjustmentCanBeLeftAfterTheUpload() throws Exception {
        BackendServer backend = AppHost.prepare();
        // Loaded before the app starts; the closed catalogue makes the flow end on the
        // store-closed screen instead of checkout.
        backend.loadCatalogue("stubs/server/data/catalogue-closed.json");
        try {
            AppHost.startToHome();
            SampleThobeWithAdjustmentActivity sample =
                    Robolectric.buildActivity(SampleThobeWithAdjustmentActivity.class).setup().get();
            sample.subjectNameEditText.setText("Saad");
            sample.customerAgeEditText.setText("35");
            pickVideo(sample, new byte[1024]);
            sample.onNextClicked(null);
            assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
            assertEquals(StoreIsClosedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            sample.onBackPressed();
            assertTrue(sample.isFinishing());
        } finally {
            // Restores the open catalogue so later tests are not affected.
            backend.loadCatalogue("stubs/server/data/catalogue.json");
        }
    }

    /** A video over clientProperties.adjustmentVideoMaximumSizeMB is refused. */
    @Test
    public void videoOverTheSizeLimitIsRefused() throws Exception {
        BackendServer backend = AppHost.prepare();
        // The old limit is kept to be put back in the finally block.
        int old = backend.settings().get("adjustmentVideoMaximumSizeMB").getAsInt();
        backend.settings().addProperty("adjustmentVideoMaximumSizeMB", 1);
        try {
            AppHost.startToHome();
            SampleThobeWithAdjustmentActivity sample =
                    Robolectric.buildActivity(SampleThobeWithAdjustmentActivity.class).setup().get();
            // 3 × 1024 × 1024 / 2 = 1572864 bytes, 1.5 MB, above the 1 MB limit set above.
            pickVideo(sample, new byte[3 * 1024 * 1024 / 2]);
            assertDialog(sample, "Video Size Exceeds Maximum Size Dialog Tag");
            // The refused video leaves the video field empty.
            assertEquals("", ((EditText) sample.findViewById(R.id.video_uri_edit_text)).getText().toString());
        } finally {
            backend.settings().addProperty("adjustmentVideoMaximumSizeMB", old);
        }
    }

    /** Without the accelerometer and magnetometer the gauge cannot work: "device not supported". */
    @Test
    public void captureWithoutSensorsShowsDeviceNotSupported() {
        // No addSensors call here, so the sensor manager offers neither an accelerometer nor a
        // magnetometer.
        AppHost.startToHome();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra("TakingFrontSpreadImage", true)).setup().get();
        assertDialog(capture, "Device Not Supported Exception Dialog Tag");
    }

    /** With valid-image checking on, the step opens on its camera page after the lookup, and only the first step looks up. */
    @Test
    public void captureWithValidImageCheckingOpensTheCameraAndChecksOnce() {
        AppHost.startToHome();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class)
                .putExtra("CheckValidImages", true).putExtra("TakingFrontImage", true)).setup().get();
        // The valid-image lookup runs before the pager gets its adapter, so the test waits up to
        // 10 seconds for it.
        assertTrue(AppHost.waitFor(() -> pager(capture).getAdapter() != null, 10000));
        assertEquals(1, pager(capture).getCurrentItem());
        takePhoto(capture, jpeg(30, 40));
        capture.onApproveImagesClicked(null);
        // Default true again: passes only if the next step is told explicitly not to check, so
        // only the first step looks up.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("CheckValidImages", true));
    }

    /** Rotated on the subject form: Next and the checklist still work on the pages put back. */
    @Test
    public void subjectFormAndChecklistWorkAfterRotation() {
        AppHost.startToHome();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // setup runs the full create-start-resume cycle so the form fields exist before they are
        // filled.
        ActivityController<PreCaptureActivity> controller = Robolectric.buildActivity(PreCaptureActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> controller.get().findViewById(R.id.subject_name_edit_text) != null, 5000));
        ((EditText) controller.get().findViewById(R.id.subject_name_edit_text)).setText("Ali");
        ((EditText) controller.get().findViewById(R.id.customer_age_edit_text)).setText("20");
        ((EditText) controller.get().findViewById(R.id.subject_height_edit_text)).setText("170");
        // recreate tears the activity down and builds a new one as a configuration change such as
        // rotation does; later lookups use the new instance.
        PreCaptureActivity pre = controller.recreate().get();
        assertTrue(AppHost.waitFor(() -> pre.findViewById(R.id.subject_height_next_button) != null, 5000));
        pre.findViewById(R.id.subject_height_next_button).performClick();
        AppHost.waitFor(() -> true, 300);
        // After Next the pager is on the checklist page (index 1).
        assertEquals(1, pager(pre).getCurrentItem());
        for (int id : new int[] {R.id.checkBox_1, R.id.checkBox_2, R.id.checkBox_3, R.id.checkBox_4}) {
            pre.findViewById(id).performClick();
        }
        assertTrue(pre.findViewById(R.id.checklist_next_button).isEnabled());
    }

    /** Rotated on the camera page: the photo still reaches the preview and is saved on approval. */
    @Test
    public void captureWorksAfterRotation() {
        AppHost.startToHome();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app, CaptureActivity.class).putExtra("TakingFrontImage", true)).setup().recreate().get();
        takePhoto(capture, jpeg(30, 40));
        capture.onApproveImagesClicked(null);
        assertArrayEquals(savedAs(jpeg(30, 40)), stored("front.jpg"));
    }

    // ------------------------------------------------------------------ helpers

    private void addSensors() {
        // Sensors are added to the application's SensorManager shadow, which the activities'
        // sensor manager lookups see.
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Gravity along the phone's long side and a magnetic field into the screen: pitch 0, roll 90. */
    private void holdPhoneLevel(CaptureActivity capture) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Events are dropped if no listener has registered yet, so the test waits up to 5 seconds
        // for the gauge to register.
        assertTrue(AppHost.waitFor(() -> !shadowOf(manager).getListeners().isEmpty(), 5000));
        ShadowSensorManager shadow = shadowOf(manager);
        // Gravity of 9.81 along the y axis only; an orientation needs both the accelerometer and
        // the magnetometer readings, so both events are sent.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0f, 9.81f, 0f}).build());
        // The magnetic field has components along y and into the screen (negative z).
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0f, 20f, -40f}).build());
        AppHost.waitFor(() -> true, 200);
    }

    /** Presses the shutter; the camera shadow gives no frame, so the JPEG a camera would give is handed on. */
    private void takePhoto(CaptureActivity capture, byte[] jpeg) {
        // The camera fragment and its view may be created after the page switch, so both are
        // awaited.
        assertTrue(AppHost.waitFor(() -> fragment(capture, Camera2Fragment.class) != null
                && fragment(capture, Camera2Fragment.class).getView() != null, 5000));
        Camera2Fragment camera = fragment(capture, Camera2Fragment.class);
        camera.getView().findViewById(R.id.take_photo_button).performClick();
        // The JPEG bytes are handed straight to the fragment's JPEG callback after the shutter
        // click.
        camera.onJpegTaken(jpeg);
        // Page 2 is the preview; the approve button shows there once the photo arrives.
        assertTrue(AppHost.waitFor(() -> pager(capture).getCurrentItem() == 2, 5000));
        assertEquals(View.VISIBLE, fragment(capture, PreviewImagesFragment.class).approveImagesButton.getVisibility());
    }

    /** Plays the video to its end, then presses Done and starts what it opens. */
    private <T extends Activity> T finishVideo(VideoActivity video, Class<T> next) {
        View done = video.findViewById(R.id.done_from_video_button);
        // Done stays hidden until the video has played to its end.
        assertEquals(View.GONE, done.getVisibility());
        CustomVideoView view = video.findViewById(R.id.video_view);
        // The completion listener is called directly with a null player to end the video.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        return AppHost.startNext(next);
    }

    /**
     * The same view id serves the capture and pre-capture pagers, so this works for both
     * activities.
     */
    private static ViewPager2 pager(Activity activity) {
        return activity.findViewById(R.id.activity_capture_view_pager);
    }

    /**
     * Returns the first fragment of the type, or null when none is attached yet, which the waitFor
     * conditions in the callers rely on.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * A blank bitmap of the given size compressed at quality 90; the size alone tells one test
     * photo from another.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The file CaptureActivity writes for an approved JPEG. */
    private static byte[] savedAs(byte[] jpeg) {
        // Decodes the JPEG and re-encodes it at quality 100, giving bytes that can differ from the
        // input, so comparisons with stored files use this result.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private byte[] stored(String name) {
        try {
            // Reads from the app's private image_files directory.
            return Files.readAllBytes(new File(app.getDir("image_files", Context.MODE_PRIVATE), name).toPath());
        } catch (java.io.IOException e) {
            // A missing or unreadable file fails the test as an assertion, and the helper can be
            // called inline without a checked exception.
            throw new AssertionError(e);
        }
    }

    private static androidx.fragment.app.DialogFragment assertDialog(FragmentActivity activity, String tag) {
        // The wait's result is not checked here; the assertNotNull below fails with the tag as its
        // message when the dialog never appeared.
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return (androidx.fragment.app.DialogFragment) dialog;
    }

    private void assertCheckout() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckoutActivity2.class.getName(), intent.getComponent().getClassName());
        // Checkout must open on the fragment selected by the string "0".
        assertEquals("0", intent.getStringExtra("TargetedFragment"));
    }

    /** The gallery's part: a picked video comes back as the activity result, a content:// Uri of its provider. */
    private void pickVideo(SampleThobeWithAdjustmentActivity sample, byte[] content) throws Exception {
        // The provider below always serves this cache file, so each call replaces the video that
        // will be picked.
        Files.write(new File(app.getCacheDir(), "picked.mp4").toPath(), content);
        Robolectric.setupContentProvider(Gallery.class, "media");
        sample.findViewById(R.id.attach_video_button).performClick();
        // The attach button must start an ACTION_PICK intent.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning RESULT_OK with the content Uri makes the screen read the video through the
        // provider.
        shadowOf(sample).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/1")));
    }

    /** The device's media provider: hands the picked video over as a file descriptor. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The Uri and mode are not consulted: every call opens picked.mp4 in the cache
            // directory read-only.
            return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.mp4"),
                    android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the MP4 video type.
            return "video/mp4";
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Querying, inserting, deleting and updating are not supported: these return null or
            // 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What a capture leaves when the app stops before its upload ends: the Images JSON and the photos. */
    private void leavePendingImages(long id) {
        // The record gets the images method, the current customer and camera, subject "Pending"
        // and 1700 mm height.
        Images images = new Images();
        images.setId(id);
        images.setMeasurementMethod(Images.MeasurementMethod.images);
        images.setCustomer(CustomerService.getInstance().getCustomer());
        images.setCamera(CameraService.getInstance().getCamera());
        images.setSubjectName("Pending");
        images.setSubjectHeightMm(1700);
        // The serialized record is saved under the name "images" in internal storage.
        InternalStorageFileIO.writeJsonToFileSystem(app, EvlevioObjectToJsonSerializer.getInstance().serialize(images), "images");
        Bitmap photo = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // The same 10 × 20 bitmap is written as each of the three photos at quality 100.
        for (String name : new String[] {"front_spread.jpg", "front.jpg", "side.jpg"}) {
            InternalStorageFileIO.writeBitmapToFileSystem(app, photo, name, InternalStorageFileIO.COMPRESS_FORMAT_JPEG, 100);
        }
    }
}
