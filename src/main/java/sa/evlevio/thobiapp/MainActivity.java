/*
 * Runs the app's startup: a logo page is shown while a chain of asynchronous service calls loads
 * client properties, thobe features, the customer, the shopping cart and the camera. After that
 * chain, the home layout with an auto-advancing image slider replaces the logo page. Each service
 * reports back through onAsyncServiceCallSuccess, and the runtime type of the returned bean picks
 * the next step, so the full path runs properties, features, customer, cart, camera, layout.
 * Failures, and several checks along the way, store a tag in dialogTag and call showDialog.
 * showDialog defers the dialog while isStateAlreadySaved is set, and onResumeFragments shows it
 * later. The button handlers then route the user to the tailoring, capture, about and order
 * screens.
 */
package sa.evlevio.thobiapp;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.adjust.sdk.Adjust;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sa.evlevio.thobiapp.adapters.ImageSliderAdapter;
import sa.evlevio.thobiapp.beans.Camera;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ShoppingCart;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.deserializers.EvlevioJsonToObjectDeserializer;
import sa.evlevio.thobiapp.exceptions.CameraNotFoundException;
import sa.evlevio.thobiapp.exceptions.CameraNotSupportedException;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.services.CameraService;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.utilities.security.AuthenticationService;
import sa.evlevio.thobiapp.utilities.security.exceptions.NoAuthenticationCredentialsFoundException;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

