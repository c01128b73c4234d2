/*
 * Runs the thobe tailoring wizard as a seven-page ViewPager2 that the user can't swipe: fabric,
 * collar, placket, front pocket, cuff, an optional button page, then the shopping cart. The nested
 * SectionsPagerAdapter holds both the page fragments and the current selections. Each fragment
 * reports a pick through a listener callback; the activity writes it into the adapter and redraws
 * the preview images of the other pages whose views exist. Posting the item and editing the cart
 * go through the shared ShoppingCartCompositeService, and the image list requested in onCreate
 * comes from ImagesService; both report back to onAsyncServiceCallSuccess and
 * onAsyncServiceCallFailure, which tell them apart by whether the result is a List. Dialogs
 * requested after onPause are held back until onResumeFragments.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.CollarType;
import sa.evlevio.thobiapp.beans.CuffType;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.FrontPocketType;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.PlacketType;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.exceptions.ExceptionsHandler;
import sa.evlevio.thobiapp.fragments.AlertDialogFragment;
import sa.evlevio.thobiapp.fragments.ButtonFragment;
import sa.evlevio.thobiapp.fragments.FabricFragment2;
import sa.evlevio.thobiapp.fragments.ShoppingCartFragment2;
import sa.evlevio.thobiapp.fragments.ThobeFeatureFragment2;
import sa.evlevio.thobiapp.serializers.EvlevioObjectToJsonSerializer;
import sa.evlevio.thobiapp.services.CustomerService;
import sa.evlevio.thobiapp.services.ImagesService;
import sa.evlevio.thobiapp.services.ShoppingCartCompositeService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.services.EvlevioService;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.PagerFragments;
import sa.evlevio.thobiapp.utilities.asynctasks.HttpConnectionRefreshAsyncTask;
import sa.evlevio.thobiapp.views.ActionBarMenu2;

/**
 * Serves as the single listener for every page fragment, for the action bar menu and for the
 * asynchronous services, so all navigation and every shared selection change passes through this
 * class.
 */
