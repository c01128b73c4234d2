/*
 * Lists the selectable options for one thobe feature page in a ThobeFeatureFragment2 and
 * highlights the option currently chosen. The fragment's position picks the selection to compare
 * against: 1 collar, 2 placket, 3 front pocket, 4 cuff. A card tap clears every highlight,
 * highlights the tapped card and reports (fragment position, card position) to the fragment's
 * interaction listener. Unless the position is 5, the tap then reloads the fragment's preview
 * image views. The adapter reads and writes the fragment's fields and its sectionsPagerAdapter
 * selections directly, so their state is shared.
 */
package sa.evlevio.thobiapp.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import sa.evlevio.thobiapp.beans.CollarType;
import sa.evlevio.thobiapp.beans.CuffType;
import sa.evlevio.thobiapp.beans.PlacketType;
import sa.evlevio.thobiapp.beans.ThobeFeature;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.fragments.ThobeFeatureFragment2;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

public class ThobeFeatureAdapter2 extends RecyclerView.Adapter<ThobeFeatureAdapter2.ViewHolder>{
    private List<ThobeFeature> thobeFeatureList;
    /**
     * Every holder ever created; clearSelection walks this list to reset backgrounds, including
     * holders that are not currently bound.
     */
    private ArrayList<ViewHolder> viewHolders;
    private ThobeFeatureFragment2 thobeFeatureFragment;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and used by the click handler instead of getAdapterPosition(), so a tap
         * acts on the position from the last bind.
         */
        protected int cardPosition;
        protected TextView thobeFeatureName;
        protected ImageView thobeFeatureImage;
        protected Bitmap bitmap;
        /**
         * The click handler reaches the adapter through this reference to clear highlights and
         * read the fragment.
         */
        protected ThobeFeatureAdapter2 thobeFeatureAdapter;

