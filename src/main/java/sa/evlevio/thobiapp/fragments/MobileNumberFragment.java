package sa.evlevio.thobiapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Fragment class for the mobile number input screen
 */
public class MobileNumberFragment extends Fragment {

    private static final String TAG = "MobileNumberFragment";

    // UI Widgets
    private EditText mobileNumberInternationalCodeText;
    private EditText mobileNumberText;
    public EvlevioButton nextButton;
    /**
     * Null until the user first edits the field. After that it always starts with "966".
     */
    private String mobileNumber = null;

    private void onMobileNumberChange(String mobileNumberArg){
        Log.d(TAG,"onMobileNumberChange");

        // The country code is prefixed to whatever was typed, with no validation. "501234567"
        // gives "966501234567", and an emptied field gives just "966".
        mobileNumber = "966" + mobileNumberArg;
    }

    public String getMobileNumber() {return mobileNumber;}

    public EditText getMobileNumberText() {return this.mobileNumberText;}

    /**
     * The FragmentManager throws IllegalStateException if a DialogFragment is shown after state is
     * saved. These flags defer the dialog until the next onResume.
     */
    private boolean isStateAlreadySaved = false;
    private boolean pendingShowDialog = false;
    public ProgressBar postingProgressBar;
    private String dialogTag;

    /**
     * While state is saved only a pending flag is set. The dialog is shown once resumed.
     */
    private void showDialog(){
        if(isStateAlreadySaved){
            pendingShowDialog = true;
        }
        else{
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.show(getFragmentManager(), dialogTag);
        }
    }

    public MobileNumberFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment MobileNumberFragment.
     */
    public static MobileNumberFragment newInstance() {
        MobileNumberFragment fragment = new MobileNumberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        ImageView backgroundImageView = view.findViewById(R.id.background_image_view);
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        nextButton = (EvlevioButton) view.findViewById(R.id.mobile_number_next_button);

        // User mobile number field
        mobileNumberText = (EditText) view.findViewById(R.id.mobile_number_edit_text);
        mobileNumberText.addTextChangedListener(new MobileNumberFragmentFormTextWatcher(MobileNumberFragmentFormTextWatcher.MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME));

        // Saudi Arabia's international code field (disabled)
        mobileNumberInternationalCodeText = (EditText) view.findViewById(R.id.mobile_number_international_code_edit_text);
        // The international code is display-only. The stored number always uses the hard-coded
        // "966", whatever this field shows.
        mobileNumberInternationalCodeText.setEnabled(false);
        mobileNumberInternationalCodeText.setFocusable(false);

        postingProgressBar = (ProgressBar) view.findViewById(R.id.posting_progress_bar);
        postingProgressBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set already in onPause, which comes before the state is saved, so no dialog is shown in
        // that window.
        isStateAlreadySaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStateAlreadySaved = false;
        // The pending flag is cleared before showDialog runs, so the deferred dialog is shown only
        // once.
        if(pendingShowDialog){
            pendingShowDialog = false;
            showDialog();
        }
    }

    /**
     * Listen to changes in the text fields for the form and update the fragment's mobile number
     */
    private final class MobileNumberFragmentFormTextWatcher implements TextWatcher {
        private String fieldName;
        private static final String MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME = "mobileNumber";

        public MobileNumberFragmentFormTextWatcher(String fieldNameArg){
            // Call parent constructor first
            super();
            this.fieldName = fieldNameArg;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the mobile-number field updates the stored number. Any other field name is
            // ignored.
            if (this.fieldName.equals(MOBILE_NUMBER_EDIT_TEXT_FIELD_NAME)) {
                onMobileNumberChange(editable.toString());
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface MobileNumberFragmentListener {
        void onMobileNumberFragmentNextClicked(View view);
    }

}
