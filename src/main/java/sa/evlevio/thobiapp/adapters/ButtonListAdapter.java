/*
 * Shows a list of Button items as cards with a display name, a standard icon and a preview image,
 * both images loaded with Glide. Holders get no click listener and nothing is tracked between
 * binds, so each bind only fills the card from the item at its position.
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

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.services.ThobeFeaturesService;

public class ButtonListAdapter extends RecyclerView.Adapter<ButtonListAdapter.ViewHolder> {

    private List<Button> buttonList;

    /**
     * Keeps the caller's list without copying it, so getItemCount and binds follow later changes
     * to that list once the adapter is notified.
     */
    public ButtonListAdapter(List<Button> buttonList) {
        this.buttonList = buttonList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView buttonDisplayNameTextView;
        //TODO are we using this in the future?
        private ImageView standardIconImageView;
        private ImageView buttonImageImageView;

        public ViewHolder(View view, ButtonListAdapter buttonListAdapter) {
            super(view);
            buttonDisplayNameTextView = (TextView) itemView.findViewById(R.id.display_name_text_view);
            standardIconImageView = (ImageView) itemView.findViewById(R.id.standard_icon_image_view);
            buttonImageImageView = (ImageView) itemView.findViewById(R.id.button_image_image_view);

        }
    }

    @Override
    public void onBindViewHolder(ButtonListAdapter.ViewHolder holder, int position) {

        Button button = buttonList.get(position);

        ThobeFeaturesService thobeFeaturesService = ThobeFeaturesService.getInstance();

        // Both images start from the same host URL plus the item's image URL; the service turns
        // that into a path for the standard icon here and for the preview below, using the item's
        // color code.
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

        // Every view of the card is overwritten on each bind, so recycled holders need no separate
        // reset step.
        holder.buttonDisplayNameTextView.setText(button.getDisplayName());

    }

    @Override
    public int getItemCount() {
        return buttonList.size();
    }

    @Override
    public ButtonListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_card_view, parent, false);
        ButtonListAdapter.ViewHolder vh = new ButtonListAdapter.ViewHolder(view, this);
        return vh;
    }


}
