/*
 * Runs a three-stage photo capture (front spread, front, then side) over a ViewPager2 of gauge
 * (page 0), camera (page 1) and preview (page 2) fragments, keeping each stage's JPEG bytes and
 * pitch, roll and Azmith angles in fields. Each launch handles the one stage chosen by intent
 * extras. The camera fragment hands back bytes and angles, the preview page shows them, and
 * approving writes the JPEG to internal storage and starts VideoActivity with the next stage's
 * flag and the angles gathered so far, using the same extra keys that onCreate reads. Approving
 * the side image builds an Images object, caches it, writes its JSON and opens
 * UploadImagesActivity in a fresh task. The pager is built only after the camera permission is
 * granted, and, when CheckValidImages is set, only inside the ImagesService success callback;
 * dialogs are picked by tag and held back while the activity is paused.
 */
package sa.evlevio.thobiapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.DeviceNotSupportedException;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.Camera2Fragment;
import sa.evlevio.thobiapp.fragments.GaugeFragment;
import sa.evlevio.thobiapp.fragments.PreviewImagesFragment;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.PagerFragments;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;

/**
 * This is the capture activity that contains the 3 fragments:
 * 1- gaugeFragment : shows the orientation gauge before the first picture is taken.
 * 2- camera2Fragment : uses Camera2 API to take pictures of the subject.
 * 3- previewImagesFragment : allows the user to preview the taken image and either accept it or
 *    take it again.
 *
 * We load the XML layout file and initialize our variables.
 * We check for the Camera permission.
 * We load our 3 fragments.
 *
 * In this class:
 * 1- onCreate() : We load the XML layout file, check for the camera permission,
 *    instantiate SectionsPagerAdapter, instantiate ViewPager and show the right fragment.
 *
 * 2- checkCameraPermission(): If Camera permission is not granted, we request the permission.
 *
 * 3- onRequestPermissionsResult(): Called when the user answers the permission dialog.
 *    If the user grants the Camera permission we instantiate the SectionsPagerAdapter,
 *    instantiate ViewPager and show the right fragment. Otherwise, we ask again or
 *    inform the user that the application can't work without the permission.
 *
 * 4- onGaugeFragmentInteraction() : used for communication with gaugeFragment.
 *
 * 5- onCamera2FragmentInteraction() used for communication with camera2Fragment.
 *
 * 6- onPreviewImagesFragmentInteraction() : used for communication with previewImagesFragment.
 *
 * 7- SectionsPagerAdapter : inner adapter class extends FragmentStateAdapter, it has 3
 *    fragments as follows:
 *    1- gaugeFragment
 *    2- camera2Fragment : uses Camera2 API
 *    3- previewImagesFragment
 *
 * 8- onAsyncServiceCallSuccess(Object object) called by ImagesService when it returns a list
 *    of valid images. If the list is not empty we display a confirmation dialog.
 *    Otherwise, nothing happens.
 *
 * 9- onAsyncServiceCallFailure(Exception exception) called by a service if it catches
 *    an exception.
 */

