/*
 * Shows the customer's orders as cards in a RecyclerView and forwards taps on each card's info and
 * pay image buttons to MyOrdersActivity. onCreateViewHolder inflates the order card layout and
 * builds a ViewHolder, which looks up its child views once and wires both buttons.
 * onBindViewHolder later fills those views from the Order at a position and stores that Order in
 * the holder. The click listeners read the stored order at tap time, so a recycled holder acts on
 * the order it was last bound to. The pay button's visibility and clickability are reset on every
 * bind because a tap on it hides it.
 */
package sa.evlevio.thobiapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import sa.evlevio.thobiapp.MyOrdersActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.constants.Constants;

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so changes to that list
 * appear only after the caller notifies the adapter.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.ViewHolder> {
    private List<Order> orderList;
    /**
     * Receives the info and pay callbacks; each ViewHolder reaches it through the adapter
     * reference passed to its constructor.
     */
    private MyOrdersActivity myOrdersActivity;

    /*
    Provide a reference to the views for each data item
    complex data items may need more than one view per item, and
    you provide access to all the views for a data item in a view holder
    */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNoTextView;
        private TextView subjectNameTextView;
        private TextView subjectHeightTextView;
        private TextView numberOfItems;
        private TextView orderTotalAmountTextView;
        private TextView orderDateTextView;
        private TextView targetSampleThobePickUpDateTextView;
        private TextView targetDeliveryDateTextView;
        private TextView orderStatusTextView;
        private ImageView infoImageButton;
        private ImageView payImageButton;
        /**
         * The order last bound to this holder, set in onBindViewHolder. It is null until the first
         * bind, so the listeners rely on binding happening before any tap.
         */
        private Order order;


        /**
         * Looks up every child view once, so binding does no further view searches.
         */
        public ViewHolder(View v, MyOrdersAdapter myOrdersAdapter) {
            super(v);
            this.orderNoTextView = (TextView) v.findViewById(R.id.order_no_text_view);
            this.subjectNameTextView = (TextView) v.findViewById(R.id.subject_name_text_view);
            this.subjectHeightTextView = (TextView) v.findViewById(R.id.subject_height_text_view);
            this.numberOfItems = (TextView) v.findViewById(R.id.number_of_items_text_view);
            this.orderTotalAmountTextView = (TextView) v.findViewById(R.id.order_total_amount_text_view);
            this.orderDateTextView = (TextView) v.findViewById(R.id.order_date_text_view);
            this.targetSampleThobePickUpDateTextView = (TextView) v.findViewById(R.id.target_sample_thobe_pick_up_date_text_view);
            this.targetDeliveryDateTextView = (TextView) v.findViewById(R.id.target_delivery_date_text_view);
            this.orderStatusTextView = (TextView) v.findViewById(R.id.order_status_text_view);
            // itemView is the same view as v after super(v), so these lookups search the same
            // card.
            this.infoImageButton = (ImageView) itemView.findViewById(R.id.info_image_button);
            this.payImageButton = (ImageView) itemView.findViewById(R.id.pay_image_button);

            // Passes only the id of the bound order, unlike the pay listener, which passes the
            // whole Order.
            this.infoImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myOrdersAdapter.myOrdersActivity.onOrderInfoImageButtonClicked(ViewHolder.this.order.getId());
                }
            });
            this.payImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself and stops taking clicks before handing the order to
                    // the activity, so a quick second tap cannot call onOrderPayImageButtonClicked
                    // again for this card. Only a later bind of an eligible order shows it again.
                    v.setClickable(false);
                    v.setVisibility(View.GONE);
                    myOrdersAdapter.myOrdersActivity.onOrderPayImageButtonClicked(ViewHolder.this.order);
                }
            });
        }
    }

    /*
    Provides a suitable constructor
    */
    public MyOrdersAdapter(List<Order> orderList, MyOrdersActivity myOrdersActivity) {
        this.orderList = orderList;
        this.myOrdersActivity = myOrdersActivity;
    }

    /*
    Create a new view, invoked by the layout manager
    */
    @Override
    public MyOrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_card_view, parent, false);

        // Passing this lets the static holder reach myOrdersActivity from its listeners.
        ViewHolder vh = new ViewHolder(v, this);
        return vh;
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor; a null list throws
        // here.
        return orderList.size();
    }

    /*
    Replace the contents of a view (invoked by the layout manager)
    */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Order order = this.orderList.get(position);
        String orderStatus = "مسترجع";
        // Switching on a null status throws NullPointerException. Statuses with no case of their
        // own fall to default, which uses the same label as the in-progress group. Several
        // statuses share one label, for example delivered and closed, or canceled and
        // canceled_customer_request.
        switch (order.getStatus()) {
            case invalid_images:
                orderStatus = "الصور غير صالحة";
                break;
            case images_review:
            case measurements_processing:
            case measurements_review:
            case pending_tailoring:
            case tailoring:
                orderStatus = "قيد التنفيذ";
                break;
            case pending_delivery:
                orderStatus = "جاهز للتوصيل";
                break;
            case in_route:
                orderStatus = "في الطريق";
                break;
            case delivered:
            case closed:
                orderStatus = "تم التوصيل";
                break;
            case failed_to_deliver:
                orderStatus = "لم يتم استلام الشحنة فتم ارجاعها";
                break;
            case pending_customer_contact:
                orderStatus = "سيتم التواصل معكم";
                break;
            case pending_customer_feedback:
                orderStatus = "بانتظار تزويدكم لنا بالمعلومات المطلوبة";
                break;
            case returned_pending_refund:
            case returned_refund_paid:
                orderStatus = "مسترجع";
                break;
            case canceled:
                orderStatus = "ملغي";
                break;
            case canceled_customer_request:
                orderStatus = "ملغي";
                break;
            case canceled_failed_to_deliver:
                orderStatus = "ملغي - لم يتم استلام الشحنة";
                break;
            case canceled_invalid_images:
                orderStatus = "ملغي - الصور غير صالحة";
                break;
            case canceled_out_of_service_range:
                orderStatus = "ملغي - خارج تغطية شركة الشحن";
                break;
            case returned_for_adjustments:
                orderStatus = "قيد التعديل";
                break;
            case on_hold:
                orderStatus = "معلق مؤقتا";
                break;
            default:
                orderStatus = "قيد التنفيذ";
                break;
        }


        // Rebuilds a plain java.util.Date from the millisecond value of the order's creation time
        // before that time is formatted.
        Date createdOn = new Date(order.getCreatedOn().getTime());
        Date imagesCreatedOn = new Date(order.getImages().getCreatedOn().getTime());

        holder.orderNoTextView.setText(Constants.orderNumberFormatter.format(order.getId()));
        // Joins the subject name from the order's images with the order's own creation date, not
        // the images' date, giving name + " - " + formatted createdOn.
        holder.subjectNameTextView.setText(order.getImages().getSubjectName().concat(" - ").concat(Constants.dateFormatter.format(createdOn)));
        // a height of 0 is shown as "-"
        if (order.getImages().getSubjectHeightMm() == 0.0) {
            holder.subjectHeightTextView.setText("-");
        } else {
            // The cast binds before the division, so the millimetre value is truncated to an int
            // and then integer-divided. For example, 1759.8 mm becomes 1759 and then 175 cm.
            int subjectHeightCm = (int) order.getImages().getSubjectHeightMm() / 10;
            holder.subjectHeightTextView.setText(subjectHeightCm + " سم");
        }
        holder.numberOfItems.setText(Constants.quantityFormatter.format(order.getNumberOfItems()));
        // The currency label is read from app resources through the application singleton, not
        // from the parent's context.
        holder.orderTotalAmountTextView.setText(Constants.priceFormatter.format(order.getTotalAmount()) + " " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text));
        holder.orderDateTextView.setText(Constants.dateFormatter.format(createdOn));
        // Stored here so the click listeners act on this order even after the holder is reused for
        // another position.
        holder.order = order;
        // A missing target date shows "-", the same placeholder used for a zero height.
        String targetSampleThobePickUpDate = "-";
        if (order.getTargetSampleThobePickUpDate() != null) {
            targetSampleThobePickUpDate = Constants.dateFormatter.format(order.getTargetSampleThobePickUpDate());
        }
        String targetDeliveryDate = "-";
        if (order.getTargetDeliveryDate() != null) {
            targetDeliveryDate = Constants.dateFormatter.format(order.getTargetDeliveryDate());
        }
        holder.targetSampleThobePickUpDateTextView.setText(targetSampleThobePickUpDate);
        holder.targetDeliveryDateTextView.setText(targetDeliveryDate);
        holder.orderStatusTextView.setText(orderStatus);
        // The info button is hidden for orders with zero items. Both branches set visibility
        // because a recycled holder keeps its last state.
        if (order.getNumberOfItems() == 0) {
            holder.infoImageButton.setVisibility(View.GONE);
        } else {
            holder.infoImageButton.setVisibility(View.VISIBLE);
        }
        // the pay button is shown only for unpaid, undelivered orders that are still being processed
        if (!order.isPaid() &&
                (order.getStatus() == Order.Status.images_review ||
                        order.getStatus() == Order.Status.measurements_processing ||
                        order.getStatus() == Order.Status.measurements_review ||
                        order.getStatus() == Order.Status.pending_customer_contact ||
                        order.getStatus() == Order.Status.pending_customer_feedback ||
                        order.getStatus() == Order.Status.pending_tailoring ||
                        order.getStatus() == Order.Status.tailoring) &&
                order.getActualDeliveryDate() == null) {
            // This also brings back a button hidden and made unclickable by an earlier pay tap on
            // this holder if the bound order is still eligible. The status list differs from the
            // label switch: it includes pending_customer_contact and pending_customer_feedback and
            // leaves out on_hold and returned_for_adjustments.
            holder.payImageButton.setVisibility(View.VISIBLE);
            // Restored explicitly because the pay listener turns clickability off when tapped.
            holder.payImageButton.setClickable(true);
        } else {
            // Only visibility changes here; clickability is left as it was, which has no effect
            // while the view is gone.
            holder.payImageButton.setVisibility(View.GONE);
        }
    }

}
