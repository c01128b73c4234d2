/*
 * Lists the items of an order as cards, each showing a thobe preview built from stacked image
 * layers, the item's price with VAT added, and its chosen options. onBindViewHolder loads
 * background, collar, placket, front pocket and cuff images through Glide into separate
 * ImageViews. ThobeFeaturesService builds each image path from an image URL and the fabric's color
 * code. Button overlays for collar, placket and cuff are loaded only when that feature has buttons
 * and the item has a button, and are cleared otherwise so recycled cards drop stale overlays. The
 * price text adds the VAT rate from ClientPropertiesService to the item price.
 */
package sa.evlevio.thobiapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import sa.evlevio.thobiapp.MyOrdersActivity;
import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.OrderItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so list changes appear
 * only after the caller notifies the adapter.
 */
public class OrdersItemsAdapter extends RecyclerView.Adapter<OrdersItemsAdapter.ViewHolder> {
    private List<OrderItem> orderItemsList;
    private MyOrdersActivity myOrdersActivity;

    /*
    Provide a reference to the views for each data item
    complex data items may need more than one view per item, and
    you provide access to all the views for a data item in a view holder
    */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView orderItemNoTextView;
        private TextView priceTextView;
        private TextView fabricMaterialTypeTextView;
        private TextView collarTypeTextView;
        private TextView placketTypeTextView;
        private TextView frontPocketTypeTextView;
        private TextView cuffTypeTextView;
        private TextView buttonTextView;
        /**
         * Public, unlike the other views; it holds the bottom layer of the stacked preview.
         */
        public ImageView thobeBackgroundImageView;
        private ImageView collarImageView;
        private ImageView collarButtonsImageView;
        private ImageView placketImageView;
        private ImageView placketButtonsImageView;
        private ImageView frontPocketImageView;
        private ImageView cuffImageView;
        private ImageView cuffButtonsImageView;

