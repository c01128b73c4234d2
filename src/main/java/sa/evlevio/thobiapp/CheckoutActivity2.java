/*
 * Runs checkout as one activity hosting up to five pager pages: shopping cart, customer details,
 * mobile verification, preliminary invoice and order complete. Pages are switched only from code.
 * Startup checks location permission and then loads the customer's images items. Their arrival
 * builds the pager and opens the page named by the caller's TargetedFragment extra. Each step
 * starts an asynchronous service call with this activity as listener, and the single success
 * callback branches on the response type (Customer, Order, ShoppingCartComposite, List,
 * PreliminaryInvoice) to pick the next page, so the order is cart, details, optional SMS
 * verification, invoice, order complete. The orderConfirmed flag and two waiting-for-callback
 * flags tell apart responses of the same type, and dialogs wait while the activity state is saved.
 */
package sa.evlevio.thobiapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.OrderComposite;
import sa.evlevio.thobiapp.beans.OrderItem;
import sa.evlevio.thobiapp.beans.PreliminaryInvoice;
import sa.evlevio.thobiapp.beans.ShoppingCart;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.CustomerDetailsFragment;
import sa.evlevio.thobiapp.fragments.MobileVerificationFragment;
import sa.evlevio.thobiapp.fragments.OrderCompleteFragment;
import sa.evlevio.thobiapp.fragments.PreliminaryInvoiceFragment;
import sa.evlevio.thobiapp.fragments.ShoppingCartFragment2;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.OrderCompositeService;
import sa.evlevio.thobiapp.services.PreliminaryInvoiceService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.FieldInputChecker;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.PagerFragments;
import sa.evlevio.thobiapp.utilities.SMSVerificationMessageReceiver;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.utilities.security.MobileNumberVerificationService;
import sa.evlevio.thobiapp.utilities.security.beans.MobileNumberVerificationCode;
import sa.evlevio.thobiapp.utilities.security.exceptions.MobileNumberVerificationFailedException;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * The Checkout Activity class.
 */
