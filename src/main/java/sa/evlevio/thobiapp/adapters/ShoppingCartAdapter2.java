/*
 * Shows each shopping-cart item as a card: a thobe preview built from stacked Glide image layers,
 * the fabric name, the quantity, and a VAT-inclusive total price. Every image path comes from
 * ThobeFeaturesService and is tinted with the fabric colour code. The decrease, increase and
 * delete taps on a card go from its ViewHolder to the ShoppingCartAdapterListener, along with the
 * holder's adapter position. The adapter never changes the item list itself, so the listener's
 * owner must update the list and notify the adapter.
 */
package sa.evlevio.thobiapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ClientPropertiesService;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

public class ShoppingCartAdapter2 extends RecyclerView.Adapter<ShoppingCartAdapter2.ViewHolder>{

    /**
     * Passed to every holder at creation; the holders keep it only through a weak reference.
     */
    private ShoppingCartAdapterListener listener;
    /**
     * Kept by reference and read by position on each bind, so changes the owner makes appear after
     * the adapter is notified.
     */
    private List<ShoppingCartItem> shoppingCartItemList;
    /**
     * Each holder from onCreateViewHolder is appended here and never removed; the initial capacity
     * only presizes the list.
     */
    private ArrayList<ViewHolder> viewHolders;

    /**
     * Each callback gets the holder's getAdapterPosition() at click time; this is
     * RecyclerView.NO_POSITION (-1) if the item is no longer bound to an adapter position.
     */
    public interface ShoppingCartAdapterListener{
        public void OnQuantityDecreaseImageButtonClick(int cardPosition);
        public void OnQuantityIncreaseImageButtonClick(int cardPosition);
        public void OnDeleteImageButtonClick(int cardPosition);
    }

    /**
     * The list must be non-null, because its size is read here to presize the holder list.
     */
    public ShoppingCartAdapter2(ShoppingCartAdapterListener listener, List<ShoppingCartItem> shoppingCartItemList){
        this.listener = listener;
        this.viewHolders = new ArrayList<>(shoppingCartItemList.size());
        this.shoppingCartItemList = shoppingCartItemList;
    }

    @Override
    public int getItemCount() {
        // Follows the backing list's current size, so the count changes as soon as the owner
        // changes the list.
        return shoppingCartItemList.size();
    }
    @Override
    public void onBindViewHolder(final ViewHolder shoppingCartItemCardViewHolder, int cardPosition) {
        ShoppingCartItem shoppingCartItem = shoppingCartItemList.get(cardPosition);
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();
        // One RequestManager for the application context, so these loads are not tied to an
        // activity's lifecycle.
        RequestManager requestManager = Glide.with(EvlevioApp.getInstance());

        // The background layer always uses the same base image; only the fabric colour code
        // changes its path.
        String thobeBackgroundPath = Constants.IMAGE_REPOSITORY_HOST_URL + "/images/thobebackgrounds/thobe_background_v3.png";

        requestManager
                .load(thobeFeaturesService.constructThobeFeatureImagePath(thobeBackgroundPath, shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(shoppingCartItemCardViewHolder.thobeBackgroundImageView);

        requestManager
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+
                        shoppingCartItem.getCollarType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(shoppingCartItemCardViewHolder.collarImageView);

        // The buttons overlay for the collar needs both a collar style with buttons and a chosen
        // button; the two extra arguments ("buttons" and the button image URL) extend the collar's
        // preview path.
        if(shoppingCartItem.getCollarType().isHasButtons() && shoppingCartItem.getButton()!=null) {
            requestManager
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL +
                            shoppingCartItem.getCollarType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", shoppingCartItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(shoppingCartItemCardViewHolder.collarButtonsImageView);
        }else
        {
            // Clearing cancels any pending load and empties the view, so a recycled card does not
            // show buttons from an earlier item.
            Glide.with(EvlevioApp.getInstance())
                    .clear(shoppingCartItemCardViewHolder.collarButtonsImageView);
        }

        requestManager
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+
                        shoppingCartItem.getPlacketType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(shoppingCartItemCardViewHolder.placketImageView);

        // Same rule as the collar: a placket overlay appears only when the placket has buttons and
        // a button is set.
        if(shoppingCartItem.getPlacketType().isHasButtons() && shoppingCartItem.getButton()!=null) {
            requestManager
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL +
                            shoppingCartItem.getPlacketType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", shoppingCartItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(shoppingCartItemCardViewHolder.placketButtonsImageView);
        }else
        {
            Glide.with(EvlevioApp.getInstance())
                    .clear(shoppingCartItemCardViewHolder.placketButtonsImageView);
        }

        requestManager
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+
                        shoppingCartItem.getFrontPocketType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(shoppingCartItemCardViewHolder.frontPocketImageView);

        requestManager
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+
                        shoppingCartItem.getCuffType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                .dontAnimate()
                .into(shoppingCartItemCardViewHolder.cuffImageView);

        // Cuff buttons follow the same two-part condition as the collar and the placket.
        if(shoppingCartItem.getCuffType().isHasButtons() && shoppingCartItem.getButton()!=null) {
            requestManager
                    .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL +
                            shoppingCartItem.getCuffType().getImageUrl(), shoppingCartItem.getFabric().getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview, "buttons", shoppingCartItem.getButton().getImageUrl()))
                    .dontAnimate()
                    .into(shoppingCartItemCardViewHolder.cuffButtonsImageView);
        }else
        {
            Glide.with(EvlevioApp.getInstance())
                    .clear(shoppingCartItemCardViewHolder.cuffButtonsImageView);
        }

        // The season must be non-null, because switching on a null enum throws a
        // NullPointerException.
        Fabric.Season fabricSeason = shoppingCartItem.getFabric().getSeason();

        switch (fabricSeason){
            case summer:
                break;
            case winter:
                break;
        }

        String fabricTypeText = shoppingCartItem.getFabric().getDisplayName();

        shoppingCartItemCardViewHolder.fabricMaterialTypeTextView.setText(fabricTypeText);

        // The line total is unit price times quantity, and VAT is added as rate times total. For
        // example, price 50, quantity 3 and rate 0.15 give 150 + 22.5 = 172.5, which is then
        // formatted without decimals.
        double itemPrice = shoppingCartItem.getPrice()*shoppingCartItem.getQuantity();
        double itemVATprice = itemPrice + ClientPropertiesService.getInstance().getClientProperties().getVatRate()*itemPrice;   //include VAT
        String formattedPrice = Constants.priceFormatterNoDecimals.format(itemVATprice);
        String formattedQuantity = Constants.quantityFormatter.format(shoppingCartItem.getQuantity());
        shoppingCartItemCardViewHolder.quantityTextView.setText(formattedQuantity);

        shoppingCartItemCardViewHolder.priceTextView.setText(formattedPrice + "  " + EvlevioApp.getInstance().getString(R.string.saudi_riyal_text));

        // Reset on every bind because onClick hides the delete button when tapped; a recycled
        // holder would otherwise keep it hidden.
        shoppingCartItemCardViewHolder.deleteImageButton.setVisibility(View.VISIBLE);

        // The quantity is parsed back from the formatted text. At exactly 1, the decrease button
        // is disabled and dimmed to 40% alpha, so the button cannot take the quantity below 1.
        if (Integer.valueOf(String.valueOf(shoppingCartItemCardViewHolder.quantityTextView.getText())) == 1) {
            shoppingCartItemCardViewHolder.decreaseImageButton.setEnabled(false);
            shoppingCartItemCardViewHolder.decreaseImageButton.setAlpha(.4f);
        } else {
            // The enabled state and full opacity are restored here, since a recycled holder may
            // still be disabled from an item whose quantity was 1.
            shoppingCartItemCardViewHolder.decreaseImageButton.setEnabled(true);
            shoppingCartItemCardViewHolder.decreaseImageButton.setAlpha(1f);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item_card_view_2_4,viewGroup, false);
        ViewHolder holder = new ViewHolder(view, listener);
        viewHolders.add(holder);
        return holder;
    }
    
