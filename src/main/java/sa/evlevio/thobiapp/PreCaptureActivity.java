/*
 * Collects a subject's name, age and height, then a checklist, before starting the capture video
 * flow; the two pages sit in a ViewPager2 that only buttons can move. onCreate requests camera
 * permission, and only once it is granted (at once, or later in onRequestPermissionsResult) is a
 * pending side.jpg checked and the pager built. When the intent asks for it and no image is
 * pending, the pager is built only after ImagesService returns its list. The height page's Next
 * validates the inputs into fields, and the checklist's Next sends them to VideoActivity as
 * extras. Dialogs go through showDialog, which defers them while the activity state is saved.
 */
package sa.evlevio.thobiapp;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.ChecklistFragment;
import sa.evlevio.thobiapp.fragments.SubjectHeightFragment;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.FieldInputChecker;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.PagerFragments;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class PreCaptureActivity extends androidx.appcompat.app.AppCompatActivity
        implements SubjectHeightFragment.OnFragmentInteractionListener, EvlevioService.EvlevioServiceListener,
        ChecklistFragment.ChecklistFragmentListener, ActionBarMenu2.ActionBarMenuListener {

//   Constants
    private static final int PERMISSIONS_REQUEST_CAMERA_AND_STORAGE =1;

    // Class constant(s)
    public static final String TAG = "PreCaptureActivity";
    // Instance variable(s)

    private boolean isStateAlreadySaved = false;
    /**
     * Set when a dialog was requested after onPause; onResumeFragments clears it and shows the
     * dialog.
     */
    private boolean pendingShowDialog = false;
    /**
     * The only value that differs between the dialogs shown here; each path sets it just before
     * showDialog, and a deferred dialog uses whatever value it holds when it is finally shown.
     */
    private String dialogTag;

    /**
     * Stays null until the pager is built, either in onCreate, in onRequestPermissionsResult or in
     * the image callback; the page navigation methods read it.
     */
    private ViewPager2 viewPager;

    /**
     * The page fragments' views and buttons are reached through this adapter's fields.
     */
    public SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Taken from the intent extra CheckValidImages, and forced to false when a pending image
     * exists.
     */
    private boolean checkValidImages = false;

    private boolean cameraPermissionGranted;
    /**
     * The three values below are set by onSubjectHeightFragmentNextClicked only after every check
     * passes, then sent to VideoActivity.
     */
    private String subjectName;
    private int customerAge;
    /**
     * Millimetres: the entered centimetre value times 10.
     */
    private int subjectHeightMm;

    private DrawerLayout drawerLayout;

    private ActionBarMenu2 actionBarMenu;


    /**
     * Each createFragment call replaces the fields, so the activity always reads views from the
     * fragment the pager last created for that position. After a rotation the pager puts back its
     * saved fragments (tagged "f" + position) without calling createFragment, so the fields start
     * from those when they exist.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        private SubjectHeightFragment subjectHeightFragment = PagerFragments.restoredOr(PreCaptureActivity.this, 0, SubjectHeightFragment.newInstance());

        private ChecklistFragment checklistFragment = PagerFragments.restoredOr(PreCaptureActivity.this, 1, ChecklistFragment.newInstance((PreCaptureActivity) getParent()));

        public SectionsPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {

            // Positions 0 and 1 match getItemCount; the default branch exists only to satisfy the
            // switch.
            switch (position) {
                case 0:
                    subjectHeightFragment = SubjectHeightFragment.newInstance();
                    return subjectHeightFragment;
                case 1:
                    checklistFragment = ChecklistFragment.newInstance((PreCaptureActivity) getParent());
                    return checklistFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

    }

    private void showDialog() {

        if (isStateAlreadySaved) {

            pendingShowDialog = true;

        } else {

            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogTag);

        }

    }

    /**
     * When the permission is already held, the flag is set before returning, so onCreate can build
     * the pager at once. Otherwise the request returns later through onRequestPermissionsResult
     * with this request code, and the flag stays false here. Only CAMERA is requested, despite the
     * constant's name.
     */
    public void checkCameraPermission() {

        if (androidx.core.content.ContextCompat.checkSelfPermission
                (this.getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            cameraPermissionGranted = true;
            Log.i(TAG, " PermissionGranted = true ");
        }
        else
        {androidx.core.app.ActivityCompat.requestPermissions(this,

                new String[]{Manifest.permission.CAMERA },
                PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
            Log.i(TAG, " Requesting the permission ");
        }

    }

    public void goToNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    public void goToPreviousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }

    @Override
    public void onAsyncServiceCallFailure(Exception exception) {
        // The exception is turned into a tag, and that tag picks which dialog showDialog displays.
        exception.printStackTrace();
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);
        showDialog();
    }

    @Override
    public void onAsyncServiceCallSuccess(Object object) {

        if (object != null) {
            // Only List results are used; they are copied into an ArrayList before the emptiness
            // check.
            if (object instanceof List) {

                ArrayList<?> serverImages = new ArrayList<>((List<?>) object);

                // Same pager setup as in onCreate, done here once the server answer is in.
                sectionsPagerAdapter =
                        new SectionsPagerAdapter(PreCaptureActivity.this);
                viewPager =
                        findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);

                viewPager.setUserInputEnabled(false); //Button click is the only
                // way to change pages

                viewPager.setOffscreenPageLimit(1);

                // A non-empty list also asks for confirmation; the pager is built either way.
                if (!serverImages.isEmpty()) {

                    dialogTag = "New Measurement Confirmation Dialog Tag";
                    showDialog();

                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public void onBurgerMenuClicked(View view) {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onCheckBoxClicked(View view) {

        // The checklist fragment is read from the adapter, so the pager must exist. Next is
        // enabled and tinted color_primary_dark only when all boxes are checked; otherwise it is
        // disabled and tinted color_third. Text and drawable tints are always set together.
        if(sectionsPagerAdapter.checklistFragment.isAllChecked()){

            sectionsPagerAdapter.checklistFragment.nextButton.setEnabled(true);

                sectionsPagerAdapter.checklistFragment.nextButton.setTextColor(
                        ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));


            sectionsPagerAdapter.checklistFragment.nextButton.setCompoundDrawableTintList(
                    ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark))
            );

        }else {

            sectionsPagerAdapter.checklistFragment.nextButton.setEnabled(false);


                sectionsPagerAdapter.checklistFragment.nextButton.setTextColor(
                        ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));



            sectionsPagerAdapter.checklistFragment.nextButton.setCompoundDrawableTintList(
                    ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third))
            );
        }
    }


    @Override
    public void onChecklistFragmentBackClicked(View view) {

        // Puts back the first page's title, the same literal onCreate uses, before moving back one
        // page.
        TextView titleTextView =
                (TextView) getSupportActionBar().getCustomView().
                        findViewById(R.id.title_text_view);
        titleTextView.setText("صاحب المقاس");
        goToPreviousPage();

    }

    @Override
    public void onChecklistFragmentNextClicked(View view) {

        // Passes the intro video URL, the step name FirstPoseVideo, CheckValidImages=false, and
        // the three values from the last successful validation.
        Intent checklistIntent = new Intent(this,VideoActivity.class);

        checklistIntent.putExtra("URL", Constants.POSES_INSTRUCTIONS_INTRODUCTION_VIDEO_URL);
        checklistIntent.putExtra("NextTo","FirstPoseVideo");
        checklistIntent.putExtra("CheckValidImages",false);
        checklistIntent.putExtra("SubjectName",subjectName);
        checklistIntent.putExtra("CustomerAge",customerAge);
        checklistIntent.putExtra("SubjectHeightMm",subjectHeightMm);

        startActivity(checklistIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_capture);

        drawerLayout = findViewById(R.id.drawer_layout);


        // Reset first, because checkCameraPermission only ever sets it to true.
        cameraPermissionGranted = false;

        checkCameraPermission();

        if (cameraPermissionGranted) {

            checkValidImages = getIntent().getBooleanExtra("CheckValidImages", false);

            String fileName = "side.jpg";
            // A bitmap stored as side.jpg is treated as a pending upload.
            Bitmap pendingImage = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(), fileName);


            // A pending image takes priority: the upload dialog is shown and the server check is
            // skipped, so the pager is built at once in the else branch below.
            if (pendingImage != null) {
                dialogTag = "Upload pending Images Confirmation Dialog Tag";
                showDialog();
                checkValidImages = false;

            }

            // With the check, the pager is built later in onAsyncServiceCallSuccess, and failures
            // reach onAsyncServiceCallFailure.
            if (checkValidImages) {
                ImagesService imagesService = ImagesService.getInstance();
                imagesService.setListener(this);
                imagesService.getValidImagesAsync();
            } else {
                sectionsPagerAdapter =
                        new SectionsPagerAdapter(PreCaptureActivity.this);
                viewPager =
                        findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);

                viewPager.setUserInputEnabled(false); //Button click is the only
                // way to change pages

                viewPager.setOffscreenPageLimit(1);
            }
        }

        // Customize the action bar.
        getSupportActionBar().show();
        // The action bar is set up whether or not permission was granted, so the title and badge
        // show even while the request is pending.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        // Set action bar title text.
        TextView titleTextView =
                (TextView) getSupportActionBar().getCustomView().
                        findViewById(R.id.title_text_view);
        titleTextView.setText("صاحب المقاس");
        // Setup the shopping cart badge on the action bar.
        ImageView shoppingCartImageView =
                getSupportActionBar().getCustomView().
                        findViewById(R.id.shopping_cart_image_view);
        LayerDrawable layerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
        actionBarMenu = new ActionBarMenu2(this,layerDrawable,null);
        actionBarMenu.setBadges();

    }

    @Override
    public void onMenuItemClicked(MenuItem item){

        actionBarMenu.handleMenuItemClick(item);
    }
    @Override
    public void onMenuItemClicked(View view){

        actionBarMenu.handleMenuItemClick(view);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Marks that commits may now come after the state is saved, so showDialog defers.
        isStateAlreadySaved = true;
    }

    @Override
    public void onRequestPermissionsResult ( final int requestCode,final String[] permissions,
            final int[] grantResults){

        Log.i(TAG, " Entered onRequestPermissionResult ");
        // Granted only for this request code when the first result is PERMISSION_GRANTED; an empty
        // grantResults, as for an interrupted request, counts as denied.
        cameraPermissionGranted = false;
        if (requestCode == PERMISSIONS_REQUEST_CAMERA_AND_STORAGE) {
            Log.i(TAG, " PERMISSIONS_REQUEST_CAMERA_AND_STORAGE =  " + PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                cameraPermissionGranted = true;

            }
        }
        // Repeats onCreate's pending-image and pager logic for a permission granted after the
        // request.
        if (cameraPermissionGranted) {

            checkValidImages = getIntent().getBooleanExtra("CheckValidImages", false);

            String fileName = "side.jpg";
            Bitmap pendingImage = InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(), fileName);


            if (pendingImage != null) {
                dialogTag = "Upload pending Images Confirmation Dialog Tag";
                showDialog();
                checkValidImages = false;

            }

            if (checkValidImages) {
                ImagesService imagesService = ImagesService.getInstance();
                imagesService.setListener(this);
                imagesService.getValidImagesAsync();
            } else {
                sectionsPagerAdapter =
                        new SectionsPagerAdapter(PreCaptureActivity.this);
                viewPager =
                        findViewById(R.id.activity_capture_view_pager);
                viewPager.setAdapter(sectionsPagerAdapter);

                viewPager.setUserInputEnabled(false); //Button click is the only
                // way to change pages

                viewPager.setOffscreenPageLimit(1);
            }

        }
        else if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(PreCaptureActivity.this,
            Manifest.permission.CAMERA)) {

            androidx.core.app.ActivityCompat.requestPermissions(this,

                    new String[]{Manifest.permission.CAMERA },
                    PERMISSIONS_REQUEST_CAMERA_AND_STORAGE);

            Log.i(TAG, " Requesting the permission ");
        }
        else{

            // With no rationale expected, the camera permission dialog is shown instead of asking
            // again.
            dialogTag = "Camera Permission Dialog Tag";
            showDialog();
        }
    }

    @Override
    public void onResumeFragments() {

        super.onResumeFragments();

        // The connection refresh runs on every resume, before any deferred dialog is shown.
        HttpConnectionRefreshAsyncTask.refresh();


        // Cleared before the pending check so that showDialog shows the dialog directly.
        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;

            showDialog();

        }

    }

    public void onSubjectHeightFragmentBackClicked(View view) {

        // Calls the superclass back handling directly; this activity's own onBackPressed only
        // delegates to it anyway.
        PreCaptureActivity.super.onBackPressed();

    }

    @Override
    public void onSubjectHeightFragmentNextClicked(View view) {

        // Reads straight from the height fragment's views, so that fragment must have its views
        // created.
        subjectName = sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.getText().toString();
        String subjectHeightString = sectionsPagerAdapter.subjectHeightFragment.subjectHeight.getText().toString();
        String customerAgeString = sectionsPagerAdapter.subjectHeightFragment.customerAge.getText().toString();

        // Checks run in order: name empty, allowed characters, the size limit of 20, age empty,
        // height empty. The first failure sets an error, moves focus there and stops.
        if (subjectName.equals("")) {
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.setError("الرجاء إدخال الاسم");
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.requestFocus();
        } else if (!FieldInputChecker.checkAlphanumeric(subjectName)) {
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.setError("حروف وأرقام عربية وانجليزية فقط");
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.requestFocus();
        } else if (!FieldInputChecker.checkSize(20, subjectName)) {
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.setError("لا يسمح بأكثر من 20 حرف");
            sectionsPagerAdapter.subjectHeightFragment.subjectNameEditText.requestFocus();
        } else if (customerAgeString.equals("")) {
            sectionsPagerAdapter.subjectHeightFragment.customerAge.setError("الرجاء إدخال العمر");
            sectionsPagerAdapter.subjectHeightFragment.customerAge.requestFocus();
        } else if (subjectHeightString.equals("")) {
            sectionsPagerAdapter.subjectHeightFragment.subjectHeight.setError("الرجاء إدخال الطول");
            sectionsPagerAdapter.subjectHeightFragment.subjectHeight.requestFocus();
        } else {
                // Integer.valueOf throws NumberFormatException on text that is not a decimal int,
                // and nothing here catches it.
                customerAge = Integer.valueOf(sectionsPagerAdapter.subjectHeightFragment.customerAge.getText().
                        toString());
                // For example, 175 entered gives 1750 mm.
                subjectHeightMm = Integer.valueOf(sectionsPagerAdapter.subjectHeightFragment.subjectHeight.getText().
                        toString()) * 10;

            // Age must fall in the range 1 to 99.
            if (!FieldInputChecker.checkNumberRange(1, 99, customerAge)) {
                sectionsPagerAdapter.subjectHeightFragment.customerAge.setError("العمر يجب أن يكون بين 1 و 99 سنة");
                sectionsPagerAdapter.subjectHeightFragment.customerAge.requestFocus();
            } else if (!FieldInputChecker.checkNumberRange(100, 2200, subjectHeightMm)) {
                sectionsPagerAdapter.subjectHeightFragment.subjectHeight.setError("الطول يجب أن يكون بين 10 و 220 سم");
                sectionsPagerAdapter.subjectHeightFragment.subjectHeight.requestFocus();
            } else {

                TextView titleTextView =
                        (TextView) getSupportActionBar().getCustomView().
                                findViewById(R.id.title_text_view);
                // The title is switched to the checklist title before the page changes.
                titleTextView.setText(R.string.checklist_title_text);
                // Records an Adjust analytics event once validation has passed.
                Adjust.trackEvent(new AdjustEvent("ntk7qi"));
                goToNextPage();
            }
        }

    }
}
