/*
 * Collects a subject's name, age and a picked video for a sample-thobe-with-adjustments
 * measurement, then sends them to the server in stages. A valid Next click calls createImages, and
 * ImagesService answers in onAsyncServiceCallSuccess or onAsyncServiceCallFailure. On success the
 * stored Images is kept, the picked video is compressed on a thread pool, and the compressed file
 * is uploaded. Each upload result plays a chain of fade alerts, and the last one opens checkout or
 * the store-closed screen. Fields shared across these callbacks hold the video Uri, the Images
 * result, the back-button lock and a deferred-dialog flag that onPause and onResumeFragments keep
 * in step.
 */
package sa.evlevio.thobiapp;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.FieldInputChecker;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoCompressorAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoCompressorAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.VideoUploaderAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.VideoUploaderOutputParameters;
import sa.evlevio.thobiapp.views.ActionBarMenu2;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Acts as the listener for the action bar menu, the compressor task, the upload task and the
 * service callbacks, so each stage of the submit flow reports back to this same instance.
 */
public class SampleThobeWithAdjustmentActivity extends AppCompatActivity
        implements ActionBarMenu2.ActionBarMenuListener,
        VideoUploaderAsyncTaskListener,
        VideoCompressorAsyncTaskListener,
        EvlevioService.EvlevioServiceListener {

    private static final String TAG = "SampleThobeWithAdjustmentActivity";
    private Intent requestFileIntent;
    /**
     * Opened in onActivityResult only to read the picked video's size, and closed again in the
     * same call.
     */
    private ParcelFileDescriptor inputParcelFileDescriptor ;
    /**
     * Set to true once onNextClicked passes validation, and cleared on a service failure or just
     * before the final navigation.
     */
    private boolean disableBackButton;
    private ActionBarMenu2 actionBarMenu;
    private ConstraintLayout videoUploadConstraintLayout;
    private ProgressBar compressUploadProgressBar;
    private ProgressBar postingProgressBar;
    private TextView compressingUploadingTextView;
    private DrawerLayout drawerLayout;
    private EvlevioButton nextButton;
    private EvlevioButton backButton;
    public EditText subjectNameEditText;
    public EditText customerAgeEditText;
    private EditText videoUriEditText;
    private Button attachVideoButton;
    /**
     * A null value means no video is attached, which onNextClicked rejects. It is cleared when a
     * new pick starts and when the picked video is over the size limit.
     */
    private Uri videoUri;
    private String subjectName;
    /**
     * Parsed from the age field and checked against 1 to 99 before createImages turns it into a
     * year of birth.
     */
    private int customerAge;
    /**
     * Kept from the service success callback because the upload, which runs only after compression
     * finishes, needs it.
     */
    private Images images;
    private Uri compressedVideoUri;
    public ImageView videoInstructionImage;
    /**
     * True between onPause and onResumeFragments, while a fragment transaction such as showing a
     * dialog could fail once the state is saved.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;
    /**
     * Set just before each showDialog call. A deferred dialog uses whatever tag is current when
     * fragments resume.
     */
    private String dialogTag;

    private void showDialog() {
        // Once the activity state has been saved, defer showing the dialog
        // until the fragments are resumed again.
        if (isStateAlreadySaved) {
            pendingShowDialog = true;
        } else {
            // The only value this dialog receives is dialogTag, passed as the fragment tag.
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogTag);
        }
    }

    /**
     * Both statuses first fade in the images-created alert: 300 ms delay, fade in, then a 6000 ms
     * hold before fading out. When the fade-out ends, the upload alert for the same status
     * follows.
     */
    private void showImagesCreationAlert(final int status) {

        final ViewGroup finalViewGroup = findViewById(R.id.images_created_successfully_alert_constraint_layout);
        // The fade-out is built first so the fade-in listener below can start it from inside its
        // callback.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setStartOffset(6000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showing video upload success / failure alert
                showVideoUploadAlert(status);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setStartOffset(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalViewGroup.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        finalViewGroup.startAnimation(fadeInAnimation);
    }

    private void showVideoUploadAlert(final int status) {

        ViewGroup viewGroup = null;
        // 1: upload succeeded, 2: upload failed
        switch (status) {
            case 1 :
                viewGroup = findViewById(R.id.video_uploaded_successfully_alert_constraint_layout);
                break;
            case 2 :
                viewGroup = findViewById(R.id.video_upload_failure_alert_constraint_layout);
                break;
            default:
                break;
        }

        // A final copy is needed because the anonymous listener below captures it.
        final ViewGroup finalViewGroup = viewGroup;
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setStartOffset(6000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Fabrics are read when the fade-out ends, not when the alert starts, so the
                // choice of screen reflects the state at navigation time.
                List<Fabric> fabrics = ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics();
                // if there are no fabrics, store is closed
                Intent checkoutActivity2Intent;
                if (fabrics != null && fabrics.size() != 0) {
                    // A non-empty fabric list leads to checkout, and a null or empty list leads to
                    // the store-closed screen.
                    checkoutActivity2Intent = new Intent(EvlevioApp.getInstance(), CheckoutActivity2.class);
                    //tell checkout activity 2 which fragment to display
                    checkoutActivity2Intent.putExtra("TargetedFragment", String.valueOf(0));
                } else {
                   checkoutActivity2Intent =
                           new Intent(EvlevioApp.getInstance(), StoreIsClosedActivity.class);
                }

                // Back works again should the user return here, from the store-closed screen.
                disableBackButton = false;
                // Reached for both statuses, so a failed upload also moves on after its alert.
                startActivity(checkoutActivity2Intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setStartOffset(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalViewGroup.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        viewGroup.startAnimation(fadeInAnimation);
    }

    /**
     * The task receives a two-element array: index 0 is the source Uri as a string and index 1 is
     * the output directory. The thread-pool executor lets the task run alongside other AsyncTasks
     * instead of queuing behind them. The task is built with this activity, which implements the
     * compressor listener methods below.
     */
    public void compressVideo(Uri videoContentUri, String destinationDirectory) {

        String[] videoUritoDirectory = new String[2];
        videoUritoDirectory[0] = videoContentUri.toString();
        videoUritoDirectory[1] = destinationDirectory;
        Log.d(TAG, "compressVideo videoContentUri: " + videoContentUri );
        Log.d(TAG, "compressVideo destinationDirectory: " + destinationDirectory );
        VideoCompressorAsyncTask videoCompressorAsyncTask = new VideoCompressorAsyncTask(this);
        videoCompressorAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUritoDirectory);
    }

    /**
     * Sends the record to the server asynchronously. This activity is registered as listener on
     * both CameraService and ImagesService, so either service's result reaches
     * onAsyncServiceCallSuccess or onAsyncServiceCallFailure.
     */
    public void createImages() {

        Customer customer = CustomerService.getInstance().getCustomer();

        CameraService cameraService = CameraService.getInstance();
        cameraService.setListener(this);
        Camera camera = cameraService.getCamera();

        Images images = new Images();

        images.setMeasurementMethod(Images.MeasurementMethod.sample_thobe_with_adjustments);
        images.setCustomer(customer);
        images.setSubjectName(subjectName);
        // The birth year is the current calendar year minus the entered age, so an age of 25 gives
        // the current year minus 25, without regard to the month.
        images.setSubjectYearOfBirth(Calendar.getInstance().get(Calendar.YEAR) - customerAge);
        images.setCamera(camera);

        ImagesService imagesService = ImagesService.getInstance();
        imagesService.setListener(this);
        imagesService.createImages(images);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        double videoSizeMB ;

        super.onActivityResult(requestCode, resultCode, data);

        attachVideoButton.setEnabled(true);

        // check if request is cancelled or not successful
        if (resultCode != RESULT_OK) {
            return;
        }

        // Handle attach video result
        videoUri = data.getData();

        // Shows the picked path in the read-only field, so the user can see a video is attached.
        videoUriEditText.setText(videoUri.getPath());

        Log.d(TAG, "onActivityResult videoUri: " + videoUri );

        Log.d(TAG, "onActivityResult videoUri.getPath: " + videoUri.getPath() );

        String mimeType = getContentResolver().getType(videoUri);

        Log.d(TAG, "onActivityResult mimeType: " + mimeType);

        try {

            // If the file cannot be opened, the method returns here. The Uri and the shown path
            // stay set and no size check runs.
            inputParcelFileDescriptor = getContentResolver().openFileDescriptor(videoUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        inputParcelFileDescriptor.getFileDescriptor();

        // Used only by the two log lines below.
        File videoFile = new File(videoUri.getPath());

        Log.d(TAG, "onActivityResult File(videoUri.getPath()).length(): " + videoFile.length() );

        Log.d(TAG, "onActivityResult File(videoUri.getPath()).getName(): " + videoFile.getName() );

        Log.d(TAG, "onActivityResult inputParcelFileDescriptor.getStatSize(): " + inputParcelFileDescriptor.getStatSize() );

        // Bytes become megabytes by two divisions by 1024. For example, 52428800 bytes give 50.0.
        videoSizeMB = ((double) inputParcelFileDescriptor.getStatSize()) / 1024 / 1024;

        try {
            inputParcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "onActivityResult video size: " + videoSizeMB);

        double videoMaximumSize = ClientPropertiesService.getInstance()
                .getClientProperties().getAdjustmentVideoMaximumSizeMB();

        // A size equal to the limit is accepted. Only a larger one clears the selection and shows
        // the size dialog.
        if (videoMaximumSize < videoSizeMB) {

            videoUri = null;
            videoUriEditText.setText("");
            dialogTag = "Video Size Exceeds Maximum Size Dialog Tag";
            showDialog();
        }
    }

    @Override
    public void onAsyncServiceCallFailure(final Exception exception) {

        Log.d(TAG, " onAsyncServiceCallFailure" );
        exception.printStackTrace();
        dialogTag = "Failure In Uploading The Images Dialog Tag";
        showDialog();
        // Undo what the submit in onNextClicked hid and showed, so the user can retry or leave.
        disableBackButton = false;
        nextButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
        backButton.setEnabled(true);
        videoUploadConstraintLayout.setVisibility(View.GONE);
        postingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAsyncServiceCallSuccess(final Object object) {

        if (object instanceof Images) {
            images = (Images) object;
            Log.d(TAG, "onAsyncServiceCallSuccess compressedVideoUri: " + compressedVideoUri);
            compressUploadProgressBar.setVisibility(View.VISIBLE);
            compressUploadProgressBar.setProgress(0);
            compressingUploadingTextView.setVisibility(View.VISIBLE);
            compressingUploadingTextView.setText("جاري ضغط الفيديو ...");
            ContextWrapper contextWrapper = new ContextWrapper(EvlevioApp.getInstance());
            // getDir creates this app-private directory if it does not exist yet, and the
            // compressed output is written there.
            File directory = contextWrapper.getDir("video_files", MODE_PRIVATE);
            Log.d(TAG, "onNextClicked directory.getPath(): " + directory.getPath());
            // The original picked Uri is compressed. compressedVideoUri is filled only later, in
            // onVideoCompressComplete.
            compressVideo(videoUri, directory.getPath());
        }

    }

    /**
     * The button stays disabled until onActivityResult runs, which blocks a second picker launch.
     * Clearing the old selection first means a cancelled pick leaves no video attached.
     */
    public void onAttachVideoButtonClicked(View view) {

        attachVideoButton.setEnabled(false);
        videoUri = null;
        videoUriEditText.setText("");
        requestFile();
    }

    /**
     * Calls the superclass directly, so it skips this class's disableBackButton check. The button
     * is hidden and disabled while the upload runs.
     */
    public void onBackClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Once Next passes validation the system back is ignored, until the upload fails or its
        // alerts lead on to the next screen.
        if (!disableBackButton) {
            super.onBackPressed();
        }
    }

    public void onBurgerMenuClicked(View view) {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sample_thobe_with_adjustment);

        // Initialize variables

        drawerLayout = findViewById(R.id.drawer_layout);

        // Initialize views
        subjectNameEditText = findViewById(R.id.subject_name_edit_text);

        // The age is typed into an EditText despite the view id. The hint of 25 below is only a
        // hint: an empty field still fails validation in onNextClicked.
        customerAgeEditText = findViewById(R.id.age_number_picker);

        customerAgeEditText.setHint("25");

        videoInstructionImage =
                findViewById(R.id.video_instruction_image_image_view);

        Glide.with(EvlevioApp.getInstance())
                .load(R.drawable.video_instruction)
                .into(videoInstructionImage);



        videoUriEditText = findViewById(R.id.video_uri_edit_text);
        // Disabled so only a pick through the attach button can fill it.
        videoUriEditText.setEnabled(false);

        attachVideoButton = findViewById(R.id.attach_video_button);

        videoUploadConstraintLayout = findViewById(R.id.video_upload_constraint_layout);

        nextButton = findViewById(R.id.next_button);
        backButton = findViewById(R.id.back_button);

        compressUploadProgressBar =
                findViewById(R.id.compress_upload_video_progress_bar);
        compressUploadProgressBar.setVisibility(View.INVISIBLE);
        // With a maximum of 10, compression progress is scaled by dividing it by 10. ProgressBar
        // clamps values above the maximum to 10.
        compressUploadProgressBar.setMax(10);

        postingProgressBar = findViewById(R.id.posting_progress_bar);

        compressingUploadingTextView = findViewById(R.id.compressing_uploading_text_view);

        // Configure action bar (display custom view)
        getSupportActionBar().show();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);

        // Set action bar's title
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText("صاحب المقاس");

        // Get drawable
        ImageView shoppingCartImageView = getSupportActionBar().getCustomView()
                .findViewById(R.id.shopping_cart_image_view);
        // The cast requires the layout's shopping cart image to use a layer drawable, which the
        // menu receives for its badges.
        LayerDrawable shoppingCartLayerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();

        // Initialize action bar menu
        actionBarMenu = new ActionBarMenu2(this, shoppingCartLayerDrawable, null);
        actionBarMenu.setBadges();
    }

    @Override
    public void onMenuItemClicked(MenuItem menuItem) {
        actionBarMenu.handleMenuItemClick(menuItem);
    }

    @Override
    public void onMenuItemClicked(View view) {
        actionBarMenu.handleMenuItemClick(view);
    }

    /**
     * Both buttons are disabled at once so a second click cannot start a second submit. Each
     * failed check below re-enables them, sets an error or dialog, and returns. The checks run in
     * this order: empty name, allowed characters, length limit of 20, empty age, attached video,
     * then an age range of 1 to 99.
     */
    public void onNextClicked(View view) {

        String numberPickerValue;

        nextButton.setEnabled(false);
        backButton.setEnabled(false);

        // Check if subject name matches the requirements or not

        subjectName = subjectNameEditText.getText().toString();

        numberPickerValue = customerAgeEditText.getText().toString() ;
        if (subjectName.equals("")) {

            subjectNameEditText.setError("الرجاء إدخال الاسم");
            subjectNameEditText.requestFocus();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }

        if (!FieldInputChecker.checkAlphanumeric(subjectName)) {
            subjectNameEditText.setError("حروف وأرقام عربية وانجليزية فقط");
            subjectNameEditText.requestFocus();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }

        if (!FieldInputChecker.checkSize(20, subjectName)) {
            subjectNameEditText.setError("لا يسمح بأكثر من 20 حرف");
            subjectNameEditText.requestFocus();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }

        // Check if subject age matches the requirements or not

        if (numberPickerValue.equals("")) {
            customerAgeEditText.setError("الرجاء إدخال العمر");
            customerAgeEditText.requestFocus();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }
        // Check if the customer attached a video or not
        if (videoUri == null) {
            dialogTag = "No Video Attached Dialog Tag";
            showDialog();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }
        // Parsing happens only after the empty check, so it never sees an empty string.
        customerAge = Integer.valueOf(customerAgeEditText.getText().toString());
        if (!FieldInputChecker.checkNumberRange(1, 99, customerAge)) {
            customerAgeEditText.setError("العمر يجب أن يكون بين 1 و 99 سنة");
            customerAgeEditText.requestFocus();
            nextButton.setEnabled(true);
            backButton.setEnabled(true);
            return;
        }
        // Adjust SDK
        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_VIDEO_SUBMITTED");
        Adjust.trackEvent(adjustEvent);
        // Show progress bar
        disableBackButton = true;
        nextButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        videoUploadConstraintLayout.setVisibility(View.VISIBLE);
        postingProgressBar.setVisibility(View.VISIBLE);
        // Create the images and wait for a callback for the status
        createImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments () {

        super.onResumeFragments();
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }

    @Override
    public void onVideoCompressComplete(final String compressedFilePath) {
        if (compressedFilePath == null) {
            Log.d(TAG, "onVideoCompressComplete compressedFilePath: null ");
            compressUploadProgressBar.setVisibility(View.INVISIBLE);
            compressingUploadingTextView.setText("");
            showImagesCreationAlert(2);
        } else {
            Log.d(TAG, "onVideoCompressComplete compressedFilePath: "
                    + compressedFilePath );
            File videoToUpload = new File(compressedFilePath);
            compressedVideoUri = Uri.fromFile(videoToUpload);
            Log.d(TAG, "onVideoCompressComplete compressedVideoUri: "
                    + compressedVideoUri);
            compressUploadProgressBar.setProgress(0);
            compressingUploadingTextView.setText("جاري رفع الفيديو، قد يستغرق عدة دقائق ...");
            // Uses the Images kept by onAsyncServiceCallSuccess together with a file Uri for the
            // compressed output.
            uploadVideo(images, compressedVideoUri);
        }
    }

    @Override
    public void onVideoCompressProgressUpdate(final int currentDuration) {
        compressUploadProgressBar.setProgress(currentDuration / 10);
    }

    /**
     * An empty handler, so a click on the upload background has no effect.
     */
    public void onVideoUploadBackgroundClicked(View view) { }

    @Override
    public void onVideoUploadComplete(final VideoUploaderOutputParameters outputParams) {

        int status;

        compressUploadProgressBar.setVisibility(View.INVISIBLE);
        compressingUploadingTextView.setVisibility(View.INVISIBLE);

        if (outputParams.getException () != null) {
            Log.d(TAG, "onVideoUploadComplete Exception" + outputParams.getException().getMessage());
            outputParams.getException().printStackTrace();
            status = 2;
        } else {
            // Adjust SDK
            AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_VIDEO_UPLOADED");
            Adjust.trackEvent(adjustEvent);
            Log.d(TAG, "onVideoUploadComplete Success");
            Log.d(TAG, "onVideoUploadComplete outputParams.getVideoFileName(): "
                    + outputParams.getVideoFileName());
            status = 1;
        }

        showImagesCreationAlert(status);
    }

    @Override
    public void onVideoUploadProgressUpdate(final int currentDuration) {
        compressUploadProgressBar.setProgress(currentDuration);
    }

    /**
     * Uses request code 0. The picked item comes back through onActivityResult.
     */
    protected void requestFile() {
        requestFileIntent = new Intent(Intent.ACTION_PICK);
        requestFileIntent .setType("video/*");
        startActivityForResult(requestFileIntent, 0);
    }

    /**
     * The parameters take precedence over the fields of the same names. The activity is passed as
     * the upload listener, so the result arrives in onVideoUploadComplete and
     * onVideoUploadProgressUpdate.
     */
    public void uploadVideo(Images images, Uri compressedVideoUri) {

        compressUploadProgressBar.setVisibility(View.VISIBLE);
        compressUploadProgressBar.setProgress(0);
        Log.d(TAG, "uploadVideo videoUri:" + compressedVideoUri );
        ImagesService imagesService = ImagesService.getInstance();
        imagesService.uploadVideo(images, compressedVideoUri, this);
    }
}
