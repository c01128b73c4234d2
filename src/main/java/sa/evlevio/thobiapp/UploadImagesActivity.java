/*
 * Uploads three locally saved photos, front_spread.jpg, front.jpg and side.jpg, to the server one
 * after another through ImagesService. A progress bar with a maximum of 5 tracks the chain, and
 * the next button is unlocked when it finishes. onCreate loads the Images record from the app
 * cache or its JSON file and calls uploadImages. A record with id 0 is first created on the
 * server, and that result, in onAsyncServiceCallSuccess, starts the first upload. Each finished
 * upload reaches onBitmapUploadComplete, which deletes the sent file and starts the next; after
 * side, the record is flagged uploaded. Failure dialogs are held back between onPause and
 * onResumeFragments.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;

import java.util.List;

import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.BitmapUploaderAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapUploaderOutputParameters;
import sa.evlevio.thobiapp.views.ActionBarMenu2;
import sa.evlevio.thobiapp.views.BoldTextView;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Listens both for the service calls that create the record and set its uploaded flag, and for
 * each bitmap upload, so the upload chain moves forward only through these callbacks.
 */
public class UploadImagesActivity extends androidx.appcompat.app.AppCompatActivity
        implements EvlevioService.EvlevioServiceListener, BitmapUploaderAsyncTaskListener,
        ActionBarMenu2.ActionBarMenuListener {

    public static final String TAG = UploadImagesActivity.class.getSimpleName();

    public ImageView captureImageView;
    public BoldTextView captureCompleteTextView;
    public EvlevioButton nextButton;

    public ProgressBar progressBar;
    public BoldTextView uploadingTextView;

    private DrawerLayout drawerLayout;
    private ActionBarMenu2 actionBarMenu;

    /**
     * Shared service instance. Its listener is set to this activity in uploadImages, before any
     * service call, so results come back here.
     */
    private ImagesService imagesService;

    /**
     * Server record for the photo set; an id of 0 means it has not been created on the server yet.
     * It is replaced by the creation result and reloaded from the cache between uploads.
     */
    private Images images;

    /**
     * Tag handed to the dialog fragment; it is set just before each showDialog call.
     */
    private String dialogTag;

    /**
     * True from onPause until onResumeFragments. While it is set, showDialog records a pending
     * request instead of showing the fragment.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;

    private void setUpTheUI() {

        uploadingTextView = findViewById(R.id.uploading_text_view);
        uploadingTextView.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.preview_images_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        // The bar runs from 0 to 5. It reads 1 to 3 while front_spread, front and side upload, 4
        // once side is sent, and 5 when the server confirms the uploaded flag.
        progressBar.setMax(5);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        uploadingTextView.setVisibility(View.VISIBLE);

        captureCompleteTextView = findViewById(R.id.capture_complete_text_view);
        captureImageView = findViewById(R.id.capture_image_view);

        nextButton = findViewById(R.id.capture_complete_next_button);

        ShoppingCartCompositeService.getInstance().getShoppingCartComposite();

        // The next button stays disabled and tinted with color_third until
        // onAsyncServiceCallSuccess finishes the chain, which switches it to color_primary_dark.
        nextButton.setEnabled(false);
        nextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
        nextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
    }

    /**
     * Shows the failure dialog now, or defers it to onResumeFragments when called after onPause,
     * because FragmentManager rejects showing a fragment once the state has been saved.
     */
    private void showDialog() {

        if (isStateAlreadySaved) {

            pendingShowDialog = true;

        } else {

            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            alertDialogFragment.show(getSupportFragmentManager(), dialogTag);

        }
    }

    /**
     * Reached when createImages or setImagesUploaded fails. The failure dialog is shown and no
     * further upload is started.
     */
    @Override
    public void onAsyncServiceCallFailure(Exception e) {

        e.printStackTrace();

        dialogTag = "Failure In Uploading The Images Dialog Tag";
        showDialog();
    }

    /**
     * Handles results of both service calls; only Images results are acted on. If the held record
     * still has id 0, the result is the newly created record and the front_spread upload begins.
     * Otherwise the result answers setImagesUploaded and the chain is complete.
     */
    @Override
    public void onAsyncServiceCallSuccess(Object result) {

        if (result instanceof Images) {

            // The id is tested on the old record, before it is replaced by the result below.
            if (images.getId() == 0) {

                progressBar.setProgress(1);

                images = (Images) result;

                Bitmap frontSpreadImageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                        "front_spread.jpg");


                imagesService.uploadImage(images,
                        frontSpreadImageBitmap,
                        100,
                        Images.ImageType.front_spread,
                        UploadImagesActivity.this);

            } else {

                // Completed Successfully

                progressBar.setProgress(5);

                // side.jpg is removed only after the server confirms the uploaded flag. If that
                // call fails, a later uploadImages run still finds side.jpg and sends it again.
                InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(),
                        "side.jpg");

                progressBar.setVisibility(View.INVISIBLE);
                uploadingTextView.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.INVISIBLE);
                uploadingTextView.setVisibility(View.INVISIBLE);
                captureImageView.setVisibility(View.VISIBLE);
                captureCompleteTextView.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                nextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                nextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
            }
        }
    }

    /**
     * Back presses are swallowed while this screen is showing.
     */
    @Override
    public void onBackPressed() {

        // Cancel pressing Back Button
    }

    /**
     * Starts or resumes the chain. Each photo file is deleted once its upload succeeds, so the
     * first file still present shows where to restart. For example, if front_spread.jpg is gone
     * but front.jpg remains, the bar is set to 2 and front is uploaded next.
     */
    public void uploadImages() {

        progressBar.setVisibility(View.VISIBLE);
        uploadingTextView.setVisibility(View.VISIBLE);

        imagesService = ImagesService.getInstance();

        // The listener must be in place before createImages so that the created record returns
        // through onAsyncServiceCallSuccess.
        imagesService.setListener(this);

        if (images.getId() == 0) {

            // Need to call images creation service

            imagesService.createImages(images);

        } else {

            // Here ... Might have already uploaded some images
            // So barLoading progress will start from the least missing one

            Bitmap imageBitmap;
            Images.ImageType imageType;

            if (InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                    "front_spread.jpg") != null) {

                progressBar.setProgress(1);

                imageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                        "front_spread.jpg");
                imageType = Images.ImageType.front_spread;

            } else if (InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                    "front.jpg") != null) {

                progressBar.setProgress(2);

                imageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                        "front.jpg");
                imageType = Images.ImageType.front;

            } else {

                progressBar.setProgress(3);

                imageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                        "side.jpg");
                imageType = Images.ImageType.side;
            }

            imagesService.uploadImage(images, imageBitmap, 100, imageType,
                    UploadImagesActivity.this);
        }
    }

    /**
     * Called after each bitmap upload. An exception shows the failure dialog and ends the chain;
     * otherwise the reported file name picks the next step.
     */
    @Override
    public void onBitmapUploadComplete(BitmapUploaderOutputParameters output) {

        if (output.getException() != null) {

            output.getException().printStackTrace();

            dialogTag = "Failure In Uploading The Images Dialog Tag";
            showDialog();

        } else {

            // side is the last photo. Progress moves to 4 and the record is flagged uploaded on
            // the server, whose answer arrives in onAsyncServiceCallSuccess.
            if (output.getImageFileName().equals("side.jpg")) {


                progressBar.setProgress(4);

                images.setUploaded(true);


                imagesService.setImagesUploaded(images);
            } else {


                // Reloads the record from the app cache, or from the images JSON file when the
                // cache has none, and caches it again.
                images = (Images) EvlevioApp.getInstance().cache.get("images");

                if (images == null) {

                    String imageFileContent = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "images");

                    images = (Images) EvlevioJsonToObjectDeserializer.getInstance().deserialize(imageFileContent, Images.class);

                    EvlevioApp.getInstance().cache.put("images", images);
                }

                Bitmap imageBitmap;
                Images.ImageType imageType;

                // If front_spread was sent, delete it and queue front at progress 2; otherwise
                // front was sent, so delete it and queue side at progress 3.
                if (output.getImageFileName().equals("front_spread.jpg")) {

                    progressBar.setProgress(2);

                    InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(),
                            "front_spread.jpg");

                    imageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                            "front.jpg");
                    imageType = Images.ImageType.front;

                } else {

                    progressBar.setProgress(3);

                    InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(),
                            "front.jpg");

                    imageBitmap = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(),
                            "side.jpg");
                    imageType = Images.ImageType.side;
                }


                imagesService.uploadImage(images,
                        imageBitmap,
                        100,
                        imageType,
                        UploadImagesActivity.this);
            }
        }
    }

    /**
     * Toggles the navigation drawer at the start edge.
     */
    public void onBurgerMenuClicked(View view) {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {

            drawerLayout.closeDrawers();
        } else {

            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * A non-empty fabric list counts as the store being open and leads to checkout with
     * TargetedFragment "0". A null or empty list leads to the store-closed screen. The analytics
     * event is tracked after either activity is started.
     */
    public void onCaptureCompleteFragmentNextClicked(View view) {

        Intent intent;

        List<Fabric> fabricList = ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics();

        // Check whether the store is open or not ...

        if ((fabricList != null) && (fabricList.size() != 0)) {

            intent = new Intent(UploadImagesActivity.this, CheckoutActivity2.class);
            intent.putExtra("TargetedFragment", String.valueOf(0));

        } else {

            intent = new Intent(UploadImagesActivity.this, StoreIsClosedActivity.class);
        }

        startActivity(intent);


        AdjustEvent adjustEvent = new AdjustEvent("tauhwf");

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Order matters here. setUpTheUI binds the progress bar and texts, and the record is loaded,
     * before uploadImages reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_images);


        drawerLayout = findViewById(R.id.drawer_layout);


        ImageView backgroundImageView = findViewById(R.id.background_image_view);

        Glide.with(EvlevioApp.getInstance())
                .load(R.drawable.launch_image)
                .into(backgroundImageView);


        setUpTheUI();

        imagesService = ImagesService.getInstance();

        images = (Images) EvlevioApp.getInstance().cache.get("images");

        if (images == null) {

            String imageFileContent = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "images");

            images = (Images) EvlevioJsonToObjectDeserializer.getInstance().deserialize(imageFileContent, Images.class);

            EvlevioApp.getInstance().cache.put("images", images);
        }

        uploadImages();

        getSupportActionBar().show();

        // Display the custom view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.action_bar_simple);


        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.capture_complete_title_text);

        ImageView shoppingCartImageView = getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        LayerDrawable layerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();

        actionBarMenu = new ActionBarMenu2(UploadImagesActivity.this, layerDrawable, null);
        actionBarMenu.setBadges();
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {

        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View view) {

        actionBarMenu.handleMenuItemClick(view);
    }

    @Override
    public void onPause() {
        super.onPause();

        isStateAlreadySaved = true;
    }


    /**
     * Clears the saved-state flag, then shows any dialog that was requested while the activity was
     * paused.
     */
    @Override
    public void onResumeFragments() {

        super.onResumeFragments();

        HttpConnectionRefreshAsyncTask.refresh();

        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;
            showDialog();
        }
    }
}
