package sa.evlevio.thobiapp.utilities.asynctasks.beans;

import java.net.URL;

/**
 * Input of BitmapDownloaderAsyncTask: the image to fetch and the name to store it under.
 */
public class BitmapDownloaderInputParameters {

    private String imageName;
    private URL imageUrl;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(URL imageUrl) {
        this.imageUrl = imageUrl;
    }
}
