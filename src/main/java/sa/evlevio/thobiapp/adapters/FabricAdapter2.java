/*
 * Shows fabrics as selectable cards. Each card has a name, a preview image and a price including
 * VAT, a struck-through standard price when the fabric is cheaper, season and material icons, new
 * or best-seller badges and an unavailable marker. A tap clears the highlight on every holder the
 * adapter has made, highlights the card, reports its position to the fragment's listener and marks
 * the pager as having a fabric selected. Until that flag is set, each bind of a clickable card
 * auto-clicks it, so the first available card becomes the default selection. After that, binds
 * only re-highlight and re-report the card whose fabric equals the pager's selectedFabric, and a
 * separate image button on each card reports that fabric's full preview path.
 */
package sa.evlevio.thobiapp.adapters;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.fragments.FabricFragment2;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

public class FabricAdapter2 extends RecyclerView.Adapter<FabricAdapter2.ViewHolder> {

    private static final String TAG = "FabricAdapter";

    /**
     * A copy of the list given to the constructor; card positions, including the cardPosition the
     * image button reads, index into this copy.
     */
    public List<Fabric> fabrics;
    /**
     * Every holder ever created, kept so clearSelection can reset cards that are not currently
     * bound.
     */
    private ArrayList<ViewHolder> viewHolders;

    public FabricAdapter2(List<Fabric> fabrics, FabricFragment2 fabricFragment2) {
        this.fabricFragment = fabricFragment2;
        this.fabrics = new ArrayList<Fabric>(fabrics);
        this.viewHolders = new ArrayList<FabricAdapter2.ViewHolder>(this.fabrics.size());
    }

