/*
 * Carries one finished download back from BitmapDownloaderAsyncTask, keeping the bitmap paired
 * with the name it will be stored under.
 */
package sa.evlevio.thobiapp.utilities.asynctasks.beans;

import android.graphics.Bitmap;

/**
 * Output of BitmapDownloaderAsyncTask: the fetched bitmap and its name.
 */
public class BitmapDownloaderOutputParameters {

    private String imageName;
    /**
     * Stays null until setBitmap runs, and nothing here checks it.
     */
    private Bitmap bitmap;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
