/*
 * Displays a preview of a configured thobe by stacking image views: background, collar, placket,
 * front pocket and cuff, plus button overlays for collar, placket and cuff. Each view is filled
 * from an image path passed in the launching Intent's extras. onCreate binds the views, reads the
 * extras, chooses a black background for the summer season and white for any other, and loads each
 * path with Glide without animation. Button overlays with an empty path are cleared instead of
 * loaded. The close button acts like Back.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;

public class ThobeFeaturesViewActivity extends androidx.appcompat.app.AppCompatActivity {


    /**
     * Set only from Intent extras in onCreate. Each path goes to the image view of the same part.
     */
    public String selectedThobeBackgroundImagePath;
    public String selectedCollarTypeImagePath;
    public String selectedCollarTypeButtonsImagePath;
    public String selectedPlacketTypeImagePath;
    public String selectedPlacketTypeButtonsImagePath;
    public String selectedFrontPocketTypeImagePath;
    public String selectedCuffTypeImagePath;
    public String selectedCuffTypeImageButtonsPath;
    /**
     * Compared with Fabric.Season.summer.toString() to choose the background color.
     */
    public String selectedFabricSeason;


    public ConstraintLayout constraintLayout;
    public ImageView thobeBackgroundImageView;
    public ImageView collarImageView;
    public ImageView collarButtonsImageView;
    public ImageView placketImageView;
    public ImageView placketButtonsImageView;
    public ImageView frontPocketImageView;
    public ImageView cuffImageView;
    public ImageView cuffButtonsImageView;


    /**
     * True between onPause and onResumeFragments. showDialog sets pendingShowDialog instead of
     * showing the alert while this holds.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;



    private String dialogTag;





    /**
     * Shows the alert at once, or defers it to onResumeFragments once state may already be saved.
     * dialogTag is passed as the fragment tag.
     */
    private void showDialog() {

        if (isStateAlreadySaved) {
            pendingShowDialog = true;

        } else {
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), dialogTag);
        }
    }




    /**
     * Gives the close button the same effect as the system Back button.
     */
    public void onCloseButtonClicked(View closeButton) {
        onBackPressed();
    }




    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thobe_features_view);


        constraintLayout = findViewById(R.id.constraint_layout);
        thobeBackgroundImageView = findViewById(R.id.thobe_background_image_view);
        collarImageView = findViewById(R.id.collar_image_view);
        collarButtonsImageView = findViewById(R.id.collar_buttons_image_view);
        placketImageView = findViewById(R.id.placket_image_view);
        placketButtonsImageView = findViewById(R.id.placket_buttons_image_view);
        frontPocketImageView = findViewById(R.id.front_pocket_image_view);
        cuffImageView = findViewById(R.id.cuff_image_view);
        cuffButtonsImageView = findViewById(R.id.cuff_buttons_image_view);


        Intent intent = getIntent();
        // SelectedFabricSeason and the three buttons paths must be present: getStringExtra returns
        // null for a missing key, and equals is called on these values below.
        selectedFabricSeason = intent.getStringExtra("SelectedFabricSeason");
        selectedThobeBackgroundImagePath = intent.getStringExtra("SelectedThobeBackgroundImagePath");
        selectedCollarTypeImagePath = intent.getStringExtra("SelectedCollarTypeImagePath");
        selectedCollarTypeButtonsImagePath = intent.getStringExtra("SelectedCollarTypeButtonsImagePath");
        selectedPlacketTypeImagePath = intent.getStringExtra("SelectedPlacketTypeImagePath");
        selectedPlacketTypeButtonsImagePath = intent.getStringExtra("SelectedPlacketTypeButtonsImagePath");
        selectedFrontPocketTypeImagePath = intent.getStringExtra("SelectedFrontPocketTypeImagePath");
        selectedCuffTypeImagePath = intent.getStringExtra("SelectedCuffTypeImagePath");
        selectedCuffTypeImageButtonsPath = intent.getStringExtra("SelectedCuffTypeImageButtonsPath");


        // A season equal to the summer value gives a black background. Any other value gives
        // white.
        if (selectedFabricSeason.equals(Fabric.Season.summer.toString()))
            constraintLayout.setBackgroundColor(Color.BLACK);
        else constraintLayout.setBackgroundColor(Color.WHITE);


        // Glide is bound to the application context, so each load follows the application
        // lifecycle rather than this activity's. dontAnimate shows each layer without a fade.
        Glide.with(EvlevioApp.getInstance())
                .load(selectedThobeBackgroundImagePath)
                .dontAnimate()
                .into(thobeBackgroundImageView);


        Glide.with(EvlevioApp.getInstance())
                .load(selectedCollarTypeImagePath)
                .dontAnimate()
                .into(collarImageView);


        // An empty path means the collar has no button overlay. clear cancels any pending load and
        // leaves the view without an image.
        if (!selectedCollarTypeButtonsImagePath.equals(""))
            Glide.with(EvlevioApp.getInstance())
                    .load(selectedCollarTypeButtonsImagePath)
                    .dontAnimate()
                    .into(collarButtonsImageView);

        else
            Glide.with(EvlevioApp.getInstance())
                    .clear(collarButtonsImageView);


        Glide.with(EvlevioApp.getInstance())
                .load(selectedPlacketTypeImagePath)
                .dontAnimate()
                .into(placketImageView);


        // Same empty-path rule as the collar buttons: an empty string clears the placket buttons
        // view.
        if (!selectedPlacketTypeButtonsImagePath.equals(""))
            Glide.with(EvlevioApp.getInstance())
                    .load(selectedPlacketTypeButtonsImagePath)
                    .dontAnimate()
                    .into(placketButtonsImageView);

        else
            Glide.with(EvlevioApp.getInstance())
                    .clear(placketButtonsImageView);


        // The front pocket and cuff paths are loaded without the empty-path check that the button
        // overlays get.
        Glide.with(EvlevioApp.getInstance())
                .load(selectedFrontPocketTypeImagePath)
                .dontAnimate()
                .into(frontPocketImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(selectedCuffTypeImagePath)
                .dontAnimate()
                .into(cuffImageView);


        // An empty cuff buttons path clears that view, as with the collar and placket buttons.
        if (!selectedCuffTypeImageButtonsPath.equals(""))
            Glide.with(EvlevioApp.getInstance())
                    .load(selectedCuffTypeImageButtonsPath)
                    .dontAnimate()
                    .into(cuffButtonsImageView);

        else
            Glide.with(EvlevioApp.getInstance())
                    .clear(cuffButtonsImageView);

    }




    @Override
    public void onPause(){
        super.onPause();

        isStateAlreadySaved = true;

    }


    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Unlike the other screens, this resume step does not refresh the HTTP connection. It only
        // clears the flag and replays any deferred dialog.
        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;

            showDialog();
        }

    }
    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////


}
