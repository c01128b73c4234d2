/*
 * Collects a subject name and age for a sample-thobe measurement, validates them and submits an
 * Images record through ImagesService, with this activity registered as the service listener. On
 * success it fades in a confirmation alert, fades it out and then opens checkout or the
 * store-closed screen depending on whether any fabrics are loaded. On failure it shows a dialog
 * and restores the buttons. A dialog requested between onPause and onResumeFragments is deferred
 * through two flags and shown on the next resume. While an upload is in flight, the hardware back
 * key is ignored.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Calendar;
import java.util.List;

import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.FieldInputChecker;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Acts as the listener for the singleton services it calls, so upload results come back to
 * onAsyncServiceCallSuccess or onAsyncServiceCallFailure.
 */
public class SampleThobeActivity extends AppCompatActivity implements ActionBarMenu2.ActionBarMenuListener, EvlevioService.EvlevioServiceListener {

	private static final String TAG = "SampleThobeActivity";

	private DrawerLayout drawerLayout;
	public EditText subjectNameEditText, customerAgeEditText;
	/**
	 * Age in years, stored by onNextClicked only after it passes the range check; createImages
	 * turns it into a birth year.
	 */
	private int customerAge;
	private ProgressBar postingProgressBar;
	private EvlevioButton nextButton, backButton;
	/**
	 * Held in a field rather than passed as an argument so that a dialog deferred by showDialog is
	 * replayed later with the same tag.
	 */
	private String dialogTag;
	private String subjectName;
	private boolean disableBackButton;
	private ActionBarMenu2 actionBarMenu;
	/**
	 * True from onPause until onResumeFragments; while it is set, fragment transactions are not
	 * committed.
	 */
	private boolean isStateAlreadySaved = false;
	/**
	 * Records that a dialog was requested while state was saved; several requests in that window
	 * collapse into one dialog shown on resume.
	 */
	private boolean pendingShowDialog = false;

	private void showDialog() {
		if (isStateAlreadySaved) {
			/*Calling commit causes IllegalStateException (can not perform this action after onSaveInstanceState)*/
			pendingShowDialog = true;
		} else {
			AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
			alertDialogFragment.show(getSupportFragmentManager(), dialogTag);
		}
	}

	private void showImagesCreationAlert() {
		// One view group is reused for both animations, so the fade-out runs on the same alert the
		// fade-in revealed.
		final ViewGroup finalViewGroup = findViewById(R.id.images_created_successfully_alert_constraint_layout);
		// to make the alert disappear after few seconds.
		final Animation animationFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// The fade-out is started from the fade-in's end callback, and this 6000 ms offset keeps
		// the alert fully visible for about six seconds before it fades.
		animationFadeOut.setStartOffset(6000);
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent;
				List<Fabric> fabrics;
				// A null or empty fabric list sends the user to StoreIsClosedActivity; a list with
				// at least one fabric opens CheckoutActivity2 with TargetedFragment set to "0".
				if ((fabrics = ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics()) != null && fabrics.size() != 0) {
					intent = new Intent(EvlevioApp.getInstance(), CheckoutActivity2.class);
					intent.putExtra("TargetedFragment", String.valueOf(0));
				} else {
					intent = new Intent(EvlevioApp.getInstance(), StoreIsClosedActivity.class);
				}
				// Back works again should the user return here, from the store-closed screen.
				disableBackButton = false;
				startActivity(intent);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// fade the alert in, then start the fade-out.
		final Animation animationFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		// Delays the fade-in by 300 ms after the alert is first requested.
		animationFadeIn.setStartOffset(300);
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finalViewGroup.startAnimation(animationFadeOut);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Only the fade-in is started here; its end listener chains the fade-out, and the
		// fade-out's end listener navigates.
		finalViewGroup.startAnimation(animationFadeIn);
	}

	/**
	 * Called only from onNextClicked after every field check has passed. Both services get this
	 * activity as listener before createImages runs, so the asynchronous result is delivered here.
	 */
	public void createImages() {
		Customer customer = CustomerService.getInstance().getCustomer();

		CameraService cameraService = CameraService.getInstance();
		cameraService.setListener(this);
		Camera camera = cameraService.getCamera();
		Images images = new Images();
		images.setMeasurementMethod(Images.MeasurementMethod.sample_thobe);
		images.setCustomer(customer);
		images.setSubjectName(subjectName);
		// Month and day are not considered: an age of 30 yields a year 30 less than the current
		// one, whether or not the birthday has passed this year.
		images.setSubjectYearOfBirth(Calendar.getInstance().get(Calendar.YEAR) - customerAge);
		images.setCamera(camera);

		ImagesService imagesService = ImagesService.getInstance();
		imagesService.setListener(this);
		imagesService.createImages(images);
	}

