package sa.evlevio.thobiapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import sa.evlevio.thobiapp.R;

/**
 * First page of PreCaptureActivity: the measured person's name, age and height in cm. The host
 * reads and validates the three public fields. Next and back are XML onClick targets on the host
 * (onSubjectHeightFragmentNextClicked, onSubjectHeightFragmentBackClicked).
 */
public class SubjectHeightFragment extends Fragment {

    // UI Widgets, bound in onCreateView
    public EditText subjectNameEditText;
    public EditText customerAge;
    /**
     * Height in centimetres, digits only.
     */
    public EditText subjectHeight;

    public SubjectHeightFragment() {}

    /**
     * Use this factory method to create a new instance of this fragment.
     * @return A new instance of fragment SubjectHeightFragment.
     */
    public static SubjectHeightFragment newInstance() {
        SubjectHeightFragment fragment = new SubjectHeightFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The host must implement OnFragmentInteractionListener, because the layout's next button
     * calls it by name.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Inflates fragment_subject_height and binds the three fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_height, container, false);
        subjectNameEditText = view.findViewById(R.id.subject_name_edit_text);
        customerAge = view.findViewById(R.id.customer_age_edit_text);
        subjectHeight = view.findViewById(R.id.subject_height_edit_text);
        return view;
    }

    /**
     * This interface must be implemented by activities that contain this fragment. The next
     * button's android:onClick names this method.
     */
    public interface OnFragmentInteractionListener {
        void onSubjectHeightFragmentNextClicked(View view);
    }
}
