package sa.evlevio.thobiapp.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.TailoringActivity3;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.adapters.FabricAdapter2;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ThobeFeature;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Fragment for viewing and selecting fabrics
 */
public class FabricFragment2 extends Fragment {

    /**
     * Lifecycle logs append the position to this tag, so each fragment in the pager logs under its
     * own tag.
     */
    private static final String TAG = "FabricFragment2";
    // Fragment params
    public List<ThobeFeature> thobeFeatureList;
    public int position;
    public OnFragmentInteractionListener fragmentInteractionListener;
    // Adapters
    public FabricAdapter2 fabricAdapter;
    // UI Widgets
    public EvlevioButton thobeFeatureNextImageButton;
    public ProgressBar postingProgressBar;
    public ImageButton summerImageButton;
    public ImageButton winterImageButton;
    public ImageButton summerAndWinterImageButton;
    public ConstraintLayout iconsDictionaryConstraintLayout;
    public TailoringActivity3.SectionsPagerAdapter sectionsPagerAdapter;
    private RecyclerView fabricRecyclerView;
    private RecyclerView.LayoutManager fabricLayoutManager;
    private Animator currentAnimator;
    private int shortAnimationDuration;

    /**
     * The list and position go straight into fields. The argument Bundle is set but stays empty;
     * onViewCreated takes the list from the pager again.
     */
    public static FabricFragment2 newInstance(List<? extends ThobeFeature> thobeFeatureList, int position) {
        FabricFragment2 fragment = new FabricFragment2();
        Bundle args = new Bundle();
        fragment.thobeFeatureList = (List<ThobeFeature>) thobeFeatureList;
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    // Check which seasons are available in the fabrics and enable or disable the corresponding season icon
    private void searchSeasonsAvailability() {
        // Search for summer option
        boolean summerCollectionAvailable = false;
        // Every entry must be a Fabric, or the cast throws ClassCastException. An empty list
        // leaves both summer and winter marked unavailable.
        for (int x = 0; x < thobeFeatureList.size(); x++) {
            Fabric currentFabric = (Fabric) this.thobeFeatureList.get(x);
            if (currentFabric.getSeason() == Fabric.Season.summer) {
                // Found a summer fabric
                summerCollectionAvailable = true;
                // One match is enough to enable the icon, so the scan stops at the first one.
                break;
            }
        }

        // Search for winter option
        boolean winterCollectionAvailable = false;
        for (int x = 0; x < thobeFeatureList.size(); x++) {
            Fabric currentFabric = (Fabric) this.thobeFeatureList.get(x);
            if (currentFabric.getSeason() == Fabric.Season.winter) {
                // Found a winter fabric
                winterCollectionAvailable = true;
                break;
            }
        }

        // Enable or disable summer season icon
        if (summerCollectionAvailable) {
            // This method sets the summer and winter icons only. The summerAndWinter icon is never
            // changed here.
            this.summerImageButton.setClickable(true);
            ImageViewCompat.setImageTintList(summerImageButton, ColorStateList.valueOf(ContextCompat.getColor(EvlevioApp.getInstance(), R.color.color_primary_dark)));
        } else {
            // An unavailable season is drawn flat (elevation 0), recoloured and made unclickable,
            // so it cannot be picked as a filter.
            this.summerImageButton.setBackgroundColor(EvlevioApp.getInstance().getColor(R.color.color_sixth));
            this.summerImageButton.setElevation(0);
            this.summerImageButton.setClickable(false);
            ImageViewCompat.setImageTintList(summerImageButton, ColorStateList.valueOf(ContextCompat.getColor(EvlevioApp.getInstance(), R.color.color_third)));
        }

        // Enable or disable winter option
        if (winterCollectionAvailable) {
            this.winterImageButton.setClickable(true);
            ImageViewCompat.setImageTintList(winterImageButton, ColorStateList.valueOf(ContextCompat.getColor(EvlevioApp.getInstance(), R.color.color_primary_dark)));
        } else {
            this.winterImageButton.setBackgroundColor(EvlevioApp.getInstance().getColor(R.color.color_sixth));
            this.winterImageButton.setElevation(0);
            this.winterImageButton.setClickable(false);
            ImageViewCompat.setImageTintList(winterImageButton, ColorStateList.valueOf(ContextCompat.getColor(EvlevioApp.getInstance(), R.color.color_third)));
        }
    }

    // Filter fabrics by season
    public void filterFabricsBySeason(Fabric.Season season) {
        // The adapter gets a new list built from the activity's full fabric list in
        // sectionsPagerAdapter, not from thobeFeatureList. Each filter therefore starts from every
        // fabric, and earlier filters never narrow later ones.
        fabricAdapter.fabrics = new ArrayList<>();
        for (int i = 0; i < sectionsPagerAdapter.thobeFeatures.getFabrics().size(); i++) {
            // A null season keeps every fabric. Any other value keeps only fabrics whose season
            // equals it exactly.
            if (season == null || ((Fabric) sectionsPagerAdapter.thobeFeatures.getFabrics().get(i)).getSeason() == season) {
                fabricAdapter.fabrics.add((Fabric) sectionsPagerAdapter.thobeFeatures.getFabrics().get(i));
            }
        }

        // Positions now point into the new list, so the old selection is cleared before the
        // redraw.
        fabricAdapter.clearSelection();
        fabricAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG + " position " + position, "onAttach");
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
        Log.d(TAG + " position " + position, "onCreate");
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The host must be a TailoringActivity3, or this cast throws. A fragment the system
        // restores is created before the host has its adapter, so onViewCreated reads it again.
        sectionsPagerAdapter = ((TailoringActivity3) getActivity()).sectionsPagerAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fabric_3, container, false);
        Log.d(TAG + " position " + position, "onCreateView");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG + "position " + position, "onDetach");
        fragmentInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG + " position " + position, "onResume");
        // The UI is refreshed on every resume, so the season icons and the filter highlight are
        // recomputed each time the page returns.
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
        thobeFeatureNextImageButton = (EvlevioButton) view.findViewById(R.id.thobe_feature_next_button);
        postingProgressBar = (ProgressBar) view.findViewById(R.id.posting_progress_bar);

        fabricRecyclerView = (RecyclerView) view.findViewById(R.id.fabric_recycler_view);
        summerImageButton = (ImageButton) view.findViewById(R.id.summer_image_button);
        winterImageButton = (ImageButton) view.findViewById(R.id.winter_image_button);
        summerAndWinterImageButton = (ImageButton) view.findViewById(R.id.summer_and_winter_image_button);
        iconsDictionaryConstraintLayout = (ConstraintLayout) view.findViewById(R.id.icons_dictionary_constraint_layout);
        // A fragment the system restores gets no list from newInstance, so it takes the pager's
        // fabrics, the list newInstance is given.
        sectionsPagerAdapter = ((TailoringActivity3) getActivity()).sectionsPagerAdapter;
        thobeFeatureList = (List) sectionsPagerAdapter.thobeFeatures.getFabrics();
    }

    public void showUI() {
        // getView() is non-null only after onCreateView. onResume runs after that, and that is
        // where this is called.
        ImageView backgroundImageView = getView().findViewById(R.id.background_image_view);
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        // The adapter is built once per view. Later resumes keep the existing adapter and whatever
        // filtered list it holds; a new view gets a new one.
        if (fabricRecyclerView.getAdapter() == null) {
            fabricRecyclerView.setHasFixedSize(false);

            // use a linear layout manager
            fabricLayoutManager = new LinearLayoutManager(getActivity());
            fabricRecyclerView.setLayoutManager(fabricLayoutManager);

            fabricAdapter = new FabricAdapter2((List) thobeFeatureList, this);
            // set adapter
            fabricRecyclerView.setAdapter(fabricAdapter);
        }

        // Enable or disable icons of seasons of fabrics
        searchSeasonsAvailability();

        // Highlight fabric type selected
        switch (((TailoringActivity3) getActivity()).fabricTypeFilterSelected) {
            // The activity's stored filter is re-applied through its own click handler. A value
            // outside these three cases highlights nothing.
            case summer:
                ((TailoringActivity3) getActivity()).onFabricFragmentTypeClicked(summerImageButton);
                break;
            case winter:
                ((TailoringActivity3) getActivity()).onFabricFragmentTypeClicked(winterImageButton);
                break;
            case summerAndWinter:
                ((TailoringActivity3) getActivity()).onFabricFragmentTypeClicked(summerAndWinterImageButton);
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onThobeFeatureFragmentNextClicked(View view);

        void onFabricFragmentFabricClicked(int fabricIndex);

        void onFabricFragmentTypeClicked(View view);

        void onFabricFragmentViewImageFloatingActionButtonClicked(String url);

        void onFabricFragmentIconsDictionaryCloseButtonClicked(View view);

        void onFabricFragmentFabricDictionaryClicked(View view);

        void onFabricFragmentFabricIconsClicked(View view);
    }
}