        /**
         * Looks up each text view and image layer once. itemView is the same view as v after
         * super(v), so all lookups search the same card.
         */
        public ViewHolder(View v, OrdersItemsAdapter ordersItemsAdapter) {
            super(v);
            this.orderItemNoTextView = v.findViewById(R.id.order_item_no_text_view);
            this.priceTextView = itemView.findViewById(R.id.price_text_view);
            this.fabricMaterialTypeTextView = itemView.findViewById(R.id.fabric_material_type_text_view);
            this.collarTypeTextView = itemView.findViewById(R.id.collar_type_text_view);
            this.placketTypeTextView = itemView.findViewById(R.id.placket_type_text_view);
            this.frontPocketTypeTextView = itemView.findViewById(R.id.front_pocket_type_text_view);
            this.cuffTypeTextView = itemView.findViewById(R.id.cuff_type_text_view);
            this.buttonTextView = itemView.findViewById(R.id.button_text_view);
            this.thobeBackgroundImageView = itemView.findViewById(R.id.thobe_background_image_view);
            this.collarImageView = itemView.findViewById(R.id.collar_image_view);
            this.collarButtonsImageView = itemView.findViewById(R.id.collar_buttons_image_view);
            this.placketImageView = itemView.findViewById(R.id.placket_image_view);
            this.placketButtonsImageView = itemView.findViewById(R.id.placket_buttons_image_view);
            this.frontPocketImageView = itemView.findViewById(R.id.front_pocket_image_view);
            this.cuffImageView = itemView.findViewById(R.id.cuff_image_view);
            this.cuffButtonsImageView = itemView.findViewById(R.id.cuff_buttons_image_view);
        }
    }

    /*
    Provides a suitable constructor
    */
    public OrdersItemsAdapter(List<OrderItem> orderItemsList, MyOrdersActivity myOrdersActivity) {
        this.orderItemsList = orderItemsList;
        this.myOrdersActivity = myOrdersActivity;
    }

    /*
    Create a new view, invoked by the layout manager
    */
    @Override
    public OrdersItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_card_view, parent, false);

        ViewHolder vh = new ViewHolder(v, this);
        return vh;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor; a null list throws
        // here.
        return orderItemsList.size();
    }

    /*
    Replace the contents of a view (invoked by the layout manager)
    */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // get element from your dataset at this position
        // replace the contents of the view with that element

        OrderItem orderItem = this.orderItemsList.get(position);

        // Singleton service used by every bind to build each layer's image path.
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // The background is one fixed file on the image host for every item; only the fabric color
        // code passed with it varies per item.
        String backgroundImagePath = Constants.IMAGE_REPOSITORY_HOST_URL + "/images/thobebackgrounds/thobe_background_v3.png";
        // Requests use the application instance as the Glide context, so they follow the
        // application lifecycle rather than the activity's. dontAnimate turns off Glide's
        // transition, so a recycled card swaps images without a fade.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(
                        backgroundImagePath, orderItem.getFabric().getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(holder.thobeBackgroundImageView);


        // Each feature's image URL is appended to the image host constant before the color code is
        // applied.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(
                        Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getCollarType().getImageUrl(), orderItem.getFabric().getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(holder.collarImageView);

        // The overlay uses the five-argument overload: the collar's own image URL plus "buttons"
        // and the button's image URL. It needs both a button-capable collar and a chosen button,
        // so an item with no button draws no overlay instead of failing on getButton().
        if (orderItem.getCollarType().isHasButtons() && orderItem.getButton() != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(
                            Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getCollarType().getImageUrl(), orderItem.getFabric().getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview, "buttons", orderItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(holder.collarButtonsImageView);
        } else {
            // Clearing cancels any pending load and removes the previous item's overlay from a
            // recycled holder. Without it, a collar without buttons could show the last card's
            // buttons.
            Glide.with(EvlevioApp.getInstance())
                    .clear(holder.collarButtonsImageView);
        }

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(
                        Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getPlacketType().getImageUrl(), orderItem.getFabric().getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(holder.placketImageView);

        // The placket overlay follows the same two-part rule as the collar overlay.
        if (orderItem.getPlacketType().isHasButtons() && orderItem.getButton() != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(
                            Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getPlacketType().getImageUrl(), orderItem.getFabric().getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview, "buttons", orderItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(holder.placketButtonsImageView);
        } else {
            Glide.with(EvlevioApp.getInstance())
                    .clear(holder.placketButtonsImageView);
        }

        // The front pocket is drawn with no button overlay, so it has no clear branch.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(
                        Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getFrontPocketType().getImageUrl(), orderItem.getFabric().getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(holder.frontPocketImageView);

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(
                        Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getCuffType().getImageUrl(), orderItem.getFabric().getColorCode(),
                        ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(holder.cuffImageView);

        // The cuff overlay follows the same two-part rule as the collar and placket overlays.
        if (orderItem.getCuffType().isHasButtons() && orderItem.getButton() != null) {
            Glide.with(EvlevioApp.getInstance())
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(
                            Constants.IMAGE_REPOSITORY_HOST_URL + orderItem.getCuffType().getImageUrl(), orderItem.getFabric().getColorCode(),
                            ThobeFeatures.ThobeFeatureIconType.preview, "buttons", orderItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(holder.cuffButtonsImageView);
        } else {
            // Same reason as the collar clear: it stops a stale cuff overlay surviving on a reused
            // card.
            Glide.with(EvlevioApp.getInstance())
                    .clear(holder.cuffButtonsImageView);
        }

        // The item id uses the same formatter as order numbers in the order list.
        holder.orderItemNoTextView.setText(Constants.orderNumberFormatter.format(orderItem.getId()));
        // The VAT rate is read on every bind. For example, price 100 with rate 0.15 gives
        // vatAmount 15 and a displayed 115. The no-decimals formatter shows no fraction digits.
        double vatRate = ClientPropertiesService.getInstance().getClientProperties().getVatRate();
        double vatAmount = orderItem.getPrice() * vatRate;
        double price = orderItem.getPrice() + vatAmount;
        String priceText = Constants.priceFormatterNoDecimals.format(price);
        holder.priceTextView.setText(priceText + "  " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text));
        holder.fabricMaterialTypeTextView.setText(orderItem.getFabric().getDisplayName());
        holder.collarTypeTextView.setText(orderItem.getCollarType().getName());
        holder.placketTypeTextView.setText(orderItem.getPlacketType().getName());
        holder.frontPocketTypeTextView.setText(orderItem.getFrontPocketType().getName());
        holder.cuffTypeTextView.setText(orderItem.getCuffType().getName());
        Button orderItemButton = orderItem.getButton();
        // Falls back to empty text when the item has no button, so a recycled card does not keep
        // the previous item's button name.
        String buttonDisplayName = orderItemButton != null ? orderItem.getButton().getDisplayName() : "";
        holder.buttonTextView.setText(buttonDisplayName);

    }

}
