/*
 * Shows the summary screen for a finished order, filled from the order held by the hosting
 * CheckoutActivity2. onCreateView inflates the layout, binds each view into a public field and
 * copies the activity's order into the order field. It then writes the order number, subject,
 * height, item count, total and target dates into those views. The nested listener interface
 * declares the finish and pay callbacks a host can implement.
 */
package sa.evlevio.thobiapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.Date;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.views.EvlevioButton;

public class OrderCompleteFragment extends Fragment {

    /**
     * These view fields are assigned in onCreateView and stay null until it has run.
     */
    public TextView orderNumberTextView;
    public TextView subjectNameTextView;
    public TextView subjectHeightTextView;
    public TextView numberOfItemsTextView;
    public TextView totalTextView;
    public TextView targetSampleThobePickUpDateTextView;
    public TextView targetDeliveryDateTextView;

    public ImageView footerImageView;
    public FrameLayout payButtonBackground;
    public ProgressBar postingProgressBar;
    public ImageView payButtonFooterImageView;
    public ConstraintLayout onlinePaymentExamplesConstraintLayout;
    public EvlevioButton finishButton;
    public EvlevioButton payButton;

    /**
     * Holds the same order object the activity holds, taken once when the view is created.
     */
    public Order order;

    /**
     * Attaches an empty Bundle, since this fragment reads its data from the hosting activity
     * rather than from arguments.
     */
    public static OrderCompleteFragment getInstance() {
        OrderCompleteFragment fragment = new OrderCompleteFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    public OrderCompleteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_order_complete, container, false);

        ImageView backgroundImageView = rootView.findViewById(R.id.background_image_view);
        // Glide is given the application instance, so this load is tied to the application's
        // lifecycle rather than this fragment's.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        orderNumberTextView = rootView.findViewById(R.id.order_number_text_view);
        subjectNameTextView = rootView.findViewById(R.id.subject_name_text_view);
        subjectHeightTextView = rootView.findViewById(R.id.subject_height_text_view);
        numberOfItemsTextView = rootView.findViewById(R.id.number_of_items_text_view);
        totalTextView = rootView.findViewById(R.id.total_text_view);
        targetSampleThobePickUpDateTextView = rootView.findViewById(R.id.target_sample_thobe_pick_up_date_text_view);
        targetDeliveryDateTextView = rootView.findViewById(R.id.target_delivery_date_text_view);

        footerImageView = rootView.findViewById(R.id.footer);

        finishButton = rootView.findViewById(R.id.finish_button);

        payButtonBackground = rootView.findViewById(R.id.pay_button_background);
        payButton = rootView.findViewById(R.id.pay_button);
        // Setting elevation to 0 removes the button's shadow.
        payButton.setElevation(0);

        payButtonFooterImageView = rootView.findViewById(R.id.pay_button_footer);

        onlinePaymentExamplesConstraintLayout = rootView.findViewById(R.id.online_payment_examples_constraint_layout);


        postingProgressBar = rootView.findViewById(R.id.posting_progress_bar);

        // The hosting activity must be a CheckoutActivity2, or this cast throws
        // ClassCastException; when the fragment is detached, getActivity returns null and every
        // field is left unfilled.
        CheckoutActivity2 activity = (CheckoutActivity2) getActivity();
        if (activity != null) {
            order = activity.order;
            if (order != null) {
                orderNumberTextView.setText(Constants.orderNumberFormatter.format(order.getId()));
                // A plain Date is rebuilt from the millisecond value before it is passed to the
                // shared formatter.
                Date createdOn = new Date(order.getImages().getCreatedOn().getTime());
                subjectNameTextView.setText(order.getImages().getSubjectName().concat(" - ").concat(Constants.dateFormatter.format(createdOn)));
                // A height of 0 is shown as "-" instead of "0 سم".
                if (order.getImages().getSubjectHeightMm() == 0) {
                    subjectHeightTextView.setText("-");
                } else {
                    // The cast binds to the millimetre value before the division, so integer
                    // division truncates, for example 1755 mm gives 175 sm.
                    subjectHeightTextView.setText(((int) order.getImages().getSubjectHeightMm() / 10) + " سم");
                }
                numberOfItemsTextView.setText(Constants.quantityFormatter.format(order.getNumberOfItems()));
                // The formatted amount is followed by a space and the riyal label from string
                // resources.
                totalTextView.setText(Constants.priceFormatter.format(order.getTotalAmount()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text));
                // A pick-up date is shown only for the two sample-thobe measurement methods and
                // only when the date is set; a null method or date falls through to "-".
                if (order.getImages().getMeasurementMethod() != null && order.getTargetSampleThobePickUpDate() != null && (order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe || order.getImages().getMeasurementMethod() == Images.MeasurementMethod.sample_thobe_with_adjustments)) {
                    targetSampleThobePickUpDateTextView.setText(Constants.dateFormatter.format(order.getTargetSampleThobePickUpDate()));
                } else {
                    targetSampleThobePickUpDateTextView.setText("-");
                }
                targetDeliveryDateTextView.setText(Constants.dateFormatter.format(order.getTargetDeliveryDate()));
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // No work is done on resume beyond the base class.
        super.onResume();

    }

    /**
     * Callbacks for the finish and pay buttons; this class doesn't attach any click handlers
     * itself.
     */
    public interface OrderCompleteFragmentListener {
        void onOrderCompleteFragmentNextClicked(View view);

        void onOrderCompleteFragmentPayButtonClicked(View view);
    }
}