    /**
     * One click handler serves all three buttons and tells them apart by view id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        /**
         * The listener must outlive the holders, because onClick calls get() and uses the result
         * without a null check.
         */
        private WeakReference<ShoppingCartAdapterListener> listenerRef;
        private TextView fabricMaterialTypeTextView;
        private ImageView decreaseImageButton;
        private TextView quantityTextView;
        private ImageView increaseImageButton;
        private TextView quantityLabelTextView;
        private TextView priceTextView;
        private ImageView deleteImageButton;
        public ImageView thobeBackgroundImageView;
        private ImageView collarImageView;
        private ImageView collarButtonsImageView;
        private ImageView placketImageView;
        private ImageView placketButtonsImageView;
        private ImageView frontPocketImageView;
        private ImageView cuffImageView;
        private ImageView cuffButtonsImageView;

        public ViewHolder(View view, ShoppingCartAdapterListener listener){
            super(view);
            listenerRef = new WeakReference<>(listener);

            fabricMaterialTypeTextView = (TextView)view.findViewById(R.id.fabric_material_type_text_view);
            decreaseImageButton = (ImageView) view.findViewById(R.id.decrease_image_button);
            quantityTextView = (TextView)view.findViewById(R.id.quantity_text_view);
            increaseImageButton = (ImageView)view.findViewById(R.id.increase_image_button);
            quantityLabelTextView = (TextView)view.findViewById(R.id.quantity_label_text_view);
            priceTextView = (TextView)view.findViewById(R.id.price_text_view);
            deleteImageButton = (ImageView)view.findViewById(R.id.delete_image_button);

            thobeBackgroundImageView = view.findViewById(R.id.thobe_background_image_view);
            collarImageView = view.findViewById(R.id.collar_image_view);
            collarButtonsImageView = view.findViewById(R.id.collar_buttons_image_view);
            placketImageView = view.findViewById(R.id.placket_image_view);
            placketButtonsImageView = view.findViewById(R.id.placket_buttons_image_view);
            frontPocketImageView = view.findViewById(R.id.front_pocket_image_view);
            cuffImageView = view.findViewById(R.id.cuff_image_view);
            cuffButtonsImageView = view.findViewById(R.id.cuff_buttons_image_view);

            // Only these three views are wired here; the rest of the card takes no clicks through
            // this holder.
            decreaseImageButton.setOnClickListener(this);
            increaseImageButton.setOnClickListener(this);
            deleteImageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == decreaseImageButton.getId()){
                listenerRef.get().OnQuantityDecreaseImageButtonClick(getAdapterPosition());
            }else if(v.getId() == increaseImageButton.getId()){
                listenerRef.get().OnQuantityIncreaseImageButtonClick(getAdapterPosition());
            }else if(v.getId() == deleteImageButton.getId()){
                // The delete button is hidden right away, so it cannot be tapped again while the
                // owner removes the item; onBindViewHolder makes it visible again.
                v.setVisibility(View.INVISIBLE);
                listenerRef.get().OnDeleteImageButtonClick(getAdapterPosition());
            }
        }
    }
}
