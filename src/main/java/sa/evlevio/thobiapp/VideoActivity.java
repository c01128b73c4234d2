/*
 * Plays an instruction video from the URL extra in full screen and, once it ends, shows a done
 * button that leads to the screen named by the NextTo extra. The capture settings received as
 * extras are held in fields and forwarded to CaptureActivity, or partly to a second run of this
 * activity for the first-pose video. These settings are the subject details, pose angles, which
 * photo is being taken and whether images are checked. Forward seeking and the skip button are
 * allowed only when no photo-taking flag is set. A configuration change rebuilds the views and
 * resumes at the same position.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.CustomVideoView;
import sa.evlevio.thobiapp.views.EvlevioButton;

public class VideoActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Created once and reused when initUI runs again after a configuration change.
     */
    private MediaController mediaControls;

    private ConstraintLayout videoConstraintLayout;
    private CustomVideoView videoView;

    private ProgressBar progressBar;
    private EvlevioButton doneFromVideoButton;
    private ImageView skipButton;

    private Uri uri;

    /**
     * If any of these is true, the video belongs to taking a photo, and forward seeking is turned
     * off.
     */
    public boolean takingFrontSpreadImage = false;
    public boolean takingFrontImage = false;
    public boolean takingSideImage = false;

    /**
     * Pose angles received from the previous screen. They are forwarded only to CaptureActivity
     * and default to 0.0 when absent.
     */
    private double frontSpreadPitchAngle;
    private double frontSpreadRollAngle;
    private double frontSpreadAzmithAngle;
    private double frontPitchAngle;
    private double frontRollAngle;
    private double frontAzmithAngle;

    private int subjectHeightMm;

    /**
     * False until the controls first appear, so that the first display lasts longer.
     */
    private boolean mediaControlsShowed;


    private String url;
    /**
     * Names the next screen. doneFromVideo branches on it, and initUI relabels the done button
     * when it is CaptureActivity.
     */
    private String nextTo;
    private String subjectName;
    private String dialogTag;
    private boolean checkValidImages;

    private int customerAge;

    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;

    /**
     * Shows the dialog now, or defers it to onResumeFragments when the state has already been
     * saved after onPause.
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
     * Routes by nextTo; an unrecognised value starts nothing and leaves the user here. The
     * MainActivity and CaptureActivity routes clear the task, so Back cannot return to this video.
     */
    public void doneFromVideo(View view) {

        Intent intent;

        if (nextTo.equals("MainActivity")) {

            intent = new Intent(VideoActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

        } else if (nextTo.equals("PreCaptureActivity")) {

            intent = new Intent(VideoActivity.this, PreCaptureActivity.class);
            intent.putExtra("CheckValidImages", checkValidImages);

        } else if (nextTo.equals("FirstPoseVideo")) {


            // Runs this activity again with the first-pose video, NextTo CaptureActivity and
            // TakingFrontSpreadImage true, so that video cannot be skipped and its done button
            // opens the camera. Angles are not passed, so that run forwards 0.0 for each one.
            intent = new Intent(VideoActivity.this, VideoActivity.class);
            intent.putExtra("URL", Constants.FIRST_POSE_INSTRUCTIONS_VIDEO_URL);
            intent.putExtra("NextTo", "CaptureActivity");
            intent.putExtra("CheckValidImages", false);
            intent.putExtra("SubjectName", subjectName);
            intent.putExtra("CustomerAge", customerAge);
            intent.putExtra("SubjectHeightMm", subjectHeightMm);
            intent.putExtra("TakingFrontSpreadImage", true);


        } else if (nextTo.equals("CaptureActivity")) {

            intent = new Intent(VideoActivity.this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SubjectName", subjectName);
            intent.putExtra("CustomerAge", customerAge);
            intent.putExtra("SubjectHeightMm", subjectHeightMm);
            intent.putExtra("FrontSpreadPitchAngle", frontSpreadPitchAngle);
            intent.putExtra("FrontSpreadRollAngle", frontSpreadRollAngle);
            intent.putExtra("FrontSpreadAzmithAngle", frontSpreadAzmithAngle);
            intent.putExtra("FrontPitchAngle", frontPitchAngle);
            intent.putExtra("FrontRollAngle", frontRollAngle);
            intent.putExtra("FrontAzmithAngle", frontAzmithAngle);
            intent.putExtra("TakingFrontSpreadImage", takingFrontSpreadImage);
            intent.putExtra("TakingFrontImage", takingFrontImage);
            intent.putExtra("TakingSideImage", takingSideImage);
            intent.putExtra("CheckValidImages", checkValidImages);

        } else {

            return;
        }

        startActivity(intent);
    }

    /**
     * Builds the whole screen and starts playback. It is called from onCreate and again after a
     * configuration change, and it reads nextTo, uri and the taking flags, so those fields must
     * already be set.
     */
    public void initUI() {

        setContentView(R.layout.activity_video);

        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {

            supportActionBar.hide();
        }

        // Full screen, with the display kept on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar = findViewById(R.id.progress_bar);


        doneFromVideoButton = findViewById(R.id.done_from_video_button);
        // Done and skip stay hidden until the video ends or the controls appear.
        doneFromVideoButton.setVisibility(View.GONE);

        skipButton = findViewById(R.id.skip_button);
        skipButton.setVisibility(View.GONE);

        videoConstraintLayout = findViewById(R.id.video_constraint_layout);

        if (nextTo.equals("CaptureActivity")) {

            // The done button gets a different label when the camera comes next.
            doneFromVideoButton.setText("افتح الكاميرا");
        }

        mediaControlsShowed = false;

        videoView = findViewById(R.id.video_view);
        // Hidden until the fade-in animation ends; the animation listener then shows it and starts
        // playback.
        videoView.setVisibility(View.INVISIBLE);

        if (takingFrontSpreadImage || takingFrontImage || takingSideImage) {

            videoView.setmCanSeekForward(false);

        } else {

            videoView.setmCanSeekForward(true);
        }

        // Playing again after the end hides the done button once more.
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

            @Override
            public void onPlay() {

                doneFromVideoButton.clearAnimation();
                doneFromVideoButton.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {

            }
        });

        if (mediaControls == null) {


            mediaControls = new MediaController(this) {

                @Override
                public void hide() {

                    skipButton.setVisibility(View.GONE);
                    super.hide();
                }

                @Override
                public void show() {

                    // Skip appears only while the done button is hidden and forward seeking is
                    // allowed. The first display lasts 10000 ms and later ones 5000 ms.
                    if ((doneFromVideoButton.getVisibility() != View.VISIBLE) && (videoView.canSeekForward())) {

                        skipButton.setVisibility(View.VISIBLE);
                    }

                    // Show the controls longer the first time
                    if (!mediaControlsShowed) {

                        super.show(10000);

                        mediaControlsShowed = true;

                    } else {

                        super.show(5000);
                    }
                }
            };

            // The controls are laid out left to right whatever the surrounding layout direction
            // is.
            mediaControls.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mediaControls.setAnchorView(videoView);
        }

        videoView.setMediaController(mediaControls);
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // The loading spinner is removed once the video is ready to play.
                progressBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                doneFromVideoButton.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                // After the toast, returning false leaves the error to VideoView's own default
                // handling.
                Toast.makeText(getApplicationContext(), "حدث خطأ أثناء تشغيل الفيديو ..", Toast.LENGTH_LONG).show();

                return false;
            }
        });

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // The fade-in waits 400 ms before it begins.
        animationFadeIn.setStartOffset(400L);

        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                videoView.setVisibility(View.VISIBLE);
                Log.d(TAG, "onAnimationEnd");
                videoView.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });

        videoView.startAnimation(animationFadeIn);
    }

    /**
     * Back opens MainActivity as a fresh task instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(VideoActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Saves the playback position, clears the old views and runs initUI, which inflates a new
     * video view. seekTo then restores the position, so a video at 42000 ms carries on from 42000
     * ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(TAG, "onConfigurationChanged");

        int currentPlayTime = videoView.getCurrentPosition();

        ConstraintLayout constraintLayout = findViewById(R.id.video_constraint_layout);
        constraintLayout.removeAllViews();

        super.onConfigurationChanged(newConfig);

        initUI();

        videoView.seekTo(currentPlayTime);
    }

    /**
     * Reads every extra before initUI runs. Missing numbers default to 0 or 0.0 and missing flags
     * to false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");


        super.onCreate(savedInstanceState);


        Intent intent = getIntent();

        url = intent.getStringExtra("URL");

        nextTo = intent.getStringExtra("NextTo");
        subjectName = intent.getStringExtra("SubjectName");
        customerAge = intent.getIntExtra("CustomerAge", 0);
        subjectHeightMm = intent.getIntExtra("SubjectHeightMm", 0);

        frontSpreadPitchAngle = intent.getDoubleExtra("FrontSpreadPitchAngle", 0.0);
        frontSpreadRollAngle = intent.getDoubleExtra("FrontSpreadRollAngle", 0.0);
        frontSpreadAzmithAngle = intent.getDoubleExtra("FrontSpreadAzmithAngle", 0.0);

        frontPitchAngle = intent.getDoubleExtra("FrontPitchAngle", 0.0);
        frontRollAngle = intent.getDoubleExtra("FrontRollAngle", 0.0);
        frontAzmithAngle = intent.getDoubleExtra("FrontAzmithAngle", 0.0);

        takingFrontSpreadImage = intent.getBooleanExtra("TakingFrontSpreadImage", false);
        takingFrontImage = intent.getBooleanExtra("TakingFrontImage", false);
        takingSideImage = intent.getBooleanExtra("TakingSideImage", false);

        checkValidImages = intent.getBooleanExtra("CheckValidImages", false);

        // Parsed before initUI, which hands it to the video view.
        uri = Uri.parse(url);

        initUI();
    }

    @Override
    public void onPause() {

        Log.d(TAG, "onPause");

        super.onPause();
        isStateAlreadySaved = true;
    }


    /**
     * Clears the saved-state flag, then shows any dialog that was requested while paused.
     */
    @Override
    public void onResumeFragments() {

        Log.d(TAG, "onResumeFragments");

        super.onResumeFragments();

        HttpConnectionRefreshAsyncTask.refresh();

        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;
            showDialog();
        }
    }
}
