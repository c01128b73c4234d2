/*
 * Shows four checkboxes and a next button that starts disabled, with its text and icon tinted
 * color_third. isAllChecked reports whether every box is ticked. The listener arrives only through
 * newInstance.
 */
package sa.evlevio.thobiapp.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.views.EvlevioButton;

public class ChecklistFragment extends Fragment {

    /**
     * Set only by newInstance, not from the Bundle, so an instance the system recreates through
     * the default constructor has it null.
     */
    private ChecklistFragmentListener checklistFragmentListener;

    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

    public EvlevioButton nextButton;

    public static ChecklistFragment newInstance(ChecklistFragment.ChecklistFragmentListener checklistFragmentListener) {
        ChecklistFragment fragment = new ChecklistFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        fragment.checklistFragmentListener = checklistFragmentListener;
        return fragment;
    }

    /**
     * True only when all four boxes are ticked. It reads views assigned in onCreateView, so the
     * view must exist first.
     */
    public boolean isAllChecked() {
        return checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked() && checkBox4.isChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);

        ImageView launchImageView = view.findViewById(R.id.background_image_view);
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(launchImageView);

        checkBox1 = view.findViewById(R.id.checkBox_1);
        checkBox2 = view.findViewById(R.id.checkBox_2);
        checkBox3 = view.findViewById(R.id.checkBox_3);
        checkBox4 = view.findViewById(R.id.checkBox_4);

        nextButton = view.findViewById(R.id.checklist_next_button);

        // Disabled from the start, and the text and compound drawable tints both use color_third.
        nextButton.setEnabled(false);
        nextButton.setTextColor(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));

        nextButton.setCompoundDrawableTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_third)));

        return view;
    }

    /**
     * Host callbacks for box clicks and for the next and back buttons.
     */
    public interface ChecklistFragmentListener {
        void onCheckBoxClicked(View v);
        void onChecklistFragmentNextClicked(View v);

        void onChecklistFragmentBackClicked(View v);
    }
}