public class CheckoutActivity2 extends androidx.appcompat.app.AppCompatActivity
        implements
                EvlevioService.EvlevioServiceListener,
                ShoppingCartFragment2.ShoppingCartFragmentListener,
                CustomerDetailsFragment.CustomerDetailsFragmentListener,
                PreliminaryInvoiceFragment.PreliminaryInvoiceFragmentListener,
                OrderCompleteFragment.OrderCompleteFragmentListener,
                MobileNumberVerificationService.MobileNumberVerificationServiceListener,
                MobileVerificationFragment.onFragmentInteractionListener,
                ActionBarMenu2.ActionBarMenuListener {

    private static final String TAG = "CheckoutActivity";
    private int orderItemsCount = 0;
    private boolean orderConfirmed = false;
    /**
     * Set by checkLocationPermission or onRequestPermissionsResult. Only when it is true does the
     * images request start, and the pager is built only once that request answers, so without it
     * no page ever appears.
     */
    private boolean locationPermissionGranted;
    /**
     * The SMS-retrieval receiver that is currently registered, or null when none is.
     * setUpSMSListener replaces it, and the back, verification-failure and destroy paths
     * unregister it and then null it, so the same receiver is never unregistered twice.
     */
    private SMSVerificationMessageReceiver receiver;
    /**
     * Decided in onCustomerDetailsFragmentNextClicked just before the customer patch: true when
     * the customer was unverified or typed a different number. The Customer branch of
     * onAsyncServiceCallSuccess reads it to choose between the verification page and going
     * straight to the invoice.
     */
    private boolean mobileNeedsVerification = false;
    /**
     * True from onPause until onResumeFragments. While it is true, showDialog only marks the
     * dialog as pending, because committing a DialogFragment after the state has been saved can
     * throw.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * A dialog that is waiting for onResumeFragments. It is also set in onCreate when the caller
     * passed a non-empty DialogTag extra, so that dialog appears once the fragments are resumed.
     */
    private boolean pendingShowDialog = false;
    /**
     * Pager page to open once the images load, parsed from the TargetedFragment extra: 0 cart, 1
     * customer details, 2 verification. It is reset to 0 when the remembered subject cannot be
     * found among the loaded images.
     */
    private int targetedFragment;

    /**
     * Created only when the images list arrives. Every method that reaches a page through
     * fragmentList relies on it already existing, so those paths are only reachable after the
     * images have loaded.
     */
    private CheckoutPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    /**
     * Tag handed to the next AlertDialogFragment as its fragment tag. It holds either a tag
     * derived from an exception or a fixed string such as "No Images Dialog Tag". showDialog reads
     * whatever value it holds at the moment it runs.
     */
    private String dialogTag;
    /**
     * Overwritten in onCreate from the intent extra of the same name, so it becomes null when the
     * caller sends no such extra.
     */
    public String mobileNumberVerificationCodeReceivedViaSMS = "";
    /**
     * The customer's images items, one per subject, as returned by the images service and set once
     * in the List branch. Positions in it line up with subjectNameList, and selectedSubjectIndex
     * indexes into it.
     */
    public List<Images> imagesList;
    /**
     * Spinner labels of the form "subject name - formatted creation date". They are appended in
     * the same order as imagesList, so label i describes imagesList entry i.
     */
    public List<String> subjectNameList;
    /**
     * Index into imagesList of the chosen subject, or -1 when none is known. It comes from the
     * spinner (position minus 2), from the images stored on an earlier visit, or is 0 when exactly
     * one subject exists.
     */
    public int selectedSubjectIndex;
    /**
     * Set by the PreliminaryInvoice branch of onAsyncServiceCallSuccess just before the invoice
     * page refreshes its layout.
     */
    public PreliminaryInvoice preliminaryInvoice;
    /**
     * The order as returned by the server after creation. Its id and total amount feed the online
     * payment extras and the later payment-amount patch.
     */
    public Order order;

    private ActionBarMenu2 actionBarMenu;
    private DrawerLayout drawerLayout;

    /**
     * True between the call in verifyMobileNumber and its answer. The shared success callback
     * needs it to tell a code check apart from the earlier request that only sends the code.
     */
    private boolean calledVerifyAndWaitingForTheCallBack = false;
    /**
     * True while the payment-amount patch is pending. The Order response to that patch then
     * returns early instead of repeating the order-created steps, which would clear the cart and
     * refill the order page again.
     */
    private boolean calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = false;

    /**
     * Listens for the SMS retrieved broadcast, in place of an earlier receiver. The success and
     * failure callbacks on the task are intentionally empty, so the result of starting it has no
     * effect here.
     */
    private void setUpSMSListener() {
        // Unregistering first matters: overwriting the field alone would leave the earlier
        // receiver registered with no reference left to unregister it.
        if (receiver != null)
            unregisterReceiver(receiver);
        // SmsRetriever announces a matched message through this broadcast action, so the receiver
        // only hears retrieval results.
        IntentFilter smsFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        receiver = new SMSVerificationMessageReceiver();
        registerReceiver(receiver, smsFilter);
        // Starts SmsRetriever, which waits for a matching message for a limited period and
        // delivers it as the broadcast registered above.
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Shows an AlertDialogFragment tagged with dialogTag, so callers set dialogTag first. While
     * the state is saved the dialog is deferred, and onResumeFragments shows it later with
     * whatever dialogTag holds by then.
     */
    private void showDialog()
    {
        if (!isStateAlreadySaved)
        {
            // The dialog chooses its content from the tag it is shown with, so one dialog class
            // serves every message in this activity.
            AlertDialogFragment theDialog = new AlertDialogFragment();
            theDialog.show(getSupportFragmentManager(),dialogTag);
        }
        else
        {
            // Only one deferred dialog is remembered; a second request before resuming reuses the
            // flag and the latest dialogTag.
            pendingShowDialog=true;
        }
    }

    /**
     * Animates the payment result banner. Mode 1 fades the success layout in after 300 ms and then
     * keeps it visible. Mode 2 fades the failure layout in, fades it out starting 6000 ms later,
     * and when that ends shows the pay button again so the customer can retry. Callers pass only 1
     * or 2.
     */
    private void showPaymentAlert(int mode){ // mode == 1 -> payment succeeded
                                             // mode == 2 -> payment failed
        ViewGroup alertViewGroup = null;
        switch (mode) {
            case 1:
                alertViewGroup = (ViewGroup) findViewById(R.id.payment_succeed_alert_constraint_layout);
                break;
            case 2:
                alertViewGroup = (ViewGroup) findViewById(R.id.payment_failed_alert_constraint_layout);
                break;
        }

        // Copied to a local that is never reassigned, so the anonymous listeners below can capture
        // it.
        ViewGroup finalAlertViewGroup = alertViewGroup;

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // The fade-out waits 6000 ms after it starts, which keeps the failure banner readable for
        // about six seconds.
        fadeOutAnimation.setStartOffset(6000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a failure restores the pay button; after a success there is nothing left to
                // pay.
                if (mode == 2) {
                    showPayButton();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeInAnimation.setStartOffset(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out is chained from here, so it begins only after the fade-in has
                // ended.
                if (mode == 2) {
                    finalAlertViewGroup.startAnimation(fadeOutAnimation);
                } else if (mode == 1) {
                    // The success banner is set visible and stays on screen, while the failure
                    // banner goes on to fade out.
                    finalAlertViewGroup.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        alertViewGroup.startAnimation(fadeInAnimation);
    }

    /**
     * Checks if fine location permission and coarse location permissions are already granted or not.
     */
    public void checkLocationPermission() {
        // If the user already allowed this app, use location services.
        if (androidx.core.content.ContextCompat.checkSelfPermission(EvlevioApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(EvlevioApp.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough to count as granted.
            locationPermissionGranted = true;
        }
        // Otherwise request the permission
        else {
            // Request code 1 routes the answer to onRequestPermissionsResult. Only fine location
            // is requested, although either grant is accepted in the check above.
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /**
     * Handles the deletion of a shopping cart item.
     *
     * @param id the id of the shopping cart item to be deleted.
     */
    public void deleteShoppingCartItem(long id) {
        // The service reports back to this activity. The updated composite lands in the
        // ShoppingCartComposite branch of onAsyncServiceCallSuccess, which hides the progress bar
        // shown here, and a failure hides it in onAsyncServiceCallFailure.
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);
        ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.VISIBLE);
        shoppingCartCompositeService.deleteShoppingCartItem(id);
    }

    /**
     * A helper method to get the index of an images item in the images list.
     *
     * @param images The images item to be searched in the list.
     * @return the index of the images item, -1 if it is not found.
     */
    public int getImagesIndex(Images images) {
        // Matches by subject name only and returns the first hit, so two subjects with the same
        // name resolve to the lower index.
        for (int i = 0; i < imagesList.size(); i++) {
            if (imagesList.get(i).getSubjectName().equals(images.getSubjectName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the OnlinePaymentActivity started from the pay button. Its progress
        // bar is hidden whatever the outcome.
        if(requestCode==1){
            ((OrderCompleteFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.GONE);
            switch (resultCode) {
                case 1:
                    showPaymentAlert(1); //Payment succeeded
                    OrderCompositeService orderCompositeService = OrderCompositeService.getInstance();
                    orderCompositeService.setListener(this);
                    // Set before the call so that the Order response from the patch is recognised
                    // and dropped by onAsyncServiceCallSuccess rather than treated as a newly
                    // created order.
                    calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = true;
                    // Records the whole order total as paid electronically; for example, an order
                    // whose total is 230.0 is patched with 230.0.
                    orderCompositeService.patchOrderElectronicPaymentAmount(order.getId(),order.getTotalAmount());
                    break;
                case 2:
                    showPaymentAlert(2); //Payment failed
                    break;
                case 3:
                    // Result 3 brings the pay button back without showing any banner.
                    showPayButton();
                    break;
                default:
                    // Any other result code, including the 0 a cancelled activity returns, is
                    // shown as a failed payment.
                    showPaymentAlert(2); //Payment failed
            }
        }
    }

    @Override
    public void onAsyncServiceCallFailure(Exception exception) {
        // Every failed service call ends here, whatever call made it. The tag derived from the
        // exception chooses which dialog is shown.
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);
        showDialog();
        // Hides the cart's bar shown by delete or quantity update. The pager is null until the
        // subjects have loaded, and the bar until the cart page is first shown.
        if (pagerAdapter != null && ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).postingProgressBar != null)
            ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAsyncServiceCallSuccess(Object response) {
        // A Customer arrives after patchCustomerDemographics. Keyboard and update flags are reset,
        // then the flow splits into SMS verification or the invoice request.
        if (response != null && response instanceof Customer) {
            // Hide the keyboard that could be open in the customer details fragment
            View view = this.getCurrentFocus();
            // The keyboard is hidden only when some view has focus; with no focused view there is
            // no window token to pass.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            CustomerDetailsFragment customerDetailsFragment = (CustomerDetailsFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX);
            // Reset the update flags
            customerDetailsFragment.setCustomerUpdated(false);
            // Both flags are cleared so a later Next compares against the customer just saved.
            customerDetailsFragment.setAddressUpdated(false);
            // Verification runs only when the client properties enable SMS verification and the
            // customer still needs it. Otherwise the invoice is requested straight away in the
            // else branch.
            if (ClientPropertiesService.getInstance().getClientProperties().isSmsVerificationEnabled() && mobileNeedsVerification) {
                // The receiver is registered before the code is requested, so an SMS arriving
                // quickly is not missed.
                setUpSMSListener();
                MobileNumberVerificationService mobileNumberVerificationService = MobileNumberVerificationService.getInstance();
                mobileNumberVerificationService.setListener(this);

                MobileNumberVerificationCode mobileNumberVerificationCode = new MobileNumberVerificationCode();
                mobileNumberVerificationCode.setCustomer((Customer)response);
                // The app hash from resources is sent with the request so the server can put it in
                // the SMS, which lets SmsRetriever match the message to this app.
                mobileNumberVerificationCode.setAppsHash(getResources().getString(R.string.apps_hash));
                Log.d(TAG, "Apps Hash: " + getResources().getString(R.string.apps_hash));
                // A success of this request also reaches onMobileNumberVerificationCallSuccess,
                // but calledVerifyAndWaitingForTheCallBack is false then, so nothing further
                // happens there.
                mobileNumberVerificationService.requestMobileNumberVerification(mobileNumberVerificationCode);

                MobileVerificationFragment mobileVerificationFragment = (MobileVerificationFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
                // The four code fields are emptied and shown and Next is re-enabled, since an
                // earlier attempt or the direct invoice path may have hidden them.
                mobileVerificationFragment.standardTextView.setVisibility(View.VISIBLE);
                mobileVerificationFragment.codeEditTextLabel.setVisibility(View.VISIBLE);
                mobileVerificationFragment.mobileVerificationCodeEditText1.setText("");
                mobileVerificationFragment.mobileVerificationCodeEditText1.setVisibility(View.VISIBLE);
                mobileVerificationFragment.mobileVerificationCodeEditText2.setText("");
                mobileVerificationFragment.mobileVerificationCodeEditText2.setVisibility(View.VISIBLE);
                mobileVerificationFragment.mobileVerificationCodeEditText3.setText("");
                mobileVerificationFragment.mobileVerificationCodeEditText3.setVisibility(View.VISIBLE);
                mobileVerificationFragment.mobileVerificationCodeEditText4.setText("");
                mobileVerificationFragment.mobileVerificationCodeEditText4.setVisibility(View.VISIBLE);
                mobileVerificationFragment.nextButton.setVisibility(View.VISIBLE);
                mobileVerificationFragment.nextButton.setClickable(true);

                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText("\u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0631\u0642\u0645");
                // Badges are refreshed before moving to the verification page.
                actionBarMenu.setBadges();
                viewPager.setCurrentItem(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
            } else {
                // Retrieve the selected shopping cart composite from the shopping cart composite service.
                ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
                // The composite is the one the cart service holds in memory, so changes made to it
                // here are what the invoice service receives.
                ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();

                // Attach the selected subject's images to the shopping cart that is to be set in the preliminary invoice.
                ShoppingCart shoppingCart = shoppingCartComposite.getShoppingCart() ;
                // The chosen subject's images travel with the cart so that the invoice describes
                // that subject; selectedSubjectIndex must be a valid index at this point.
                shoppingCart.setImages(imagesList.get(selectedSubjectIndex));
                shoppingCartComposite.setShoppingCart(shoppingCart);

                PreliminaryInvoiceService preliminaryInvoiceService = PreliminaryInvoiceService.getInstance();
                preliminaryInvoiceService.setListener(this);
                String message = "cart size : " + String.valueOf(shoppingCartComposite.getShoppingCartItems().size());
                Log.i(TAG, message);
                // The invoice comes back to the PreliminaryInvoice branch further down this
                // method.
                preliminaryInvoiceService.createPreliminaryInvoice(shoppingCartComposite);
            }
        } else if (response != null && response instanceof Order) {
            // Asynchronous service call to the order composite service returned successfully

            if(calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack){
                // Order responses come from two calls: order creation, and the payment-amount
                // patch from onActivityResult. The patch's answer only clears its flag and
                // returns.
                calledPatchOrderElectronicPaymentAmountAndWaitingForTheCallBack = false;
                return;
            }

            // Reset the shopping cart composite, by deleting all what is inside it

            ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
            // Each delete answers back here as a ShoppingCartComposite. Since orderConfirmed is
            // already true, those answers skip the cart branch and the pager stays on the order
            // page.
            shoppingCartCompositeService.setListener(this);
            List<ShoppingCartItem> shoppingCartItems = shoppingCartCompositeService.getShoppingCartComposite().getShoppingCartItems();
            // Walks from the end, so the indices still to be visited stay valid even if the list
            // shrinks as items are removed.
            for (int i = shoppingCartItems.size() - 1; i >= 0; i--) {
                shoppingCartCompositeService.deleteShoppingCartItem(shoppingCartItems.get(i).getId());
            }

            // Fill the order complete fragment's UI fields with data coming from the created order.

            OrderCompleteFragment orderCompleteFragment = (OrderCompleteFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX);
            // Stored so the pay button and the payment-amount patch can use the server's id and
            // total.
            order = (Order) response;

            // The fields are filled only when the fragment's view exists; without a view the text
            // views cannot be set.
            if (orderCompleteFragment != null && orderCompleteFragment.getView() != null) {
                orderCompleteFragment.orderNumberTextView.setText(Constants.orderNumberFormatter.format(order.getId()));

                final Date subjectCreatedOnDate = new Date(order.getImages().getCreatedOn().getTime());
                orderCompleteFragment.subjectNameTextView.setText(order.getImages().getSubjectName().concat(" - ").concat(Constants.dateFormatter.format(subjectCreatedOnDate)));

                // Height is stored in millimetres. The cast to int and integer division by 10 give
                // whole centimetres, for example 1755.0 becomes 175. A height of zero shows a dash
                // instead.
                if (order.getImages().getSubjectHeightMm() == 0.0)
                    orderCompleteFragment.subjectHeightTextView.setText("-");
                else
                    orderCompleteFragment.subjectHeightTextView.setText(((int) (order.getImages().getSubjectHeightMm()) / 10) + " \u0633\u0645");

                orderCompleteFragment.numberOfItemsTextView.setText(Constants.quantityFormatter.format(order.getNumberOfItems()));

                orderCompleteFragment.totalTextView.setText(Constants.priceFormatter.format(order.getTotalAmount()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text));
                // A pickup date is shown only for the two sample thobe measurement methods and
                // only when the order carries one; every other case shows a dash.
                if (order.getImages().getMeasurementMethod() != null && order.getTargetSampleThobePickUpDate() != null && (order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe || order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe_with_adjustments))
                    orderCompleteFragment.targetSampleThobePickUpDateTextView.setText(Constants.dateFormatter.format(order.getTargetSampleThobePickUpDate()));
                else
                    orderCompleteFragment.targetSampleThobePickUpDateTextView.setText("-");
                orderCompleteFragment.targetDeliveryDateTextView.setText(Constants.dateFormatter.format(order.getTargetDeliveryDate()));
            }

            // Stop the progress bar indicating that the request has been sent to order composite service.

            ((PreliminaryInvoiceFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.PRELIMINARY_INVOICE_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.GONE);

            // Set up the order complete layout according to the payment type, and switch to the order complete fragment.

            if(((Order) response).getPaymentType() == Order.PaymentType.credit_card){
                // Credit card orders get the online payment header and the layout with the pay
                // button; every other payment type gets the finish button.
                getSupportActionBar().setCustomView(R.layout.action_bar_order_complete_online_payment);
                updateOrderCompleteFragmentLayout(true);
            } else {
                getSupportActionBar().setCustomView(R.layout.action_bar_order_complete);
                updateOrderCompleteFragmentLayout(false);
            }
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.order_complete_title_text);
            // The title is set on the custom view just installed, so it has to follow
            // setCustomView.
            viewPager.setCurrentItem(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX);
        }  else if (response != null && response instanceof ShoppingCartComposite && !orderConfirmed) {
            // A ShoppingCartComposite arrives after a delete or a quantity update. Once the order
            // is confirmed, these answers come from the post-order cleanup and are skipped by the
            // condition above.
            ShoppingCartComposite shoppingCartComposite=(ShoppingCartComposite) response;
            ShoppingCartFragment2 shoppingCartFragment=(ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX);
            // A null or empty item list hides the subject spinner and disables Next in the muted
            // colour. Otherwise the spinner returns and Next is enabled in the primary dark
            // colour.
            if (shoppingCartComposite.getShoppingCartItems()==null || shoppingCartComposite.getShoppingCartItems().size() == 0)
            {
                shoppingCartFragment.noContentText.setVisibility(View.VISIBLE);
                shoppingCartFragment.spinner.setVisibility(View.INVISIBLE);
                shoppingCartFragment.spinnerBorder.setVisibility(View.INVISIBLE);
                shoppingCartFragment.subjectNameLabel.setVisibility(View.INVISIBLE);
                shoppingCartFragment.shoppingCartBackButton.setText("\u0623\u0643\u0645\u0644 \u0627\u0644\u062a\u0633\u0648\u0642");
                shoppingCartFragment.shoppingCartNextButton.setEnabled(false);
                shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
            }else{
                shoppingCartFragment.shoppingCartNextButton.setEnabled(true);
                shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                shoppingCartFragment.noContentText.setVisibility(View.INVISIBLE);
                shoppingCartFragment.spinner.setVisibility(View.VISIBLE);
                shoppingCartFragment.spinnerBorder.setVisibility(View.VISIBLE);
                shoppingCartFragment.subjectNameLabel.setVisibility(View.VISIBLE);
                shoppingCartFragment.shoppingCartBackButton.setText("\u0623\u0643\u0645\u0644 \u0627\u0644\u062a\u0633\u0648\u0642");
            }
            // The cart list is refreshed in both cases so the page reflects the composite the
            // service now holds.
            shoppingCartFragment.notifyAdapterDataSetChanged();
            // Replacing the custom view discards the old cart icon, so a new ActionBarMenu2 is
            // built on the new icon's drawable before badges are set.
            getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.shopping_cart_text);
            LayerDrawable layerDrawable = (LayerDrawable) (((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view))).getDrawable();
            actionBarMenu = new ActionBarMenu2(this, layerDrawable, null);
            // Smooth scrolling returns to the cart page from wherever the pager was.
            viewPager.setCurrentItem(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX,true);
            actionBarMenu.setBadges();
            ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.GONE);
        } else if (response != null && response instanceof List) {
            // Save the list of images items returned from the images service.
            imagesList = new ArrayList<>((List<Images>) response);

            // Labels are appended, not replaced, so subjectNameList grows by one entry for each
            // images item in this response.
            for (int i = 0; i < imagesList.size(); i++) {
                Date subjectCreatedOnDate=new Date(imagesList.get(i).getCreatedOn().getTime());
                subjectNameList.add(imagesList.get(i).getSubjectName().concat(" - ").concat(Constants.dateFormatter.format(subjectCreatedOnDate)));
            }

            // With no images there is nothing to tailor against: only a dialog is shown and the
            // pager is never created.
            if (imagesList.isEmpty()) {
                dialogTag = "No Images Dialog Tag";
                showDialog();
            } else {
                // Entering on a later page means a subject was picked in an earlier session. It is
                // looked up by subject name, and selectedSubjectIndex becomes -1 when none is
                // stored or no loaded subject matches; the cart page then opens, to pick one.
                if (targetedFragment !=0) {
                    // Restore the previously selected images from the cache or the file system
                    Images images = ((Images)EvlevioApp.getInstance().cache.get("images"));
                    // The in-memory cache is checked before the file system, and a value read from
                    // the file is put back into the cache for the next lookup.
                    if(images==null) {
                        String imagesJson = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "images");
                        // A missing or empty file means no subject was ever stored, which leads to
                        // the -1 index below.
                        if (imagesJson == null || imagesJson.equals(""))
                            images = null;
                        else {
                            EvlevioJsonToObjectDeserializer imagesDeserializer = EvlevioJsonToObjectDeserializer.getInstance();
                            images = (Images) imagesDeserializer.deserialize(imagesJson, Images.class);
                            EvlevioApp.getInstance().cache.put("images", images);
                        }
                    }
                    // For example, a stored subject named like imagesList entry 2 gives 2; an
                    // unknown name gives -1 and sends the user back to the cart page.
                    selectedSubjectIndex = (images == null) ? -1 : getImagesIndex(images);
                    if (selectedSubjectIndex == -1)
                        targetedFragment = 0;
                }
                else
                {
                    // With exactly one subject it is picked automatically; with several,
                    // selectedSubjectIndex keeps its current value until the spinner sets it.
                    if (imagesList.size()==1)
                        selectedSubjectIndex=0;
                }

                // The adapter constructor reads imagesList, subjectNameList and
                // selectedSubjectIndex, so all three must be settled before this line.
                pagerAdapter = new CheckoutPagerAdapter(this);
                viewPager = findViewById(R.id.view_pager);
                viewPager.setAdapter(pagerAdapter);
                // Swiping is turned off, so pages change only through setCurrentItem calls in this
                // class.
                viewPager.setUserInputEnabled(false);
                // One page on each side of the current one is kept alive, so neighbouring
                // fragments stay in memory while this class reaches into them.
                viewPager.setOffscreenPageLimit(1);

                // Set the action bar for the targeted fragment.
                switch(targetedFragment) {
                    // Each target gets its own header. A value other than 0, 1 or 2 leaves the
                    // header set in onCreate.
                    case 0:
                        getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);
                        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.shopping_cart_text);
                        break;

                    case 1:
                        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
                        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.personal_information_text);
                        break;

                    case 2:
                        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
                        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText("\u0627\u0644\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0631\u0642\u0645");
                        break;
                }
                // The menu is rebuilt on the icon of whichever header was just installed.
                LayerDrawable layerDrawable = (LayerDrawable) (((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view))).getDrawable();
                actionBarMenu = new ActionBarMenu2(this, layerDrawable, null);
                actionBarMenu.setBadges();
                // ViewPager2 clamps the position to the page count, so when the cart was empty and
                // only one page exists, any target opens the cart page.
                viewPager.setCurrentItem(targetedFragment);
            }
        } else if (response != null && response instanceof PreliminaryInvoice) {
            // Stored before the fragment refresh below, which runs after this assignment.
            this.preliminaryInvoice = (PreliminaryInvoice) response;
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.preliminary_invoice_title_text);
            // The page change comes before updateLayoutElements, so the invoice page is the
            // current one when its layout is filled.
            viewPager.setCurrentItem(CheckoutPagerAdapter.PRELIMINARY_INVOICE_FRAGMENT_INDEX);
            ((PreliminaryInvoiceFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.PRELIMINARY_INVOICE_FRAGMENT_INDEX)).updateLayoutElements();
            CustomerDetailsFragment customerDetailsFragment=((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX));
            // The progress bar shown by the customer patch is hidden, and the Next and Back
            // buttons that were hidden on submission are restored, so returning from the invoice
            // finds them usable.
            customerDetailsFragment.postingProgressBar.setVisibility(View.GONE);
            customerDetailsFragment.nextButton.setVisibility(View.VISIBLE);
            customerDetailsFragment.backButton.setVisibility(View.VISIBLE);
            customerDetailsFragment.nextButton.setClickable(true);
            customerDetailsFragment.backButton.setClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves checkout entirely: the receiver is released and MainActivity starts as the
        // root of a new cleared task, which also ends this activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Handles toggling the navigation drawer.
     *
     * @param v the view that was clicked on.
     */
    public void onBurgerMenuClicked(View v) {
        // The drawer opens and closes from the start edge, so the same button toggles it in both
        // directions.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before drawerLayout and the pager are looked up in it.
        setContentView(R.layout.activity_checkout_2);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Add Location Permission Check
        locationPermissionGranted = false;
        // Runs before the images request below, because that request starts here only when
        // permission is already held; otherwise onRequestPermissionsResult starts it.
        checkLocationPermission();

        Intent callerIntent=getIntent();
        Log.d(TAG, "TargetedFragment " + callerIntent.getStringExtra("TargetedFragment"));
        // The caller passes TargetedFragment as a decimal string; for example, "1" opens customer
        // details once the images load. Integer.parseInt throws on a missing or non-numeric value.
        targetedFragment = Integer.parseInt(callerIntent.getStringExtra("TargetedFragment"));
        mobileNumberVerificationCodeReceivedViaSMS = callerIntent.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS");
        Log.d(TAG, "mobileNumberVerificationCodeReceivedViaSMS " + callerIntent.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS"));
        // Show the dialog passed by the caller activity once the fragments are resumed.
        if (callerIntent.getStringExtra("DialogTag") != null) {
            // A non-empty DialogTag is shown only later, from onResumeFragments, when fragment
            // transactions are allowed.
            if (!(callerIntent.getStringExtra("DialogTag").equals(""))) {
                dialogTag = callerIntent.getStringExtra("DialogTag");
                pendingShowDialog = true;
            }
        }

        // Created before any images request so the List branch has a list to append labels to.
        subjectNameList=new ArrayList<>();
        // Permission granted
        if(locationPermissionGranted){
            // Get all the images items registered for that customer.
            ImagesService imagesService = ImagesService.getInstance();
            imagesService.setListener(this);
            // The answer arrives as a List in onAsyncServiceCallSuccess, which builds the pager.
            imagesService.getValidImagesAsync();
        }

        getSupportActionBar().show();
        // Only the custom view is shown, so every header below is a layout swapped in with
        // setCustomView.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display the custom view only
        getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.shopping_cart_text);

        LayerDrawable layerDrawable = (LayerDrawable) (((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view))).getDrawable();
        // The cart header and badges are shown at once so the screen has a title while the images
        // load; the List branch may swap it for the targeted page.
        actionBarMenu = new ActionBarMenu2(this, layerDrawable, null);
        actionBarMenu.setBadges();

    }

    @Override
    public void onCustomerDetailsFragmentBackClicked(View v) {
        TextView titleTextView=(TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        // The cart header is restored because the details page uses the simple header.
        getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.shopping_cart_text);
        LayerDrawable layerDrawable = (LayerDrawable) (((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view))).getDrawable();
        actionBarMenu = new ActionBarMenu2(this, layerDrawable, null);
        actionBarMenu.setBadges();
        // The cart fragment is told the current subject so its spinner shows the choice made
        // before moving on.
        if (pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)!=null) {
            ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).setSpinnerSelectedSubjectIndex(selectedSubjectIndex);
        }
        viewPager.setCurrentItem(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onCustomerDetailsFragmentNextClicked(View view) {
        // Next and Back are disabled at once so a second tap cannot start another submission.
        // Every validation failure below re-enables both before returning.
        view.setClickable(false);
        CustomerDetailsFragment customerDetailsFragment = (CustomerDetailsFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX);
        customerDetailsFragment.backButton.setClickable(false);
        // The address fields are refreshed from the map's current centre before they are read, so
        // the pin position at the moment of tapping is what gets sent.
        customerDetailsFragment.updateLocationUI(customerDetailsFragment.map.getCameraPosition().target);

        String firstName = customerDetailsFragment.getFirstName();
        String lastName = customerDetailsFragment.getLastName();
        String mobileNumber = customerDetailsFragment.getMobileNumber();
        String address = customerDetailsFragment.getAddress();
        String street=customerDetailsFragment.getStreet();
        String district=customerDetailsFragment.getDistrict();
        String postalCode=customerDetailsFragment.getPostalCode();
        String city=customerDetailsFragment.getCity();
        String region=customerDetailsFragment.getRegion();
        String country=customerDetailsFragment.getCountry();
        String latitude=customerDetailsFragment.getLatitude();
        String longitude=customerDetailsFragment.getLongitude();

        // Null, empty and the placeholder "TBD" all count as missing. After that,
        // FieldInputChecker must accept the name as alphanumeric and as at most 20 characters.
        if (firstName == null || firstName.equals("") || firstName.equals("TBD")) {
            customerDetailsFragment.getFirstNameText().setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0627\u0644\u0627\u0633\u0645 \u0627\u0644\u0627\u0648\u0644");
            customerDetailsFragment.getFirstNameText().requestFocus();
            view.setClickable(true);
            customerDetailsFragment.backButton.setClickable(true);
            return;
        } else {
            if (!(FieldInputChecker.checkAlphanumeric(firstName))) {
                customerDetailsFragment.getFirstNameText().setError("\u062d\u0631\u0648\u0641 \u0648\u0623\u0631\u0642\u0627\u0645 \u0639\u0631\u0628\u064a\u0629 \u0648\u0627\u0646\u062c\u0644\u064a\u0632\u064a\u0629 \u0641\u0642\u0637");
                customerDetailsFragment.getFirstNameText().requestFocus();
                view.setClickable(true);
                customerDetailsFragment.backButton.setClickable(true);
                return;
            } else {
                if (!(FieldInputChecker.checkSize(20, firstName))) {
                    customerDetailsFragment.getFirstNameText().setError("\u0644\u0627 \u064a\u0633\u0645\u062d \u0628\u0623\u0643\u062b\u0631 \u0645\u0646 20 \u062d\u0631\u0641");
                    customerDetailsFragment.getFirstNameText().requestFocus();
                    view.setClickable(true);
                    customerDetailsFragment.backButton.setClickable(true);
                    return;
                }
            }
        }

        // Same three checks as the first name, in the same order: present, alphanumeric, then at
        // most 20 characters.
        if (lastName == null || lastName.equals("") || lastName.equals("TBD")) {
            customerDetailsFragment.getLastNameText().setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0627\u0633\u0645 \u0627\u0644\u0639\u0627\u0626\u0644\u0629");
            customerDetailsFragment.getLastNameText().requestFocus();
            view.setClickable(true);
            customerDetailsFragment.backButton.setClickable(true);
            return;
        } else {
            if (!(FieldInputChecker.checkAlphanumeric(lastName))) {
                customerDetailsFragment.getLastNameText().setError("\u062d\u0631\u0648\u0641 \u0648\u0623\u0631\u0642\u0627\u0645 \u0639\u0631\u0628\u064a\u0629 \u0648\u0627\u0646\u062c\u0644\u064a\u0632\u064a\u0629 \u0641\u0642\u0637");
                customerDetailsFragment.getLastNameText().requestFocus();
                view.setClickable(true);
                customerDetailsFragment.backButton.setClickable(true);
                return;
            } else {
                if (!(FieldInputChecker.checkSize(20, lastName))) {
                    customerDetailsFragment.getLastNameText().setError("\u0644\u0627 \u064a\u0633\u0645\u062d \u0628\u0623\u0643\u062b\u0631 \u0645\u0646 20 \u062d\u0631\u0641");
                    customerDetailsFragment.getLastNameText().requestFocus();
                    view.setClickable(true);
                    customerDetailsFragment.backButton.setClickable(true);
                    return;
                }
            }
        }

        // Null, empty and the placeholder "000000000000" all count as missing before
        // FieldInputChecker checks the number's format.
        if (mobileNumber == null || mobileNumber.equals("") || mobileNumber.equals("000000000000")) {
            customerDetailsFragment.getMobileNumberText().setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u062f\u062e\u0627\u0644 \u0631\u0642\u0645 \u0627\u0644\u062c\u0648\u0627\u0644");
            customerDetailsFragment.getMobileNumberText().requestFocus();
            view.setClickable(true);
            customerDetailsFragment.backButton.setClickable(true);
            return;
        } else {
            if (!(FieldInputChecker.checkMobileNumber(mobileNumber))) {
                customerDetailsFragment.getMobileNumberText().setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u0623\u0646 \u0627\u0644\u0631\u0642\u0645 \u064a\u0628\u062f\u0623 \u06285 \u0648 \u0623\u0646\u0647 \u064a\u062a\u0643\u0648\u0646 \u0645\u0646 9 \u062e\u0627\u0646\u0627\u062a");
                customerDetailsFragment.getMobileNumberText().requestFocus();
                view.setClickable(true);
                customerDetailsFragment.backButton.setClickable(true);
                return;
            }
        }

        // The address is checked only for presence; a missing one shows a toast instead of a field
        // error, since it comes from the map.
        if (address == null || address.equals("") || address.equals("TBD")) {
            Toast.makeText(this, "\u0627\u0644\u0631\u062c\u0627\u0621 \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639", Toast.LENGTH_SHORT).show();
            view.setClickable(true);
            customerDetailsFragment.backButton.setClickable(true);
            return;
        }

        CustomerService customerService = CustomerService.getInstance();
        Customer customer = customerService.getCustomer();

        // Must run before isCustomerUpdated is read just below, which reads the state this call
        // leaves in the fragment.
        customerDetailsFragment.checkIfCustomerUpdated();

        // Update the customer object with any new modifications, and save it to the customer service.
        if((customerDetailsFragment.isNewCustomer() || customerDetailsFragment.isCustomerUpdated()) || !customer.isMobileNumberVerified()){
            customer.setFirstName(firstName);
            customer.setLastName(lastName);
            customer.setAddress(address);
            // Verification carries over only when the customer was verified and the number is
            // unchanged; any new number is stored as unverified.
            if(customer.isMobileNumberVerified() && customer.getMobileNumber().equals(mobileNumber)){
                mobileNeedsVerification = false;
                customer.setMobileNumber(mobileNumber);
                customer.setMobileNumberVerified(true);
            }else{
                mobileNeedsVerification = true;
                customer.setMobileNumber(mobileNumber);
                customer.setMobileNumberVerified(false);
            }
            customerService.setListener(this);
            ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.VISIBLE);
            // The patched Customer returns to onAsyncServiceCallSuccess, which picks verification
            // or invoice using mobileNeedsVerification.
            customerService.patchCustomerDemographics(customer.getId(), customer.getFirstName(),
                    customer.getLastName(), customer.getMobileNumber(),customer.getAddress(),
                    street,district,postalCode,city,region,country,latitude,longitude);
            // Next and Back stay hidden until the invoice arrives or verification fails, when
            // those handlers show them again.
            view.setVisibility(View.INVISIBLE);
            customerDetailsFragment.backButton.setVisibility(View.INVISIBLE);
        } else {
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            // The verification page's fields are hidden so that page shows nothing from a previous
            // attempt.
            MobileVerificationFragment mobileVerificationFragment = (MobileVerificationFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
            // Hide the edit text fields from previous attempts
            mobileVerificationFragment.standardTextView.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.codeEditTextLabel.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.mobileVerificationCodeEditText1.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.mobileVerificationCodeEditText2.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.mobileVerificationCodeEditText3.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.mobileVerificationCodeEditText4.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.nextButton.setVisibility(View.INVISIBLE);
            mobileVerificationFragment.postingProgressBar.setVisibility(View.GONE);

            // Directly request the preliminary invoice
            view.setVisibility(View.INVISIBLE);
            customerDetailsFragment.backButton.setVisibility(View.INVISIBLE);

            ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
            ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();

            // Attach the selected subject's images to the shopping cart that is to be set in the preliminary invoice.
            ShoppingCart shoppingCart = shoppingCartComposite.getShoppingCart() ;
            // Same cart preparation as the Customer branch: the chosen subject's images go with
            // the cart to the invoice service.
            shoppingCart.setImages(imagesList.get(selectedSubjectIndex));
            shoppingCartComposite.setShoppingCart(shoppingCart);


            PreliminaryInvoiceService preliminaryInvoiceService = PreliminaryInvoiceService.getInstance();
            preliminaryInvoiceService.setListener(this);
            String message = "cart size : " + String.valueOf(shoppingCartComposite.getShoppingCartItems().size());
            Log.i(TAG, message);
            preliminaryInvoiceService.createPreliminaryInvoice(shoppingCartComposite);
        }

        // Tracked once for each submission that passes validation, on both the patch path and the
        // direct invoice path.
        Adjust.trackEvent(new AdjustEvent("hmah0y"));
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        // Menu handling belongs to the current ActionBarMenu2, which is rebuilt whenever the
        // header changes.
        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View v) {
        actionBarMenu.handleMenuItemClick(v);
    }

    @Override
    public void onMobileNumberVerificationCallFailure(Exception exception) {
        // A failure of either the code request or the code check lands here. The waiting flag is
        // cleared so a later success is not mistaken for a check.
        calledVerifyAndWaitingForTheCallBack = false;
        Log.d(TAG, " onMobileNumberVerificationCallFailure");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        Customer customer = CustomerService.getInstance().getCustomer();
        // The customer is marked unverified both in the cache and in the stored file, so a later
        // start also sees it as unverified.
        customer.setMobileNumberVerified(false);
        EvlevioApp.getInstance().cache.put("customers", customer);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), EvlevioObjectToJsonSerializer.getInstance().serialize(customer), "customers");
        Log.d("CustomerCache", EvlevioObjectToJsonSerializer.getInstance().serialize(EvlevioApp.getInstance().cache.get("customers")));
        Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers"));
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.personal_information_text);
        // Returns to customer details and restores the buttons both pages had hidden or disabled,
        // so the customer can edit and submit again.
        viewPager.setCurrentItem(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX);
        ((MobileVerificationFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.INVISIBLE);
        ((MobileVerificationFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX)).nextButton.setVisibility(View.VISIBLE);
        ((MobileVerificationFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX)).nextButton.setClickable(true);
        ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.INVISIBLE);
        ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).nextButton.setVisibility(View.VISIBLE);
        ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).nextButton.setClickable(true);
        ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).backButton.setVisibility(View.VISIBLE);
        ((CustomerDetailsFragment)pagerAdapter.fragmentList.get(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX)).backButton.setClickable(true);
        // The cause is wrapped in MobileNumberVerificationFailedException so the dialog tag names
        // a verification failure.
        dialogTag = ExceptionsHandler.generateExceptionTag(new MobileNumberVerificationFailedException(exception));
        showDialog();
    }

    @Override
    public void onMobileNumberVerificationCallSuccess() {
        Log.d(TAG, " onMobileNumberVerificationCallSuccess");
        // This callback also reports the code request sent from the Customer branch. Only a
        // success that follows verifyMobileNumber goes on to the invoice.
        if (calledVerifyAndWaitingForTheCallBack) {
            calledVerifyAndWaitingForTheCallBack = false;
            Customer customer = CustomerService.getInstance().getCustomer();
            // Verification is recorded in both the cache and the stored file, so later checkouts
            // skip it while the number stays the same.
            customer.setMobileNumberVerified(true);
            EvlevioApp.getInstance().cache.put("customers", customer);
            InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), EvlevioObjectToJsonSerializer.getInstance().serialize(customer), "customers");
            Log.d("CustomerCache", EvlevioObjectToJsonSerializer.getInstance().serialize(EvlevioApp.getInstance().cache.get("customers")));
            Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers"));

            // Retrieve the selected shopping cart composite from the shopping cart composite service.
            ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
            ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();

            // Attach the selected subject's images to the shopping cart that is to be set in the preliminary invoice.
            ShoppingCart shoppingCart = shoppingCartComposite.getShoppingCart() ;
            // Same cart preparation as the other invoice paths; selectedSubjectIndex must still be
            // valid here.
            shoppingCart.setImages(imagesList.get(selectedSubjectIndex));
            shoppingCartComposite.setShoppingCart(shoppingCart);

            PreliminaryInvoiceService preliminaryInvoiceService = PreliminaryInvoiceService.getInstance();
            preliminaryInvoiceService.setListener(this);
            String message = "cart size : " + String.valueOf(shoppingCartComposite.getShoppingCartItems().size());
            Log.i(TAG, message);
            preliminaryInvoiceService.createPreliminaryInvoice(shoppingCartComposite);
        }
    }

    @Override
    public void onMobileVerificationFragmentNextClicked(View view) {
        // Disabled here. verifyMobileNumber re-enables it when a field is empty, and the failure
        // callback does so after a server error.
        view.setClickable(false);
        verifyMobileNumber();
    }

    @Override
    public void onOrderCompleteFragmentNextClicked(View view) {
        // Return to the main activity and clear the current task, so that the checkout activity does not show more than once.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onOrderCompleteFragmentPayButtonClicked(View view) {
        OrderCompleteFragment orderCompleteFragment = (OrderCompleteFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX);
        // The pay controls are hidden and disabled while payment runs; showPayButton restores them
        // after a failure or a cancel.
        orderCompleteFragment.payButtonBackground.setClickable(false);
        orderCompleteFragment.payButton.setClickable(false);
        orderCompleteFragment.payButtonBackground.setVisibility(View.INVISIBLE);
        orderCompleteFragment.payButton.setVisibility(View.INVISIBLE);
        orderCompleteFragment.payButtonFooterImageView.setVisibility(View.INVISIBLE);
        orderCompleteFragment.onlinePaymentExamplesConstraintLayout.setVisibility(View.INVISIBLE);
        orderCompleteFragment.postingProgressBar.setVisibility(View.VISIBLE);
        // The amount and order id go as extras, and request code 1 brings the outcome back to
        // onActivityResult.
        Intent intent=new Intent(EvlevioApp.getInstance(), OnlinePaymentActivity.class);
        intent.putExtra("Payable Amount", order.getTotalAmount());
        intent.putExtra("Order Id",order.getId());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        // The SMS receiver still registered after a verification or a cleared task goes with
        // this screen.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, which comes before the state is saved, so a dialog requested while
        // paused waits for onResumeFragments.
        isStateAlreadySaved=true;
    }

    @Override
    public void onPreliminaryInvoiceFragmentBackClicked(View v){
        // Goes back from the invoice to customer details. The verification widgets are hidden so
        // that page shows nothing from a finished attempt until the Customer branch resets it.
        MobileVerificationFragment mobileVerificationFragment = (MobileVerificationFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
        mobileVerificationFragment.standardTextView.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.codeEditTextLabel.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.mobileVerificationCodeEditText1.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.mobileVerificationCodeEditText2.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.mobileVerificationCodeEditText3.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.mobileVerificationCodeEditText4.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.nextButton.setVisibility(View.INVISIBLE);
        mobileVerificationFragment.postingProgressBar.setVisibility(View.GONE);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.personal_information_text);
        viewPager.setCurrentItem(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX);
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void onPreliminaryInvoiceFragmentNextClicked(View v) {
        Log.d(TAG, "in preliminary invoice click next");
        // Set first so the cart-clearing answers that follow order creation skip the cart branch
        // of onAsyncServiceCallSuccess.
        orderConfirmed = true;
        PreliminaryInvoiceFragment preliminaryInvoiceFragment = (PreliminaryInvoiceFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.PRELIMINARY_INVOICE_FRAGMENT_INDEX);
        preliminaryInvoiceFragment.nextButton.setClickable(false);
        preliminaryInvoiceFragment.nextButton.setVisibility(View.INVISIBLE);
        preliminaryInvoiceFragment.backButton.setClickable(false);
        preliminaryInvoiceFragment.backButton.setVisibility(View.INVISIBLE);
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        // The count of cart items, as computed by the composite, is stored as the order's number
        // of items.
        int shoppingCartItemsCount = shoppingCartCompositeService.getShoppingCartComposite().calculateNumberOfShoppingCartItems();

        // Create the order object, which will be posted and sent to the server.

        Order order = new Order();
        // All amounts are taken from the invoice fragment, so the order matches the figures the
        // customer confirmed.
        order.setCustomer(CustomerService.getInstance().getCustomer());
        order.setPaymentType(preliminaryInvoiceFragment.getPaymentType());
        order.setSubtotalAmount(preliminaryInvoiceFragment.getSubtotalAmount());
        order.setVatAmount(preliminaryInvoiceFragment.getVatAmount());
        order.setShippingAmount(preliminaryInvoiceFragment.getShippingCost());
        order.setDiscountAmount(preliminaryInvoiceFragment.getDiscountAmount());
        order.setTotalAmount(preliminaryInvoiceFragment.getTotalAmount());
        order.setNumberOfItems(shoppingCartItemsCount);

        String useSameMeasurements = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements");
        // The stored text is "true", "false" or something else, such as the serialized null
        // written by the cart's Next; anything else gives a null flag.
        order.setUseSameMeasurements(useSameMeasurements.equals("true") ? Boolean.TRUE : (useSameMeasurements.equals("false") ? Boolean.FALSE : null));

        order.setPromotionId(preliminaryInvoiceFragment.getPromotionId());
        order.setPromotionName(preliminaryInvoiceFragment.getPromotionName());
        order.setPromotionCode(preliminaryInvoiceFragment.getPromotionCode());
        order.setDiscountAmountFromCustomerCredit(preliminaryInvoiceFragment.getDiscountAmountFromCustomerCredit());
        order.setDiscountAmountFromPromotion(preliminaryInvoiceFragment.getDiscountAmountFromPromotion());
        // Transfer the shopping cart items and copy them as order items, and attach them into the order.
        // In case of more than one shopping cart item of the same kind is specified in the quantity field,
        // then similarly the quantity of order items inside the order should be more than one (for each shopping cart item).
        List<OrderItem> orderItems = new ArrayList<>();
        // Read from the service again; it is the same composite whose count was taken above.
        List<ShoppingCartItem> shoppingCartItems = ShoppingCartCompositeService.getInstance().getShoppingCartComposite().getShoppingCartItems();

        for (int i = 0; i < shoppingCartItems.size(); i++) {
            ShoppingCartItem shoppingCartItem = shoppingCartItems.get(i);

            // One order item is made for each unit, so a cart line with quantity 3 yields three
            // order items with identical details.
            for (int j = 0; j < shoppingCartItem.getQuantity(); j++) {
                OrderItem orderItem = new OrderItem();
                orderItem.setOrder(order);
                orderItem.setCustomer(shoppingCartItem.getCustomer());
                orderItem.setPrice(shoppingCartItem.getPrice());
                orderItem.setKaabType(shoppingCartItem.getKaabType());
                orderItem.setButton(shoppingCartItem.getButton());
                orderItem.setCollarType(shoppingCartItem.getCollarType());
                orderItem.setCuffType(shoppingCartItem.getCuffType());
                orderItem.setFabric(shoppingCartItem.getFabric());
                orderItem.setFitType(shoppingCartItem.getFitType());
                orderItem.setFrontPocketType(shoppingCartItem.getFrontPocketType());
                orderItem.setLengthType(shoppingCartItem.getLengthType());
                orderItem.setPlacketType(shoppingCartItem.getPlacketType());
                orderItem.setSidePocketType(shoppingCartItem.getSidePocketType());
                orderItem.setStitchType(shoppingCartItem.getStitchType());

                orderItems.add(orderItem);
            }
        }

        // The delivery date is now plus the invoice's days to deliver, keeping the current time of
        // day; for example, 10 days puts it ten days from this moment.
        Calendar targetDeliveryDateCalendar = Calendar.getInstance();
        targetDeliveryDateCalendar.add(Calendar.DAY_OF_MONTH, preliminaryInvoiceFragment.getDaysToDeliver());
        order.setTargetDeliveryDate(new Timestamp(targetDeliveryDateCalendar.getTime().getTime()));
        order.setImages(imagesList.get(selectedSubjectIndex));

        // A pickup date is set only for the two sample thobe methods and only when the days to
        // deliver are not zero; otherwise the order page shows a dash.
        if (order.getImages().getMeasurementMethod()!= null && preliminaryInvoiceFragment.getDaysToDeliver() != 0)
            if (order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe || order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe_with_adjustments) {
                Calendar targetSampleThobePickupDateCalendar = Calendar.getInstance();
                targetSampleThobePickupDateCalendar.add(Calendar.DAY_OF_MONTH, preliminaryInvoiceFragment.getDaysToPickUpSampleThobe());
                order.setTargetSampleThobePickUpDate(new Timestamp(targetSampleThobePickupDateCalendar.getTime().getTime()));
            }

        OrderCompositeService orderCompositeService = OrderCompositeService.getInstance();
        orderCompositeService.setListener(this);

        // The order and its items go in one composite, so the server creates them in a single
        // call.
        OrderComposite orderComposite = new OrderComposite();
        orderComposite.setOrder(order);
        orderComposite.setOrderItems(orderItems);

        preliminaryInvoiceFragment.postingProgressBar.setVisibility(View.VISIBLE);
        // The created Order comes back to the Order branch of onAsyncServiceCallSuccess.
        orderCompositeService.createOrderAndOrderItems(orderComposite);
        AdjustEvent adjustEvent = new AdjustEvent("7w2txe");
        // Revenue is the total divided by 3.75 and reported in USD; for example, a total of 375.0
        // gives 100.0.
        adjustEvent.setRevenue(order.getTotalAmount()/3.75, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onPreliminaryInvoiceFragmentPaymentTypeClicked(View view) {
        PreliminaryInvoiceFragment preliminaryInvoiceFragment = (PreliminaryInvoiceFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.PRELIMINARY_INVOICE_FRAGMENT_INDEX);
        Order.PaymentType paymentType;
        // A button and its background both select the same option. The chosen one gets the
        // selected background and 16 dip text, and the other 14 dip. Online payment examples are
        // dimmed to 0.1 alpha for cash and shown fully for card.
        switch (view.getId()) {
            case R.id.cod_button:
            case R.id.cod_button_background:
                preliminaryInvoiceFragment.codButtonBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_toggle_button_background));
                preliminaryInvoiceFragment.codButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                preliminaryInvoiceFragment.onlinePaymentButtonBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.unselected_toggle_button_background));
                preliminaryInvoiceFragment.onlinePaymentButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                preliminaryInvoiceFragment.onlinePaymentExampleConstraintLayout.setAlpha((float) 0.1);
                paymentType = Order.PaymentType.cash;
                break;
            case R.id.online_payment_button:
            case R.id.online_payment_button_background:
                preliminaryInvoiceFragment.onlinePaymentButtonBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_toggle_button_background));
                preliminaryInvoiceFragment.onlinePaymentButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                preliminaryInvoiceFragment.onlinePaymentExampleConstraintLayout.setAlpha(1);
                preliminaryInvoiceFragment.codButtonBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.unselected_toggle_button_background));
                preliminaryInvoiceFragment.codButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                paymentType = Order.PaymentType.credit_card;
                break;
            default:
                // Any other view returns without changing the stored payment type.
                return;
        }
        preliminaryInvoiceFragment.setPaymentType(paymentType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reset first, so any other request code, or the empty result of a cancelled request,
        // counts as denied.
        locationPermissionGranted = false;
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                locationPermissionGranted = true;
            }
        }

        // A grant starts the same images request that onCreate starts when permission is already
        // held.
        if(locationPermissionGranted){
            ImagesService imagesService = ImagesService.getInstance();
            imagesService.setListener(this);
            imagesService.getValidImagesAsync();
        } else{
            // After an ordinary denial the rationale check is true and the request repeats; when
            // the system will not ask again, a dialog is shown instead and no images load.
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Request for Permission again
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
                Log.i(TAG, " Requesting the permission ");
            } else {
                dialogTag = "Location Permission Dialog Tag";
                showDialog();
            }
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        HttpConnectionRefreshAsyncTask.refresh();
        // Fragment transactions are allowed again here, so a deferred dialog is shown now with the
        // current dialogTag.
        isStateAlreadySaved=false;
        if (pendingShowDialog) {
            pendingShowDialog=false;
            showDialog();
        }
    }

    @Override
    public void onShoppingCartFragmentBackClicked(View v) {
        // Starts TailoringActivity3 without finishing this activity.
        startActivity(new Intent(this, TailoringActivity3.class));

    }

    @Override
    public void onShoppingCartFragmentNextClicked(View v){
        ShoppingCartFragment2 shoppingCartFragment=(ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX);
        // A value of -1 means no subject is chosen. Value 1 opens the measurement method screen,
        // and value 2 continues checkout with the chosen subject.
        if(shoppingCartFragment.nextActivityIndex!=-1) {
            if (shoppingCartFragment.nextActivityIndex == 1)
                startActivity(new Intent(this, MeasurementMethodActivity.class));
            if (shoppingCartFragment.nextActivityIndex == 2) {
                ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
                ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();
                // Continuing needs at least one cart item; an empty cart shows a dialog instead.
                if (shoppingCartComposite.getShoppingCartItems() != null && shoppingCartComposite.getShoppingCartItems().size() != 0) {
                    // Spinner positions are offset by two from imagesList; for example, position 2
                    // selects imagesList entry 0.
                    selectedSubjectIndex = shoppingCartFragment.getSpinnerSelectedSubjectIndex() - 2;
                    Images images = imagesList.get(selectedSubjectIndex);
                    EvlevioObjectToJsonSerializer imagesSerializer = EvlevioObjectToJsonSerializer.getInstance();
                    // The choice is kept in the cache and the file system, so a later entry that
                    // targets a later page can find it again through getImagesIndex.
                    EvlevioApp.getInstance().cache.put("images", images);
                    JsonParser jsonParser = new JsonParser();
                    // Parsing and reprinting with JsonParser writes the serialized text in Gson's
                    // compact form.
                    String imagesJson = jsonParser.parse(imagesSerializer.serialize(images)).toString();
                    InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), imagesJson, "images");
                    getSupportActionBar().setCustomView(R.layout.action_bar_simple);
                    ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_view)).setText(R.string.personal_information_text);

                    LayerDrawable layerDrawable = (LayerDrawable) (((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view))).getDrawable();
                    actionBarMenu = new ActionBarMenu2(this, layerDrawable, null);
                    actionBarMenu.setBadges();

                    // Reset the stored same measurements choice to null.
                    InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), imagesSerializer.serialize(null), "useSameMeasurements");
                    Log.d("useSameMeasurements", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements"));
                    // When measurements were already delivered for this subject, a dialog asks
                    // about reusing them; otherwise the customer details page opens directly.
                    if(images.isMeasurementsDelivered()){
                        dialogTag = "Confirm Same Measurements Dialog Tag";
                        showDialog();
                    }else{
                        viewPager.setCurrentItem(CheckoutPagerAdapter.CUSTOMER_DETAILS_FRAGMENT_INDEX);
                    }
                } else {
                    dialogTag = "Empty Shopping Cart Dialog Tag";
                    showDialog();
                }
            }
        } else {
            dialogTag = "No Subject Selection Dialog Tag";
            showDialog();
        }
    }

    /**
     * Brings back and re-enables the pay controls that the pay button handler hid. It is used
     * after a failed or cancelled payment.
     */
    public void showPayButton(){
        OrderCompleteFragment orderCompleteFragment = (OrderCompleteFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX);
        orderCompleteFragment.payButtonBackground.setClickable(true);
        orderCompleteFragment.payButton.setClickable(true);
        orderCompleteFragment.payButton.setElevation(0);
        orderCompleteFragment.payButtonBackground.setVisibility(View.VISIBLE);
        orderCompleteFragment.payButton.setVisibility(View.VISIBLE);
        orderCompleteFragment.payButtonFooterImageView.setVisibility(View.VISIBLE);
        orderCompleteFragment.onlinePaymentExamplesConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between two exclusive footers. Online payment shows the pay button and payment
     * examples and hides finish; other payment types show finish and remove the pay group with
     * GONE.
     */
    public void updateOrderCompleteFragmentLayout(boolean isOnlinePayment){
        OrderCompleteFragment orderCompleteFragment = (OrderCompleteFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.ORDER_COMPLETE_FRAGMENT_INDEX);
        if(isOnlinePayment){
            orderCompleteFragment.footerImageView.setVisibility(View.GONE);
            orderCompleteFragment.finishButton.setVisibility(View.GONE);
            orderCompleteFragment.payButtonBackground.setVisibility(View.VISIBLE);
            orderCompleteFragment.payButton.setVisibility(View.VISIBLE);
            orderCompleteFragment.payButton.setElevation(0);
            orderCompleteFragment.payButtonFooterImageView.setVisibility(View.VISIBLE);
            orderCompleteFragment.onlinePaymentExamplesConstraintLayout.setVisibility(View.VISIBLE);
        } else {
            orderCompleteFragment.footerImageView.setVisibility(View.VISIBLE);
            orderCompleteFragment.finishButton.setVisibility(View.VISIBLE);
            orderCompleteFragment.payButtonBackground.setVisibility(View.GONE);
            orderCompleteFragment.payButton.setVisibility(View.GONE);
            orderCompleteFragment.payButtonFooterImageView.setVisibility(View.GONE);
            orderCompleteFragment.onlinePaymentExamplesConstraintLayout.setVisibility(View.GONE);
        }
    }

    public void updateShoppingCartItemQuantity(ShoppingCartItem shoppingCartItem) {
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        // The updated composite returns to the ShoppingCartComposite branch, which refreshes the
        // list and hides the progress bar shown here.
        shoppingCartCompositeService.setListener(this);
        ((ShoppingCartFragment2) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.SHOPPING_CART_FRAGMENT_INDEX)).postingProgressBar.setVisibility(View.VISIBLE);
        shoppingCartCompositeService.setShoppingCartItemQuantity(shoppingCartItem);
    }

    /**
     * Reads the four single-character code fields. The first empty one gets an error and focus,
     * and Next is re-enabled so the customer can try again.
     */
    public void verifyMobileNumber() {
        MobileVerificationFragment mobileVerificationFragment = (MobileVerificationFragment) pagerAdapter.fragmentList.get(CheckoutPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);

        String mobileVerificationCode1 = mobileVerificationFragment.mobileVerificationCodeEditText1.getText().toString();
        String mobileVerificationCode2 = mobileVerificationFragment.mobileVerificationCodeEditText2.getText().toString();
        String mobileVerificationCode3 = mobileVerificationFragment.mobileVerificationCodeEditText3.getText().toString();
        String mobileVerificationCode4 = mobileVerificationFragment.mobileVerificationCodeEditText4.getText().toString();
        if (mobileVerificationCode1.equals("")) {
            mobileVerificationFragment.mobileVerificationCodeEditText1.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0627\u0644\u0631\u0645\u0632");
            mobileVerificationFragment.mobileVerificationCodeEditText1.requestFocus();
            mobileVerificationFragment.nextButton.setClickable(true);
            return;
        }
        if (mobileVerificationCode2.equals("")) {
            mobileVerificationFragment.mobileVerificationCodeEditText2.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0627\u0644\u0631\u0645\u0632");
            mobileVerificationFragment.mobileVerificationCodeEditText2.requestFocus();
            mobileVerificationFragment.nextButton.setClickable(true);
            return;
        }
        if (mobileVerificationCode3.equals("")) {
            mobileVerificationFragment.mobileVerificationCodeEditText3.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0627\u0644\u0631\u0645\u0632");
            mobileVerificationFragment.mobileVerificationCodeEditText3.requestFocus();
            mobileVerificationFragment.nextButton.setClickable(true);
            return;
        }
        if (mobileVerificationCode4.equals("")) {
            mobileVerificationFragment.mobileVerificationCodeEditText4.setError("\u0627\u0644\u0631\u062c\u0627\u0621 \u0625\u062f\u062e\u0627\u0644 \u0627\u0644\u0631\u0645\u0632");
            mobileVerificationFragment.mobileVerificationCodeEditText4.requestFocus();
            mobileVerificationFragment.nextButton.setClickable(true);
            return;
        }
        // The progress bar stays until the verification callback moves on or the failure callback
        // hides it.
        mobileVerificationFragment.postingProgressBar.setVisibility(View.VISIBLE);
        // The four strings are joined and parsed as one number; for example "4","0","7","2" gives
        // 4072, while a leading zero drops out, so "0","1","2","3" gives 123.
        int mobileVerificationCode = Integer.valueOf(mobileVerificationCode1 + mobileVerificationCode2 + mobileVerificationCode3 + mobileVerificationCode4);
        MobileNumberVerificationService mobileNumberVerificationService = MobileNumberVerificationService.getInstance();
        mobileNumberVerificationService.setListener(this);
        MobileNumberVerificationCode mobileVerificationCodePOJO = new MobileNumberVerificationCode();
        mobileVerificationCodePOJO.setCustomer(CustomerService.getInstance().getCustomer());
        mobileVerificationCodePOJO.setCode(mobileVerificationCode);
        mobileVerificationCodePOJO.setAppsHash(EvlevioApp.getInstance().getResources().getString(R.string.apps_hash));
        Log.d(TAG, "Apps Hash: " + EvlevioApp.getInstance().getResources().getString(R.string.apps_hash));
        // Set just before the call so the shared success callback treats its answer as the code
        // check.
        calledVerifyAndWaitingForTheCallBack = true;
        mobileNumberVerificationService.verifyMobileNumber(mobileVerificationCodePOJO);
    }

    /**
     * A custom pager adapter class to handle pager view operations.
     */
    public class CheckoutPagerAdapter extends FragmentStateAdapter {
        /**
         * Pager positions. The fragmentList index equals the pager position, and the callbacks and
         * click handlers use these constants to reach each page's fragment.
         */
        public static final int SHOPPING_CART_FRAGMENT_INDEX = 0;
        public static final int CUSTOMER_DETAILS_FRAGMENT_INDEX = 1;
        public static final int MOBILE_VERIFICATION_FRAGMENT_INDEX = 2;
        public static final int PRELIMINARY_INVOICE_FRAGMENT_INDEX = 3;
        public static final int ORDER_COMPLETE_FRAGMENT_INDEX = 4;
        /**
         * Holds the fragment for each page. Its size is the page count, so an empty cart gives a
         * pager with only the cart page.
         */
        public List<Fragment> fragmentList = new ArrayList<>();
        public androidx.fragment.app.FragmentActivity fragmentActivity = null;

        /**
         * Builds the pages eagerly: only the cart page when the cart is empty, and all five pages
         * otherwise, so the later pages exist only once something is in the cart.
         */
        private CheckoutPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            fragmentList = new ArrayList<>();
            this.fragmentActivity = fragmentActivity;

            // Set up initial configuration of fragments that are turned on from the start
            ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
            ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();
            if (shoppingCartComposite.getShoppingCartItems().size() == 0) {
                // For an empty cart the preselection is worked out locally, 0 with exactly one
                // subject and -1 otherwise; this local shadows the activity field.
                int selectedSubjectIndex = (imagesList.size() == 1) ? 0 : -1;
                ShoppingCartFragment2 shoppingCartFragment = ShoppingCartFragment2.getInstance(shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
                fragmentList.add(SHOPPING_CART_FRAGMENT_INDEX, shoppingCartFragment);
            } else {
                ShoppingCartFragment2 shoppingCartFragment = ShoppingCartFragment2.getInstance(shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
                fragmentList.add(SHOPPING_CART_FRAGMENT_INDEX, shoppingCartFragment);
                // Fill the customer fragment with customer parameters
                CustomerService customerService = CustomerService.getInstance();
                Customer customer = customerService.getCustomer();
                CustomerDetailsFragment customerDetailsFragment = CustomerDetailsFragment.getInstance(customer);
                fragmentList.add(CUSTOMER_DETAILS_FRAGMENT_INDEX, customerDetailsFragment);
                MobileVerificationFragment mobileVerificationFragment = MobileVerificationFragment.getInstance();
                fragmentList.add(MOBILE_VERIFICATION_FRAGMENT_INDEX, mobileVerificationFragment);
                PreliminaryInvoiceFragment preliminaryInvoiceFragment = PreliminaryInvoiceFragment.getInstance();
                // With no subject chosen yet (-1) the invoice page is filled when it is created,
                // after the choice. Height is stored in millimetres and shown in centimetres, so
                // 1755 becomes 175.5.
                if (selectedSubjectIndex != -1) {
                    // The invoice page receives the subject's name, creation time and height in
                    // centimetres.
                    preliminaryInvoiceFragment.setSubjectName(imagesList.get(selectedSubjectIndex).getSubjectName());
                    preliminaryInvoiceFragment.setImagesCreatedOn(imagesList.get(selectedSubjectIndex).getCreatedOn());
                    preliminaryInvoiceFragment.setSubjectHeight(imagesList.get(selectedSubjectIndex).getSubjectHeightMm() / 10.0);
                }
                fragmentList.add(PRELIMINARY_INVOICE_FRAGMENT_INDEX, preliminaryInvoiceFragment);
                OrderCompleteFragment orderCompleteFragment = OrderCompleteFragment.getInstance();
                fragmentList.add(ORDER_COMPLETE_FRAGMENT_INDEX, orderCompleteFragment);
            }
            // After a rotation or process restore the pager shows the pages the system restored,
            // tagged "f" + position, and never asks createFragment for them: the list takes those.
            for (int position = 0; position < fragmentList.size(); position++) {
                fragmentList.set(position, PagerFragments.restoredOr(fragmentActivity, position, fragmentList.get(position)));
            }
        }

        /**
         * FragmentStateAdapter calls this when a page needs a fragment. The new fragment replaces
         * the list entry, so fragmentList keeps pointing at the fragment actually shown.
         */
        @Override
        public Fragment createFragment(int position) {
            // Recreate the fragment at the given position and store it in the fragment list.
            Fragment newFragment = null;

            switch (position) {
                case SHOPPING_CART_FRAGMENT_INDEX: {
                    ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
                    ShoppingCartComposite shoppingCartComposite = shoppingCartCompositeService.getShoppingCartComposite();
                    ShoppingCartFragment2 shoppingCartFragment = null;
                    // The same empty-cart preselection rule as the constructor, so a recreated
                    // cart page matches one built at startup.
                    if (shoppingCartComposite.getShoppingCartItems().size() == 0) {
                        int selectedSubjectIndex = (imagesList.size() == 1) ? 0 : -1;
                        shoppingCartFragment = ShoppingCartFragment2.getInstance(shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
                    } else {
                        shoppingCartFragment = ShoppingCartFragment2.getInstance(shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
                    }
                    newFragment = shoppingCartFragment;
                    break;
                }

                case CUSTOMER_DETAILS_FRAGMENT_INDEX: {
                    CustomerService customerService = CustomerService.getInstance();
                    Customer customer = customerService.getCustomer();
                    CustomerDetailsFragment customerDetailsFragment = CustomerDetailsFragment.getInstance(customer);
                    newFragment = customerDetailsFragment;
                    break;
                }

                case MOBILE_VERIFICATION_FRAGMENT_INDEX: {
                    MobileVerificationFragment mobileVerificationFragment = MobileVerificationFragment.getInstance();
                    newFragment = mobileVerificationFragment;
                    break;
                }

                // Unlike the constructor, this case always reads the chosen subject, so
                // selectedSubjectIndex must be valid whenever the invoice page is created.
                case PRELIMINARY_INVOICE_FRAGMENT_INDEX: {
                    PreliminaryInvoiceFragment preliminaryInvoiceFragment = PreliminaryInvoiceFragment.getInstance();
                    preliminaryInvoiceFragment.setSubjectName(imagesList.get(selectedSubjectIndex).getSubjectName());
                    preliminaryInvoiceFragment.setImagesCreatedOn(imagesList.get(selectedSubjectIndex).getCreatedOn());
                    preliminaryInvoiceFragment.setSubjectHeight(imagesList.get(selectedSubjectIndex).getSubjectHeightMm() / 10.0);
                    newFragment = preliminaryInvoiceFragment;
                    break;
                }

                case ORDER_COMPLETE_FRAGMENT_INDEX: {
                    OrderCompleteFragment orderCompleteFragment = OrderCompleteFragment.getInstance();
                    newFragment = orderCompleteFragment;
                    break;
                }
                default: {
                    // Positions outside the five pages produce no fragment and leave the list
                    // untouched.
                    return null;
                }
            }
            // List.set needs the position to exist already, which holds because getItemCount
            // reports the list's size.
            fragmentList.set(position, newFragment);
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            // The count follows the list, so the pager has one page for an empty cart and five
            // otherwise.
            return fragmentList.size();
        }
    }
}
