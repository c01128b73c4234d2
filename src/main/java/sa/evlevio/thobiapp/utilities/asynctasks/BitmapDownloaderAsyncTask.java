/*
 * Downloads one image on a background thread with HttpConnector.getBitmap. The bitmap is handed to
 * an optional listener on the main thread, paired with the caller's image name so the listener can
 * tell concurrent downloads apart. No exceptions are caught here.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import sa.evlevio.thobiapp.utilities.HttpConnector;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapDownloaderInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapDownloaderOutputParameters;

public class BitmapDownloaderAsyncTask extends AsyncTask<BitmapDownloaderInputParameters, Void, BitmapDownloaderOutputParameters> {

    /**
     * May be null, in which case the downloaded bitmap is simply dropped.
     */
    private BitmapDownloaderAsyncTaskListener listener = null;

    public BitmapDownloaderAsyncTask(BitmapDownloaderAsyncTaskListener listener) {
        this.listener = listener;
    }

    protected BitmapDownloaderOutputParameters doInBackground(BitmapDownloaderInputParameters... bitmapDownloaderInputParametersArray) {
        BitmapDownloaderInputParameters bitmapDownloaderInputParameters = bitmapDownloaderInputParametersArray[0];

        URL imageUrl = bitmapDownloaderInputParameters.getImageUrl();
        String imageName = bitmapDownloaderInputParameters.getImageName();

        // Whatever getBitmap returns is stored as-is, and no exception handling wraps the call.
        Bitmap bitmap = HttpConnector.getBitmap(imageUrl);

        BitmapDownloaderOutputParameters bitmapDownloaderOutputParameters = new BitmapDownloaderOutputParameters();
        bitmapDownloaderOutputParameters.setImageName(imageName);
        bitmapDownloaderOutputParameters.setBitmap(bitmap);

        Log.d("Downloaded Bitmap", bitmapDownloaderOutputParameters.getImageName());

        return bitmapDownloaderOutputParameters;
    }

    protected void onPostExecute(BitmapDownloaderOutputParameters bitmapDownloaderOutputParameters) {

        // Guards the optional listener.
        if (this.listener != null) {
            this.listener.onBitmapDownloadComplete(bitmapDownloaderOutputParameters);
        }
    }
}
