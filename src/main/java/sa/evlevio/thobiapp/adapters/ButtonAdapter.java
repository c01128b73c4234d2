/*
 * Shows a list of Button items as selectable cards in a RecyclerView, each with a name and two
 * images loaded with Glide from paths that ThobeFeaturesService builds from the item's image URL
 * and color code. Every holder the adapter creates is kept in viewHolders. A tap first clears the
 * highlight on all of them, then highlights the tapped card and reports its position to the
 * fragment's listener. Each bind resets the recycled card to transparent and highlights it again
 * only when its item is the same object as the pager's selectedButton.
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
import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.fragments.ButtonFragment;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {

    // TODO are these two needed?
    public List<Button> buttonListFilteredBySeasonAndColorCode;
    /**
     * Holds every holder made by onCreateViewHolder, including ones scrolled off screen, so
     * clearSelection can reach cards that are not currently bound; it is only ever added to.
     */
    private ArrayList<ViewHolder> viewHolders;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here; the holder list is only pre-sized to the current count.
     */
    public ButtonAdapter(List<Button> buttonListFilteredBySeasonAndColorCode, ButtonFragment buttonFragment) {
        this.buttonListFilteredBySeasonAndColorCode = buttonListFilteredBySeasonAndColorCode;
        viewHolders = new ArrayList<ButtonAdapter.ViewHolder>(buttonListFilteredBySeasonAndColorCode.size());
        this.buttonFragment = buttonFragment;
    }

    /**
     * Sets every known card's background to transparent; the click listener calls it before
     * setting the selected drawable on the tapped card, so the new highlight is not wiped.
     */
    public void clearSelection() {
        for (int i = 0; i < viewHolders.size(); i++) {
            ViewHolder viewHolder = viewHolders.get(i);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected Bitmap bitmap;
        private TextView buttonDisplayNameTextView;
        //TODO are we using this in the future?
        private ImageView standardIconImageView;
        private ImageView buttonImageImageView;
        protected ButtonAdapter buttonAdapter;

        /**
         * Position of the item last bound to this holder, set in onBindViewHolder; the click
         * listener is made once in the constructor and reads it when tapped, so it reports the
         * current item rather than the first one bound.
         */
        protected int cardPosition;


        public ViewHolder(View view, ButtonAdapter buttonAdapter) {
            super(view);
            buttonDisplayNameTextView = (TextView) itemView.findViewById(R.id.display_name_text_view);
            standardIconImageView = (ImageView) itemView.findViewById(R.id.standard_icon_image_view);
            buttonImageImageView = (ImageView) itemView.findViewById(R.id.button_image_image_view);
            this.buttonAdapter = buttonAdapter;
            this.cardPosition = 0;


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    buttonAdapter.clearSelection();

                    v.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));

                    buttonAdapter.buttonFragment.fragmentInteractionListener.onButtonFragmentInteraction(cardPosition);

                    ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ButtonAdapter.ViewHolder holder, int position) {
        // Recycled holders may carry a highlight from another item, so the background is reset
        // before the check below decides whether this item is the selected one.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        Button button = buttonListFilteredBySeasonAndColorCode.get(position);

        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        String standardUrl = Constants.IMAGE_REPOSITORY_HOST_URL + button.getImageUrl();
        standardUrl = thobeFeaturesService.constructThobeFeatureImagePath(standardUrl, button.getColorCode(), ThobeFeatures.ThobeFeatureIconType.standard);

        // STANDARD ICON
        Glide.with(EvlevioApp.getInstance())
                .load(standardUrl)
                .centerCrop()
                .into(holder.standardIconImageView);



        String buttonImageUrl = Constants.IMAGE_REPOSITORY_HOST_URL + button.getImageUrl();
        buttonImageUrl = thobeFeaturesService.constructThobeFeatureImagePath(buttonImageUrl, button.getColorCode(), ThobeFeatures.ThobeFeatureIconType.preview);

        // IMAGE ICON
        Glide.with(EvlevioApp.getInstance())
                .load(buttonImageUrl)
                .centerCrop()
                .into(holder.buttonImageImageView);


        holder.cardPosition = position;

        Button selectedButton = buttonFragment.sectionsPagerAdapter.selectedButton;

        holder.buttonDisplayNameTextView.setText(buttonListFilteredBySeasonAndColorCode.get(position).getDisplayName());

        // Compared by reference, so only the very Button instance held as selectedButton is
        // highlighted; an equal but distinct object is not.
        if (buttonListFilteredBySeasonAndColorCode.get(position) == selectedButton) {
            holder.itemView.setBackground(ContextCompat.getDrawable(EvlevioApp.getInstance(), R.drawable.selected_card_background));
        }
    }

    @Override
    public int getItemCount() {
        return buttonListFilteredBySeasonAndColorCode.size();
    }

    @Override
    public ButtonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_card_view, parent, false);
        ButtonAdapter.ViewHolder vh = new ButtonAdapter.ViewHolder(view, this);
        viewHolders.add(vh);
        return vh;
    }

    private ButtonFragment buttonFragment;
}
