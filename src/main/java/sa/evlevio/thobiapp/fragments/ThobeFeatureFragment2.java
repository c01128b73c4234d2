/*
 * Shows one page of the tailoring pager: a layered preview of the thobe built from the host pager
 * adapter's current selections, plus a three-column grid of options for a single feature. The page
 * index comes from the arguments bundle in onCreate. In onViewCreated the layer views are looked
 * up and the option list is taken from the host's pager adapter by that index. Each onResume calls
 * showUI, which loads every layer with Glide, picks the layers for this page's feature and builds
 * the grid once per view. updatePreviewImages repeats the layer loads without touching the grid,
 * and the host must be a TailoringActivity3 that implements OnFragmentInteractionListener.
 */
package sa.evlevio.thobiapp.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.adapters.ThobeFeatureAdapter2;
import sa.evlevio.thobiapp.beans.ThobeFeature;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.views.EvlevioButton;

public class ThobeFeatureFragment2 extends Fragment {

    /**
     * Each log call appends the page position to this tag, so output from several pages of the
     * same class can be told apart.
     */
    private static final String TAG = "ThobeFeatureFragment2";
    /**
     * Options shown in the grid; newInstance sets it, onViewCreated replaces it from the host's
     * pager adapter for the four known pages, and showUI hands it to ThobeFeatureAdapter2.
     */
    public List<ThobeFeature> thobeFeatureList;
    public EvlevioButton thobeFeatureNextImageButton;
    public EvlevioButton thobeFeatureBackImageButton;
    public ImageView thobeBackgroundImageView;
    public ImageView collarImageView;
    public ImageView collarButtonsImageView;
    public ImageView placketImageView;
    public ImageView placketButtonsImageView;
    public ImageView cuffImageView;
    public ImageView cuffButtonsImageView;
    public ImageView frontPocketImageView;
    /**
     * Points at one of the layer views above, chosen by position in showUI; it is not a separate
     * view of its own.
     */
    public ImageView currentFeatureImageView;
    /**
     * Buttons layer for the current feature; it is set to null on the front pocket page, which has
     * no buttons layer.
     */
    public ImageView currentFeatureButtonsImageView;
    private RecyclerView recyclerView;
    /**
     * Holds the selections (fabric, collar, placket, front pocket, cuff, button) read on every
     * preview load; those selections except selectedButton are dereferenced without null checks,
     * so they must be set before showUI or updatePreviewImages runs.
     */
    public TailoringActivity3.SectionsPagerAdapter sectionsPagerAdapter;
    private Animator currentAnimator;
    private int shortAnimationDuration;
    /**
     * Set once per view in showUI, when the RecyclerView has no adapter yet.
     */
    public RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Pager page index; it picks the option list in onViewCreated and the current feature layers
     * in showUI, and it is restored from the arguments in onCreate.
     */
    public int position;
    /**
     * Non-null only between onAttach and onDetach.
     */
    public OnFragmentInteractionListener fragmentInteractionListener;
    public ProgressBar postingProgressBar;

