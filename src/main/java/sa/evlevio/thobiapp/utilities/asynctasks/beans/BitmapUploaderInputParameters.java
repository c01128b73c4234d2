/*
 * Holds what an image upload needs: the bitmap, a compression quality, a file name and the target
 * URL. No field has an initializer, so unset values stay 0 or null, and the setter does no range
 * check on the quality.
 */
package sa.evlevio.thobiapp.utilities.asynctasks.beans;

import android.graphics.Bitmap;

import java.net.URL;

public class BitmapUploaderInputParameters {
    private int compressQuality;
    private Bitmap image;
    private String imageFileName;
    private URL uploadUrl;

    public int getCompressQuality() {
        return compressQuality;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setUploadUrl(URL uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