	@Override
	public void onAsyncServiceCallFailure(Exception e) {
		Log.d(TAG, " onAsyncServiceCallFailure");
		e.printStackTrace();
		// showDialog may defer this until onResumeFragments, which is why the tag is set first.
		dialogTag = "Failure In Uploading The Images Dialog Tag";
		showDialog();
		// Undo what the submit in onNextClicked hid and showed, so the user can retry or leave.
		disableBackButton = false;
		nextButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		nextButton.setEnabled(true);
		backButton.setEnabled(true);
		postingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onAsyncServiceCallSuccess(Object result) {
		// The instanceof check means any other result type is ignored, and the activity then stays
		// in its posting state.
		if (result instanceof Images) {
			Log.d(TAG, "onAsyncServiceCallSuccess");
			// track an adjust event.
			AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_IMAGES_CREATED");
			Adjust.trackEvent(adjustEvent);
			showImagesCreationAlert();
		}
	}

	public void onBackClicked(View view) {
		// Calls the superclass directly, bypassing the disableBackButton check in this class's
		// onBackPressed; onNextClicked hides and disables this button while a submit is running.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// While disableBackButton is true, the press is swallowed entirely.
		if (!disableBackButton) {
			super.onBackPressed();
		}
	}

	public void onBurgerMenuClicked(View view) {
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawers();
		else
			drawerLayout.openDrawer(GravityCompat.START);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample_thobe);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		subjectNameEditText = findViewById(R.id.subject_name_edit_text);
		// The hint of 25 is display only; an empty field still fails the age check in
		// onNextClicked.
		customerAgeEditText = findViewById(R.id.age_number_picker);

		customerAgeEditText.setHint("25");

		nextButton = findViewById(R.id.next_button);
		backButton = findViewById(R.id.back_button);
		postingProgressBar = findViewById(R.id.posting_progress_bar);

		getSupportActionBar().show();
		// With only DISPLAY_SHOW_CUSTOM set, the bar shows the custom layout instead of the
		// default title.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_simple);
		TextView title = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
		title.setText("صاحب المقاس");

		ImageView shoppingCartImage = getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
		// The cast requires the cart image's drawable to be a LayerDrawable; setBadges is called
		// once here, at creation.
		LayerDrawable shoppingCartIcon = (LayerDrawable) shoppingCartImage.getDrawable();
		actionBarMenu = new ActionBarMenu2(this, shoppingCartIcon, null);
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

	public void onNextClicked(View view) {
		// Disabling both buttons first blocks a second tap from submitting twice; every failing
		// check below re-enables them before returning.
		nextButton.setEnabled(false);
		backButton.setEnabled(false);
		//Gathering the subject name and age
		subjectName = subjectNameEditText.getText().toString();
		String customerAgeInput = customerAgeEditText.getText().toString();
		// Checks run in a fixed order (empty name, allowed characters, at most 20 characters,
		// empty age, age range), and only the first failure is reported and focused.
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

		if (customerAgeInput.equals("")) {
			customerAgeEditText.setError("الرجاء إدخال العمر");
			customerAgeEditText.requestFocus();
			nextButton.setEnabled(true);
			backButton.setEnabled(true);
			return;
		}

		customerAge = Integer.valueOf(customerAgeEditText.getText().toString());

		// Bounds 1 and 99 are passed to FieldInputChecker, matching the message shown on failure.
		if (!FieldInputChecker.checkNumberRange(1, 99, customerAge)) {
			customerAgeEditText.setError("العمر يجب أن يكون بين 1 و 99 سنة");
			customerAgeEditText.requestFocus();
			nextButton.setEnabled(true);
			backButton.setEnabled(true);
			return;
		}
		// track an adjust event.
		AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_NEXT_CLICKED");
		Adjust.trackEvent(adjustEvent);
		// After a submit onBackPressed ignores back until the upload fails or its alert leads on
		// to the next screen.
		disableBackButton = true;
		// INVISIBLE rather than GONE keeps the buttons' layout space, so the progress bar appears
		// without the screen shifting.
		nextButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		postingProgressBar.setVisibility(View.VISIBLE);
		createImages();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set after super.onPause so any dialog requested from here on is queued instead of
		// committed.
		isStateAlreadySaved = true;
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		HttpConnectionRefreshAsyncTask.refresh();
		// Cleared before the pending check so the replayed showDialog actually commits rather than
		// re-queuing.
		isStateAlreadySaved = false;
		if (pendingShowDialog) {
			pendingShowDialog = false;
			// The flag is reset before the call, so the deferred dialog is shown at most once per
			// request.
			showDialog();
		}
	}
}
