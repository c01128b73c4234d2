/*
 * Lets the user pick one of three ways to supply measurements and then opens the screen for that
 * choice. Each option has an image, a radio button and a label. A click on any of those three
 * views selects the option: onRadioButtonClicked highlights its label and checks its button while
 * clearing the other two. onNextClicked then reads which button is checked and starts the matching
 * activity. onPause and onResumeFragments toggle a saved-state flag, so a dialog requested while
 * the activity is paused is held back and shown on resume.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;
import sa.evlevio.thobiapp.views.StandardRadioButton;

public class MeasurementMethodActivity extends androidx.appcompat.app.AppCompatActivity
        implements ActionBarMenu2.ActionBarMenuListener {

    private static final String TAG = "MeasurementMethodActivity";
    private DrawerLayout drawerLayout;
    private StandardRadioButton imagesRadioButton;
    private StandardRadioButton sampleThobeRadioButton;
    private StandardRadioButton sampleThobeWithAdjustmentRadioButton;
    /**
     * Tag given to the fragment manager when the alert dialog is shown.
     */
    private String dialogTag;
    /**
     * Set in onPause and cleared in onResumeFragments. While it is true, showDialog defers instead
     * of adding a dialog fragment after the state has been saved, which the fragment manager
     * rejects with an IllegalStateException.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * Records a dialog request made while the state was saved, so onResumeFragments can show that
     * dialog once.
     */
    private boolean pendingShowDialog = false;
    private ActionBarMenu2 actionBarMenu;

    private TextView imagesRadioButtonTextView;
    private TextView sampleThobeRadioButtonTextView;
    private TextView sampleThobeWithAdjustmentRadioButtonTextView;

    /**
     * Shows the alert dialog now, or only notes the request when the state is already saved.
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
     * Opens the drawer at the start edge if it is closed; otherwise it closes all open drawers.
     */
    public void onBurgerMenuClicked(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_method);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        imagesRadioButton = (StandardRadioButton) findViewById(R.id.images_radio_button);
        sampleThobeRadioButton = (StandardRadioButton) findViewById(R.id.sample_thobe_radio_button);
        sampleThobeWithAdjustmentRadioButton = (StandardRadioButton) findViewById(R.id.sample_thobe_with_adjustment_radio_button);

        imagesRadioButtonTextView = (TextView) findViewById(R.id.images_radio_button_text_view);
        sampleThobeRadioButtonTextView = (TextView) findViewById(R.id.sample_thobe_radio_button_text_view);
        sampleThobeWithAdjustmentRadioButtonTextView = (TextView) findViewById(R.id.sample_thobe_with_adjustment_radio_button_text_view);

        // Simulates a click on the images button so that this option starts selected and
        // onNextClicked has a checked choice before the user touches anything.
        imagesRadioButton.performClick();

        getSupportActionBar().show();
        // Keeps only the custom view in the action bar. That view is inflated from
        // action_bar_simple and then searched for its title and cart image.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display custom view
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText("\u0637\u0631\u064a\u0642\u0629 \u0623\u062e\u0630 \u0627\u0644\u0645\u0642\u0627\u0633");

        ImageView shoppingImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        // The cart icon must be a LayerDrawable or this cast throws. It is handed to
        // ActionBarMenu2, and setBadges is called on it right after.
        LayerDrawable shoppingLayerDrawable = (LayerDrawable)shoppingImageView.getDrawable();

        actionBarMenu = new ActionBarMenu2(this, shoppingLayerDrawable, null);
        actionBarMenu.setBadges();
    }

    /**
     * Both listener overloads forward to the ActionBarMenu2 built in onCreate, so neither may run
     * before onCreate has set actionBarMenu.
     */
    @Override
    public void onMenuItemClicked(MenuItem item) {
        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View view) {
        actionBarMenu.handleMenuItemClick(view);
    }

    /**
     * Tests the buttons in display order and starts the activity for the first checked one. If
     * none is checked it returns without navigating. The images path also sends CheckValidImages
     * as false to PreCaptureActivity.
     */
    public void onNextClicked(View view) {
        Intent intent = null;
        if (imagesRadioButton.isChecked()) {
            intent = new Intent(this, PreCaptureActivity.class);
            intent.putExtra("CheckValidImages", false);
        } else if (sampleThobeRadioButton.isChecked()) {
            intent = new Intent(this, SampleThobeActivity.class);
        } else if (sampleThobeWithAdjustmentRadioButton.isChecked()) {
            intent = new Intent(this, SampleThobeWithAdjustmentActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResumeFragments, dialog requests are queued rather than shown.
        isStateAlreadySaved = true;
    }

    /**
     * An option's image, button and label share one case, so a click on any of the three selects
     * it. The chosen label gets the selected background and white text, and its button is checked.
     * The other two labels turn transparent with the default text color, and their buttons are
     * unchecked. A view with any other id matches no case and changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        Log.d(TAG, "onRadioButtonClicked");
        switch (view.getId()) {
            case R.id.images_image_view:
            case R.id.images_radio_button:
            case R.id.images_radio_button_text_view:
                Log.d(TAG, "case: images");
                imagesRadioButtonTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_radio_button_background));
                imagesRadioButtonTextView.setTextColor(Color.WHITE);
                imagesRadioButton.setChecked(true);

                sampleThobeRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                sampleThobeRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                sampleThobeRadioButton.setChecked(false);

                sampleThobeWithAdjustmentRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                sampleThobeWithAdjustmentRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                sampleThobeWithAdjustmentRadioButton.setChecked(false);

                break;
            case R.id.sample_thobe_image_view:
            case R.id.sample_thobe_radio_button:
            case R.id.sample_thobe_radio_button_text_view:
                Log.d(TAG, "case: sample thobe");
                sampleThobeRadioButtonTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_radio_button_background));
                sampleThobeRadioButtonTextView.setTextColor(Color.WHITE);
                sampleThobeRadioButton.setChecked(true);

                imagesRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                imagesRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                imagesRadioButton.setChecked(false);

                sampleThobeWithAdjustmentRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                sampleThobeWithAdjustmentRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                sampleThobeWithAdjustmentRadioButton.setChecked(false);

                break;
            case R.id.sample_thobe_with_adjustment_image_view:
            case R.id.sample_thobe_with_adjustment_radio_button:
            case R.id.sample_thobe_with_adjustment_radio_button_text_view:
                Log.d(TAG, "case: sample thobe with adjustment");
                sampleThobeWithAdjustmentRadioButtonTextView.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_radio_button_background));
                sampleThobeWithAdjustmentRadioButtonTextView.setTextColor(Color.WHITE);
                sampleThobeWithAdjustmentRadioButton.setChecked(true);

                imagesRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                imagesRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                imagesRadioButton.setChecked(false);

                sampleThobeRadioButtonTextView.setBackgroundColor(Color.TRANSPARENT);
                sampleThobeRadioButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_material_dark));
                sampleThobeRadioButton.setChecked(false);

                break;
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs the HttpConnectionRefreshAsyncTask refresh on every resume. The saved-state flag is
        // cleared before a deferred dialog is replayed, because showDialog would only defer again
        // while the flag is still set.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        if (pendingShowDialog) {
            // Cleared before showDialog so a deferred dialog is replayed once.
            pendingShowDialog = false;
            showDialog();
        }
    }
}
