/*
 * Shows a checkout step with a preliminary invoice that it reads from the hosting
 * CheckoutActivity2. It formats the subtotal, discount, VAT, shipping and total as riyal strings,
 * next to the selected subject and the estimated pickup and delivery days. onCreateView inflates
 * the layout, binds the views and fills them once if the activity already holds an invoice.
 * updateLayoutElements repeats the same fill later and also takes the subject's name, date and
 * height from the activity's selected images entry. The amounts and promotion details are copied
 * into fields that the host reads back through getters, and every fill path writes to views bound
 * in onCreateView, so it must run after it.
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

import java.text.DecimalFormat;
import java.util.Date;

import sa.evlevio.thobiapp.CheckoutActivity2;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.PreliminaryInvoice;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.views.EvlevioButton;

/**
 * Holds no invoice of its own: each value shown is copied from the host activity's
 * preliminaryInvoice when the view is built or when updateLayoutElements is called.
 */
public class PreliminaryInvoiceFragment extends Fragment {

    /**
     * Amounts copied from the invoice; the displayed strings are formatted from these fields, not
     * read back from the text views.
     */
    private double subtotalAmount;
    private double vatRate;
    private double vatAmount;
    private double discountAmount;
    private double shippingCost;
    private double totalAmount;
    private TextView subtotalInvoiceTextView;
    private TextView vatRateTextView;
    private TextView vatAmountTexView;
    private TextView discountAmountTextView;
    private TextView discountAmountLableTextView;
    public TextView shippingCostTextView;
    public TextView totalInvoiceTextView;
    private TextView daysToPickUpSampleThobeTextView;
    private TextView daysToDeliverTextView;
    private int daysToPickUpSampleThobe;
    private int daysToDeliver;
    /**
     * Promotion and credit details are copied from the invoice but never displayed here; they
     * exist only so the host can read them through the getters.
     */
    private Integer promotionId;
    private String promotionName;
    private String promotionCode;
    private double discountAmountFromPromotion;
    private double discountAmountFromCustomerCredit;
    /**
     * Reset to cash every time the view is created, so a type chosen earlier does not survive view
     * recreation.
     */
    private Order.PaymentType paymentType;
    /**
     * Subject name, height and image date are filled only by their setters or by
     * updateLayoutElements; onCreateView reads them but never assigns them.
     */
    private String subjectName;
    private double subjectHeight;
    private Date imagesCreatedOn;

    private TextView subjectNameTextView;
    private TextView subjectHeightTextView;
    private TextView vatMerchantNumberTextView;

    /**
     * Public views are assigned in onCreateView and stay null until then; the host reaches them
     * directly, for example to toggle the payment buttons or the progress bar.
     */
    public FrameLayout codButtonBackground;
    public FrameLayout onlinePaymentButtonBackground;
    public EvlevioButton onlinePaymentButton;
    public ConstraintLayout onlinePaymentExampleConstraintLayout;
    public EvlevioButton nextButton;
    public EvlevioButton backButton;
    public EvlevioButton codButton;
    public ProgressBar postingProgressBar;

    /**
     * Click callbacks for the payment type, next and back buttons, each given the view that was
     * clicked.
     */
    public interface PreliminaryInvoiceFragmentListener {
        void onPreliminaryInvoiceFragmentPaymentTypeClicked(View view);
        void onPreliminaryInvoiceFragmentNextClicked(View view);
        void onPreliminaryInvoiceFragmentBackClicked(View view);
    }

