/*
 * Shows a list of image paths as slider pages, each loaded with Glide from the image repository
 * host URL with the path appended. The list is kept as given, and each bind loads the path at its
 * position into the page's single ImageView.
 */
package sa.evlevio.thobiapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.constants.Constants;

public class ImageSliderAdapter extends RecyclerView.Adapter<ImageSliderAdapter.ImageSliderViewHolder> {

    /**
     * Paths relative to the host URL; each is appended to Constants.IMAGE_REPOSITORY_HOST_URL as
     * is, so it must carry whatever separator the joined URL needs.
     */
    ArrayList<String> imagePathList;

    public ImageSliderAdapter(ArrayList<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    @Override
    public ImageSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageSliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageSliderViewHolder holder, int position) {
        // Builds the full URL for this position and loads it into the page's ImageView.
        Glide.with(EvlevioApp.getInstance())
                .load(Constants.IMAGE_REPOSITORY_HOST_URL+imagePathList.get(position))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imagePathList.size();
    }



    public class ImageSliderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageSliderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_slider_item_image_view);
        }
    }
}