    /**
     * The list, page position and pager adapter are placed directly in fields. The arguments
     * bundle keeps the position, from which a fragment the system restores finds the rest.
     */
    public static ThobeFeatureFragment2 newInstance(List<? extends ThobeFeature> thobeFeatureList, int position, TailoringActivity3.SectionsPagerAdapter sectionsPagerAdapter) {
        ThobeFeatureFragment2 fragment = new ThobeFeatureFragment2();
        Bundle args = new Bundle();
        fragment.thobeFeatureList = (List<ThobeFeature>) thobeFeatureList;
        // The key "position" must match the one onCreate reads back.
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.position = position;
        fragment.sectionsPagerAdapter = sectionsPagerAdapter;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG + " position " + position, "onAttach");
        // Checking at attach makes a host without the interface fail immediately instead of at its
        // first callback.
        if (context instanceof ThobeFeatureFragment2.OnFragmentInteractionListener) {
            fragmentInteractionListener = (ThobeFeatureFragment2.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Depends on newInstance having set the arguments, because getArguments is dereferenced
        // directly.
        position = bundle.getInt("position");
        Log.d(TAG + " position " + position, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_thobe_feature_2, container, false);
        Log.d(TAG +" position " + position, "onCreateView");

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG +"position " + position, "onDetach");
        // Dropping the reference keeps the detached activity from being held by this fragment.
        fragmentInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG +" position " + position, "onResume");
        // Running showUI on every resume means returning to the page redraws the preview from
        // selections made on other pages in the meantime.
        showUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG + " position " + position, "onStart");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG + " position " + position, "onViewCreated");

        // getView() returns the view just passed in, since onCreateView returned it; each lookup
        // needs that id in fragment_thobe_feature_2, and a missing id yields null.
        thobeFeatureNextImageButton = (EvlevioButton) getView().findViewById(R.id.thobe_feature_next_button);
        thobeFeatureBackImageButton = (EvlevioButton) getView().findViewById(R.id.thobe_feature_back_button);

        postingProgressBar = (ProgressBar)getView().findViewById(R.id.posting_progress_bar);

        thobeBackgroundImageView = (ImageView) getView().findViewById(R.id.thobe_background_image_view);

        collarImageView = (ImageView) getView().findViewById(R.id.collar_image_view);
        collarButtonsImageView  = (ImageView) getView().findViewById(R.id.collar_buttons_image_view);

        placketImageView  = (ImageView) getView().findViewById(R.id.placket_image_view);
        placketButtonsImageView  = (ImageView) getView().findViewById(R.id.placket_buttons_image_view);

        frontPocketImageView  = (ImageView) getView().findViewById(R.id.front_pocket_image_view);

        cuffImageView  = (ImageView) getView().findViewById(R.id.cuff_image_view);
        cuffButtonsImageView  = (ImageView) getView().findViewById(R.id.cuff_buttons_image_view);

        recyclerView  = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Read from the host, since a fragment the system restores gets neither from newInstance.
        sectionsPagerAdapter = ((TailoringActivity3) getActivity()).sectionsPagerAdapter;
        // A position that matches none of the four index constants leaves thobeFeatureList as it
        // was: the newInstance value, or null after a restore.
        switch (position) {
            case TailoringActivity3.SectionsPagerAdapter.COLLAR_TYPE_FRAGMENT_INDEX: thobeFeatureList = (List) sectionsPagerAdapter.thobeFeatures.getCollarTypes(); break;
            case TailoringActivity3.SectionsPagerAdapter.PLACKET_TYPE_FRAGMENT_INDEX: thobeFeatureList = (List) sectionsPagerAdapter.thobeFeatures.getPlacketTypes(); break;
            case TailoringActivity3.SectionsPagerAdapter.FRONT_POCKET_FRAGMENT_INDEX: thobeFeatureList = (List) sectionsPagerAdapter.thobeFeatures.getFrontPocketTypes(); break;
            case TailoringActivity3.SectionsPagerAdapter.CUFF_TYPE_FRAGMENT_INDEX: thobeFeatureList = (List) sectionsPagerAdapter.thobeFeatures.getCuffTypes(); break;
        }
    }

    public void showUI()
    {
        Log.d(TAG + " position " + position, "showUI");
        // Looked up on each call rather than kept in a field.
        ImageView backgroundImageView = (ImageView) getView().findViewById(R.id.background_image_view);
        // Loads the bundled launch_image drawable, not a remote file.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);;

        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // Each layer URL is the image host plus a path, combined by the service with the fabric
        // colour code and the preview icon type; the stacked views together form the composite
        // garment.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+"/images/thobebackgrounds/thobe_background_v3.png",
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(thobeBackgroundImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedCollarType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(collarImageView);

        // A buttons overlay is drawn only when the chosen collar has buttons and a button is
        // selected.
        if(sectionsPagerAdapter.selectedCollarType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(collarButtonsImageView);
        }else {
            // Clearing cancels any pending load and empties the view, so a button image from an
            // earlier selection does not stay on screen.
            Glide.with(EvlevioApp.getInstance()).clear(collarButtonsImageView);
        }

        // The placket follows the same pattern as the collar: a base layer plus an optional
        // buttons overlay.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedPlacketType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(placketImageView);

        if(sectionsPagerAdapter.selectedPlacketType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(placketButtonsImageView);
        }else{
            Glide.with(EvlevioApp.getInstance()).clear(placketButtonsImageView);
        }

        // The front pocket has only a base layer and no buttons overlay.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedFrontPocketType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(frontPocketImageView);

        // The cuff layer uses the same colour code and preview type as the other layers.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedCuffType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(cuffImageView);

        if(sectionsPagerAdapter.selectedCuffType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(cuffButtonsImageView);
        }else {
            // Same clearing as for the collar when the cuff has no buttons or no button is
            // selected.
            Glide.with(EvlevioApp.getInstance()).clear(cuffButtonsImageView);
        }

        // Pick the preview layers that belong to the feature shown on this page
        switch(position)
        {
            // These cases use literal page numbers, while onViewCreated uses the pager adapter
            // constants; page 0 and any index above 4 fall to default and keep the values from the
            // previous call, or null on the first call.
            case 1:
                currentFeatureImageView = collarImageView;
                currentFeatureButtonsImageView = collarButtonsImageView;
        break;
            case 2:
                currentFeatureImageView = placketImageView;
                currentFeatureButtonsImageView = placketButtonsImageView;
                break;
            case 3:
                currentFeatureImageView = frontPocketImageView;
                // Explicitly null so a value from an earlier call does not stay in place.
                currentFeatureButtonsImageView = null;
                 break;
            case 4:
                currentFeatureImageView = cuffImageView;
                currentFeatureButtonsImageView = cuffButtonsImageView;
                break;

                default:
                break;
        }

        // The adapter is built once per view. Later resumes only reload the preview layers and keep
        // the existing grid and its adapter; a new view gets them again.
        if(recyclerView.getAdapter()==null) {
            // False tells the RecyclerView that its size may change with the adapter's contents.
            recyclerView.setHasFixedSize(false);
            // Three options per row.
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives this fragment together with the option list.
            adapter = new ThobeFeatureAdapter2(thobeFeatureList, this);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Refreshes every preview layer in place from the pager adapter's current selections, without
     * reloading the background or rebuilding the grid. It needs the layer views from
     * onViewCreated, so it must run only while the view exists. Example: with a collar whose
     * isHasButtons is true and selectedButton set, the collar overlay is reloaded with the
     * "buttons" segment and the button's image path; if selectedButton becomes null, the overlay
     * is cleared on the next call.
     */
    public void updatePreviewImages()
    {
        Log.d(TAG + " position " + position, "updatePreviewImages");
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // Same background URL as in showUI, tinted by the fabric colour code.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+"/images/thobebackgrounds/thobe_background_v3.png",
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(thobeBackgroundImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedCollarType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(collarImageView);

        // Same overlay rule as in showUI: buttons are drawn only for a feature that has them and
        // when a button is selected, otherwise the overlay is cleared.
        if(sectionsPagerAdapter.selectedCollarType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(collarButtonsImageView);
        }else {
            Glide.with(EvlevioApp.getInstance()).clear(collarButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedPlacketType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(placketImageView);

        if(sectionsPagerAdapter.selectedPlacketType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(placketButtonsImageView);
        }else{
            Glide.with(EvlevioApp.getInstance()).clear(placketButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedFrontPocketType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(frontPocketImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+sectionsPagerAdapter.selectedCuffType.getImageUrl(),
                        sectionsPagerAdapter.selectedFabric.getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate().into(cuffImageView);

        if(sectionsPagerAdapter.selectedCuffType.isHasButtons() && sectionsPagerAdapter.selectedButton!=null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(),
                            sectionsPagerAdapter.selectedFabric.getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview,
                            "buttons",
                            sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate().into(cuffButtonsImageView);
        }else {
            Glide.with(EvlevioApp.getInstance()).clear(cuffButtonsImageView);
        }
    }

    /**
     * Callbacks the host activity implements; onAttach rejects any host that does not.
     */
    public interface OnFragmentInteractionListener {
        void onThobeFeatureFragmentNextClicked(View v);
        void onThobeFeatureFragmentBackClicked(View v);
        void onThobeFeatureFragmentViewThobeFeaturesButtonClicked(View v);
        /**
         * Carries a page position together with an integer id.
         */
        void onFragmentInteraction(int position, int id);
    }
}