public class CaptureActivity extends androidx.appcompat.app.AppCompatActivity
        implements Camera2Fragment.OnFragmentInteractionListener,
        GaugeFragment.OnFragmentInteractionListener,
        PreviewImagesFragment.OnFragmentInteractionListener,
        EvlevioService.EvlevioServiceListener {

    /**
     * Tag passed to every Log call in this class.
     */
    public static final String TAG = "CaptureActivity";

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult sets the granted flag
     * only when the returned code equals this value, so any other code is handled like a denial.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA_AND_STORAGE = 1;

    /**
     * Subject details read from intent extras in onCreate or onRequestPermissionsResult and passed
     * on to the next stage's intent; customerAge and subjectHeightMm stay 0 when the extra is
     * missing.
     */
    private String subjectName;
    private int customerAge;
    private int subjectHeightMm;

    // front spread image and angles
    private byte[] frontSpreadImageBytes;
    /**
     * The camera callback stores its angle argument in the Azmith field of the current stage.
     * Angles of earlier stages arrive through extras, so the side stage ends up holding all nine
     * values.
     */
    private double frontSpreadPitchAngle;
    private double frontSpreadRollAngle;
    private double frontSpreadAzmithAngle;

    // front image and angles
    private byte[] frontImageBytes;
    private double frontPitchAngle;
    private double frontRollAngle;
    private double frontAzmithAngle;

    // side image and angles
    private byte[] sideImageBytes;
    private double sidePitchAngle;
    private double sideRollAngle;
    private double sideAzmithAngle;

    /**
     * Null until one of the three setup paths builds the pager; every page switch in this class
     * goes through it.
     */
    private ViewPager2 viewPager;

    /**
     * Stage flags set from extras, or by the gauge for the front-spread stage. The approve, camera
     * and retake handlers test front spread first, then front, then side, so if more than one flag
     * is true the earliest one wins.
     */
    public boolean takingFrontSpreadImage;
    public boolean takingFrontImage;
    public boolean takingSideImage;

    // The back button is disabled once all the images are approved.
    private boolean disableBackButton;

    /**
     * Set synchronously by checkCameraPermission when the permission is already held, otherwise
     * only by onRequestPermissionsResult; onCreate builds the pager only when it is true at that
     * moment.
     */
    private boolean cameraPermissionGranted;

    /**
     * True only when the pager was built without a front or side flag, that is, with the gauge on
     * page 0. onGaugeFragmentInteraction clears it, so the gauge can advance to the camera only
     * once.
     */
    public boolean isGaugeActive;   // tells if the user is using the gauge fragment or not.
    /**
     * onCreate sets this to true and nothing in this class sets it to false; when it is false, a
     * gauge interaction shows the not-supported dialog and does not advance.
     */
    public boolean isGaugeSupported;

    /**
     * True from onPause until onResumeFragments; while it is set, showDialog defers instead of
     * calling FragmentManager.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * Set when a dialog was requested during the paused window; onResumeFragments clears it and
     * shows the dialog.
     */
    private boolean pendingShowDialog = false;
    /**
     * Identifies which dialog showDialog opens. It is the only value that tells the permission,
     * exception and confirmation dialogs apart, and only the last tag set before a deferred show
     * is used.
     */
    private String dialogTag;

    /**
     * When true, the pager is built in onAsyncServiceCallSuccess after the valid-images lookup
     * instead of directly in onCreate.
     */
    private boolean checkValidImages = false;

    /**
     * Null until the pager is set up; the approve, retake, gauge and camera handlers dereference
     * it and its fragments without checks, so they rely on setup having run.
     */
    public SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Builds the Images record from the subject fields and all nine stored angles and keeps it in
     * two places: the app cache under the key "images" and a JSON file named "images". The JPEG
     * bytes themselves are not placed in it; they were already written to the front_spread.jpg,
     * front.jpg and side.jpg files.
     */
    private void createImagesAndCacheIt() {
        Log.i(TAG, " CreateImages ");

        Customer customer = CustomerService.getInstance().getCustomer();
        CameraService cameraService = CameraService.getInstance();
        // Registers this activity as CameraService's listener, so failures reported through that
        // listener end up in onAsyncServiceCallFailure.
        cameraService.setListener( this);
        Camera camera = cameraService.getCamera();

        Images images = new Images();
        images.setMeasurementMethod(Images.MeasurementMethod.images);
        images.setCustomer(customer);

        // Calculating the subject year of birth from its age
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Only the year is subtracted. For example, an age of 30 gives a year of birth 30 below
        // the current year, and the default age 0 gives the current year itself.
        int yearOfBirth = currentYear - customerAge;

        images.setSubjectName(subjectName);
        images.setSubjectYearOfBirth(yearOfBirth);
        images.setSubjectHeightMm(subjectHeightMm);
        images.setCamera(camera);

        images.setFrontSpreadPitchAngle(frontSpreadPitchAngle);
        images.setFrontSpreadRollAngle(frontSpreadRollAngle);
        images.setFrontSpreadAzmithAngle(frontSpreadAzmithAngle);

        images.setFrontPitchAngle(frontPitchAngle);
        images.setFrontRollAngle(frontRollAngle);
        images.setFrontAzmithAngle(frontAzmithAngle);

        images.setSidePitchAngle(sidePitchAngle);
        images.setSideRollAngle(sideRollAngle);
        images.setSideAzmithAngle(sideAzmithAngle);

        // Now we create the JSON object.
        EvlevioObjectToJsonSerializer serializer = EvlevioObjectToJsonSerializer.getInstance();
        // The object is cached before serialization, so the cache entry exists even if serializing
        // or writing the file fails afterwards.
        EvlevioApp.getInstance().cache.put("images", images);

        String serializedString = serializer.serialize(images);

        // Parsing the serialized string with Gson and calling toString on the resulting element
        // re-emits it as compact JSON before it is written.
        JsonParser parser = new JsonParser();
        String imagesJson =
                parser.parse(serializedString).toString();

        // writing the images JSON to internal storage
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), imagesJson, "images");
    }


    /**
     * Showing a DialogFragment after the state has been saved is refused by FragmentManager. While
     * paused, the request is therefore only recorded, and onResumeFragments replays it with
     * whatever dialogTag holds at that time.
     */
    private void showDialog() {
        if (isStateAlreadySaved) {
            pendingShowDialog = true;
        } else {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.show(getSupportFragmentManager(), dialogTag);
        }
    }

    /**
     * If the permission is already held, the flag is set before onCreate goes on to read extras.
     * Otherwise the system dialog is requested, the flag stays false so onCreate skips setup, and
     * the same setup later runs in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
            Log.i(TAG, " PermissionGranted = true ");
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
            Log.i(TAG, " Requesting the permission ");
        }
    }

    /**
     * Approve button handler. It saves the current stage's JPEG and moves on: front spread and
     * front each start VideoActivity with the next stage's flag, while side finishes the capture
     * and goes to upload.
     */
    public void onApproveImagesClicked(View view) {
        Intent intent;
        if (takingFrontSpreadImage) {
            // Hides the approve and retake controls and the stage label on the preview page, so
            // they are no longer offered while the next activity starts.
            sectionsPagerAdapter.previewImagesFragment.approveImagesButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.retakeImagesButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontSpreadLabelTextView.setVisibility(View.INVISIBLE);

            // We can always get the JpegImage from frontSpreadImage.
            Bitmap jpegFrontSpreadBitmap = BitmapFactory.decodeByteArray(frontSpreadImageBytes, 0, frontSpreadImageBytes.length);
            // The stored bytes are decoded to a Bitmap and re-encoded as JPEG at quality 100 into
            // front_spread.jpg.
            InternalStorageFileIO.writeBitmapToFileSystem(EvlevioApp.getInstance(), jpegFrontSpreadBitmap, "front_spread.jpg", InternalStorageFileIO.COMPRESS_FORMAT_JPEG, 100);

            // The extras carry the subject details and the front-spread angles under the keys
            // onCreate reads. TakingFrontImage is the only stage flag set, so in the next onCreate
            // the front-spread and side flags default to false.
            intent = new Intent(CaptureActivity.this, VideoActivity.class);

            intent.putExtra("URL", Constants.SECOND_POSE_INSTRUCTIONS_VIDEO_URL);
            intent.putExtra("NextTo", "CaptureActivity");
            intent.putExtra("CheckValidImages", false);
            intent.putExtra("SubjectName", subjectName);
            intent.putExtra("CustomerAge", customerAge);
            intent.putExtra("SubjectHeightMm", subjectHeightMm);
            intent.putExtra("SubjectHeightMm", subjectHeightMm);
            intent.putExtra("FrontSpreadPitchAngle", frontSpreadPitchAngle);
            intent.putExtra("FrontSpreadRollAngle", frontSpreadRollAngle);
            intent.putExtra("FrontSpreadAzmithAngle", frontSpreadAzmithAngle);

            intent.putExtra("TakingFrontImage", true);
            startActivity(intent);

        } else if (takingFrontImage) {
            sectionsPagerAdapter.previewImagesFragment.approveImagesButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.retakeImagesButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontLabelTextView.setVisibility(View.INVISIBLE);

            // We can always get the JpegImage from frontImage.
            Bitmap jpegFrontBitmap = BitmapFactory.decodeByteArray(frontImageBytes, 0, frontImageBytes.length);
            // The front stage writes front.jpg the same way and forwards the front angles together
            // with the front-spread ones.
            InternalStorageFileIO.writeBitmapToFileSystem(EvlevioApp.getInstance(), jpegFrontBitmap, "front.jpg", InternalStorageFileIO.COMPRESS_FORMAT_JPEG, 100);

            intent = new Intent(CaptureActivity.this, VideoActivity.class);
            intent.putExtra("URL", Constants.THIRD_POSE_INSTRUCTIONS_VIDEO_URL);

            intent.putExtra("NextTo", "CaptureActivity");
            intent.putExtra("CheckValidImages", false);
            intent.putExtra("SubjectName", subjectName);
            intent.putExtra("CustomerAge", customerAge);
            intent.putExtra("SubjectHeightMm", subjectHeightMm);
            intent.putExtra("FrontSpreadPitchAngle", frontSpreadPitchAngle);
            intent.putExtra("FrontSpreadRollAngle", frontSpreadRollAngle);
            intent.putExtra("FrontSpreadAzmithAngle", frontSpreadAzmithAngle);
            intent.putExtra("FrontPitchAngle", frontPitchAngle);
            intent.putExtra("FrontRollAngle", frontRollAngle);
            intent.putExtra("FrontAzmithAngle", frontAzmithAngle);
            // Only the side flag is set, so the next onCreate skips the gauge and opens on the
            // camera page.
            intent.putExtra("TakingSideImage", true);
            startActivity(intent);

        } else if (takingSideImage) {
            sectionsPagerAdapter.previewImagesFragment.approveImagesButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.retakeImagesButton.setVisibility(View.INVISIBLE);

            // We can always get the JpegImage from sideImage.
            Bitmap jpegSideBitmap = BitmapFactory.decodeByteArray(sideImageBytes, 0, sideImageBytes.length);
            InternalStorageFileIO.writeBitmapToFileSystem(EvlevioApp.getInstance(), jpegSideBitmap, "side.jpg", InternalStorageFileIO.COMPRESS_FORMAT_JPEG, 100);

            // Clearing the flag before createImagesAndCacheIt leaves no stage flag set, so later
            // approve or camera events fall through every branch.
            takingSideImage = false;
            // The back button is disabled once all the images are approved.
            this.disableBackButton = true;

            // Create the images JSON object and store it in the cache and internal storage.
            this.createImagesAndCacheIt();

            // Runs after the JSON and cache have been written. NEW_TASK together with CLEAR_TASK
            // removes the capture activities from the back stack, so the upload screen cannot
            // return to them.
            intent = new Intent(CaptureActivity.this, UploadImagesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAsyncServiceCallFailure(Exception exception) {
        // Any service failure becomes a dialog whose tag ExceptionsHandler derives from the
        // exception, and showDialog then shows it now or after resume.
        exception.printStackTrace();
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);
        showDialog();
    }

    @Override
    public void onAsyncServiceCallSuccess(Object object) {
        // This is the only place the pager is built when CheckValidImages was set. A null or
        // non-List result leaves the pager and adapter unset.
        if (object != null) {
            if (object instanceof List<?>) {
                // Copies the raw list into an ArrayList so it can be held as List<Images>; the
                // element types are not checked.
                List<Images> imagesList = new ArrayList((List) object);

                // Same pager setup as in onCreate and onRequestPermissionsResult; any change to
                // one copy must be made in all three.
                sectionsPagerAdapter = new SectionsPagerAdapter(this);
                viewPager = this.findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);
                // Swiping is disabled, so pages change only through setCurrentItem calls in this
                // class.
                viewPager.setUserInputEnabled(false);
                // With three pages, a limit of 2 keeps the other two pages attached whichever page
                // is showing. The handlers rely on this when they reach into the camera and
                // preview fragments' views directly.
                viewPager.setOffscreenPageLimit(2);

                // The front and side stages open straight on the camera page. Otherwise page 0,
                // the gauge, stays current and is armed.
                if (takingFrontImage || takingSideImage) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    isGaugeActive = true;
                }

                // An empty list leaves the capture flow as is, while one or more valid images
                // brings up the new-measurement confirmation dialog.
                if (!imagesList.isEmpty()) {
                    // The object is a list of valid images.
                    dialogTag = "New Measurement Confirmation Dialog Tag";

                    showDialog();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never simply finishes this activity. Before the side image
        // is approved it restarts MainActivity in a cleared task; afterwards it does nothing.
        if (!disableBackButton) {
            Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCamera2FragmentInteraction(byte[] imageBytes, double angle, double pitch, double roll) {
        // Called by the camera fragment with the captured JPEG and its angles. imageBytes must be
        // non-null whenever a stage flag is set, because its length is read.
        Log.i(TAG, "onCamera2FragmentInteraction");

        // Pauses the camera fragment directly while the preview shows; onRetakeImagesClicked
        // resumes it with a direct onResume call.
        sectionsPagerAdapter.camera2Fragment.onPause();

        Log.i(TAG, imageBytes == null ? "imageBytes is null" : "imageBytes is not null");

        // Wrap-content size, constrained to the parent on all four sides
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Centers the captured image in the preview's parent at its natural size.
        constraintLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        constraintLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // Match-constraint size; constrained to the shown image below
        ConstraintLayout.LayoutParams cameraFocusAreaParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );


        // Each branch shows only the current stage's image and label, stores a copy of the bytes,
        // loads them into the view and stores the three angles.
        if (takingFrontSpreadImage) {
            sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontSpreadLabelTextView.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontLabelTextView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideLabelTextView.setVisibility(View.INVISIBLE);

            // We can always get the JpegImage from frontSpreadImage.
            frontSpreadImageBytes = new byte[imageBytes.length];
            // clone keeps a private copy, so later changes to the caller's array do not alter what
            // is saved on approval.
            frontSpreadImageBytes = imageBytes.clone();

            // Glide decodes and loads asynchronously into the view; the stored bytes are what
            // approval writes, not the displayed bitmap.
            Glide.with(EvlevioApp.getInstance()).load(frontSpreadImageBytes).into(sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView);
            sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.setLayoutParams( constraintLayoutParams);

            // Constraining all four edges of the focus-area view to the shown image, with
            // MATCH_CONSTRAINT size, makes the overlay cover exactly the image's bounds.
            cameraFocusAreaParams.topToTop = sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.getId();
            cameraFocusAreaParams.bottomToBottom = sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.getId();
            cameraFocusAreaParams.rightToRight = sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.getId();
            cameraFocusAreaParams.leftToLeft = sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.getId();

            sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView.setLayoutParams( cameraFocusAreaParams);
            Glide.with(EvlevioApp.getInstance()).load( R.drawable.camera_focus_area).into( sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView);

            // The callback's angle argument is stored as Azmith.
            frontSpreadPitchAngle = pitch;
            frontSpreadRollAngle = roll;
            frontSpreadAzmithAngle = angle;

        } else if (takingFrontImage) {
            sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontSpreadLabelTextView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontImageView.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontLabelTextView.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideLabelTextView.setVisibility(View.INVISIBLE);

            // We can always get the JpegImage from frontImage.
            frontImageBytes = new byte[imageBytes.length];
            frontImageBytes = imageBytes.clone();
            Glide.with(EvlevioApp.getInstance()).load(frontImageBytes).into(sectionsPagerAdapter.previewImagesFragment.frontImageView);
            sectionsPagerAdapter.previewImagesFragment.frontImageView.setLayoutParams( constraintLayoutParams);

            cameraFocusAreaParams.topToTop = sectionsPagerAdapter.previewImagesFragment.frontImageView.getId();
            cameraFocusAreaParams.bottomToBottom = sectionsPagerAdapter.previewImagesFragment.frontImageView.getId();
            cameraFocusAreaParams.rightToRight = sectionsPagerAdapter.previewImagesFragment.frontImageView.getId();
            cameraFocusAreaParams.leftToLeft = sectionsPagerAdapter.previewImagesFragment.frontImageView.getId();

            sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView.setLayoutParams( cameraFocusAreaParams);
            Glide.with(EvlevioApp.getInstance()).load( R.drawable.camera_focus_area).into( sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView);

            frontPitchAngle = pitch;
            frontRollAngle = roll;
            frontAzmithAngle = angle;

        } else if (takingSideImage) {
            sectionsPagerAdapter.previewImagesFragment.frontSpreadImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontSpreadLabelTextView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontImageView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.frontLabelTextView.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideImageView.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.previewImagesFragment.sideLabelTextView.setVisibility(View.VISIBLE);

            // We can always get the JpegImage from sideImage.
            sideImageBytes = new byte[imageBytes.length];
            sideImageBytes = imageBytes.clone();
            Glide.with(EvlevioApp.getInstance()).load(sideImageBytes).into(sectionsPagerAdapter.previewImagesFragment.sideImageView);
            sectionsPagerAdapter.previewImagesFragment.sideImageView.setLayoutParams( constraintLayoutParams);

            cameraFocusAreaParams.topToTop = sectionsPagerAdapter.previewImagesFragment.sideImageView.getId();
            cameraFocusAreaParams.bottomToBottom = sectionsPagerAdapter.previewImagesFragment.sideImageView.getId();
            cameraFocusAreaParams.rightToRight = sectionsPagerAdapter.previewImagesFragment.sideImageView.getId();
            cameraFocusAreaParams.leftToLeft = sectionsPagerAdapter.previewImagesFragment.sideImageView.getId();

            sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView.setLayoutParams( cameraFocusAreaParams);
            Glide.with(EvlevioApp.getInstance()).load( R.drawable.camera_focus_area).into( sectionsPagerAdapter.previewImagesFragment.cameraFocusAreaImageView);

            sidePitchAngle = pitch;
            sideRollAngle = roll;
            sideAzmithAngle = angle;
        }

        // Switches to the preview page even when no stage flag matched, in which case the preview
        // keeps whatever it showed before.
        viewPager.setCurrentItem(2, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        // All flags are reset here, so only extras or later interactions can set them for this
        // instance.
        cameraPermissionGranted = false;
        isGaugeActive = false;
        isGaugeSupported = true;
        this.disableBackButton = false;
        takingFrontImage = false;
        takingFrontSpreadImage = false;
        takingSideImage = false;

        // The permission check comes first, because extras are read and the pager is built only
        // when the permission is already held.
        this.checkCameraPermission();

        if (cameraPermissionGranted) {
            Intent intent = getIntent();

            this.subjectName = intent.getStringExtra("SubjectName");
            // Missing numeric extras default to 0. On the first stage no angles are present yet,
            // so all six stay 0.
            this.customerAge = intent.getIntExtra("CustomerAge", 0);
            this.subjectHeightMm = intent.getIntExtra("SubjectHeightMm", 0);
            this.frontSpreadPitchAngle = intent.getDoubleExtra("FrontSpreadPitchAngle", 0);
            this.frontSpreadRollAngle = intent.getDoubleExtra("FrontSpreadRollAngle", 0);
            this.frontSpreadAzmithAngle = intent.getDoubleExtra("FrontSpreadAzmithAngle", 0);
            this.frontPitchAngle = intent.getDoubleExtra("FrontPitchAngle", 0);
            this.frontRollAngle = intent.getDoubleExtra("FrontRollAngle", 0);
            this.frontAzmithAngle = intent.getDoubleExtra("FrontAzmithAngle", 0);

            // No extra defaults to the front-spread path: every stage flag is false, and the gauge
            // sets the front-spread flag later.
            takingFrontSpreadImage = intent.getBooleanExtra("TakingFrontSpreadImage", false);
            takingFrontImage = intent.getBooleanExtra("TakingFrontImage", false);
            takingSideImage = intent.getBooleanExtra("TakingSideImage", false);

            checkValidImages = intent.getBooleanExtra("CheckValidImages", false);

            // The pager is not built here; onAsyncServiceCallSuccess builds it once the lookup
            // answers through the listener registered on this activity.
            if (checkValidImages) {
                // Look up the valid images; if there are any, a confirmation dialog is shown.
                ImagesService imagesService = ImagesService.getInstance();
                imagesService.setListener(this);
                imagesService.getValidImagesAsync();
            } else {
                // We directly set up the fragments.
                sectionsPagerAdapter = new SectionsPagerAdapter(this);
                viewPager = this.findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);
                viewPager.setUserInputEnabled(false);
                viewPager.setOffscreenPageLimit(2);

                // From the front or side stage the camera page opens directly; otherwise the gauge
                // on page 0 is armed.
                if (takingFrontImage || takingSideImage) {
                    viewPager.setCurrentItem(1, false);

                } else {
                    isGaugeActive = true;
                }
            }
        }
    }

    @Override
    public void onGaugeFragmentInteraction() {
        // On an unsupported device the gauge shows the not-supported dialog, and the second
        // condition then stops it from advancing.
        if (!isGaugeSupported) {
            Exception exception = new DeviceNotSupportedException();
            dialogTag = ExceptionsHandler.generateExceptionTag(exception);
            showDialog();
        }
        // Advances only once from an armed gauge. It starts the front-spread stage by showing that
        // stage's guideline and silhouette overlays on the camera page.
        if (isGaugeActive && isGaugeSupported) {
            isGaugeActive = false;
            takingFrontSpreadImage = true;
            sectionsPagerAdapter.camera2Fragment.guidelinesFrontSpreadImageView.setVisibility( View.VISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontSpreadImageView.setVisibility( View.VISIBLE);
            viewPager.setCurrentItem( 1,false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isStateAlreadySaved = true;
    }

    /**
     * The preview fragment's interaction callback is left empty here; its buttons reach this
     * activity through onApproveImagesClicked and onRetakeImagesClicked.
     */
    @Override
    public void onPreviewImagesFragmentInteraction() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i(TAG, " Entered onRequestPermissionResult ");
        // Reset first, so a mismatched code or a denied result takes the denial branch.
        cameraPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA_AND_STORAGE:
                Log.i(TAG, " PERMISSIONS_REQUEST_CAMERA_AND_STORAGE =  " + PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
                // grantResults is empty when the request was cancelled. Only the first entry is
                // checked, because only the camera permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionGranted = true;
                }
        }

        // Repeats onCreate's extras reading and the three-way setup, now that the permission has
        // arrived.
        if (cameraPermissionGranted) {
            Intent intent = getIntent();

            this.subjectName = intent.getStringExtra("SubjectName");
            this.customerAge = intent.getIntExtra("CustomerAge", 0);
            this.subjectHeightMm = intent.getIntExtra("SubjectHeightMm", 0);
            this.frontSpreadPitchAngle = intent.getDoubleExtra("FrontSpreadPitchAngle", 0);
            this.frontSpreadRollAngle = intent.getDoubleExtra("FrontSpreadRollAngle", 0);
            this.frontSpreadAzmithAngle = intent.getDoubleExtra("FrontSpreadAzmithAngle", 0);
            this.frontPitchAngle = intent.getDoubleExtra("FrontPitchAngle", 0);
            this.frontRollAngle = intent.getDoubleExtra("FrontRollAngle", 0);
            this.frontAzmithAngle = intent.getDoubleExtra("FrontAzmithAngle", 0);

            takingFrontSpreadImage = intent.getBooleanExtra("TakingFrontSpreadImage", false);
            takingFrontImage = intent.getBooleanExtra("TakingFrontImage", false);
            takingSideImage = intent.getBooleanExtra("TakingSideImage", false);

            checkValidImages = intent.getBooleanExtra("CheckValidImages", false);

            if (checkValidImages) {
                // Look up the valid images; if there are any, a confirmation dialog is shown.
                ImagesService imagesService = ImagesService.getInstance();
                imagesService.setListener(this);
                imagesService.getValidImagesAsync();
            } else {
                // We directly set up the fragments.
                sectionsPagerAdapter = new SectionsPagerAdapter(this);
                viewPager = this.findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);
                viewPager.setUserInputEnabled(false);
                viewPager.setOffscreenPageLimit(2);

                if (takingFrontImage || takingSideImage) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    isGaugeActive = true;
                }
            }

        } else {
            // When the system says a rationale should be shown, the request is made again at once.
            // Otherwise, as after a denial with do-not-ask-again, further requests would not reach
            // the user, so the permission dialog is shown instead.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
                Log.i(TAG, " Requesting the permission ");
            } else {
                dialogTag = "Camera Permission Dialog Tag";
                showDialog();
            }
        }
    }

    @Override
    public void onResumeFragments() {
        // Fragments are resumed at this point, so a deferred dialog can be shown safely.
        super.onResumeFragments();
        HttpConnectionRefreshAsyncTask.refresh();
        // Clearing the flag before showDialog makes the replayed call show the dialog instead of
        // deferring it again.
        isStateAlreadySaved = false;

        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Retake button handler. It shows only the current stage's guideline and silhouette overlays
     * on the camera page, resumes the camera fragment paused in onCamera2FragmentInteraction and
     * returns to page 1.
     */
    public void onRetakeImagesClicked(View view) {
        if (takingFrontSpreadImage) {
            sectionsPagerAdapter.camera2Fragment.guidelinesFrontSpreadImageView.setVisibility( View.VISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontSpreadImageView.setVisibility( View.VISIBLE);

            sectionsPagerAdapter.camera2Fragment.guidelinesFrontImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.guidelinesSideImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteSideImageView.setVisibility( View.INVISIBLE);

        } else if (takingFrontImage) {
            sectionsPagerAdapter.camera2Fragment.guidelinesFrontImageView.setVisibility( View.VISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontImageView.setVisibility( View.VISIBLE);

            sectionsPagerAdapter.camera2Fragment.guidelinesFrontSpreadImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontSpreadImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.guidelinesSideImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteSideImageView.setVisibility( View.INVISIBLE);

        } else if (takingSideImage) {
            sectionsPagerAdapter.camera2Fragment.guidelinesSideImageView.setVisibility( View.VISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteSideImageView.setVisibility( View.VISIBLE);

            sectionsPagerAdapter.camera2Fragment.guidelinesFrontImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.guidelinesFrontSpreadImageView.setVisibility( View.INVISIBLE);
            sectionsPagerAdapter.camera2Fragment.silhouetteFrontSpreadImageView.setVisibility( View.INVISIBLE);
        }

        // Directly undoes the onPause call made when the photo was taken.
        sectionsPagerAdapter.camera2Fragment.onResume();
        viewPager.setCurrentItem(1, false);
    }

    /**
     * The three fragments are created once, in the constructor, and createFragment hands back
     * those same instances. This is what lets the activity use gaugeFragment, camera2Fragment and
     * previewImagesFragment directly. After a rotation the pager puts back its saved fragments
     * (tagged "f" + position) without calling createFragment, so the constructor takes those when
     * they exist. Positions 0, 1 and 2 map to gauge, camera and preview, and any other position
     * returns null.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        /**
         * Private to this inner class, yet the activity reads them directly, which Java allows
         * between an outer class and its inner class.
         */
        private GaugeFragment gaugeFragment;
        private Camera2Fragment camera2Fragment;
        private PreviewImagesFragment previewImagesFragment;

        public SectionsPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            // newInstance runs for each page even when a restored fragment is returned instead.
            gaugeFragment = PagerFragments.restoredOr(fragmentActivity, 0, GaugeFragment.newInstance());
            camera2Fragment = PagerFragments.restoredOr(fragmentActivity, 1, Camera2Fragment.newInstance());
            previewImagesFragment = PagerFragments.restoredOr(fragmentActivity, 2, PreviewImagesFragment.newInstance());
        }

        @Override
        public Fragment createFragment(int position) {
            // Stays null for any position outside 0 to 2.
            Fragment fragment = null;

            if (position == 0) {
                fragment = gaugeFragment;
            } else if (position == 1) {
                fragment = camera2Fragment;
            } else if (position == 2) {
                fragment = previewImagesFragment;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Must match the three positions createFragment maps.
            return 3;
        }
    }
}