    /**
     * Attaches an empty argument bundle; the fragment takes all its data from the host activity,
     * not from arguments.
     */
    public static PreliminaryInvoiceFragment getInstance() {
        PreliminaryInvoiceFragment fragment = new PreliminaryInvoiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public int getDaysToDeliver() {
        return daysToDeliver;
    }

    public TextView getDaysToDeliverTextView() {
        return daysToDeliverTextView;
    }

    public int getDaysToPickUpSampleThobe() {
        return daysToPickUpSampleThobe;
    }

    public TextView getDaysToPickUpSampleThobeTextView() {
        return daysToPickUpSampleThobeTextView;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountAmountFromCustomerCredit() {
        return discountAmountFromCustomerCredit;
    }

    public double getDiscountAmountFromPromotion() {
        return discountAmountFromPromotion;
    }

    public Date getImagesCreatedOn() {
        return imagesCreatedOn;
    }

    public Order.PaymentType getPaymentType() {
        return paymentType;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public Integer getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public TextView getShippingCostTextView() {
        return shippingCostTextView;
    }

    public double getSubjectHeight() {
        return subjectHeight;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public double getSubtotalAmount() {
        return subtotalAmount;
    }

    public TextView getSubtotalInvoiceTextView() {
        return subtotalInvoiceTextView;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public TextView getTotalInvoiceTextView() {
        return totalInvoiceTextView;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public TextView getVatAmountTexView() {
        return vatAmountTexView;
    }

    public TextView getVatMerchantNumberTextView() {
        return vatMerchantNumberTextView;
    }

    public double getVatRate() {
        return vatRate;
    }

    public TextView getVatRateTextView() {
        return vatRateTextView;
    }

    /**
     * Binds every view first, because the invoice fill below and the later update methods all
     * write through these references.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preliminary_invoice, container, false);

        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.background_image_view);
        // Glide is given the application instance, so this background load is tied to the
        // application's lifecycle rather than to this fragment's.
        Glide.with(EvlevioApp.getInstance()).load(R.drawable.launch_image).into(backgroundImageView);

        subjectNameTextView = (TextView) view.findViewById(R.id.subject_name_text_view);
        subjectHeightTextView = (TextView) view.findViewById(R.id.subject_height_text_view);
        subtotalInvoiceTextView = (TextView) view.findViewById(R.id.subtotal_invoice_text_view);
        discountAmountTextView = (TextView) view.findViewById(R.id.discount_text_view);
        discountAmountLableTextView = (TextView) view.findViewById(R.id.discount_label_text_view);
        vatRateTextView = (TextView) view.findViewById(R.id.vat_rate_text_view);
        vatAmountTexView = (TextView) view.findViewById(R.id.vat_amount_text_view);
        shippingCostTextView = (TextView) view.findViewById(R.id.shipping_cost_text_view);
        totalInvoiceTextView = (TextView) view.findViewById(R.id.total_invoice_text_view);
        vatMerchantNumberTextView = (TextView) view.findViewById(R.id.vat_merchant_number_text_view);
        daysToPickUpSampleThobeTextView = (TextView) view.findViewById(R.id.days_to_pick_up_sample_thobe_text_view);
        daysToDeliverTextView = (TextView) view.findViewById(R.id.days_to_deliver_text_view);
        postingProgressBar = (ProgressBar) view.findViewById(R.id.posting_progress_bar);

        codButtonBackground = (FrameLayout) view.findViewById(R.id.cod_button_background);
        codButton = (EvlevioButton) view.findViewById(R.id.cod_button);
        onlinePaymentButtonBackground = (FrameLayout) view.findViewById(R.id.online_payment_button_background);
        onlinePaymentButton = (EvlevioButton) view.findViewById(R.id.online_payment_button);
        onlinePaymentExampleConstraintLayout = (ConstraintLayout) view.findViewById(R.id.online_payment_examples_constraint_layout);
        nextButton = (EvlevioButton) view.findViewById(R.id.preliminary_invoice_next_button);
        backButton = (EvlevioButton) view.findViewById(R.id.preliminary_invoice_back_button);

        setPaymentType(Order.PaymentType.cash);

        // The host must be a CheckoutActivity2, or this cast throws; with no invoice yet, the
        // block is skipped and the views keep their layout text.
        PreliminaryInvoice preliminaryInvoice = ((CheckoutActivity2) getActivity()).preliminaryInvoice;
        if (preliminaryInvoice != null) {

            setSubtotalAmount(preliminaryInvoice.getSubTotalAmount());
            setDiscountAmount(preliminaryInvoice.getDiscountAmount());
            setVatRate(preliminaryInvoice.getVatRate());
            setVatAmount(preliminaryInvoice.getVatAmount());
            DecimalFormat df = Constants.priceFormatter;
            // The rate is stored as a fraction, so 0.15 becomes 15.0 before formatting and is
            // shown inside parentheses with a percent sign.
            String vatRateString = df.format(vatRate * 100.0);
            String vatAmountString = df.format(vatAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String subTotalString = df.format(subtotalAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String discountAmountString = df.format(discountAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            // subjectName and imagesCreatedOn must already be set through their setters before the
            // view is created; a null name would make concat throw here.
            subjectNameTextView.setText(subjectName.concat(" - ").concat(Constants.dateFormatter.format(imagesCreatedOn)));
            // A height of zero shows "-"; any other value is cut to its whole part, so 175.9 is
            // shown as 175 followed by the unit suffix.
            if (subjectHeight == 0) subjectHeightTextView.setText("-"); else subjectHeightTextView.setText(((int) subjectHeight) + " سم");
            subtotalInvoiceTextView.setText(subTotalString);
            // The discount row and its label are hidden together when there is no positive
            // discount; this path never makes them visible again, since the views are freshly
            // inflated.
            if (discountAmount > 0) {
                discountAmountTextView.setText(discountAmountString);
            } else {
                discountAmountTextView.setVisibility(View.GONE);
                discountAmountLableTextView.setVisibility(View.GONE);
            }
            vatRateTextView.setText("(" + vatRateString + "%)");
            vatAmountTexView.setText(vatAmountString);
            vatMerchantNumberTextView.setText(preliminaryInvoice.getVatMerchantNumber());

            // The promotion and credit values are stored for the host only; shipping and total are
            // set here and then formatted from the fields through their getters.
            setShippingCost(preliminaryInvoice.getShippingAmount());
            setTotalAmount(preliminaryInvoice.getTotalAmount());
            setPromotionId(preliminaryInvoice.getPromotionId());
            setPromotionName(preliminaryInvoice.getPromotionName());
            setPromotionCode(preliminaryInvoice.getPromotionCode());
            setDiscountAmountFromCustomerCredit(preliminaryInvoice.getDiscountAmountFromCustomerCredit());
            setDiscountAmountFromPromotion(preliminaryInvoice.getDiscountAmountFromPromotion());

            String shippingCostString = df.format(getShippingCost()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String totalInvoiceString = df.format(getTotalAmount()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            shippingCostTextView.setText(shippingCostString);
            totalInvoiceTextView.setText(totalInvoiceString);

            CheckoutActivity2 activity = (CheckoutActivity2) getActivity();
            int daysToPickUpSampleThobe = 0;
            // Subjects measured from images need no sample thobe pickup, so the estimate is forced
            // to zero, which displayDaysText shows as "-".
            if (activity.imagesList.get(activity.selectedSubjectIndex).getMeasurementMethod() == Images.MeasurementMethod.images)
                daysToPickUpSampleThobe = 0;
            else
                daysToPickUpSampleThobe = preliminaryInvoice.getDaysToPickUpSampleThobe();
            updateDaysToPickUpSampleThobe(daysToPickUpSampleThobe);
            updateDaysToDeliver(preliminaryInvoice.getDaysToDeliver());
        }

        return view;
    }

    public void setDaysToDeliver(int daysToDeliver) {
        this.daysToDeliver = daysToDeliver;
    }

    /**
     * The setters for text views swap the reference that the fill and update methods write to;
     * they do not copy any text across.
     */
    public void setDaysToDeliverTextView(TextView daysToDeliverTextView) {
        this.daysToDeliverTextView = daysToDeliverTextView;
    }

    public void setDaysToPickUpSampleThobe(int daysToPickUpSampleThobe) {
        this.daysToPickUpSampleThobe = daysToPickUpSampleThobe;
    }

    public void setDaysToPickUpSampleThobeTextView(TextView daysToPickUpSampleThobeTextView) {
        this.daysToPickUpSampleThobeTextView = daysToPickUpSampleThobeTextView;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountAmountFromCustomerCredit(double discountAmountFromCustomerCredit) {
        this.discountAmountFromCustomerCredit = discountAmountFromCustomerCredit;
    }

    public void setDiscountAmountFromPromotion(double discountAmountFromPromotion) {
        this.discountAmountFromPromotion = discountAmountFromPromotion;
    }

    public void setImagesCreatedOn(Date imagesCreatedOn) {
        this.imagesCreatedOn = imagesCreatedOn;
    }

    public void setPaymentType(Order.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setShippingCost(double shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setShippingCostTextView(TextView shippingCostTextView) {
        this.shippingCostTextView = shippingCostTextView;
    }

    public void setSubjectHeight(double subjectHeight) {
        this.subjectHeight = subjectHeight;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubtotalAmount(double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public void setSubtotalInvoiceTextView(TextView subtotalInvoiceTextView) {
        this.subtotalInvoiceTextView = subtotalInvoiceTextView;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalInvoiceTextView(TextView totalInvoiceTextView) {
        this.totalInvoiceTextView = totalInvoiceTextView;
    }

    public void setVatAmount(double vatAmount) {
        this.vatAmount = vatAmount;
    }

    public void setVatAmountTexView(TextView vatAmountTexView) {
        this.vatAmountTexView = vatAmountTexView;
    }

    public void setVatMerchantNumberTextView(TextView vatMerchantNumberTextView) {
        this.vatMerchantNumberTextView = vatMerchantNumberTextView;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }

    public void setVatRateTextView(TextView vatRateTextView) {
        this.vatRateTextView = vatRateTextView;
    }

    /**
     * Stores the value and writes its text at once, so the text view must already be bound by
     * onCreateView.
     */
    public void updateDaysToDeliver(int daysToDeliver) {
        this.daysToDeliver = daysToDeliver;
        daysToDeliverTextView.setText(displayDaysText(daysToDeliver));
    }

    /**
     * Same as updateDaysToDeliver, but for the pickup estimate; onCreateView and
     * updateLayoutElements pass zero here for image-measured subjects.
     */
    public void updateDaysToPickUpSampleThobe(int daysToPickUpSampleThobe) {
        this.daysToPickUpSampleThobe = daysToPickUpSampleThobe;
        daysToPickUpSampleThobeTextView.setText(displayDaysText(daysToPickUpSampleThobe));
    }

    /**
     * Refills every invoice view from the activity's current invoice and selected subject, for
     * example after either one changes; it does nothing if the fragment is detached or no invoice
     * exists yet.
     */
    public void updateLayoutElements() {

        CheckoutActivity2 activity = (CheckoutActivity2) getActivity();
        if (activity != null && activity.preliminaryInvoice != null) {

            setSubjectName(activity.imagesList.get(activity.selectedSubjectIndex).getSubjectName());
            setImagesCreatedOn(activity.imagesList.get(activity.selectedSubjectIndex).getCreatedOn());
            // The stored height is divided by 10, so 1755 becomes 175.5, which the display line
            // below cuts to 175.
            setSubjectHeight(activity.imagesList.get(activity.selectedSubjectIndex).getSubjectHeightMm() / 10.0);

            setSubtotalAmount(activity.preliminaryInvoice.getSubTotalAmount());
            setDiscountAmount(activity.preliminaryInvoice.getDiscountAmount());
            setVatRate(activity.preliminaryInvoice.getVatRate());
            setVatAmount(activity.preliminaryInvoice.getVatAmount());
            DecimalFormat df = Constants.priceFormatter;
            String vatRateString = df.format(vatRate * 100.0);
            String vatAmountString = df.format(vatAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String subTotalString = df.format(subtotalAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String discountAmountString = df.format(discountAmount) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            subjectNameTextView.setText(subjectName.concat(" - ").concat(Constants.dateFormatter.format(imagesCreatedOn)));
            if (subjectHeight == 0) subjectHeightTextView.setText("-"); else subjectHeightTextView.setText(((int) subjectHeight) + " سم");
            subtotalInvoiceTextView.setText(subTotalString);
            // The discount row and its label are hidden together, so the label never shows without
            // an amount; a reload with a discount shows both again.
            if (discountAmount > 0) {
                discountAmountTextView.setText(discountAmountString);
                discountAmountTextView.setVisibility(View.VISIBLE);
                discountAmountLableTextView.setVisibility(View.VISIBLE);
            } else {
                discountAmountTextView.setVisibility(View.GONE);
                discountAmountLableTextView.setVisibility(View.GONE);
            }
            vatRateTextView.setText("(" + vatRateString + "%)");
            vatAmountTexView.setText(vatAmountString);
            vatMerchantNumberTextView.setText(activity.preliminaryInvoice.getVatMerchantNumber());

            // Shipping and total are taken as the invoice gives them; this method does not
            // recompute the total the way updateShippingCost does.
            setShippingCost(activity.preliminaryInvoice.getShippingAmount());
            setTotalAmount(activity.preliminaryInvoice.getTotalAmount());
            setPromotionId(activity.preliminaryInvoice.getPromotionId());
            setPromotionName(activity.preliminaryInvoice.getPromotionName());
            setPromotionCode(activity.preliminaryInvoice.getPromotionCode());
            setDiscountAmountFromCustomerCredit(activity.preliminaryInvoice.getDiscountAmountFromCustomerCredit());
            setDiscountAmountFromPromotion(activity.preliminaryInvoice.getDiscountAmountFromPromotion());

            String shippingCostString = df.format(getShippingCost()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            String totalInvoiceString = df.format(getTotalAmount()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text);
            shippingCostTextView.setText(shippingCostString);
            totalInvoiceTextView.setText(totalInvoiceString);

            // The pickup choice repeats the one in onCreateView: image-measured subjects get zero,
            // all others get the invoice's estimate.
            int daysToPickUpSampleThobe = 0;
            if (activity.imagesList.get(activity.selectedSubjectIndex).getMeasurementMethod() == Images.MeasurementMethod.images)
                daysToPickUpSampleThobe = 0;
            else
                daysToPickUpSampleThobe = activity.preliminaryInvoice.getDaysToPickUpSampleThobe();
            updateDaysToPickUpSampleThobe(daysToPickUpSampleThobe);
            updateDaysToDeliver(activity.preliminaryInvoice.getDaysToDeliver());
        }
    }

    /**
     * Changes only the fields. The shipping and total text views keep their old text until the
     * caller sets them. The total is rebuilt here from subtotal less discount, VAT and the new
     * shipping cost: 100 - 10 + 15 + 20 gives 125.
     */
    public void updateShippingCost(double shippingCost) {
        this.shippingCost = shippingCost;
        this.totalAmount = subtotalAmount - discountAmount + vatAmount + shippingCost;
    }

    /**
     * Builds the Arabic estimate text: 0 gives "-", 1 and 2 have fixed phrases, 3 to 10 append one
     * plural form after the number, and 11 and above, as well as negative values, append another
     * form. For example, 5 gives "5 " plus the 3-to-10 phrase, and 14 gives "14 " plus the other
     * phrase.
     */
    private String displayDaysText(int days) {
        String daysText;
        switch (days) {
            case 0: daysText = "-"; break;
            case 1: daysText = "يوم واحد تقريباً"; break;
            case 2: daysText = "يومين تقريباً"; break;
            // Negative values skip the 3-to-10 range check and fall to the else branch, so -1 is
            // shown with the same phrase as 14.
            default:
                if (days > 2 && days < 11) {
                    daysText = days + " أيام تقريباً";
                }  else {
                    daysText = days + " يوم تقريباً";
                }
        }
        return daysText;
    }
}
