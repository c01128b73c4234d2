/*
 * Builds the app's modal alerts from one DialogFragment, choosing title, message and buttons by
 * the tag passed to show(). onCreateDialog switches on that tag, and each button listener either
 * dismisses, opens another screen, stores a choice, deletes captured images, or calls one of the
 * helpers here. restartTheApp and closeTheApp schedule an activity with AlarmManager about 100 ms
 * ahead, and restartTheApp then ends the process at once. No fields or arguments carry state, so
 * the tag alone decides what a recreated fragment shows.
 */
package sa.evlevio.thobiapp.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.CloseAppActivity;
import sa.evlevio.thobiapp.MainActivity;
import sa.evlevio.thobiapp.PreCaptureActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.UploadImagesActivity;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;

/**
 * Holds no fields, so the dialog's whole content comes from getTag(); each alert is a new instance
 * made with the no-argument constructor, which the fragment manager also uses when it recreates
 * the fragment.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Opens CheckoutActivity2 on top of the current task, without task flags, so back returns to
     * the screen underneath. The extra is the String "1", not the int 1, because String.valueOf(1)
     * yields "1"; the receiver must read it with getStringExtra, since getIntExtra would return
     * its default. The fragment's startActivity needs the fragment to be attached to its host.
     */
    private void goToCheckoutActivity() {

        Intent checkoutActivityIntent = new Intent(EvlevioApp.getInstance(), CheckoutActivity2.class);
        checkoutActivityIntent.putExtra("TargetedFragment", String.valueOf(1));
        startActivity(checkoutActivityIntent);
    }

    /**
     * Shows another instance of this class whose content is picked by dialogTag, which must equal
     * a case label in onCreateDialog exactly, spaces and capitals included. It uses the fragment
     * manager this fragment belongs to, so it must be called while this fragment is still
     * attached.
     */
    private void showDialog(String dialogTag) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.show(getFragmentManager(), dialogTag);
    }

    /**
     * Schedules CloseAppActivity to start about 100 ms from now in a cleared task but, unlike
     * restartTheApp, does not end the process itself, so the current screen keeps running until
     * that activity starts. The alarm is held by the system service, so it fires even if this
     * fragment is gone by then.
     */
    public void closeTheApp() {

        Intent intentThatCalledForCloseDialog = new Intent(EvlevioApp.getInstance(), CloseAppActivity.class);
        // NEW_TASK is needed because the alarm fires the intent from outside any activity;
        // CLEAR_TASK removes the activities already in that task so none are left beneath the new
        // one.
        intentThatCalledForCloseDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 123456 is shared with restartTheApp, but PendingIntent matching also
        // compares the target component, so the two do not replace each other; FLAG_CANCEL_CURRENT
        // only cancels an earlier pending close request before making this one.
        PendingIntent thePendingIntentThatCalledForCloseDialog = PendingIntent.getActivity(EvlevioApp.getInstance(), 123456, intentThatCalledForCloseDialog, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) EvlevioApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        // RTC counts wall-clock time and does not wake a sleeping device; on newer Android
        // versions set() is inexact, so delivery may come later than the 100 ms asked for.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, thePendingIntentThatCalledForCloseDialog);
    }

    /**
     * Removes the three stored capture images side.jpg, front.jpg and front_spread.jpg from
     * internal storage. Each file is deleted only when its read returns a non-null bitmap, so a
     * missing file is skipped. Called from the negative button of the pending-images dialog before
     * that dialog is dismissed.
     */
    public void deletePendingImages(){

        // The full bitmap is read only as an existence check; the decoded image is thrown away.
        if(InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(), "side.jpg") != null) {
            InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(), "side.jpg");
        }

        if(InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(), "front.jpg") != null) {
            InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(), "front.jpg");
        }

        if(InternalStorageFileIO.readBitmapFromFileSystem(EvlevioApp.getInstance(), "front_spread.jpg") != null) {
            InternalStorageFileIO.deleteBitmapFromFileSystem(EvlevioApp.getInstance(), "front_spread.jpg");
        }

    }

    public void goToAppPage() {

        String packageName = getContext().getPackageName();

        try {
            //Check if google play installed
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            //Google play is not installed
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Builds the dialog for the tag this fragment was shown with: the builder is themed and given
     * the key listener, the switch fills in title, message and buttons, and the steps after the
     * switch finish it. A tag matching no case skips every branch and yields a dialog with no
     * title, message or buttons; a null tag makes the String switch throw NullPointerException, so
     * every show() call must pass a tag.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Wrapping the activity in MyCustomAlertDialog applies that style to this dialog only;
        // getActivity() is non-null here because the fragment is attached while its dialog is
        // created.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyCustomAlertDialog));
        // Only the back key's ACTION_UP returns true; its ACTION_DOWN and every other key return
        // false and are handled as usual.
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consume the release of the back key so the dialog stays open
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });

        String dialogTag = getTag();
        // Labels are compared with String.equals, so a tag differing in any character, such as "No
        // Orders Dialog tag", matches no case.
        switch (dialogTag) {

            // Customer Service Contact Pending Dialog Case :
            case "Customer Service Contact Pending Dialog Tag":

                // Only a positive button is set; pressing it opens checkout, and the AlertDialog
                // closes itself after the button's onClick returns.
                alertDialogBuilder.setTitle(R.string.customer_service_contact_pending_dialog_title);
                alertDialogBuilder.setMessage(R.string.customer_service_contact_pending_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.customer_service_contact_pending_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToCheckoutActivity();
                    }
                });
                break;

            // Confirm Same Measurements Dialog Case :
            case "Confirm Same Measurements Dialog Tag":

                // Both buttons end at checkout: positive goes through the customer service dialog
                // first, negative opens checkout directly. Each stores the serializer's output in
                // the file useSameMeasurements.
                alertDialogBuilder.setTitle(R.string.confirm_same_measurements_dialog_title);
                alertDialogBuilder.setMessage(R.string.confirm_same_measurements_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.confirm_same_measurements_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EvlevioObjectToJsonSerializer evlevioObjectToJsonSerializer = EvlevioObjectToJsonSerializer.getInstance();
                        // Positive passes false to serialize and negative passes true; that
                        // argument is the only difference between what the two buttons store.
                        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), evlevioObjectToJsonSerializer.serialize(false), "useSameMeasurements");
                        // Reads the file straight back and logs it under the tag
                        // useSameMeasurements, showing exactly what was written.
                        Log.d("useSameMeasurements", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements"));
                        // The current dialog is dismissed first, and the follow-up is then added
                        // to the same fragment manager under its own tag, so only the customer
                        // service dialog remains.
                        dismiss();
                        showDialog("Customer Service Contact Pending Dialog Tag");
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.confirm_same_measurements_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EvlevioObjectToJsonSerializer evlevioObjectToJsonSerializer = EvlevioObjectToJsonSerializer.getInstance();
                        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), evlevioObjectToJsonSerializer.serialize(true), "useSameMeasurements");
                        Log.d("useSameMeasurements", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements"));
                        // Unlike the positive path, no second dialog is shown; checkout opens at
                        // once with the same TargetedFragment extra.
                        goToCheckoutActivity();
                    }
                });
                break;

            // New Measurement Confirmation Dialog Case :
            case "New Measurement Confirmation Dialog Tag":

                // Positive only closes the dialog and leaves the user on the current screen;
                // negative leaves it by starting MainActivity in a cleared task.
                alertDialogBuilder.setTitle(R.string.new_measurement_confirmation_dialog_title);
                alertDialogBuilder.setMessage(R.string.new_measurement_confirmation_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.new_measurement_confirmation_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.new_measurement_confirmation_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the task and makes
                        // MainActivity its only entry, so back from it leaves the app instead of
                        // returning here. The later cases that open MainActivity use the same pair
                        // for the same result.
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // No Notifications Dialog Case :
            case "No Notifications Dialog Tag":

                // Only a title is set, no message, and the single button returns to a fresh
                // MainActivity.
                alertDialogBuilder.setTitle(R.string.no_notifications_dialog_title);

                alertDialogBuilder.setPositiveButton(R.string.no_notifications_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // No Orders Dialog Case :
            case "No Orders Dialog Tag":

                // Same shape as the no-notifications case: a title only, with one button back to a
                // cleared MainActivity.
                alertDialogBuilder.setTitle(R.string.no_orders_dialog_title);

                alertDialogBuilder.setPositiveButton(R.string.no_orders_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // General Exception Tag Case :
            case "General Exception Tag":

                // Positive restarts the process through restartTheApp; negative schedules
                // CloseAppActivity through closeTheApp. The connection and image-upload failure
                // cases offer the same pair.
                alertDialogBuilder.setTitle(R.string.default_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.default_exception_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.default_exception_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restartTheApp ends in System.exit(0), so nothing placed after this call
                        // would run.
                        restartTheApp();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.default_exception_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTheApp();
                    }
                });

                break;

            // Connection Exception Tag Case :
            case "Connection Exception Tag":

                // Button handling matches the general exception case; only the title and message
                // resources differ.
                alertDialogBuilder.setTitle(R.string.connection_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.connection_exception_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.connection_exception_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartTheApp();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.connection_exception_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTheApp();
                    }
                });
                break;

            // Mobile Number Verification Failed Exception Tag Case :
            case "Mobile Number Verification Failed Exception Tag":

                // Positive only dismisses, returning to the screen that showed the dialog; nothing
                // is stored or restarted.
                alertDialogBuilder.setTitle(R.string.mobile_number_verification_failed_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.mobile_number_verification_failed_exception_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.mobile_number_verification_failed_exception_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dismiss();
                    }
                });
                break;

            // Mobile Number Verification Request Failed Exception Tag Case :
            case "Mobile Number Verification Request Failed Exception Tag":

                // Same single dismiss button as the verification-failed case, with its own title
                // and message.
                alertDialogBuilder.setTitle(R.string.mobile_number_verification_request_failed_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.mobile_number_verification_request_failed_exception_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.mobile_number_verification_request_failed_exception_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dismiss();
                    }
                });
                break;

            // No Images Dialog Case :
            case "No Images Dialog Tag":

                // Positive opens PreCaptureActivity on top of the current task, while negative
                // clears the task and opens MainActivity.
                alertDialogBuilder.setTitle(R.string.no_images_dialog_title);
                alertDialogBuilder.setMessage(R.string.no_images_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.no_images_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent preCaptureIntent = new Intent(EvlevioApp.getInstance(), PreCaptureActivity.class);
                        // CheckValidImages is the boolean false, so the receiver must read it with
                        // getBooleanExtra to see it.
                        preCaptureIntent.putExtra("CheckValidImages", false);
                        startActivity(preCaptureIntent);
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.no_images_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // No Subject Selection Dialog Case :
            case "No Subject Selection Dialog Tag":

                // This case and the next only dismiss, leaving the user on the current screen.
                alertDialogBuilder.setTitle(R.string.no_subject_selection_dialog_title);
                alertDialogBuilder.setMessage(R.string.no_subject_selection_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.no_subject_selection_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // No Thobe Feature Selection Dialog Case :
            case "No Thobe Feature Selection Dialog Tag":

                alertDialogBuilder.setTitle(R.string.no_thobe_feature_selection_dialog_title);
                alertDialogBuilder.setMessage(R.string.no_thobe_feature_selection_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.no_thobe_feature_selection_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // Images Upload Confirmation Dialog Case :
            case "Images Upload Confirmation Dialog Tag":

                // The single button clears the task and opens MainActivity.
                alertDialogBuilder.setTitle(R.string.images_upload_confirmation_dialog_title);
                alertDialogBuilder.setMessage(R.string.images_upload_confirmation_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.images_upload_confirmation_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // Failure In Uploading The Images Dialog Case :
            case "Failure In Uploading The Images Dialog Tag":

                // Restart and close are offered here as in the general exception case.
                alertDialogBuilder.setTitle(R.string.failure_in_uploading_the_images_dialog_title);
                alertDialogBuilder.setMessage(R.string.failure_in_uploading_the_images_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.failure_in_uploading_the_images_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartTheApp();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.failure_in_uploading_the_images_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTheApp();
                    }
                });
                break;

            // Update Required Dialog Case :
            case "Update Required Dialog Tag":

                // There is a single button, and back and outside touch are blocked, so this dialog
                // gives no way to carry on in the current screen.
                alertDialogBuilder.setTitle(R.string.update_required_dialog_title);
                alertDialogBuilder.setMessage(R.string.update_required_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.update_required_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is started first, while the fragment is still attached
                        // and getContext() works; closeTheApp then schedules CloseAppActivity
                        // about 100 ms later in a cleared task of its own.
                        goToAppPage();
                        closeTheApp();
                    }
                });
                break;

            // Geocoder Exception Tag Case :
            case "Geocoder Exception Tag":

                // The only button restarts the process; there is no option to continue without a
                // restart.
                alertDialogBuilder.setTitle(R.string.geocoder_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.geocoder_exception_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.geocoder_exception_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartTheApp();
                    }
                });
                break;

            // Customer Data Has Been Updated Successfully Dialog Case :
            case "Customer Data Has Been Updated Successfully Dialog Tag":

                // This case and the next two each send the user to a cleared MainActivity through
                // their single button.
                alertDialogBuilder.setTitle(R.string.customer_data_has_been_updated_successfully_dialog_title);
                alertDialogBuilder.setMessage(R.string.customer_data_has_been_updated_successfully_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.customer_data_has_been_updated_successfully_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // Customer Data Is Up To Date Dialog Case :
            case "Customer Data Is Up To Date Dialog Tag":

                alertDialogBuilder.setTitle(R.string.customer_data_is_up_to_date_dialog_title);
                alertDialogBuilder.setMessage(R.string.customer_data_is_up_to_date_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.customer_data_is_up_to_date_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // No Old Customer Date Has Been Found Dialog Case :
            case "No Old Customer Date Has Been Found Dialog Tag":

                alertDialogBuilder.setTitle(R.string.no_old_customer_data_has_been_found_dialog_title);
                alertDialogBuilder.setMessage(R.string.no_old_customer_data_has_been_found_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.no_old_customer_data_has_been_found_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainActivityIntent = new Intent(EvlevioApp.getInstance(), MainActivity.class);
                        mainActivityIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityIntent);
                    }
                });
                break;

            // Device Not Supported Exception Dialog Case :
            case "Device Not Supported Exception Dialog Tag":

                // Only a negative button is set, and with back and outside touch blocked it is the
                // only way out; it calls closeTheApp. The camera case below works the same way.
                alertDialogBuilder.setTitle(R.string.device_not_supported_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.device_not_supported_exception_dialog_message);

                alertDialogBuilder.setNegativeButton(R.string.device_not_supported_exception_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTheApp();
                    }
                });
                break;

            // Camera Not Supported Exception Dialog Case :
            case "Camera Not Supported Exception Dialog Tag":

                alertDialogBuilder.setTitle(R.string.camera_not_supported_exception_dialog_title);
                alertDialogBuilder.setMessage(R.string.camera_not_supported_exception_dialog_message);

                alertDialogBuilder.setNegativeButton(R.string.camera_not_supported_exception_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeTheApp();
                    }
                });
                break;

            // Camera Permission Dialog Case :
            case "Camera Permission Dialog Tag":

                // This case and the location case only dismiss; nothing in this class requests the
                // permission itself.
                alertDialogBuilder.setTitle(R.string.camera_permission_dialog_title);
                alertDialogBuilder.setMessage(R.string.camera_permission_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.camera_permission_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // Location Permission Dialog Case :
            case "Location Permission Dialog Tag":

                alertDialogBuilder.setTitle(R.string.location_permission_dialog_title);
                alertDialogBuilder.setMessage(R.string.location_permission_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.location_permission_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // No Video Attached Dialog Case :
            case "No Video Attached Dialog Tag":

                // The single button only dismisses, leaving the user where they were.
                alertDialogBuilder.setTitle(R.string.no_video_attached_dialog_title);
                alertDialogBuilder.setMessage(R.string.no_video_attached_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.no_video_attached_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // Video Size Exceeds Maximum Size Dialog Case :
            case "Video Size Exceeds Maximum Size Dialog Tag":

                alertDialogBuilder.setTitle(R.string.video_size_exceeds_maximum_size_dialog_title);

                // The limit is read when the dialog is built, so it reflects whatever client
                // properties the service holds at that moment.
                ClientProperties clientProperties = ClientPropertiesService.getInstance().getClientProperties();

                // The message is built by concatenation rather than a format resource: with
                // resource text T and a limit of 50, the result is T followed by " 50MB ...". The
                // number is printed as returned, with no unit conversion.
                alertDialogBuilder.setMessage(getString(R.string.video_size_exceeds_maximum_size_dialog_message) + " " + clientProperties.getAdjustmentVideoMaximumSizeMB() + "MB ...");

                alertDialogBuilder.setPositiveButton(R.string.video_size_exceeds_maximum_size_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;

            // Upload pending Images Confirmation Dialog Case :
            case "Upload pending Images Confirmation Dialog Tag":

                // Positive hands the stored images to UploadImagesActivity in a cleared task;
                // negative discards them with deletePendingImages and then dismisses.
                alertDialogBuilder.setTitle(R.string.upload_pending_images_confirmation_dialog_title);
                alertDialogBuilder.setMessage(R.string.upload_pending_images_confirmation_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.upload_pending_images_confirmation_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK -> clears the current task, so when the user presses back in this activity the launcher will appear
                        Intent uploadImagesIntent = new Intent(EvlevioApp.getInstance(), UploadImagesActivity.class);
                        uploadImagesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(uploadImagesIntent);
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.upload_pending_images_confirmation_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion runs before dismiss(), so the files are gone by the time the
                        // dialog closes; the user stays on the current screen.
                        deletePendingImages();
                        dismiss();
                    }
                });
                break;

            // Empty Shopping Cart Dialog Case :
            case "Empty Shopping Cart Dialog Tag":

                // Positive opens TailoringActivity3 on top of the current task without flags, so
                // back returns to the screen underneath; negative only dismisses.
                alertDialogBuilder.setTitle(R.string.empty_shopping_cart_dialog_title);
                alertDialogBuilder.setMessage(R.string.empty_shopping_cart_dialog_message);

                alertDialogBuilder.setPositiveButton(R.string.empty_shopping_cart_dialog_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent tailoringActivityIntent = new Intent(EvlevioApp.getInstance(), TailoringActivity3.class);
                        startActivity(tailoringActivityIntent);
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.empty_shopping_cart_dialog_negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                break;
        }

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // create() builds the dialog from everything set above, so any further builder call must
        // come before this line.
        Dialog alertDialog = alertDialogBuilder.create();

        // Outside touches no longer close the dialog; with the back key release consumed, closing
        // is left to the buttons and dismiss().
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    /**
     * Relaunches the app from MainActivity in a new process: an alarm is set to start MainActivity
     * in a cleared task about 100 ms later, then System.exit(0) ends the current process at once.
     * The alarm must be set before the exit, since no code after the exit runs; the system keeps
     * the pending intent, so it still fires once the process is gone.
     */
    public void restartTheApp() {

        Intent intentThatCalledForRestartDialog = new Intent(EvlevioApp.getInstance(), MainActivity.class);
        intentThatCalledForRestartDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same request code 123456 and FLAG_CANCEL_CURRENT as closeTheApp; the different target
        // component keeps the two pending intents apart.
        PendingIntent thePendingIntentThatCalledForRestartDialog = PendingIntent.getActivity(EvlevioApp.getInstance(), 123456, intentThatCalledForRestartDialog, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) EvlevioApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, thePendingIntentThatCalledForRestartDialog);
        // Ending the process skips the lifecycle callbacks of open screens, so in-memory state not
        // already stored is lost.
        System.exit(0);
    }
}