    /**
     * Resets every known card's background; it must run before the tapped card gets its selected
     * drawable, or the new highlight would be cleared too.
     */
    public void clearSelection() {
        for (int i = 0; i < viewHolders.size(); i++) {
            ViewHolder viewHolder = viewHolders.get(i);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected Bitmap bitmap;

        protected TextView fabricName;
        protected ImageView fabricImage;
        protected TextView fabricPrice;
        protected TextView fabricPriceDecimals;
        protected TextView fabricPriceLabel;
        protected TextView standardPrice;
        protected TextView standardPriceDecimals;
        protected ImageView standardPriceStrikeThrough;
        protected TextView fabricDescription;
        protected ImageView viewImageFloatingActionButton;
        protected ImageView fabricTypeIcon;
        protected ImageView fabricMaterialIcon;

        protected ImageView fabricSpecialIcon;

        protected ImageView fabricSaleIcon;

        protected ImageView fabricUnavailableImageView;

        ThobeFeaturesService thobeFeaturesService;

        protected FabricAdapter2 fabricAdapter;

        /**
         * Position last bound to this holder; both listeners are built once here and read it when
         * tapped, so they act on the fabric currently shown.
         */
        protected int cardPosition;


        public ViewHolder(View view, FabricAdapter2 fabricAdapter) {
            super(view);
            thobeFeaturesService = ThobeFeaturesService.getInstance();

            this.fabricName = (TextView) view.findViewById(R.id.fabric_feature_name_text_view);
            this.fabricImage = (ImageView) view.findViewById(R.id.fabric_feature_image_view);

            this.fabricPrice = (TextView) view.findViewById(R.id.fabric_price_text_view);
            this.fabricPriceDecimals = (TextView) view.findViewById(R.id.fabric_price_decimals_text_view);
            this.fabricPriceLabel = (TextView) view.findViewById(R.id.fabric_price_label_text_view);
            this.standardPrice = (TextView) view.findViewById(R.id.fabric_standard_price_text_view);
            this.standardPriceDecimals = (TextView) view.findViewById(R.id.fabric_standard_price_decimals_text_view);
            this.standardPriceStrikeThrough = (ImageView) view.findViewById(R.id.fabric_standard_price_strike_through);
            this.fabricDescription = (TextView) view.findViewById(R.id.fabric_description_text_view);

            this.viewImageFloatingActionButton = (ImageView) view.findViewById(R.id.view_image_floating_action_button);

            this.fabricTypeIcon = (ImageView) view.findViewById(R.id.fabric_type_icon_image_view);

            this.fabricMaterialIcon = (ImageView) view.findViewById(R.id.fabric_material_icon_image_view);

            this.fabricSpecialIcon = (ImageView) view.findViewById(R.id.fabric_special_icon_image_view);

            this.fabricSaleIcon = (ImageView) view.findViewById(R.id.fabric_sale_icon_image_view);

            this.fabricUnavailableImageView = (ImageView) view.findViewById(R.id.fabric_unavailable_image_view);

            this.fabricAdapter = fabricAdapter;

            this.cardPosition = 0;

//TODO how can I implement Click Listener so that it targets a wide range of elements including text and images
            //TODO maybe use the addOnItemTouchListener and addOnItemTouchListener
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fabricAdapter.clearSelection();

                    v.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));

                    // Reports the position first, then marks the pager as having a selection. From
                    // then on, binds highlight the card by equals instead of auto-clicking the
                    // first available card.
                    fabricAdapter.fabricFragment.fragmentInteractionListener.onFabricFragmentFabricClicked(cardPosition);

                    fabricAdapter.fabricFragment.sectionsPagerAdapter.setFabricSelected(true);
                }
            });


            // Sends the listener the preview path, built with the extra true flag, for the fabric
            // at the holder's current position.
            this.viewImageFloatingActionButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {
                        fabricAdapter.fabricFragment.fragmentInteractionListener.onFabricFragmentViewImageFloatingActionButtonClicked(thobeFeaturesService.constructThobeFeatureImagePath
                                (Constants.IMAGE_REPOSITORY_HOST_URL + fabricAdapter.fabrics.get(cardPosition).getImageUrl(),
                                        fabricAdapter.fabrics.get(cardPosition).getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, true));
                        }
                    }
            );



            // Default visibility for a freshly inflated card. Bind later changes only the standard
            // price, strike-through, sale, special and unavailable views, so both price-decimals
            // views stay GONE while their text is still set.
            this.fabricPrice.setVisibility(View.VISIBLE);
            this.fabricPriceDecimals.setVisibility(View.GONE);
            this.fabricPriceLabel.setVisibility(View.VISIBLE);
            this.fabricDescription.setVisibility(View.VISIBLE);
            this.standardPrice.setVisibility(View.GONE);
            this.standardPriceDecimals.setVisibility(View.GONE);
            this.standardPriceStrikeThrough.setVisibility(View.GONE);
            this.fabricTypeIcon.setVisibility(View.VISIBLE);
            this.fabricMaterialIcon.setVisibility(View.VISIBLE);
            this.fabricSpecialIcon.setVisibility(View.INVISIBLE);
            this.fabricSaleIcon.setVisibility(View.INVISIBLE);
            this.fabricUnavailableImageView.setVisibility(View.GONE);


        }

    }

    /**
     * Formats the amount with the shared price formatter and returns the text from the first dot
     * onward, dot included; for a formatted value of 115.50 it returns .50. The formatted text
     * must contain a dot, since indexOf would otherwise give -1 to substring.
     */
    public String getTheDecimalPartOfADouble(double amount){
        String price = String.valueOf(Constants.priceFormatter.format(amount));

        String decimals = price.substring(price.indexOf("."));

        return decimals;
    }

    @Override
    public void onBindViewHolder(FabricAdapter2.ViewHolder holder, int position) {
        // Recycled holders may still show another card's highlight, so the background is cleared
        // before the selection logic at the end re-applies it.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        String fabricDisplayName = this.fabrics.get(position).getDisplayName();

        Log.d("FabricAdapter", "onBindViewHolder case1, fabrics size:" + fabrics.size());
        // Badges are hidden first because recycled holders may still show ones from a previous
        // fabric; the checks below show them again only when they apply.
        holder.fabricSpecialIcon.setVisibility(View.INVISIBLE);
        holder.fabricSaleIcon.setVisibility(View.INVISIBLE);

        holder.fabricName.setText(fabricDisplayName);

        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath
                        (
                                Constants.IMAGE_REPOSITORY_HOST_URL + this.fabrics.get(position).getImageUrl(),
                                this.fabrics.get(position).getColorCode(),
                                ThobeFeatures.ThobeFeatureIconType.preview
                                ))
                .into(holder.fabricImage);

        // Both prices add VAT as price times rate. With a rate of 0.15, a thobe price of 100
        // becomes 115 and a standard price of 120 becomes 138; since 115 is below 138, the sale
        // branch shows the standard price struck through with the sale icon.
        ClientPropertiesService clientPropertiesService = ClientPropertiesService.getInstance();
        double vatRate = clientPropertiesService.getClientProperties().getVatRate();

        double fabricPriceWithoutVat = this.fabrics.get(position).getThobePrice();

        double fabricVatAmount = fabricPriceWithoutVat * vatRate;

        double fabricPrice = fabricPriceWithoutVat + fabricVatAmount;

        double fabricPriceWithoutVatStandard = this.fabrics.get(position).getThobeStandardPrice();

        double fabricVatAmountStandard = fabricPriceWithoutVatStandard * vatRate;

        double fabricPriceStandard = fabricPriceWithoutVatStandard + fabricVatAmountStandard;

        // The whole part and the decimals go to separate views; the decimals come from
        // getTheDecimalPartOfADouble.
        holder.fabricPrice.setText(Constants.priceFormatterNoDecimals.format(fabricPrice));

        holder.fabricPriceDecimals.setText(getTheDecimalPartOfADouble(fabricPrice));

        if (fabricPrice < fabricPriceStandard) {

            holder.standardPrice.setVisibility(View.VISIBLE);

            // The standard price is cast to int before formatting, which drops its fraction, so
            // 138.9 is passed in as 138.
            holder.standardPrice.setText(Constants.priceFormatterNoDecimals.format((int) fabricPriceStandard));

            holder.standardPriceDecimals.setText(getTheDecimalPartOfADouble(fabricPriceStandard));

            holder.standardPriceStrikeThrough.setVisibility(View.VISIBLE);
            holder.fabricSaleIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_sale));
            holder.fabricSaleIcon.setVisibility(View.VISIBLE);

        }
        else {
            holder.standardPrice.setVisibility(View.GONE);
            holder.standardPriceStrikeThrough.setVisibility(View.GONE);
            holder.fabricSaleIcon.setVisibility(View.INVISIBLE);
        }

        //TODO How can we use new object instead of String to select from a list set of values in a Java class (Fabric)??
        switch (this.fabrics.get(position).getSeason()) {
            case summer:
                holder.fabricTypeIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_summer));
                holder.fabricTypeIcon.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                holder.fabricMaterialIcon.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.color_primary_dark)));
                holder.viewImageFloatingActionButton.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.black)));
                break;
            case winter:
                holder.fabricTypeIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_winter));
                holder.fabricTypeIcon.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.white)));
                holder.fabricMaterialIcon.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.white)));
                holder.viewImageFloatingActionButton.setImageTintList(ColorStateList.valueOf(EvlevioApp.getInstance().getColor(R.color.white)));
                break;

        }

        // A material type outside these cases leaves the previous drawable in place on a recycled
        // holder.
        switch (this.fabrics.get(position).getMaterialType()) {
            case wool:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_lamb));
                break;
            case cotton:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_cotton));
                break;
            case viscose:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_wood));
                break;
            case polyester:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_cloth));
                break;
            case polyester_silk:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_polyester_silk));
                break;
            case polyester_cotton:
                holder.fabricMaterialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_polyester_cotton));
                break;
        }

        //TODO! check to see if this can still be implemented in the new design where we will display most new offerings and best sellers upfront to customers
        // (begin)
        if (fabrics.get(position).isNewOffering()) {
            holder.fabricSpecialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_new));
            holder.fabricSpecialIcon.setVisibility(View.VISIBLE);
        }
        // Checked after the new-offering badge, so a fabric that is both shows the best-seller
        // drawable.
        if (fabrics.get(position).isTopSeller()) {
            holder.fabricSpecialIcon.setImageDrawable(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.ic_best_seller));
            holder.fabricSpecialIcon.setVisibility(View.VISIBLE);
        }
        //TODO! check to see if this can still be implemented in the new design where we will display most new offerings and best sellers upfront to customers
        // (end)

        if (this.fabrics.get(position).isAvailableForNewCustomers()) {
            holder.fabricUnavailableImageView.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
        } else {
            holder.fabricUnavailableImageView.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(false);
        }
        holder.fabricDescription.setText(this.fabrics.get(position).getDescription());

        // Must be set before the selection logic below, which reports this position and whose
        // auto-click reaches the listener that reads it.
        holder.cardPosition = position;

        // Once a fabric is selected, each bind of its card reports the position to the listener
        // again, so scrolling that card back into view notifies the listener once more.
        if(this.fabricFragment.sectionsPagerAdapter.isFabricSelected()){
                if(this.fabricFragment.sectionsPagerAdapter.selectedFabric.equals(this.fabrics.get(position))){
                    holder.itemView.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));
                    this.fabricFragment.fragmentInteractionListener.onFabricFragmentFabricClicked(holder.cardPosition);

                }
        }
        else{
            // Nothing selected yet: select the first card the user could tap by default
            if(holder.itemView.isClickable()){
                // callOnClick invokes the listener directly, so it is called only for a card left
                // clickable above, and it sets fabricSelected so later binds take the first branch.
                holder.itemView.callOnClick();

            }

        }

    }

    @Override
    public int getItemCount() {
        return this.fabrics.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is recorded as it is created so a later click can clear all of them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_card_view_5, parent, false);
        ViewHolder vh = new ViewHolder(view, this);
        this.viewHolders.add(vh);
        return vh;
    }

    /**
     * The owning fragment; its listener receives clicks, and its sectionsPagerAdapter holds the
     * selection flag and the selected fabric.
     */
    private FabricFragment2 fabricFragment;

}
