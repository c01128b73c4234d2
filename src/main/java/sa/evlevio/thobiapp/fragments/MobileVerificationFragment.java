/*
 * Shows a four-box entry screen for a mobile verification code. If the host activity already holds
 * a code received by SMS, the screen fills it in. The code is read from CheckoutActivity2 or
 * CustomerAccountRetrievalActivity; any other host leaves the boxes blank. Each of the first three
 * boxes moves focus to the next box once it holds one character, so digits can be typed in
 * sequence. The widgets are kept in public fields. Apart from the focus watchers, nothing here
 * reacts to input: the next button gets no click handler, and the progress bar starts hidden.
 */
package sa.evlevio.thobiapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.CustomerAccountRetrievalActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.views.BoldTextView;
import sa.evlevio.thobiapp.views.StandardTextView;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Fragment class for the mobile number verification screen
 */
public class MobileVerificationFragment extends Fragment {

    // UI Widgets
    public StandardTextView standardTextView;
    public BoldTextView codeEditTextLabel;
    /**
     * The four boxes hold one digit each, in order from the first to the fourth.
     */
    public EditText mobileVerificationCodeEditText1;
    public EditText mobileVerificationCodeEditText2;
    public EditText mobileVerificationCodeEditText3;
    public EditText mobileVerificationCodeEditText4;
    public EvlevioButton nextButton;
    public ProgressBar postingProgressBar;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MobileVerificationFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment MobileVerificationFragment.
     */
    public static MobileVerificationFragment getInstance() {
        // The argument Bundle stays empty; nothing is passed in.
        MobileVerificationFragment fragment = new MobileVerificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobile_verification, container, false);
        // Glide loads the launch image through the application context, not this fragment.
        ImageView backgroundImageView = view.findViewById(R.id.background_image_view);
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        standardTextView = (StandardTextView) view.findViewById(R.id.verifying_mobile_message_text_view);
        codeEditTextLabel = (BoldTextView) view.findViewById(R.id.code_edit_text_label);
        mobileVerificationCodeEditText1 = (EditText) view.findViewById(R.id.mobile_verification_code_edit_text_1);
        mobileVerificationCodeEditText2 = (EditText) view.findViewById(R.id.mobile_verification_code_edit_text_2);
        mobileVerificationCodeEditText3 = (EditText) view.findViewById(R.id.mobile_verification_code_edit_text_3);
        mobileVerificationCodeEditText4 = (EditText) view.findViewById(R.id.mobile_verification_code_edit_text_4);
        // Fill verification code EditText fields
        String mobileNumberVerificationCodeReceivedViaSMS = "";
        // The local stays an empty string for any other host, which skips the prefill below.
        if(getActivity() instanceof CheckoutActivity2){
            mobileNumberVerificationCodeReceivedViaSMS = ((CheckoutActivity2) getActivity()).mobileNumberVerificationCodeReceivedViaSMS;
        }else if(getActivity() instanceof CustomerAccountRetrievalActivity){
            mobileNumberVerificationCodeReceivedViaSMS = ((CustomerAccountRetrievalActivity) getActivity()).mobileNumberVerificationCodeReceivedViaSMS;
        }
        // A null or empty code leaves the boxes empty. Any other code must have at least four
        // characters, or charAt throws; characters after the fourth are ignored. For "4821" the
        // boxes get 4, 8, 2 and 1.
        if(mobileNumberVerificationCodeReceivedViaSMS != null && !mobileNumberVerificationCodeReceivedViaSMS.equals("")) {
            // The prefill runs before the watchers are added, so filling the boxes does not move
            // focus.
            mobileVerificationCodeEditText1.setText(mobileNumberVerificationCodeReceivedViaSMS.charAt(0)+"");
            mobileVerificationCodeEditText2.setText(mobileNumberVerificationCodeReceivedViaSMS.charAt(1)+"");
            mobileVerificationCodeEditText3.setText(mobileNumberVerificationCodeReceivedViaSMS.charAt(2)+"");
            mobileVerificationCodeEditText4.setText(mobileNumberVerificationCodeReceivedViaSMS.charAt(3)+"");
        }

        // Move focus to the next field once a digit is entered
        mobileVerificationCodeEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Focus moves only when the box holds exactly one character. Clearing a box does
                // not move focus back, and pasting two characters does not advance.
                if(mobileVerificationCodeEditText1.getText().toString().length()==1)
                {
                    mobileVerificationCodeEditText2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mobileVerificationCodeEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(mobileVerificationCodeEditText2.getText().toString().length()==1)
                {
                    mobileVerificationCodeEditText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mobileVerificationCodeEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The fourth box has no watcher, so focus stays on it after the last digit.
                if(mobileVerificationCodeEditText3.getText().toString().length()==1)
                {
                    mobileVerificationCodeEditText4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // No click listener is set on this button here.
        nextButton = (EvlevioButton) view.findViewById(R.id.mobile_verification_next_button);

        postingProgressBar = (ProgressBar) view.findViewById(R.id.posting_progress_bar);
        // Hidden at first; the public field lets other code show it while a request runs.
        postingProgressBar.setVisibility(View.GONE);

        return view;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface onFragmentInteractionListener {
        /**
         * The host is not checked for this interface here, unlike the sensor fragment's onAttach
         * check.
         */
        void onMobileVerificationFragmentNextClicked(View view);
    }

}