public class TailoringActivity3 extends androidx.appcompat.app.AppCompatActivity implements ThobeFeatureFragment2.OnFragmentInteractionListener, ButtonFragment.OnFragmentInteractionListener,
        ShoppingCartFragment2.ShoppingCartFragmentListener, FabricFragment2.OnFragmentInteractionListener,
        EvlevioService.EvlevioServiceListener, ActionBarMenu2.ActionBarMenuListener {

    private static final String TAG = "TailoringActivity3";
    /**
     * Set in onPause and cleared in onResumeFragments; while it is true, showDialog holds a dialog
     * back instead of committing a fragment transaction.
     */
    private boolean isStateAlreadySaved = false;
    /**
     * Records that showDialog was called while isStateAlreadySaved was true; onResumeFragments
     * clears it and calls showDialog again with the dialogTag stored at that time.
     */
    private boolean pendingShowDialog = false;
    /**
     * Passed to ShoppingCartFragment2 when the cart page is built. The adapter is built in
     * onCreate before any images arrive, so that first cart fragment gets the int default 0; the
     * images callback later sets -1 or 0.
     */
    public int selectedSubjectIndex;
    /**
     * Built in onCreate before the adapter, because the adapter hands this same list to the cart
     * fragment. The images callback then appends one "subject - date" label per Images entry.
     */
    public List<String> subjectNameList;
    /**
     * Null until the images callback has run, so getImagesIndex and the cart next handler depend
     * on that callback having arrived first.
     */
    private List<Images> imagesList;
    /**
     * Remembers which season filter is highlighted on the fabric page, so
     * onFabricFragmentTypeClicked can tell whether a tap changes the filter.
     */
    public FabricTypeFilterSelected fabricTypeFilterSelected;
    /**
     * Rebuilt each time the action bar custom view is replaced, because it holds the badge
     * drawable taken from that particular view.
     */
    private ActionBarMenu2 actionBarMenu;
    private ConstraintLayout buttonListConstraintLayout;
    private ImageView buttonListBackgroundImageView;
    private RecyclerView buttonListRecyclerView;
    private RecyclerView.LayoutManager buttonListLayoutManager;
    public RecyclerView.Adapter buttonListAdapter;
    /**
     * Owns the page fragments and the user's current selections; most handlers below read and
     * write its fields directly.
     */
    public SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Swiping is disabled in onCreate, so the page changes only through goToNextPage,
     * goToPreviousPage and the explicit setCurrentItem calls in this class.
     */
    public ViewPager2 viewPager;
    private DrawerLayout drawerLayout;
    /**
     * The tag given to AlertDialogFragment.show; it is the only value this class passes to the
     * dialog it opens.
     */
    private String dialogTag;

    @Override
    public void onAsyncServiceCallFailure(Exception serviceExecutionException) {
        // The tag is derived from the exception itself, and showDialog may defer the dialog if the
        // activity is paused.
        dialogTag = ExceptionsHandler.generateExceptionTag(serviceExecutionException);
        showDialog();
        // A failed cart post or change hides the bars shown for it and gives the posting page
        // its back and next buttons again. Views are null on pages not created yet.
        restoreNavigationButtons();
        if (sectionsPagerAdapter.buttonFragment.postingProgressBar != null)
            sectionsPagerAdapter.buttonFragment.postingProgressBar.setVisibility(View.GONE);
        if (sectionsPagerAdapter.cuffTypeFragment.postingProgressBar != null)
            sectionsPagerAdapter.cuffTypeFragment.postingProgressBar.setVisibility(View.GONE);
        if (sectionsPagerAdapter.shoppingCartFragment.postingProgressBar != null)
            sectionsPagerAdapter.shoppingCartFragment.postingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAsyncServiceCallSuccess(Object serviceExecutionResult) {
        // A List result comes from the ImagesService request made in onCreate. Anything else,
        // including null, is treated as a finished cart post, quantity change or delete from
        // ShoppingCartCompositeService.
        if (serviceExecutionResult == null || !(serviceExecutionResult instanceof List)) {
            // The cart page's back button is non-null only once that fragment has created its
            // view; before then its widgets can't be touched, so the cart UI update is skipped.
            if (sectionsPagerAdapter.shoppingCartFragment.shoppingCartBackButton != null) {
                ShoppingCartComposite shoppingCartComposite = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();

                // With no items, the subject controls are hidden, a no-content text is shown, and
                // next is disabled and greyed with color_third so checkout can't start from an
                // empty cart.
                if (shoppingCartComposite.getShoppingCartItems() == null || shoppingCartComposite.getShoppingCartItems().size() == 0) {
                    sectionsPagerAdapter.shoppingCartFragment.noContentText.setVisibility(View.VISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.spinner.setVisibility(View.INVISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.spinnerBorder.setVisibility(View.INVISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.subjectNameLabel.setVisibility(View.INVISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartBackButton.setText("\u0623\u0643\u0645\u0644 \u0627\u0644\u062a\u0633\u0648\u0642");
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setEnabled(false);
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));
                } else {

                    // With items, the next button is enabled and tinted with color_primary_dark
                    // again, and the subject controls are shown.
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setEnabled(true);
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartNextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                    sectionsPagerAdapter.shoppingCartFragment.noContentText.setVisibility(View.INVISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.spinner.setVisibility(View.VISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.spinnerBorder.setVisibility(View.VISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.subjectNameLabel.setVisibility(View.VISIBLE);
                    sectionsPagerAdapter.shoppingCartFragment.shoppingCartBackButton.setText("\u0623\u0643\u0645\u0644 \u0627\u0644\u062a\u0633\u0648\u0642");
                }

                // Rebinds the cart list so it shows the items the service now holds after the
                // post, quantity change or delete.
                sectionsPagerAdapter.shoppingCartFragment.notifyAdapterDataSetChanged();
            }

            // Unlike the failure path, these two bars are hidden without a null check.
            sectionsPagerAdapter.buttonFragment.postingProgressBar.setVisibility(View.GONE);
            sectionsPagerAdapter.cuffTypeFragment.postingProgressBar.setVisibility(View.GONE);

            // go to the shopping cart fragment
            // without a selected button the button fragment is skipped
            if (sectionsPagerAdapter.selectedButton != null) {
                // From the button page (5) this moves to the cart page (6). When this callback
                // follows a quantity change or delete made on the cart page, ViewPager2 clamps the
                // target to the last page, so the pager stays on page 6.
                goToNextPage();
            } else {
                // createShoppingCartItem is reached with selectedButton null only from the cuff
                // page (4), which posts directly; 4 + 2 lands on the cart page (6) and skips the
                // button page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 2);
            }

            // The cart page gets its own action bar layout, so the title view and the cart badge
            // are looked up again in the new custom view.
            getSupportActionBar().setCustomView(R.layout.action_bar_shopping_cart);
            TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
            titleTextView.setText(R.string.shopping_cart_text);
            ImageView shoppingCartImageView = getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
            LayerDrawable shoppingCartLayerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
            actionBarMenu = new ActionBarMenu2(this, shoppingCartLayerDrawable, null);
            actionBarMenu.setBadges();

            if (sectionsPagerAdapter.shoppingCartFragment.postingProgressBar != null)
                sectionsPagerAdapter.shoppingCartFragment.postingProgressBar.setVisibility(View.GONE);
        } else {
            // Copies the service's list, so later changes to the service's own list don't reach
            // imagesList.
            imagesList = new ArrayList((List<Images>) serviceExecutionResult);

            for (int i = 0; i < imagesList.size(); i++) {
                Date createdOnDate = new Date(imagesList.get(i).getCreatedOn().getTime());
                // The label joins the subject name and its creation time formatted with
                // Constants.dateFormatter; labels are appended, so their order matches the indices
                // of imagesList.
                subjectNameList.add(imagesList.get(i).getSubjectName() + " - " + Constants.dateFormatter.format(createdOnDate));

                Log.d("subjectNameList", " " + imagesList.get(i).getSubjectName());
            }

            // No images gives -1; exactly one image is preselected as index 0; several images give
            // -1 here while the cart fragment's spinner is set to -2, so no subject is chosen
            // until the user picks one.
            if (imagesList.isEmpty()) {
                selectedSubjectIndex = -1;
                sectionsPagerAdapter.shoppingCartFragment.setSpinnerSelectedSubjectIndex(-1);
            } else if (imagesList.size() == 1) {
                selectedSubjectIndex = 0;
                sectionsPagerAdapter.shoppingCartFragment.setSpinnerSelectedSubjectIndex(0);
            } else {
                selectedSubjectIndex = -1;
                sectionsPagerAdapter.shoppingCartFragment.setSpinnerSelectedSubjectIndex(-1 - 1);
            }
        }

    }

    /**
     * Posts one new cart item built from the current selections. The result arrives in
     * onAsyncServiceCallSuccess or onAsyncServiceCallFailure because this activity is set as the
     * listener before the call. The progress bars shown here are hidden again in either
     * callback.
     */
    private void createShoppingCartItem() {
        // The bars are shown before the call and hidden again in either callback, on success or
        // failure.
        sectionsPagerAdapter.buttonFragment.postingProgressBar.setVisibility(View.VISIBLE);
        sectionsPagerAdapter.cuffTypeFragment.postingProgressBar.setVisibility(View.VISIBLE);

        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);
        CustomerService customerService = CustomerService.getInstance();
        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
        // The item takes the adapter's current picks, which start as the first entry of each
        // feature list and change as the user taps on each page.
        shoppingCartItem.setFabric(sectionsPagerAdapter.selectedFabric);
        shoppingCartItem.setCollarType(sectionsPagerAdapter.selectedCollarType);
        shoppingCartItem.setPlacketType(sectionsPagerAdapter.selectedPlacketType);

        shoppingCartItem.setFrontPocketType(sectionsPagerAdapter.selectedFrontPocketType);
        shoppingCartItem.setCuffType(sectionsPagerAdapter.selectedCuffType);

        // Length and fit aren't chosen on any page; the second entry of each list is always used,
        // so both lists need at least two entries or get(1) throws.
        shoppingCartItem.setLengthType(sectionsPagerAdapter.thobeFeatures.getLengthTypes().get(1));
        shoppingCartItem.setFitType(sectionsPagerAdapter.thobeFeatures.getFitTypes().get(1));

        // Null when the cuff page posted directly without the button page, as set in
        // onThobeFeatureFragmentNextClicked.
        shoppingCartItem.setButton(sectionsPagerAdapter.selectedButton);
        shoppingCartItem.setQuantity(1);

        shoppingCartItem.setCustomer(customerService.getCustomer());
        // Ties the new item to the cart the service already holds, so a later success callback can
        // read the updated item list from the same composite.
        shoppingCartItem.setShoppingCart(shoppingCartCompositeService.getShoppingCartComposite().getShoppingCart());
        shoppingCartCompositeService.createShoppingCartItem(shoppingCartItem);
    }

    /**
     * Chooses the default button for the fabric that was just confirmed and narrows the button
     * page to matching buttons. When the feature set has no buttons at all, nothing changes and
     * selectedButton keeps its value.
     */
    private void resetButtonSelection(Fabric.Season selectedSeason, String selectedColorCode) {
        if (sectionsPagerAdapter.thobeFeatures.getButtons() != null && !sectionsPagerAdapter.thobeFeatures.getButtons().isEmpty()) {
            // filter by feature set Season and Color Code
            List<Button> buttonListFilteredBySeasonAndColorCode = new ArrayList<>();

            for (int i = 0; i < sectionsPagerAdapter.thobeFeatures.getButtons().size(); i++) {
                // A null season keeps every button and ignores the color code. Otherwise both must
                // match; for example, a winter fabric with color code X keeps only the winter
                // buttons whose color code equals X. Each kept button must have a non-null color
                // code, since equals is called on it.
                if (selectedSeason == null) buttonListFilteredBySeasonAndColorCode.add(sectionsPagerAdapter.thobeFeatures.getButtons().get(i));
                else if (sectionsPagerAdapter.thobeFeatures.getButtons().get(i).getSeason() == selectedSeason &&
                            sectionsPagerAdapter.thobeFeatures.getButtons().get(i).getColorCode().equals(selectedColorCode))
                        buttonListFilteredBySeasonAndColorCode.add(sectionsPagerAdapter.thobeFeatures.getButtons().get(i));
            }

            // The first matching button becomes the default; with no match selectedButton becomes
            // null, and the cuff page's next handler then posts without visiting the button page.
            if (!buttonListFilteredBySeasonAndColorCode.isEmpty()) sectionsPagerAdapter.selectedButton = buttonListFilteredBySeasonAndColorCode.get(0);
            else sectionsPagerAdapter.selectedButton = null;

            // The button page's own list is narrowed only once its adapter exists; otherwise only
            // the selection changes here.
            if (sectionsPagerAdapter.buttonFragment != null && sectionsPagerAdapter.buttonFragment.adapter != null)
                sectionsPagerAdapter.buttonFragment.filterButtonsBySeasonAndColorCode(selectedSeason, selectedColorCode);

            // The new default button changes the button overlays, so every page that is already
            // showing a preview redraws it.
            updatePreviewsAfterButtonSelection();
        }
    }

    private void showDialog() {
        // Showing a DialogFragment after the state has been saved would commit a fragment
        // transaction too late, so the request is parked in pendingShowDialog.
        if (isStateAlreadySaved) {
            // A dialog can't be committed after the activity has saved its state,
            // so keep it pending; onResumeFragments shows it again
            pendingShowDialog = true;
        } else {
            AlertDialogFragment newFragment = new AlertDialogFragment();
            newFragment.show(getSupportFragmentManager(), dialogTag);
        }
    }


    /**
     * Each feature page is redrawn only when its background image view exists, which is the sign
     * that its view has been created; pages the pager hasn't built yet draw the current selection
     * once they are created.
     */
    private void updatePreviewsAfterButtonSelection() {
        // update the preview picture in the button fragment
        if (sectionsPagerAdapter.buttonFragment.thobeBackgroundImageView != null)
            sectionsPagerAdapter.buttonFragment.updatePreviewImages();

        // update the preview picture in the cuff fragment
        ThobeFeatureFragment2 cuffTypeFragment = (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX);
        if (cuffTypeFragment != null && cuffTypeFragment.thobeBackgroundImageView != null) cuffTypeFragment.updatePreviewImages();

        // update the preview picture in the front pocket fragment
        ThobeFeatureFragment2 frontPocketTypeFragment = (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(SectionsPagerAdapter.FRONT_POCKET_FRAGMENT_INDEX);
        if (frontPocketTypeFragment != null && frontPocketTypeFragment.thobeBackgroundImageView != null) frontPocketTypeFragment.updatePreviewImages();

        // update the preview picture in the placket fragment
        ThobeFeatureFragment2 placketTypeFragment = (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(SectionsPagerAdapter.PLACKET_TYPE_FRAGMENT_INDEX);
        if (placketTypeFragment != null && placketTypeFragment.thobeBackgroundImageView != null) placketTypeFragment.updatePreviewImages();

        // update the preview picture in the collar fragment
        ThobeFeatureFragment2 collarTypeFragment = (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(SectionsPagerAdapter.COLLAR_TYPE_FRAGMENT_INDEX);
        if (collarTypeFragment != null && collarTypeFragment.thobeBackgroundImageView != null) collarTypeFragment.updatePreviewImages();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById, and subjectNameList must exist before
        // the adapter is built, because the adapter constructor passes it to the cart fragment.
        setContentView(R.layout.activity_tailoring_2);

        drawerLayout = findViewById(R.id.drawer_layout);

        subjectNameList = new ArrayList<>();

        // Create an adapter that knows which fragment should be shown on each page
        sectionsPagerAdapter = new SectionsPagerAdapter(this);

        // Find the view pager that hosts the fragments
        viewPager = findViewById(R.id.view_pager);

        // Set the adapter onto the view pager
        viewPager.setAdapter(sectionsPagerAdapter);
        // With swiping off, the titles set in the next and back handlers stay in step with the
        // page on screen, and the cuff page's decision to skip or show the button page can't be
        // bypassed.
        viewPager.setUserInputEnabled(false);
        // Keeps one page on each side of the current one created; pages further away may have no
        // view yet, which is why so many calls below check for a non-null view first.
        viewPager.setOffscreenPageLimit(1);

        fabricTypeFilterSelected = FabricTypeFilterSelected.summerAndWinter;

        // The result arrives in onAsyncServiceCallSuccess as a List, which fills imagesList and
        // subjectNameList for the cart page.
        ImagesService imagesService = ImagesService.getInstance();
        imagesService.setListener(this);
        imagesService.getValidImagesAsync();

        getSupportActionBar().show();
        // Only the custom view is shown, so the title text view and the cart icon come from the
        // inflated action_bar_simple layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0642\u0645\u0627\u0634");
        ImageView shoppingCartImageView = getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        LayerDrawable shoppingCartLayerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
        // The badge is drawn on the LayerDrawable of the cart icon in the current custom view, so
        // the menu helper is rebuilt whenever that view is replaced.
        actionBarMenu = new ActionBarMenu2(this, shoppingCartLayerDrawable, null);
        actionBarMenu.setBadges();
    }


    /**
     * Toggles the navigation drawer anchored at the start edge: it closes when open and opens when
     * closed.
     */
    public void onBurgerMenuClicked(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        // The flag is raised on pause instead of in onSaveInstanceState, so dialogs are held back
        // during the whole paused period and not just after state is saved.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResumeFragments() {
        Log.d(TAG, "onResumeFragments");
        super.onResumeFragments();

        // Runs on every resume before any pending dialog is shown.
        HttpConnectionRefreshAsyncTask.refresh();

        // Clearing the flag before replaying pendingShowDialog lets showDialog commit the dialog
        // instead of parking it again.
        isStateAlreadySaved = false;

        if (pendingShowDialog) {
            pendingShowDialog = false;
            showDialog();
        }
    }

    @Override
    public void onButtonFragmentBackClicked(View view) {
        // Sets the same title used when the front pocket page moves forward onto the cuff page,
        // then moves from the button page (5) back to the cuff page (4).
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0643\u0645");
        goToPreviousPage();
    }

    @Override
    public void onButtonFragmentNextClicked(View view) {
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.shopping_cart_text);

        // Both navigation buttons are hidden and made unclickable so that no second post can start
        // while this one is running; restoreNavigationButtons shows them again on failure or when
        // the user leaves the cart page.
        sectionsPagerAdapter.buttonFragment.thobeFeatureNextImageButton.setVisibility(View.INVISIBLE);
        sectionsPagerAdapter.buttonFragment.thobeFeatureNextImageButton.setClickable(false);
        sectionsPagerAdapter.buttonFragment.thobeFeatureBackImageButton.setVisibility(View.INVISIBLE);
        sectionsPagerAdapter.buttonFragment.thobeFeatureBackImageButton.setClickable(false);

        createShoppingCartItem();
        // The tracking event is sent as soon as the post starts, whatever its later outcome.
        AdjustEvent adjustEvent = new AdjustEvent("kc04m8");
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        // Both overloads hand the click to the current ActionBarMenu2, which is replaced whenever
        // the action bar layout changes.
        actionBarMenu.handleMenuItemClick(item);
    }

    @Override
    public void onMenuItemClicked(View anchorView) {
        actionBarMenu.handleMenuItemClick(anchorView);
    }

    @Override
    public void onThobeFeatureFragmentBackClicked(View v) {
        // The title is chosen from the page being left and names the page being returned to: the
        // collar case uses the same string that onCreate sets for the fabric page, and the placket
        // case the one set when moving forward from fabric.
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);

        switch (viewPager.getCurrentItem()) {
            case SectionsPagerAdapter.COLLAR_TYPE_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0642\u0645\u0627\u0634");
                break;
            case SectionsPagerAdapter.PLACKET_TYPE_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u064a\u0627\u0642\u0629");
                break;
            case SectionsPagerAdapter.FRONT_POCKET_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0635\u062f\u0631");
                break;
            case SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u062c\u064a\u0628 \u0627\u0644\u0623\u0645\u0627\u0645\u064a");
                break;
            default: break;
        }

        goToPreviousPage();
    }

    @Override
    public void onThobeFeatureFragmentNextClicked(View v) {
        // Read once before any change, so the title switch and the navigation decision below both
        // refer to the page on which next was tapped.
        int activeFragmentIndex = viewPager.getCurrentItem();
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);

        switch (activeFragmentIndex) {
            case SectionsPagerAdapter.FABRIC_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u064a\u0627\u0642\u0629");
                // as we leave the fabric fragment at click of the next button
                // filter the buttons by season and color code of the selected fabric
                resetButtonSelection(sectionsPagerAdapter.selectedFabric.getSeason(), sectionsPagerAdapter.selectedFabric.getColorCode());
                break;
            case SectionsPagerAdapter.COLLAR_TYPE_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0635\u062f\u0631");
                break;
            case SectionsPagerAdapter.PLACKET_TYPE_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u062c\u064a\u0628 \u0627\u0644\u0623\u0645\u0627\u0645\u064a");
                break;
            case SectionsPagerAdapter.FRONT_POCKET_FRAGMENT_INDEX:
                titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0643\u0645");
                break;
            case SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX:
                // The title names the button page if any chosen feature has buttons; it doesn't
                // check whether any buttons matched the fabric, unlike the navigation test below.
                if (sectionsPagerAdapter.selectedCollarType.isHasButtons() ||
                        sectionsPagerAdapter.selectedPlacketType.isHasButtons() ||
                        sectionsPagerAdapter.selectedCuffType.isHasButtons()) {
                    titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0632\u0631");
                } else {
                    titleTextView.setText(R.string.shopping_cart_text);
                }
                break;
            default: break;
        }

        // Pages before the cuff page always advance. On the cuff page the pager moves to the
        // button page only when at least one button matched the fabric and a chosen feature has
        // buttons; short-circuiting means the button adapter is only read on the cuff page.
        if (activeFragmentIndex < SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX ||
                (!sectionsPagerAdapter.buttonFragment.adapter.buttonListFilteredBySeasonAndColorCode.isEmpty() &&
                (sectionsPagerAdapter.selectedCollarType.isHasButtons() ||
                sectionsPagerAdapter.selectedPlacketType.isHasButtons() ||
                sectionsPagerAdapter.selectedCuffType.isHasButtons()))) {
            goToNextPage();
        } else {
            // prevent both clicks
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureNextImageButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureNextImageButton.setClickable(false);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureBackImageButton.setVisibility(View.INVISIBLE);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureBackImageButton.setClickable(false);
            sectionsPagerAdapter.selectedButton = null;

            createShoppingCartItem();
            AdjustEvent adjustEvent = new AdjustEvent("kc04m8");
            Adjust.trackEvent(adjustEvent);
        }
    }

    @Override
    public void onThobeFeatureFragmentViewThobeFeaturesButtonClicked(View v) {
        // Builds one image path for each layer of the preview and passes them as extras to
        // ThobeFeaturesViewActivity; every path is the image host plus a relative URL, changed by
        // the service for the fabric's color code and the preview icon type.
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();
        Intent thobeFeaturesViewActivityIntent = new Intent(this, ThobeFeaturesViewActivity.class);
        // The season is sent as its enum name, so the selected fabric must have a non-null season.
        thobeFeaturesViewActivityIntent.putExtra("SelectedFabricSeason", sectionsPagerAdapter.selectedFabric.getSeason().toString());

        String selectedThobeBackgroundImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + "/images/thobebackgrounds/thobe_background_v3.png";
        selectedThobeBackgroundImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedThobeBackgroundImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);
        thobeFeaturesViewActivityIntent.putExtra("SelectedThobeBackgroundImagePath", selectedThobeBackgroundImagePath);

        String selectedCollarTypeImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl();
        selectedCollarTypeImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedCollarTypeImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);
        thobeFeaturesViewActivityIntent.putExtra("SelectedCollarTypeImagePath", selectedCollarTypeImagePath);

        // A button overlay path is added only when the feature has buttons and a button is
        // selected; otherwise an empty string is put under the same key, so the receiving activity
        // always finds the key.
        if (sectionsPagerAdapter.selectedCollarType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            String selectedCollarTypeButtonsImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl();
            selectedCollarTypeButtonsImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedCollarTypeButtonsImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl());
            thobeFeaturesViewActivityIntent.putExtra("SelectedCollarTypeButtonsImagePath", selectedCollarTypeButtonsImagePath);
        }
        else {
            thobeFeaturesViewActivityIntent.putExtra("SelectedCollarTypeButtonsImagePath", "");
        }

        String selectedPlacketTypeImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl();
        selectedPlacketTypeImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedPlacketTypeImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);
        thobeFeaturesViewActivityIntent.putExtra("SelectedPlacketTypeImagePath", selectedPlacketTypeImagePath);

        if (sectionsPagerAdapter.selectedPlacketType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            String selectedPlacketTypeButtonsImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl();
            selectedPlacketTypeButtonsImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedPlacketTypeButtonsImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl());
            thobeFeaturesViewActivityIntent.putExtra("SelectedPlacketTypeButtonsImagePath", selectedPlacketTypeButtonsImagePath);
        }
        else {
            thobeFeaturesViewActivityIntent.putExtra("SelectedPlacketTypeButtonsImagePath", "");
        }

        String selectedFrontPocketTypeImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedFrontPocketType.getImageUrl();
        selectedFrontPocketTypeImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedFrontPocketTypeImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);
        thobeFeaturesViewActivityIntent.putExtra("SelectedFrontPocketTypeImagePath", selectedFrontPocketTypeImagePath);

        String selectedCuffTypeImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl();
        selectedCuffTypeImagePath = thobeFeaturesService.constructThobeFeatureImagePath(selectedCuffTypeImagePath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);
        thobeFeaturesViewActivityIntent.putExtra("SelectedCuffTypeImagePath", selectedCuffTypeImagePath);

        if (sectionsPagerAdapter.selectedCuffType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            String selectedCuffTypeImageButtonsPath = Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl();
            selectedCuffTypeImageButtonsPath = thobeFeaturesService.constructThobeFeatureImagePath(selectedCuffTypeImageButtonsPath, sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl());
            // This key is spelled ...ImageButtonsPath, unlike the ...ButtonsImagePath keys for
            // collar and placket, so the receiving activity has to read it under exactly this
            // spelling.
            thobeFeaturesViewActivityIntent.putExtra("SelectedCuffTypeImageButtonsPath", selectedCuffTypeImageButtonsPath);
        }
        else {
            thobeFeaturesViewActivityIntent.putExtra("SelectedCuffTypeImageButtonsPath", "");
        }

        startActivity(thobeFeaturesViewActivityIntent);
    }

    /**
     * Linear search comparing subject names only, returning the first match or -1; it needs
     * imagesList to have been filled by the images callback, and every entry's subject name must
     * be non-null.
     */
    public int getImagesIndex(Images images) {
        for (int i = 0; i < imagesList.size(); i ++) {
            if (imagesList.get(i).getSubjectName().equals(images.getSubjectName())) return i;
        }

        return -1;
    }

    @Override
    public void onShoppingCartFragmentBackClicked(View view) {
        // Leaving the cart page puts back the navigation buttons that the post had hidden on the
        // cuff and button pages.
        restoreNavigationButtons();

        // jump back to the fabric fragment without smooth scrolling
        viewPager.setCurrentItem(SectionsPagerAdapter.FABRIC_FRAGMENT_INDEX, false);

        // The simple action bar layout comes back with the fabric-page title and a new menu helper
        // bound to the new cart icon.
        getSupportActionBar().setCustomView(R.layout.action_bar_simple);
        TextView titleTextView = getSupportActionBar().getCustomView().findViewById(R.id.title_text_view);
        titleTextView.setText("\u0627\u062e\u062a\u0631 \u0627\u0644\u0642\u0645\u0627\u0634");
        ImageView shoppingCartImageView = getSupportActionBar().getCustomView().findViewById(R.id.shopping_cart_image_view);
        LayerDrawable shoppingCartLayerDrawable = (LayerDrawable) shoppingCartImageView.getDrawable();
        actionBarMenu = new ActionBarMenu2(this, shoppingCartLayerDrawable, null);
        actionBarMenu.setBadges();
    }

    private void restoreNavigationButtons() {
        // restore the navigation buttons hidden while the shopping cart item was posted
        if (sectionsPagerAdapter.buttonFragment != null && sectionsPagerAdapter.buttonFragment.thobeBackgroundImageView != null) {
            sectionsPagerAdapter.buttonFragment.thobeFeatureBackImageButton.setClickable(true);
            sectionsPagerAdapter.buttonFragment.thobeFeatureBackImageButton.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.buttonFragment.thobeFeatureNextImageButton.setClickable(true);
            sectionsPagerAdapter.buttonFragment.thobeFeatureNextImageButton.setVisibility(View.VISIBLE);
        }

        if (sectionsPagerAdapter.cuffTypeFragment != null && sectionsPagerAdapter.cuffTypeFragment.thobeBackgroundImageView != null) {
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureBackImageButton.setClickable(true);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureBackImageButton.setVisibility(View.VISIBLE);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureNextImageButton.setClickable(true);
            sectionsPagerAdapter.cuffTypeFragment.thobeFeatureNextImageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShoppingCartFragmentNextClicked(View view) {
        ShoppingCartFragment2 shoppingCartFragment = sectionsPagerAdapter.shoppingCartFragment;
        // The cart fragment sets this value: -1 means no subject chosen and shows a dialog, 1
        // opens MeasurementMethodActivity, 2 continues to checkout below, and any other value,
        // including 1 after its screen opens, returns.
        int nextActivityIdx = shoppingCartFragment.nextActivityIndex;

        if (nextActivityIdx == -1) {
            dialogTag = "No Subject Selection Dialog Tag";
            showDialog();
            return;
        } else if (nextActivityIdx == 1) {
            Intent measurementMethodActivityIntent = new Intent(this, MeasurementMethodActivity.class);
            startActivity(measurementMethodActivityIntent);
        }

        if (shoppingCartFragment.nextActivityIndex != 2) {
            return;
        }

        ShoppingCartComposite shoppingCartComposite = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();

        // An empty or missing item list shows a dialog instead of going on to checkout.
        if (shoppingCartComposite.getShoppingCartItems() == null || shoppingCartComposite.getShoppingCartItems().size() == 0) {
            dialogTag = "Empty Shopping Cart Dialog Tag";
            showDialog();
            return;
        }

        int selectedSubjectIndex = shoppingCartFragment.getSpinnerSelectedSubjectIndex();
        // The spinner index is offset by two from imagesList; for example, a spinner value of 3
        // selects imagesList entry 1. The result is also stored in the field, replacing the value
        // set by the images callback.
        selectedSubjectIndex = selectedSubjectIndex - 2;
        this.selectedSubjectIndex = selectedSubjectIndex;
        Images images = this.imagesList.get(this.selectedSubjectIndex);
        EvlevioObjectToJsonSerializer evlevioObjectToJsonSerializer = EvlevioObjectToJsonSerializer.getInstance();
        // The chosen Images goes both into the in-memory cache and into an internal storage file
        // named "images"; Gson parses the serialized text and prints it back before it is written.
        EvlevioApp.getInstance().cache.put("images", images);
        String imagesJSONString = new JsonParser().parse(evlevioObjectToJsonSerializer.serialize(images)).toString();
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), imagesJSONString, "images");

        // cleaning up useSameMeasurements
        InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(), evlevioObjectToJsonSerializer.serialize(null), "useSameMeasurements");
        Log.d("useSameMeasurements", InternalStorageFileIO.readJsonFromFileSystem(EvlevioApp.getInstance(), "useSameMeasurements"));


        // Images whose measurements were already delivered open a confirmation dialog; otherwise
        // checkout opens with the TargetedFragment extra set to the string "1".
        if (images.isMeasurementsDelivered()) {
            dialogTag = "Confirm Same Measurements Dialog Tag";
            showDialog();
        }
        else {
            Intent checkoutActivityIntent = new Intent(this, CheckoutActivity2.class);
            checkoutActivityIntent.putExtra("TargetedFragment", String.valueOf(1));
            startActivity(checkoutActivityIntent);
        }
    }

    /**
     * Shows the cart progress bar, which is hidden again in either service callback. The
     * activity re-registers as listener because the same service instance serves every cart call.
     */
    public void updateShoppingCartItemQuantity(ShoppingCartItem shoppingCartItem) {
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);
        sectionsPagerAdapter.shoppingCartFragment.postingProgressBar.setVisibility(View.VISIBLE);
        shoppingCartCompositeService.setShoppingCartItemQuantity(shoppingCartItem);
    }

    /**
     * Works like updateShoppingCartItemQuantity: it re-registers this activity as listener, shows
     * the cart progress bar, and lets either service callback hide it and refresh the cart page.
     */
    public void deleteShoppingCartItem(long shoppingCartItemId) {
        ShoppingCartCompositeService shoppingCartCompositeService = ShoppingCartCompositeService.getInstance();
        shoppingCartCompositeService.setListener(this);
        sectionsPagerAdapter.shoppingCartFragment.postingProgressBar.setVisibility(View.VISIBLE);
        shoppingCartCompositeService.deleteShoppingCartItem(shoppingCartItemId);
    }

    @Override
    public void onFabricFragmentFabricIconsClicked(View fabricIconView) {
        // The icons dictionary is an overlay inside the fabric fragment, shown here and hidden
        // again by the close handler below.
        sectionsPagerAdapter.fabricFragment.iconsDictionaryConstraintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFabricFragmentIconsDictionaryCloseButtonClicked(View iconDictionaryCloseButton) {
        sectionsPagerAdapter.fabricFragment.iconsDictionaryConstraintLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFabricFragmentViewImageFloatingActionButtonClicked(String selectedFabricIconImagePath) {
        // The image path chosen in the fabric fragment is passed under the key ImagePath for
        // FabricViewActivity to show.
        Intent fabricViewActivityIntent = new Intent(this, FabricViewActivity.class);
        fabricViewActivityIntent.putExtra("ImagePath", selectedFabricIconImagePath);
        startActivity(fabricViewActivityIntent);
    }

    @Override
    public void onFabricFragmentFabricClicked(int clickedFabricIndex) {
        // The index refers to the fabric adapter's own list, which may be narrowed by the season
        // filter, not to thobeFeatures.getFabrics().
        sectionsPagerAdapter.selectedFabric =
                sectionsPagerAdapter.fabricFragment.fabricAdapter.fabrics.get(clickedFabricIndex);

        // update the preview picture in the collar fragment
        if (sectionsPagerAdapter.collarTypeFragment.adapter != null) {
            sectionsPagerAdapter.collarTypeFragment.updatePreviewImages();
            sectionsPagerAdapter.collarTypeFragment.adapter.notifyDataSetChanged();
        }

        // update the preview picture in the placket fragment
        if (sectionsPagerAdapter.placketTypeFragment.adapter != null) {
            sectionsPagerAdapter.placketTypeFragment.updatePreviewImages();
            sectionsPagerAdapter.placketTypeFragment.adapter.notifyDataSetChanged();
        }

        // update the preview picture in the front pocket fragment
        if (sectionsPagerAdapter.frontPocketTypeFragment.adapter != null) {
            sectionsPagerAdapter.frontPocketTypeFragment.updatePreviewImages();
            sectionsPagerAdapter.frontPocketTypeFragment.adapter.notifyDataSetChanged();
        }

        // update the preview picture in the cuff fragment
        if (sectionsPagerAdapter.cuffTypeFragment.adapter != null) {
            sectionsPagerAdapter.cuffTypeFragment.updatePreviewImages();
            sectionsPagerAdapter.cuffTypeFragment.adapter.notifyDataSetChanged();
        }

        // update the preview picture in the button fragment
        if (sectionsPagerAdapter.buttonFragment != null && sectionsPagerAdapter.buttonFragment.adapter != null)
            sectionsPagerAdapter.buttonFragment.updatePreviewImages();
    }

    @Override
    public void onFabricFragmentTypeClicked(View fabricTypeImageButtonView) {
        FabricFragment2 fabricFragment = sectionsPagerAdapter.fabricFragment;

        // Each case highlights the tapped filter with the selected card drawable and elevation 15,
        // flattens the other two with color_sixth and elevation 0, and filters the fabric list by
        // season, where null means both seasons.
        switch (fabricTypeImageButtonView.getId()) {
            case R.id.summer_and_winter_image_button:
                // Switching to a different filter clears the adapter's fabricSelected flag;
                // tapping the filter already active keeps the flag but filters the list again.
                if (this.fabricTypeFilterSelected != FabricTypeFilterSelected.summerAndWinter)
                    sectionsPagerAdapter.setFabricSelected(false);

                fabricFragment.summerImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.summerImageButton.setElevation(0);
                fabricFragment.winterImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.winterImageButton.setElevation(0);
                fabricFragment.summerAndWinterImageButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_filter_card_background));
                fabricFragment.summerAndWinterImageButton.setElevation(15);
                fabricFragment.filterFabricsBySeason(null);

                this.fabricTypeFilterSelected = FabricTypeFilterSelected.summerAndWinter;
                break;
            case R.id.summer_image_button:
                if (this.fabricTypeFilterSelected != FabricTypeFilterSelected.summer)
                    sectionsPagerAdapter.setFabricSelected(false);

                fabricFragment.summerImageButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_filter_card_background));
                fabricFragment.summerImageButton.setElevation(15);
                fabricFragment.winterImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.winterImageButton.setElevation(0);
                fabricFragment.summerAndWinterImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.summerAndWinterImageButton.setElevation(0);
                fabricFragment.filterFabricsBySeason(Fabric.Season.summer);

                this.fabricTypeFilterSelected = FabricTypeFilterSelected.summer;
                break;
            case R.id.winter_image_button:
                if (this.fabricTypeFilterSelected != FabricTypeFilterSelected.winter)
                    sectionsPagerAdapter.setFabricSelected(false);

                fabricFragment.summerImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.summerImageButton.setElevation(0);
                fabricFragment.winterImageButton.setBackground(androidx.core.content.ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_filter_card_background));
                fabricFragment.winterImageButton.setElevation(15);
                fabricFragment.summerAndWinterImageButton.setBackgroundColor(getColor(R.color.color_sixth));
                fabricFragment.summerAndWinterImageButton.setElevation(0);
                fabricFragment.filterFabricsBySeason(Fabric.Season.winter);

                this.fabricTypeFilterSelected = FabricTypeFilterSelected.winter;
                break;
            default: break;
        }
    }

    @Override
    public void onFabricFragmentFabricDictionaryClicked(View fabricDictionaryImageButton) {

    }

    @Override
    public void onButtonFragmentInteraction(int buttonSelectedIndex) {
        // The index refers to the button adapter's filtered list, so it matches the buttons on
        // screen and not thobeFeatures.getButtons().
        sectionsPagerAdapter.selectedButton =
                sectionsPagerAdapter.buttonFragment.adapter.buttonListFilteredBySeasonAndColorCode.get(buttonSelectedIndex);
        updatePreviewsAfterButtonSelection();
    }

    @Override
    public void onFragmentInteraction(int fragmentIndex, int thobeFeatureSelectedIndex) {
        // Feature pages report the index into the full feature list from thobeFeatures, which each
        // page received unfiltered in the adapter; indices outside pages 1 to 4 change no
        // selection.
        switch (fragmentIndex) {
            case SectionsPagerAdapter.COLLAR_TYPE_FRAGMENT_INDEX:
                sectionsPagerAdapter.selectedCollarType =
                        sectionsPagerAdapter.thobeFeatures.getCollarTypes().get(thobeFeatureSelectedIndex);
                break;
            case SectionsPagerAdapter.PLACKET_TYPE_FRAGMENT_INDEX:
                sectionsPagerAdapter.selectedPlacketType =
                        sectionsPagerAdapter.thobeFeatures.getPlacketTypes().get(thobeFeatureSelectedIndex);
                break;
            case SectionsPagerAdapter.FRONT_POCKET_FRAGMENT_INDEX:
                sectionsPagerAdapter.selectedFrontPocketType =
                        sectionsPagerAdapter.thobeFeatures.getFrontPocketTypes().get(thobeFeatureSelectedIndex);
                break;
            case SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX:
                sectionsPagerAdapter.selectedCuffType =
                        sectionsPagerAdapter.thobeFeatures.getCuffTypes().get(thobeFeatureSelectedIndex);
                break;
            default: break;
        }

        // update the preview picture in the button fragment
        if (sectionsPagerAdapter.buttonFragment != null && sectionsPagerAdapter.buttonFragment.thobeBackgroundImageView != null)
            sectionsPagerAdapter.buttonFragment.updatePreviewImages();

        // update the preview picture in the fragments to the right and the left
        if (fragmentIndex < 4) {
            // update fragment to the right - selected + 1
            ThobeFeatureFragment2 thobeFeatureFragmentToThe1Right =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex + 1);
            // getItem returns the adapter's field, which the constructor always sets, so only the
            // fragment's view needs checking before it is redrawn.
            if (thobeFeatureFragmentToThe1Right.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe1Right.updatePreviewImages();
        }

        if (fragmentIndex < 3) {
            // update fragment to the 2 right - selected + 2
            ThobeFeatureFragment2 thobeFeatureFragmentToThe2Right =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex + 2);
            if (thobeFeatureFragmentToThe2Right.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe2Right.updatePreviewImages();
        }

        if (fragmentIndex < 2) {
            // update fragment to the 3 right - selected + 3
            ThobeFeatureFragment2 thobeFeatureFragmentToThe3Right =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex + 3);
            if (thobeFeatureFragmentToThe3Right.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe3Right.updatePreviewImages();
        }

        if (fragmentIndex > 1) {
            // update fragment to the 1 left - selected - 1
            ThobeFeatureFragment2 thobeFeatureFragmentToThe1Left =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex - 1);
            if (thobeFeatureFragmentToThe1Left.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe1Left.updatePreviewImages();
        }

        if (fragmentIndex > 2) {
            // update fragment to the 2 left - selected - 2
            ThobeFeatureFragment2 thobeFeatureFragmentToThe2Left =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex - 2);
            if (thobeFeatureFragmentToThe2Left.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe2Left.updatePreviewImages();
        }

        if (fragmentIndex > 3) {
            // update fragment to the 3 left - selected - 3
            ThobeFeatureFragment2 thobeFeatureFragmentToThe3Left =
                    (ThobeFeatureFragment2) sectionsPagerAdapter.getItem(fragmentIndex - 3);
            if (thobeFeatureFragmentToThe3Left.thobeBackgroundImageView != null)
                thobeFeatureFragmentToThe3Left.updatePreviewImages();
        }
    }

    // Since this is an object collection, use a FragmentStateAdapter.
    public class SectionsPagerAdapter extends FragmentStateAdapter {
        public static final int FABRIC_FRAGMENT_INDEX = 0;
        public static final int COLLAR_TYPE_FRAGMENT_INDEX = 1;
        public static final int PLACKET_TYPE_FRAGMENT_INDEX = 2;

        public static final int FRONT_POCKET_FRAGMENT_INDEX = 3;
        public static final int CUFF_TYPE_FRAGMENT_INDEX = 4;
        public static final int BUTTON_FRAGMENT_INDEX = 5;
        public static final int SHOPPING_CART_FRAGMENT_INDEX = 6;
        private static final String TAG = "SectionsPagerAdapter";

        /**
         * Read once from ThobeFeaturesService in the constructor; every page and every default
         * selection is built from these lists.
         */
        public ThobeFeatures thobeFeatures;
        private ThobeFeaturesService thobeFeaturesService;

        /**
         * The page fields are what the activity reaches into; createFragment reassigns them, so
         * each always refers to the latest instance handed to the pager.
         */
        private FabricFragment2 fabricFragment;
        private ThobeFeatureFragment2 collarTypeFragment;
        private ThobeFeatureFragment2 placketTypeFragment;
        private ThobeFeatureFragment2 frontPocketTypeFragment;

        private ThobeFeatureFragment2 cuffTypeFragment;
        private ButtonFragment buttonFragment;
        public ShoppingCartFragment2 shoppingCartFragment;

        /**
         * The current selections, starting as the first entry of each list, read by the previews,
         * by the detail view and by createShoppingCartItem.
         */
        public Fabric selectedFabric;
        /**
         * Cleared whenever the fabric page's season filter changes; both accessors log each read
         * and write.
         */
        private boolean fabricSelected;
        public CollarType selectedCollarType;
        public PlacketType selectedPlacketType;
        public FrontPocketType selectedFrontPocketType;
        public CuffType selectedCuffType;
        public Button selectedButton;
        private ShoppingCartComposite shoppingCartComposite;

        private int numberOfFragments;

        private SectionsPagerAdapter(@NonNull androidx.fragment.app.FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            thobeFeaturesService = ThobeFeaturesService.getInstance();
            this.thobeFeatures = thobeFeaturesService.getThobeFeatures();

            // Every page is created up front so the activity's handlers can reach each field
            // before the pager has created that page.
            this.fabricFragment = FabricFragment2.newInstance(this.thobeFeatures.getFabrics(), FABRIC_FRAGMENT_INDEX);

            this.collarTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getCollarTypes(), COLLAR_TYPE_FRAGMENT_INDEX, this);
            this.placketTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getPlacketTypes(), PLACKET_TYPE_FRAGMENT_INDEX, this);
            this.frontPocketTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getFrontPocketTypes(), FRONT_POCKET_FRAGMENT_INDEX, this);
            this.cuffTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getCuffTypes(), CUFF_TYPE_FRAGMENT_INDEX, this);
            this.buttonFragment = ButtonFragment.newInstance(this.thobeFeatures.getButtons(), this);
            this.shoppingCartComposite = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
            this.shoppingCartFragment = ShoppingCartFragment2.getInstance(this.shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
            // After a rotation or process restore the pager shows the pages the system restored,
            // tagged "f" + position, and never asks createFragment for them: the fields take those.
            this.fabricFragment = PagerFragments.restoredOr(fragmentActivity, FABRIC_FRAGMENT_INDEX, this.fabricFragment);
            this.collarTypeFragment = PagerFragments.restoredOr(fragmentActivity, COLLAR_TYPE_FRAGMENT_INDEX, this.collarTypeFragment);
            this.placketTypeFragment = PagerFragments.restoredOr(fragmentActivity, PLACKET_TYPE_FRAGMENT_INDEX, this.placketTypeFragment);
            this.frontPocketTypeFragment = PagerFragments.restoredOr(fragmentActivity, FRONT_POCKET_FRAGMENT_INDEX, this.frontPocketTypeFragment);
            this.cuffTypeFragment = PagerFragments.restoredOr(fragmentActivity, CUFF_TYPE_FRAGMENT_INDEX, this.cuffTypeFragment);
            this.buttonFragment = PagerFragments.restoredOr(fragmentActivity, BUTTON_FRAGMENT_INDEX, this.buttonFragment);
            this.shoppingCartFragment = PagerFragments.restoredOr(fragmentActivity, SHOPPING_CART_FRAGMENT_INDEX, this.shoppingCartFragment);

            // Every feature list must hold at least one entry, or get(0) throws while the activity
            // is being created.
            this.selectedFabric = this.thobeFeatures.getFabrics().get(0);
            this.fabricSelected = false;

            this.selectedCollarType = this.thobeFeatures.getCollarTypes().get(0);
            this.selectedPlacketType = this.thobeFeatures.getPlacketTypes().get(0);
            this.selectedFrontPocketType = this.thobeFeatures.getFrontPocketTypes().get(0);
            this.selectedCuffType = this.thobeFeatures.getCuffTypes().get(0);

            // With no buttons in the feature set, selectedButton stays null until
            // resetButtonSelection runs.
            if (this.thobeFeatures.getButtons() != null && !this.thobeFeatures.getButtons().isEmpty()) {
                this.selectedButton = this.thobeFeatures.getButtons().get(0);
            }

            // Must equal the number of cases in createFragment and getItem; positions 0 to 6 each
            // map to one page.
            this.numberOfFragments = 7;
        }

        @Override
        public Fragment createFragment(int position) {
            // Each call builds a new fragment and stores it in the field, replacing the instance
            // from the constructor. The cart page reads the service's item list and the activity's
            // current selectedSubjectIndex at this moment.
            switch (position) {
                case FABRIC_FRAGMENT_INDEX:
                    fabricFragment = FabricFragment2.newInstance(this.thobeFeatures.getFabrics(), FABRIC_FRAGMENT_INDEX);
                    return fabricFragment;
                case COLLAR_TYPE_FRAGMENT_INDEX:
                    collarTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getCollarTypes(), COLLAR_TYPE_FRAGMENT_INDEX, this);
                    return collarTypeFragment;
                case PLACKET_TYPE_FRAGMENT_INDEX:
                    placketTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getPlacketTypes(), PLACKET_TYPE_FRAGMENT_INDEX, this);
                    return placketTypeFragment;
                case FRONT_POCKET_FRAGMENT_INDEX:
                    frontPocketTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getFrontPocketTypes(), FRONT_POCKET_FRAGMENT_INDEX, this);
                    return frontPocketTypeFragment;
                case CUFF_TYPE_FRAGMENT_INDEX:
                    cuffTypeFragment = ThobeFeatureFragment2.newInstance(this.thobeFeatures.getCuffTypes(), CUFF_TYPE_FRAGMENT_INDEX, this);
                    return cuffTypeFragment;
                case BUTTON_FRAGMENT_INDEX:
                    buttonFragment = ButtonFragment.newInstance(this.thobeFeatures.getButtons(), this);
                    return buttonFragment;
                case SHOPPING_CART_FRAGMENT_INDEX:
                    shoppingCartComposite = ShoppingCartCompositeService.getInstance().getShoppingCartComposite();
                    shoppingCartFragment = ShoppingCartFragment2.getInstance(shoppingCartComposite.getShoppingCartItems(), subjectNameList, selectedSubjectIndex);
                    return shoppingCartFragment;
            }

            // Reached only for a position outside 0 to 6, which getItemCount never exposes.
            return null;
        }

        /**
         * Returns the stored instance without creating one; the fragment's view may still be
         * missing, so callers check a view field before using it.
         */
        public Fragment getItem(int index) {
            switch (index) {
                case FABRIC_FRAGMENT_INDEX:
                    return fabricFragment;
                case COLLAR_TYPE_FRAGMENT_INDEX:
                    return collarTypeFragment;
                case PLACKET_TYPE_FRAGMENT_INDEX:
                    return placketTypeFragment;
                case FRONT_POCKET_FRAGMENT_INDEX:
                    return frontPocketTypeFragment;
                case CUFF_TYPE_FRAGMENT_INDEX:
                    return cuffTypeFragment;
                case BUTTON_FRAGMENT_INDEX:
                    return buttonFragment;
                case SHOPPING_CART_FRAGMENT_INDEX:
                    return shoppingCartFragment;
                default: return null;
            }
        }

        @Override
        public int getItemCount() {
            return this.numberOfFragments;
        }

        public boolean isFabricSelected() {
            Log.d(TAG, "isFabricSelected " + this.fabricSelected);
            return fabricSelected;
        }

        public void setFabricSelected(boolean fabricSelected) {
            Log.d(TAG, "setFabricSelected " + fabricSelected);
            this.fabricSelected = fabricSelected;
        }
    }

    public void goToNextPage() {
        // A relative move with the default smooth scroll; the cart page's success callback relies
        // on ViewPager2 clamping the target at the last page.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void goToPreviousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * summerAndWinter stands for no season filter and maps to filterFabricsBySeason(null); the
     * other two map to the matching Fabric.Season.
     */
    public enum FabricTypeFilterSelected {
        summer,
        winter,
        summerAndWinter
    }
}
