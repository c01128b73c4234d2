/*
 * Walks a user through taking back an older customer account by proving the mobile number, on a
 * two-page pager: the number first, then a four-digit SMS code. Each step sends an async request
 * through a singleton service with this activity as listener, and the answer returns to one of the
 * callbacks below. onAsyncServiceCallSuccess picks the next step from the result's runtime type
 * and from the flags mobileNeedsVerification and customerUpdated: patch the number, request a
 * code, look up customers by number after verification, switch to the older account, deactivate
 * the newly made customer, create a cart and show the success dialog. Every outcome ends in an
 * AlertDialogFragment chosen by its tag, held back while the activity is paused.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.ShoppingCart;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.MobileNumberFragment;
import sa.evlevio.thobiapp.fragments.MobileVerificationFragment;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.CustomerService;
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
 * This single instance is the listener for both pages' Next buttons, the action bar menu, and the
 * customer, cart and verification services, so each of their results lands in a method of this
 * class.
 */
public class CustomerAccountRetrievalActivity extends androidx.appcompat.app.AppCompatActivity implements ActionBarMenu2.ActionBarMenuListener,
        MobileNumberFragment.MobileNumberFragmentListener, MobileVerificationFragment.onFragmentInteractionListener,
        EvlevioService.EvlevioServiceListener,
        MobileNumberVerificationService.MobileNumberVerificationServiceListener {
    public static final String TAG = "CustomerAccountRetrievalActivity";
    /**
     * True from onPause until onResumeFragments; while it is set, showDialog only records a
     * pending dialog, because showing a DialogFragment after the state has been saved throws an
     * IllegalStateException.
     */
    private boolean isStateAlreadySaved = false; //Warning: state loss might occur.
    /**
     * Set when a dialog was requested while paused, or when the launching intent carries a
     * DialogTag; onResumeFragments shows that dialog and clears the flag.
     */
    private boolean pendingShowDialog = false;
    /**
     * Tag passed to AlertDialogFragment.show; each outcome writes its own tag here just before
     * calling showDialog, so a later outcome replaces a dialog still pending.
     */
    private String dialogTag;
    private ViewPager2 viewPager;
    /**
     * Filled in onCreate from the launching intent's extra of the same name; it stays empty when
     * that extra is missing or empty.
     */
    public String mobileNumberVerificationCodeReceivedViaSMS = "";
    /**
     * Set just before the mobile number is patched, so that the next Customer result starts
     * verification rather than the account switch; cleared as soon as that result is handled.
     */
    private boolean mobileNeedsVerification = false;
    /**
     * Non-null only from setUpSMSListener until the first release in onBackPressed,
     * onMobileNumberVerificationCallFailure or onDestroy; each release nulls it, so
     * unregisterReceiver runs once per registration.
     */
    private SMSVerificationMessageReceiver receiver;
    /**
     * Tells apart the two Customer results that follow the account switch: while false, the next
     * one deactivates the new customer; once true, the next one sets up the shopping cart.
     */
    private boolean customerUpdated = false;
    /**
     * Set only in verifyMobileNumber, right before the verify call, so
     * onMobileNumberVerificationCallSuccess ignores any success callback that does not answer a
     * verify.
     */
    private boolean calledVerifyAndWaitingForTheCallBack = false;
    /**
     * Holds only the id of the customer that was in memory before the retrieved account replaced
     * it; that id is later used to deactivate this customer on the server.
     */
    private Customer copyOfTheNewCreatedCustomer;
    private ActionBarMenu2 actionBarMenu;
    /**
     * getItem on this adapter is how the activity reaches the live page fragments; its references
     * follow the fragments the pager last created or restored.
     */
    public SectionsPagerAdapter sectionsPagerAdapter;
    private DrawerLayout drawerLayout;

    /**
     * Registers the receiver before starting the SMS Retriever, so a broadcast arriving right
     * after the start is not missed. The retriever waits a limited time for one message that
     * carries this app's hash.
     */
    private void setUpSMSListener() {
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        receiver = new SMSVerificationMessageReceiver();
        // intentClass is static and shared by every user of the receiver; it points at this
        // activity while the flow runs and is set back to CheckoutActivity2 whenever this activity
        // releases the receiver.
        SMSVerificationMessageReceiver.intentClass = CustomerAccountRetrievalActivity.class;
        registerReceiver(receiver, intentFilter);

        // Start the SMS retriever
        Task<Void> task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
        // Neither listener changes any state; whether or not the retriever starts, the code can
        // still be typed by hand on the verification page.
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
     * Creates a cart for the customer now in memory, which by this point is the retrieved account;
     * the service answers with a ShoppingCartComposite in onAsyncServiceCallSuccess, and that
     * shows the success dialog.
     */
    private void setUpShoppingCart() {
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setCustomer(CustomerService.getInstance().getCustomer());
        shoppingCartCompositeService.createShoppingCart(shoppingCart);
    }

    /**
     * Shows the dialog for the current dialogTag at once when resumed; otherwise it only sets
     * pendingShowDialog, and onResumeFragments calls this method again.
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

    @Override
    public void onAsyncServiceCallFailure(Exception exception) {
        // The tag comes from the exception itself, so which dialog appears depends on the kind of
        // failure.
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);
        showDialog();
    }

    @Override
    public void onAsyncServiceCallSuccess(Object object) {
        // The runtime type of the result decides the step: Customer for patch answers, List for
        // the lookup by mobile number, ShoppingCartComposite for the cart. A null result or any
        // other type falls through all branches and does nothing.
        if (object != null && object instanceof Customer) {
            // A Customer that arrives while this flag is set answers the mobile-number patch sent
            // from onMobileNumberFragmentNextClicked.
            if (mobileNeedsVerification) {
                // Cleared first, so that every later Customer result goes to the account-switch
                // branch below.
                mobileNeedsVerification = false;
                //Set up broadcast receiver to receive the verification code via SMS
                setUpSMSListener();
                MobileNumberVerificationService mobileNumberVerificationService = MobileNumberVerificationService.getInstance();
                mobileNumberVerificationService.setListener(this);
                MobileNumberVerificationCode mobileNumberVerificationCode = new MobileNumberVerificationCode();
                mobileNumberVerificationCode.setCustomer((Customer) object);
                // The SMS Retriever only delivers messages that contain this app's hash, so the
                // hash is sent along with the code request.
                mobileNumberVerificationCode.setAppsHash(getResources().getString(R.string.apps_hash));
                Log.d(TAG,"Apps Hash: "+getResources().getString(R.string.apps_hash));
                mobileNumberVerificationService.requestMobileNumberVerification(mobileNumberVerificationCode);

                // Resets the verification page before showing it. The fragment or its view may not
                // exist yet if the pager has not built that page, which is why both are checked
                // for null. The four boxes are emptied so that a code from an earlier attempt is
                // not sent again.
                MobileVerificationFragment mobileVerificationFragmentScopedInstance=(MobileVerificationFragment)sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
                if(mobileVerificationFragmentScopedInstance != null) {
                    View fragmentView = mobileVerificationFragmentScopedInstance.getView();
                    if(fragmentView != null) {
                        mobileVerificationFragmentScopedInstance.standardTextView.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.codeEditTextLabel.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText1.setText("");
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText1.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText2.setText("");
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText2.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText3.setText("");
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText3.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText4.setText("");
                        mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText4.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.nextButton.setVisibility(View.VISIBLE);
                        mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);
                    }
                }

                // Sets the verification title and moves the pager in code, since swiping is
                // disabled.
                View view=getSupportActionBar().getCustomView();
                TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
                titleTextView.setText("التحقق من الرقم");
                viewPager.setCurrentItem(SectionsPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
            }
            else {
                //Deactivate the newly created customer
                if (!customerUpdated) {
                    // First Customer result after the switch: deactivates, locally and on the
                    // server, the customer created on this device, identified by the id saved in
                    // the List branch.
                    customerUpdated = true;
                    CustomerService customerService = CustomerService.getInstance();
                    copyOfTheNewCreatedCustomer.setActive(false);
                    customerService.patchCustomerActive(copyOfTheNewCreatedCustomer.getId(), false);
                }
                //Set up the shopping cart
                else {
                    // Second one: the deactivation has been answered, so the cart for the
                    // retrieved account can now be built.
                    setUpShoppingCart();
                }
            }
        }
        else if(object != null && object instanceof List) {
            // Copied into a typed list through an unchecked cast, so every element is taken to be
            // a Customer.
            List<Customer> customerList = new ArrayList<>((List) object);
            CustomerService customerService = CustomerService.getInstance();
            // With zero or one match there is no older account besides the current one, so the
            // no-data dialog is shown instead.
            if (customerList.size() > 1) {
                // For three accounts [A, B, C] under the number, the size is 3 and the index is 1,
                // so B is taken; the last entry is treated as the customer just created.
                Customer oldCustomer = customerList.get(customerList.size() - 2); //We take the last but one customer

                // Read before updateLocalCustomerToRetrievedAccount replaces it, because its id
                // and its FCM token are both needed after the switch.
                Customer newCustomerInMemory = customerService.getCustomer();

                copyOfTheNewCreatedCustomer = new Customer();

                // Only the id is copied. The FCM token of the new customer then goes to the old
                // account on the server, so that this device's token belongs to the account being
                // kept.
                copyOfTheNewCreatedCustomer.setId(newCustomerInMemory.getId());

                //Update in memory customer to the retrieved one
                customerService.updateLocalCustomerToRetrievedAccount(oldCustomer);

                //Update the customer FCM token in the back end server
                customerService.patchCustomerFcmToken(oldCustomer.getId(), newCustomerInMemory.getFcmToken());

            }
            else {
                // No older account exists, so the chain stops here with a dialog and no customer
                // is changed.
                dialogTag = "No Old Customer Date Has Been Found Dialog Tag";
                showDialog();
            }
        }
        else if(object != null && object instanceof ShoppingCartComposite) {
            // Last link of the chain: the cart has been created, so the retrieval is reported as
            // done.
            dialogTag = "Customer Data Has Been Updated Successfully Dialog Tag";
            showDialog();
        }

    }

    @Override
    public void onBackPressed() {
        // Releases the SMS receiver and restores the shared intentClass before leaving, as
        // onDestroy and the failure handler also do.
        if(receiver != null) {
            unregisterReceiver(receiver);
            SMSVerificationMessageReceiver.intentClass = CheckoutActivity2.class;
            receiver=null;
        }
        // Back always opens a fresh MainActivity task: NEW_TASK together with CLEAR_TASK removes
        // this activity and all below it. super.onBackPressed is not called.
        Intent intent;
        intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Toggles the start drawer: closes it when it is open and opens it otherwise.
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
        setContentView(R.layout.activity_customer_account_retrieval);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The adapter constructor takes back fragments the pager restored after a rotation, so
        // getItem works even before createFragment has run.
        sectionsPagerAdapter = new SectionsPagerAdapter(this);
        viewPager = (ViewPager2) findViewById(R.id.activity_customer_account_retrieval_view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // With swiping off, pages change only through setCurrentItem calls in the flow's
        // callbacks.
        viewPager.setUserInputEnabled(false);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);

        View view = getSupportActionBar().getCustomView();
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_customer_account_retrieval);

        ImageView shoppingCartImageView = (ImageView) view.findViewById(R.id.shopping_cart_image_view);
        // The cart icon must be a LayerDrawable for this cast to hold; ActionBarMenu2 keeps it,
        // and setBadges updates the icon.
        LayerDrawable icon = (LayerDrawable) shoppingCartImageView.getDrawable();
        actionBarMenu = new ActionBarMenu2(this, icon, null);
        actionBarMenu.setBadges();

        Intent intent = getIntent();
        // Both null and the empty string count as absent. When a received code is present, the
        // verification title is set and the pager moves forward.
        if(intent.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS") != null && !intent.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS").equals("")) {
            mobileNumberVerificationCodeReceivedViaSMS = intent.getStringExtra("mobileNumberVerificationCodeReceivedViaSMS");
            Log.d(TAG,"mobileNumberVerificationCodeReceivedViaSMS received");
            View actionBarView=getSupportActionBar().getCustomView();
            TextView verificationTitleTextView = (TextView) actionBarView.findViewById(R.id.title_text_view);
            verificationTitleTextView.setText("التحقق من الرقم");
            viewPager.setCurrentItem(2);
        }
        // The dialog named by this extra is not shown here but queued; onResumeFragments shows it
        // once the fragments are resumed.
        if(intent.getStringExtra("DialogTag") != null && !intent.getStringExtra("DialogTag").equals("")) {
            dialogTag = intent.getStringExtra("DialogTag");
            pendingShowDialog = true;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the SMS receiver when neither Back nor a failed verification did, for example
        // after the success dialog.
        if(receiver != null) {
            unregisterReceiver(receiver);
            SMSVerificationMessageReceiver.intentClass = CheckoutActivity2.class;
            receiver=null;
        }
        super.onDestroy();
    }

    /**
     * Both overloads hand the click to ActionBarMenu2, one for menu items and one for custom
     * action views.
     */
    @Override
    public void onMenuItemClicked(MenuItem item) {
        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View view) {
        actionBarMenu.handleMenuItemClick(view);
    }

    @Override
    public void onMobileNumberFragmentNextClicked(View nextButton) {
        // Disabled first so a double tap cannot send two patches; each validation error below
        // enables it again.
        nextButton.setClickable(false);

        MobileNumberFragment mobileNumberFragment = (MobileNumberFragment) sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_NUMBER_FRAGMENT_INDEX);
        String mobileNumber = mobileNumberFragment.getMobileNumber();
        // Null, the empty string and the all-zero value are all treated as no number entered.
        if(mobileNumber == null || mobileNumber.equals("") || mobileNumber.equals("000000000000")) {
            mobileNumberFragment.getMobileNumberText().setError("الرجاء ادخال رقم الجوال");
            mobileNumberFragment.getMobileNumberText().requestFocus();
            nextButton.setClickable(true);
        }
        else if(!FieldInputChecker.checkMobileNumber(mobileNumber)) {
            // Format rules live in FieldInputChecker; a failure shows a hint and focuses the
            // field.
            mobileNumberFragment.getMobileNumberText().setError("الرجاء التأكد من أن الرقم يبدأ ب5 و أنه يتكون من 9 خانات");
            mobileNumberFragment.getMobileNumberText().requestFocus();
            nextButton.setClickable(true);
        }
        else {
            CustomerService customerService = CustomerService.getInstance();
            customerService.setListener(this);
            Customer customer = customerService.getCustomer();
            // Only a customer the service still considers new may continue; any other gets the
            // up-to-date dialog, and the button stays disabled.
            if(!customerService.isNewCustomer(customer)) {
                dialogTag = "Customer Data Is Up To Date Dialog Tag";
                showDialog();
            }
            else {
                // Set before the patch is sent, so that its Customer answer takes the verification
                // branch in onAsyncServiceCallSuccess.
                mobileNeedsVerification = true;
                customer.setMobileNumber(mobileNumber);
                customer.setMobileNumberVerified(false);
                MobileNumberFragment mobileNumberFragmentScopedInstance=(MobileNumberFragment)sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_NUMBER_FRAGMENT_INDEX);
                mobileNumberFragmentScopedInstance.postingProgressBar.setVisibility(View.VISIBLE);
                customerService.patchCustomerMobileNumber(customer.getId(), mobileNumber);
                // Hidden rather than enabled again: success moves to the verification page, and
                // onMobileNumberVerificationCallFailure makes it visible and clickable once more.
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onMobileNumberVerificationCallFailure(Exception exception) {
        calledVerifyAndWaitingForTheCallBack = false;
        Log.d(TAG , " onMobileNumberVerificationCallFailure");
        if(receiver != null) {
            // Releases the receiver so that a retry registers a fresh one through
            // setUpSMSListener.
            unregisterReceiver(receiver);
            receiver=null;
            SMSVerificationMessageReceiver.intentClass = CheckoutActivity2.class;
        }
        CustomerService customerService = CustomerService.getInstance();

        Customer customer = customerService.getCustomer();
        // The unverified state is written both to the app cache and to internal storage under
        // "customers"; the two logs then read both copies back.
        customer.setMobileNumberVerified(false);

        //Update the in memory and local file system customer
        EvlevioApp.getInstance().cache.put("customers", customer);
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), EvlevioObjectToJsonSerializer.getInstance().serialize(customer), "customers");
        Log.d("CustomerCache", EvlevioObjectToJsonSerializer.getInstance().serialize(EvlevioApp.getInstance().cache.get("customers")));
        Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers"));

        View view = getSupportActionBar().getCustomView();
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.title_activity_customer_account_retrieval);

        // Returns to the number page. Both pages get their progress bars hidden and their Next
        // buttons shown and clickable, so the user can start again from the number.
        viewPager.setCurrentItem(SectionsPagerAdapter.MOBILE_NUMBER_FRAGMENT_INDEX);

        MobileVerificationFragment mobileVerificationFragmentScopedInstance=(MobileVerificationFragment)sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
        mobileVerificationFragmentScopedInstance.postingProgressBar.setVisibility(View.INVISIBLE);
        mobileVerificationFragmentScopedInstance.nextButton.setVisibility(View.VISIBLE);
        mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);

        MobileNumberFragment mobileNumberFragmentScopedInstance=(MobileNumberFragment)sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_NUMBER_FRAGMENT_INDEX);
        mobileNumberFragmentScopedInstance.postingProgressBar.setVisibility(View.INVISIBLE);
        mobileNumberFragmentScopedInstance.nextButton.setVisibility(View.VISIBLE);
        mobileNumberFragmentScopedInstance.nextButton.setClickable(true);

        // The service's exception is wrapped, so the tag is generated from
        // MobileNumberVerificationFailedException rather than from the exception's own type.
        MobileNumberVerificationFailedException mobileNumberVerificationFailedException = new MobileNumberVerificationFailedException(exception);
        dialogTag = ExceptionsHandler.generateExceptionTag(mobileNumberVerificationFailedException);

        showDialog();
    }

    @Override
    public void onMobileNumberVerificationCallSuccess() {
        Log.d(TAG , " onMobileNumberVerificationCallSuccess");
        // Without a pending verify this callback does nothing; the flag is cleared before any
        // work, so a repeated callback cannot run the lookup twice.
        if(calledVerifyAndWaitingForTheCallBack) {
            calledVerifyAndWaitingForTheCallBack = false;
            CustomerService customerService = CustomerService.getInstance();
            Customer customer = customerService.getCustomer();
            // Marks the number verified, then saves the customer to the cache and to internal
            // storage as the failure handler does.
            customer.setMobileNumberVerified(true); // The mobile number has been verified

            //Update the in memory and local file system customer
            EvlevioApp.getInstance().cache.put("customers", customer);
            InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), EvlevioObjectToJsonSerializer.getInstance().serialize(customer), "customers");
            Log.d("CustomerCache", EvlevioObjectToJsonSerializer.getInstance().serialize(EvlevioApp.getInstance().cache.get("customers")));
            Log.d("CustomerFS", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "customers"));

            // This activity is set again as the customer service's listener; the lookup by mobile
            // number returns a List, and the List branch picks the older account from it.
            customerService.setListener(this);
            //Get all the customers and pick the last but one
            customerService.getCustomerAsync(customer.getMobileNumber());
        }
    }

    @Override
    public void onMobileVerificationFragmentNextClicked(View nextButton) {
        // Disabled until verifyMobileNumber either sends the code or enables it again because a
        // box is empty.
        nextButton.setClickable(false);
        verifyMobileNumber();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResumeFragments, showDialog only queues its dialog.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The connection refresh runs on every resume, before any queued dialog is shown.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        // Commit any transactions that happened after onPause
        if (pendingShowDialog) {
            // Cleared before showDialog, which sets it again only if the activity is paused once
            // more.
            pendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Keeps a reference to each page's current fragment so the activity can reach it through
     * getItem. After a rotation the pager puts back its saved fragments (tagged "f" + position)
     * without calling createFragment, so the constructor takes those when they exist.
     */
    public class SectionsPagerAdapter extends FragmentStateAdapter {

        /**
         * References to the live page fragments; createFragment replaces them whenever the pager
         * builds a page anew.
         */
        private MobileNumberFragment mobileNumberFragment;
        private MobileVerificationFragment mobileVerificationFragment;
        /**
         * These indices are the pager positions, 0 for the number page and 1 for the verification
         * page; getItemCount allows only these two.
         */
        public static final int MOBILE_NUMBER_FRAGMENT_INDEX= 0;
        public static final int MOBILE_VERIFICATION_FRAGMENT_INDEX= 1;

        public SectionsPagerAdapter(androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            // restoredOr returns the fragment the pager restored for that position when one
            // exists, and otherwise the new instance given to it.
            mobileNumberFragment = PagerFragments.restoredOr(fragmentActivity, MOBILE_NUMBER_FRAGMENT_INDEX, MobileNumberFragment.newInstance());
            mobileVerificationFragment = PagerFragments.restoredOr(fragmentActivity, MOBILE_VERIFICATION_FRAGMENT_INDEX, MobileVerificationFragment.getInstance());
        }

        @Override
        public Fragment createFragment(int position) {

            // Each call builds a new fragment and stores it, so getItem follows the fragment the
            // pager created most recently for that position.
            switch(position) {
                case MOBILE_NUMBER_FRAGMENT_INDEX:
                    mobileNumberFragment = MobileNumberFragment.newInstance();
                    return mobileNumberFragment;
                case MOBILE_VERIFICATION_FRAGMENT_INDEX:
                    mobileVerificationFragment = MobileVerificationFragment.getInstance();
                    return mobileVerificationFragment;
                default:
                    return null;
            }

        }

        /**
         * Returns the stored reference without creating anything; the fragment's view may not be
         * built yet. Positions other than 0 and 1 give null.
         */
        public Fragment getItem(int position) {

            switch(position) {
                case MOBILE_NUMBER_FRAGMENT_INDEX:
                    return mobileNumberFragment;
                case MOBILE_VERIFICATION_FRAGMENT_INDEX:
                    return mobileVerificationFragment;
                default:
                    return null;
            }

        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Reads the four single-digit boxes in order. The first empty one gets an error and focus,
     * Next is enabled again, and nothing is sent.
     */
    public void verifyMobileNumber() {
        MobileVerificationFragment mobileVerificationFragmentScopedInstance=(MobileVerificationFragment)sectionsPagerAdapter.getItem(SectionsPagerAdapter.MOBILE_VERIFICATION_FRAGMENT_INDEX);
        String mobileVerificationCode1, mobileVerificationCode2, mobileVerificationCode3, mobileVerificationCode4, mobileVerificationCode;

        mobileVerificationCode1 = mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText1.getText().toString();
        mobileVerificationCode2 = mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText2.getText().toString();
        mobileVerificationCode3 = mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText3.getText().toString();
        mobileVerificationCode4 = mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText4.getText().toString();
        if(mobileVerificationCode1.equals("")) {
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText1.setError("الرجاء إدخال الرمز");
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText1.requestFocus();
            mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);
            return;
        }
        else if(mobileVerificationCode2.equals("")) {
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText2.setError("الرجاء إدخال الرمز");
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText2.requestFocus();
            mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);
            return;
        }
        else if(mobileVerificationCode3.equals("")) {
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText3.setError("الرجاء إدخال الرمز");
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText3.requestFocus();
            mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);
            return;
        }
        if(mobileVerificationCode4.equals("")) {
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText4.setError("الرجاء إدخال الرمز");
            mobileVerificationFragmentScopedInstance.mobileVerificationCodeEditText4.requestFocus();
            mobileVerificationFragmentScopedInstance.nextButton.setClickable(true);
            return;
        }
        else {
            mobileVerificationFragmentScopedInstance.postingProgressBar.setVisibility(View.VISIBLE);
            // The boxes 0, 4, 7 and 2 give "0472" and then the integer 472, so a leading zero is
            // not kept in the code that is sent.
            mobileVerificationCode = mobileVerificationCode1 + mobileVerificationCode2 + mobileVerificationCode3 + mobileVerificationCode4;
            int mobileNumberVerificationCodeInt = Integer.valueOf(mobileVerificationCode);
            MobileNumberVerificationService mobileNumberVerificationService = MobileNumberVerificationService.getInstance();
            mobileNumberVerificationService.setListener(this);
            MobileNumberVerificationCode mobileNumberVerificationCode = new MobileNumberVerificationCode();
            CustomerService customerService = CustomerService.getInstance();
            mobileNumberVerificationCode.setCustomer(customerService.getCustomer());
            mobileNumberVerificationCode.setCode(mobileNumberVerificationCodeInt);
            mobileNumberVerificationCode.setAppsHash(EvlevioApp.getInstance().getResources().getString(R.string.apps_hash));
            Log.d(TAG,"Apps Hash: "+EvlevioApp.getInstance().getResources().getString(R.string.apps_hash));
            // Set before the call, so a success callback that arrives while the call is still
            // running is accepted.
            calledVerifyAndWaitingForTheCallBack = true;
            mobileNumberVerificationService.verifyMobileNumber(mobileNumberVerificationCode);
        }
    }

}