/**
 * Implements the service listener, registering itself with each service before that service's
 * async call, and the action bar menu listener, whose clicks it forwards to actionBarMenu.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements EvlevioService.EvlevioServiceListener, ActionBarMenu2.ActionBarMenuListener
{
    private static final String TAG = "MainActivity";

    /**
     * Set in onPause and cleared in onResumeFragments; while it is true, showDialog only marks the
     * dialog as pending.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * Marks a dialog that was requested while state was saved; onResumeFragments clears this flag
     * and shows the dialog once.
     */
    private boolean pendingShowDialog  = false;

    /**
     * Tag of the next AlertDialogFragment, passed as its fragment tag; it is set from a fixed
     * string, an intent extra or ExceptionsHandler before each showDialog call.
     */
    private String dialogTag;
    /**
     * Result of checkForNewToken: null when nothing is stored, empty when the stored JSON
     * deserializes to null, and otherwise the token sent with the customer.
     */
    private String newToken;
    /**
     * Posts the one-second delayed properties load for a returning customer.
     */
    private Handler mHandler;

    private ProgressBar progressBar;
    private TextView loadingTextView;
    /**
     * Cached properties read before the async refresh; the refreshed copy arrives later through
     * onAsyncServiceCallSuccess.
     */
    private ClientProperties currentClientProperties;

    private ImageView logoImageView;

    /**
     * Built in showMainActivityLayout around the cart and notification icon drawables; both menu
     * click overloads forward to it.
     */
    private ActionBarMenu2 actionBarMenu;
    /**
     * Assigned only after activity_main is set at the end of the fade-out.
     */
    private DrawerLayout drawerLayout;

    private ViewPager2 imageSliderViewPager;
    private LinearLayout imageSliderDotsLayout;

    /**
     * One dot per entry of imagePathList, at the same index as its slider page.
     */
    private ArrayList<TextView> imageSliderDotsTextView;
    /**
     * Non-null home page image paths in the order 1 to 5, so it holds between zero and five
     * entries.
     */
    private ArrayList<String> imagePathList;
    private ImageSliderAdapter imageSliderAdapter;
    // Advances the slider; cancelled in onDestroy.
    private Timer timer;

    /**
     * Customer from CustomerService at start, or the bean returned by a create or patch call; null
     * means no customer has been stored yet.
     */
    public Customer customer;

    // Switching activities
    public void goToTailor(View view)
    {
        // Fabrics decide whether the store is open, and cart contents then choose between the cart
        // and tailoring. With 2 fabrics and 1 cart item the target is ShoppingCartActivity; with 2
        // fabrics and no items it is TailoringActivity3; with no fabrics it is
        // StoreIsClosedActivity, whatever the cart holds.
        List<Fabric> fabrics = ThobeFeaturesService.getInstance().getThobeFeatures().getFabrics();

        ShoppingCartComposite cart = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();

         Intent targetIntent;
         if(fabrics != null && fabrics.size() != 0)
         {
             // Check cart contents
             if( cart.getShoppingCartItems() != null && cart.getShoppingCartItems().size() != 0 )
                 targetIntent = new Intent(this, ShoppingCartActivity.class);

             else
             {
                 targetIntent = new Intent(this, TailoringActivity3.class);
             }
         }

         else
         {
             targetIntent = new Intent(this, StoreIsClosedActivity.class);
         }

         startActivity( targetIntent );
    }

    public void goToCapture(View view)
    {
        Intent intent = new Intent(this, PreCaptureActivity.class);
        // Tells PreCaptureActivity not to check for valid images.
        intent.putExtra("CheckValidImages", false);
        startActivity(intent);
    }

    public void goToVideo(View view)
    {
    }

    public void goToAboutEvlevio(View view)
    {
        startActivity(new Intent(this, AboutEvlevioActivity.class));
    }

    public void goToOrder(View view)
    {
        Intent intent = new Intent(this, CheckoutActivity2.class);
        // The extra is passed as the string "0", not an int, so the receiver has to read it as a
        // string.
        intent.putExtra("TargetedFragment", String.valueOf(0));
        startActivity(intent);
    }

    public void onBurgerMenuClicked(View view)
    {
        // Toggles the start drawer. It relies on drawerLayout being set, which happens only after
        // the home layout has replaced the logo page.
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    // Auxiliary methods

    public void showMainActivityLayout()
    {
        // The first child of the content frame is the root of the logo page now on screen; it is
        // the view that fades out.
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        final ViewGroup contentView = (ViewGroup) parent.getChildAt(0);

        // show the custom action bar view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Replaces the title with the custom action_bar layout, whose cart and notification icons
        // are read next.
        getSupportActionBar().setCustomView(R.layout.action_bar);

        ImageView shoppingCartImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        // The cast requires the cart icon drawable to be a LayerDrawable. ActionBarMenu2 receives
        // both layered icons and sets their badges when the fade starts.
        LayerDrawable shoppingCartIcon = (LayerDrawable) shoppingCartImageView.getDrawable();

        ImageView notificationsImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.notifications_image_view);
        LayerDrawable notificationIcon = (LayerDrawable) notificationsImageView.getDrawable();

        actionBarMenu = new ActionBarMenu2(this, shoppingCartIcon, notificationIcon);

        final Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // The fade begins 200 ms after startAnimation is called.
        fadeOut.setStartOffset(200);

        fadeOut.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                actionBarMenu.setBadges();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Swapping the content view here, after the fade, removes the logo page, so every
                // view lookup below has to come after this call.
                setContentView(R.layout.activity_main);

                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

                imageSliderViewPager = (ViewPager2) findViewById(R.id.image_container);
                imageSliderDotsLayout = (LinearLayout) findViewById(R.id.dots_container);

                // retrieving the client properties
                ClientPropertiesService clientPropertiesService = ClientPropertiesService.getInstance();
                ClientProperties clientProperties = clientPropertiesService.getClientProperties();

                // creating the paths (URL) List (for the slider, dots and the adapter)
                imagePathList = new ArrayList< >();

                // Each of the five paths is added only when it is non-null; with only paths 1 and
                // 3 set, the list is [1, 3] and two dots are drawn.
                if(clientProperties.getAppHomePageImage1Path() != null)
                    imagePathList.add(clientProperties.getAppHomePageImage1Path());

                if(clientProperties.getAppHomePageImage2Path() != null)
                    imagePathList.add(clientProperties.getAppHomePageImage2Path());

                if(clientProperties.getAppHomePageImage3Path() != null)
                    imagePathList.add(clientProperties.getAppHomePageImage3Path());

                if(clientProperties.getAppHomePageImage4Path() != null)
                    imagePathList.add(clientProperties.getAppHomePageImage4Path());

                if(clientProperties.getAppHomePageImage5Path() != null)
                    imagePathList.add(clientProperties.getAppHomePageImage5Path());

                imageSliderDotsTextView = new ArrayList<>();
                // image slider adapter and view pager

                imageSliderAdapter = new ImageSliderAdapter(imagePathList);

                imageSliderViewPager.setAdapter(imageSliderAdapter);
                // Keeps one page on each side of the current page created.
                imageSliderViewPager.setOffscreenPageLimit(1);

                // Dots are added before the page callback is registered, because selectedDots
                // indexes into the dot list.
                setIndicators();

                imageSliderViewPager.registerOnPageChangeCallback( new ViewPager2.OnPageChangeCallback()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        // Highlights the dot at the same index as the selected page.
                        selectedDots(position);
                        super.onPageSelected(position);
                    }
                });

                // image Auto Slider (using Timer)
                timer = new Timer();
                // The TimerTask runs on the timer's own thread, so the page change is posted to
                // the UI thread. The first move comes after 4000 ms and then every 4000 ms.
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Wraps from the last page back to the first. With three images,
                                // page 2 goes to 0 and page 1 goes to 2.
                                if( imageSliderViewPager.getCurrentItem() == imagePathList.size() - 1 )
                                {
                                    imageSliderViewPager.setCurrentItem(0, true);
                                }
                                else
                                {
                                    imageSliderViewPager.setCurrentItem(imageSliderViewPager.getCurrentItem() + 1, true);
                                }
                            }
                        });
                    }
                }, 4000 /* in milliseconds */, 4000 /* in milliseconds */);

                // The action bar hidden in onCreate is shown again together with the home layout.
                getSupportActionBar().show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Starts the fade; the layout swap and the slider setup all run from the listener above.
        contentView.startAnimation(fadeOut);
    }

    private void setUpClientProperties(boolean useAuthentication)
    {
        ClientPropertiesService clientPropertiesService = ClientPropertiesService.getInstance();
        // Registers before the async call so that the ClientProperties result reaches
        // onAsyncServiceCallSuccess.
        clientPropertiesService.setListener(this);

        currentClientProperties = clientPropertiesService.getClientProperties();
        // onCreate passes true for a device with a token but no customer, and false for a
        // returning customer.
        clientPropertiesService.getClientPropertiesAsync( useAuthentication );
    }

    private void setUpThobeFeatures(ClientProperties currentClientProperties)
    {
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();
        thobeFeaturesService.setListener(this);

        // The ThobeFeatures result leads to setUpCustomer.
        thobeFeaturesService.getThobeFeaturesAsync();
    }

    private void setUpTheCamera()
    {
        CameraService cameraService = CameraService.getInstance();
        cameraService.setListener(this);

        // If the service already holds a camera, the fetch is skipped and the layout is shown at
        // once. Otherwise the result arrives as a Camera bean or as a CameraNotFoundException
        // bean.
        if( cameraService.getCamera() == null )
            cameraService.getCameraAsync();

        else
            showMainActivityLayout();
    }

    private void setUpCustomer()
    {
        CustomerService customerService = CustomerService.getInstance();
        customerService.setListener(this);

        // With no customer, a placeholder is created with "TBD" fields and a zero mobile number,
        // carrying the token and the Adjust device id. The Customer branch of the success callback
        // then continues the chain.
        if( customer == null )
        {
            customer = new Customer();
            customer.setFirstName("TBD");
            customer.setLastName("TBD");
            customer.setAddress("TBD");
            customer.setMobileNumber("000000000000");
            customer.setFcmToken(newToken);
            customer.setAdjustDeviceId(Adjust.getAdid());

            customerService.createCustomer( customer );
        }
        else
        {   // customer Object is set.

            // A non-empty token is patched onto the existing customer. A null or empty token falls
            // back to patching a missing Adjust id, and only when neither patch is needed does the
            // chain go straight to the cart.
            if( newToken != null && !newToken.equals("") )
            {
                customer.setFcmToken(newToken);

                customerService.patchCustomerFcmToken(customer.getId(), newToken);

            }
            else
            {  // the new token retrieved is null or empty

                if( customer.getAdjustDeviceId() == null )
                {
                    customer.setAdjustDeviceId(Adjust.getAdid());

                    customerService.patchCustomerAdjustDeviceId(customer.getId(), Adjust.getAdid());
                }
                else // call the next set up with no consequences
                    setUpShoppingCart();
            }
        }
    }

    private void setUpShoppingCart()
    {
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);

        // A cart is created for the current customer only when none exists. An existing cart skips
        // the camera step and shows the layout directly.
        if( shoppingCartCompositeService.getShoppingCartComposite() == null )
        {
            ShoppingCart shoppingCart = new ShoppingCart();
            shoppingCart.setCustomer(customer);

            shoppingCartCompositeService.createShoppingCart( shoppingCart );
        }
        else
        {
            showMainActivityLayout();
        }
    }

    private String checkForNewToken()
    {
        EvlevioJsonToObjectDeserializer deserializer = EvlevioJsonToObjectDeserializer.getInstance();
        // The token file holds JSON. A null or empty read maps to null, a value that deserializes
        // to null maps to "", and otherwise the decoded string is returned.
        String newToken = InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "fcmToken");

        if ( newToken != null && !newToken.equals("") )
        {
            String tempNewTokenString = (String) deserializer.deserialize(newToken, String.class);
            if(tempNewTokenString != null)
                return tempNewTokenString;
            else
                return "";
        }
        else
            return null ;
    }

    private void deleteShoppingCartItems()
    {
        ShoppingCartCompositeService service = ShoppingCartCompositeService.getInstance();

        // A cart without an item list has nothing to delete.
        if(service.getShoppingCartComposite() != null && service.getShoppingCartComposite().getShoppingCartItems() != null)
        {
            service.setListener(this);

            List<ShoppingCartItem> items = service.getShoppingCartComposite().getShoppingCartItems();
            // Walking from the last index down keeps the indices still to visit valid even if a
            // deletion shrinks the list; one delete call is made per item id.
            for (int i = items.size()-1; i >= 0; i--)
            {
                service.deleteShoppingCartItem( items.get(i).getId() );
            }
        }
    }

    private void deleteTheNewToken()
    {
        // Overwrites the token file with an empty string, so the next checkForNewToken returns
        // null and the token is not sent again.
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), "", "fcmToken");
    }

    @Override
    public void onPause()
    {
        Log.d(TAG , "onPause");
        super.onPause();
        // Any dialog requested from now until onResumeFragments is deferred, because a
        // DialogFragment shown after state has been saved throws.
        isStateAlreadySaved = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The slider timer's thread would otherwise keep running and hold this activity.
        if( timer != null )
            timer.cancel();
    }

    @Override
    public void onResumeFragments()
    {
        Log.d(TAG , "onResumeFragments");
        super.onResumeFragments();

        // Runs the HTTP connection refresh on each resume, before any pending dialog is shown.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;
        if (pendingShowDialog)
        {
            // The flag is cleared before showDialog so that the pending dialog is shown only once.
            pendingShowDialog = false;
            showDialog();
        }
    }

    private void showDialog()
    {
        // While deferred, only the latest dialogTag survives, since each new request overwrites
        // the field.
        if( isStateAlreadySaved )
            pendingShowDialog = true;
        else
            new AlertDialogFragment().show(getSupportFragmentManager(), dialogTag);
    }

    // EvlevioService.EvlevioServiceListener callbacks

    @Override
    public void onAsyncServiceCallSuccess(Object bean)
    {
        Log.d(TAG, "Callback .onAsyncServiceCallSuccess()");
        // Dispatches on the bean type. ClientProperties, ThobeFeatures, Customer,
        // ShoppingCartComposite, Camera and CameraNotFoundException each advance one step; any
        // other type is ignored.
        if( bean instanceof ClientProperties )
        {
            ClientProperties clientProperties = (ClientProperties)bean;
            Log.d(TAG, "Client Properties received");

            // The installed version is compared as a fixed number. A minimum of 58 shows the
            // update dialog, while a minimum of 57 or lower lets setup continue.
            int versionCode = 57;

            Log.d(TAG, "Version Code : " + versionCode + " , AppMinVersion : " + clientProperties.getAppMinVersionAndroid());

            if( versionCode < clientProperties.getAppMinVersionAndroid() )
            {   // this condition is valid when the version is below the limit
                // Cart items are deleted before the update dialog is shown, and the setup chain
                // stops here.
                deleteShoppingCartItems();
                dialogTag = "Update Required Dialog Tag";
                showDialog();
            }
            else
            {   // update not required
                // Without a stored customer, authentication uses the credentials from the client
                // properties before features load. If it throws, the chain stops with the dialog
                // for that exception.
                if( customer == null )
                {
                    Log.d(TAG, "making call to authenticate...");

                    AuthenticationService authenticationService = AuthenticationService.getInstance();

                    try
                    {
                        authenticationService.authenticate(Constants.API_HOST_URL, clientProperties.getUsername(), clientProperties.getPassword());
                        setUpThobeFeatures(clientProperties);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        dialogTag = ExceptionsHandler.generateExceptionTag( e );
                        showDialog();
                    }
                }
                else
                {
                    setUpThobeFeatures(clientProperties);
                }
            }
        }

        else if( bean instanceof ThobeFeatures )
        {
            // Features are loaded; next the customer is created or updated.
            setUpCustomer();
        }

        else if( bean instanceof Customer )
        {
            // Stores the returned customer, then clears the saved token so it is not sent again.
            customer = (Customer) bean;
            deleteTheNewToken();
            setUpShoppingCart();
        }

        else if( bean instanceof ShoppingCartComposite )
        {
            // With the cart in place, the chain moves on to the camera lookup.
            setUpTheCamera();
        }
        else if( bean instanceof Camera )
        {
            showMainActivityLayout();
        }

        else if( bean instanceof CameraNotFoundException )
        {
            // No camera is known for this device, so one is built from the characteristics of the
            // first camera id and registered through createCamera.
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try
            {
                //get the characteristics of the first camera
                CameraCharacteristics CamCharacteristics =
                        manager.getCameraCharacteristics(manager.getCameraIdList()[0]);
                if(CamCharacteristics==null)
                {
                    dialogTag = ExceptionsHandler.generateExceptionTag( new CameraNotSupportedException() );
                    showDialog();
                    return;
                }

                double focalLengthMm = CamCharacteristics.get(CameraCharacteristics.
                        LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
                double sensorWidthMm = CamCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_PHYSICAL_SIZE).getHeight();
                double sensorHeightMm = CamCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_PHYSICAL_SIZE).getWidth();
                double validSensorHeightPx = CamCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight();
                double validSensorWidthPx = CamCharacteristics.get(CameraCharacteristics.
                        SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth();

                //check if empty
                if(focalLengthMm == 0 || sensorWidthMm == 0 || sensorHeightMm == 0 || validSensorHeightPx == 0 || validSensorWidthPx == 0)
                {
                    dialogTag = ExceptionsHandler.generateExceptionTag( new CameraNotSupportedException() );
                    showDialog();
                    return;
                }

                // Pixel size is the physical size divided by the pixel count; for example, 3.6 mm
                // over 3000 px gives 0.0012 mm per pixel.
                double pixelSizeXMm     = sensorWidthMm / validSensorHeightPx;
                double pixelSizeYMm     = sensorHeightMm / validSensorWidthPx;
                Log.i(TAG, "LENS_INFO_AVAILABLE_FOCAL_LENGTHS :" + focalLengthMm);
                Log.i(TAG, "SENSOR_INFO_PHYSICAL_SIZE Height:"+ sensorWidthMm + " SENSOR_INFO_PHYSICAL_SIZE Width:"  + sensorHeightMm);
                Log.i(TAG, "SENSOR_INFO_PIXEL_ARRAY_SIZE Height:"  + validSensorHeightPx + " SENSOR_INFO_PIXEL_ARRAY_SIZE Width:" + validSensorWidthPx );
                Log.i(TAG, "pixelSizeXMm"  + pixelSizeXMm + " pixelSizeYMm" + pixelSizeYMm );

                Camera camera = new Camera();
                // The camera record carries the manufacturer and model from Build along with the
                // lens and sensor measurements.
                camera.setManufacturer( Build.MANUFACTURER );
                camera.setModel( Build.MODEL );
                camera.setFocalLengthMm( focalLengthMm );

                camera.setSensorSizeXMm( sensorWidthMm );
                camera.setSensorSizeYMm(sensorHeightMm );
                camera.setSensorSizeXPx( validSensorHeightPx );
                camera.setSensorSizeYPx( validSensorWidthPx );
                camera.setPixelSizeXMm( pixelSizeXMm );
                camera.setPixelSizeYMm( pixelSizeYMm );

                CameraService cameraService = CameraService.getInstance();
                cameraService.setListener( this );
                // When this call's result arrives as a Camera bean, the Camera branch above shows
                // the home layout.
                cameraService.createCamera( camera );
            }
            catch (CameraAccessException APIException) {
                // On an access error the layout is not shown; the dialog for the exception is.
                APIException.printStackTrace();
                dialogTag = ExceptionsHandler.generateExceptionTag( APIException );
                showDialog();
            }

        }
    }

    @Override
    public void onAsyncServiceCallFailure(Exception exception)
    {
        Log.d(TAG, "Callback .onAsyncServiceCallFailure()");
        exception.printStackTrace();
        // Any failed service call ends the setup chain here, and the exception's tag selects which
        // dialog is shown.
        dialogTag = ExceptionsHandler.generateExceptionTag( exception );

        showDialog();
    }

    // Action Bar Menu

    @Override
    public void onMenuItemClicked(MenuItem item)
    {
        // Both overloads forward to ActionBarMenu2 and rely on actionBarMenu, which exists only
        // after showMainActivityLayout has run.
        actionBarMenu.handleMenuItemClick( item );
    }

    @Override
    public void onMenuItemClicked(View view)
    {
        actionBarMenu.handleMenuItemClick( view );
    }

    // Image Slider component

    // Helper method for the image Slider
    private void setIndicators()
    {
        // Initializing the dots.
        for ( int i = 0; i < imagePathList.size(); i++)
        {
            imageSliderDotsTextView.add( new TextView(this) );
            // Each dot is a TextView holding the HTML bullet entity padded by two spaces on each
            // side, at text size 12.
            imageSliderDotsTextView.get(i).setText("  " + Html.fromHtml("&#9679;") + "  ");

            imageSliderDotsTextView.get(i).setTextSize(12);
            imageSliderDotsLayout.addView( imageSliderDotsTextView.get(i) );
        }
    }

    // Helper method for the image Slider
    private void selectedDots(int position)
    {
        // The dot at position turns white and every other dot alto_gray.
        for( int i = 0; i < imageSliderDotsTextView.size(); i++)
        {

            if (i == position)
                imageSliderDotsTextView.get(i).setTextColor( getResources().getColor( R.color.white) );
            else
                imageSliderDotsTextView.get(i).setTextColor( getResources().getColor(R.color.alto_gray ) );
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back moves the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    private boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network exists, not that the network reaches the API host.
        return activeNetworkInfo != null;
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Starts on the logo page; showMainActivityLayout later fades it out.
        setContentView(R.layout.logo_page);

        logoImageView = (ImageView)findViewById(R.id.evlevio_logo_image_view);

        Glide.with(EvlevioApp.getInstance())
                .load(R.drawable.launch_image)
                .into(logoImageView);

        // The action bar stays hidden during setup and is shown again with the home layout.
        getSupportActionBar().hide();

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        loadingTextView = (TextView)findViewById(R.id.loading_text_view);
        loadingTextView.setVisibility(View.INVISIBLE);

        // Without a network, setup is not started and only the connection dialog is shown.
        if( !isNetworkConnected() )
        {
            dialogTag = "Connection Exception Tag";
            showDialog();
        }
        else
        {   // we have internet

            // the initializing the customer and reading the new Token
            CustomerService customerService = CustomerService.getInstance();
            customer = customerService.getCustomer();
            newToken = checkForNewToken();

            // With neither a customer nor a token, the logo dims and the loading views appear.
            // After 60 seconds the connection dialog is shown and the loading views hide; onTick,
            // every 30 s, does nothing. No setup call is made in this branch.
            if ( customer == null && ( newToken == null || newToken.equals("") ) )
            {
                logoImageView.setAlpha(0.075f);

                progressBar.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);

                new CountDownTimer( 60000 /*in ms*/, 30000 /* in ms*/)
                {
                    @Override
                    public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish()
                    {
                        Log.d(TAG, "Time out : -> waiting for the token");
                        dialogTag = "Connection Exception Tag";
                        showDialog();
                        progressBar.setVisibility(View.INVISIBLE);
                        loadingTextView.setVisibility(View.INVISIBLE);
                    }
                }.start();
            }
            else
            {
                // A token without a customer starts setup with authentication. A stored customer
                // first shows any dialog tag passed in the intent and then requires stored
                // credentials.
                if( customer == null )
                    setUpClientProperties(true);
                else
                {
                    String tag = getIntent().getStringExtra("Dialog Tag");
                    if( tag!=null && !tag.equals("") )
                    {
                        dialogTag = tag;
                        showDialog();
                    }
                    ClientPropertiesService clientPropertiesService = ClientPropertiesService.getInstance();
                    AuthenticationService authenticationService = AuthenticationService.getInstance();
                    try
                    {
                        // Throws when no stored credentials exist. In that case setup never starts
                        // and the dialog for that exception is shown.
                        authenticationService.getAuthenticationCredentials();

                        // The Handler is created in onCreate, so it posts to the main thread, and
                        // the properties load runs there after a one-second delay.
                        mHandler = new Handler();
                        mHandler.postDelayed( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setUpClientProperties(false);
                            }
                        }, 1000L);

                    }
                    catch (NoAuthenticationCredentialsFoundException e)
                    {
                        e.printStackTrace();
                        dialogTag = ExceptionsHandler.generateExceptionTag( e );
                        showDialog();
                    }


                }
            }
        }
    }
}
