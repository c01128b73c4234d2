/*
 * Shows the shopping cart. onCreate starts an asynchronous load of valid images through
 * ImagesService, and one listener callback handles both that result and later cart updates. A List
 * payload builds subjectNameList and adds a ShoppingCartFragment2; any other payload restyles that
 * fragment from the cart held by ShoppingCartCompositeService. Deletions and quantity changes go
 * through the same service with this activity as listener, and the fragment's posting progress bar
 * stays visible until a callback hides it. Every alert goes through showDialog, which defers it
 * while state is saved between onPause and onResumeFragments.
 */
package sa.evlevio.thobiapp;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.ShoppingCartFragment2;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

public class ShoppingCartActivity extends androidx.appcompat.app.AppCompatActivity implements EvlevioService.EvlevioServiceListener,
        ShoppingCartFragment2.ShoppingCartFragmentListener, ActionBarMenu2.ActionBarMenuListener {

    private static final String TAG = "ShoppingCartActivity";


    /**
     * Replaced on each List payload. subjectNameList gets one label per entry in the same order,
     * so index i in both lists refers to the same images.
     */
    public List<Images> imagesList;
    public List<String> subjectNameList;
    /**
     * Set to -1 or 0 when the subjects load. Next then sets it to the spinner position minus 2 and
     * uses it to index imagesList.
     */
    public int selectedSubjectIndex;


    // Fragments
    private ShoppingCartFragment2 shoppingCartFragment;


    // Beans
    private ShoppingCartComposite shoppingCartComposite;


    // Widgets
    private DrawerLayout drawerLayout;

    private ActionBarMenu2 actionBarMenu;


    // Primitives
    private int orderItemsCount = 0;

    /**
     * True from onPause until onResumeFragments. While it is set, showDialog only records a
     * request in pendingShowDialog.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;


    // Objects
    private String dialogTag;




    // Shows the alert dialog, or defers it until the fragments resume
    private void showDialog() {

        // Once state is saved, a dialog fragment commit can fail, so the request waits for
        // onResumeFragments. The replay uses whatever dialogTag holds by then, so two requests
        // made while paused produce one dialog with the later tag.
        if (isStateAlreadySaved) {
            pendingShowDialog = true;

        } else {
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getSupportFragmentManager(),dialogTag);
        }
    }






    /**
     * Registers this activity as the service listener so the result comes back through
     * onAsyncServiceCallSuccess or onAsyncServiceCallFailure, and both of those hide the progress
     * bar again. shoppingCartFragment must already exist, which happens only after the images list
     * has loaded.
     */
    public void deleteShoppingCartItem(long cartItemId){
        ShoppingCartCompositeService service = ShoppingCartCompositeService.getInstance();
        service.setListener(this);
        shoppingCartFragment.postingProgressBar.setVisibility(View.VISIBLE);
        service.deleteShoppingCartItem(cartItemId);
    }






    /**
     * Linear scan by subject name using equals, returning the first matching position. For
     * subjects [A, B, A], a lookup for B gives 1 and a lookup for C gives -1.
     */
    public int getImagesIndex(Images images){
        for (int index = 0; index < imagesList.size(); index++)
            if (imagesList.get(index).getSubjectName().equals(images.getSubjectName()))
                return index;

        return -1;
    }




    ////////////////////////////////////////////////EvlevioServiceListener//////////////////////////////////////////////////
    @Override
    public void onAsyncServiceCallFailure(Exception exception) {

        // The tag derived from the exception decides which alert AlertDialogFragment shows.
        dialogTag = ExceptionsHandler.generateExceptionTag(exception);

        showDialog();
        // Hides the bar shown by delete or quantity update. The fragment is null until the
        // subjects have loaded.
        if (shoppingCartFragment != null)
            shoppingCartFragment.postingProgressBar.setVisibility(View.GONE);
    }



    @SuppressWarnings("unchecked")
    @Override
    public void onAsyncServiceCallSuccess(Object payload) {

        // A List payload is the images result requested in onCreate and builds the fragment. Any
        // other payload, including null, comes from a cart delete or quantity update and only
        // restyles the existing fragment.
        if (payload != null && payload instanceof List) {

            // Copies the payload into a new ArrayList, so later changes to this list do not alter
            // the list the service passed in.
            imagesList = new ArrayList<>((List<Images>)payload);

            for (int i = 0; i < imagesList.size(); i++) {
                Date date = new Date(imagesList.get(i).getCreatedOn().getTime());
                // Each label is the subject name, then " - ", then the creation date formatted by
                // Constants.dateFormatter.
                subjectNameList.add(imagesList.get(i).getSubjectName().concat(" - "
                        .concat(Constants.dateFormatter.format(date))));
                Log.d("subjectNameList", " " + imagesList.get(i).getSubjectName());
            }



            shoppingCartComposite = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();


            // With no images, the fragment gets -1. With exactly one, that subject is preselected
            // as index 0. With two or more, the field becomes -1 and the fragment receives -2.
            if (imagesList.isEmpty()) {
                selectedSubjectIndex = -1;
                shoppingCartFragment = ShoppingCartFragment2.getInstance(
                        shoppingCartComposite.getShoppingCartItems(),
                        subjectNameList,
                        selectedSubjectIndex);

            } else if (imagesList.size() == 1) {
                selectedSubjectIndex = 0;
                shoppingCartFragment = ShoppingCartFragment2.getInstance(
                        shoppingCartComposite.getShoppingCartItems(),
                        subjectNameList,
                        selectedSubjectIndex);

            } else {
                selectedSubjectIndex = -1;
                shoppingCartFragment = ShoppingCartFragment2.getInstance(
                        shoppingCartComposite.getShoppingCartItems(),
                        subjectNameList,
                        selectedSubjectIndex - 1);
            }



            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Adds a new fragment to the container each time a List payload arrives and commits
            // right away.
            fragmentTransaction.add(
                    R.id.activity_shopping_cart_fragment_container,
                    shoppingCartFragment);
            fragmentTransaction.commit();


        } else {


            // A null or empty cart shows the no-content text, hides the subject spinner and label,
            // and disables Next with the color_third tint. A non-empty cart reverses each of these
            // and tints Next with color_primary_dark.
            if (shoppingCartComposite.getShoppingCartItems() == null || shoppingCartComposite.getShoppingCartItems().size() == 0) {

                shoppingCartFragment.noContentText.setVisibility(View.VISIBLE);
                shoppingCartFragment.spinner.setVisibility(View.INVISIBLE);
                shoppingCartFragment.spinnerBorder.setVisibility(View.INVISIBLE);
                shoppingCartFragment.subjectNameLabel.setVisibility(View.INVISIBLE);
                shoppingCartFragment.shoppingCartBackButton.setText("أكمل التسوق");
                shoppingCartFragment.shoppingCartNextButton.setEnabled(false);
                shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));


            } else {
                shoppingCartFragment.shoppingCartNextButton.setEnabled(true);
                shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                shoppingCartFragment.noContentText.setVisibility(View.INVISIBLE);
                shoppingCartFragment.spinner.setVisibility(View.VISIBLE);
                shoppingCartFragment.spinnerBorder.setVisibility(View.VISIBLE);
                shoppingCartFragment.subjectNameLabel.setVisibility(View.VISIBLE);
                shoppingCartFragment.shoppingCartBackButton.setText("أكمل التسوق");

            }

            // Redraws the fragment's list, then updates the action bar badges and hides the
            // progress bar that delete or quantity update made visible.
            shoppingCartFragment.notifyAdapterDataSetChanged();

                actionBarMenu.setBadges();
                shoppingCartFragment.postingProgressBar.setVisibility(View.GONE);
        }

    }
    ////////////////////////////////////////////////EvlevioServiceListener//////////////////////////////////////////////////




    ///////////////////////////////////////////////ShoppingCartFragmentListener///////////////////////////////////////////
    @Override
    public void onShoppingCartFragmentNextClicked(View clickedView) {


        // nextActivityIndex selects the route: -1 shows a no-subject alert, 1 opens
        // MeasurementMethodActivity, and 2 goes to checkout. Any other value does nothing.
        if (shoppingCartFragment.nextActivityIndex == -1) {
            dialogTag = "No Subject Selection Dialog Tag";
            showDialog();
            return;
        }



        // 1: measurements activity
        if (shoppingCartFragment.nextActivityIndex == 1)
            startActivity(new Intent(this, MeasurementMethodActivity.class));



        // 2: proceed to checkout
        if (2 == shoppingCartFragment.nextActivityIndex) {


            ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
            ShoppingCartComposite composite = shoppingCartCompositeService.getShoppingCartComposite();

            // Reads the cart again from the service rather than from the field, so the check
            // reflects the latest update.
            if (composite.getShoppingCartItems() != null && composite.getShoppingCartItems().size() != 0) {

                // Spinner position minus 2 gives the imagesList index, so position 3 selects
                // imagesList entry 1.
                selectedSubjectIndex = shoppingCartFragment.getSpinnerSelectedSubjectIndex() - 2;

                final Images targetedImages = imagesList.get(selectedSubjectIndex);
                // The chosen Images is stored twice: in the app cache under "images", and as JSON
                // in the internal-storage file of the same name. Passing it through JsonParser
                // rewrites the serializer output as Gson's compact JSON. The "useSameMeasurements"
                // file is then overwritten with the serialization of null.
                EvlevioApp.getInstance().cache.put("images", targetedImages);
                String jsonString = EvlevioObjectToJsonSerializer.getInstance().serialize(targetedImages);
                JsonParser parser = new JsonParser();
                jsonString = parser.parse(jsonString).toString();
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), jsonString, "images");
                InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), EvlevioObjectToJsonSerializer.getInstance().serialize(null), "useSameMeasurements");
                Log.d("useSameMeasurements", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements"));

                // Images with measurements already delivered first get a confirmation alert.
                // Otherwise checkout opens directly, with the extra TargetedFragment set to "1".
                if (targetedImages.isMeasurementsDelivered()) {
                    dialogTag = "Confirm Same Measurements Dialog Tag";
                    showDialog();
                    return;

                } else {
                    Intent intent = new Intent(this, CheckoutActivity2.class);
                    intent.putExtra("TargetedFragment", String.valueOf(1));
                    startActivity(intent);
                }

            } else {
                // Reached only when the cart has no items.
                dialogTag = "Empty Shopping Cart Dialog Tag";
                showDialog();
                return;
            }

        }
    }



    @Override
    public void onShoppingCartFragmentBackClicked(View clickedView) {
        // Back always starts TailoringActivity3 rather than finishing this screen.
        startActivity(new Intent(this, TailoringActivity3.class));
    }
    ///////////////////////////////////////////////ShoppingCartFragmentListener///////////////////////////////////////////





    public void updateShoppingCartItemQuantity(ShoppingCartItem modifiedItem) {
        // Uses the same listener and progress bar sequence as deleteShoppingCartItem, and has the
        // same need for an existing fragment.
        ShoppingCartCompositeService service = ShoppingCartCompositeService.getInstance();
        service.setListener(this);
        shoppingCartFragment.postingProgressBar.setVisibility(View.VISIBLE);
        service.setShoppingCartItemQuantity(modifiedItem);
    }


    public void onBurgerMenuClicked(View clickedView) {
        // Toggles the start-side drawer: an open drawer closes and a closed one opens.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else drawerLayout.openDrawer(Gravity.START);
    }


    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        drawerLayout = findViewById(R.id.drawer_layout);


        // Must exist before the load starts on the next lines, because the success callback
        // appends labels to it.
        subjectNameList = new ArrayList<>();




        ImagesService service = ImagesService.getInstance();
        service.setListener(this);
        service.getValidImagesAsync();


        getSupportActionBar().show();
        // Replaces the standard title with the custom cart layout, whose views are looked up just
        // below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);


        View actionBarView = getSupportActionBar().getCustomView();


        TextView titleTextView = actionBarView.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.shopping_cart_text);


        ImageView shoppingCartImageView = actionBarView.findViewById(R.id.shopping_cart_image_view);
        // The cart icon's drawable must be a LayerDrawable or this cast throws. ActionBarMenu2
        // receives it with a null third argument, and the badges are set immediately.
        LayerDrawable layerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
        actionBarMenu = new ActionBarMenu2(this, layerDrawable, null); actionBarMenu.setBadges();

    }



    /**
     * Both click overloads, for menu items and for action bar views, only delegate to
     * actionBarMenu.
     */
    @Override
    public void onMenuItemClicked(MenuItem selectedMenuItem) {
        actionBarMenu.handleMenuItemClick(selectedMenuItem);
    }

    @Override
    public void onMenuItemClicked(View actionMenuItemView) {
        actionBarMenu.handleMenuItemClick(actionMenuItemView);
    }




    @Override
    public void onPause(){
        super.onPause();

        // Marks that dialogs must be deferred from now until onResumeFragments clears the flag.
        isStateAlreadySaved = true;

    }


    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Refreshes the HTTP connection on each resume, then clears the flag before replaying a
        // deferred dialog, so showDialog does not defer it again.
        HttpConnectionRefreshAsyncTask.refresh();
        isStateAlreadySaved = false;

        if (pendingShowDialog) {

            pendingShowDialog = false;

            showDialog();
        }

    }
    ////////////////////////////////////////////////Activity LifeCycle Callbacks//////////////////////////////////////////////////

}
