/*
 * Shows one image full screen in a TouchImageView, loaded with Glide from the path in the
 * launching intent's "ImagePath" extra. It has the same deferred-dialog pattern as the other
 * activities: between onPause and onResumeFragments, showDialog only queues its dialog.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.views.TouchImageView;

public class FabricViewActivity extends androidx.appcompat.app.AppCompatActivity {
    private String imagePath;
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;
    private String dialogTag;

    /**
     * Shows the dialog for dialogTag at once when resumed; otherwise it sets pendingShowDialog,
     * and onResumeFragments shows it later.
     */
    private void showDialog() {
        if (!isStateAlreadySaved) {
            AlertDialogFragment newFragment = new AlertDialogFragment();
            newFragment.show(getSupportFragmentManager(), dialogTag);
        } else {
            //Warning: state loss might occur.
            pendingShowDialog = true;
        }
    }

    /**
     * The close button uses the same path as the Back key.
     */
    public void onCloseButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabric_view);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("ImagePath");
        TouchImageView imageView = (TouchImageView) findViewById(R.id.touch_image_view);
        // Glide is bound to the application instance rather than to this activity, and dontAnimate
        // skips the fade when the image appears.
        Glide.with(EvlevioApp.getInstance())
                .load(imagePath)
                .dontAnimate().into(imageView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the state as saved, so that showDialog defers from now on.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Cleared on resume, then any dialog that was queued while paused is shown.
        isStateAlreadySaved = false;
        // Commit any transactions that happened after onPause
        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }
}