        public ViewHolder(View view, final ThobeFeatureAdapter2 thobeFeatureAdapter) {
            super(view);
            thobeFeatureName = (TextView) view.findViewById(R.id.thobe_feature_name_text_view);
            thobeFeatureImage = (ImageView) view.findViewById(R.id.thobe_feature_image_view);

            this.thobeFeatureAdapter = thobeFeatureAdapter;
            cardPosition = 0;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    thobeFeatureAdapter.clearSelection();
                    view.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));
                    // The selection is reported before the preview is updated, so it is reported
                    // even when the position-5 check returns early.
                    thobeFeatureAdapter.thobeFeatureFragment.fragmentInteractionListener.onFragmentInteraction(thobeFeatureAdapter.thobeFeatureFragment.position, cardPosition);

                    //Update the current feature preview images
                    ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

                    // For page position 5, only the selection is reported; no preview images are
                    // loaded.
                    if(thobeFeatureAdapter.thobeFeatureFragment.position == 5)return;

                    // The tapped option is looked up in the fragment's own list by cardPosition,
                    // so that list must match the adapter's list in order.
                    Glide.with(EvlevioApp.getInstance())
                            .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+ thobeFeatureAdapter.thobeFeatureFragment.thobeFeatureList.get(cardPosition).getImageUrl(), thobeFeatureAdapter.thobeFeatureFragment.sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview))
                            .into(thobeFeatureAdapter.thobeFeatureFragment.currentFeatureImageView);

                    boolean hasButtons = false;

                    // Only collar, placket and cuff pages can have buttons. The casts assume the
                    // fragment's list holds those types on pages 1, 2 and 4; other pages keep
                    // hasButtons false.
                    switch(thobeFeatureAdapter.thobeFeatureFragment.position){
                        case 1:
                            hasButtons = ((CollarType)thobeFeatureAdapter.thobeFeatureFragment.thobeFeatureList.get(cardPosition)).isHasButtons();
                            break;
                        case 2:
                            hasButtons = ((PlacketType)thobeFeatureAdapter.thobeFeatureFragment.thobeFeatureList.get(cardPosition)).isHasButtons();
                            break;
                        case 4:
                            hasButtons = ((CuffType)thobeFeatureAdapter.thobeFeatureFragment.thobeFeatureList.get(cardPosition)).isHasButtons();
                            break;
                        default:
                    }

                    // The buttons overlay needs both a style with buttons and a chosen button; it
                    // extends the feature's preview path with "buttons" and the button image URL.
                    if(hasButtons && thobeFeatureAdapter.thobeFeatureFragment.sectionsPagerAdapter.selectedButton != null){
                        Glide.with(EvlevioApp.getInstance())
                                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+ thobeFeatureAdapter.thobeFeatureFragment.thobeFeatureList.get(cardPosition).getImageUrl(), thobeFeatureAdapter.thobeFeatureFragment.sectionsPagerAdapter.selectedFabric.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview,"buttons", thobeFeatureAdapter.thobeFeatureFragment.sectionsPagerAdapter.selectedButton.getImageUrl()))
                                .into(thobeFeatureAdapter.thobeFeatureFragment.currentFeatureButtonsImageView);
                    }else if(thobeFeatureAdapter.thobeFeatureFragment.currentFeatureButtonsImageView != null){       //clear the buttons image when there are no buttons to show
                        Glide.with(EvlevioApp.getInstance())
                                .clear(thobeFeatureAdapter.thobeFeatureFragment.currentFeatureButtonsImageView);
                    }
                }
            });
        }
    }

    /**
     * Sets every holder's background to transparent, which removes the selected-card drawable from
     * any highlighted card.
     */
    public void clearSelection(){
        for (int i = 0; i < viewHolders.size(); i++) {
            viewHolders.get(i).itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The list must be non-null, because its size presizes the holder list.
     */
    public ThobeFeatureAdapter2(List<ThobeFeature> thobeFeatureList, ThobeFeatureFragment2 thobeFeatureFragment) {
        this.thobeFeatureList =  thobeFeatureList;
        this.viewHolders = new ArrayList<>(thobeFeatureList.size());
        this.thobeFeatureFragment = thobeFeatureFragment;
    }

    @Override
    public int getItemCount() {
        return thobeFeatureList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder thobeFeatureCardViewHolder, int cardPosition) {
        // The background is reset first, so a recycled holder that was highlighted for another
        // item is not left highlighted.
        thobeFeatureCardViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        thobeFeatureCardViewHolder.thobeFeatureName.setText(thobeFeatureList.get(cardPosition).getName());
        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // The card icon uses the standard icon type with a null colour code, so it is not tinted
        // by the fabric.
        Glide.with(EvlevioApp.getInstance())
                .load(thobeFeaturesService.constructThobeFeatureImagePath(Constants.IMAGE_REPOSITORY_HOST_URL+ thobeFeatureList.get(cardPosition).getImageUrl(), null, ThobeFeatures.ThobeFeatureIconType.standard))
                .into(thobeFeatureCardViewHolder.thobeFeatureImage);

        thobeFeatureCardViewHolder.cardPosition = cardPosition;
        ThobeFeature selectedFeature = null;

        // Positions other than 1 to 4 leave selectedFeature null, so no card on that page is
        // highlighted by binding.
        switch(thobeFeatureFragment.position){
            case 1:
                selectedFeature = thobeFeatureFragment.sectionsPagerAdapter.selectedCollarType;
                break;
            case 2:
                selectedFeature = thobeFeatureFragment.sectionsPagerAdapter.selectedPlacketType;
                break;
            case 3:
                selectedFeature = thobeFeatureFragment.sectionsPagerAdapter.selectedFrontPocketType;
                break;
            case 4:
                selectedFeature = thobeFeatureFragment.sectionsPagerAdapter.selectedCuffType;
                break;
        }

        // The comparison is by reference, so a card is highlighted only when the selection is the
        // very same object as the list element.
        if(thobeFeatureList.get(cardPosition) == selectedFeature) {
            thobeFeatureCardViewHolder.itemView.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.thobe_feature_card_view,viewGroup, false);
        // The holder gets the adapter so its click handler can clear all highlights and reach the
        // fragment.
        ViewHolder holder = new ViewHolder(view, this);
        viewHolders.add(holder);
        return holder;
    }
}
