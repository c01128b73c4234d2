/*
 * Lets the user pick a button style for the thobe and shows a layered preview of the garment. The
 * host must be TailoringActivity3 and implement OnFragmentInteractionListener, and its
 * sectionsPagerAdapter holds the shared selection state. onViewCreated reads that state, builds a
 * ButtonAdapter over the whole button catalog and narrows it to the chosen fabric's season and
 * color code. On each resume, showUI stacks background, collar, placket, front pocket and cuff
 * images, adds button overlays where they apply, and attaches the list once per view.
 * updatePreviewImages redraws the same layers without touching the list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.adapters.ButtonAdapter;
import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ThobeFeature;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ButtonFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ButtonFragment extends Fragment {

    /**
     * Tag for the Log.d calls in the lifecycle methods and the preview loaders.
     */
    private static final String TAG = "ButtonFragment";

    /**
     * Full button catalog from sectionsPagerAdapter.thobeFeatures, held as the base type.
     * onViewCreated replaces whatever newInstance stored, and the adapter is built over this list.
     */
    public List<ThobeFeature> buttonList;

    /**
     * Navigation buttons from the layout, assigned in onViewCreated.
     */
    public EvlevioButton thobeFeatureNextImageButton, thobeFeatureBackImageButton;

    public ProgressBar postingProgressBar;

    /**
     * Stacked layers of the preview, assigned in onViewCreated. showUI and updatePreviewImages
     * load one image into each, so both need the view to exist first.
     */
    public ImageView collarImageView, collarButtonsImageView, placketImageView,
            placketButtonsImageView, frontPocketImageView, cuffImageView, cuffButtonsImageView,
            thobeBackgroundImageView;

    // Layout containing all the thobe feature options
    private RecyclerView recyclerView;
    /**
     * Created in showUI, and only when the RecyclerView has no layout manager yet.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt in each onViewCreated. filterButtonsBySeasonAndColorCode writes its filtered list
     * directly, so the adapter must exist before that method runs.
     */
    public ButtonAdapter adapter;

    /**
     * Set from the host context in onAttach and nulled in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    public OnFragmentInteractionListener fragmentInteractionListener;
    /**
     * Shared selection state: the button catalog, the chosen fabric, collar, placket, front pocket
     * and cuff types, and the chosen button. Every preview load reads from it.
     */
    public TailoringActivity3.SectionsPagerAdapter sectionsPagerAdapter;

    private int shortAnimationDuration;

    private Animator currentAnimator;

    public ButtonFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param buttonList
     * @param sectionsPagerAdapter
     * @return A new instance of fragment ButtonFragment.
     */
    public static ButtonFragment newInstance(List<? extends ThobeFeature> buttonList, TailoringActivity3.SectionsPagerAdapter sectionsPagerAdapter) {
        ButtonFragment fragment = new ButtonFragment();
        Bundle args = new Bundle();

        // Kept in a field, not in the Bundle, which stays empty. An instance the system makes
        // through the empty constructor has buttonList null until onViewCreated sets it again.
        fragment.buttonList = (List<ThobeFeature>) buttonList ;

        fragment.setArguments(args);
        fragment.sectionsPagerAdapter = sectionsPagerAdapter;
        return fragment;
    }

    /**
     * Rebuilds the adapter's filtered list from the full catalog. With a null season every button
     * passes and colorCode is ignored. Otherwise a button passes only when its season is the same
     * enum constant and its color code equals colorCode, so a null colorCode with a non-null
     * season matches nothing. Example: five buttons, two of which share the fabric's season and
     * color code, leave a filtered list of two.
     */
    public void filterButtonsBySeasonAndColorCode(Fabric.Season season, String colorCode) {

        // With no catalog, the adapter keeps its previous filtered list and selection, and no
        // redraw is asked for.
        if (sectionsPagerAdapter.thobeFeatures.getButtons() == null || sectionsPagerAdapter.thobeFeatures.getButtons().isEmpty())
            return;

        // A new list on each call, so buttons that matched an earlier fabric never carry over.
        adapter.buttonListFilteredBySeasonAndColorCode = new ArrayList<>();

        for (int i = 0; i < sectionsPagerAdapter.thobeFeatures.getButtons().size(); i++) {
            if (season == null ||
                    ( (((Button) sectionsPagerAdapter.thobeFeatures.getButtons().get(i)).getSeason() == season)
                            && (((Button) sectionsPagerAdapter.thobeFeatures.getButtons().get(i)).getColorCode().equals(colorCode)) )
            )
            {
                // Catalog entries are typed as ThobeFeature, so each one is cast to Button here.
                adapter.buttonListFilteredBySeasonAndColorCode.add((Button) sectionsPagerAdapter.thobeFeatures.getButtons().get(i));
            }
        }

        // The old selection referred to the previous filtered list, so it is dropped before
        // notifyDataSetChanged redraws every row.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // Fails at attach time when the host cannot take the callbacks, rather than later when one
        // is needed.
        if (context instanceof OnFragmentInteractionListener) {
            fragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_button, container, false);

        Log.d(TAG, "onCreateView");
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
        // Drops the reference to the detached activity so this fragment does not keep it
        // reachable.
        fragmentInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Runs on every resume, so the preview reflects selections changed while the fragment was
        // off screen.
        showUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // buttons defined in the layout file of this fragment
        thobeFeatureNextImageButton = v.findViewById(R.id.thobe_feature_next_button);
        thobeFeatureBackImageButton = v.findViewById(R.id.thobe_feature_back_button);

        postingProgressBar = v.findViewById(R.id.posting_progress_bar);

        // Background layer. Its path is fixed apart from the fabric color code.
        thobeBackgroundImageView = v.findViewById(R.id.thobe_background_image_view);
        collarImageView = v.findViewById(R.id.collar_image_view);
        collarButtonsImageView = v.findViewById(R.id.collar_buttons_image_view);
        placketImageView = v.findViewById(R.id.placket_image_view);
        placketButtonsImageView = v.findViewById(R.id.placket_buttons_image_view);
        frontPocketImageView = v.findViewById(R.id.front_pocket_image_view);
        cuffImageView = v.findViewById(R.id.cuff_image_view);
        cuffButtonsImageView = v.findViewById(R.id.cuff_buttons_image_view);

        recyclerView = v.findViewById(R.id.recycler_view);
        // Read from the host, since a fragment the system restores gets neither from newInstance.
        sectionsPagerAdapter = ((TailoringActivity3) getActivity()).sectionsPagerAdapter;
        // The host's catalog replaces anything newInstance stored, so a restored fragment and a
        // new one start from the same list.
        buttonList = (List) sectionsPagerAdapter.thobeFeatures.getButtons();
        adapter = new ButtonAdapter((List) buttonList, this);

        // Must follow the adapter's creation, since it writes the adapter's filtered list. The
        // fabric chosen earlier decides which buttons are offered.
        filterButtonsBySeasonAndColorCode(sectionsPagerAdapter.selectedFabric.getSeason(), sectionsPagerAdapter.selectedFabric.getColorCode());
    }

    public void showUI() {
        Log.d(TAG, "showUI");

        // getView() is non-null here only because showUI runs from onResume, after onCreateView
        // has returned a view.
        ImageView launchImageView = getView().findViewById(R.id.background_image_view);
        // Glide with the application context ties each load to the app's lifecycle rather than to
        // this fragment's.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(launchImageView);

        // Setting thobe features preview
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // The service builds each layer's path from the image URL, the fabric color code and the
        // preview icon type. dontAnimate swaps images with no crossfade, so the layers change
        // together.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + "/images/thobebackgrounds/thobe_background_v3.png", sectionsPagerAdapter.selectedFabric.getColorCode()
                                    , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(thobeBackgroundImageView);


        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(collarImageView);

        // A button layer is built only when this collar type has buttons and a button is chosen.
        // That keeps a null selectedButton from being read. Otherwise the view is cleared
        // instead.
        if(sectionsPagerAdapter.selectedCollarType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            // The overlay path takes the collar's inputs plus "buttons" and the chosen button's
            // image URL.
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(collarButtonsImageView);
        } else {
            // Clearing removes an overlay left by an earlier collar or button, which would
            // otherwise stay on top of the new collar.
            Glide.with(EvlevioApp.getInstance()).clear(collarButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(placketImageView);

        // Same rule as the collar: an overlay only for a buttoned placket with a button chosen.
        if(sectionsPagerAdapter.selectedPlacketType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            //adding buttons to placket
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(placketButtonsImageView);
        } else {
            // Removes any placket overlay left from an earlier selection.
            Glide.with(EvlevioApp.getInstance()).clear(placketButtonsImageView);
        }

        // The front pocket gets no button overlay, unlike the collar, placket and cuff.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedFrontPocketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(frontPocketImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(cuffImageView);

        // Same rule again for the cuff.
        if(sectionsPagerAdapter.selectedCuffType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(cuffButtonsImageView);
        } else {
            // Removes any cuff overlay left from an earlier selection.
            Glide.with(EvlevioApp.getInstance()).clear(cuffButtonsImageView);
        }

        // Set up once per view. Later resumes keep the same layout manager and adapter instead of
        // replacing them; a new view gets them again.
        if (recyclerView.getLayoutManager() == null) {
            // false lets the RecyclerView remeasure when the filtered list changes length.
            recyclerView.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter built in onViewCreated. Later filtering updates it in place through
            // notifyDataSetChanged.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Redraws the same preview layers as showUI, without the launch image or the list setup. The
     * image view fields must already be assigned, so it can only run after onViewCreated.
     */
    public void updatePreviewImages() {
        Log.d(TAG, "updatePreviewImages");

        // Setting thobe features preview
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + "/images/thobebackgrounds/thobe_background_v3.png", sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(thobeBackgroundImageView);


        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(collarImageView);

        // Overlay rules match showUI: a buttoned part and a non-null selectedButton.
        if(sectionsPagerAdapter.selectedCollarType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCollarType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(collarButtonsImageView);
        } else {
            // Clears a stale collar overlay when the new selection has none.
            Glide.with(EvlevioApp.getInstance()).clear(collarButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(placketImageView);

        if(sectionsPagerAdapter.selectedPlacketType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            //adding buttons to placket
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedPlacketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(placketButtonsImageView);
        } else {
            Glide.with(EvlevioApp.getInstance()).clear(placketButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedFrontPocketType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(frontPocketImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                        , ThobeFeatures.ThobeFeatureIconType.preview)).dontAnimate()
                .into(cuffImageView);

        if(sectionsPagerAdapter.selectedCuffType.isHasButtons() && sectionsPagerAdapter.selectedButton != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL + sectionsPagerAdapter.selectedCuffType.getImageUrl(), sectionsPagerAdapter.selectedFabric.getColorCode()
                            , ThobeFeatures.ThobeFeatureIconType.preview, "buttons", sectionsPagerAdapter.selectedButton.getImageUrl())).dontAnimate()
                    .into(cuffButtonsImageView);
        } else {
            Glide.with(EvlevioApp.getInstance()).clear(cuffButtonsImageView);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnFragmentInteractionListener {
        /**
         * Host callbacks. onAttach rejects any host that does not implement this interface.
         */
        void onButtonFragmentInteraction(int position);

        void onButtonFragmentNextClicked(View v);

        void onButtonFragmentBackClicked(View v);
    }

}
