package sa.evlevio.thobiapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Third page of CaptureActivity: shows the photo just taken so the user can approve or retake it.
 * CaptureActivity drives everything through the public fields: it picks which of the three image
 * views and labels is visible, loads the JPEG into it, and re-anchors the focus-area overlay on
 * it. Approve and retake are XML onClick targets on the host (onApproveImagesClicked,
 * onRetakeImagesClicked).
 */
public class PreviewImagesFragment extends Fragment {

    // UI Widgets, bound in onCreateView. The image views are direct children of the layout's
    // ConstraintLayout, because the host sets ConstraintLayout.LayoutParams on them.
    public ImageView frontSpreadImageView, frontImageView, sideImageView, cameraFocusAreaImageView;
    public TextView frontSpreadLabelTextView, frontLabelTextView, sideLabelTextView;
    public EvlevioButton approveImagesButton, retakeImagesButton;

    // Activity interaction listener
    public OnFragmentInteractionListener fragmentInteractionListener;

    public PreviewImagesFragment() {}

    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment PreviewImagesFragment.
     */
    public static PreviewImagesFragment newInstance() {
        PreviewImagesFragment fragment = new PreviewImagesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Keeps the host as the listener; it must implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            fragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Inflates fragment_preview_images and binds the public fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_images, container, false);
        frontSpreadImageView = view.findViewById(R.id.front_spread_image_view);
        frontImageView = view.findViewById(R.id.front_image_view);
        sideImageView = view.findViewById(R.id.side_image_view);
        cameraFocusAreaImageView = view.findViewById(R.id.camera_focus_area_image_view);
        frontSpreadLabelTextView = view.findViewById(R.id.front_spread_label_text_view);
        frontLabelTextView = view.findViewById(R.id.front_label_text_view);
        sideLabelTextView = view.findViewById(R.id.side_label_text_view);
        approveImagesButton = view.findViewById(R.id.approve_images_button);
        retakeImagesButton = view.findViewById(R.id.retake_images_button);
        return view;
    }

    /**
     * Drops the listener when the fragment leaves the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        fragmentInteractionListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onPreviewImagesFragmentInteraction();
    }
}
